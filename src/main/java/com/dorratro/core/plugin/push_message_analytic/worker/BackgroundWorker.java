/*
 * Runs as a WorkManager coroutine job. It rebuilds a PushData from the job's input Data and passes
 * it to WorkerProxy.handleWork on the worker's thread. The job fails when the input cannot be
 * turned back into a PushData, and succeeds otherwise.
 */
package com.dorratro.core.plugin.push_message_analytic.worker;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import app.log.Logger;
import push.analytic.core.data.PushData;
import push.analytic.core.data.WorkerProxy;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundWorker extends CoroutineWorker {
  @NotNull
  public static final Companion Companion = new Companion(null);

  public BackgroundWorker(@NotNull Context ctx, @NotNull WorkerParameters params) {
    super(ctx, params);
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(params, "params");
  }

  @Nullable
  @Override
  public Object doWork(@NotNull Continuation<? super Result> continuation) {
    Data inputData = getInputData();
    Intrinsics.checkNotNullExpressionValue(inputData, "inputData");
    // A null result means the input could not be read. The job then ends with failure, which
    // WorkManager does not retry, and the raw input is logged.
    PushData pushData = PushData.Companion.fromInputData(inputData);
    if (pushData == null) {
      Logger.INSTANCE.info("PMA-BackgroundWorker", "doWork failed at " + getInputData());
      Result failure = Result.failure();
      Intrinsics.checkNotNullExpressionValue(failure, "failure()");
      return failure;
    }
    // Success is reported once handleWork returns, whatever it did. An exception from it
    // propagates to WorkManager instead.
    WorkerProxy.INSTANCE.handleWork(pushData);
    Result success = Result.success();
    Intrinsics.checkNotNullExpressionValue(success, "success()");
    return success;
  }

  /**
   * The companion holds no members; the marker constructor only delegates to the no-argument one.
   */
  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
