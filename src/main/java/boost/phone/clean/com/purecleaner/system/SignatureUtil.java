package boost.phone.clean.com.purecleaner.system;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives salted MD5 values by appending "booster" before hashing, and combines them into
 * signature strings.
 */
public class SignatureUtil {
    public static String computeKeyedHash(String data) {
        String result = null;

        // Null or empty input returns null; otherwise the input is lowercased before salting, so
        // case does not change the hash.
        if(!TextUtils.isEmpty(data)){
            data = data.toLowerCase();
            data = data + "booster";
            result = Md5Util.md5HexOfString(data);
        }

        return result;

    }

    /**
     * Positions are treated differently: 0 is hashed, 1 is hashed after "+", 2 is appended raw
     * after "+", and later ones raw after "/". For example, {"a","b","c","d"} gives
     * hash(a)+"+"+hash(b)+"+c/d".
     */
    public static String buildSignature(String[] param) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < param.length; i++) {
            String s = param[i];
            String key = computeKeyedHash(s);
            if(i == 1){
                sb.append("+");
                sb.append(key);
            }else{
                if(i==0){
                    sb.append(key);
                } else if(i==2) {
                    sb.append("+");
                    sb.append(s);
                }else{
                    sb.append("/");
                    sb.append(s);
                }
            }
        }

        return sb.toString();
    }

    private static byte[] md5Digest(byte[] bsrc) {
        byte[] buf = null;
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (md5 != null) {
            md5.update(bsrc);
            buf = md5.digest();
        }

        return buf;
    }

    public static long hashToLong(String s) {
        // Unlike computeKeyedHash, the input is not lowercased, and a null s hashes as the text
        // "null". The result is 0 if MD5 is unavailable.
        byte[] buf = md5Digest((s + "booster").getBytes());

        if (buf != null) {
            return bytesToLong(buf);
        } else {
            return 0;
        }
    }

    private static long bytesToLong(byte[] buf) {
        long longhigh = 0;
        if (buf != null && buf.length == 16) {
            for (int i = 0; i < 8; i++) {
                // Takes the first 8 of the 16 digest bytes, big-endian. The mask stops a negative
                // byte from sign-extending over the bits already shifted in. Any length other than
                // 16 yields 0.
                longhigh = (longhigh << 8) | (0x00000000000000ff & (long) buf[i]);
            }
        }

        return longhigh;
    }

    public static String joinHashes(String[] hashes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hashes.length; i++) {
            String param = computeKeyedHash(hashes[i]);
            // Comma-separated; an empty or null entry appears as the text "null", because
            // computeKeyedHash returns null and StringBuffer prints it that way.
            if (i > 0)
                sb.append(",");
            sb.append(param);
        }
        return sb.toString();
    }
}
