// Stand-in for the secure-keys library, whose decoding runs in native code built for Android
// devices: it looks a key up in ProcessedMap the way that map is keyed (the SHA-256 of the key,
// as 64 lower-case hex digits) and returns the stored text unchanged. It decodes nothing.
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class SecureEnvironment {
    public static String getString(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return (String) ProcessedMap.retrieve().get(hex.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
