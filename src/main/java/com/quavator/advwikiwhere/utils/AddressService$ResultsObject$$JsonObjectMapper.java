/*
 * Maps one geocoding result, reading and writing its "formatted_address" string and its nested
 * "geometry" object through the geometry mapper. parse handles one object field by field and
 * ignores any other key. serialize omits whichever of the two fields is null.
 */
package com.quavator.advwikiwhere.utils;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressService$ResultsObject$$JsonObjectMapper extends JsonMapper<AddressService.ResultsObject> {
  /**
   * Looked up once through LoganSquare for the nested geometry object.
   */
  private static final JsonMapper<AddressService.GeeGeometry> GEOMETRY_MAPPER = LoganSquare.mapperFor(AddressService.GeeGeometry.class);

  @Override
  public AddressService.ResultsObject parse(JsonParser jsonParser) throws IOException {
    AddressService.ResultsObject instance = new AddressService.ResultsObject();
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
  public void parseField(AddressService.ResultsObject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("formatted_address".equals(fieldName)) {
      // A non-string value such as a number comes back as its text; a JSON null leaves the address
      // null.
      instance.formattedAddress = jsonParser.getValueAsString((String) null);
    } else if ("geometry".equals(fieldName)) {
      // The nested mapper returns null when geometry is not an object, so the chain down to the
      // coordinates can break at this level.
      instance.geometry = GEOMETRY_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AddressService.ResultsObject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.formattedAddress != null) {
      jsonGenerator.writeStringField("formatted_address", object.formattedAddress);
    }
    if (object.geometry != null) {
      jsonGenerator.writeFieldName("geometry");
      // True so the geometry is written as its own braced object after the field name.
      GEOMETRY_MAPPER.serialize(object.geometry, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
