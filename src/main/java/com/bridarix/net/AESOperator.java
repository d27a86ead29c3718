/*
 * Converts text to and from Base64 with AES in CBC mode and PKCS5 padding, using the key string's
 * bytes as the key and its first 16 bytes as the IV. With the same key, decrypt undoes encrypt.
 * Both return null instead of throwing when a cipher or decode step fails, such as for a key
 * length AES rejects or bad input.
 */
package com.bridarix.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperator {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String encrypt(String src,String key) {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        String result = null;
        // IV 取密钥的前 16 字节
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(key.getBytes(),0,16));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
            byte[] encrypted = cipher.doFinal(src.getBytes("utf-8"));

            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag and
            // so accepts them.
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String decrypt(String src, String key) {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        String result = null;
        // IV 取密钥的前 16 字节
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(key.getBytes(),0,16));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
            byte[] encrypted = Base64.decode(src,Base64.DEFAULT);
            byte[] original = cipher.doFinal(encrypted);
            result = new String(original,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
