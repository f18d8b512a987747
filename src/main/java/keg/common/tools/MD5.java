/*
 * Hashes the password characters, encoded as UTF-8, with MD5 and returns 32 lower-case hex digits;
 * the checked exceptions become RuntimeExceptions.
 */
package keg.common.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a password as 32 lower-case hex digits.
 */
public class MD5 {
    public static String md5(char[] password){
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(new String(password).getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR with 0x100 forces three hex digits and dropping the first keeps two: byte
                // 0x0a gives "10a", then "0a", not "a".
                sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
