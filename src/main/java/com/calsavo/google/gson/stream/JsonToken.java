package com.calsavo.google.gson.stream;

/**
 * Token kinds a streaming JSON reader reports; inside an object, each value's token follows a NAME
 * token, and END_DOCUMENT comes after the top-level value.
 */
public enum JsonToken {
    /**
     * An opening square bracket. Denotes the start of a new JSON array.
     */
    BEGIN_ARRAY,
    /**
     * A closing square bracket. Denotes the end of the current JSON array.
     */
    END_ARRAY,
    /**
     * Similar to {@link #BEGIN_ARRAY} but for curly braces.
     */
    BEGIN_OBJECT,
    /**
     * Similar to {@link #END_ARRAY} but for curly braces.
     */
    END_OBJECT,
    /**
     * A JSON property name. The name's value will come in the next token
     */
    NAME,
    /**
     * A JSON string.
     */
    STRING,
    /**
     * A JSON number.
     */
    NUMBER,
    /**
     * True or false.
     */
    BOOLEAN,
    /**
     * A JSON null.
     */
    NULL,
    /**
     * Indicates the end of the JSON document.
     */
    END_DOCUMENT
}
