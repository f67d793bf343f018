/*
 * Builds a TLS client SSLContext from a BKS key store and a BKS trust store, and offers digest
 * helpers plus a Base64 wrapper. sha1, sha and md5 all go through encrypt, which hashes the
 * string's bytes in the platform default charset and hex-encodes the digest with toHexString; only
 * sha1 upper-cases its result.
 */
package com.dorvivex.utils.common;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class EncryptUtils {

    private final static String CLIENT_TRUST_PASSWORD = "<client-trust-password>";
    private final static String CLIENT_TRUST_MANAGER = "X509";
    private final static String CLIENT_TRUST_KEYSTORE = "BKS";

    private final static String CLIENT_KEY_PASSWORD = "<client-key-password>";
    private final static String CLIENT_KEY_MANAGER = "X509";
    private final static String CLIENT_KEY_KEYSTORE = "BKS";

    private final static String CLIENT_AGREEMENT = "TLS";


    /**
     * Builds the client TLS context from the client key store and the trust store.
     */
    public static SSLContext getClientContext(InputStream keyStream, InputStream trustStream) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);
        // The same password opens the store here and, in KeyManagerFactory.init, recovers its
        // private keys, so the store must use that one password for both.
        keyStore.load(keyStream, CLIENT_KEY_PASSWORD.toCharArray());
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER);
        keyManagerFactory.init(keyStore, CLIENT_KEY_PASSWORD.toCharArray());

        KeyStore trustStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);
        trustStore.load(trustStream, CLIENT_TRUST_PASSWORD.toCharArray());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER);
        trustManagerFactory.init(trustStore);

        SSLContext context = SSLContext.getInstance(CLIENT_AGREEMENT);
        // A null SecureRandom makes the provider use its default source of randomness.
        context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        return context;
    }

    public static String sha1(String src) {
        return encrypt(src, "SHA-1").toUpperCase();
    }

    public static String sha(String src) {
        return encrypt(src, "SHA");
    }

    public static String md5(String src) {
        return encrypt(src, "MD5");
    }

    public static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private static String encrypt(String src, String algorithm) {
        // Returned as is when the algorithm is not available, so callers get an empty string
        // rather than an exception; a null src still throws NullPointerException at getBytes.
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(src.getBytes());
            byte[] md = digest.digest();
            ret = toHexString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String toHexString(byte[] md) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : md) {
            // Masking with 0xFF maps the signed byte to 0..255: byte -1 gives "ff", byte 10 gives
            // "a", which the next check pads to "0a", so a 20-byte SHA-1 digest always yields 40
            // characters.
            String temp = Integer.toHexString(0xFF & b);
            if (temp.length() < 2) {
                hexString.append(0);
            }
            hexString.append(temp);
        }
        return hexString.toString();
    }

}
