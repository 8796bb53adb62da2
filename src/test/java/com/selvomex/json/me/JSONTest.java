/*
 * Checks the JSON classes in this package against a live stub answer and hand-written text. It
 * fetches the system message list over HTTP from the stub and expects parse and lookup errors to
 * throw JSONException. It also checks the statistics entry that Resource.appendJsonAction adds.
 * Last, it shows that JSONStringer gives text only once every array and object is closed, and that
 * it rejects a mismatched end or a key inside an array.
 */
package com.selvomex.json.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selvomex.AppTestBase;
import com.selvomex.settings.Resource;
import com.selvomex.stub.ServiceStub;
import com.selvomex.tools.HttpTools;

import org.junit.Test;

public class JSONTest extends AppTestBase {

    @Test
    public void parsesTheServiceAnswers() throws Exception {
        stub.messages.add(new ServiceStub.Message("7", "公告", "内容"));
        // With an empty kcid the stub still lists message 7.
        JSONObject answer = new HttpTools().doGetMethod(Resource.uri_prefix + "/sysmsg/?kcid=", false);
        assertEquals("0", answer.get("result"));
        JSONArray syslist = answer.getJSONArray("syslist");
        assertEquals(1, syslist.length());
        assertEquals("公告", ((JSONObject) syslist.get(0)).getString("msg"));
        // A whole number parses as Integer, not Long or Double.
        assertEquals(Integer.valueOf(3), new JSONObject("{\"n\":3}").get("n"));
    }

    @Test
    public void parseErrorsThrow() {
        for (String bad : new String[] { "not json", "{\"a\":" }) {
            try {
                new JSONObject(bad);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
        try {
            new JSONObject("{}").get("missing");
            fail();
        } catch (JSONException expected) {
        }
        try {
            new JSONArray().get(0);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void writesTheStatisticsText() throws Exception {
        Resource.allJsonArrayObject = new JSONArray();
        // Action 1001 at 42 appends {"A":1001,"T":42} to the shared static array, which is reset
        // first so entries from earlier tests don't show.
        Resource.appendJsonAction(1001, 42L);
        JSONObject all = new JSONObject();
        all.put("AList", Resource.allJsonArrayObject);
        assertEquals("{\"AList\":[{\"A\":1001,\"T\":42}]}", all.toString());
    }

    @Test
    public void stringerGivesTextOnlyWhenClosed() throws Exception {
        JSONStringer s = new JSONStringer();
        s.object().key("a").array().value(Integer.valueOf(1)).value("x");
        // An unclosed stringer returns null rather than partial text.
        assertNull(s.toString());
        s.endArray().endObject();
        assertEquals("{\"a\":[1,\"x\"]}", s.toString());
    }

    @Test
    public void stringerRefusesWrongNesting() throws Exception {
        JSONStringer s = new JSONStringer();
        s.array();
        try {
            // An array is open, so both ending an object and adding a key are refused.
            s.endObject();
            fail();
        } catch (JSONException expected) {
        }
        try {
            s.key("k");
            fail();
        } catch (JSONException expected) {
        }
    }
}
