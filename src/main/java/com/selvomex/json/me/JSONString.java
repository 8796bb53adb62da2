/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package com.selvomex.json.me;

public interface JSONString
{
    public String toJSONString();
}
