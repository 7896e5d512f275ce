// Stand-in for the Expo package ConstantsPackage (expo.modules.constants): a package the module registry holds.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

/**
 * Exports no modules here, unlike Expo's ConstantsPackage.
 */
public class ConstantsPackage implements Package {
}
