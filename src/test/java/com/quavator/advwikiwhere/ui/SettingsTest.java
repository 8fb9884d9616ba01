/*
 * Checks the settings screen, whose two spinners store a search radius and a result count in the
 * "Settings" preferences. The first test stores 5 km and 10 results, saves, and then starts Main
 * at a fixed location to see both values shape the fetched list. The second test walks every
 * spinner position and checks the stored index and value pair. It also checks that position 0
 * removes both keys. choose selects a position and lets the looper deliver it to the spinner's
 * listener before the preferences are read.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SettingsTest extends AppTestBase {
    @Test
    public void chosenRadiusAndCountAreStoredAndUsedByTheNextListFetch() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        choose(settings, R.id.s_distance, 2); // 5000 m
        choose(settings, R.id.s_results, 4); // 10 results
        assertEquals(5000, prefs(settings).getInt("distance_value", 0));
        assertEquals(10, prefs(settings).getInt("results_value", 0));

        settings.findViewById(R.id.s_save).performClick();
        // Saving closes the settings screen.
        assertTrue(settings.isFinishing());
        controller.pause();
        assertEquals(settings.getString(R.string.nextTime), ShadowToast.getTextOfLatestToast());

        // At the Museum of Art: 8 places lie within 5 km and a ninth (the Linc) within the default
        // 10 km, so a wrong radius gives 9 places and a wrong count (the default 7) gives 7.
        AppHost.setFix(39.9656, -75.1810);
        // Main built after saving fetches with the stored values; titles go into a set so the
        // list's order does not matter.
        ListAdapter list = startMain().get().listView.getAdapter();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((WikiJson.WikiPlace) list.getItem(i)).title);
        }
        assertEquals(new HashSet<>(Arrays.asList("Philadelphia Museum of Art", "The Franklin Institute",
                "Philadelphia City Hall", "Independence Hall", "Liberty Bell Center", "Carpenters' Hall",
                "Christ Church", "Laurel Hill Cemetery")), titles);
    }

    @Test
    public void eachPositionMapsToItsValueAndTheFirstRemovesTheKeys() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        checkPositions(settings, R.id.s_distance, "distance", 3000, 5000, 10000);
        checkPositions(settings, R.id.s_results, "results", 3, 5, 7, 10);
    }

    /**
     * Position i+1 stores the index under key and values[i] under key_value; for example distance
     * position 3 stores distance=3 and distance_value=10000. The -1 default makes a missing key
     * fail the compare.
     */
    private static void checkPositions(Settings settings, int spinner, String key, int... values) {
        for (int i = 0; i < values.length; i++) {
            choose(settings, spinner, i + 1);
            assertEquals(i + 1, prefs(settings).getInt(key, -1));
            assertEquals(values[i], prefs(settings).getInt(key + "_value", -1));
        }
        // Position 0 is the default entry, and choosing it must leave neither key behind.
        choose(settings, spinner, 0);
        assertFalse(prefs(settings).contains(key));
        assertFalse(prefs(settings).contains(key + "_value"));
    }

    /** The user picks an entry of the spinner; its listener hears of it through the looper. */
    private static void choose(Settings settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        // The condition is already true, so the result is ignored; the call only lets the queued
        // selection callback run.
        AppHost.settle(() -> true);
    }

    private static SharedPreferences prefs(Settings settings) {
        // The same private preferences file the settings screen writes.
        return settings.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }
}
