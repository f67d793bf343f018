/*
 * Stand-in for the cloud service's temporary socket (TLS, port 9093): SET_TEMP_SVC_TYPE opens a
 * per-connection session (REG, FIND_PASSWORD or GET_DEV_OWNER); GET_VERIFICATION_CODE makes a
 * code and "sends" it as an SMS, recorded here (and logged) for a test or a run to take;
 * REG_USER_TERMINAL, RESET_PWD and GET_DEV_OWNER act on the accounts and devices of the
 * CloudStandIn it is given. Started by CloudStandIn.main.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class TempStandIn extends LineServer {
    /** An SMS the service "sent": to whom, its text and the code in it. */
    public static final class Sms {
        public final String phone;
        public final String text;
        public final String code;

        Sms(String phone, String text, String code) {
            this.phone = phone;
            this.text = text;
            this.code = code;
        }
    }

    private final CloudStandIn mCloud;
    private final List<Sms> mSms = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private String mSmsSignature = "";

    public TempStandIn(CloudStandIn cloud) {
        this(cloud, "127.0.0.1", 9093);
    }

    public TempStandIn(CloudStandIn cloud, String host, int port) {
        super(host, port);
        mCloud = cloud;
    }

    // ---- state accessors for tests ----

    public synchronized List<Sms> smsSent() {
        return mSms;
    }

    public synchronized Sms lastSms() {
        return mSms.isEmpty() ? null : mSms.get(mSms.size() - 1);
    }

    /**
     * The bracketed sender signature that starts each SMS text. The app's SMS receivers
     * (RegisterActivity, PasswordResetActivity) fill in the digits of a text that contains the
     * signature they look for; the text holds no digits besides the code.
     */
    public synchronized void setSmsSignature(String signature) {
        mSmsSignature = signature;
    }

    // ---- protocol ----

    @Override
    protected JSONObject envelope(Object id) {
        JSONObject o = super.envelope(id);
        o.put("zl_cloud", "1.0");
        return o;
    }

    @Override
    protected JSONObject handle(Conn c, JSONObject req) {
        String method = String.valueOf(req.get("method"));
        JSONObject p = params(req);
        Object type = c.session.get("type");
        synchronized (mCloud) {
            switch (method) {
                case "HEARTBEAT":
                    return ok(req, null);
                case "SET_TEMP_SVC_TYPE": {
                    String t = p.getAsString("type");
                    if (!"REG".equals(t) && !"FIND_PASSWORD".equals(t) && !"GET_DEV_OWNER".equals(t)) {
                        return fail(req, -1, "unknown service type");
                    }
                    c.session.put("type", t);
                    return ok(req, "OK");
                }
                case "GET_VERIFICATION_CODE": {
                    String phone = p.getAsString("phone_num");
                    boolean known = phone != null && mCloud.account(phone) != null;
                    if ("REG".equals(type) && known) return fail(req, -101, "phone already registered");
                    if ("FIND_PASSWORD".equals(type) && !known) return fail(req, -102, "phone not registered");
                    if (!"REG".equals(type) && !"FIND_PASSWORD".equals(type)) return fail(req, -1, "wrong session");
                    String code = String.format("%06d", mRandom.nextInt(1000000));
                    c.session.put("phone", phone);
                    c.session.put("code", code);
                    String text = smsText(code, "REG".equals(type) ? "您正在注册账号" : "您正在找回密码");
                    synchronized (this) {
                        mSms.add(new Sms(phone, text, code));
                    }
                    log("SMS to " + phone + ": " + text);
                    return ok(req, "OK");
                }
                case "REG_USER_TERMINAL": {
                    if (!"REG".equals(type) || !codeMatches(c, p)) return fail(req, -2, "wrong verification code");
                    String phone = (String) c.session.get("phone");
                    if (mCloud.account(phone) != null) return fail(req, -101, "phone already registered");
                    c.session.remove("code");
                    return ok(req, mCloud.registerAccount(phone, p.getAsString("hashed_pwd")).userId);
                }
                case "RESET_PWD": {
                    if (!"FIND_PASSWORD".equals(type) || !codeMatches(c, p)) return fail(req, -2, "wrong verification code");
                    c.session.remove("code");
                    mCloud.account((String) c.session.get("phone")).hashedPwd = p.getAsString("new_hashed_pwd");
                    return ok(req, "OK");
                }
                case "GET_DEV_OWNER": {
                    if (!"GET_DEV_OWNER".equals(type)) return fail(req, -1, "wrong session");
                    CloudStandIn.Device d = mCloud.devices().get(p.getAsString("dev_id"));
                    JSONObject r = new JSONObject();
                    if (d != null && d.owner != null) {
                        r.put("user_id", d.owner);
                        r.put("nick_name", mCloud.accountById(d.owner).phone);
                    }
                    return ok(req, r);
                }
                default:
                    return fail(req, -1, "unknown method " + method);
            }
        }
    }

    private synchronized String smsText(String code, String purpose) {
        return mSmsSignature + purpose + "，验证码：" + code + "，请勿告诉他人。";
    }

    private static boolean codeMatches(Conn c, JSONObject p) {
        Object code = c.session.get("code");
        return code != null && code.equals(p.getAsString("verification_code"));
    }
}
