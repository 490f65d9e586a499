/*
 * Byte-level utilities that compare ranges of two arrays, check an offset and count against a
 * size, and swap the byte order of int and short values.
 */
package okio;

import kotlin.jvm.internal.Intrinsics;

public final class ByteOpsKt {
    public static final boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // No bounds are checked, so callers must make sure both ranges fit; a byteCount of 0
        // returns true.
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either one is, which catches both in one
        // test, and comparing size - offset with byteCount avoids overflowing offset + byteCount.
        // For example, size 10, offset 8 and byteCount 3 fail because 2 < 3.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            StringBuilder sb = new StringBuilder();
            sb.append("size=");
            sb.append(size);
            sb.append(" offset=");
            sb.append(offset);
            sb.append(" byteCount=");
            sb.append(byteCount);
            throw new ArrayIndexOutOfBoundsException(sb.toString());
        }
    }

    public static final int reverseBytesInt(int i) {
        // Each byte moves to its mirrored position, so 0x11223344 becomes 0x44332211.
        return (i & 255) << 24 | ((i & 0xff000000) >>> 24 | (i & 0xff0000) >>> 8 | (i & 0xff00) << 8);
    }

    public static final short reverseBytesShort(short s) {
        // The high byte shifts down and the low byte shifts up, so 0x1122 becomes 0x2211.
        int out = (((int) s & 65535) >>> 8) | ((((int) s & 65280) >>> 8) | ((((int) s & 255) << 8) | (((int) s & 255) << 8)));
        return (short) out;
    }
}
