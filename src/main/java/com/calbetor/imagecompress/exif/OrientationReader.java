package com.calbetor.imagecompress.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class OrientationReader {
   public static final OrientationReader INSTANCE = new OrientationReader();

   public final int readOrientation(final byte[] _bytes) throws IOException {
      c.o.a.a reader = new c.o.a.a(new ByteArrayInputStream(_bytes));
      return reader.p();
   }

   /**
    * Any exception while reading, such as from malformed or truncated bytes, yields 0 instead of
    * reaching the caller.
    */
   public final int orientationOrDefault(final byte[] _bytes) {
      Intrinsics.f(_bytes, "_bytes");
      int orientation;

      try {
         orientation = readOrientation(_bytes);
      } catch (Exception e) {
         orientation = 0;
      }
      return orientation;
   }
}
