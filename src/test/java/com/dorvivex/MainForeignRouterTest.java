/*
 * Logs in with one account while the router on the Wi-Fi is bound in the cloud to a second
 * account. Both the Wi-Fi switch and voice control must show the no-remote-rights dialog. The
 * router's Wi-Fi level must stay at its starting value.
 */
package com.dorvivex;

import android.view.MotionEvent;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.dialog.InfoDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RouterStandIn;

import static org.junit.Assert.assertEquals;

/** The router on the Wi-Fi is bound to another account than the one logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainForeignRouterTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void switchesOfAnotherOwnersRouterAreRefused() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        // The second account exists only to own the router.
        host.cloud.addAccount("13900000002", "secret2");
        RouterStandIn router = host.startRouter();
        host.cloud.attachRouter(AppHost.ROUTER_GATEWAY, 8012);
        host.cloud.bindDevice(router.devId(), "13900000002");
        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);
        // The switches are pressed only after the app knows the router is bound, since an unbound
        // router gets the bind prompt instead.
        host.until(() -> AppHost.app().isCloudNormal() && main.mCurrentRouter.isBound(), 20000);

        // Wi-Fi switch and speech refused: no remote rights on someone else's router.
        Ui.press(main.findViewById(R.id.wifi_btn));
        InfoDialog wifi = Ui.dialog(host, main, "开关WiFi");
        assertEquals("您未获取远程管理权限，请联系路由器所有者获取权限", Ui.info(wifi));
        // Even answering yes must not switch the Wi-Fi.
        Ui.answer(wifi, true);
        Ui.touch(main.findViewById(R.id.speak_btn), MotionEvent.ACTION_DOWN);
        assertEquals("您未获取远程管理权限，请联系路由器所有者获取权限", Ui.info(Ui.dialog(host, main, "语音控制")));
        assertEquals("MAX", router.wifi().getAsString("SLEVEL"));
    }
}
