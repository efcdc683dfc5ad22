/*
 * Hex and MD5 helpers. computeMd5 streams a file through MessageDigest in 8 KB chunks and turns
 * the digest into lower-case hex with toHexString; encode hands strings to HashUtils.
 */
package app.net;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex; null for null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends, so the mask keeps only the high nibble: byte
            // -1 (0xFF) gives "ff", and 0x0A gives "0a".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    public static String encode(String data) {
        return HashUtils.md5(data);
    }

    /**
     * MD5 of a file's content, or null when it cannot be read.
     */
    public static String computeMd5(String filePath) {
        InputStream inputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            // A missing file, a read error or a missing algorithm all give null; the stream is
            // still closed in finally.
            return null;
        } finally {
            IoUtils.close(inputStream);
        }
    }
}
