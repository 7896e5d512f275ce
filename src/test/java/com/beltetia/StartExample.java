/*
 * Launches MainActivity under Robolectric and prints what the host sides see: the native module
 * names a JsHost collects, the Expo packages inside any ModuleRegistryAdapter, and the root menu a
 * Car reads from the browser service. It ends with the device events the JS side recorded. Nothing
 * is asserted, so the run fails only on an exception.
 */
package com.beltetia;

import com.beltetia.lib.auto.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

/**
 * Starts the app under Robolectric and plays the host's part: the JS side takes the React
 * packages and their modules, and Android Auto binds the browser service.
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // setup() drives the activity through its whole launch before get() returns it, so
        // getMainComponentName is read from a started activity.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Launched " + activity.getClass().getSimpleName() + " for " + activity.getMainComponentName());

        final JsHost js = new JsHost();
        System.out.println("Native modules: " + js.modules.keySet());
        for (Object reactPackage : js.packages) {
            // Only a ModuleRegistryAdapter carries Expo packages; every other React package is
            // skipped.
            if (reactPackage instanceof ModuleRegistryAdapter) {
                for (Object expoPackage : ((ModuleRegistryAdapter) reactPackage).getModuleRegistryProvider().getPackages()) {
                    System.out.println("Expo package: " + expoPackage.getClass().getName());
                }
            }
        }

        // A null host leaves the service on the app's own web server setting.
        final Car car = new Car(null);
        System.out.println("Android Auto root " + car.browser.getRoot() + ":");
        for (String child : car.children(car.browser.getRoot())) {
            System.out.println("  " + child);
        }
        // Printed last so the events sent while the Car bound and browsed are included.
        System.out.println("Device events sent to JS: " + js.events + ", last payloads " + js.lastEvent);
    }
}
