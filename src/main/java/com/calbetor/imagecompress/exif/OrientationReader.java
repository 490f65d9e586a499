/*
 * Reads the EXIF rotation of an encoded image held in memory as degrees such as 0, 90, 180 or 270,
 * and falls back to 0 when the data cannot be read.
 */
package com.calbetor.imagecompress.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import androidx.exifinterface.media.ExifInterface;

import kotlin.jvm.internal.Intrinsics;

public final class OrientationReader {
   public static final OrientationReader INSTANCE = new OrientationReader();

   public final int readOrientation(final byte[] _bytes) throws IOException {
      ExifInterface reader = new ExifInterface(new ByteArrayInputStream(_bytes));
      return reader.getRotationDegrees();
   }

   /**
    * A null array is rejected before the try. Any failure while parsing, including IOException on
    * bytes that are not an image, yields 0, meaning no rotation.
    */
   public final int orientationOrDefault(final byte[] _bytes) {
      Intrinsics.checkNotNullParameter(_bytes, "_bytes");
      int orientation;

      try {
         orientation = readOrientation(_bytes);
      } catch (Exception e) {
         orientation = 0;
      }
      return orientation;
   }
}
