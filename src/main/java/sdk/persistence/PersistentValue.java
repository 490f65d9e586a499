/*
 * Caches one preference entry in memory and mirrors it to SharedPreferences taken from a Future,
 * using a ValueCodec to convert between stored text and T. getValue loads lazily and setValue
 * writes through. Both methods lock on the future object, so every value built on the same future
 * serializes its access, and each blocks in get() until the preferences are open.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import app.log.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class PersistentValue<T>
{

  /**
   * The in-memory copy. While it is null, every getValue call goes back to storage.
   */
  public volatile T value;
  public final ValueCodec<T> codec;
  public final Future<SharedPreferences> preferencesFuture;
  public final String key;

  public PersistentValue(Future<SharedPreferences> preferencesFuture, String key, ValueCodec<T> codec) {
    this.preferencesFuture = preferencesFuture;
    this.codec = codec;
    this.key = key;
  }

  public void setValue(T newValue) {
    // This is assigned before locking, so readers see the new value even when the preferences
    // cannot be obtained and nothing is written.
    value = newValue;
    synchronized (preferencesFuture) {
      SharedPreferences preferences = null;
      try {
        preferences = preferencesFuture.get();
      } catch (ExecutionException e) {
        Logger.logInfoThrowable("SE.PersistentIdentity", "Cannot read distinct ids from sharedPreferences.", e.getCause());
      } catch (InterruptedException e) {
        Logger.logInfoThrowable("SE.PersistentIdentity", "Cannot read distinct ids from sharedPreferences.", e);
      }
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        // Null is swapped for the codec default. If that default is also null, putString with null
        // removes the key, as the SharedPreferences contract specifies.
        if (value == null) {
          value = codec.defaultValue();
        }
        editor.putString(key, codec.encode(value));
        editor.apply();
      }
    }
  }

  // Loads the stored value on first access; a missing entry falls back to the codec default and is written back.
  public T getValue() {
    if (value == null) {
      synchronized (preferencesFuture) {
        String storedValue = null;
        try {
          SharedPreferences preferences = preferencesFuture.get();
          if (preferences != null) {
            storedValue = preferences.getString(key, null);
          }
        } catch (ExecutionException e) {
          Logger.logInfoThrowable("SE.PersistentIdentity", "Cannot read distinct ids from sharedPreferences.", e.getCause());
        } catch (InterruptedException e) {
          Logger.logInfoThrowable("SE.PersistentIdentity", "Cannot read distinct ids from sharedPreferences.", e);
        }
        if (storedValue == null) {
          value = codec.defaultValue();
          // This calls setValue while already holding the same monitor, which Java allows because
          // locks are reentrant. With a null default, this removes the key and leaves value null.
          setValue(value);
        } else {
          value = codec.decode(storedValue);
        }
      }
    }
    return value;
  }

  public interface ValueCodec<E> {
    E decode(String value);

    String encode(E value);

    E defaultValue();
  }
}
