/*
 * Front end over SqliteEventStorage that reports the pending-event count after each insert or
 * removal. Insert failures pass through unchanged as negative codes: -1 when the row could not be
 * written and -2 when no room could be made. Batches are served only for the events table.
 */
package analytics.events.storage;

import android.content.Context;

import java.util.Set;

/**
 * Provides basic database operations for the events.
 */
public class EventStore {

    public final EventStorage storage;

    public final InstanceHolder holder;

    /**
     * Constructor.
     *
     * @param ctx Application context
     * @param instanceId instance identifier
     * @param sourceId source identifier used for the database name
     */
    public EventStore(final Context ctx, final String instanceId, final String sourceId) {
        // Every EventStore shares the one process-wide InstanceHolder.
        holder = InstanceHolder.getInstance(instanceId);
        storage = new SqliteEventStorage(ctx.getApplicationContext(), sourceId);
    }

    public int addEvent(final String table, final byte[] blob) {
        final int retval = storage.insertEvent(table, blob);
        return retval == 0 ? storage.countPending(table) : retval;
    }

    public int removeEvents(final String table, final Set<String> ids) {
        storage.removeEventIds(table, ids);
        return storage.countPending(table);
    }

    public EventStorage.EventBatch takeBatch(final String tableName, final int batchSize) {
        EventStorage.EventBatch b = null;
        // Any other table name yields null instead of a batch.
        if (EventDatabaseHelper.DB_TABLE.equals(tableName)) {
            b = storage.fetchBatch(tableName, batchSize);
        }
        return b;
    }

    public void markFlushed(final String tableName, final Set<String> ids, final boolean status) {
        storage.markFlushed(tableName, ids, status);
    }
}
