/*
 * Gives the app one entry point to both the router connection and the cloud connection, delegating
 * each call to static methods of LocalClientService or CloudClientService. execute() chooses the
 * path from the current router: a cloud-type router gets the request wrapped in a relay message,
 * and any other router gets it sent as is.
 */
package com.dorvivex.network;

import com.dorvivex.HyApplication;
import com.dorvivex.service.CloudClientService;
import com.dorvivex.service.LocalClientService;
import com.dorvivex.utils.common.RequestUtils;

public final class ConnectionManager {
    private HyApplication mContext;

    public ConnectionManager(HyApplication application) {
        this.mContext = application;
    }

    public void startLocalService() {
        LocalClientService.startConnect(mContext);
    }

    public void startCloudService() {
        CloudClientService.startConnect(mContext);
    }

    public void executeByRouter(final Request req) {
        LocalClientService.execute(req);
    }

    public void executeByCloud(final Request request) {
        CloudClientService.execute(request);
    }

    public boolean isLocalNormal() {
        return LocalClientService.isClientNormal();
    }

    public boolean isCloudNormal() {
        return CloudClientService.isClientNormal();
    }

    /**
     * 中止连接
     */
    public void terminal() {
        LocalClientService.terminal();
        CloudClientService.terminal();
    }

    public void terminalCloud() {
        CloudClientService.terminalClient();
    }

    public void terminalLocal() {
        LocalClientService.terminalClient();
    }

    public void execute(final Request request) {
        if (mContext.currentRouter().isCloudType()) {
            // The raw request string becomes original_msg and the router's device id becomes to.
            // The relay keeps the caller's processor and passes the original request id as the
            // push id.
            CloudClientService.executeWithPush(RequestUtils.relayMsgRequest()
                    .addParam("original_msg", request.mRequest)
                    .addParam("to", mContext.currentRouter().getDevID())
                    .addProcessor(request.mProcessor).build(), request.mId);
        } else {
            executeByRouter(request);
        }
    }
}
