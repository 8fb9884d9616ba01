/*
 * Checks the geocoding helper. The JSON classes must keep odd entries of a results array and
 * coerce coordinates to strings. setAddress must shorten a formatted address into a place's
 * summary. fetchCoordinatesFromWebSvc must return latitude and longitude for a search text, or
 * null when there is no match.
 */
package com.quavator.advwikiwhere.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.quavator.advwikiwhere.AppTestBase;
import com.quavator.advwikiwhere.feed.WikiJson;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class AddressServiceTest extends AppTestBase {
    @Test
    public void mapsAGeocodeAnswerKeepingOddEntriesAsNull() throws IOException {
        // The results array holds one full entry, then null, a bare number and an object whose
        // geometry is a string.
        AddressService.GeeResults answer = LoganSquare.parse("{\"results\":[{\"formatted_address\":"
                + "\"520 Chestnut St, Philadelphia, PA 19106, USA\",\"types\":[\"premise\"],"
                + "\"geometry\":{\"location\":{\"lat\":39.9489,\"lng\":-75.15},\"location_type\":\"ROOFTOP\"}},"
                + "null,5,{\"geometry\":\"x\"}],\"status\":\"OK\"}", AddressService.GeeResults.class);
        // All four entries are kept in place, so positions still line up with the answer.
        assertEquals(4, answer.results.size());
        AddressService.ResultsObject first = answer.results.get(0);
        assertEquals("520 Chestnut St, Philadelphia, PA 19106, USA", first.formattedAddress);
        // Numeric lat and lng are held as strings, written as the JSON shows them.
        assertEquals("39.9489", first.geometry.location.latitude);
        assertEquals("-75.15", first.geometry.location.longitude);
        assertNull(answer.results.get(1));
        assertNull(answer.results.get(2));
        assertNull(answer.results.get(3).formattedAddress);
        assertNull(answer.results.get(3).geometry);

        // A results value that is not an array parses to a null list rather than an error.
        assertNull(LoganSquare.parse("{\"results\":\"none\"}", AddressService.GeeResults.class).results);
    }

    @Test
    public void asksTheServiceForAnAddressOrForCoordinates() {
        WikiJson.WikiLocation location = new WikiJson.WikiLocation();
        location.lat = 39.9489;
        location.lon = -75.1500;
        WikiJson.WikiPlace place = new WikiJson.WikiPlace();
        place.coordinates = new ArrayList<>(Collections.singletonList(location));
        // the service answers "520 Chestnut St, Philadelphia, PA 19106, USA"
        AddressService.setAddress(place);
        // Only the first two comma parts are kept: "520 Chestnut St, Philadelphia, PA 19106, USA"
        // becomes "520 Chestnut St, Philadelphia".
        assertEquals("520 Chestnut St, Philadelphia", place.summary);

        // as GetLatLong passes a search text: whitespace already made '+'
        assertArrayEquals(new double[]{39.9496, -75.1503},
                AddressService.fetchCoordinatesFromWebSvc("Liberty+Bell+Center"), 0);
        // A search with no match returns null, not an empty array.
        assertNull(AddressService.fetchCoordinatesFromWebSvc("Atlantis"));
    }
}
