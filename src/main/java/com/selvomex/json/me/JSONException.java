package com.selvomex.json.me;

/**
 * Thrown when JSON text can't be parsed or built, or a key or index is missing.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
