/*
 * Checks that Tq.GetData, given a JSON map of check names to package lists, returns object members
 * that parse once wrapped in braces, with a nested object for each of the nine listed checks.
 */
package com.nd.tqlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TqTest {

    @Test
    public void getDataIsAJsonReportOfEveryCheck() throws Exception {
        String data = new Tq().GetData("{\"Multiply\":[\"com.Tq.CQ2ClientAndroid\"],\"ModifierTool\":[]}");
        // The added braces are needed because GetData's text holds only the members, which would
        // not parse as one object on their own.
        JSONObject report = new JSONObject("{" + data + "}");
        for (String key : new String[]{"Device", "Simulator", "Root", "Inject", "ModifierTool", "Multiply",
                "SimulateClick", "cloudMobile", "packageInfo"}) {
            assertTrue(key, report.get(key) instanceof JSONObject);
        }
        // The app's own files path holds the listed name: the multi-instance check names it.
        assertEquals("com.Tq.CQ2ClientAndroid", report.getJSONObject("Multiply").getString("name"));
    }
}
