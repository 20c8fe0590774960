package com.fenvavel.GPBIBLE.ETC;

import com.fenvavel.GPBIBLE.CC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signed links for the files the web pages ask for ("CDNurl"): the path, then an expiry time and an
 * HMAC-SHA256 over both. The key is the app's own: made once per install and kept in prefs
 * "secure url key".
 */
public class SecureUrlGenerator {

    /** How long a signed link is good for. */
    public static final long VALID_SECONDS = 60 * 60;

    /** targetPath with id, expires and signature added after "?" (or "&" when it has a query). */
    public static String SecureTargetPath(String targetPath, String targetId) {
        String path = targetPath == null ? "" : targetPath;
        return SecurePath(path, path.contains("?") ? "&" : "?", targetId);
    }

    /** targetPath + separator + [id=..&]expires=..&signature=.. */
    public static String SecurePath(String targetPath, String separator, String targetId) {
        String path = targetPath == null ? "" : targetPath;
        String query = "expires=" + (System.currentTimeMillis() / 1000 + VALID_SECONDS);
        if (targetId != null && !targetId.isEmpty()) {
            try {
                query = "id=" + URLEncoder.encode(targetId, "UTF-8") + "&" + query;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return path + separator + query + "&signature=" + hmac(path + "\n" + query);
    }

    private static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String key() {
        String key = CC.DFTStr("secure url key", "");
        if (key.isEmpty()) {
            byte[] b = new byte[32];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            key = sb.toString();
            if (CC.config_setting != null) CC.config_setting.edit().putString("secure url key", key).commit();
        }
        return key;
    }
}
