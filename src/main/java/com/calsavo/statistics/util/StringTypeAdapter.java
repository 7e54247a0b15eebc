/*
 * Makes Gson treat null and empty strings alike. Nulls are written out as "", and a JSON null is
 * read back as "". Any other token is read as a string.
 */
package com.calsavo.statistics.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a null String as "" and reads a JSON null back as "".
 */
public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value == null ? "" : value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // The null token has to be consumed with nextNull, or the reader would stay on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return "";
        }
        return in.nextString();
    }
}
