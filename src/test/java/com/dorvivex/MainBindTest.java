package com.dorvivex;

import android.view.MotionEvent;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.models.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.RouterStandIn;

import static org.junit.Assert.assertEquals;

/** The router on the Wi-Fi, not yet bound, with the cloud account logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainBindTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void unboundLocalRouterIsBoundFromTheDashboard() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        CloudStandIn.Account account = host.storeAccount("13800000001", "secret1");
        RouterStandIn router = host.startRouter();
        host.cloud.attachRouter(AppHost.ROUTER_GATEWAY, 8012);
        host.launch();
        MainActivity first = host.until(MainActivity.class, 20000);
        host.until(() -> AppHost.app().isCloudNormal(), 20000);
        // The dashboard opened from the list once the cloud is up.
        Ui.press(first.findViewById(R.id.more_btn));
        MainActivity main = Ui.open(host, host.until(RouterListActivity.class, 10000), router.devId());

        // Logged in: the bind prompt binds the router to the account.
        InfoDialog bind = Ui.dialog(host, main, "路由器绑定");
        assertEquals("检测到已登录云平台，是否立即绑定？", Ui.info(bind));

        // Wi-Fi switch and speech refused: an unbound local router must be bound first.
        Ui.press(main.findViewById(R.id.wifi_btn));
        InfoDialog wifi = Ui.dialog(host, main, "开关WiFi");
        assertEquals("检测到已登录云平台，是否立即绑定？", Ui.info(wifi));
        Ui.answer(wifi, false);
        Ui.touch(main.findViewById(R.id.speak_btn), MotionEvent.ACTION_DOWN);
        InfoDialog voice = Ui.dialog(host, main, "语音控制");
        assertEquals("检测到已登录云平台，是否立即绑定？", Ui.info(voice));
        Ui.answer(voice, false);

        Ui.answer(bind, true);
        host.until(() -> "路由器已成功绑定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(account.userId, host.cloud.devices().get(router.devId()).owner);
        assertEquals(Router.RouterType.TYPE_COMBINATION, main.mCurrentRouter.getType());

        // Bound, the Wi-Fi switch goes through the cloud.
        Ui.press(main.findViewById(R.id.wifi_btn));
        host.until(() -> "OFF".equals(router.wifi().getAsString("SLEVEL"))
                && "WiFi已关闭".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
