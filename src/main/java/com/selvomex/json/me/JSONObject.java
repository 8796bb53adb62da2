/*
 * Keeps an org.json object and hides it behind this package's types. On the way out, wrap turns
 * nested org.json containers into JSONObject and JSONArray. On the way in, unwrap turns them back,
 * so the stored tree stays plain org.json. Each org.json.JSONException is rethrown as this
 * package's checked JSONException with the same message.
 */
package com.selvomex.json.me;

/**
 * A JSON object. Parsing and quoting are done by the platform's org.json; values come back as
 * String, Integer/Long/Double, Boolean, or this package's JSONObject and JSONArray.
 */
public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String text) throws JSONException {
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * A missing key makes org.json throw, which surfaces here as JSONException. A nested object
     * comes back in a new wrapper on each call.
     */
    public Object get(String key) throws JSONException {
        try {
            return wrap(json.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String key) throws JSONException {
        // Any value is turned into text: a stored 5 gives "5", and a nested object gives its JSON
        // text.
        return get(key).toString();
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        // Only a wrapped array passes. Anything else, even a string that holds array text, is
        // refused.
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            // Unwrapping first means that putting one wrapper inside another nests the plain
            // org.json trees.
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Strings, numbers and booleans pass through unchanged. Only the two container types get
     * wrapped.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        return value;
    }
}
