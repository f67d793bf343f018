/*
 * Drives the WAN setup screen against a simulated router whose WAN config is cleared and whose
 * cable is in, so launching the app lands on that screen. The single test checks the detected
 * type, the PPPoE tip dialog, rejected static fields, a refused save and then an accepted one, and
 * finally reads the saved values back from the router. type sets a field and then steps the host,
 * so the edit settles before the next click.
 */
package com.dorvivex;

import android.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.local.WanConfActivity;
import com.dorvivex.dialog.WanConfigTipDialog;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The WAN wizard of a router whose Wi-Fi is set: the detected type, the tip, static IP. */
@RunWith(RobolectricTestRunner.class)
public class WanConfTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void detectedTypeTipAndStaticWan() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        // With no WAN config and the link up as DHCP, the screen reports a detected type. Wi-Fi
        // stays set.
        host.router.setWan(null);
        host.router.setWanLink(true, "DHCP");
        host.launch();
        WanConfActivity wan = host.until(WanConfActivity.class, 20000);
        // The detected type and its form; the button submits.
        assertEquals("智能检测到您的上网方式是动态IP", ((TextView) wan.findViewById(R.id.status_tv)).getText().toString());
        assertFalse(wan.findViewById(R.id.dhcp_btn).isEnabled());
        assertTrue(wan.findViewById(R.id.dhcp_tv).isShown());
        Button config = wan.findViewById(R.id.config_btn);
        // With Wi-Fi already set, the button does not read as leading on. In WizardTest, where
        // Wi-Fi is unset, it does.
        assertFalse("下一步".contentEquals(config.getText()));
        // PPPoE, and its forgotten-password tip.
        wan.findViewById(R.id.pppoe_btn).performClick();
        host.step(0);
        wan.findViewById(R.id.forget_btn).performClick();
        host.step(0);
        assertTrue(wan.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WanConfigTipDialog && f.isVisible()));

        // Static IP with its checks, then it reaches the router and the dashboard opens.
        wan.findViewById(R.id.static_btn).performClick();
        type(wan, R.id.ip_et, "192.168.1");
        config.performClick();
        // Three octets fail the address check.
        assertEquals("IP地址格式错误", ShadowToast.getTextOfLatestToast());
        type(wan, R.id.ip_et, "10.1.2.30");
        type(wan, R.id.mask_et, "255.0.255.0");
        config.performClick();
        assertEquals("非法的子网掩码", ShadowToast.getTextOfLatestToast());
        type(wan, R.id.mask_et, "255.255.255.0");
        type(wan, R.id.gateway_et, "10.1.2.1");
        type(wan, R.id.dns_et, "10.1.2.1");
        // A refused configuration closes its progress dialog.
        host.router.refused.add("SET_CONFIG");
        config.performClick();
        host.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()) && !Ui.progress(wan), 5000);
        host.router.refused.clear();
        config.performClick();
        wan.getFragmentManager().executePendingTransactions();
        // Index 1 is taken to be the progress dialog once executePendingTransactions has added it,
        // so this relies on the order of the fragments.
        Fragment progress = wan.getFragmentManager().getFragments().get(1);
        assertEquals("正在配置，请稍后...", ((TextView) progress.getView().findViewById(R.id.tv)).getText().toString());
        host.until(MainActivity.class, 5000);
        JSONObject w = host.router.wan();
        // Joining the five stored fields into one string shows all of them in a single failure
        // message.
        assertEquals("STATIC 10.1.2.30 255.255.255.0 10.1.2.1 10.1.2.1",
                w.get("CTYPE") + " " + w.get("IP") + " " + w.get("MASK") + " " + w.get("GTW") + " " + w.get("DNS"));
    }

    private void type(WanConfActivity wan, int id, String text) {
        ((EditText) wan.findViewById(id)).setText(text);
        host.step(0);
    }
}
