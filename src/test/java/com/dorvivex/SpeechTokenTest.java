package com.dorvivex;

import com.baidu.speechsynthesizer.utility.b.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The speech service's token helper. Its token request goes to a fixed outside host, so the
 * token reply is handed to the helper's own reply parser and no request is ever made.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTokenTest {

    @Test
    public void tokenFollowsTheKeys() throws Exception {
        b helper = b.a(RuntimeEnvironment.getApplication());
        // No keys, or only one of them: no token (and no request).
        assertNull(helper.a());
        helper.a("api-key", "");
        assertNull(helper.a());

        // A token reply for the keys: cached for at most a day, returned without a new request.
        helper.a("api-key", "secret-key");
        Method reply = b.class.getDeclaredMethod("parseTokenResponse", String.class);
        reply.setAccessible(true);
        reply.invoke(helper, "{\"access_token\":\"token-1\",\"expires_in\":2592000}");
        long left = (long) Ui.field(helper, "expiry") - System.nanoTime();
        assertTrue(left > 0 && left <= 86400L * 1000000000L);
        assertEquals("token-1", helper.a());
        // The same keys again keep the token; new keys drop it.
        helper.a("api-key", "secret-key");
        assertEquals("token-1", helper.a());
        helper.a("api-key-2", "secret-key");
        assertNull(Ui.field(helper, "token"));
        assertEquals(0L, (long) Ui.field(helper, "expiry"));
    }
}
