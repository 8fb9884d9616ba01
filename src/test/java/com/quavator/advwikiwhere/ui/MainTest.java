/*
 * Robolectric tests of the phone's Main screen on a device prepared by AppTestBase. They cover the
 * default nearby list and its rows, the dialog shown without network, menu searches for known and
 * unknown places, a search launched from Settings, the list saved to files and shown again before
 * any fix, and the location and storage permission paths. The static helpers open Main, answer its
 * permission request, drive the location dialog, and read titles or rows back from the list
 * adapter.
 */
package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.host.AppHost;
import com.quavator.advwikiwhere.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainTest extends AppTestBase {
    /**
     * The titles the local server answers with for a search for Boston; sets are compared, so
     * order does not matter.
     */
    static final Set<String> BOSTON = new HashSet<>(Arrays.asList("Faneuil Hall", "Old North Church", "Paul Revere House", "Boston Common"));

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheNearestPagesWithinTheDefaultSettings() {
        // startMain has already waited until the list had rows.
        Main main = startMain().get();
        assertEquals(new HashSet<>(Arrays.asList("Independence Hall", "Liberty Bell Center", "Carpenters' Hall",
                "Christ Church", "Philadelphia City Hall", "The Franklin Institute", "Philadelphia Museum of Art")), titles(main.listView));

        View row = rowOf(main.listView, "Carpenters' Hall");
        // Only the start of the summary is checked, so a longer extract still passes.
        assertTrue(((TextView) row.findViewById(R.id.post_summary)).getText().toString().startsWith("A small Georgian guild hall"));
        // A row built before any picture loads shows the photo placeholder resource.
        assertEquals(R.drawable.photo, shadowOf(((ImageView) row.findViewById(R.id.post_image)).getDrawable()).getCreatedFromResId());

        // a row with a thumbnail gets the server's 320x240 picture in place of the placeholder
        ImageView image = rowOf(main.listView, "Independence Hall").findViewById(R.id.post_image);
        // Waits until the row's drawable no longer comes from the placeholder resource, which
        // means the picture has been set.
        assertTrue(AppHost.settle(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.photo));
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Width and height are compared as one string, so a failure shows both.
        assertEquals("320x240", picture.getWidth() + "x" + picture.getHeight());
    }

    @Test
    public void withoutNetworkShowsTheNetworkDialogInsteadOfTheList() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Main shows the network dialog instead of searching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(new Intent(app, Main.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_not_available), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void menuSearchListsPagesAroundAKnownPlaceAndNamesUnknownText() {
        Main main = startMain().get();
        search(main, "Boston");
        // The search runs in the background, so this waits until the list holds exactly the Boston
        // pages.
        assertTrue(AppHost.settle(() -> titles(main.listView).equals(BOSTON)));

        // An unknown name and empty text both fail; for "" the toast begins with the space,
        // because the text is joined as text + " " + input_err.
        for (String text : new String[]{"Atlantis", ""}) {
            String notFound = text + " " + main.getString(R.string.input_err);
            search(main, text);
            assertTrue(text, AppHost.settle(() -> notFound.equals(ShadowToast.getTextOfLatestToast())));
            // A failed search leaves the previous Boston list in place.
            assertEquals(BOSTON, titles(main.listView));
        }
    }

    @Test
    public void searchFromAnotherScreenBringsUpMainAroundThePlace() {
        Main first = startMain().get();
        // The settings menu item starts Settings, and startNext builds that started activity.
        shadowOf(first).clickMenuItem(R.id.menu_settings);
        Settings settings = startNext(Settings.class);
        shadowOf(settings).clickMenuItem(R.id.menu_loc_dialog);
        enterInLatestDialog("Boston");

        // The Settings location dialog starts Main with the typed text in the "Utils" extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        assertEquals("Boston", intent.getStringExtra("Utils"));
        ActivityController<Main> controller = open(intent);
        Main main = controller.get();
        assertTrue(AppHost.settle(() -> titles(main.listView).equals(BOSTON)));
        // back from a detail page: the search is not made again
        controller.pause().resume();
        // No service start is queued after the resume, so the search was not repeated.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void nextStartShowsTheSavedListBeforeAnyFix() {
        ActivityController<Main> controller = startMain();
        Set<String> shown = titles(controller.get().listView);
        // Stopping Main writes the list out; the started services must run before the file exists.
        controller.pause().stop();
        AppHost.runStartedServices();
        // The list is saved as WikiWhereStore in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "WikiWhereStore").exists());

        // a new process: no list in memory, and the GPS has no fix yet
        Utils.lastPlaces = null;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS has no last known fix, so Main cannot search right away.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Main main = open(new Intent(app, Main.class)).get();
        assertTrue(AppHost.settle(() -> main.listView.getCount() > 0));
        assertEquals(shown, titles(main.listView));
        // The rows came from the saved file, not from a location.
        assertNull(main.location);
    }

    @Test
    public void refusedLocationWithRationaleOffersRetryCancelAndPhoto() {
        // Only fine location is refused, and with a rationale, so Main must explain before asking
        // again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Main asks for fine location with request code 8.
        assertRequested(controller, 8, Manifest.permission.ACCESS_FINE_LOCATION);

        AppHost.allowRequestedPermissions(controller);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_err), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button opens the Wikimedia Commons main page in OpenWikiPage.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenWikiPage.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://commons.m.wikimedia.org/wiki/Main_Page", photo.getStringExtra("OpenWikiPage"));
    }

    @Test
    public void storageRefusedForGoodClosesMain() {
        // Refusing storage makes Main ask for it with request code 9.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Main> controller = open(new Intent(app, Main.class));
        assertRequested(controller, 9, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a cancelled request has no results: Main stays
        controller.get().onRequestPermissionsResult(9, new String[0], new int[0]);
        assertFalse(controller.get().isFinishing());
        AppHost.allowRequestedPermissions(controller);
        // Answered again, with no rationale to show, the refusal closes Main and shows the
        // wear_yahoo_err toast.
        assertTrue(controller.get().isFinishing());
        assertEquals(app.getString(R.string.wear_yahoo_err), ShadowToast.getTextOfLatestToast());
    }

    /** Starts Main with this intent and answers its first permission request, without waiting for a list. */
    static ActivityController<Main> open(Intent intent) {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        AppHost.allowRequestedPermissions(controller);
        return controller;
    }

    static void assertRequested(ActivityController<Main> controller, int code, String permission) {
        // Reads only the most recent request, so an earlier one with another code is not seen.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        // The request must hold exactly this one permission.
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));
    }

    static void search(Main main, String text) {
        // The menu item opens the location dialog that enterInLatestDialog fills in.
        shadowOf(main).clickMenuItem(R.id.menu_loc_dialog);
        enterInLatestDialog(text);
    }

    static void enterInLatestDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.locationText)).setText(text);
        // The positive button starts the search; idling the main looper then runs what the click
        // posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Set<String> titles(ListView list) {
        Set<String> titles = new HashSet<>();
        // An adapter that is not set yet gives an empty set instead of an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((WikiJson.WikiPlace) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    static View rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position with no view to reuse, so the rows are
            // independent of what the list has on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.post_title)).getText().toString())) {
                return row;
            }
        }
        // A missing title fails the test with that title in the message.
        throw new AssertionError("no row " + title);
    }
}
