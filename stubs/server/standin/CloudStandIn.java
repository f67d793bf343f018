/*
 * Stand-in for the cloud service's main socket (TLS, port 9092): accounts (by phone number, SHA-1
 * password hash as the app sends it), routers bound to accounts and shared between them, user
 * reports, and RELAY_MSG, which it forwards over TLS to the router stand-in the device id belongs
 * to and answers with the acknowledgement and the relayed push.
 * Pushes USER_CONFLICT_NOTIFY, DEV_ONLINE_STATUS_NOTIFY and DEV_LIST_CHANGED_NOTIFY when those
 * things change. Its temporary service (port 9093) is TempStandIn, on the same accounts/devices.
 *
 * Run on its own (starts 9092 and 9093):
 *   java -cp <test classpath> standin.CloudStandIn [host=127.0.0.1] [port=9092] [tempPort=9093]
 *        [account=<phone>:<password> ...] [router=<host>:<port>[:<owner phone>] ...]
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocket;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class CloudStandIn extends LineServer {
    public static final class Account {
        public final String userId;
        public final String phone;
        public volatile String hashedPwd;

        Account(String userId, String phone, String hashedPwd) {
            this.userId = userId;
            this.phone = phone;
            this.hashedPwd = hashedPwd;
        }
    }

    public static final class Device {
        public final String devId;
        public volatile String nickName;
        public volatile String owner;
        public final Set<String> sharedTo = new LinkedHashSet<>();
        public volatile boolean online;
        volatile String host;
        volatile int port;

        Device(String devId) {
            this.devId = devId;
        }
    }

    public static final class Report {
        public final String userId;
        public final String text;
        public final JSONArray pics;

        Report(String userId, String text, JSONArray pics) {
            this.userId = userId;
            this.text = text;
            this.pics = pics;
        }
    }

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final Map<String, Conn> mSessions = new LinkedHashMap<>();
    private final List<Report> mReports = new ArrayList<>();
    private int mNextUser = 1;

    public CloudStandIn() {
        this("127.0.0.1", 9092);
    }

    public CloudStandIn(String host, int port) {
        super(host, port);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> one = new LinkedHashMap<>();
        List<String> accounts = new ArrayList<>(), routers = new ArrayList<>();
        for (String a : args) {
            String k = a.substring(0, a.indexOf('=')), v = a.substring(a.indexOf('=') + 1);
            if (k.equals("account")) accounts.add(v);
            else if (k.equals("router")) routers.add(v);
            else one.put(k, v);
        }
        String host = one.getOrDefault("host", "127.0.0.1");
        CloudStandIn cloud = new CloudStandIn(host, Integer.parseInt(one.getOrDefault("port", "9092")));
        cloud.start();
        new TempStandIn(cloud, host, Integer.parseInt(one.getOrDefault("tempPort", "9093"))).start();
        for (String a : accounts) {
            cloud.addAccount(a.substring(0, a.indexOf(':')), a.substring(a.indexOf(':') + 1));
        }
        for (String r : routers) {
            String[] p = r.split(":");
            String devId = cloud.attachRouter(p[0], Integer.parseInt(p[1]));
            if (p.length > 2) cloud.bindDevice(devId, p[2]);
        }
        Thread.currentThread().join();
    }

    // ---- state accessors for tests ----

    public synchronized Account addAccount(String phone, String password) {
        return registerAccount(phone, sha1(password));
    }

    synchronized Account registerAccount(String phone, String hashedPwd) {
        Account a = new Account("u" + mNextUser++, phone, hashedPwd);
        mAccounts.put(phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return mAccounts.get(phone);
    }

    public synchronized Account accountById(String userId) {
        for (Account a : mAccounts.values()) {
            if (a.userId.equals(userId)) return a;
        }
        return null;
    }

    public synchronized Map<String, Account> accounts() {
        return mAccounts;
    }

    public synchronized Map<String, Device> devices() {
        return mDevices;
    }

    public synchronized List<Report> reports() {
        return mReports;
    }

    /** Makes the owner of a device the account with this phone number. */
    public synchronized void bindDevice(String devId, String phone) {
        Device d = mDevices.get(devId);
        d.owner = account(phone).userId;
        notifyListChanged(d, null);
    }

    /**
     * A router stand-in reaches the cloud: asks it for its device id (GET_HARDINFO) and records
     * where to relay to. The device is online from then on.
     */
    public String attachRouter(String host, int port) throws Exception {
        JSONObject req = new JSONObject();
        req.put("method", "GET_HARDINFO");
        req.put("id", "0");
        req.put("params", "NULL");
        JSONObject hw = (JSONObject) parse(exchange(host, port, req.toJSONString())).get("result");
        String devId = hw.getAsString("DEV_ID");
        synchronized (this) {
            Device d = mDevices.computeIfAbsent(devId, Device::new);
            d.host = host;
            d.port = port;
        }
        setDeviceOnline(devId, true);
        return devId;
    }

    public synchronized void setDeviceOnline(String devId, boolean online) {
        Device d = mDevices.get(devId);
        if (d.online == online) return;
        d.online = online;
        JSONObject content = new JSONObject();
        content.put("dev_id", devId);
        content.put("online_status", online ? 1 : 0);
        for (String user : users(d)) push(user, "DEV_ONLINE_STATUS_NOTIFY", content, null);
    }

    // ---- protocol ----

    @Override
    protected JSONObject envelope(Object id) {
        JSONObject o = super.envelope(id);
        o.put("zl_cloud", "1.0");
        return o;
    }

    @Override
    protected JSONObject handle(Conn c, JSONObject req) throws Exception {
        if ("RELAY_MSG".equals(req.get("method"))) return relay(c, req);
        synchronized (this) {
            return handleState(c, req);
        }
    }

    private JSONObject handleState(Conn c, JSONObject req) {
        String method = String.valueOf(req.get("method"));
        JSONObject p = params(req);
        if (method.equals("HEARTBEAT")) return ok(req, null);
        if (method.equals("LOGIN")) {
            Account a = account(p.getAsString("login_id"));
            if (a == null || !a.hashedPwd.equals(p.get("hashed_pwd"))) return fail(req, -1, "wrong account or password");
            Conn earlier = mSessions.put(a.userId, c);
            if (earlier != null && earlier != c) {
                earlier.session.remove("user");
                earlier.send(message("USER_CONFLICT_NOTIFY", new JSONObject()));
            }
            c.session.put("user", a.userId);
            return ok(req, a.userId);
        }
        String me = (String) c.session.get("user");
        if (me == null) return fail(req, -10, "not logged in");
        switch (method) {
            case "GET_DEV_LIST": {
                JSONArray owned = new JSONArray(), external = new JSONArray();
                for (Device d : mDevices.values()) {
                    JSONObject o = new JSONObject();
                    o.put("dev_id", d.devId);
                    o.put("nick_name", d.nickName != null ? d.nickName : "router_" + d.devId);
                    o.put("online_status", d.online ? 1 : 0);
                    if (me.equals(d.owner)) {
                        JSONArray shared = new JSONArray();
                        for (String u : d.sharedTo) {
                            JSONObject s = new JSONObject();
                            s.put("user_id", u);
                            s.put("nick_name", accountById(u).phone);
                            shared.add(s);
                        }
                        o.put("shared_to", shared);
                        owned.add(o);
                    } else if (d.sharedTo.contains(me)) {
                        external.add(o);
                    }
                }
                JSONObject r = new JSONObject();
                r.put("owned_devs", owned);
                r.put("external_available_devs", external);
                return ok(req, r);
            }
            case "ADD_DEV_TO_USER": {
                Device d = mDevices.get(p.getAsString("dev_id"));
                if (d == null) return fail(req, -3, "unknown device");
                if (d.owner != null) return fail(req, -4, "device already bound");
                d.owner = me;
                notifyListChanged(d, c);
                return ok(req, "OK");
            }
            case "DEL_DEV_FROM_USER": {
                Device d = mDevices.get(p.getAsString("dev_id"));
                if (d == null) return fail(req, -3, "unknown device");
                Set<String> affected = users(d);
                if (me.equals(d.owner)) {
                    d.owner = null;
                    d.nickName = null;
                    d.sharedTo.clear();
                } else if (!d.sharedTo.remove(me)) {
                    return fail(req, -5, "not your device");
                }
                for (String u : affected) push(u, "DEV_LIST_CHANGED_NOTIFY", new JSONObject(), c);
                return ok(req, "OK");
            }
            case "SET_DEV_NICKNAME": {
                Device d = mDevices.get(p.getAsString("dev_id"));
                if (d == null || !me.equals(d.owner)) return fail(req, -5, "not your device");
                d.nickName = p.getAsString("nickname");
                notifyListChanged(d, c);
                return ok(req, "OK");
            }
            case "SHARE_DEV":
            case "CANCEL_SHARE_DEV": {
                Device d = mDevices.get(p.getAsString("shared_dev_id"));
                String to = p.getAsString("to_user_id");
                if (d == null || !me.equals(d.owner)) return fail(req, -5, "not your device");
                if (accountById(to) == null || to.equals(me)) return fail(req, -6, "no such user");
                boolean changed = method.equals("SHARE_DEV") ? d.sharedTo.add(to) : d.sharedTo.remove(to);
                if (changed) push(to, "DEV_LIST_CHANGED_NOTIFY", new JSONObject(), c);
                return ok(req, "OK");
            }
            case "UPLOAD_USER_REPORT":
                mReports.add(new Report(me, p.getAsString("report_text"), (JSONArray) p.get("report_pics")));
                return ok(req, "OK");
            default:
                return fail(req, -1, "unknown method " + method);
        }
    }

    /** Acknowledges a relay request, forwards the router request and pushes the router's answer. */
    private JSONObject relay(Conn c, JSONObject req) {
        JSONObject p = params(req);
        String to = p.getAsString("to");
        Device d;
        synchronized (this) {
            String me = (String) c.session.get("user");
            d = mDevices.get(to);
            if (me == null) return fail(req, -10, "not logged in");
            if (d == null || !me.equals(d.owner) && !d.sharedTo.contains(me)) return fail(req, -5, "not your device");
            if (!d.online) return fail(req, -7, "device offline");
        }
        JSONObject ack = ok(req, null);
        ack.put("error", null);
        c.send(ack);
        String answer;
        try {
            answer = exchange(d.host, d.port, ((JSONObject) p.get("original_msg")).toJSONString());
        } catch (Exception e) {
            log("relay to " + to + ": " + e);
            setDeviceOnline(to, false);
            return null;
        }
        JSONObject content = new JSONObject();
        content.put("from", to);
        content.put("msg", answer);
        c.send(message("RELAY_MSG", content));
        return null;
    }

    @Override
    protected synchronized void closed(Conn c) {
        mSessions.values().remove(c);
    }

    /** One request line to a router over TLS, one answer line back. */
    static String exchange(String host, int port, String line) throws Exception {
        try (SSLSocket s = (SSLSocket) context().getSocketFactory().createSocket(host, port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (answer == null) throw new IOException("router closed the connection");
            return answer;
        }
    }

    private JSONObject message(String method, JSONObject content) {
        JSONObject o = new JSONObject();
        o.put("zl_cloud", "1.0");
        o.put("method", method);
        o.put("msg_content", content);
        return o;
    }

    /** Owner and the users the device is shared with. */
    private Set<String> users(Device d) {
        Set<String> users = new HashSet<>(d.sharedTo);
        if (d.owner != null) users.add(d.owner);
        return users;
    }

    private void notifyListChanged(Device d, Conn except) {
        for (String u : users(d)) push(u, "DEV_LIST_CHANGED_NOTIFY", new JSONObject(), except);
    }

    private void push(String userId, String method, JSONObject content, Conn except) {
        Conn c = mSessions.get(userId);
        if (c != null && c != except) c.send(message(method, content));
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
