/*
 * Hashes a string to hex text: md5 encodes it with the default charset, digests it with
 * MessageDigest, and passes the bytes to Md5Util for the hex form.
 */
package app.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	public static String md5(String data) {
		return digestHex("MD5", data.getBytes());
	}

	private static byte[] digest(String algorithm, byte[] data) {
		// Stays null if the algorithm is unavailable.
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.reset();
			md.update(data);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			if (ServerConfig.debug) {
				e.printStackTrace();
			}
		}
		return digest;
	}

	private static String digestHex(String algorithm, byte[] data) {
		return Md5Util.toHexString(digest(algorithm, data));
	}
}
