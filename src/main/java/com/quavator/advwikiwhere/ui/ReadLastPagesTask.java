/*
 * Reads the places saved by an earlier fetch on a background thread and hands them to Main's list
 * on the UI thread. doInBackground and onPostExecute only forward to readPlacesFromFile and
 * deliverResults, so the result is dropped if the task was cancelled or the activity is finishing.
 */
package com.quavator.advwikiwhere.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.utils.Utils;

/**
 * Read Last Fetched Pages
 */
public class ReadLastPagesTask extends AsyncTask<Void, Void, WikiJson.WikiPlace[]>
{
    final Main main;

    public ReadLastPagesTask(Main main)
    {
        this.main = main;
    }

    protected void deliverResults(WikiJson.WikiPlace[] places)
    {
        super.onPostExecute(places);
        if (!isCancelled() && !main.isFinishing())
        {
            // Null means nothing is saved yet; the screen is left as it is.
            if (places == null)
            {//nothing saved yet
                Log.w("Main", "nothing from file, waiting for broadcast from App");
            }
            else
            {//show pages on screen
                main.showPlaces(places);
                Log.v("Main", "set list data " + places.length);
            }
        }
        else
        {
            Log.w("Main", "task cancelled, returning early");
        }
    }

    protected WikiJson.WikiPlace[] readPlacesFromFile(Void... params)
    {//read saved pages
        Log.i("Main", "Read last loaded pages from file");
        return Utils.loadSavedPlaces(main);
    }

    @Override
    protected WikiJson.WikiPlace[] doInBackground(Void[] params)
    {
        return readPlacesFromFile(params);
    }

    @Override
    protected void onPostExecute(WikiJson.WikiPlace[] wikiPlaces)
    {
        deliverResults(wikiPlaces);
    }
}
