// Stand-in for the Expo package AVPackage (expo.modules.av): a package the module registry holds.
package expo.modules.av;

import org.unimodules.core.interfaces.Package;

/**
 * Exports no modules here, unlike Expo's AVPackage.
 */
public class AVPackage implements Package {
}
