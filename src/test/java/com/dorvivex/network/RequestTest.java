/*
 * Builds requests through RequestUtils and parses each line with a strict RFC 4627 parser to check
 * its envelope fields, with no socket involved.
 */
package com.dorvivex.network;

import com.dorvivex.utils.common.RequestUtils;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Request.build: the router and cloud envelopes, and a relayed request. */
public class RequestTest {
    private static JSONObject parse(String line) throws Exception {
        return (JSONObject) new JSONParser(JSONParser.MODE_RFC4627).parse(line);
    }

    @Test
    public void routerAndCloudRequestsCarryTheirEnvelopes() throws Exception {
        Request hard = RequestUtils.getHardInfoRequest().build();
        JSONObject o = parse(hard.mRequest);
        assertEquals(hard.mId, o.get("id"));
        // With no params added, a router request carries the text NULL, not a JSON null.
        assertEquals("NULL", o.get("params"));
        assertEquals("GET_HARDINFO", o.get("method"));

        Request login = RequestUtils.loginCloudRequest().addParam("login_id", "13800000001").build();
        o = parse(login.mRequest);
        assertEquals("1.0", o.get("zl_cloud"));
        // A cloud request's id is a JSON number equal to mId parsed as an int, whereas the router
        // request above carries the string itself.
        assertEquals(Integer.parseInt(login.mId), o.get("id"));
        assertEquals("13800000001", ((JSONObject) o.get("params")).get("login_id"));
        o = parse(RequestUtils.getDevListRequest().build().mRequest);
        assertTrue(o.containsKey("params"));
        // The dev-list request keeps the params key but sets it to JSON null.
        assertNull(o.get("params"));
    }

    @Test
    public void aRelayedRequestEmbedsTheOriginalAsJson() throws Exception {
        // The quote, backslash and slash in the password need escaping when the original is
        // embedded.
        Request original = RequestUtils.loginRouterRequest().addParam("PWD", "a\"b\\c/").build();
        Request relay = RequestUtils.relayMsgRequest().addParam("original_msg", original.mRequest)
                .addParam("to", "HY000001").build();
        JSONObject params = (JSONObject) parse(relay.mRequest).get("params");
        assertEquals("HY000001", params.get("to"));
        // Equality with the parsed original means original_msg is a nested JSON object, not the
        // escaped text of the line.
        assertEquals(parse(original.mRequest), params.get("original_msg"));
    }
}
