// Stand-in for the device that hosts the app: in Robolectric it plays the activity manager (runs
// started services), the GPS (a location fix) and the user's "Allow", against the API stand-in server.
// `main` starts the phone half (ui.Main) or the watch half (CardActivity), prints what the screen
// shows and writes a screenshot under target/. The tests use its helpers the same way.
package com.quavator.advwikiwhere.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavator.advwikiwhere.CardActivity;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.ui.Main;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** Near the first places of the server's data file (Independence Hall, Philadelphia). */
    public static final double DEFAULT_LAT = 39.9489;
    public static final double DEFAULT_LON = -75.1500;

    /** Usage: AppHost phone|watch [latitude longitude] */
    public static void main(String[] args) {
        String half = args.length > 0 ? args[0] : "phone";
        if (args.length >= 3) {
            System.setProperty("host.lat", args[1]);
            System.setProperty("host.lon", args[2]);
        }
        org.junit.runner.Result result = new JUnitCore().run(Request.method(AppHost.class, half));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phone() throws IOException {
        prepare();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        allowRequestedPermissions(controller);
        settle(() -> controller.get().listView.getCount() > 0);
        settle(() -> false, 1500); // the pictures
        show(controller.get(), "phone.png");
    }

    @Test
    @Config(qualifiers = "w240dp-h240dp")
    public void watch() throws IOException {
        prepare();
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        settle(() -> controller.get().findViewById(R.id.card_name) != null);
        settle(() -> false, 1500); // the pictures
        show(controller.get(), "watch.png");
    }

    private static void prepare() throws IOException {
        startServer();
        allowPermissions();
        setFix(Double.parseDouble(System.getProperty("host.lat", "" + DEFAULT_LAT)),
                Double.parseDouble(System.getProperty("host.lon", "" + DEFAULT_LON)));
    }

    /** Starts the API stand-in once per JVM and points the app's two URL settings at it. */
    public static synchronized void startServer() throws IOException {
        if (System.getProperty("wiki.api.url") == null) {
            String base = ApiServer.start(0).baseUrl();
            System.setProperty("wiki.api.url", base + "/w/api.php");
            System.setProperty("geocode.api.url", base + "/maps/api/geocode/json");
        }
    }

    /** The user allows location and storage. */
    public static void allowPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The GPS has a fix at this place. */
    public static void setFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Answers the activity's last permission request as the system dialog would, with the current grants. */
    public static void allowRequestedPermissions(ActivityController<? extends Activity> controller) {
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // No choice is offered: each permission gets whatever is granted now, and
            // allowPermissions has granted them all.
            results[i] = app().checkSelfPermission(request.requestedPermissions[i]);
        }
        // as Activity.dispatchRequestPermissionsResult does, end the pending request first, so the
        // activity may ask again from its callback
        ReflectionHelpers.setField(controller.get(), "mHasCurrentPermissionsRequest", false);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.pause().resume();
    }

    /** Runs the services the app has started, as the activity manager would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    // onHandleIntent runs on this calling thread, not on a worker thread as on a
                    // device.
                    Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
                } else {
                    // startId is always 1, whereas the system counts up with each start.
                    Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper and started services until done says so, for at most 20 seconds. */
    public static boolean settle(BooleanSupplier done) {
        return settle(done, 20000);
    }

    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            // time on the device's clock goes on with the real one, for delayed messages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The text the activity's screen shows, one view a line, and the latest toast. */
    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        if (ShadowToast.getLatestToast() != null) {
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    private static void show(Activity activity, String screenshot) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(visibleText(activity));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + screenshot);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
