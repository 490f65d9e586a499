/*
 * Opens a named SharedPreferences file on a background thread and hands back a Future for it.
 * openPreferences wraps a PrefsOpener in a FutureTask, runs it on this loader's executor and
 * returns the task. Callers block in get() only until the file has been opened.
 */
package sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PrefsLoader
{
  /**
   * Each loader owns one worker thread, so its open requests run one at a time in submission
   * order.
   */
  public final Executor loadStoredPreferencesExecutor = Executors.newSingleThreadExecutor();

  public Future<SharedPreferences> openPreferences(final Context context, String prefsName) {
    final FutureTask<SharedPreferences> preferencesFutureTask = new FutureTask<>(
        new PrefsOpener(context, prefsName));
    loadStoredPreferencesExecutor.execute(preferencesFutureTask);
    return preferencesFutureTask;
  }

  public static class PrefsOpener implements Callable<SharedPreferences> {
    public final Context context;
    public final String prefsName;

    public PrefsOpener(Context context, String prefsName) {
      this.context = context;
      this.prefsName = prefsName;
    }

    @Override
    public SharedPreferences call() {
      return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
  }
}
