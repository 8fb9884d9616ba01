/*
 * Maps the outer holder type, which has no JSON fields of its own, to and from JSON. parse walks
 * an object's fields and discards each one, so any object yields an empty instance and a
 * non-object value yields null. serialize writes only the braces when writeStartAndEnd is true,
 * and nothing otherwise.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WikiJson$$JsonObjectMapper extends JsonMapper<WikiJson> {
  @Override
  public WikiJson parse(JsonParser jsonParser) throws IOException {
    WikiJson instance = new WikiJson();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Skipping steps over a whole array and leaves a scalar as it is, so the caller's parser
      // stays aligned.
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
  public void parseField(WikiJson instance, String fieldName, JsonParser jsonParser) {
  }

  @Override
  public void serialize(WikiJson object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
