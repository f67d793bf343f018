/*
 * Runs the first-run wizard against a simulated router with both WAN and Wi-Fi config cleared and
 * the WAN cable out. The WAN screen reports the missing cable and then picks up PPPoE once the
 * link comes up. It checks the account and password, then hands on to the Wi-Fi screen and
 * finishes itself. The Wi-Fi screen checks the SSID and password length and survives a refused
 * save. A successful save leaves both configs on the router, and confirming the notice ends the
 * process.
 */
package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Process;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivex.activities.local.WanConfActivity;
import com.dorvivex.activities.local.WiFiConfActivity;
import com.dorvivex.dialog.InfoDialog;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first-run wizard of a factory-reset router, its cable out: WAN then Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void cableInThenPppoeAndWiFi() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        host.router.setWan(null);
        host.router.setWifi(null);
        // A false link flag is what brings up the unplugged message. PPPOE is the type the screen
        // reports once the flag flips.
        host.router.setWanLink(false, "PPPOE");
        host.launch();
        WanConfActivity wan = host.until(WanConfActivity.class, 20000);
        TextView status = wan.findViewById(R.id.status_tv);
        // Unplugged; the PPPoE form, and the button leads on to the Wi-Fi.
        assertEquals("路由器WAN口网线未连接，无法检测上网方式，请连接网线后重试", status.getText().toString());
        assertTrue(wan.findViewById(R.id.pppoe_ll).isShown());
        Button next = wan.findViewById(R.id.config_btn);
        assertEquals("下一步", next.getText().toString());
        // The cable goes in; the 3-second poll finds it.
        host.router.setWanLink(true, "PPPOE");
        // 10000 ms leaves room for more than one poll before the wait gives up.
        host.until(() -> status.getText().toString().equals("智能检测到您的上网方式是PPPOE"), 10000);

        // PPPoE checks, then on to the Wi-Fi with the WAN values.
        next.performClick();
        assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) wan.findViewById(R.id.account_et)).setText("dsl-0571");
        host.step(0);
        next.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) wan.findViewById(R.id.content_et)).setText("pass9");
        host.step(0);
        next.performClick();
        WiFiConfActivity wifi = host.until(WiFiConfActivity.class, 5000);
        assertTrue(wan.isFinishing());

        // The Wi-Fi form's checks, then the Wi-Fi and the WAN reach the router; the restart notice exits.
        Button finish = wifi.findViewById(R.id.finish_btn);
        EditText ssid = wifi.findViewById(R.id.ssid_et), pwd = wifi.findViewById(R.id.content_et);
        finish.performClick();
        assertEquals("SSID不能为空", ShadowToast.getTextOfLatestToast());
        ssid.setText("Home");
        // Seven characters is one short of the eight that the length check asks for, and 12345678
        // then passes.
        pwd.setText("1234567");
        host.step(0);
        finish.performClick();
        assertEquals("密码长度不能低于8位", ShadowToast.getTextOfLatestToast());
        pwd.setText("12345678");
        host.step(0);
        // A refused configuration closes its progress dialog.
        host.router.refused.add("SET_CONFIG");
        finish.performClick();
        host.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()) && !Ui.progress(wifi), 5000);
        host.router.refused.clear();
        finish.performClick();
        host.until(() -> info(wifi) != null, 5000);
        assertEquals("配置完成，路由器即将重启，请稍后重新连接名为“Home”的WiFi",
                ((TextView) info(wifi).getView().findViewById(R.id.info_tv)).getText().toString());
        JSONObject w = host.router.wifi(), n = host.router.wan();
        // SLEVEL is not entered on the form, so MAX comes from the app itself.
        assertEquals("Home 12345678 MAX", w.get("SSID") + " " + w.get("PWD") + " " + w.get("SLEVEL"));
        // The PPPoE account and password typed on the first screen are in the router's WAN config
        // too, after the Wi-Fi save.
        assertEquals("PPPOE dsl-0571 pass9", n.get("CTYPE") + " " + n.get("USER") + " " + n.get("PWD"));
        info(wifi).getView().findViewById(R.id.confirm_btn).performClick();
        assertTrue(wifi.isFinishing());
        // Confirming the notice kills the app's own process, which ShadowProcess records rather
        // than performs.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Unlike Ui.dialog, this matches no title: it returns the first visible InfoDialog, which here
     * is the restart notice.
     */
    private static InfoDialog info(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof InfoDialog && f.isVisible()) return (InfoDialog) f;
        }
        return null;
    }
}
