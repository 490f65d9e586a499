/*
 * Holds one process-wide LogConfig and a lazily created LogListener that sends every onLog call to
 * Logger.INSTANCE.debug. The getters read the static config on each call and return "" until
 * setLogConfig has stored a config whose field is non-null.
 */
package app.loghelper;

import app.logging.core.LogConfig;
import app.logging.core.LogListener;
import app.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogHelper {
   public static LogConfig logConfig;
   public static final LogHelper INSTANCE;
   /**
    * Created on first access through LogAdapterFactory. kotlin.lazy with no mode argument
    * synchronizes initialization, so every caller gets the same adapter.
    */
   public static final Lazy logAdapterLazy;

   @NotNull
   public final String getLogTag() {
      LogConfig config = logConfig;
      String result;
      if (config != null) {
         String tag = config.getTag();
         if (tag != null) {
            result = tag;
            return result;
         }
      }

      result = "";
      return result;
   }

   @NotNull
   public final String getLogDir() {
      LogConfig config = logConfig;
      String result;
      if (config != null) {
         String dir = config.getDir();
         if (dir != null) {
            result = dir;
            return result;
         }
      }

      result = "";
      return result;
   }

   public final void setLogConfig(@NotNull LogConfig logConfig) {
      // Writes the static field through the instance, so the new config is visible to every
      // caller.
      this.logConfig = logConfig;
   }

   static {
      LogHelper helper = new LogHelper();
      INSTANCE = helper;
      logAdapterLazy = LazyKt.lazy((Function0)LogAdapterFactory.INSTANCE);
   }

   public static final class LogAdapterFactory extends Lambda implements Function0 {
      public static final LogAdapterFactory INSTANCE = new LogAdapterFactory();

      public LogAdapterFactory() {
         super(0);
      }

      @Override
      @NotNull
      public final LogAdapter invoke() {
         return new LogAdapter();
      }

      public static final class LogAdapter implements LogListener {
         @Override
         public void onLog(@NotNull String tag, @NotNull String msg, @Nullable Throwable e) {
            // Every message is written at debug level whatever its origin, and e is passed on even
            // when it is null.
            Logger.INSTANCE.debug(tag, msg, e);
         }
      }
   }
}
