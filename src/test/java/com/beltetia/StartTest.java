/*
 * Checks that launching MainActivity registers it as the static instance. It also checks that a
 * JsHost sees exactly five native modules in a fixed order, and that its second React package is a
 * ModuleRegistryAdapter holding five Expo packages, AV first and Permissions last.
 */
package com.beltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import expo.modules.av.AVPackage;
import expo.modules.permissions.PermissionsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.core.interfaces.Package;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchGivesTheActivityTheFiveModulesAndTheExpoPackages() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertSame requires getInstance to return the very activity Robolectric built.
        assertSame(activity, MainActivity.getInstance());

        final JsHost js = new JsHost();
        // Comparing as lists makes the registration order part of the check, not just the set of
        // names.
        assertEquals(List.of("ConfigModule", "RadioModule", "FavoritesModule", "SpotifyModule", "DeezerModule"),
                List.copyOf(js.modules.keySet()));
        // The cast assumes index 1 is the adapter; if the packages are reordered, this fails with
        // a ClassCastException rather than an assertion.
        final List<Package> expo = ((ModuleRegistryAdapter) js.packages.get(1)).getModuleRegistryProvider().getPackages();
        assertEquals(5, expo.size());
        assertEquals(AVPackage.class, expo.get(0).getClass());
        assertEquals(PermissionsPackage.class, expo.get(4).getClass());
    }
}
