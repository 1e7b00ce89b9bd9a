/*
 * Standard Base64 with the +/ alphabet and = padding, built from two lookup tables filled in the
 * static block. encode turns each 3 bytes into 4 characters and pads the last group. decode strips
 * whitespace, requires a length that is a multiple of 4 and returns null on malformed input.
 * decode rejects a padded final group whose unused bits are not zero.
 */
package com.dradalio.main;

public final class Base64
{
    /**
     * Indexed by character code, where -1 marks a character that is not Base64. isBase64Char
     * checks c < 128 before indexing so that wider chars cannot overrun the array.
     */
    private final static byte[] DECODE_TABLE = new byte[128];
    private final static char[] ENCODE_TABLE = new char[64];
    static {
        int i;
        for (i = 0; i < 128; i = i + 1)
            DECODE_TABLE[i] = -1;
        for (i = 'Z'; i >= 'A'; i = i - 1)
            DECODE_TABLE[i] = (byte) (i - 65);
        for (i = 'z'; i >= 'a'; i = i - 1)
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        for (i = '9'; i >= '0'; i = i - 1)
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for (i = 0; i <= 25; i = i + 1)
            ENCODE_TABLE[i] = (char) ('A' + i);
        i = 26;
        for (int j = 0; i <= 51; i = i + 1, j = j + 1)
            ENCODE_TABLE[i] = (char) ('a' + j);
        i = 52;
        for (int j = 0; i <= 61; i = i + 1, j = j + 1)
            ENCODE_TABLE[i] = (char) ('0' + j);
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        String result;
        // The input length is counted in bits. Leftover bits can only be 0, 8 or 16, which map to
        // no padding, "==" or "=". Example: 4 bytes = 32 bits, so dl = 1 and bs = 8, giving 8
        // output characters.
        int len = data.length << 3;
        if (len == 0) {
            result = "";
        } else {
            int pos = 0;
            // leftover bits after the full 24-bit groups
            int bs = len % 24;
            // number of full 24-bit groups
            int dl = len / 24;

            char[] out = new char[(bs != 0 ? dl + 1 : dl) << 2];
            byte byte1;
            byte byte2;
            byte byte3;
            byte byte4;
            byte byte5;
            byte byte6;
            int outPos = 0;
            for (int i = 0; i < dl; i++) {
                byte1 = data[pos++];
                byte2 = data[pos++];
                byte3 = data[pos++];
                byte4 = (byte) (byte2 & 15);
                byte5 = (byte) (byte1 & 3);
                // Shifting a negative byte copies its sign bit into the top bits. The XOR clears
                // those copied bits, so each index stays in 0..63. Example: 0xFF >> 2 gives -1,
                // and XOR 192 turns it into 63. The 240 and 252 masks do the same after shifts of
                // 4 and 6.
                byte6 = (byte1 & -128) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
                byte1 = (byte2 & -128) == 0 ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 240);
                byte2 = (byte3 & -128) == 0 ? (byte) (byte3 >> 6) : (byte) (byte3 >> 6 ^ 252);
                // Packs 24 bits into four 6-bit indices. Example: "Man" = 77, 97, 110 gives 19,
                // 22, 5, 46, which encodes as "TWFu".
                out[outPos++] = ENCODE_TABLE[byte6];
                out[outPos++] = ENCODE_TABLE[byte1 | byte5 << 4];
                out[outPos++] = ENCODE_TABLE[byte2 | byte4 << 2];
                out[outPos++] = ENCODE_TABLE[byte3 & 63];
            }

            // One leftover byte: its 8 bits fill one full index plus 2 bits shifted into the high
            // end of the second index, then two '=' follow.
            if (bs == 8) {
                byte1 = data[pos];
                // get last 2bit
                byte5 = (byte) (byte1 & 3);
                byte6 = (byte1 & -128) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
                out[outPos++] = ENCODE_TABLE[byte6];
                out[outPos++] = ENCODE_TABLE[byte5 << 4];
                out[outPos++] = '=';
                out[outPos++] = '=';
            } else if (bs == 16) {
                byte1 = data[pos];
                byte2 = data[pos + 1];
                byte3 = (byte) (byte2 & 15);
                byte4 = (byte) (byte1 & 3);
                byte6 = (byte1 & -128) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
                byte1 = (byte2 & -128) == 0 ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 240);
                out[outPos++] = ENCODE_TABLE[byte6];
                out[outPos++] = ENCODE_TABLE[byte1 | byte4 << 4];
                out[outPos++] = ENCODE_TABLE[byte3 << 2];
                out[outPos++] = '=';
            }

