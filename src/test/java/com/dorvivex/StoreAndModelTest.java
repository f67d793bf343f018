/*
 * Checks DBUtils' upserts against Robolectric's SQLite and the Router model's derived flags and
 * identity. It also covers JsonUtils on bad replies and empty numbers, StringUtils' mask check and
 * NetworkUtils' network state with no mobile network. Each test stands alone, with no shared
 * fields.
 */
package com.dorvivex;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.dorvivex.models.Router;
import com.dorvivex.models.Terminal;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.NetworkUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.db.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DBUtils' upserts on SQLite, and the Router, reply, mask and network rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndModelTest {

    @Test
    public void upsertsKeepOneRowPerRouterAndPerTerminal() {
        // The first argument, null, leaves the row ID to the database.
        Router first = new Router(null, "HY1", "admin", "书房");
        DBUtils.insertOrUpdateRouter(first);
        Router again = new Router(null, "HY1", "newpass", "客厅");
        DBUtils.insertOrUpdateRouter(again);
        // The second insert with the same device ID updates the stored row and gives the new
        // object that row's ID.
        assertEquals(first.getId(), again.getId());
        assertEquals("newpass", DBUtils.getRouterById("HY1").getRootPassword());
        // The table holds one row after both upserts.
        assertEquals(1, rows("ROUTER"));

        DBUtils.insertOrUpdateTerminal(new Terminal(null, "aa:bb", "手机", null, null, null));
        // Terminals are keyed by MAC: this replaces the first "aa:bb" entry, and the later "cc:dd"
        // entry adds the second row.
        DBUtils.insertOrUpdateTerminal(new Terminal(null, "aa:bb", "平板", "08:00", "20:00", "1,2"));
        DBUtils.insertOrUpdateTerminal(new Terminal(null, "cc:dd", "电脑", null, null, null));
        assertEquals("平板", DBUtils.getTerminalByMac("aa:bb").getName());
        assertEquals(2, rows("TERMINAL"));
    }

    private static long rows(String table) {
        // Both tables are counted through the router DAO's database connection; the cursor is
        // closed by try-with-resources.
        try (Cursor c = DBUtils.routerDao().getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void derivedFlagsAndIdentity() {
        Router router = new Router();
        router.setDevID("HY1");
        router.setType(Router.RouterType.TYPE_LOCAL);
        assertFalse(router.isCloudType());
        // Every type except local counts as a cloud type.
        for (Router.RouterType type : new Router.RouterType[]{Router.RouterType.TYPE_CLOUD,
                Router.RouterType.TYPE_SHARED, Router.RouterType.TYPE_COMBINATION}) {
            router.setType(type);
            assertTrue(router.isCloudType());
        }
        // An empty owner counts as unbound, just as a missing one would.
        router.setOwner("");
        assertFalse(router.isBound());
        router.setOwner("u1");
        assertTrue(router.isBound());
        // WAN and Wi-Fi count as configured only once a WAN type and an SSID are set.
        assertFalse(router.isWanConfigured() || router.isWiFiConfigured());
        router.setWanType("DHCP");
        router.setSsid("home");
        assertTrue(router.isWanConfigured() && router.isWiFiConfigured());
        Router same = new Router();
        same.setDevID("HY1");
        // Equality rests on the device ID: "same" has no type, owner, WAN or SSID, yet equals
        // router.
        assertEquals(router, same);
    }

    @Test
    public void aReplyThatIsNotJsonHasNoResult() {
        // Text that is not JSON yields a null result instead of an exception.
        assertNull(JsonUtils.getResult("<html>"));
    }

    @Test
    public void anEmptyNumberReadsAsZero() {
        // An empty string in a number field reads as 0.
        assertEquals(0, JsonUtils.getIntFromString(JsonUtils.parseJsonObject("{\"MEM\":\"\"}"), "MEM"));
    }

    @Test
    public void aMaskWithLeadingZerosIsInvalid() {
        assertTrue(StringUtils.checkMask("255.255.255.0"));
        assertFalse(StringUtils.checkMask("0.0.0.255"));
    }

    @Test
    public void aWiFiOnlyPhoneOffItsWiFiHasNoNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile entry cleared and no Wi-Fi connection in the shadow, getNetworkState
        // reports NET_TYPE_NONE.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(NetworkUtils.NET_TYPE_NONE, NetworkUtils.getNetworkState(app));
    }
}
