/*
 * Netty inbound handler that sorts each text frame from the socket into notifications or replies
 * and moves the reply handling onto the Android main thread. Disconnect and account-conflict
 * notices are posted to the event bus directly. Device status and list changes become events
 * posted from the main-thread handler. Relay frames are unwrapped to their inner msg and matched
 * to a push processor, and any other frame is matched to a response processor; both are looked up
 * in ClientSocket by the id StringUtils extracts. When the channel goes inactive, the client is
 * marked stopped and its state listener is told on the main thread.
 */
package com.dorvivex.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvivex.HyApplication;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.event.ListChangedEvent;
import com.dorvivex.utils.event.local.AccountDuplicationEvent;
import com.dorvivex.utils.event.local.DeviceStatusChangedEvent;
import com.dorvivex.utils.event.local.LocalConnectEvent;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOrPushHandler extends SimpleChannelInboundHandler<String> {
    private final static String TAG = ResponseOrPushHandler.class.getSimpleName();
    private static final int MSG_NOR = 1;
    private static final int MSG_PUSH = 2;
    private static final int MSG_TERMINAL = 3;
    private static final int MSG_DUPLICATION = 4;
    private static final int MSG_DEV_LIST_CHANGED = 5;
    private final ClientSocket mClient;

    /**
     * Bound to the main looper, so Processor callbacks and the terminal listener run on the UI
     * thread rather than the Netty event loop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Processor processor;

            switch (msg.what) {
                case MSG_NOR:
                    String response = (String) msg.obj;
                    String id = StringUtils.getID(response);
                    processor = mClient.getProcessor(id);
                    try {
                        if (processor != null) {
                            processor.responseArrived(response);
                        }
                    } catch (Exception e) {
                        if (processor != null) {
                            processor.catchException(e, Processor.ERR_CODE_RESPONSE);
                        }
                    } finally {
                        // Removal sits in finally, so one reply consumes the registration whether
                        // handling succeeded, threw, or found no processor for that id.
                        mClient.removeProcessor(id);
                    }

                    break;
                case MSG_PUSH:
                    String dataMsg = (String) msg.obj;
                    String pushId = StringUtils.getID(dataMsg);
                    processor = mClient.getPushedProcessor(pushId);
                    try {
                        if (processor != null) {
                            processor.messageArrived(dataMsg);
                        }
                    } catch (Exception e) {
                        if (processor != null) {
                            processor.catchException(e, Processor.ERR_CODE_MSG);
                        }
                    } finally {
                        mClient.removePushedProcessor(pushId);
                    }
                    break;
                case MSG_DUPLICATION:
                    HyApplication.postEvent(msg.obj);
                    break;
                case MSG_TERMINAL:
                    mClient.mStateListener.onTerminal();
                    break;
                // Messages obtained without setting what have what 0, so the device status and
                // list changed events land here and are posted from the main thread.
                default:
                    HyApplication.postEvent(msg.obj);
                    break;
            }
        }
    };

    public ResponseOrPushHandler(ClientSocket client) {
        mClient = client;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String s) throws JSONException {
        JSONObject jsonObject;
        Message msg;

        // Only a frame that neither starts with { nor ends with } counts as a disconnect notice;
        // any other frame is treated as JSON and checked by substring for notification names.
        if (!s.startsWith("{") && !s.endsWith("}")) {
            HyApplication.postEvent(new LocalConnectEvent(false));
        } else if (s.contains("USER_CONFLICT_NOTIFY")) {
            HyApplication.postEvent(new AccountDuplicationEvent());
        } else if (s.contains("DEV_ONLINE_STATUS_NOTIFY")) {
            // getJSONObject and getString throw JSONException on a missing key; it leaves
            // channelRead0 and Netty passes it to exceptionCaught, which only logs it.
            jsonObject = new JSONObject(s);
            jsonObject = jsonObject.getJSONObject("msg_content");
            String deviceId = jsonObject.getString("dev_id");
            // An online_status of 1 means online; any other value is offline.
            boolean isOnline = jsonObject.getInt("online_status") == 1;

            msg = Message.obtain();
            msg.obj = new DeviceStatusChangedEvent(isOnline, deviceId);
            mHandler.sendMessage(msg);
        } else if (s.contains("DEV_LIST_CHANGED_NOTIFY")) {
            msg = Message.obtain();
            msg.obj = new ListChangedEvent();
            mHandler.sendMessage(msg);
        } else {
            msg = Message.obtain();
            // For a relay frame the processor id is read from the inner msg text, not the outer
            // envelope, because msg.obj carries only that inner string.
            if (StringUtils.isRelayMsg(s)) {
                msg.what = MSG_PUSH;

                jsonObject = new JSONObject(s);
                jsonObject = jsonObject.getJSONObject("msg_content");
                String dataMsg = jsonObject.getString("msg");
                msg.obj = dataMsg;
            } else {
                msg.what = MSG_NOR;
                msg.obj = s;
            }

            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Log.d(TAG, "connection except: " + cause.getMessage());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "connection terminal");
        // mRunning is cleared here on the Netty thread, before onTerminal runs later on the main
        // thread.
        mClient.mRunning = false;
        mHandler.sendEmptyMessage(MSG_TERMINAL);
    }
}
