/*
 * Computes an HMAC-SHA256 of a message with a secret key and returns it as lowercase hex. The
 * public hmac turns both strings into bytes, passes them to the private hmac that runs
 * javax.crypto.Mac, and hex-encodes the digest with bytesToHex.
 */
package com.ixlefen.interpayairtime.Utilities;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    public static String hmac(String message, String secretKey) {
        try {
            // getBytes uses the platform default charset, UTF-8 on Android, so both sides must
            // encode the same way to get matching digests.
            byte[] digest = hmac("HmacSHA256",
                    secretKey.getBytes(), message.getBytes());

            String hash = bytesToHex(digest);

            Log.i("ContentValues", "message digest: " + hash);
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the result is an empty string instead of an exception, so callers
            // must check for it.
            return "";
        }
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] message)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension. Byte -1 becomes 255, whose halves 15 and 15
            // give "ff". A 32-byte SHA-256 digest gives 64 characters.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
