/*
 * Wraps a Flutter MethodChannel.Result so that a reply sent from any thread reaches Dart at most
 * once and always on the main looper. The callback and the replied flag belong to each instance.
 * The main-thread handler and the eight-thread pool, reached through getExecutor or Companion, are
 * shared by all instances.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MainThreadResult {

   public static final Companion Companion = new Companion(null);
   public MethodChannel.Result callback;
   public boolean replied;
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());

   public MainThreadResult(final MethodChannel.Result result) {
      this.callback = result;
   }

   /**
    * Replies only once; the result is delivered on the main thread.
    */
   public final void reply(final Object reply) {
      // A second reply is ignored, because the first one already posted the callback and cleared
      // it.
      if (replied) {
         return;
      }

      replied = true;
      final MethodChannel.Result result = callback;
      // Clearing the field drops the reference to the callback once it is posted. deliver skips a
      // null result, which only happens if the constructor was given null.
      callback = null;
      // Send to main thread.
      mainHandler.post(() -> deliver(result, reply));
   }

   public static final ExecutorService getExecutor() {
      return executor;
   }

   /**
    * The pool is static and shared by every instance, so at most eight submitted tasks run at once
    * across the process.
    */
   public static final ExecutorService executor = Executors.newFixedThreadPool(8);

   public static final void deliver(final MethodChannel.Result result, final Object o) {
      if (result != null) {
         result.success(o);
      }
   }


   public static final class Companion {
      public final ExecutorService getExecutor(){
         return MainThreadResult.getExecutor();
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

   }
}
