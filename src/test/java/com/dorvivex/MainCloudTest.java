/*
 * Launches with the cloud and a stored account, plus two routers that are reachable only through
 * the cloud's relay. The dashboard of the first must poll status, switch Wi-Fi and safe mode, and
 * handle voice input through the shadow speech recognizer. The answers it speaks are read from
 * SpeechSynthesizer.SPOKEN. The second router has no Wi-Fi setup, so its switch offers the
 * settings screen, and a successful result turns the switch on.
 */
package com.dorvivex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.speech.RecognitionListener;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterConfActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InfoDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard of routers reached through the cloud (relayed), with voice control. */
@RunWith(RobolectricTestRunner.class)
public class MainCloudTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void dashboardOfRelayedRouters() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        RouterStandIn router = host.router = new RouterStandIn("127.0.0.3", 8013, "HY000777");
        router.start();
        host.cloud.attachRouter("127.0.0.3", 8013);
        host.cloud.bindDevice("HY000777", "13800000001");
        // A second router whose Wi-Fi was never set up.
        RouterStandIn bare = new RouterStandIn("127.0.0.4", 8014, "HY000778");
        bare.setWifi(null);
        bare.start();
        try {
            host.cloud.attachRouter("127.0.0.4", 8014);
            host.cloud.bindDevice("HY000778", "13800000001");
            host.launch();
            MainActivity main = Ui.open(host, host.until(RouterListActivity.class, 20000), "HY000777");
            // Opened from the list through the cloud, the router must be of the cloud type.
            assertTrue(main.mCurrentRouter.isCloudType());

            // The status poll through the relay.
            host.until(() -> Ui.text(main, R.id.device_num_tv).equals("设备连接数 3"), 10000);

            // Wi-Fi off, then on again.
            Ui.press(main.findViewById(R.id.wifi_btn));
            // awaitToast waits for the router's state and the toast together, so a stale toast
            // cannot pass on its own.
            awaitToast(() -> "OFF".equals(router.wifi().getAsString("SLEVEL")), "WiFi已关闭");
            assertEquals(R.drawable.option_wifi_01, Ui.image(main, R.id.wifi_btn));
            Ui.press(main.findViewById(R.id.wifi_btn));
            awaitToast(() -> "ON".equals(router.wifi().getAsString("SLEVEL")), "WiFi已开启");
            assertEquals(R.drawable.option_wifi_02, Ui.image(main, R.id.wifi_btn));

            // Safe mode through the relay.
            Ui.press(main.findViewById(R.id.safe_btn));
            awaitToast(() -> "ON".equals(router.safe()), "安全模式已开启");
            Ui.press(main.findViewById(R.id.safe_btn));
            awaitToast(() -> "OFF".equals(router.safe()), "安全模式已关闭");

            // Holding the speak button opens the listening popup and starts the recognizer.
            View speak = main.findViewById(R.id.speak_btn);
            Ui.touch(speak, MotionEvent.ACTION_DOWN);
            // The popup is read from a private field by reflection.
            PopupWindow popup = (PopupWindow) Ui.field(main, "mPopupWindow");
            assertTrue(popup.isShowing());
            SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            ShadowSpeechRecognizer shadow = Shadow.extract(recognizer);
            // The recognizer intent must carry "touch" as its vad extra.
            assertEquals("touch", shadow.getLastRecognizerIntent().getStringExtra("vad"));
            // The voice level moves while speech comes in, and rests at level 0 after it.
            View wave = popup.getContentView().findViewById(R.id.wave_view);
            ((RecognitionListener) Ui.field(main, "mRecognitionListener")).onBeginningOfSpeech();
            Set<Integer> levels = new HashSet<>();
            // add is true only for a level not seen before, so the poll ends once three distinct
            // drawables were observed. For example, 0, 1, 1, 2 ends at the fourth read.
            host.until(() -> levels.add(Ui.createdFrom(((ImageView) wave).getDrawable())) && levels.size() > 2, 5000);
            shadow.triggerOnEndOfSpeech();
            host.run(300);
            // After end of speech the wave rests at the level_0 drawable.
            assertEquals(R.drawable.level_0, Ui.createdFrom(((ImageView) wave).getDrawable()));
            Ui.touch(speak, MotionEvent.ACTION_UP);
            // Releasing the button closes the popup.
            assertFalse(popup.isShowing());
            shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            // The no-match error maps to its own toast text.
            assertEquals("识别失败：没有匹配的识别结果", ShadowToast.getTextOfLatestToast());

            // Each result runs its command on the router and speaks the answer.
            SpeechSynthesizer.SPOKEN.clear();
            // This count of speed requests is the baseline for the optimise command below.
            int speeds = Ui.count(router, "SPEED_DEVICE");
            say(shadow, "帮我优化一下", "开始进行路由器优化");
            host.until(() -> Ui.count(router, "SPEED_DEVICE") > speeds, 10000);
            say(shadow, "关闭wifi", "开始执行操作");
            awaitToast(() -> "OFF".equals(router.wifi().getAsString("SLEVEL")), "WiFi已关闭");
            // A second close while Wi-Fi is already off is answered as already off, and no command
            // is sent.
            say(shadow, "关闭wifi", "当前无线网络已经关闭");
            say(shadow, "打开wifi", "开始执行操作");
            awaitToast(() -> "ON".equals(router.wifi().getAsString("SLEVEL")), "WiFi已开启");
            say(shadow, "打开安全模式", "开始执行操作");
            awaitToast(() -> "ON".equals(router.safe()), "安全模式已开启");
            say(shadow, "关闭防蹭网", "开始执行操作");
            awaitToast(() -> "OFF".equals(router.safe()), "安全模式已关闭");
            // The device count comes from the relayed status, which reported 3 earlier.
            say(shadow, "有多少设备", "您的网络中共有3台设备");
            say(shadow, "今天天气怎样", "无法识别的操作");
            // The guest Wi-Fi phrases switch only the guest Wi-Fi (they answer nothing of their own).
            main.getSharedPreferences("smart", Context.MODE_PRIVATE).edit().putInt("guest_time", 2).commit();
            // The guest phrases fall through to the unrecognised answer first; their own result is
            // spoken later, after the router replies.
            say(shadow, "打开客人wifi", "无法识别的操作");
            host.until(() -> SpeechSynthesizer.SPOKEN.contains("客人WiFi成功开启"), 10000);
            assertEquals("ON", router.guest().get("SET"));
            // Two hours from now, less the seconds since it was switched on.
            say(shadow, "客人wifi还剩多少时间", "无法识别的操作");
            host.until(() -> SpeechSynthesizer.SPOKEN.get(SpeechSynthesizer.SPOKEN.size() - 1).startsWith("当前剩余时间"), 10000);
            // The remaining time counts down from the stored two hours and is shown in whole
            // minutes. For example, 5 s after switch-on, 7195 s remain, which reads 1 h 59 min.
            assertEquals("当前剩余时间1时59分", SpeechSynthesizer.SPOKEN.get(SpeechSynthesizer.SPOKEN.size() - 1));
            say(shadow, "关闭客人wifi", "无法识别的操作");
            host.until(() -> SpeechSynthesizer.SPOKEN.contains("客人WiFi成功关闭"), 10000);
            assertEquals("OFF", router.guest().get("SET"));
            // Switching the guest Wi-Fi must leave the main Wi-Fi on.
            assertEquals("ON", router.wifi().getAsString("SLEVEL"));

            // Wi-Fi switch refused: a router whose Wi-Fi is not set up offers the Wi-Fi settings.
            Ui.press(main.findViewById(R.id.more_btn));
            MainActivity second = Ui.open(host, host.until(RouterListActivity.class, 10000), "HY000778");
            Ui.press(second.findViewById(R.id.wifi_btn));
            InfoDialog unset = Ui.dialog(host, second, "开关WiFi");
            assertEquals("WiFi尚未配置，无法进行该操作，请先配置", Ui.info(unset));
            Ui.answer(unset, true);
            // Answering yes starts the configuration screen for a result.
            ShadowActivity.IntentForResult conf = shadowOf(second).getNextStartedActivityForResult();
            assertEquals(RouterConfActivity.class.getName(), conf.intent.getComponent().getClassName());
            // Coming back with the Wi-Fi set up turns the switch on.
            assertEquals(R.drawable.option_wifi_01, Ui.image(second, R.id.wifi_btn));
            // A RESULT_OK from that screen flips the switch icon to on.
            shadowOf(second).receiveResult(conf.intent, Activity.RESULT_OK, new Intent());
            assertEquals(R.drawable.option_wifi_02, Ui.image(second, R.id.wifi_btn));
        } finally {
            bare.stop();
        }
    }

    /** A recognition result as the recognition service hands it over; the app speaks its answer. */
    private void say(ShadowSpeechRecognizer shadow, String phrase, String answer) {
        // The bundle carries the phrase both in the standard results list and under
        // "origin_result".
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        results.putString("origin_result", phrase);
        shadow.triggerOnResults(results);
        // The answer is checked right after the trigger, so it is spoken while the result is being
        // delivered, before any wait.
        assertEquals(answer, SpeechSynthesizer.SPOKEN.get(SpeechSynthesizer.SPOKEN.size() - 1));
    }

    /**
     * Both conditions are polled together, so the router change and its toast must both have
     * happened.
     */
    private void awaitToast(BooleanSupplier routerState, String toast) {
        host.until(() -> routerState.getAsBoolean() && toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
