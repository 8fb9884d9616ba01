/*
 * Shows a list of places around a center point and opens a clicked place in PageDetailActivity.
 * onCreate asks once, on the first run, for the location permission, and onResume then drives
 * everything else. It requires the storage permission, reads the last saved pages, and picks a
 * center point. That point is either a searched place name, geocoded by the GetLatLong service and
 * answered to geocodeReceiver, or the device location, taken from the app's cache or delivered to
 * locationReceiver. loadPlaces or the receivers then start FetchPagesTask, and showPlaces puts a
 * WikiPlace array into the list. The fields location, loading, networkMissing, permissionPending
 * and the progress dialog carry state between these callbacks, and Utils.lastPlaces holds the most
 * recent result.
 */
package com.quavator.advwikiwhere.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.WikiWearApp;
import com.quavator.advwikiwhere.feed.GetLatLong;
import com.quavator.advwikiwhere.feed.WikiJson.WikiLocation;
import com.quavator.advwikiwhere.feed.WikiJson.WikiPlace;
import com.quavator.advwikiwhere.ui.adapter.PageListAdapter;
import com.quavator.advwikiwhere.utils.FlurryReporter;
import com.quavator.advwikiwhere.utils.Utils;

public class Main extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	public static int thumbnailSize = -1;

	/**
	 * Requested with request code 8, which onRequestPermissionsResult matches to tell this request
	 * from the storage one.
	 */
	public static final String[] LOCATION_PERMISSIONS = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * Null when no dialog exists: hideProgress clears it and showProgressIfNeeded builds a new
	 * one.
	 */
	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	public ListView listView;
	/**
	 * Place name the user searched for, taken from the launching intent in onResume and cleared
	 * once geocodeReceiver has its answer.
	 */
	public String searchLocation = null;
	/**
	 * Center point for loading places, from the app's cached device location or from a geocoded
	 * search. Once set, onResume loads around it directly.
	 */
	Location location = null;
	/**
	 * While true, loadPlaces only logs and list clicks show a loading notice; onPause resets it to
	 * false.
	 */
	boolean loading = false;
	/**
	 * One-shot flag: set when a network check fails or the location dialog is opened, so the next
	 * onResume skips fetchPlaces once and clears it.
	 */
	boolean networkMissing = false;
	/**
	 * True while a permission request or its explaining dialog is outstanding; onResume does
	 * nothing until it is cleared. It is kept across recreation through onSaveInstanceState.
	 */
	boolean permissionPending = false;
    /**
     * Differs from the location request code 8, so onRequestPermissionsResult can route the two
     * answers.
     */
    final int STORAGE_REQUEST_CODE = 9;
	final String[] STORAGE_PERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Assigned only in onCreate on API 23 and up, which is the only path that calls checkFirstRun.
	 */
	SharedPreferences prefs;

    /**
     * Callback for device location.
     */
    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // populate from the local cached location
            if(location == null) {
                // A cached location is taken only when none is held, so a point from an earlier
                // search is not replaced here.
                location = WikiWearApp.getCurrentLocation(getApplicationContext());
                Log.i("Main", "got location from app class");
            }
            Log.i("Main", "got location? " + (location != null) );
            // Reuses the last results when they were fetched for exactly this point, which needs
            // no network. WikiLocation.currentLon of -1 is treated as no stored point. Example:
            // location 48.85, 2.35 with currentLat 48.85 and currentLon 2.35 shows
            // Utils.lastPlaces at once.
            if(Utils.lastPlaces != null &&
                    location != null &&
                    WikiLocation.currentLon != -1 &&
                    location.getLatitude() == WikiLocation.currentLat &&
                    location.getLongitude() == WikiLocation.currentLon) {
                showPlaces(Utils.lastPlaces);
            } else if (location == null) {
				Log.w("Main", "location not ready!");
				// location manager must not be ready yet
			} else {
				// A new point, or no cached results, so places are fetched through the loading and
				// network checks.
				loadPlaces();
				Log.i("Main", "loading new location");
			}
        }
    };

    /**
     * Callback for searching.
     */
	public BroadcastReceiver geocodeReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			// The answer arrives under GetLatLong's simple name, with latitude at index 0 and
			// longitude at index 1; null means the place name could not be resolved.
			double[] foundLatLong = intent.getExtras().getDoubleArray(GetLatLong.class.getSimpleName());
			Log.i("Main", "service results for user input");
			if (foundLatLong != null) {
				// Builds a Location from the geocoded point, with the passive provider name and
				// the current time.
				location = new Location(LocationManager.PASSIVE_PROVIDER);
                location.setTime(System.currentTimeMillis());
                location.setLatitude(foundLatLong[0]);
                location.setLongitude(foundLatLong[1]);
				// Clears the cached results so the locationReceiver comparison cannot show the
				// previous list for this new point. The fetch starts directly, without loadPlaces'
				// loading and network checks.
				Utils.lastPlaces = null;
                new FetchPagesTask(Main.this).execute();
			} else {
				Log.e("Main", "could not get place coordinates from user input");
                // The list's tag still holds the search text set in onResume, so the toast names
                // the place that failed.
                Toast.makeText(Main.this, listView.getTag() + " " + getString(R.string.input_err), Toast.LENGTH_LONG).show();
                hideProgress();
			}
            // Handles a single answer: on both outcomes it unregisters itself and clears the
            // search text and the list tag, so fetchPlaces and later broadcasts see no pending
            // search.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            searchLocation = null;
            listView.setTag(null);
		}
	};

	/**
	 * Only whether the key exists matters; the stored false is never read. The first call returns
	 * true and writes the key, and every later call returns false.
	 */
	private boolean checkFirstRun() {
        boolean isFirstRun = !prefs.contains("firstRun");
        if(isFirstRun) {
            prefs.edit().putBoolean("firstRun",false).apply();
        }
		return isFirstRun;
	}

	/**
	 * Start listening for an intent to be received.
	 * @param action the action the intent must match
	 * @param receiver the receiver to fire on intent
	 * @return false when there is no network, so no result can arrive
	 */
	public boolean registerCallback(String action, BroadcastReceiver receiver) {
        // Without a network the receiver is not registered and networkMissing makes the next
        // onResume skip fetchPlaces once. With a network it registers on the local broadcast
        // manager and shows progress until an answer arrives.
        if(!Utils.isNetworkAvailable(this)){
            Log.e("Main", "no Network means no way to refresh the data");
            FlurryAgent.logEvent("no_network");
            networkMissing = true;
            hideProgress();
            Utils.createNetworkErrorDialog(this).show();
            return false;
        } else {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
            showProgressIfNeeded();
            Log.d("Main", "setup callback " + action);
            return true;
        }
	}

	/**
	 * A new adapter is built on every call. The list fades in over 150 ms only when it replaces an
	 * existing adapter, so the first display is not animated.
	 */
	void showPlaces(WikiPlace[] places) {
        PageListAdapter adapter = new PageListAdapter(getApplicationContext());
        adapter.setPlaces(places);
        hideProgress();
        if(listView.getAdapter() != null) ObjectAnimator.ofFloat(listView, "alpha", 0, 1).setDuration(150).start();
        listView.setAdapter(adapter);
        listView.invalidate();
        Log.i("Main", "setting the list");
        listView.setOnItemClickListener(itemClickListener);
    }

	/**
	 * Rows whose view type is 1 are not opened. Other rows pass the place title as "currentName",
	 * which PageDetailActivity uses to choose its starting page.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(loading) {
                Snackbar.make(listView, R.string.loading, Snackbar.LENGTH_SHORT).show();
            } else {
                PageListAdapter adapter = (PageListAdapter) parent.getAdapter();
                long viewType = adapter.getItemViewType(position);
                if (viewType != 1) {
                    Log.d("Main", "click! " + position);
                    FlurryAgent.logEvent("main_list_click");
                    Intent i = new Intent(Main.this, PageDetailActivity.class);
                    i.putExtra("currentName", ((WikiPlace) adapter.getItem(position)).title);
                    startActivity(i);
                }
            }
        }
	};

	/**
	 * Reads the last saved pages with ReadLastPagesTask, except while the list is tagged with a
	 * pending search text.
	 */
	void fetchPlaces() {
        if (listView != null && listView.getTag() != null) {

        } else {
            new ReadLastPagesTask(this).execute();
        }
	}

    /**
     * Open the detail page for a clicked list row. This method is referenced from the layout xml
     * as <b>android:onClick="listListener"</b>.
     *
     * @param v the view that was clicked
     */
    public void listListener(View v){
        // Does the same as itemClickListener, but reads the title from the row's post_title
        // TextView.
        if(loading) {
            Snackbar.make(listView, R.string.loading, Snackbar.LENGTH_SHORT).show();
        } else {
            Log.d("Main", "click!");
            FlurryAgent.logEvent("main_list_click");
            Intent i = new Intent(Main.this, PageDetailActivity.class);
            i.putExtra("currentName", ((TextView) (v.findViewById(R.id.post_title))).getText().toString());
            startActivity(i);
        }
    }

	/**
	 * Ask again for the storage permission, or close the app when it is refused.
	 */
	public void showStoragePermissionError() {
		// Cancel closes the activity, since this screen does not go on without the permission.
		// Retry asks again with code 9, and the answer returns to onRequestPermissionsResult.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						Log.e("Main", "Write Permission not granted");
						Toast.makeText(Main.this, R.string.wear_yahoo_err, Toast.LENGTH_SHORT).show();
						Main.this.finish();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						ActivityCompat.requestPermissions(Main.this, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
						break;
				}
			}
		};
		new AlertDialog.Builder(this)
				.setMessage(R.string.external_write_err)
				.setPositiveButton(R.string.retry, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.create()
				.show();
	}

	/**
	 * Create a progress dialog while fetching data.
	 */
	public void showProgress() {
		// Indeterminate and cancelable, so a back press can close it. Callers use
		// showProgressIfNeeded so that a second dialog is not built while one is held.
		progressDialog = ProgressDialog.show(Main.this, getString(R.string.wait), getString(R.string.fetching_posts), true, true);
	}

	public void showProgressIfNeeded() {
        if(progressDialog == null) {
            showProgress();
        }
		// Shows the held dialog again, for example after the user cancelled it while a request was
		// still running.
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	/**
	 * The dialog is dismissed, and the field is cleared so the next showProgressIfNeeded builds a
	 * new one.
	 */
	public void hideProgress() {
		if(progressDialog != null) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
	}

	/**
	 * Calls made while loading are only logged. Without a network it shows the error dialog and
	 * sets networkMissing, so the next onResume skips fetchPlaces once.
	 */
	void loadPlaces() {
		if (loading) {
			Log.w("Main", "duplicate call...");
		} else {
			if (!Utils.isNetworkAvailable(this)) {
				Log.e("Main", "no network!");
                hideProgress();
                FlurryAgent.logEvent("no_network");
				// create network error dialog
				Utils.createNetworkErrorDialog(this).show();
                networkMissing = true;
			} else {
				new FetchPagesTask(this).execute();
                FlurryReporter.logEventWithParams("load_list", null, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

		listView = (ListView) findViewById(R.id.mainlist);

        // check for permissions
        if(Build.VERSION.SDK_INT >= 23) {
            // request the location permission on the first run
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if(savedInstanceState != null) {
                permissionPending = savedInstanceState.getBoolean(Main.class.getSimpleName(), false);
            }
            if(checkFirstRun() && !permissionPending){
                // only check once per session
                permissionPending = true;
                Log.d("Main", "first run, request permission");
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 8);
            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// hide menu items not needed on the first activity
		menu.findItem(R.id.menu_near_list).setVisible(false);
		menu.findItem(R.id.menu_pg).setVisible(false);
		menu.findItem(R.id.menu_nav).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opening the location dialog sets networkMissing, so the next onResume skips fetchPlaces
		// once.
		if(item.getItemId() == R.id.menu_loc_dialog){
			alertDialog = Utils.createLocationDialog(this);
			alertDialog.show();
			networkMissing = true;
		} else {
			Utils.startMenuActivity(item.getItemId(), this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing closes both dialogs and clears loading, so loadPlaces and list clicks work again
		// after returning.
		hideProgress();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		loading = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 8:
                // True when the user denied the permission without choosing never to be asked
                // again. In that case a dialog offers retry, cancel, or opening the photo page.
                boolean locationErr = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (locationErr) {
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            switch (which) {
                                // Cancel moves on to the storage permission when it is still
                                // missing.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Log.w("Main", "Permission not granted");
                                    if (ContextCompat.checkSelfPermission(Main.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(Main.this, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
                                        permissionPending = true;
                                    }
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    permissionPending = true;
                                    ActivityCompat.requestPermissions(Main.this, LOCATION_PERMISSIONS, 8);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    Utils.startMenuActivity(R.id.menu_photo, Main.this);
                                    permissionPending = false;
                                    break;
                            }
                        }
                    };
                    AlertDialog d = new AlertDialog.Builder(this)
                            .setMessage(R.string.location_err)
                            .setPositiveButton(R.string.retry, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setNeutralButton(R.string.menuPhoto, clickListener)
                            .create();
                    d.show();
                } else {
                    listView.setEmptyView(findViewById(android.R.id.empty));
                    Log.w("Main", "location permission missing");
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
                        permissionPending = true;
                    } else {
                        permissionPending = false;
                    }
                }
                break;
            // A denial that may be asked again shows the retry dialog. A permanent denial closes
            // the activity, and a grant clears pending.
            case STORAGE_REQUEST_CODE:
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    showStoragePermissionError();
                } else {
                    // An empty grantResults array, from a cancelled request, leaves the check to
                    // the next onResume.
                    if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(Main.this, R.string.wear_yahoo_err, Toast.LENGTH_SHORT).show();
                        Main.this.finish();
                    } else {
                        permissionPending = false;
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs after each permission dialog closes. Loading happens only when no request is
        // pending and the storage permission is held.
        super.onResume();
        if(permissionPending) {
            Log.i("Main", "onResume, in permission!");
        } else {
            // A missing location permission skips only the device-location path; a search from the
            // intent still runs.
            boolean isPermissionReady = true;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isPermissionReady = false;
                listView.setEmptyView(findViewById(android.R.id.empty));
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // there's no getting around this...
                showStoragePermissionError();
            } else {
                // Clears the one-shot flag instead of reading the saved pages on this resume.
                if (networkMissing) {
                    // location missing
                    networkMissing = false;
                } else {
                    fetchPlaces();
                }
                // check for search center point
                Bundle extras = getIntent().getExtras();
                // The launching intent carries a place name under Utils' simple name. The rest of
                // this branch geocodes it in place of using the device location.
                if (extras != null && extras.containsKey(Utils.class.getSimpleName())) {
                    showProgressIfNeeded();
                    searchLocation = extras.getString(Utils.class.getSimpleName());
                    Log.d("Main", "location to search is " + searchLocation);
                    // Without a network the search text stays, for the next resume.
                    if (!registerCallback(GetLatLong.class.getSimpleName(), geocodeReceiver)) return;
                    // The search is handled once: a later resume does not search again.
                    getIntent().removeExtra(Utils.class.getSimpleName());
                    // Asks the GetLatLong service to resolve the name. geocodeReceiver listens for
                    // the action named after the same class.
                    Intent intent = new Intent(this, GetLatLong.class);
                    intent.putExtra(GetLatLong.class.getSimpleName(), searchLocation);
                    startService(intent);
                    Log.i("Main", "start " + GetLatLong.class.getSimpleName() + " service for " + searchLocation);
                    Snackbar.make(listView, getString(R.string.geo_search_snack) + searchLocation, Snackbar.LENGTH_LONG).show();
                    // Marks the pending search. fetchPlaces and the error toast read this tag, and
                    // geocodeReceiver clears it.
                    listView.setTag(searchLocation);
                } else if (isPermissionReady) {
                    // get current location
                    if (location == null) {
                        showProgressIfNeeded();
                        // The receiver is registered before the cache is read, so an update that
                        // arrives in between is not missed. With a cached location, places load at
                        // once; otherwise the broadcast triggers them.
                        registerCallback(WikiWearApp.LOCATION_ACTION, locationReceiver);
						// listener is setup, but get the cached location from before for now
						location = WikiWearApp.getCurrentLocation(getApplicationContext());
						if (location == null) {
							// update will fire callback
							Log.v("Main", "onResume waiting for location");
						} else {
                            loadPlaces();
                        }
                    } else {
                        // already have a location update
						loadPlaces();
                    }
                }
            }
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the class's simple name, which onCreate reads back.
		outState.putBoolean(Main.class.getSimpleName(), permissionPending);
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Starts the analytics session, which onStop ends.
        FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Only the location receiver is unregistered here; the geocode receiver unregisters itself
        // once it gets a result, or in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationReceiver);
		// Persists the latest results through the SaveData service when any exist.
		if(Utils.lastPlaces != null){
            startService(new Intent(this, Utils.SaveData.class));
        }
        FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(geocodeReceiver);
	}
}
