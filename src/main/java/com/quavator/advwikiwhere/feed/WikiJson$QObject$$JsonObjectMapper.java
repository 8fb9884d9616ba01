/*
 * Converts the query object between JSON and WikiJson.QObject, whose one field is a map of page
 * entries. parse advances to the opening brace, hands each field's value to parseField and then
 * skips whatever that field left unread, so unknown fields of any shape are stepped over. Each
 * page value goes through the shared WikiPlace mapper, both when reading and when writing.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class WikiJson$QObject$$JsonObjectMapper extends JsonMapper<WikiJson.QObject> {
  private static final JsonMapper<WikiJson.WikiPlace> COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKIPLACE__JSONOBJECTMAPPER = LoganSquare.mapperFor(WikiJson.WikiPlace.class);

  @Override
  public WikiJson.QObject parse(JsonParser jsonParser) throws IOException {
    WikiJson.QObject instance = new WikiJson.QObject();
    if (jsonParser.getCurrentToken() == null) {
      // A fresh parser has no current token yet. A parser that a parent mapper has already placed
      // on this object's brace is left where it is.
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
      // After a handled field the parser sits on a closing token or a scalar, so this does
      // nothing. For an unknown object or array it skips to the end.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(WikiJson.QObject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pages".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
      // Keys are the page field names, and a repeated key overwrites the earlier entry. Example:
      // {"12":{...},"34":null} gives two entries, the second one null.
      Map<String, WikiJson.WikiPlace> collection0 = new HashMap<String, WikiJson.WikiPlace>();
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String k0 = jsonParser.getText();
        jsonParser.nextToken();
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
          collection0.put(k0, null);
        } else {
          collection0.put(k0, COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKIPLACE__JSONOBJECTMAPPER.parse(jsonParser));
        }
      }
      instance.pages = collection0;
      } else {
        // A pages value that is not an object, JSON null included, leaves pages null. parse then
        // skips any array contents.
        instance.pages = null;
      }
    }
  }

  @Override
  public void serialize(WikiJson.QObject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
      Map<String, WikiJson.WikiPlace> m0 = object.pages;
      if (m0 != null) {
        jsonGenerator.writeFieldName("pages");
        jsonGenerator.writeStartObject();
        for (Map.Entry<String, WikiJson.WikiPlace> entry: m0.entrySet()) {
          jsonGenerator.writeFieldName(entry.getKey().toString());
          // A null value is written as JSON null, which parseField reads back as a null entry.
          if (entry.getValue() == null) {
            jsonGenerator.writeNull();
            continue;
          }
        COM_QUAVATOR_ADVWIKIWHERE_FEED_WIKIJSON_WIKIPLACE__JSONOBJECTMAPPER.serialize(entry.getValue(), jsonGenerator, true);
        }
        jsonGenerator.writeEndObject();
      }
      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
