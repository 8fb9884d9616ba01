/*
 * Checks the map screen built from Utils.lastPlaces. The first test opens it from Main's menu and
 * waits for the map and the cached thumbnails. It then checks that there is one marker per place
 * inside the camera bounds, and that the info window shows title, address and picture or the
 * fallback photo. A click on the window must open the detail page by name. The second test covers
 * when the map is requested at all. It drives the activity lifecycle by hand so that memory can be
 * emptied after onResume but before the map is ready. The helpers find a place by title and its
 * marker by position.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson.WikiPlace;
import com.quavator.advwikiwhere.host.AppHost;
import com.quavator.advwikiwhere.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WikiMapScreenTest extends AppTestBase {
    @Test
    public void marksEveryPlaceShowsItsInfoWindowOpensItsPageAndFitsTheCamera() {
        Main main = startMain().get();
        PageDetailActivityTest.settleAddresses();
        shadowOf(main).clickMenuItem(R.id.menu_map);
        WikiMapScreen screen = startNext(WikiMapScreen.class);
        // Waits until the map exists and the camera has been fitted to the markers.
        assertTrue(AppHost.settle(() -> screen.map != null && screen.map.getCameraBounds() != null));
        // the map screen caches the pictures for its info windows
        assertTrue(AppHost.settle(() -> Arrays.stream(Utils.lastPlaces)
                .allMatch(p -> p.thumbnail == null || p.thumbnail.bitmap != null)));

        // The default list holds seven places, each with coordinates, so one marker per place.
        assertEquals(7, screen.map.getMarkers().size());
        for (WikiPlace place : Utils.lastPlaces) {
            // Every place's marker must lie inside the fitted camera bounds.
            assertTrue(screen.map.getCameraBounds().contains(markerOf(screen, place).getPosition()));
        }
        WikiPlace church = place("Christ Church");
        View info = screen.map.getInfoWindowAdapter().getInfoContents(markerOf(screen, church));
        // The info window text is the title, a newline and the geocoded summary.
        assertEquals("Christ Church\n20 N American St, Philadelphia", ((TextView) info.findViewById(R.id.map_name)).getText().toString());
        // assertSame: the window shows the very bitmap cached on the place, not a fresh copy.
        assertSame(church.thumbnail.bitmap, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.map_icon)).getDrawable()).getBitmap());
        info = screen.map.getInfoWindowAdapter().getInfoContents(markerOf(screen, place("Carpenters' Hall")));
        // This place's window falls back to the bundled photo resource.
        assertEquals(R.drawable.photo, shadowOf(((ImageView) info.findViewById(R.id.map_icon)).getDrawable()).getCreatedFromResId());

        screen.map.getOnInfoWindowClickListener().onInfoWindowClick(markerOf(screen, church));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is picked by the place's title in the currentName extra.
        assertEquals("Christ Church", detail.getStringExtra("currentName"));
    }

    /**
     * The map is asked for only when places are in memory at onResume; the saved list and the
     * no-places toast are reached only when memory is emptied before the map is ready.
     */
    @Test
    public void readsTheSavedListOrShowsTheToastOnlyWhenThePlacesGoWhileTheMapLoads() {
        WikiMapScreen screen = Robolectric.buildActivity(WikiMapScreen.class).setup().get();
        assertNull("no places at onResume: no map and no toast", screen.map);
        assertNull(ShadowToast.getLatestToast());

        // A place with no coordinates: the map is requested, but no marker is added.
        Utils.lastPlaces = new WikiPlace[]{new WikiPlace()};
        screen = Robolectric.buildActivity(WikiMapScreen.class).setup().get();
        assertNull("a place without coordinates: no marker and no camera bounds", screen.map.getCameraBounds());

        Utils.lastPlaces = new WikiPlace[]{new WikiPlace()};
        screen = resumeThenEmptyMemory();
        // Places present at onResume but gone, with nothing saved, when the map is ready give the
        // loader error toast and an empty map.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loader_err), ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.map.getMarkers().size());

        ActivityController<Main> main = startMain();
        main.pause().stop(); // Main saves its list when it stops
        AppHost.runStartedServices();
        Utils.lastPlaces = null;
        // A saved list alone does not make the screen ask for the map.
        assertNull("saved list but no places at onResume: no map", Robolectric.buildActivity(WikiMapScreen.class).setup().get().map);
        Utils.lastPlaces = new WikiPlace[]{new WikiPlace()};
        // When memory empties while the map loads, the saved list is read, giving the seven stored
        // places' markers.
        assertEquals(7, resumeThenEmptyMemory().map.getMarkers().size());
    }

    /** Resumes the map screen with places in memory, then empties memory before the map is ready. */
    private static WikiMapScreen resumeThenEmptyMemory() {
        // Stops short of visible(), so the map is requested at resume but not yet delivered.
        ActivityController<WikiMapScreen> controller = Robolectric.buildActivity(WikiMapScreen.class)
                .create().start().postCreate(null).resume();
        Utils.lastPlaces = null;
        controller.visible(); // runs the main looper: the map is ready
        return controller.get();
    }

    private static WikiPlace place(String title) {
        // Throws NoSuchElementException if no loaded place has the title.
        return Arrays.stream(Utils.lastPlaces).filter(p -> p.title.equals(title)).findFirst().get();
    }

    private static Marker markerOf(WikiMapScreen screen, WikiPlace place) {
        // Markers carry no place reference, so the marker is found by exact LatLng equality with
        // the place's first coordinate.
        LatLng at = new LatLng(place.coordinates.get(0).lat, place.coordinates.get(0).lon);
        return screen.map.getMarkers().stream().filter(m -> m.getPosition().equals(at)).findFirst().get();
    }
}
