/*
 * Plays Android Auto against LIRBrowserService. The constructor builds the service through
 * Robolectric and registers its binder for bindService. It then connects a MediaBrowser and reads
 * the session callback out of the service, so tests can press the car's controls. children
 * subscribes to a parent id and collects the items delivered once the main looper runs. controls
 * is read once, at construction.
 */
package com.beltetia.lib.auto;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Looper;
import android.service.media.MediaBrowserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Android Auto's part: a MediaBrowser bound to the service browses it; the car's controls reach the
 * callbacks the service gave its MediaSession.
 */
public class Car {

    public final LIRBrowserService service;
    public final MediaBrowser browser;
    public final MediaSession.Callback controls;

    /** host: the web server's base URL, or null for the app's setting. */
    public Car(String host) {
        final ServiceController<LIRBrowserService> controller = Robolectric.buildService(LIRBrowserService.class);
        // The field is set on the instance before create(), so the service's creation already sees
        // the given host.
        if (host != null) ReflectionHelpers.setField(controller.get(), "HOST", host);
        service = controller.create().get();
        final ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), LIRBrowserService.class);
        // Without this mapping, bindService would find no binder and the browser's connect would
        // never complete.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        browser = new MediaBrowser(RuntimeEnvironment.getApplication(), name, new MediaBrowser.ConnectionCallback(), null);
        browser.connect();
        // Runs the posted connection callbacks; until then the browser is not connected and
        // getRoot would throw.
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the connect, once the service has set the callback on its session.
        controls = ReflectionHelpers.getField(service, "mCallback");
    }

    /** "id title browsable icon" for each child, as the browser last received them. */
    public List<String> children(String parentId) {
        final List<String> items = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowser.MediaItem> children) {
                // The subscription stays open, so later deliveries replace the list in place and
                // the returned list keeps following the service.
                items.clear();
                for (MediaBrowser.MediaItem item : children) {
                    // Browsable items end with whether an icon bitmap is set, playable ones with
                    // the icon URI. For example, "TOP Top du moment true true" is a browsable menu
                    // that has a bitmap.
                    items.add(item.getMediaId() + " " + item.getDescription().getTitle() + " " + item.isBrowsable() + " "
                            + (item.isBrowsable() ? item.getDescription().getIconBitmap() != null : item.getDescription().getIconUri()));
                }
            }
        });
        // Lets the service's reply arrive before returning; a reply that has not come by then
        // leaves the list empty.
        shadowOf(Looper.getMainLooper()).idle();
        return items;
    }
}
