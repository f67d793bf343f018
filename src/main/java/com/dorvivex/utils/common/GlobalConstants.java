/*
 * Holds the shared names and numbers used across the app: the preferences file and its keys, the
 * database name, network mode labels, ports, timeouts and heartbeat intervals for the cloud and
 * router links, the method names used to build requests, and update locations. All are
 * compile-time constants except CLOUD_IP and UPDATE_ADDRESS, which read JVM system properties when
 * the class is initialized.
 */
package com.dorvivex.utils.common;

public class GlobalConstants {

    public static final String SP_NAME = "smart";

    public static final String DB_NAME = "smart.db";

    /**
     * DataUtils stores the saved credentials under these two keys inside the SP_NAME preferences
     * file.
     */
    public static final String KEY_NAME = "username";
    public static final String KEY_PWD = "password";

    public static final String NET_DHCP = "DHCP";
    public static final String NET_STATIC = "STATIC";
    public static final String NET_PPPOE = "PPPOE";

    public static final int CLOUD_SSL_PORT = 9092;
    public static final int CLOUD_SSL_TEMP_PORT = 9093;

    public static final int CLOUD_CONNECT_TIMEOUT = 6000;
    public static final int CLOUD_RESPONSE_TIMEOUT = 10000;
    public static final int CLOUD_HEARTBEAT_INTERVAL = 10000;

    public static final int ROUTER_SSL_PORT = 8012;

    public static final int ROUTER_HEARTBEAT_INTERVAL = 30000;
    public static final int ROUTER_CONNECT_TIMEOUT = 4000;
    public static final int ROUTER_RESPONSE_TIMEOUT = 5000;

    public static final String DEFAULT_ROOT_PASSWORD = "admin";

    /**
     * REQ_LOGIN and REQ_HEARTBEAT are used by both router and cloud factories in RequestUtils,
     * which tell them apart only by request type.
     */
    public static final String REQ_LOGIN = "LOGIN";
    public static final String REQ_UPGRADE = "UPGRADE";

    public static final String REQ_NET_DEBUG = "NET_DEBUG";
    public static final String REQ_SCAN_CONN = "SCAN_CONN";
    public static final String REQ_RESTART = "RESTART";
    public static final String REQ_GET_SYSINFO = "GET_SYSINFO";
    public static final String REQ_GET_CONFIG = "GET_CONFIG";
    public static final String REQ_SET_CONFIG = "SET_CONFIG";
    public static final String REQ_GET_CLICTRL = "GET_CLICTRL";
    public static final String REQ_SET_CLICTRL = "SET_CLICTRL";
    public static final String REQ_GET_GSTWIFI = "GET_GSTWIFI";
    public static final String REQ_SET_GSTWIFI = "SET_GSTWIFI";
    public static final String REQ_SPEED_DEVICE = "SPEED_DEVICE";
    public static final String REQ_MODIFY_PWD = "MODIFY_PASSWD";
    public static final String REQ_GET_HARDINFO = "GET_HARDINFO";
    public static final String REQ_RESET = "RESET_DEVICE";
    public static final String REQ_HEARTBEAT = "HEARTBEAT";

    public static final String REQ_RELAY_MSG = "RELAY_MSG";
    public static final String REQ_GET_DEV_LIST = "GET_DEV_LIST";
    public static final String REQ_ADD_DEV_TO_USER = "ADD_DEV_TO_USER";
    public static final String REQ_DEL_DEV_FROM_USER = "DEL_DEV_FROM_USER";
    public static final String REQ_UPLOAD_USER_REPORT = "UPLOAD_USER_REPORT";
    public static final String REQ_SET_TEMP_SVC_TYPE = "SET_TEMP_SVC_TYPE";

    public static final String REQ_GET_CODE = "GET_VERIFICATION_CODE";
    public static final String REQ_REGISTER = "REG_USER_TERMINAL";
    public static final String REQ_RESET_PWD = "RESET_PWD";

    public static final String TEMP_REG = "REG";
    public static final String TEMP_FIND_PWD = "FIND_PASSWORD";
    public static final String TEMP_GET_DEV_OWNER = "GET_DEV_OWNER";

    /**
     * Has the same value as TEMP_GET_DEV_OWNER; the two differ only in name.
     */
    public static final String REQ_GET_DEV_OWNER = "GET_DEV_OWNER";
    public static final String REQ_SET_DEV_NICKNAME = "SET_DEV_NICKNAME";
    public static final String REQ_SHARE_DEV = "SHARE_DEV";
    public static final String REQ_CANCEL_SHARE_DEV = "CANCEL_SHARE_DEV";

    /**
     * A ready-made JSON error reply with code -2; passed to JsonUtils.getResult it parses but has
     * no result key, so getResult returns null.
     */
    public final static String ERROR_NET = "{\"error\":{\"code\":-2}}";

    /**
     * Read once at class initialization, falling back to the given default when the property is
     * unset; setting the property afterwards does not change this value.
     */
    public final static String CLOUD_IP = System.getProperty("cloud.ip", "203.0.113.10");

    public static final String UPDATE_ADDRESS = System.getProperty("update.address", "http://update-host.example/app/android/");

    public static final String UPDATE_VERSION_NAME = "/version.json";

    public static final String UPDATE_APK_NAME = "/smartwifi.apk";

    /**
     * 24 * 3600 * 1000 = 86,400,000, one day when read as milliseconds, which fits well below the
     * int limit of about 2.1 billion.
     */
    public static final int UPDATE_TIME_INTERVAL = 24 * 3600 * 1000;
    
}
