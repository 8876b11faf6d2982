/*
 * Converts between model objects and JSON streams with Jackson, handing the field-level work to a
 * supplied deserializer or serializer. Each call builds a new JsonFactory, wraps any IOException
 * in a CloudDriveException, and closes the parser or generator in a finally block, ignoring close
 * errors.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.serializer.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Pretty trivial object mapper that just handles our use-case of Cloud Drive
 * which is to have one of our data types and the equivalent stream
 */
class CloudDriveObjectMapper {

    static <T extends Object> T readStream(InputStream input, JsonDeserializer<T> deserializer) throws CloudDriveException {
        JsonParser jp = null;
        try {
            jp = new JsonFactory().createJsonParser(input);
            // Moves to the first token so the deserializer starts on the root value, such as
            // START_OBJECT; without this the parser has no current token.
            jp.nextToken();
            return deserializer.deserialize(jp);
        } catch (IOException ioe) {
            throw new CloudDriveException("Failed to deserialize result from service",ioe);
        } finally {
            // jp stays null when parser creation throws, leaving nothing to close.
            if ( jp != null ) {
                try {
                    jp.close();
                } catch (IOException ioe2) {
                    //we tried...
                }
            }
        }
    }


    static <T> void writeStream(OutputStream output, T toWrite, JsonSerializer<T> serializer) throws CloudDriveException {
        JsonGenerator jg = null;
        try {
            jg = new JsonFactory().createJsonGenerator(output, JsonEncoding.UTF8);
            serializer.serialize(toWrite, jg);

        } catch (IOException ioe) {
            throw new CloudDriveException("Failed to serialize provided request.",ioe);
        } finally {
            if ( jg != null ) {
                try {
                    // Closing flushes buffered output, so serialized JSON may only reach the
                    // stream here.
                    jg.close();
                } catch (IOException ioe2) {
                    // close failures are ignored
                }
            }
        }

    }

}
