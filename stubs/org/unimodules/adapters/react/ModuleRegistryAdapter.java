// Stand-in for the Expo unimodules ModuleRegistryAdapter: the React package that carries the Expo
// packages; it keeps its provider so the host can see them, and adds no React Native modules.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {

    private final ReactModuleRegistryProvider moduleRegistryProvider;

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
        this.moduleRegistryProvider = moduleRegistryProvider;
    }

    public ReactModuleRegistryProvider getModuleRegistryProvider() {
        return moduleRegistryProvider;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns no modules, where the unimodules adapter returns its native modules proxy.
        return Collections.emptyList();
    }
}
