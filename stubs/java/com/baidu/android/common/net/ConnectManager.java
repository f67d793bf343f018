// Stand-in for the Baidu common library's com.baidu.android.common.net.ConnectManager (no
// registry serves it): reports the system's HTTP proxy (the http.proxyHost/http.proxyPort
// properties, through android.net.Proxy); null when none is set.
package com.baidu.android.common.net;

import android.content.Context;
import android.net.Proxy;

public class ConnectManager {

    public ConnectManager(Context context) {
    }

    public String getProxy() {
        return Proxy.getDefaultHost();
    }

    public String getProxyPort() {
        int port = Proxy.getDefaultPort();
        return port == -1 ? null : String.valueOf(port);
    }
}
