package com.calbetor.imagecompress;

/**
 * The image-compress plugin's log switch, the one member of it the tree reads (log.Logger).
 * Nothing turns it on, so that Logger stays quiet.
 */
public final class ImageCompressPlugin {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public boolean isLogEnabled() {
            return false;
        }
    }
}
