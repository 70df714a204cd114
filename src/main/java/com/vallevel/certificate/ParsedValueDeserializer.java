/*
 * Turns a JSON value into a Jackson JavaType: a string is trimmed and read as a canonical type
 * name by the context's type factory, while an embedded object is returned as the type itself. Any
 * other token fails with a mapping error naming JavaType.
 */
package com.vallevel.certificate;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.type.JavaType;

public class ParsedValueDeserializer extends org.codehaus.jackson.map.deser.std.StdScalarDeserializer<JavaType>
{
    public ParsedValueDeserializer() { super(JavaType.class); }

    @Override
    public JavaType deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt)
        throws IOException, JsonProcessingException
    {
        final JsonToken curr = jp.getCurrentToken();
        // Usually should just get string value:
        if (curr == JsonToken.VALUE_STRING) {
            String str = jp.getText().trim();
            // A blank or whitespace-only string, such as "  ", yields getEmptyValue instead of
            // reaching the type parser.
            if (str.length() == 0) {
                return getEmptyValue();
            }
            return ctxt.getTypeFactory().constructFromCanonical(str);
        }
        // Otherwise only an already built type embedded in the stream is accepted:
        if (curr == JsonToken.VALUE_EMBEDDED_OBJECT) {
            return (JavaType) jp.getEmbeddedObject();
        }
        throw ctxt.mappingException(_valueClass);
    }
}
