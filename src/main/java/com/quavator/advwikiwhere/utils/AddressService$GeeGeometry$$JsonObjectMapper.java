/*
 * Maps the geometry object, whose only field read or written is "location", handing the nested
 * coordinate object to the coordinate mapper in both directions. The parse loop has the same shape
 * as every other mapper here: advance to the object, hand each field to parseField, then skip what
 * it left. A location that is missing or not an object leaves the field null.
 */
package com.quavator.advwikiwhere.utils;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressService$GeeGeometry$$JsonObjectMapper extends JsonMapper<AddressService.GeeGeometry> {
  /**
   * Looked up once through LoganSquare and shared by all parse and serialize calls.
   */
  private static final JsonMapper<AddressService.GeeCoords> COORDS_MAPPER = LoganSquare.mapperFor(AddressService.GeeCoords.class);

  @Override
  public AddressService.GeeGeometry parse(JsonParser jsonParser) throws IOException {
    AddressService.GeeGeometry instance = new AddressService.GeeGeometry();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Unknown fields are passed to parseField, ignored there, and their nested values skipped
    // after it returns.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AddressService.GeeGeometry instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("location".equals(fieldName)) {
      // The nested parse stops on the location object's closing brace, and skipChildren does
      // nothing on an end token, so the outer loop continues with the next field.
      instance.location = COORDS_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AddressService.GeeGeometry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.location != null) {
      jsonGenerator.writeFieldName("location");
      // True because the nested coordinates need their own braces after the field name.
      COORDS_MAPPER.serialize(object.location, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
