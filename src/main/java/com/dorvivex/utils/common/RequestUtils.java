/*
 * Provides one factory per protocol method, each starting a new Request of type Request.TYPE_R or
 * Request.TYPE_C and setting a method name from GlobalConstants. Most factories stop after
 * setMethod, leaving parameters, processors and the build call to the caller; only the two
 * heartbeat factories attach a CommonProcessor and call build themselves. The static
 * sGetHardInfoRequest, by contrast, is one instance created at class load and shared by all
 * callers.
 */
package com.dorvivex.utils.common;

import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Request;

/**
 * Declared final with static members only; callers never need an instance.
 */
public final class RequestUtils {

    /**
     * The factories from here through routerHeartBeatRequest all use Request.TYPE_R.
     */
    public static Request getHardInfoRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_HARDINFO);
    }

    /**
     * Uses the same REQ_LOGIN method as loginCloudRequest; only the request type tells the two
     * apart.
     */
    public static Request loginRouterRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_LOGIN);
    }

    public static Request getConfigRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_CONFIG);
    }

    public static Request scanConnRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_SCAN_CONN);
    }

    public static Request getSysInfoRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_SYSINFO);
    }

    public static Request speedDeviceRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_SPEED_DEVICE);
    }

    public static Request setConfigRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_SET_CONFIG);
    }

    public static Request getCliCtrlRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_CLICTRL);
    }

    public static Request setCliCtrlRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_SET_CLICTRL);
    }

    public static Request getGstWiFiRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_GSTWIFI);
    }

    public static Request setGstWiFiRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_SET_GSTWIFI);
    }

    public static Request netDebugRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_NET_DEBUG);
    }

    public static Request restartRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_RESTART);
    }

    public static Request upgradeRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_UPGRADE);
    }

    public static Request modifyAdminRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_MODIFY_PWD);
    }

    public static Request resetRequest() {
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_RESET);
    }

    public static Request routerHeartBeatRequest() {
        // Unlike the other TYPE_R factories, attaches a CommonProcessor and calls build before
        // returning, and sets no id.
        return new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_HEARTBEAT).addProcessor(new CommonProcessor()).build();
    }

    /**
     * From here on every factory uses Request.TYPE_C.
     */
    public static Request relayMsgRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_RELAY_MSG);
    }

    public static Request loginCloudRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_LOGIN);
    }

    public static Request getDevListRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_GET_DEV_LIST);
    }

    public static Request addDevRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_ADD_DEV_TO_USER);
    }

    public static Request delDevRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_DEL_DEV_FROM_USER);
    }

    public static Request feedbackRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_UPLOAD_USER_REPORT);
    }

    public static Request setTmpTypeRequest() {
        // The method name is REQ_SET_TEMP_SVC_TYPE; any parameters are left for the caller to add.
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_SET_TEMP_SVC_TYPE);
    }

    public static Request getCodeRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_GET_CODE);
    }

    public static Request registerRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_REGISTER);
    }

    public static Request resetPasswordRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_RESET_PWD);
    }

    public static Request getDevOwnerRequest() {
        // REQ_GET_DEV_OWNER has the same text as GlobalConstants.TEMP_GET_DEV_OWNER, so either
        // constant yields the same method name.
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_GET_DEV_OWNER);
    }

    public static Request setDevNicknameRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_SET_DEV_NICKNAME);
    }

    public static Request shareDeviceRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_SHARE_DEV);
    }

    public static Request cancelShareDeviceRequest() {
        return new Request(Request.TYPE_C).setMethod(GlobalConstants.REQ_CANCEL_SHARE_DEV);
    }

    public static Request cloudHeartBeatRequest() {
        // The only factory that sets an id, fixed at "1" for every cloud heartbeat; like the
        // router heartbeat it is built with a CommonProcessor before returning.
        return new Request(Request.TYPE_C).setId("1").setMethod(GlobalConstants.REQ_HEARTBEAT).addProcessor(new CommonProcessor()).build();
    }

    /**
     * 共享的获取硬件信息Request实例，可用作标记Request
     */
    public static final Request sGetHardInfoRequest = new Request(Request.TYPE_R).setMethod(GlobalConstants.REQ_GET_HARDINFO);

}
