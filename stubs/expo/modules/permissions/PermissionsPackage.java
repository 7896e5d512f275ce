// Stand-in for the Expo package PermissionsPackage (expo.modules.permissions): a package the module registry holds.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

/**
 * Provides no modules here, unlike Expo's PermissionsPackage.
 */
public class PermissionsPackage implements Package {
}
