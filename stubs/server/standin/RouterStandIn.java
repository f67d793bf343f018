/*
 * Stand-in for the Wi-Fi router's management service (TLS, port 8012 on the Wi-Fi gateway): the
 * router methods the app calls, answered from the router's own state (admin
 * password, WAN / Wi-Fi / safe-mode settings, connected devices with their limits and schedules,
 * guest Wi-Fi, firmware versions). A factory-reset router has no WAN and no Wi-Fi block, which
 * sends the app through its first-run wizard.
 *
 * Run on its own: java -cp <test classpath> standin.RouterStandIn [bindHost [port [devId]]]
 * (defaults 127.0.0.2 8012 HY000001).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class RouterStandIn extends LineServer {
    /** What a DHCP or PPPoE upstream hands out to the router's WAN port. */
    static final String LEASE_IP = "10.0.0.2", LEASE_MASK = "255.255.255.0", LEASE_GTW = "10.0.0.1";
    static final int RATE = 2097152, LIMITED_RATE = 262144;

    private final String mDevId;
    private final String mMac;
    private String mAdmin;
    private String mSafe;
    private JSONObject mWan;
    private JSONObject mWifi;
    private final JSONObject mLocal = new JSONObject();
    private final List<JSONObject> mTerminals = new ArrayList<>();
    private final JSONObject mGuest = new JSONObject();
    private boolean mWanLink = true;
    private String mUpstream = "DHCP";
    private String mVer = "1.0.3";
    private String mLastVer = "1.0.3";
    private int mProgress;
    private long mBootTime = System.currentTimeMillis();
    private JSONObject mSysInfo;
    /** Methods answered with an error, as a router that fails them does. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();

    public RouterStandIn() {
        this("127.0.0.2", 8012, "HY000001");
    }

    public RouterStandIn(String host, int port, String devId) {
        super(host, port);
        mDevId = devId;
        int n = Math.abs(devId.hashCode()) % 256;
        mMac = String.format("dc:a3:ac:00:00:%02x", n);
        mLocal.put("IP", "192.168.8.1");
        factoryReset();
        // Shipped set up: online through DHCP with its own Wi-Fi.
        setWan(lease("DHCP", new JSONObject()));
        JSONObject wifi = new JSONObject();
        wifi.put("SSID", "HY_" + devId.substring(Math.max(0, devId.length() - 4)));
        wifi.put("PWD", "12345678");
        wifi.put("SLEVEL", "MAX");
        setWifi(wifi);
        addTerminal("aa:bb:cc:00:00:01", "192.168.8.100", "iPhone", "apple");
        addTerminal("aa:bb:cc:00:00:02", "192.168.8.101", null, "xiaomi");
        addTerminal("aa:bb:cc:00:00:03", "192.168.8.102", "desktop", "lenovo");
    }

    public static void main(String[] args) throws Exception {
        new RouterStandIn(args.length > 0 ? args[0] : "127.0.0.2",
                args.length > 1 ? Integer.parseInt(args[1]) : 8012,
                args.length > 2 ? args[2] : "HY000001").start();
        Thread.currentThread().join();
    }

    // ---- state accessors for tests ----

    public String devId() {
        return mDevId;
    }

    public synchronized String adminPassword() {
        return mAdmin;
    }

    public synchronized String ver() {
        return mVer;
    }

    /** A newer firmware becomes available (GET_HARDINFO LAST_VER; UPGRADE installs it). */
    public synchronized void setLastVer(String lastVer) {
        mLastVer = lastVer;
    }

    /** The last GET_SYSINFO answer. */
    public synchronized JSONObject sysInfo() {
        return mSysInfo;
    }

    public synchronized JSONObject wan() {
        return mWan;
    }

    public synchronized JSONObject wifi() {
        return mWifi;
    }

    public synchronized String safe() {
        return mSafe;
    }

    /** null removes the block (first-run wizard). */
    public synchronized void setWan(JSONObject wan) {
        mWan = wan;
    }

    public synchronized void setWifi(JSONObject wifi) {
        mWifi = wifi;
    }

    /** Cable in the WAN port, and what the upstream speaks (DHCP or PPPOE), as SCAN_CONN finds. */
    public synchronized void setWanLink(boolean link, String upstream) {
        mWanLink = link;
        mUpstream = upstream;
    }

    public synchronized List<JSONObject> terminals() {
        return mTerminals;
    }

    public synchronized JSONObject terminal(String mac) {
        for (JSONObject t : mTerminals) {
            if (t.getAsString("MAC").equalsIgnoreCase(mac)) return t;
        }
        return null;
    }

    public synchronized void addTerminal(String mac, String ip, String hostname, String vendor) {
        JSONObject t = new JSONObject();
        t.put("MAC", mac);
        t.put("IP", ip);
        if (hostname != null) t.put("HOSTNAME", hostname);
        t.put("VENDOR", vendor);
        t.put("DPS", "OFF");
        t.put("FORBID", "OFF");
        mTerminals.add(t);
    }

    public synchronized JSONObject guest() {
        return mGuest;
    }

    /** Back to factory settings: admin/admin, no WAN, no Wi-Fi, guest Wi-Fi off, no schedules. */
    public synchronized void factoryReset() {
        mAdmin = "admin";
        mSafe = "OFF";
        mWan = null;
        mWifi = null;
        mGuest.clear();
        guestOff();
        for (JSONObject t : mTerminals) {
            t.put("DPS", "OFF");
            t.put("FORBID", "OFF");
            clearSchedule(t);
        }
    }

    // ---- protocol ----

    @Override
    protected synchronized JSONObject handle(Conn c, JSONObject req) {
        String method = String.valueOf(req.get("method"));
        JSONObject p = params(req);
        if (refused.contains(method)) return fail(req, -1, "refused");
        switch (method) {
            case "GET_HARDINFO": {
                JSONObject r = new JSONObject();
                r.put("DEV_ID", mDevId);
                r.put("MAC", mMac);
                r.put("IP", mLocal.get("IP"));
                r.put("HW_VER", "HW1.0");
                r.put("VER", mVer);
                r.put("LAST_VER", mLastVer);
                return ok(req, r);
            }
            case "LOGIN":
                if (!mAdmin.equals(p.get("PWD"))) return fail(req, -1, "wrong password");
                return ok(req, "OK");
            case "HEARTBEAT":
                return ok(req, "OK");
            case "GET_CONFIG": {
                JSONObject r = new JSONObject();
                r.put("SAFE", mSafe);
                if (mWan != null) r.put("WAN", mWan);
                if (mWifi != null) r.put("WIFI", mWifi);
                r.put("LOCAL", mLocal);
                return ok(req, r);
            }
            case "SET_CONFIG":
                if (p.containsKey("SAFE")) mSafe = p.getAsString("SAFE");
                if (p.get("WAN") instanceof JSONObject) mWan = lease(null, (JSONObject) p.get("WAN"));
                if (p.get("WIFI") instanceof JSONObject) {
                    if (mWifi == null) mWifi = new JSONObject();
                    mWifi.putAll((JSONObject) p.get("WIFI"));
                }
                return ok(req, "OK");
            case "SCAN_CONN": {
                JSONObject wan = new JSONObject();
                wan.put("LINK", mWanLink ? "ON" : "OFF");
                if (mWanLink) wan.put("CTYPE", mUpstream);
                JSONObject r = new JSONObject();
                r.put("WAN", wan);
                return ok(req, r);
            }
            case "GET_SYSINFO": {
                Runtime rt = Runtime.getRuntime();
                long free = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
                JSONObject r = new JSONObject();
                r.put("MEM", String.valueOf(free * 100 / rt.maxMemory()));
                r.putAll(speeds());
                r.put("CLIS", String.valueOf(mTerminals.size()));
                r.put("INET", online() ? "ON" : "OFF");
                r.put("RTIME", String.valueOf((System.currentTimeMillis() - mBootTime) / 60000));
                mSysInfo = r;
                return ok(req, r);
            }
            case "SPEED_DEVICE":
                return ok(req, speeds());
            case "GET_CLICTRL": {
                JSONArray r = new JSONArray();
                r.addAll(mTerminals);
                return ok(req, r);
            }
            case "SET_CLICTRL": {
                JSONObject t = terminal(String.valueOf(p.get("MAC")));
                if (t == null) return fail(req, -1, "no such device");
                if (p.containsKey("FORBID")) t.put("FORBID", p.get("FORBID"));
                if (p.containsKey("DPS")) t.put("DPS", p.get("DPS"));
                if ("NULL".equals(p.get("STIME"))) {
                    clearSchedule(t);
                } else if (p.containsKey("STIME")) {
                    t.put("STIME", p.get("STIME"));
                    t.put("ETIME", p.get("ETIME"));
                    t.put("DAY", p.get("DAY"));
                }
                return ok(req, "OK");
            }
            case "GET_GSTWIFI": {
                // A timed guest network switches itself off when its hours are up (9 = no limit).
                if ("ON".equals(mGuest.get("SET")) && !"9".equals(mGuest.get("TIME"))
                        && System.currentTimeMillis() - (Long) mGuest.get("since")
                        >= Long.parseLong(mGuest.getAsString("TIME")) * 3600000L) {
                    guestOff();
                }
                JSONObject r = new JSONObject();
                r.putAll(mGuest);
                r.remove("since");
                return ok(req, r);
            }
            case "SET_GSTWIFI":
                if ("ON".equals(p.get("SET"))) {
                    long now = System.currentTimeMillis();
                    mGuest.put("SET", "ON");
                    mGuest.put("SSID", p.get("SSID"));
                    mGuest.put("PWD", p.get("PWD"));
                    mGuest.put("TIME", p.get("TIME"));
                    mGuest.put("START_TIME", new SimpleDateFormat("MMdd HH:mm:ss").format(new Date(now)));
                    mGuest.put("since", now);
                } else {
                    guestOff();
                }
                return ok(req, "OK");
            case "NET_DEBUG": {
                JSONObject net = new JSONObject();
                net.put("RT2INT", online() ? "ON" : "OFF");
                JSONObject r = new JSONObject();
                r.put("NET", net);
                return ok(req, r);
            }
            case "UPGRADE": {
                // Each poll advances the install by one tenth; at 10 the new firmware is in place.
                if (!mVer.equals(mLastVer)) {
                    mProgress++;
                    if (mProgress == 10) mVer = mLastVer;
                } else {
                    mProgress = 10;
                }
                JSONObject r = new JSONObject();
                r.put("PROGRESS", String.valueOf(mProgress));
                if (mProgress == 10) mProgress = 0;
                return ok(req, r);
            }
            case "RESTART":
                mBootTime = System.currentTimeMillis();
                c.closeAfterReply = true;
                return ok(req, "OK");
            case "MODIFY_PASSWD":
                mAdmin = p.getAsString("PWD");
                return ok(req, "OK");
            case "RESET_DEVICE":
                factoryReset();
                return ok(req, "OK");
            default:
                return fail(req, -1, "unknown method " + method);
        }
    }

    private boolean online() {
        return mWan != null && mWanLink;
    }

    /** Down/up rates in bits/s: every device not blocked adds its rate, a limited one less. */
    private JSONObject speeds() {
        long down = 0;
        for (JSONObject t : mTerminals) {
            if (online() && !"ON".equals(t.get("FORBID"))) down += "ON".equals(t.get("DPS")) ? LIMITED_RATE : RATE;
        }
        JSONObject r = new JSONObject();
        r.put("DPS", String.valueOf(down));
        r.put("UPS", String.valueOf(down / 4));
        return r;
    }

    /** The WAN block as configured, with the addresses a DHCP/PPPoE upstream leases filled in. */
    private static JSONObject lease(String ctype, JSONObject wan) {
        JSONObject w = new JSONObject();
        w.putAll(wan);
        if (ctype != null) w.put("CTYPE", ctype);
        if (!"STATIC".equals(w.get("CTYPE"))) {
            w.put("IP", LEASE_IP);
            w.put("MASK", LEASE_MASK);
            w.put("GTW", LEASE_GTW);
            w.put("DNS", LEASE_GTW);
        }
        return w;
    }

    private void guestOff() {
        mGuest.put("SET", "OFF");
        mGuest.put("TIME", "NULL");
        mGuest.put("START_TIME", "NULL");
        mGuest.remove("since");
    }

    private static void clearSchedule(JSONObject t) {
        t.remove("STIME");
        t.remove("ETIME");
        t.remove("DAY");
    }
}
