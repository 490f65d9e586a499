/*
 * Writes a value to logcat at info level under a fixed tag, and only while the plugin's log flag
 * is on. A null value, or a toString that returns null, is logged as the text "null".
 */
package com.calbetor.imagecompress.log;

import android.util.Log;

public final class Logger {
   public static final void log(Object value) {
      if(com.calbetor.imagecompress.ImageCompressPlugin.Companion.isLogEnabled()) {
         String message =  "null";
         if(value != null) {
            message = value.toString();
         }
         if(message == null) {  message = "null";   }
         Log.i("flutter_image_compress", message);
      }
   }
}
