package com.dorvivex.network;

import android.content.res.AssetManager;

import com.dorvivex.utils.common.EncryptUtils;
import com.dorvivex.utils.common.UIHelper;

import java.io.InputStream;

import javax.net.ssl.SSLContext;

/**
 * The client TLS context, made from the key store and the trust store shipped in the app's assets.
 */
public final class SslContextFactory {
    private static final String CLIENT_KEY_STORE = "client.bks";
    private static final String CLIENT_TRUST_STORE = "client_trust.bks";

    public static SSLContext getClientContext() {
        AssetManager assets = UIHelper.getContext().getAssets();
        try (InputStream key = assets.open(CLIENT_KEY_STORE);
             InputStream trust = assets.open(CLIENT_TRUST_STORE)) {
            return EncryptUtils.getClientContext(key, trust);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
