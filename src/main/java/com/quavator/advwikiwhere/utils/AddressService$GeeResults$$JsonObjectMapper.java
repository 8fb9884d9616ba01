/*
 * Maps the top-level geocoding response, reading and writing its "results" array by handing each
 * element to the result mapper. Parsing builds a fresh list for the array, and serializing writes
 * the list back as an array. When the response has no such field, or the field is not an array,
 * results stays null, which callers must handle.
 */
package com.quavator.advwikiwhere.utils;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AddressService$GeeResults$$JsonObjectMapper extends JsonMapper<AddressService.GeeResults> {
  /**
   * Looked up once through LoganSquare for the array's element type.
   */
  private static final JsonMapper<AddressService.ResultsObject> RESULT_MAPPER = LoganSquare.mapperFor(AddressService.ResultsObject.class);

  @Override
  public AddressService.GeeResults parse(JsonParser jsonParser) throws IOException {
    AddressService.GeeResults instance = new AddressService.GeeResults();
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
  public void parseField(AddressService.GeeResults instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("results".equals(fieldName)) {
      // Any value other than an array, JSON null included, sets results to null rather than to an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          List<AddressService.ResultsObject> collection1 = new ArrayList<AddressService.ResultsObject>();
          // Each element is parsed in place, and an element that is not an object is added as a
          // null entry; for example [{}, null] gives a list of two items, the second null.
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            AddressService.ResultsObject item1 = RESULT_MAPPER.parse(jsonParser);
            collection1.add(item1);
          }
          instance.results = collection1;
      } else {
        instance.results = null;
      }
    }
  }

  @Override
  public void serialize(AddressService.GeeResults object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null entries are skipped when writing, so the two-item list above is written back with one
    // element.
    List<AddressService.ResultsObject> lista = object.results;
    if (lista != null) {
      jsonGenerator.writeFieldName("results");
      jsonGenerator.writeStartArray();

      for (AddressService.ResultsObject value1 : lista) {
        if (value1 != null) {
          RESULT_MAPPER.serialize(value1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
