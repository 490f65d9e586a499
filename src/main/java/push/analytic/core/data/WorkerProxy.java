/*
 * Process-wide hub for handling push messages in the background. initWorkManager stores the
 * application context, obtains or initializes the WorkManager and creates the reporter. Until it
 * runs, enqueueWork drops requests and handleWork skips the report. enqueueWork packs a PushData
 * into a one-time BackgroundWorker request, and handleWork reports the arrival and then updates
 * the badge from the stored count.
 */
package push.analytic.core.data;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.dorratro.core.plugin.push_message_analytic.worker.BackgroundWorker;

import badge.BadgeUtil;

import app.push.analytic.xm.PrefsStore;
import app.log.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class WorkerProxy {
    public static BylinkReporter reporter;
    public static Context appContext;
    public static WorkManager workManager;
    public static final WorkerProxy INSTANCE = new WorkerProxy();

    /**
     * Does nothing when no WorkManager has been set up yet; otherwise it queues one
     * BackgroundWorker run that carries the record's fields as input data.
     */
    public final void enqueueWork(PushData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        WorkManager workManagerLocal;
        if ((workManagerLocal = workManager) != null) {
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(BackgroundWorker.class);
            builder.setInputData(data.toInputData());
            workManagerLocal.enqueue(builder.build());
        }
    }

    /**
     * Skipped when no context has been stored or BadgeUtil reports no badge support.
     */
    public final void applyBadgeCount() {
        // Badge failures are ignored.
        try {
            Context workerAppContext = appContext;
            if (workerAppContext != null) {
                if (BadgeUtil.isBadgeSupported(workerAppContext)) {
                    PrefsStore prefsStore = PrefsStore.INSTANCE;
                    Context context = workerAppContext.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
                    int count = prefsStore.getInt("push_badge_count_key", context);
                    // Shows the stored count plus one, so 3 stored gives a badge of 4; this method
                    // only reads the key and does not write it.
                    BadgeUtil.applyCount(workerAppContext, ++count);
                    Logger.INSTANCE.info("PMA-WorkerProxy", "onHandleWork applyCount count:" + count);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Synchronized so that concurrent first calls create the WorkManager and reporter only once;
     * the application context is replaced on every call, even when already initialized.
     */
    public final synchronized void initWorkManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context.getApplicationContext();
        if (workManager != null) {
        } else {
            WorkManager manager = null;
            Logger.INSTANCE.info("PMA-WorkerProxy", "WorkManager.initialize...");
            if (workManager == null) {
                try {
                    manager = WorkManager.getInstance(context);
                } catch (IllegalStateException e) {
                    WorkManager.initialize(context, new Configuration.Builder().build());
                    manager = WorkManager.getInstance(context);
                }
                workManager = manager;
            }

            if (reporter == null) {
                reporter = new BylinkReporter();
            }

            Logger.INSTANCE.info("PMA-WorkerProxy", "WorkManager.initialize...success");
        }
    }

    /**
     * Reports the arrival through the reporter when initWorkManager has created one, then updates
     * the badge; it returns true whenever the report call does not throw, since badge errors are
     * swallowed.
     */
    public final boolean handleWork(PushData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Logger.INSTANCE.info("PMA-WorkerProxy", "onHandleWork");
        BylinkReporter handler = reporter;
        if (handler != null) {
            handler.reportPushArrival(data);
        }

        this.applyBadgeCount();
        return true;
    }
}
