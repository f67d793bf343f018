package com.dorvivex.utils.common;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    private final static String CLIENT_TRUST_PASSWORD = "<client-trust-password>";
    private final static String CLIENT_TRUST_MANAGER = "X509";
    private final static String CLIENT_TRUST_KEYSTORE = "BKS";

    private final static String CLIENT_KET_PASSWORD = "<client-key-password>";
    private final static String CLIENT_KEY_MANAGER = "X509";
    private final static String CLIENT_KEY_KEYSTORE = "BKS";

    private final static String CLIENT_AGREEMENT = "TLS";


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
        String ret = "";
        try {
            MessageDigest mac = MessageDigest.getInstance(algorithm);
            mac.update(src.getBytes());
            byte[] md = mac.digest();
            ret = toHexString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String toHexString(byte[] md) {
        StringBuilder hexString = new StringBuilder();
        for (byte aMd1 : md) {
            String temp = Integer.toHexString(0xFF & aMd1);
            if (temp.length() < 2) {
                hexString.append(0);
            }
            hexString.append(temp);
        }
        return hexString.toString();
    }

}
