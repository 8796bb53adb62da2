package com.selvomex.json.me;

/**
 * Collects JSON text in memory instead of writing it to a stream.
 */
public class JSONStringer extends JSONWriter
{
    public JSONStringer()
    {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to
     * <code>endArray</code>).
     * @return The JSON text.
     */
    @Override
    public String toString()
    {
        // Only mode 'd' yields the text; any other mode yields null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
} // JSONStringerEnd
