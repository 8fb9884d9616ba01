/*
 * Converts the top-level response object to and from WikiJson.RootObject, keeping only its query
 * field. parse finds the opening brace, passes each field to parseField and skips the rest of any
 * field it ignores. query goes through the shared QObject mapper in both directions.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WikiJson$RootObject$$JsonObjectMapper extends JsonMapper<WikiJson.RootObject> {
  private static final JsonMapper<WikiJson.QObject> COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_QOBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(WikiJson.QObject.class);

  @Override
  public WikiJson.RootObject parse(JsonParser jsonParser) throws IOException {
    WikiJson.RootObject instance = new WikiJson.RootObject();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A document whose top level is not an object yields null rather than a RootObject.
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
  public void parseField(WikiJson.RootObject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("query".equals(fieldName)) {
      // A JSON null query reaches the QObject mapper, which returns null for it, so query stays
      // null.
      instance.query = COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_QOBJECT__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(WikiJson.RootObject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
      // A null query is left out entirely rather than written as JSON null.
      if (object.query != null) {
        jsonGenerator.writeFieldName("query");
        COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_QOBJECT__JSONOBJECTMAPPER.serialize(object.query, jsonGenerator, true);
      }
      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
