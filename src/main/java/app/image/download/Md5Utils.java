/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes, used for cache keys. If MD5 is
 * unavailable, it falls back to the decimal String hashCode.
 */
package app.image.download;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two digits
                // with any leading zero; e.g. byte 0x0A gives 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "" + s.hashCode();
    }

}
