/*
 * Static helpers that turn device and network values into display text and check user input:
 * dotted IPv4 text to bytes, packed ints back to dotted text, netmask shape, seconds or bit counts
 * to readable strings, JSON reply checks, regex checks and value-to-drawable lookups. Most methods
 * are independent and keep no state. The exceptions are the id counter behind generateUniqueId,
 * one shared number formatter, and a timestamp that checkUpdate keeps in shared preferences.
 * checkMask builds on getIpV4Bytes. bitToString and getBitOrder apply the same thresholds, so
 * their outputs pair as number and unit.
 */
package com.dorvivex.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dorvivex.R;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    
    /**
     * Anchored at both ends, so find() must match the whole input: exactly 11 digits whose first
     * two are 13, 15, 17 or 18.
     */
    private static final String PHONE_REGEX = "^(13[0-9]|15[0-9]|17[0-9]|18[0-9])\\d{8}$";
    private static final String IP_REGEX = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
    /**
     * One or more ASCII letters, digits or underscores and nothing else; an empty string fails.
     */
    private static final String STR_ENG_NUM = "^[A-Za-z0-9_]+$";
    /**
     * Durations in seconds for timeToString; a month is a flat 30 days, 2,592,000 s.
     */
    private static final long TIME_MONTH  = 30 * 24 * 60 * 60L;
    private static final long TIME_DAY    = 24 * 60 * 60L;
    private static final long TIME_HOUR   = 60 * 60L;
    private static final long TIME_MINUTE = 60L;       

    private static final Pattern sPhonePattern = Pattern.compile(PHONE_REGEX);
    private static final Pattern sIPPattern = Pattern.compile(IP_REGEX);
    private static final Pattern sStrPattern = Pattern.compile(STR_ENG_NUM);

    /**
     * Next value handed out by generateUniqueId; it starts again at 2 whenever the class is loaded
     * anew, such as in a new process.
     */
    private static int index = 2;
    
    /**
     * Always two fraction digits; bitToString only formats values of at least 1 with it, e.g.
     * 1.907 gives "1.91".
     */
    private static final DecimalFormat sFormat = new DecimalFormat("#.00");

    /**
     * 获取掩码数组
     */
    public static byte[] getIpV4Bytes(final String ipOrMask) {
        byte[] addr;
        try {
            String[] ips = ipOrMask.split("\\.");
            addr = new byte[ips.length];
            for (int i = 0; i < ips.length; i++) {
                addr[i] = (byte) (Integer.parseInt(ips[i]) & 0xFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as a non-numeric part or null input, falls back to four zero
            // bytes.
            addr = new byte[4];
        }

        return addr;
    }

    /**
     * 检查掩码是否合法
     */
    public static boolean checkMask(final String mask) {
        // Convert the mask to an integer
        byte[] addr = getIpV4Bytes(mask);
        int netmask = 0;
        netmask |= addr[3] & 0xFF;
        netmask |= ((int)addr[2] << 8) & 0xFF00;
        netmask |= ((int)addr[1] << 16) & 0xFF0000;
        netmask |= ((int)addr[0] << 24) & 0xFF000000;

        // A valid mask is a run of 1-bits followed only by 0-bits, over all 32 bits
        String regx = "^[1]*[0]*$";

        return String.format("%32s", Integer.toBinaryString(netmask)).replace(' ', '0').matches(regx);
    }

    /**
     * 将string 转换成bool
     */
    public static boolean stringToBool(String s) {
        // Case-insensitive, so "on" and "ON" both give true; anything else, null included, gives
        // false, and boolToString's output round-trips through it.
        return "on".equalsIgnoreCase(s);
    }

    public static String boolToString(boolean v) {
        return v ? "ON" : "OFF";
    }

    /**
     *  获取时间戳
     */
    public static long getTimeFromString(String dt) {
        // Expects "MMdd HH:mm:ss", e.g. "0315 08:30:05": characters 0-1 of the first token are the
        // month and 2-3 the day. Shorter input throws instead of returning a default.
        String[] temp = dt.split(" ");

        // Starts from now in the default time zone and then overwrites year, month, day and time,
        // so only the zone comes from the clock; the year is fixed.
        DateTime dateTime = new DateTime();
        dateTime = dateTime.withDate(2015, Integer.parseInt(temp[0].substring(0, 2)),
                Integer.parseInt(temp[0].substring(2, 4)));

        temp = temp[1].split(":");

        // Milliseconds are zeroed, so the example gives 15 March at 08:30:05.000 local time of
        // that fixed year, as epoch milliseconds.
        dateTime = dateTime.withTime(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]), 0);

        return dateTime.getMillis();

    }

    /**
     * 将时间转换成 HH:mm
     */
    public static String convertTimeToString(int hourOfDay, int minute) {
        StringBuilder sb = new StringBuilder();

        // Single digits get a leading "0": (9, 5) gives "09:05".
        sb.append(hourOfDay >= 10 ? hourOfDay : "0" + hourOfDay).append(":");
        sb.append(minute >= 10 ? minute : "0" + minute);

        return sb.toString();
    }

    /**
     * Splits seconds into 30-day months, days, hours, minutes and seconds, skipping zero parts:
     * 90061 gives "1天 1时 1分 1秒 " with a trailing space, and 0 gives "".
     */
    public static String timeToString(long time) {
        StringBuilder sb = new StringBuilder();
        long month = time / TIME_MONTH;
        long day = time % TIME_MONTH / TIME_DAY;
        long hour = time % TIME_DAY / TIME_HOUR;
        long minute = time % TIME_HOUR / TIME_MINUTE;
        long second = time % TIME_MINUTE;
        if (month != 0)
            sb.append(month).append("月 ");
        if (day != 0)
            sb.append(day).append("天 ");
        if (hour != 0)
            sb.append(hour).append("时 ");
        if (minute != 0)
            sb.append(minute).append("分 ");
        if (second != 0)
            sb.append(second).append("秒 ");

        return sb.toString();
    }

    public static String bitToString(int bit) {
        int b = bit / 8;
        int k = b / 1024;
        // Bits become whole bytes and whole KiB by integer division. Above 1024 KiB the KiB count
        // is shown in MiB, below 1 KiB the bytes are shown, and otherwise the whole KiB. For
        // example 16,000,000 bits is 2,000,000 bytes, or 1953 KiB, and is shown as "1.91".
        return k > 1024 ? "" + sFormat.format(k / (1024 * 1.0)) : k == 0 ? "" + bit / 8 : "" + k;
    }

    public static String getBitOrder(int bit) {
        int b = bit / 8;
        int k = b / 1024;
        // Uses the same thresholds as bitToString: the example above gives "MB/s", 8,000 bits (0
        // KiB) gives "B/s", and exactly 1024 KiB still gives "KB/s".
        return k > 1024 ? "MB/s" : k == 0 ? "B/s" : "KB/s";
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static String getID(String msg) {
        String result = null;
        try {
            JSONObject json = new JSONObject(msg);

            // Any JSON value becomes text, so numeric id 5 gives "5"; a missing "id" or
            // unparseable text throws JSONException, caught below, leaving null.
            result = String.valueOf(json.get("id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String convertDayToString(JSONArray days) {
        StringBuilder sb = new StringBuilder();

        int i =0;

        try {
            for (i = 0; i < days.length(); i++) {
                // A space follows each element and trim() removes the last one; if a read fails,
                // the days read so far are still returned.
                sb.append(days.getString(i)).append(" ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sb.toString().trim();
    }

    public static boolean isResponseSuccess(String response) {

        boolean result = false;

        try {
            JSONObject jsonObject = new JSONObject(response);

            // True when "error" is absent or JSON null; any other value, or unparseable input,
            // gives false.
            result = jsonObject.isNull("error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRelayMsg(String data) {
        return data.contains("RELAY_MSG");
    }

    public static boolean filterCloudResponse(String msg) {

        boolean result = false;

        try {
            JSONObject object = new JSONObject(msg);

            // get throws when "result" is missing, so this and isCloudResponse both return false
            // then and on bad input; they are opposites only when the key exists.
            result = !JSONObject.NULL.equals(object.get("result"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isCloudResponse(String msg) {

        boolean result = false;

        try {
            JSONObject object = new JSONObject(msg);

            result = JSONObject.NULL.equals(object.get("result"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String generateUniqueId() {
        // Post-increment, so the first call gives "2" and the next "3".
        return index++ + "";
    }


    public static boolean isPhoneValidate(String source) {
        return sPhonePattern.matcher(source).find();
    }

    /**
     * 正则表达式：验证字符串
     *
     * @param source
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isStringValidate(String source) {
        return sStrPattern.matcher(source).find();
    }

    public static boolean isIPValidate(String source) {
        return sIPPattern.matcher(source).find();
    }

    public static String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean isHYWiFi(String mac) {
        if (mac == null)
            return false;
        // Colons are stripped so both MAC spellings match; the prefix test is case-sensitive.
        mac = mac.replace(":", "");
        return mac.startsWith("dca3ac");
    }

    public static String getSoftVerName(Context context) {
        String verName = "";
        try {
            // On NameNotFoundException the name stays "" and getSoftVerCode's code stays 0.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verName;
    }

    public static int getSoftVerCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verCode;
    }

    public static int stringToResId(String vendor) {
        // Null or a key with no case keeps the generic drawable; matching is exact, so an
        // upper-case key falls through.
        int resId = R.drawable.other;
        if (vendor != null) {
            switch (vendor) {
                case "apple":
                    resId = R.drawable.apple;
                    break;
                case "huawei":
                    resId = R.drawable.huawei;
                    break;
                case "xiaomi":
                    resId = R.drawable.mi;
                    break;
                case "meizu":
                    resId = R.drawable.meizu;
                    break;
                case "lenovo":
                    resId = R.drawable.lenovo;
                    break;
                case "htc":
                    resId = R.drawable.htc;
                    break;
                case "acer":
                    resId = R.drawable.acer;
                    break;
                case "dell":
                    resId = R.drawable.dell;
                    break;
                case "ktouch":
                    resId = R.drawable.ktouch;
                    break;
                case "nokia":
                    resId = R.drawable.nokia;
                    break;
                case "oppo":
                    resId = R.drawable.oppo;
                    break;
                case "samsung":
                    resId = R.drawable.samsung;
                    break;
                case "smartisan":
                    resId = R.drawable.smartisan;
                    break;
                case "sony":
                    resId = R.drawable.sony;
                    break;
                case "vivo":
                    resId = R.drawable.vivo;
                    break;
                default:
                    break;
            }
        }

        return resId;
    }

    public static int getMemDrawable(int memRate) {
        // Five-point buckets with inclusive upper bounds: 20 or less (negatives too) gives mem_20,
        // 22 gives mem_25, above 95 gives mem_100.
        if (memRate <= 20)
            return R.drawable.mem_20;
        else if (memRate <= 25)
            return R.drawable.mem_25;
        else if (memRate <= 30)
            return R.drawable.mem_30;
        else if (memRate <= 35)
            return R.drawable.mem_35;
        else if (memRate <= 40)
            return R.drawable.mem_40;
        else if (memRate <= 45)
            return R.drawable.mem_45;
        else if (memRate <= 50)
            return R.drawable.mem_50;
        else if (memRate <= 55)
            return R.drawable.mem_55;
        else if (memRate <= 60)
            return R.drawable.mem_60;
        else if (memRate <= 65)
            return R.drawable.mem_65;
        else if (memRate <= 70)
            return R.drawable.mem_70;
        else if (memRate <= 75)
            return R.drawable.mem_75;
        else if (memRate <= 80)
            return R.drawable.mem_80;
        else if (memRate <= 85)
            return R.drawable.mem_85;
        else if (memRate <= 90)
            return R.drawable.mem_90;
        else if (memRate <= 95)
            return R.drawable.mem_95;
        else {
            return R.drawable.mem_100;
        }

    }

    /**
     * Computed in int, but 86,400,000 fits below Integer.MAX_VALUE, so nothing overflows before
     * widening.
     */
    private static final long TIME_DAY_MILL = 24 * 60 * 60 * 1000;

    public static boolean checkUpdate(Context context) {
        boolean result = false;

        SharedPreferences sp = context.getSharedPreferences("smart", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("last_time", 0);

        long time = System.currentTimeMillis();

        // True at most once per 24 hours: the first call passes since the stored default is 0, and
        // time is saved only when true. If the clock moves back, the difference is negative and
        // stays false until a day passes the stored time.
        if (time - lastTime >= TIME_DAY_MILL) {
            sp.edit().putLong("last_time", time).apply();
            result = true;
        }

        return result;
    }

    /**
     * 判断密码强度
     */
    public static boolean isWeakPassword(String pwd) {
        // Only null counts as weak; any non-null string, even an empty one, returns false.
        if (pwd == null) {
            return true;
        }

        return false;
    }
}
