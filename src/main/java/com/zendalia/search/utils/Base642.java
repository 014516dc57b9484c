/*
 * Encodes bytes to standard Base64 text and decodes such text back. encode packs each 3 input
 * bytes into four 6-bit alphabet indices and pads a 1- or 2-byte tail with '='. decode skips
 * whitespace, rebuilds the last partial group from the '=' count, and returns null on any
 * character outside the alphabet.
 */
package com.zendalia.search.utils;

import java.io.UnsupportedEncodingException;

public final class Base642 {

    private Base642() {
        /* Prevent instantiation */
    }

    /**
     * Standard Base64 alphabet.
     */
    private final static byte[] ALPHABET = {(byte) 'A', (byte) 'B', (byte) 'C',
            (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
            (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M',
            (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R',
            (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W',
            (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g',
            (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l',
            (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q',
            (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
            (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0',
            (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
            (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+',
            (byte) '/'};

    /**
     * Encodes a byte array into Base64 format. A line break is inserted
     * after every 76 output characters.
     *
     * @param in
     *            An array containing the data bytes to be encoded.
     * @return A string with the Base64 encoded data.
     */
    public static String encode(byte[] in) throws UnsupportedEncodingException {
        return encode(in, null);
    }

    public static String encode(byte[] in, String charsetName)
            throws UnsupportedEncodingException {
        int iLen = in.length * 4 / 3; // length without padding chars
        int oLen = iLen + (iLen / 76 + 3); // worst case, if every line breaks
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        int i0 = 0;
        int i1 = 0;
        int i2 = 0;
        // Largest multiple of 3 not above the length; the loop handles full groups, and the switch
        // below handles the 1 or 2 leftover bytes.
        int limit = in.length - in.length % 3;
        int linecount = 0;
        while (ip < limit) {
            i0 = in[ip++] & 0xff;
            i1 = in[ip++] & 0xff;
            i2 = in[ip++] & 0xff;
            // For example, "Man" is 77, 97, 110, which gives indices 19, 22, 5, 46 and the text
            // "TWFu".
            out[op++] = ALPHABET[i0 >> 2];
            out[op++] = ALPHABET[(i0 & 3) << 4 | i1 >> 4];
            out[op++] = ALPHABET[(i1 & 0xf) << 2 | i2 >> 6];
            out[op++] = ALPHABET[i2 & 0x3f];
            // op minus linecount counts only alphabet characters: after 19 groups op is 76, then
            // 77 with linecount 1, so the next break comes at op 153.
            if ((op - linecount) % 76 == 0 && op != 0) {
                out[op++] = (byte) '\n';
                linecount++;

            }
        }
        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // plus "="; the tail never gets a newline.
        switch (in.length - ip) {
            case 1:
                i0 = in[ip] & 0xff;
                out[op++] = ALPHABET[i0 >> 2];
                out[op++] = ALPHABET[(i0 & 3) << 4];
                out[op++] = (byte) '=';
                out[op++] = (byte) '=';
                break;

            case 2:
                i0 = in[ip] & 0xff;
                i1 = in[ip + 1] & 0xff;
                out[op++] = ALPHABET[i0 >> 2];
                out[op++] = ALPHABET[(i0 & 3) << 4 | i1 >> 4];
                out[op++] = ALPHABET[(i1 & 0xf) << 2];
                out[op++] = (byte) '=';
                break;
        }
        if (charsetName != null) {
            return new String(out, 0, op, charsetName);
        } else {
            return new String(out, 0, op);
        }
    }

    public static byte[] decode(byte[] in) {
        return decode(in, in.length);
    }

    public static byte[] decode(byte[] in, int iLen) {
        // Upper bound on output of 3 bytes per 4 input characters; fewer than 4 characters return
        // an empty array at once.
        int oLen = (iLen / 4 * 3);
        if (oLen == 0) {
            return new byte[0];
        }
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        int i0 = 0;
        int bs = 0;
        int si = 0;
        int dummyCount = 0;
        // strip trailing whitespace and count trailing '=' padding
        while (in[iLen - 1] == '\n' || in[iLen - 1] == '\r'
                || in[iLen - 1] == ' ' || in[iLen - 1] == '\t'
                || in[iLen - 1] == '=') {
            if (in[iLen - 1] == '=') {
                dummyCount++;
            }
            iLen--;
        }
        while (ip < iLen) {
            i0 = in[ip++];

            if ((i0 == '\n') || (i0 == '\r') || (i0 == ' ') || (i0 == '\t')) {
                continue;
            }
            if (i0 >= 'A' && i0 <= 'Z') {
                i0 -= 'A';
            } else if (i0 >= 'a' && i0 <= 'z') {
                // 'a' minus 'G' is 26 and '0' plus 4 is 52, which places lowercase letters at 26
                // to 51 and digits at 52 to 61.
                i0 -= 'G';
            } else if (i0 >= '0' && i0 <= '9') {
                i0 += 4;
            } else if (i0 == '+') {
                i0 = 62;
            } else if (i0 == '/') {
                i0 = 63;
            } else {
                return null;
            }
            // Bits from earlier groups shift out of the int; the masks below read only the latest
            // 24 bits, that is, the last four characters.
            bs = (bs << 6) | i0;

            if (si % 4 == 3) {
                out[op++] = (byte) ((bs & 0x00FF0000) >> 16);
                out[op++] = (byte) ((bs & 0x0000FF00) >> 8);
                out[op++] = (byte) ((bs & 0x000000FF));
            }
            si++;
        }

        if (dummyCount > 0) {
            // One '=' leaves 18 bits, which are shifted to 24 to yield two bytes; two '=' leave 12
            // bits, which yield one byte.
            bs = bs << (6 * dummyCount);
            out[op++] = (byte) ((bs & 0x00FF0000) >> 16);

            if (dummyCount == 1) {
                out[op++] = (byte) ((bs & 0x0000FFFF) >> 8);
            }
        }
        byte[] ret = new byte[op];
        System.arraycopy(out, 0, ret, 0, op);

        return ret;
    }
}
