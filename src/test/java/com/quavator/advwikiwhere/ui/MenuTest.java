/*
 * Checks the toolbar menu of the main list screen and the way back to it from another screen. The
 * first test clicks each visible item and compares the activity it starts with an expected class
 * per item id. It then checks that the list item and the detail-only items are hidden, and that
 * the location item opens the geo search dialog instead of starting anything. Started activities
 * are read in order from the shadow application's queue, so the queue is cleared once Main is up.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

public class MenuTest extends AppTestBase {
    @Test
    public void everyItemOfMainsMenuOpensItsScreen() {
        // Expected screen per menu id: the photo and feature items both open OpenWikiPage, so the
        // map holds five entries.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.menu_nearby, PageDetailActivity.class);
        screens.put(R.id.menu_map, WikiMapScreen.class);
        screens.put(R.id.menu_photo, OpenWikiPage.class);
        screens.put(R.id.menu_feature, OpenWikiPage.class);
        screens.put(R.id.menu_settings, Settings.class);
        Main main = startMain().get();
        // Drops the intents queued while Main started; otherwise getNextStartedActivity would
        // return one of those first and the first comparison would fail.
        app().clearNextStartedActivities();

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
        int walked = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The location item starts no activity, so it is left out of the walk and checked
            // after the loop.
            if (item.isVisible() && item.getItemId() != R.id.menu_loc_dialog) {
                shadowOf(main).clickMenuItem(item.getItemId());
                // The item's title is the failure message, naming the item that opened the wrong
                // screen; a visible id missing from the map makes screens.get return null and the
                // test throws.
                assertEquals(item.getTitle().toString(), screens.get(item.getItemId()).getName(),
                        app().getNextStartedActivity().getComponent().getClassName());
                walked++;
            }
        }
        // Because an unmapped visible item already fails above, an equal count means each of the
        // five mapped items was visible and clicked once.
        assertEquals(screens.size(), walked);
        // the list item and the detail page's items are hidden here
        assertFalse(menu.findItem(R.id.menu_near_list).isVisible());
        assertFalse(menu.findItem(R.id.menu_nav).isVisible() || menu.findItem(R.id.menu_pg).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_loc_dialog);
        // No started activity shows the click stayed on Main.
        assertNull(app().getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.geo_search_title), shadowOf(dialog).getTitle().toString());
    }

    /** The other screens bring the list back through Utils.startMenuActivity (the search: MainTest). */
    @Test
    public void otherScreensBringBackTheList() {
        Activity map = Robolectric.buildActivity(WikiMapScreen.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.menu_near_list);
        Intent list = app().getNextStartedActivity();
        assertEquals(Main.class.getName(), list.getComponent().getClassName());
        // The flags are compared whole, so the intent must carry FLAG_ACTIVITY_CLEAR_TOP and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags());
    }

    /**
     * Shadow of the running application, which records started activities and services.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