            result = new String(out);
        }
        return result;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    /**
     * base64 decode
     *
     * @param input data to decode
     * @return byte[] return null if the format is error
     */
    public static byte[] decode(String input) {
        byte[] result;
        if (input == null) {
            result = null;
        } else {
            // remove space and newline.
            char[] ch = input.toCharArray();
            // Whitespace is squeezed out in place, and effectiveLen counts the characters kept, so
            // line-wrapped input decodes the same as unwrapped input.
            int len = ch == null ? 0 : ch.length;
            int effectiveLen = 0;
            for (int i = 0; i < len; i++) {
                char c = ch[i];
                boolean flag = c == ' ' || c == '\r' || c == '\n' || c == '\t';
                if (!flag) {
                    ch[effectiveLen] = ch[i];
                    effectiveLen++;
                }
            }

            // Any leftover characters after the whitespace is removed mean an incomplete group,
            // and the result is null. Input made only of whitespace yields an empty array.
            if (effectiveLen % 4 != 0) {
                result = null;
            } else {
                int dataLen = effectiveLen / 4;
                if (dataLen == 0) {
                    result = new byte[0];
                } else {
                    result = new byte[dataLen * 3];
                    int outPos = 0;
                    int inPos = 0;
                    int i = 0;
                    char c1;
                    char c2;
                    char c3;
                    char c4;
                    byte h1;
                    byte h2;
                    byte h3;
                    byte h4;
                    // Every group except the last must be four valid characters. Padding is
                    // allowed only in the final group, which is handled after the loop.
                    for (; i < dataLen - 1; i++) {
                        c1 = ch[inPos++];
                        c2 = ch[inPos++];
                        c3 = ch[inPos++];
                        c4 = ch[inPos++];
                        if (!isBase64Char(c1)) {
                            return null;
                        }

                        if (!isBase64Char(c2)) {
                            return null;
                        }

                        if (!isBase64Char(c3)) {
                            return null;
                        }

                        if (!isBase64Char(c4)) {
                            return null;
                        }

                        h1 = DECODE_TABLE[c1];
                        h2 = DECODE_TABLE[c2];
                        h3 = DECODE_TABLE[c3];
                        h4 = DECODE_TABLE[c4];
                        // Reverses the encode packing. Example: T, W, F, u = 19, 22, 5, 46 gives
                        // 19<<2 | 22>>4 = 77, (22&15)<<4 | 5>>2 = 97, and 5<<6 | 46 = 366, which
                        // is stored as the byte 110.
                        result[outPos++] = (byte) (h1 << 2 | h2 >> 4);
                        result[outPos++] = (byte) ((h2 & 15) << 4 | h3 >> 2 & 15);
                        result[outPos++] = (byte) (h3 << 6 | h4);
                    }

                    // process the last 4 char.
                    c1 = ch[inPos++];
                    c2 = ch[inPos++];

                    if (!isBase64Char(c1)) {
                        return null;
                    }

                    if (!isBase64Char(c2)) {
                        return null;
                    }

                    h1 = DECODE_TABLE[c1];
                    h2 = DECODE_TABLE[c2];
                    c3 = ch[inPos++];
                    c4 = ch[inPos++];

                    // first 2 char and last 2 char are isBase64Char
                    if (isBase64Char(c3) && isBase64Char(c4)) {
                        h3 = DECODE_TABLE[c3];
                        h4 = DECODE_TABLE[c4];
                        result[outPos++] = (byte) (h1 << 2 | h2 >> 4);
                        result[outPos++] = (byte) ((h2 & 15) << 4 | h3 >> 2 & 15);
                        result[outPos++] = (byte) (h4 | h3 << 6);
                    }
                    // last 2 isPadding
                    else if (isPadding(c3) && isPadding(c4)) {
                        // With "==", only the top 2 bits of h2 carry data. Nonzero low bits mean
                        // non-canonical input, which is rejected.
                        if ((h2 & 15) != 0) {
                            return null;
                        }

                        // After the loop, i = dataLen − 1 and outPos = i × 3, so the trimmed array
                        // holds the earlier groups plus one final byte.
                        byte[] tmp = new byte[i * 3 + 1];
                        System.arraycopy(result, 0, tmp, 0, i * 3);
                        tmp[outPos] = (byte) (h1 << 2 | h2 >> 4);
                        result = tmp;
                    }
                    // the last one is isPadding
                    else if (!isPadding(c3) && isPadding(c4)) {
                        h3 = DECODE_TABLE[c3];
                        // With a single "=", only 4 of h3's 6 bits carry data, so its low 2 bits
                        // must be zero.
                        if ((h3 & 3) != 0) {
                            return null;
                        }

                        byte[] tmp = new byte[i * 3 + 2];
                        System.arraycopy(result, 0, tmp, 0, i * 3);
                        tmp[outPos] = (byte) (h1 << 2 | h2 >> 4);
                        tmp[outPos + 1] = (byte) ((h2 & 15) << 4 | h3 >> 2 & 15);
                        result = tmp;
                    } else {
                        // Any other mix, such as "=" followed by a data character, is malformed
                        // and makes the result null.
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    private static boolean isBase64Char(char c) {
        return c < 128 && DECODE_TABLE[c] != -1;
    }
}
