/*
 * Hashes UTF-8 text with MD5 and returns it as lowercase hex.
 */
package cn.dorralia.library.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 32位小写MD5
     */
    public static String Md5_32(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(plainText.getBytes(Charset.forName("UTF-8")));
            StringBuilder buf = new StringBuilder();
            for (byte b : digest) {
                // Masking removes sign extension, so byte -1 becomes 255 and not a negative int.
                int i = b & 0xff;
                // Values below 16 give a single hex digit, so a zero is added to keep the result
                // at 32 characters.
                if (i < 16) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
