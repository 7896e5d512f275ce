// Stand-in for the Expo unimodules Package interface: one Expo module package.
package org.unimodules.core.interfaces;

/**
 * Declares none of the unimodules Package's module factory methods.
 */
public interface Package {
}
