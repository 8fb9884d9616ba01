/*
 * Reads and writes a coordinate pair as a JSON object with the fields "lat" and "lng", using
 * Jackson's streaming parser and generator under LoganSquare's JsonMapper contract. parse walks
 * the fields of one object, hands each to parseField and skips any value parseField left unread.
 * serialize writes only the fields that are not null.
 */
package com.quavator.advwikiwhere.utils;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressService$GeeCoords$$JsonObjectMapper extends JsonMapper<AddressService.GeeCoords> {
  @Override
  public AddressService.GeeCoords parse(JsonParser jsonParser) throws IOException {
    AddressService.GeeCoords instance = new AddressService.GeeCoords();
    // Called at the start of a stream there is no current token yet, so the parser advances once
    // onto the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null or an array, is skipped whole and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, which is what parseField expects to read.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value parseField did not consume, such as an unknown nested
      // field, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AddressService.GeeCoords instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lat".equals(fieldName)) {
      // Numbers are read as text, so a JSON 48.85 is stored as "48.85"; a JSON null gives null.
      instance.latitude = jsonParser.getValueAsString((String) null);
    } else if ("lng".equals(fieldName)) {
      instance.longitude = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(AddressService.GeeCoords object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.latitude != null) {
      jsonGenerator.writeStringField("lat", object.latitude);
    }
    if (object.longitude != null) {
      jsonGenerator.writeStringField("lng", object.longitude);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
