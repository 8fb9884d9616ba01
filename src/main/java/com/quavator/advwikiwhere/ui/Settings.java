/*
 * Lets the user pick a search distance and a result count with two spinners, writing each choice
 * to the "Settings" preferences at once. Each setting is stored twice: the spinner position under
 * "distance" or "results", which onResume uses to restore the spinner, and the value under
 * "distance_value" or "results_value", which the fetch reads. The save button only closes the
 * screen; its enabled state just records that something changed, so onPause can warn that it
 * applies on the next load.
 */
package com.quavator.advwikiwhere.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.utils.Utils;

/**
 * Settings Activity
 */
public class Settings extends AppCompatActivity
{
    /**
     * Opened in onResume before any listener is attached, since the listener reads and writes
     * through it.
     */
    SharedPreferences preferences;
    /**
     * Shared by both spinners; the parent's id tells which setting a selection belongs to.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Only a selection other than the stored one enables save, which onPause reads as a
            // changed setting; the one a spinner reports when its listener is first set is not.
            if (position != preferences.getInt(parent.getId() == R.id.s_distance ? "distance" : "results", 0))
                findViewById(R.id.s_save).setEnabled(true);
            int value;
            SharedPreferences.Editor editor = preferences.edit();
            // Positions map to values: distance 1, 2, 3 give 3000, 5000, 10000 and results 1, 2,
            // 3, 4 give 3, 5, 7, 10. Picking distance position 2 stores "distance"=2 and
            // "distance_value"=5000.
            switch (position)
            {
                // Position 0 removes both keys instead of storing values, so readers fall back to
                // their defaults; the fetch then uses 7 results and a distance of 10000.
                case 0:
                    if (parent.getId() == R.id.s_distance)
                    {
                        if (preferences.contains("distance"))
                        {
                            editor.remove("distance");
                            editor.remove("distance_value");
                        }
                    }
                    else
                    {
                        if (preferences.contains("results"))
                        {
                            editor.remove("results");
                            editor.remove("results_value");
                        }
                    }
                    break;
                case 1:
                    if (parent.getId() == R.id.s_distance)
                    {
                        value = 3000;
                        editor.putInt("distance", 1);
                        editor.putInt("distance_value", value);
                    }
                    else
                    {
                        value = 3;
                        editor.putInt("results", 1);
                        editor.putInt("results_value", value);
                    }
                    break;
                case 2:
                    if (parent.getId() == R.id.s_distance)
                    {
                        value = 5000;
                        editor.putInt("distance", 2);
                        editor.putInt("distance_value", value);
                    }
                    else
                    {
                        value = 5;
                        editor.putInt("results", 2);
                        editor.putInt("results_value", value);
                    }
                    break;
                case 3:
                    if (parent.getId() == R.id.s_distance)
                    {
                        value = 10000;
                        editor.putInt("distance", 3);
                        editor.putInt("distance_value", value);
                    }
                    else
                    {
                        value = 7;
                        editor.putInt("results", 3);
                        editor.putInt("results_value", value);
                    }
                    break;
                // Writes the results keys whichever spinner fired.
                case 4:
                    value = 10;
                    editor.putInt("results", 4);
                    editor.putInt("results_value", value);
                    break;
            }
            // commit writes synchronously, so the value is stored before the user can leave the
            // screen.
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        TextView info = (TextView) findViewById(R.id.s_info);
        info.setText(getString(R.string.app_ver) + " 1.2");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_settings);
        item.setVisible(false);
        //hide navigation and page from this screen
        menu.findItem(R.id.menu_pg).setVisible(false);
        menu.findItem(R.id.menu_nav).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Utils.startMenuActivity(item.getItemId(), this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The enabled state set by the listener is the only record of a change; onResume clears it
        // on every return.
        if (findViewById(R.id.s_save).isEnabled())
        {//save is only enabled if a setting has changed
            Toast.makeText(this, R.string.nextTime, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reset first, so only selections made during this visit count as changes.
        findViewById(R.id.s_save).setEnabled(false);
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        Spinner spinner = (Spinner) findViewById(R.id.s_distance);
        // The selection is restored before the listener is attached, which keeps this restore from
        // writing preferences or enabling save.
        if (preferences.contains("distance"))
            spinner.setSelection(preferences.getInt("distance", 0));
        spinner.setOnItemSelectedListener(itemSelectedListener);
        spinner = (Spinner) findViewById(R.id.s_results);
        if (preferences.contains("results"))
            spinner.setSelection(preferences.getInt("results", 0));
        spinner.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Close activity
     * @param view clicked view
     */
    public void saveSettings(View view)
    {
        // Every choice is already committed by the listener, so saving only needs to close the
        // screen.
        finish();
    }
}
