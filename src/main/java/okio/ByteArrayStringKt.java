/*
 * Small shared helpers: an array copy with null checks, and UTF-8 conversion in both directions
 * between String and byte arrays; Base64.encode uses bytesToString to turn its ASCII output into a
 * String.
 */
package okio;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ByteArrayStringKt {
    public static final void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(dest, "dest");
        // Range errors come from System.arraycopy itself, because no bounds are checked here.
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static final byte[] stringToBytes(String string) {
        Intrinsics.checkNotNullParameter(string, "$receiver");
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        return bytes;
    }

    public static final String bytesToString(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "$receiver");
        // This String constructor replaces malformed UTF-8 sequences instead of rejecting them.
        return new String(bytes, Charsets.UTF_8);
    }
}
