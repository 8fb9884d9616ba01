package com.quavator.advwikiwhere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.feed.WikiWearListener;
import com.quavator.advwikiwhere.host.AppHost;
import com.quavator.advwikiwhere.ui.Main;
import com.quavator.advwikiwhere.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Each test starts as a freshly installed app on a device with network, a GPS fix near the server's
 * places and location and storage allowed; the app's own static state is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startDevice() throws IOException {
        AppHost.startServer();
        AppHost.allowPermissions();
        AppHost.setFix(AppHost.DEFAULT_LAT, AppHost.DEFAULT_LON);
        // Static state outlives each test's application. The last list, the known longitude and
        // what the watch side received are cleared here.
        Utils.lastPlaces = null;
        WikiJson.WikiLocation.currentLon = -1;
        PhoneListenerSvc.items.clear();
        PhoneListenerSvc.bitmaps.clear();
        // the phone listener's client is static: it would outlive the previous test's application
        ReflectionHelpers.setStaticField(WikiWearListener.class, "googleApiClient", null);
    }

    /** Starts Main as the launcher does, answers its first permission request and waits for its list. */
    protected ActivityController<Main> startMain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Main asks for a permission at start. That request is answered before waiting for the
        // list.
        AppHost.allowRequestedPermissions(controller);
        // Polls until the list has rows. The result is not checked here, so a test that needs rows
        // should assert them itself.
        AppHost.settle(() -> controller.get().listView.getCount() > 0);
        return controller;
    }

    /** The activity the app started last, created and resumed. */
    protected <T extends Activity> T startNext(Class<T> type) {
        // Builds the activity from the intent the app itself started, so its extras arrive.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what creation posted to the main looper before the test looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
