package com.dorvivex;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivex.utils.common.DataUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.RouterStandIn;
import standin.TempStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric, shared by the start and the job tests: it runs each
 * service and opens each activity the app asks the system for, and idles the main looper in step
 * with real time, so replies posted from socket threads are handled.
 */
public final class AppHost {
    public static final String ROUTER_GATEWAY = "127.0.0.2";
    public static final String ROUTER_BSSID = "dc:a3:ac:00:11:22";

    public final List<Activity> activities = new ArrayList<>();
    public final List<Intent> otherIntents = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    public RouterStandIn router;
    public CloudStandIn cloud;
    public TempStandIn temp;

    /** A phone on no router's Wi-Fi: as on a device, the DHCP info is there, all zero. */
    public AppHost() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
    }

    public static HyApplication app() {
        return (HyApplication) RuntimeEnvironment.getApplication();
    }

    /** Connects the host to the router's Wi-Fi: connected, the router's BSSID, a loopback gateway. */
    public static void joinRouterWiFi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(ROUTER_BSSID);
        shadowOf(info).setSSID("router");
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        String[] p = ROUTER_GATEWAY.split("\\.");
        dhcp.gateway = Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8
                | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The router stand-in on the Wi-Fi gateway, and the host joined to its Wi-Fi. */
    public RouterStandIn startRouter() throws Exception {
        router = new RouterStandIn(ROUTER_GATEWAY, 8012, "HY000001");
        router.start();
        joinRouterWiFi();
        return router;
    }

    /** The cloud stand-in (9092) with its temporary service (9093), on GlobalConstants.CLOUD_IP. */
    public CloudStandIn startCloud() throws Exception {
        cloud = new CloudStandIn(System.getProperty("cloud.ip"), 9092);
        cloud.start();
        temp = new TempStandIn(cloud, System.getProperty("cloud.ip"), 9093);
        temp.start();
        return cloud;
    }

    /** An account on the cloud stand-in, stored in the app as a past login leaves it. */
    public CloudStandIn.Account storeAccount(String phone, String password) {
        CloudStandIn.Account account = cloud.addAccount(phone, password);
        // The app's threads may already be reading the stored login; let that read end first.
        DataUtils.getUsername(app());
        DataUtils.saveUser(app(), phone, password);
        return account;
    }

    /** The intro has been seen (what IntroActivity's Done stores). */
    public static void introSeen() {
        app().getSharedPreferences("smart", Context.MODE_PRIVATE).edit().putBoolean("intro", false).commit();
    }

    /** Ends the app's services and the stand-ins, whose closing ends the app's links. */
    public void close() throws Exception {
        for (Service service : services) service.onDestroy();
        if (router != null) router.stop();
        if (cloud != null) cloud.stop();
        if (temp != null) temp.stop();
    }

    /** Launches the app as the launcher does: SplashActivity. */
    public Activity launch() {
        return open(new Intent(app(), com.dorvivex.activities.SplashActivity.class));
    }

    public <T extends Activity> T open(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) clearTask();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller.get());
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        return null;
    }

    /** One turn of the host: the main looper, then what the app started. */
    public void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) open(intent);
            else otherIntents.add(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the host, in step with real time, until the condition holds. */
    public void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + describe(current()));
            }
            sleep(20);
            step(20);
        }
    }

    /** Runs the host until the current activity is of the class, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls, long timeoutMs) {
        until(() -> cls.isInstance(current()), timeoutMs);
        return (T) current();
    }

    /** A person's tap on the view, then the host's turn. */
    public void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        step(20);
    }

    /** A tap, then the host runs until the screen's toast says the text. */
    public void tap(Activity activity, int id, String toast) {
        ShadowToast.reset();
        tap(activity, id);
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /** Runs the host for a while, whatever happens. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            sleep(20);
            step(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts a person sees on a screen: its visible text views, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String describe(Activity activity) {
        if (activity == null) return "no activity";
        return activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView());
    }

    /** Draws a view into target/screens/NAME.png (needs native graphics). */
    public static File screenshot(View view, String name) throws Exception {
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** FLAG_ACTIVITY_CLEAR_TASK: the system ends the task's activities before it opens the new one. */
    private void clearTask() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** The system ends the activities that finished. */
    public void destroyFinished() {
        for (ActivityController<?> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** Hands a finished activity's result to the activity that started it for one, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** An SMS arrives from the number: the system's SMS_RECEIVED broadcast with one GSM SMS-DELIVER PDU (UCS-2). */
    public static void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0); // protocol identifier
        pdu.write(0x08); // UCS-2
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (int v : new int[] {now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(),
                now.getMinute(), now.getSecond(), 0}) {
            pdu.write(v % 10 << 4 | v / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the app's IntentService of this class waits for its next reconnect event, as it
     * does by the time a person has read a screen and answers it.
     */
    public static boolean serviceWaiting(Class<? extends Service> service) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("java.lang.Object")) continue;
                if (frame.getClassName().equals(service.getName()) && frame.getMethodName().equals("onHandleIntent")) return true;
                break;
            }
        }
        return false;
    }

    /** Waits until the internet is up and the app's cloud reconnect task, with its tries, has ended. */
    public void untilCloudReconnectEnds() {
        until(() -> app().isInternet() && !(Boolean) Ui.field(app(), "mCloudReconnect"), 30000);
    }

    /**
     * The installed app carries the certificate of the app's key (standin/app.p12, which also
     * signs the build's target/smartwifi.apk), as the installer records it.
     */
    public static void signInstalledApp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = AppHost.class.getResourceAsStream("/standin/app.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        Signature certificate = new Signature(keys.getCertificate("app").getEncoded());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {certificate};
    }

    /**
     * The update server stand-in on loopback, named by the update.address setting. Call it in
     * {@code @BeforeClass}: the app reads the setting once, when it first uses GlobalConstants.
     */
    public static standin.UpdateStandIn startUpdate() throws java.io.IOException {
        standin.UpdateStandIn update = new standin.UpdateStandIn("127.0.0.1", 0).start();
        System.setProperty("update.address", "http://127.0.0.1:" + update.port() + "/app/android/");
        return update;
    }
}
