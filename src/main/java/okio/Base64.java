/*
 * Encodes byte arrays as Base64 text with either the standard alphabet or the URL-safe one, both
 * built once in the static initializer. encode walks the input in 3-byte groups and emits four
 * 6-bit alphabet lookups per group, then handles a trailing one or two bytes with padding.
 * encode$default fills in the standard alphabet when the caller leaves the map out.
 */
package okio;

import kotlin.jvm.internal.Intrinsics;

public final class Base64 {
    public static final byte[] BASE64_ALPHABET;
    public static final byte[] BASE64_URL_ALPHABET;

    static {
        ByteString.Companion companion = ByteString.Companion;
        // The two alphabets differ only in their last two symbols: '+' and '/' here, '-' and '_'
        // in the URL variant.
        BASE64_ALPHABET = companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        BASE64_URL_ALPHABET = companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").toByteArray();
    }

    // Encodes the bytes with the given alphabet, padding the last group with '='.
    public static final String encode(byte[] data, byte[] map) {
        int s1;
        int s2;
        int s3;
        Intrinsics.checkNotNullParameter(data, "$receiver");
        Intrinsics.checkNotNullParameter(map, "map");
        // The output length rounds the input up to whole groups of three, with four characters per
        // group; 4 input bytes give ((4+2)/3)*4 = 8 characters.
        byte[] out = new byte[(((data.length + 2) / 3) * 4)];
        // end is the length cut down to a multiple of three, so the loop handles only complete
        // groups; for 4 bytes end is 3, and one byte is left for the switch.
        int end = data.length - (data.length % 3);
        int index = 0;
        int i = 0;
        while (index < end) {
            int index2 = index + 1;
            int b0 = data[index];


            int index3 = index2 + 1;
            int b1 = data[index2];
            index = index3 + 1;
            int b2 = data[index3];
            int o = i + 1;
            // Masking with 255 reads the signed byte as 0..255, so a byte of -1 gives index 63
            // rather than a negative index.
            out[i] = map[(b0 & 255) >> 2];
            i = o + 1;
            out[o] = map[(((b0 & 3) << 4) | ((b1 & 255) >> 4))];
            s3 = i + 1;
            out[i] = map[(((b1 & 15) << 2) | ((b2 & 255) >> 6))];

            i = s3 + 1;
            out[s3] = map[b2 & 63];
        }
        // One leftover byte gives two symbols and two '=' (61); two leftover bytes give three
        // symbols and one '='; with zero leftover nothing more is written.
        switch (data.length - end) {
            case 1:
                int b01 = data[index];
                s1 = i + 1;
                out[i] = map[(b01 & 255) >> 2];
                s2 = s1 + 1;
                out[s1] = map[((b01 & 3) << 4)];

                byte b = (byte) 61;
                out[s2] = b;
                out[s2 + 1] = b;
                break;
            case 2:
                s1 = index + 1;
                int b02 = data[index];
                int b12 = data[s1];
                s1 = i + 1;
                out[i] = map[(b02 & 255) >> 2];
                s2 = s1 + 1;
                out[s1] = map[(((b02 & 3) << 4) | ((b12 & 255) >> 4))];
                s1 = s2 + 1;
                out[s2] = map[((b12 & 15) << 2)];

                out[s1] = (byte) 61;
                break;
        }
        return ByteArrayStringKt.bytesToString(out);
    }

    public static String encode$default(byte[] data, byte[] map, int mask, Object unused) {
        // When bit 0 of mask is set, the map argument was omitted and the standard alphabet
        // replaces it.
        if ((mask & 1) != 0) {
            map = BASE64_ALPHABET;
        }
        return encode(data, map);
    }
}
