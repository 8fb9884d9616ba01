/*
 * Checks how PageListAdapter interleaves native ads with places. Two queued ads must land after
 * each full group of three places, in the order they were served. Shrinking the list must leave
 * room for one ad only, and an adapter with no ad must list the places unchanged. View type 0
 * marks a place and 1 marks an ad. Ads arrive asynchronously, so the counts are waited on before
 * being checked.
 */
package com.quavator.advwikiwhere.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.flurry.android.ads.FlurryAdNative;
import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class AdInterleavingAdapterTest extends AppTestBase {
    @Test
    public void putsLoadedAdsAfterEveryThreePlacesAndNoMoreThanPlacesAllow() {
        // Both ads are queued before the adapter exists so its requests are answered with them,
        // first "Ad one" then "Ad two".
        FlurryAdNative.giveAdForTest(Collections.singletonMap("headline", "Ad one"));
        FlurryAdNative.giveAdForTest(Collections.singletonMap("headline", "Ad two"));
        PageListAdapter adapter = new PageListAdapter(RuntimeEnvironment.getApplication());
        WikiJson.WikiPlace[] seven = places(7);
        adapter.setPlaces(seven);
        // Seven places plus two ads make nine rows once both ads have arrived.
        AppHost.settle(() -> adapter.getCount() == 9);

        // places 0-2, ad, places 3-5, ad, place 6
        assertEquals(9, adapter.getCount());
        int place = 0;
        for (int pos = 0; pos < 9; pos++) {
            // Ads sit at positions 3 and 7; places 0 to 2 are at 0 to 2, 3 to 5 at 4 to 6, and
            // place 6 at 8.
            boolean ad = pos == 3 || pos == 7;
            assertEquals("type at " + pos, ad ? 1 : 0, adapter.getItemViewType(pos));
            if (ad) {
                assertTrue(adapter.getItem(pos) instanceof FlurryAdNative);
            } else {
                assertSame(seven[place++], adapter.getItem(pos));
            }
        }
        // The second served ad takes the second slot.
        assertEquals("Ad two", ((FlurryAdNative) adapter.getItem(7)).getAsset("headline").getValue());

        // five places leave room for one ad only
        WikiJson.WikiPlace[] five = places(5);
        adapter.setPlaces(five);
        // Five places keep the first ad: places 0 to 2, the ad at 3, places 3 and 4 at 4 and 5,
        // six rows in all.
        assertEquals(6, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(3));
        assertSame(five[3], adapter.getItem(4));
        assertSame(five[4], adapter.getItem(5));

        // no ad served: every position is a place, in order
        PageListAdapter plain = new PageListAdapter(RuntimeEnvironment.getApplication());
        plain.setPlaces(seven);
        // Lets any pending ad callback run, so a count of seven shows none arrived.
        AppHost.settle(() -> true);
        assertEquals(7, plain.getCount());
        for (int pos = 0; pos < 7; pos++) {
            assertEquals(0, plain.getItemViewType(pos));
            assertSame(seven[pos], plain.getItem(pos));
        }
    }

    /**
     * Minimal places carrying only a title, enough for identity checks.
     */
    private static WikiJson.WikiPlace[] places(int count) {
        WikiJson.WikiPlace[] places = new WikiJson.WikiPlace[count];
        for (int i = 0; i < count; i++) {
            places[i] = new WikiJson.WikiPlace();
            places[i].title = "Place " + i;
        }
        return places;
    }
}
