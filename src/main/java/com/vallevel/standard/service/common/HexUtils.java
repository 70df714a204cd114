/*
 * Converts byte arrays to lowercase two-digit hex strings and back.
 */
package com.vallevel.standard.service.common;

public class HexUtils {
    public static String toHex(byte[] buf) throws Exception{
        int len = buf.length;
        StringBuffer strBuf = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            int num = buf[i];
            // Maps signed bytes to 0..255, so -1 becomes 255 and prints as ff. Values below 16 get
            // a leading zero, so 10 prints as 0a.
            if (num < 0) {
                num = 256 + num;
            }
            if (num < 16) {
                strBuf.append("0");
            }
            strBuf.append(Integer.toString(num, 16));
        }
        return strBuf.toString();
    }

    public static byte[] fromHex(String hexString) throws Exception{
        byte[] buf = hexString.getBytes();
        int len = buf.length;
        byte[] buffer = new byte[len / 2];
        String tmp;
        // Reads two characters per byte. An odd-length string throws at its last character, and
        // non-hex characters make parseInt throw.
        for (int i = 0; i < len; i += 2) {
            tmp = new String(buf, i, 2);
            buffer[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }

        return buffer;
    }
}
