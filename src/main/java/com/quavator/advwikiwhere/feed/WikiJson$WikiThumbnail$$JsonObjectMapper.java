/*
 * Converts a thumbnail object to and from WikiJson.WikiThumbnail using its height, source and
 * width. The bitmap field is not part of the JSON. parse advances to the opening brace, passes
 * each field to parseField and skips any field it does not handle.
 */
package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WikiJson$WikiThumbnail$$JsonObjectMapper extends JsonMapper<WikiJson.WikiThumbnail> {
  @Override
  public WikiJson.WikiThumbnail parse(JsonParser jsonParser) throws IOException {
    WikiJson.WikiThumbnail instance = new WikiJson.WikiThumbnail();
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
  public void parseField(WikiJson.WikiThumbnail instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      // getValueAsInt gives 0 for values it cannot convert, the same result as an absent field.
      instance.height = jsonParser.getValueAsInt();
    } else if ("source".equals(fieldName)) {
      // A JSON null source replaces the class default "" with null.
      instance.source = jsonParser.getValueAsString((String) null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(WikiJson.WikiThumbnail object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
      // height and width are always written. source is left out only when it is null, so the
      // default "" is still written.
      jsonGenerator.writeNumberField("height", object.height);
      if (object.source != null) {
        jsonGenerator.writeStringField("source", object.source);
      }
      jsonGenerator.writeNumberField("width", object.width);
      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
