/*
 * Exercises the detail screen, a ViewPager of DetailFragment pages over Utils.lastPlaces. The
 * first test opens a page from a tapped row of Main's list and checks its text and picture. It
 * then swipes to the next place and checks that the menu starts walking navigation to the address
 * and opens the Wikipedia page by curid. The second test shows the screen falling back to the list
 * saved in the app's files when memory holds none, and giving up on a missing or malformed file.
 * The third test rebuilds the activity and checks the menu and a late ad.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;
import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.host.AppHost;
import com.quavator.advwikiwhere.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PageDetailActivityTest extends AppTestBase {
    @Test
    public void tappedRowOpensItsPageSwipesToTheNextAndTheMenuNavigatesOrOpensTheWikiPage() {
        Main main = startMain().get();
        // post_title shows the reverse geocoded address, so the test waits until every place has
        // one.
        settleAddresses();
        MainTest.rowOf(main.listView, "The Franklin Institute").performClick();
        PageDetailActivity detail = startNext(PageDetailActivity.class);
        View page = currentPage(detail);
        assertEquals("The Franklin Institute", text(page, R.id.place_addr));
        assertTrue(text(page, R.id.post_body).startsWith("A hands-on science museum"));
        // Address, a newline, then the distance with two decimals in parentheses; here the unit is
        // miles, while the next place below shows feet.
        assertTrue(text(page, R.id.post_title).matches("222 N 20th St, Philadelphia\n\\(\\d+\\.\\d\\d mi\\)"));
        assertEquals(R.drawable.photo, shadowOf(image(page)).getCreatedFromResId());

        ViewPager pager = detail.findViewById(R.id.post_view_pager);
        int start = pager.getCurrentItem();
        fling(pager);
        // One fling moves the pager forward by exactly one page.
        assertEquals(start + 1, pager.getCurrentItem());
        View next = currentPage(detail);
        // Confirms the pager order follows Utils.lastPlaces: the page after the tapped one is the
        // next array entry.
        assertEquals("Christ Church", Utils.lastPlaces[start + 1].title);
        assertEquals("Christ Church", text(next, R.id.place_addr));
        assertTrue(text(next, R.id.post_title).matches("20 N American St, Philadelphia\n\\(\\d+\\.\\d\\d ft\\)"));
        // the server's picture is 320 px wide
        assertTrue(AppHost.settle(() -> image(next) instanceof BitmapDrawable
                && ((BitmapDrawable) image(next)).getBitmap().getWidth() == 320));

        shadowOf(detail).clickMenuItem(R.id.menu_nav);
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The navigation URI carries the URL-encoded address (space as %20, comma as %2C) and
        // mode=w.
        assertEquals("google.navigation:q=20%20N%20American%20St%2C%20Philadelphia&mode=w", navigation.getDataString());

        shadowOf(detail).clickMenuItem(R.id.menu_pg);
        WebView web = startNext(OpenWikiPage.class).findViewById(R.id.featured_article);
        // The curid in the URL is the place's page id.
        assertEquals("https://en.m.wikipedia.org/?curid=45279", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void readsTheSavedListWhenNoPlacesAreInMemory() throws IOException {
        // With no stored list and no places in memory, the pager shows no fragment, so currentPage
        // returns null.
        assertNull("nothing saved, nothing loaded: no page", currentPage(open("Christ Church")));
        // Writes truncated JSON into the WikiWhereStore file under the app's files directory,
        // where the saved list is read from.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "WikiWhereStore").toPath(), "[{\"title\":".getBytes());
        assertNull("a malformed saved list is no list", currentPage(open("Christ Church")));

        ActivityController<Main> main = startMain();
        main.pause().stop(); // Main saves its list when it stops
        // Runs the services started during stop, so the list is written before it is read.
        AppHost.runStartedServices();
        // Emptying memory forces the next detail screen to read the saved file.
        Utils.lastPlaces = null;
        View page = currentPage(open("Christ Church"));
        assertEquals("Christ Church", text(page, R.id.place_addr));
        assertTrue(text(page, R.id.post_body).startsWith("An Episcopal church in Old City"));
    }

    @Test
    public void aRebuiltPageStillOpensItsWikiPageAndAdsThatArriveTakeTheirSlots() {
        // Five hand-made places whose page ids are 100 to 104, so "Place 2" is expected to open
        // curid 102.
        Utils.lastPlaces = new WikiJson.WikiPlace[5];
        for (int i = 0; i < 5; i++) {
            Utils.lastPlaces[i] = new WikiJson.WikiPlace();
            Utils.lastPlaces[i].title = "Place " + i;
            Utils.lastPlaces[i].pageId = "" + (100 + i);
            Utils.lastPlaces[i].extract = "Text " + i;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageDetailActivity.class).putExtra("currentName", "Place 2");
        ActivityController<PageDetailActivity> controller = Robolectric.buildActivity(PageDetailActivity.class, intent).setup();
        controller.recreate(); // a rotation: the system builds the shown fragment again
        shadowOf(controller.get()).clickMenuItem(R.id.menu_pg);
        // The URL travels in the "OpenWikiPage" extra of the started intent.
        assertEquals("https://en.m.wikipedia.org/?curid=102",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("OpenWikiPage"));
        // a cancelled permission request has no results
        controller.get().onRequestPermissionsResult(8, new String[0], new int[0]);
        // An empty result must leave the activity running.
        assertFalse(controller.get().isFinishing());

        // the ad comes after the pages are shown: the fourth page becomes the ad
        Map<String, String> ad = new HashMap<>();
        for (String asset : new String[]{"source", "headline", "summary"}) {
            ad.put(asset, "Ad " + asset);
        }
        // The image asset points at the app's own photo drawable, so no network fetch is needed.
        ad.put("secHqImage", "android.resource://com.quavator.advwikiwhere/drawable/photo");
        shadowOf(Looper.getMainLooper()).idle(); // the first screens' ad requests are answered
        // Queues the ad before the new screen is built so its request can be answered with it.
        FlurryAdNative.giveAdForTest(ad);
        // The same intent is reused with a new extra; the fourth place, index 3, sits where the ad
        // is inserted.
        intent.putExtra("currentName", "Place 3");
        PageDetailActivity detail = Robolectric.buildActivity(PageDetailActivity.class, intent).setup().get();
        // The ad arrives after the pages are shown, so the test waits until the shown page's title
        // becomes the ad headline.
        assertTrue(AppHost.settle(() -> "Ad headline".equals(text(currentPage(detail), R.id.post_title))));
        assertEquals(detail.getString(R.string.sponsored_text), text(currentPage(detail), R.id.sponsored_text));
    }

    /** Waits until the reverse geocode threads have given every loaded place its address. */
    static void settleAddresses() {
        // A place's summary holds its address, and an empty summary means its geocode has not
        // finished.
        assertTrue(AppHost.settle(() -> Arrays.stream(Utils.lastPlaces).noneMatch(p -> p.summary.isEmpty())));
    }

    private static PageDetailActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageDetailActivity.class).putExtra("currentName", title);
        return Robolectric.buildActivity(PageDetailActivity.class, intent).setup().get();
    }

    /** The view of the DetailFragment the pager shows, or null. */
    private static View currentPage(PageDetailActivity detail) {
        DetailFragment fragment = (DetailFragment) detail.getFragmentManager().findFragmentById(R.id.post_view_pager);
        return fragment == null ? null : fragment.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Drawable image(View page) {
        return ((ImageView) page.findViewById(R.id.post_image)).getDrawable();
    }

    /** A quick swipe from right to left. */
    private static void fling(ViewPager pager) {
        // Down at x 300, move to 175 after 10 ms, up at 50 after 20 ms: 250 px leftwards in 20 ms,
        // a fast swipe that the pager treats as a fling to the next page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 175, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
    }
}
