package com.selvomex.json.me;

/**
 * The in-memory writer a JSONStringer collects its text in.
 */
public class StringWriter extends java.io.StringWriter {
}
