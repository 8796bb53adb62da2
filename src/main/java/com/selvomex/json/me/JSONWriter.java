package com.selvomex.json.me;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a Writer, one call per array, object, key or value. The mode tells what may
 * come next: 'i' nothing written yet, 'a' a value inside an array, 'k' a key inside an object,
 * 'o' the value after a key, 'd' done once the outermost array or object is closed.
 */
public class JSONWriter {
    protected char mode;
    protected Writer writer;
    private boolean comma;
    /** One character for each open level: 'a' for an array, 'k' for an object. */
    private final StringBuilder stack = new StringBuilder();

    public JSONWriter(Writer w) {
        writer = w;
        mode = 'i';
    }

    public JSONWriter array() throws JSONException {
        return open('[', 'a');
    }

    public JSONWriter object() throws JSONException {
        return open('{', 'k');
    }

    public JSONWriter endArray() throws JSONException {
        return close('a', ']');
    }

    public JSONWriter endObject() throws JSONException {
        return close('k', '}');
    }

    public JSONWriter key(String s) throws JSONException {
        if (s == null) {
            throw new JSONException("Null key.");
        }
        if (mode != 'k') {
            throw new JSONException("Misplaced key.");
        }
        write((comma ? "," : "") + org.json.JSONObject.quote(s) + ":");
        comma = true;
        mode = 'o';
        return this;
    }

    public JSONWriter value(Object o) throws JSONException {
        if (mode != 'a' && mode != 'o') {
            throw new JSONException("Value out of sequence.");
        }
        write(separator() + text(o));
        afterValue();
        return this;
    }

    private JSONWriter open(char bracket, char level) throws JSONException {
        if (mode != 'i' && mode != 'a' && mode != 'o') {
            throw new JSONException("Misplaced " + bracket + ".");
        }
        write(separator() + bracket);
        stack.append(level);
        mode = level;
        comma = false;
        return this;
    }

    private JSONWriter close(char level, char bracket) throws JSONException {
        if (mode != level) {
            throw new JSONException("Misplaced " + bracket + ".");
        }
        write(String.valueOf(bracket));
        stack.setLength(stack.length() - 1);
        mode = stack.length() == 0 ? 'd' : stack.charAt(stack.length() - 1);
        comma = true;
        return this;
    }

    private String separator() {
        return mode == 'a' && comma ? "," : "";
    }

    private void afterValue() {
        if (mode == 'o') {
            mode = 'k';
        }
        comma = true;
    }

    private void write(String s) throws JSONException {
        try {
            writer.write(s);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static String text(Object o) throws JSONException {
        if (o == null) {
            return "null";
        }
        if (o instanceof JSONString) {
            return ((JSONString) o).toJSONString();
        }
        if (o instanceof Number) {
            try {
                return org.json.JSONObject.numberToString((Number) o);
            } catch (org.json.JSONException e) {
                throw new JSONException(e.getMessage());
            }
        }
        if (o instanceof Boolean || o instanceof JSONObject || o instanceof JSONArray) {
            return o.toString();
        }
        return org.json.JSONObject.quote(o.toString());
    }
}
