/*
 * Robolectric tests of CardActivity on a device prepared by AppTestBase. Each test builds the
 * activity, waits until the places the phone answers with fill PhoneListenerSvc.items and bitmaps,
 * and then acts on the screen. The tests check the first card shown, a fling to the next card and
 * back, a long press that opens the exit overlay, and the message shown when no place comes.
 * Touches are dispatched to the content root as plain MotionEvents.
 */
package com.quavator.advwikiwhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavator.advwikiwhere.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Relies on AppTestBase clearing items and bitmaps, so every test begins with no card.
 */
public class CardActivityTest extends AppTestBase {
    /** The server's places near the fix that have a picture (places.tsv). */
    private static final List<String> WITH_PICTURE = Arrays.asList("Independence Hall", "Liberty Bell Center",
            "Christ Church", "Philadelphia City Hall", "Philadelphia Museum of Art");

    @Test
    public void showsTheFirstPlaceThePhoneSends() {
        CardActivity cards = startCards();
        // The card name view exists only after the first answer has been shown, so this waits for
        // that first showCard.
        assertTrue(AppHost.settle(() -> cards.findViewById(R.id.card_name) != null));
        // Seven is the number of places near the fix under the default settings, the same seven
        // that MainTest expects Main to list.
        assertEquals(7, PhoneListenerSvc.items.size());
        assertCard(cards, 0);
    }

    @Test
    public void aHorizontalFlingMovesToTheNextCardAndBack() {
        CardActivity cards = startCards();
        // Five bitmaps, one for each name in WITH_PICTURE, must have arrived before any card is
        // checked for its picture.
        AppHost.settle(() -> cards.findViewById(R.id.card_name) != null && PhoneListenerSvc.bitmaps.size() == 5);
        // The condition never holds, so the loopers run for the whole 500 limit.
        AppHost.settle(() -> false, 500); // a fresh phone connection answers twice: let the second answer land
        // Going from x 200 to x 20 gives a negative horizontal velocity and no vertical one, so
        // CardTouchHandler shows index 0 + 1 = 1.
        fling(cards, 200, 20);
        assertCard(cards, 1);
        // The reverse swipe has a positive velocity, which moves from 1 back to 1 - 1 = 0.
        fling(cards, 20, 200);
        assertCard(cards, 0);
    }

    @Test
    public void aLongPressOffersToExit() {
        CardActivity cards = startCards();
        View overlay = cards.findViewById(R.id.dismiss_overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A DOWN with no UP that follows; after 1000 ms, well past the long-press delay, the
        // detector calls onLongPress.
        content(cards).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay is expected to finish the activity.
        overlay.performClick();
        assertTrue(cards.isFinishing());
    }

    @Test
    public void saysSoWhenThePhoneHasNoPlaces() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the phone side finds no places, so the items list stays empty and
        // showCard takes its message branch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CardActivity cards = startCards();
        ViewGroup container = cards.findViewById(R.id.container);
        assertTrue(AppHost.settle(() -> container.getChildCount() > 0));
        // Exactly one child: the message replaces whatever the container held.
        assertEquals(1, container.getChildCount());
        assertEquals(cards.getString(R.string.no_places), ((TextView) container.getChildAt(0)).getText().toString());
    }

    private static CardActivity startCards() {
        // setup() runs create, start and resume, so the receivers and touch handling are in place
        // before the test acts.
        return Robolectric.buildActivity(CardActivity.class).setup().get();
    }

    private static View content(CardActivity cards) {
        return cards.findViewById(android.R.id.content);
    }

    /** A quick horizontal swipe from x to x2 across the screen. */
    private static void fling(CardActivity cards, float x, float x2) {
        // All three events share one down time; the 40 ms between DOWN and UP makes the 180 px
        // swipe fast enough to count as a fling.
        long down = SystemClock.uptimeMillis();
        View content = content(cards);
        content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x2, 100, 0));
        // Runs whatever the fling posted to the main looper before the card is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The container shows place i: its name, address and picture, or the placeholder when it has none. */
    private static void assertCard(CardActivity cards, int i) {
        Place place = PhoneListenerSvc.items.get(i);
        ViewGroup container = cards.findViewById(R.id.container);
        // showCard removes the old views first, so only one card may be present.
        assertEquals(1, container.getChildCount());
        assertEquals(place.name, ((TextView) cards.findViewById(R.id.card_name)).getText().toString());
        assertEquals(place.address, ((TextView) cards.findViewById(R.id.card_address)).getText().toString());
        Drawable image = ((ImageView) cards.findViewById(R.id.card_image)).getDrawable();
        if (WITH_PICTURE.contains(place.name)) {
            // The very Bitmap object stored for index i must be the one shown, not merely an equal
            // image.
            assertSame(PhoneListenerSvc.bitmaps.get(i), ((BitmapDrawable) image).getBitmap());
        } else {
            // Places without a picture keep the layout's photo placeholder, because showCard only
            // sets an image when a bitmap exists.
            assertEquals(R.drawable.photo, shadowOf(image).getCreatedFromResId());
        }
    }
}
