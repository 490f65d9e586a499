/*
 * Contract for one output format: compress writes the encoded image to the stream, and getType
 * gives the key HandlerRegistry stores it under.
 */
package com.calbetor.imagecompress.format;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public interface ImageCompressor {
    void compress(Context context, byte[] bytes, OutputStream os, int x, int y, int quality, int rotation, boolean keepExif, int inSampleSize) throws IOException;

    int getType();
}
