// Stand-in for the Expo unimodules ReactModuleRegistryProvider: keeps the packages it is given.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {

    private final List<Package> packages;

    /**
     * singletonModules is dropped here; the unimodules provider keeps it.
     */
    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
        this.packages = packages;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
