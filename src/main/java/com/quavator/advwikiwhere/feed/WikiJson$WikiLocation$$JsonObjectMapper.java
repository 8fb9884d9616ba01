/*
 * Converts a coordinate object to and from WikiJson.WikiLocation, reading and writing only lat and
 * lon. The static current-position fields are not part of the JSON. parse advances to the opening
 * brace, routes each field to parseField and skips anything else.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WikiJson$WikiLocation$$JsonObjectMapper extends JsonMapper<WikiJson.WikiLocation> {
  @Override
  public WikiJson.WikiLocation parse(JsonParser jsonParser) throws IOException {
    WikiJson.WikiLocation instance = new WikiJson.WikiLocation();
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
  public void parseField(WikiJson.WikiLocation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lat".equals(fieldName)) {
      // getValueAsDouble also converts numeric strings and gives 0.0 for values it cannot convert.
      // A missing or malformed coordinate therefore reads as 0.
      instance.lat = jsonParser.getValueAsDouble();
    } else if ("lon".equals(fieldName)) {
      instance.lon = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(WikiJson.WikiLocation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
      // Both numbers are always written, including the default 0.0 of a field that was never set.
      jsonGenerator.writeNumberField("lat", object.lat);
      jsonGenerator.writeNumberField("lon", object.lon);
      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
