package com.quavator.advwikiwhere.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.utils.Utils;

/**
 * Async Wiki Places Fetch
 */
public class FetchPagesTask extends AsyncTask<Void, Void, WikiJson.WikiPlace[]>
{
    final Main main;

    public FetchPagesTask(Main main)
    {
        this.main = main;
    }

    protected void deliverResults(WikiJson.WikiPlace[] places)
    {
        // fetchPlaces sets loading at the start; a false flag here means another delivery already
        // cleared it, so this result is dropped.
        super.onPostExecute(places);
        //already doing a task, stop repeat instance
        if (!main.loading)
        {
            Log.w("Main", "duplicate task");
            return;
        }
        //turn off loading indicator
        main.loading = false;
        main.hideProgress();
        if (isCancelled())
        {//task was terminated early
            Log.w("Main", "loading task cancelled");
        }
        else
        {
            Log.d("Main", "data ready? " + (places != null));
            // An empty array counts as failure, like null.
            if (places == null || places.length <= 0)
            {//nothing returned
                // Names the searched location in the message when the user searched for one.
                if (main.searchLocation != null)
                {
                    Toast.makeText(main, main.searchLocation + " " +
                            main.getString(R.string.input_err), Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(main, R.string.loader_err, Toast.LENGTH_LONG).show();
            }
            else
            {//data retrieved. show pages found nearby
                //keep a handle to the data for the map screen
                Utils.lastPlaces = places;
                //load list data
                main.showPlaces(places);
            }
        }
    }

    protected WikiJson.WikiPlace[] fetchPlaces(Void... params)
    {
        main.loading = true;//mark loading so caller knows task is busy
        //not initialized yet
        if (Main.thumbnailSize < 0)
        {
            // Initialised once from the image size dimension, cast to whole pixels, and passed to
            // the fetch.
            Main.thumbnailSize = (int) main.getResources().getDimension(R.dimen.image_size);
        }
        main.prefs = main.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return Utils.fetchPlaces(main,
                main.prefs.getInt("results_value", 7),
                new double[]{main.location.getLatitude(), main.location.getLongitude()},
                Main.thumbnailSize, main.prefs.getInt("distance_value", 10000)
        );
    }

    @Override
    protected WikiJson.WikiPlace[] doInBackground(Void[] params)
    {
        return fetchPlaces(params);
    }

    @Override
    protected void onPostExecute(WikiJson.WikiPlace[] wikiPlaces)
    {
        deliverResults(wikiPlaces);
    }
}
