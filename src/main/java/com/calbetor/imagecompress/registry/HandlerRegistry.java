/*
 * Keeps one process-wide table of compressors keyed by their getType value, so callers can look up
 * the compressor for a format number.
 */
package com.calbetor.imagecompress.registry;

import android.util.SparseArray;

import com.calbetor.imagecompress.format.ImageCompressor;

import kotlin.jvm.internal.Intrinsics;

public final class HandlerRegistry {
   public static final SparseArray<ImageCompressor> handlers = new SparseArray<>();
   public static final HandlerRegistry INSTANCE =  new HandlerRegistry();

   public final ImageCompressor getHandler(int format) {
      // Returns null when no compressor is registered for the format.
      return handlers.get(format);
   }

   public final void registerHandler(ImageCompressor handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      // Registering a second compressor with the same type replaces the first.
      handlers.append(handler.getType(), handler);
   }
}
