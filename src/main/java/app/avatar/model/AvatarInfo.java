/*
 * Value holder for an avatar url, key, prevKey and color whose equals, hashCode and toString cover
 * all four fields, so two instances with the same values compare equal and hash alike.
 */
package app.avatar.model;

import kotlin.jvm.internal.Intrinsics;

public final class AvatarInfo {
    public String url;
    public String key;
    public String prevKey;
    public int color;

    public AvatarInfo(String url, String key, String prevKey, int color) {
        this.url = url;
        this.key = key;
        this.prevKey = prevKey;
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    public final String getKey() {
        return key;
    }

    public final String getPrevKey() {
        return prevKey;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AvatarInfo)) return false;

        AvatarInfo other = (AvatarInfo) o;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // value.
        if (!Intrinsics.areEqual(this.url, other.url)) return false;
        if (!Intrinsics.areEqual(this.key, other.key)) return false;
        if (!Intrinsics.areEqual(this.prevKey, other.prevKey)) return false;
        return this.color == other.color;
    }

    @Override
    public int hashCode() {
        // Null strings add 0 and Integer.hashCode returns color itself, so all-null strings with
        // color 5 give 0*31+0, then 0*31+0, then 0*31+5 = 5.
        int hash = (url != null) ? url.hashCode() : 0;
        hash = hash * 31 + ((key != null) ? key.hashCode() : 0);
        hash = hash * 31 + ((prevKey != null) ? prevKey.hashCode() : 0);
        hash = hash * 31 + Integer.hashCode(color);
        return hash;
    }

    @Override
    public String toString() {
        return "AvatarInfo(url=" + url + ", key=" + key + ", prevKey=" + prevKey + ", color=" + color + ")";
    }
}
