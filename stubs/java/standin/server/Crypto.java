// Part of the server stand-in for the app's backend: MD5, Base64, AES and HMAC as the app uses them.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
	private Crypto() {
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Lower-case hex MD5 of the bytes. */
	public static String md5(byte[] bytes) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	public static String b64(String s) {
		return b64(s.getBytes(StandardCharsets.UTF_8));
	}

	/** AES/CBC/PKCS5Padding with key = the key text's bytes and IV = its first 16 bytes (as AESOperator). */
	public static String aesEncrypt(String plain, String key) {
		return b64(aes(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] aes(int mode, String key, byte[] in) {
		try {
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOfRange(k, 0, 16)));
			return c.doFinal(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hmacSha256(byte[] secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			return b64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
