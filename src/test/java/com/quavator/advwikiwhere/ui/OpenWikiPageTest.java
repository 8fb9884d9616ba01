/*
 * Checks what the page screen loads when opened from Main's menu. The photo item must load the
 * Commons main page. The featured item must load a feed URL built from today's date. With no
 * active network, the screen shows the error text in its title, hides the web view and never loads
 * a URL. loadedUrl reads the last URL handed to the shadowed WebView of a started page.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The page by curid, opened from a detail page, is in PageDetailActivityTest. */
public class OpenWikiPageTest extends AppTestBase {
    @Test
    public void menuLoadsThePhotoOfTheDayAndTodaysFeaturedArticle() {
        // One instant feeds both the device clock and the expected date, so both sides format the
        // same day even if the test runs across midnight.
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the device's clock starts at 1970-01-01 otherwise
        Main main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.menu_photo);
        assertEquals("https://commons.m.wikimedia.org/wiki/Main_Page", loadedUrl(startNext(OpenWikiPage.class)));

        shadowOf(main).clickMenuItem(R.id.menu_feature);
        // yyyyMMdd gives eight digits, and the expected URL appends six zeros for the time and the
        // language code.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
        assertEquals("https://en.m.wikipedia.org/wiki/Special:FeedItem/featured/" + today + "000000/en",
                loadedUrl(startNext(OpenWikiPage.class)));
    }

    @Test
    public void showsTheErrorTitleInsteadOfThePageWithoutNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report that the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_photo);
        OpenWikiPage page = startNext(OpenWikiPage.class);

        TextView title = page.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(page.getString(R.string.page_error), title.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.featured_article).getVisibility());
        // A null last URL means loadUrl was never called on the web view.
        assertNull(loadedUrl(page));
    }

    private static String loadedUrl(OpenWikiPage page) {
        return shadowOf((WebView) page.findViewById(R.id.featured_article)).getLastLoadedUrl();
    }
}
