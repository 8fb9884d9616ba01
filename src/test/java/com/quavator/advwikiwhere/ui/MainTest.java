package com.quavator.advwikiwhere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainTest extends AppTestBase {
    @Test
    public void listsTheNearestPagesWithinTheDefaultSettings() {
        Main main = startMain().get();
        ListAdapter adapter = main.listView.getAdapter();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((WikiJson.WikiPlace) adapter.getItem(i)).title);
        }
        assertEquals(new HashSet<>(Arrays.asList("Independence Hall", "Liberty Bell Center", "Carpenters' Hall",
                "Christ Church", "Philadelphia City Hall", "The Franklin Institute", "Philadelphia Museum of Art")), titles);

        View row = rowOf(main.listView, "Carpenters' Hall");
        assertTrue(((TextView) row.findViewById(R.id.post_summary)).getText().toString().startsWith("A small Georgian guild hall"));
        assertEquals(R.drawable.photo, shadowOf(((ImageView) row.findViewById(R.id.post_image)).getDrawable()).getCreatedFromResId());
    }

    static View rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.post_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
