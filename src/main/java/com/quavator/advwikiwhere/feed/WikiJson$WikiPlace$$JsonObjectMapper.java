/*
 * Converts a page entry to and from WikiJson.WikiPlace: its coordinate list, extract, page id,
 * thumbnail and title. parse advances to the opening brace, routes each field through parseField
 * and skips whatever that leaves unhandled. Coordinate elements go through the shared WikiLocation
 * mapper and the thumbnail through the WikiThumbnail mapper, both when reading and when writing.
 * summary and distanceText are neither read nor written.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WikiJson$WikiPlace$$JsonObjectMapper extends JsonMapper<WikiJson.WikiPlace> {
  private static final JsonMapper<WikiJson.WikiLocation> COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKILOCATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(WikiJson.WikiLocation.class);
  private static final JsonMapper<WikiJson.WikiThumbnail> COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKITHUMBNAIL__JSONOBJECTMAPPER = LoganSquare.mapperFor(WikiJson.WikiThumbnail.class);

  @Override
  public WikiJson.WikiPlace parse(JsonParser jsonParser) throws IOException {
    WikiJson.WikiPlace instance = new WikiJson.WikiPlace();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(WikiJson.WikiPlace instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("coordinates".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
      ArrayList<WikiJson.WikiLocation> collection0 = new ArrayList<WikiJson.WikiLocation>();
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        // For an element that is not an object, the location mapper returns null, and that null is
        // kept in the list. For example, [{"lat":1,"lon":2},null] yields a list of two whose
        // second entry is null.
        WikiJson.WikiLocation entry0 = COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKILOCATION__JSONOBJECTMAPPER.parse(jsonParser);
        collection0.add(entry0);
      }
      instance.coordinates = collection0;
      } else {
        // Anything other than an array, JSON null included, leaves coordinates null.
        instance.coordinates = null;
      }
    } else if ("extract".equals(fieldName)) {
      instance.extract = jsonParser.getValueAsString((String) null);
    } else if ("pageid".equals(fieldName)) {
      // The JSON key is pageid. getValueAsString turns a numeric id such as 12 into "12". JSON
      // null or a nested value gives null.
      instance.pageId = jsonParser.getValueAsString((String) null);
    } else if ("thumbnail".equals(fieldName)) {
      instance.thumbnail = COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKITHUMBNAIL__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(WikiJson.WikiPlace object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
      List<WikiJson.WikiLocation> l0 = object.coordinates;
      if (l0 != null) {
        jsonGenerator.writeFieldName("coordinates");
        jsonGenerator.writeStartArray();
        for (WikiJson.WikiLocation child0: l0) {
          // Null elements are dropped here, so a list read with null entries comes back shorter
          // when it is written and read again.
          if (child0 == null) {
            continue;
          }
        COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKILOCATION__JSONOBJECTMAPPER.serialize(child0, jsonGenerator, true);
        }
        jsonGenerator.writeEndArray();
      }
      // Each null field is omitted rather than written as JSON null.
      if (object.extract != null) {
        jsonGenerator.writeStringField("extract", object.extract);
      }
      if (object.pageId != null) {
        jsonGenerator.writeStringField("pageid", object.pageId);
      }
      if (object.thumbnail != null) {
        jsonGenerator.writeFieldName("thumbnail");
        COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKITHUMBNAIL__JSONOBJECTMAPPER.serialize(object.thumbnail, jsonGenerator, true);
      }
      if (object.title != null) {
        jsonGenerator.writeStringField("title", object.title);
      }
      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
