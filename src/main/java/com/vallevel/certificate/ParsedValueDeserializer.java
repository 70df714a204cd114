package com.vallevel.certificate;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;

public class ParsedValueDeserializer extends BaseDeserializer<JavaType>
{
    public ParsedValueDeserializer() { super(JavaType.class); }

    @Override
    public JavaType deserialize(JsonParser jp, org.codehaus.jackson.map.h ctxt)
        throws IOException, JsonProcessingException
    {
        final JsonToken curr = jp.g();
        // Usually should just get string value:
        if (curr == JsonToken.VALUE_STRING) {
            String str = jp.q().trim();
            // A blank or whitespace-only string maps to the empty value, not an error.
            if (str.length() == 0) {
                return getEmptyValue();
            }
            return ctxt.g().a(str);
        }
        // Otherwise only an already built type embedded in the stream is accepted:
        if (curr == JsonToken.VALUE_EMBEDDED_OBJECT) {
            return (JavaType) jp.j();
        }
        // Any token other than a string or an embedded object is rejected.
        throw ctxt.b(valueClass);
    }
}
