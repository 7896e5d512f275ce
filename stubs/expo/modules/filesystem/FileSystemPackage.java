// Stand-in for the Expo package FileSystemPackage (expo.modules.filesystem): a package the module registry holds.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

/**
 * Exports no modules here, unlike Expo's FileSystemPackage.
 */
public class FileSystemPackage implements Package {
}
