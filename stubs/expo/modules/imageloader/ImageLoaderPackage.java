// Stand-in for the Expo package ImageLoaderPackage (expo.modules.imageloader): a package the module registry holds.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike Expo's ImageLoaderPackage.
 */
public class ImageLoaderPackage implements Package {
}
