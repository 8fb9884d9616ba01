/*
 * Tests, from the phone side, the answer the watch receives when TriggerPhone is started. Settings
 * are written to the "Settings" preferences before the trigger, and the places and pictures that
 * reach the watch are read back from PhoneListenerSvc.items and bitmaps. The checks cover the
 * result count, the search radius, the notification posted when location is refused, and what is
 * sent with no network. Places are compared by name because their order is not asserted.
 */
package com.quavator.advwikiwhere.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.PhoneListenerSvc;
import com.quavator.advwikiwhere.Place;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.TriggerPhone;
import com.quavator.advwikiwhere.host.AppHost;
import com.quavator.advwikiwhere.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class WikiWearListenerTest extends AppTestBase {
    /**
     * The shared Robolectric application, reset before each test by AppTestBase.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The device's original network, saved on the first setNetwork call so it can be put back.
     */
    private NetworkInfo network;

    @Test
    public void answersTheWatchWithThePlacesAroundTheFixWithinTheSettings() {
        settings(3, 1000); // 4 places lie within 1000 m; the nearest 3 are asked for
        triggerFromWatch();
        // Two bitmaps, not three: Carpenters' Hall has no picture, so its slot stays null.
        AppHost.settle(() -> PhoneListenerSvc.items.size() == 3 && PhoneListenerSvc.bitmaps.size() == 2);

        Map<String, Place> places = byName();
        assertEquals(set("Independence Hall", "Liberty Bell Center", "Carpenters' Hall"), places.keySet());
        // The place at the fix has an address that ends in a bare space, meaning its distance part
        // is empty.
        assertPlace(places.get("Independence Hall"), 39.9489, -75.15, "");
        assertPlace(places.get("Liberty Bell Center"), 39.9496, -75.1503, "(268.51 ft)");
        assertPlace(places.get("Carpenters' Hall"), 39.9483, -75.1472, "(814.90 ft)");
        for (int i = 0; i < 3; i++) { // pictures come as "/<index>" items for the places that have one
            boolean hasThumb = !PhoneListenerSvc.items.get(i).name.equals("Carpenters' Hall");
            // The place name is the failure message, so a wrong slot names its place.
            assertEquals(PhoneListenerSvc.items.get(i).name, hasThumb, PhoneListenerSvc.bitmaps.get(i) != null);
            if (hasThumb) {
                // The watch gets pictures 256 pixels wide, while Main shows the server's 320x240
                // picture.
                assertEquals(256, PhoneListenerSvc.bitmaps.get(i).getWidth());
            }
        }
    }

    @Test
    public void searchesOnlyWithinTheSettingsRadius() {
        // Ten results are allowed, but only four places lie within 700 m, so the radius is what
        // limits the answer.
        settings(10, 700);
        triggerFromWatch();
        AppHost.settle(() -> PhoneListenerSvc.items.size() == 4);
        assertEquals(set("Independence Hall", "Liberty Bell Center", "Carpenters' Hall", "Christ Church"),
                byName().keySet());
    }

    @Test
    public void withoutLocationPermissionPostsTheSettingsNotification() {
        // Both permissions are refused, since either one alone would pass the app's location
        // check.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        triggerFromWatch();
        // Lets the started services run, so the notification is posted before it is read.
        AppHost.runStartedServices();
        // The settings notification is expected under id 111.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(111);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.wear_location_err), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.menuSettings), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void withoutNetworkSendsTheLastListElseTheEmptySet() {
        AtomicInteger refreshes = new AtomicInteger();
        // Counts the "CardActivity" broadcasts, the same action CardUpdateReceiver listens for, to
        // learn when the watch was told to refresh.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.incrementAndGet();
            }
        }, new IntentFilter("CardActivity"));
        // no last list: an empty "/names" item, the watch keeps what it has and is told to refresh
        PhoneListenerSvc.items.add(new Place("Kept", "here", 1, 2));
        // Called first with false, so the real network is captured before it is replaced by null.
        setNetwork(false);
        triggerFromWatch();
        assertTrue(AppHost.settle(() -> refreshes.get() > 0));
        // Only the kept place is present, so the empty answer neither cleared nor added anything.
        assertEquals(set("Kept"), byName().keySet());

        // the phone showed a list: that list goes to the watch, not a new search with other settings
        setNetwork(true);
        // With the network restored, Main runs a search and fills Utils.lastPlaces, which becomes
        // the phone's last list.
        startMain();
        Set<String> shown = new HashSet<>();
        for (WikiJson.WikiPlace place : Utils.lastPlaces) {
            shown.add(place.title);
        }
        // These settings would give at most 2 results, so a match with all 7 shown titles proves
        // the saved list was sent rather than a new search.
        settings(2, 10000);
        setNetwork(false);
        triggerFromWatch();
        AppHost.settle(() -> PhoneListenerSvc.items.size() == shown.size());
        assertEquals(7, shown.size());
        assertEquals(shown, byName().keySet());
    }

    private void triggerFromWatch() {
        // Starts the trigger service the same way the watch does, without a binding.
        app.startService(new Intent(app, TriggerPhone.class));
    }

    private void settings(int results, int distance) {
        // commit writes synchronously, so the service started next reads these values.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("results_value", results).putInt("distance_value", distance).commit();
    }

    private void setNetwork(boolean on) {
        // Saved only once; later calls reuse it even after the active network has been set to
        // null.
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    private static void assertPlace(Place place, double latitude, double longitude, String distance) {
        assertEquals(latitude, place.latitude, 1e-9);
        assertEquals(longitude, place.longitude, 1e-9);
        // The distance text comes last in the address, after one space; the address is the failure
        // message.
        assertTrue(place.address, place.address.endsWith(" " + distance));
    }

    private static Map<String, Place> byName() {
        // A repeated name would keep only the last Place with that name.
        Map<String, Place> places = new HashMap<>();
        for (Place place : PhoneListenerSvc.items) {
            places.put(place.name, place);
        }
        return places;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
