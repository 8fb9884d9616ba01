/*
 * Static helpers shared by the app's screens: opening HTTP connections with an app-specific
 * User-Agent, routing menu ids to activities while logging each choice to Flurry, asking for
 * location permission or a typed place name, and checking connectivity. fetchPlaces sends a
 * Wikipedia geosearch query, parses the reply with WikiJson and sorts the places. lastPlaces is
 * the shared array that SaveData serializes with Gson to the WikiWhereStore file in the app's
 * files directory, and loadSavedPlaces reads that file back. The two typed-location dialogs differ
 * in where the text goes: one starts the GetLatLong service for a Main screen directly, the other
 * hands the text to Main in an Intent.
 */
package com.quavator.advwikiwhere.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.GetLatLong;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.feed.WikiJson.WikiPlace;
import com.quavator.advwikiwhere.ui.Main;
import com.quavator.advwikiwhere.ui.OpenWikiPage;
import com.quavator.advwikiwhere.ui.PageDetailActivity;
import com.quavator.advwikiwhere.ui.Settings;
import com.quavator.advwikiwhere.ui.WikiMapScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public class Utils {
    private static final String TAG = "Utils";
    
    /**
     * Volatile because SaveData reads it on its own worker thread; a null or empty array there
     * means nothing is saved, so whatever code assigns it decides what the next save writes.
     */
    public static volatile WikiJson.WikiPlace[] lastPlaces;
    
    static boolean searching = false;
    /**
     * Only configures the request: the caller must connect or read the stream and owns
     * disconnecting. The User-Agent is the localized app name followed by /1.2.
     */
    public static HttpURLConnection openConnection(Context c, String url) throws IOException{
        URL u = new URL(url);
        HttpURLConnection uc = (HttpURLConnection)u.openConnection();
        String userAgent = c.getString(R.string.app_name)+ "/1.2";
        uc.setRequestProperty("User-Agent", userAgent);

        return uc;
    }
    
    /**
     * Maps an options-menu id to its screen and logs a Flurry event for it. The list entry uses
     * CLEAR_TOP so activities stacked above Main are finished and Main comes back; the pager and
     * map use SINGLE_TOP so an instance already on top is reused. The location entry shows a
     * dialog and returns before startActivity.
     */
    public static void startMenuActivity(int menuid, Context c) {
        Intent intent = null;
        switch (menuid) {
        case R.id.menu_nearby:
            intent = new Intent(c, PageDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            FlurryAgent.logEvent("app_opened_view_pager");
            break;
        case R.id.menu_near_list:
            intent = new Intent(c, Main.class);
            // clear the activities above main and reload from main
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FlurryAgent.logEvent("app_opened_main_list");
            break;
        case R.id.menu_map:
            intent = new Intent(c, WikiMapScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            FlurryAgent.logEvent("app_opened_map");
            break;
        case R.id.menu_photo:
            intent = new Intent(c, OpenWikiPage.class);
            // Both web entries reuse OpenWikiPage, passing the page to load under the extra key
            // OpenWikiPage.
            intent.putExtra("OpenWikiPage", "https://commons.m.wikimedia.org/wiki/Main_Page");
            FlurryAgent.logEvent("photo_of_the_day");
            break;
        case R.id.menu_feature:
            intent = new Intent(c, OpenWikiPage.class);
            intent.putExtra("OpenWikiPage", "https://en.m.wikipedia.org/wiki/Special:FeedItem/featured/");
            FlurryAgent.logEvent("featured_article");
            break;
        case R.id.menu_settings:
            FlurryAgent.logEvent("settings_opened");
            intent = new Intent(c, Settings.class);
            break;
        case R.id.menu_loc_dialog:
            showLocationDialog(c);
            return;
        default:
            break;
        }
        c.startActivity(intent);
    }
    
    /**
     * Returns false only when the rationale dialog is shown; a true result means no rationale was
     * needed and does not by itself confirm the permission is granted. Retry requests again with
     * code 8, which the activity's permission callback has to match; the other button opens the
     * photo-of-the-day page instead.
     */
    public static boolean checkLocationPermission(final Activity context) {
        // The user denied location access before: explain and offer to ask again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(context, R.style.AppBaseTheme)
                .setMessage(R.string.location_err)
                .setPositiveButton(R.string.retry, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 8 is the location permission request code
                                ActivityCompat.requestPermissions(context, Main.LOCATION_PERMISSIONS, 8);
                            }
                        }
                    )
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startMenuActivity(R.id.menu_photo, context);
                            }
                        })
                .create().show();
            return false;
        }
        return true;
    }
    
    /**
     * Returns false when there is no active network or it is not connected; it does not test
     * whether the Wikipedia host answers.
     */
    public static boolean isNetworkAvailable(Context c) {
  
        ConnectivityManager mgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        return activeNetwork != null &&
                          activeNetwork.isConnected();
    }
    
    /**
     * Runs the same query as fetchPlaces but asks for 256 px thumbnails instead of the 480 px
     * default, setting the searching flag first.
     */
    public static WikiJson.WikiPlace[] searchPlaces(Context c, int limit, double[] coords, int radius) {
        searching = true;
        return fetchPlaces(c, limit, coords, 256, radius);
    }
    
    /**
     * limit sets the result, extract and image limits together, so every page returned can carry its
     * extract and thumbnail. radius goes straight into ggsradius. coords must hold latitude at [0]
     * and longitude at [1]. Returns null on any I/O error.
     */
    public static WikiJson.WikiPlace[] fetchPlaces(Context c, int limit, double[] coords, int thumb, int radius) {
        WikiJson.WikiPlace[] places = null;
        HttpURLConnection uc = null;
        try {
            // A thumb of 0 means the 480 px default. For example, limit=20, thumb=0 and radius=10000
            // give exlimit=20, pithumbsize=480, ggslimit=20, pilimit=20 and ggsradius=10000.
            String loadurl = System.getProperty("wiki.api.url", "https://en.wikipedia.org/w/api.php") + "?action=query&format=json&prop=coordinates|extracts|pageimages&exintro=&explaintext&exlimit="
                    + limit + "&piprop=thumbnail&iwurl=&pithumbsize=" + (thumb == 0 ? 480 : thumb) + "&ggslimit=" + limit
                    + "&pilimit=" + limit + "&generator=geosearch&ggsradius=" + radius + "&ggscoord=" + coords[0] + "|" + coords[1];
            
            // open connection
            uc = openConnection(c, loadurl);
            // Opens the request now so the status code can be read right after.
            uc.connect();
            // A non-200 status is only logged; reading the stream below then throws for an error
            // status, which lands in the IOException handler, so the method returns null.
            if (uc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG,"error with network call to Wiki API! "+uc.getResponseCode());
            }
            else {
                Log.i(TAG,"wiki query status: "+uc.getResponseMessage());
            }
            InputStream in = uc.getInputStream();
            places = WikiJson.readJsonStream(in, coords);
            // Orders the results in place by their distanceText strings using String.compareTo.
            Arrays.sort(places, new Comparator<WikiPlace>() {
                    @Override
                    public int compare(WikiPlace lhs, WikiPlace rhs) {
                         return lhs.distanceText.compareTo(rhs.distanceText);
                     }
                });
            in.close();
            return places;
        } catch(MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "error getting Wikipedia response "+e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "error getting Wikipedia response "+e.getMessage());
        } finally {
            // Disconnecting closes the stream as well, on success, an error status or a failed read.
            if (uc != null) uc.disconnect();
        }
        return null;
    }
    
    /**
     * Requires c to be a Main, since the confirm handler casts it. On confirm it stores the typed
     * text in Main.searchLocation, registers Main's geocodeReceiver for GetLatLong, shows
     * progress, then starts the GetLatLong service with the text as its extra; the text also
     * becomes the list view's tag and is announced in a Snackbar. The caller must show the
     * returned dialog, and setCancelable(false) leaves only the buttons to close it.
     */
    public static AlertDialog createLocationDialog(final Context c) {
        FlurryAgent.logEvent("user_typed_location");
        LayoutInflater factory = LayoutInflater.from(c);
        final View dialogView = factory.inflate(R.layout.geo_search_layout, null);
        
        AlertDialog   alertDialog =  new AlertDialog.Builder(c)
            .setTitle(R.string.geo_search_title)
            .setView(dialogView)
            .setCancelable(false).setPositiveButton(c.getString(R.string.geo_pos), 
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                EditText locText = (EditText) dialogView.findViewById(R.id.locationText);
                                ((Main) c).searchLocation = locText.getText().
                                        toString();
                                Log.d(TAG,"location from dialog is "+((Main) c).searchLocation);
                                // Registration comes before the service starts so the geocode
                                // result has a receiver; a false return skips the lookup entirely.
                                if (!((Main) c).registerCallback("GetLatLong", ((Main) c).geocodeReceiver)) return;
                                ((Main) c).showProgressIfNeeded();
                                Intent intent = new Intent(c, GetLatLong.class);
                                intent.putExtra("GetLatLong", ((Main) c).searchLocation);
                                c.startService(intent);
                                Log.i(TAG,"start GetLatLong service for "+((Main) c).searchLocation);
                                Snackbar.make(((Main) c).listView, c.getString(R.string.geo_search_snack) + ((Main) c).searchLocation, Snackbar.LENGTH_LONG).show();
                                ((Main) c).listView.setTag(((Main) c).searchLocation);
                                dialog.dismiss();
                            }
                        }
                        )
                        .setNegativeButton(c.getString(android.R.string.cancel), 
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                        ).create();
        return alertDialog;
    }
    
    /**
     * Unlike createLocationDialog, this works from any Context and shows the dialog itself,
     * handing the typed text to Main under the extra key Utils. SINGLE_TOP means a Main already on
     * top receives the text as a new intent instead of a second Main being created.
     */
    public static void showLocationDialog(final Context c) {
        FlurryAgent.logEvent("user_typed_location");
        LayoutInflater factory = LayoutInflater.from(c);
        final View dialogView = factory.inflate(R.layout.geo_search_layout, null);
        new AlertDialog.Builder(c)
            .setTitle(R.string.geo_search_title)
            .setView(dialogView)
            .setCancelable(false).setPositiveButton(c.getString(R.string.geo_pos), 
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                EditText locText = (EditText) dialogView.findViewById(R.id.locationText);
                                String loc = locText.getText().
                                        toString();
                                Log.d(TAG,"location from dialog is "+loc);
                            	Intent intent = new Intent(c, Main.class);
                            	intent.putExtra("Utils", loc);
                            	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            	c.startActivity(intent);
                            	dialog.dismiss();
                            }
                        }
                        )
                        .setNegativeButton(c.getString(android.R.string.cancel), 
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                        ).create().show();
    }
    
    /**
     * Returns null for a null context, so callers must check before showing. The neutral button
     * opens the system wireless settings; since the dialog is cancelable, back also closes it.
     */
    public static AlertDialog createNetworkErrorDialog(final Context c) {
        if (c == null) return null;
        AlertDialog   alertDialog =  new AlertDialog.Builder(c, R.style.AppBaseTheme)
            .setMessage(R.string.network_not_available)
            .setCancelable(true)
            .setNeutralButton(R.string.openSettings, new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                c.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                dialog.dismiss();
                }
            }
                        )
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
        return alertDialog;
    }
    
    /**
     * Reads the JSON that SaveData writes to the same "WikiWhereStore" file. Returns null if the
     * file is missing, unreadable, malformed or holds JSON null.
     */
    public static final WikiPlace[] loadSavedPlaces(Context c) {
        File data = new File(c.getFilesDir(), "WikiWhereStore");
        WikiJson.WikiPlace[] saved = null;
        try {
            // A missing file returns null without logging; the FileNotFoundException handler below
            // still covers a file that exists but cannot be opened.
            if (!data.exists()) return null;
            
            FileReader reader = new FileReader(data);
            try {
                // The anonymous TypeToken subclass carries the array element type so Gson builds
                // WikiPlace objects; an empty file makes fromJson return null.
                saved = new Gson().fromJson(reader, new TypeToken<WikiJson.WikiPlace[]>(){
                    }.getType());
            } finally {
                // The reader is closed even when parsing throws, before the exception reaches the
                // handlers below.
                reader.close();
            }
            if (saved != null) {
                Log.i(TAG, "read last search data file and bitmaps, "+saved.length+" places");
            }
            return saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG,"error reading saved data: "+e.getMessage());
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            Log.e(TAG,"error reading saved data: "+e.getMessage());
        }
        return null;
    }

    /**
     * Handles each start request on IntentService's single worker thread, one at a time, writing
     * the current Utils.lastPlaces as a JSON array. The intent's contents are not read, so any
     * start request saves whatever array is current.
     */
    public static class SaveData extends IntentService {
        private static final String TAG = "Utils";

        public SaveData() {
            super("SaveData");
        }
        
        @Override
        protected void onHandleIntent(Intent intent) {
            // With nothing to save the previous file stays as it was, so loadSavedPlaces keeps
            // returning the older list.
            if (Utils.lastPlaces == null || Utils.lastPlaces.length == 0) return;
            
            Log.i(TAG, "save list to show later");
            
            try {
                File store = new File(getFilesDir(), "WikiWhereStore");
                // A failure after this delete leaves no file or a truncated one; loadSavedPlaces
                // returns null for either.
                if (store.exists()) store.delete();
                FileWriter fw = new FileWriter(store);
                try {
                    // Serialized with the same array type token that loadSavedPlaces parses with,
                    // so the file round-trips as WikiPlace[].
                    String json = new GsonBuilder().create().toJson(Utils.lastPlaces,
                            new TypeToken<WikiJson.WikiPlace[]>() {
                            }.getType());
                    fw.write(json);
                } finally {
                    fw.close();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error Saving GSON to JSON "+e.getMessage());
            }
        }

    }
    
}
