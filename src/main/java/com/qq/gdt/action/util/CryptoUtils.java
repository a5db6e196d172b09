/*
 * Derives a fixed 128-bit AES key from appKey, so an appKey of any length works and equal appKeys
 * always give equal keys.
 */
package com.qq.gdt.action.util;

import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * AES-128 key: the first 16 bytes of the SHA-256 of appKey
     */
    public static SecretKey generateSecretKey(String appKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
