/*
 * Checks how WikiJson maps a geosearch reply through LoganSquare and how a place formats its
 * distance. The mapping test feeds one well-formed page, one null page and one page whose fields
 * all have the wrong JSON types. It expects the good values kept, the odd ones turned into null,
 * and the reply without a query turned into no places. The distance test places points due north
 * of the origin and checks the unit and the truncation.
 */
package com.quavator.advwikiwhere.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import com.quavator.advwikiwhere.AppTestBase;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class WikiJsonTest extends AppTestBase {
    @Test
    public void mapsAGeosearchAnswerKeepingOddValuesApart() throws IOException {
        // The numeric pageid 14981 of the first page and the string "3" of the last must both
        // arrive as strings, which the asserts below check.
        WikiJson.RootObject root = LoganSquare.parse("{\"batchcomplete\":\"\",\"query\":{\"pages\":{"
                + "\"14981\":{\"pageid\":14981,\"ns\":0,\"title\":\"Independence Hall\",\"index\":1,"
                + "\"coordinates\":[{\"lat\":39.9489,\"lon\":-75.15,\"primary\":\"\"},7],"
                + "\"thumbnail\":{\"source\":\"http://x/t.png\",\"width\":50,\"height\":37},\"extract\":\"A hall.\"},"
                + "\"2\":null,"
                + "\"3\":{\"pageid\":\"3\",\"title\":\"Odd\",\"coordinates\":\"x\",\"thumbnail\":5,\"extract\":{\"a\":1}}}}}",
                WikiJson.RootObject.class);
        // The null page still counts: three keys, one of them mapped to null.
        assertEquals(3, root.query.pages.size());
        assertTrue(root.query.pages.containsKey("2"));
        assertNull(root.query.pages.get("2"));

        WikiJson.WikiPlace hall = root.query.pages.get("14981");
        assertEquals("14981", hall.pageId);
        assertEquals("Independence Hall", hall.title);
        assertEquals("A hall.", hall.extract);
        // The coordinates array holds an object and the number 7; both slots are kept, the 7 as a
        // null entry.
        assertEquals(2, hall.coordinates.size());
        assertEquals(39.9489, hall.coordinates.get(0).lat, 0);
        assertEquals(-75.15, hall.coordinates.get(0).lon, 0);
        assertNull(hall.coordinates.get(1));
        assertEquals("http://x/t.png", hall.thumbnail.source);
        assertEquals(50, hall.thumbnail.width);
        assertEquals(37, hall.thumbnail.height);

        WikiJson.WikiPlace odd = root.query.pages.get("3");
        assertEquals("3", odd.pageId);
        assertEquals("Odd", odd.title);
        // A string for coordinates, a number for thumbnail and an object for extract each leave
        // only that field null, while pageid and title still map.
        assertNull(odd.coordinates);
        assertNull(odd.thumbnail);
        assertNull(odd.extract);

        // Without a query object the root maps with a null query rather than failing.
        assertNull(LoganSquare.parse("{\"batchcomplete\":\"\"}", WikiJson.RootObject.class).query);
        // a search that finds no page: no places
        assertEquals(0, WikiJson.readJsonStream(new ByteArrayInputStream("{\"batchcomplete\":\"\"}".getBytes()), new double[]{0, 0}).length);
    }

    @Test
    public void formatsDistanceInFeetOrMilesCutToTwoDecimals() {
        // With the reference point at 0,0 and each test place at longitude 0, the distance depends
        // on latitude alone.
        WikiJson.WikiLocation.currentLat = 0;
        WikiJson.WikiLocation.currentLon = 0;
        // 0.001 degree of latitude at the equator is 110.574 m = 362.776 ft: cut, not rounded
        assertEquals("(362.77 ft)", at(0.001).formatDistance());
        // 0.009 degree is 995.17 m = 3264.988 ft, still feet; 0.0091 degree is 1006.2 m = 0.6252 mi
        assertEquals("(3264.98 ft)", at(0.009).formatDistance());
        // The unit changes somewhere between 995.17 m and 1006.2 m, well short of one mile (5280
        // ft).
        assertEquals("(0.62 mi)", at(0.0091).formatDistance());
        // 0.025 degree is 2764.36 m = 1.71769 mi
        assertEquals("(1.71 mi)", at(0.025).formatDistance());

        // A place with null or empty coordinates gives an empty string, not a distance.
        WikiJson.WikiPlace none = new WikiJson.WikiPlace();
        assertEquals("", none.formatDistance());
        none.coordinates = new ArrayList<>();
        assertEquals("", none.formatDistance());
    }

    /**
     * Builds a place with one coordinate at this latitude; its longitude stays at the default 0.
     */
    private static WikiJson.WikiPlace at(double lat) {
        WikiJson.WikiLocation location = new WikiJson.WikiLocation();
        location.lat = lat;
        WikiJson.WikiPlace place = new WikiJson.WikiPlace();
        place.coordinates = new ArrayList<>(Collections.singletonList(location));
        return place;
    }
}
