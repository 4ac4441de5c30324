/*
 * Converts a hexadecimal string to bytes, two digits per byte, padding an odd-length input with a
 * leading zero.
 */
package com.ju.lib.datacommunication.network.http.address;

public class ByteUtils {
    public ByteUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        int m = 0;
        int n = 0;
        int l = hex.length() / 2;
        // For example, "abc" becomes "0abc" and yields two bytes, 0x0a and 0xbc.
        if(hex.length() % 2 != 0) {
            hex = "0" + hex;
            ++l;
        }

        byte[] ret = new byte[l];

        for(int i = 0; i < l; ++i) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = hexPairToByte(hex.substring(i * 2, m), hex.substring(m, n));
        }

        return ret;
    }

    public static byte hexPairToByte(String high, String low) {
        byte b1 = Byte.decode("0x" + high).byteValue();
        byte b2 = Byte.decode("0x" + low).byteValue();
        // The high digit moves into the top four bits and XOR merges in the low digit, so "b" and
        // "c" give 0xbc. A non-hex character throws NumberFormatException.
        b1 = (byte)(b1 << 4);
        b1 = (byte)(b1 ^ b2);
        return b1;
    }
}
