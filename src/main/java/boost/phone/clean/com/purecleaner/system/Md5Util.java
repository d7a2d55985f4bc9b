package boost.phone.clean.com.purecleaner.system;

import java.security.MessageDigest;

/**
 * Produces the MD5 digest of data as a lowercase hex string of 32 characters.
 */
public class Md5Util {
    public static String md5HexOfString(String str) {
        String result = "";
        if (str != null) {
            // Uses the platform default charset; a null input yields an empty string.
            result = md5Hex(str.getBytes());
        }
        return result;
    }

    public static String md5Hex(byte[] data) {
        String hex = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(data);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; ++i) {
                // The mask turns a signed byte into 0 to 255, for example -1 becomes 255, which
                // prints as "ff".
                int b = hash[i] & 0xFF;
                // toHexString drops leading zeros, so values below 16 get a 0 prefix, turning 0x0a
                // into "0a" and keeping every byte two characters wide.
                if (b < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b));
            }
            hex = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hex;
    }
}
