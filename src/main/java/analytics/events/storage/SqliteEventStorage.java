/*
 * SQLite implementation of the event storage operations. Inserts first try to free room, then
 * store the payload with the current time and the column's default flush status of 0. Fetching
 * reads the oldest pending rows, collects their ids and payloads, and at once marks them as taken,
 * so a later fetch skips them until they are deleted or reset to pending.
 */
package analytics.events.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that defines operations to be carried out on stored events.
 */
public class SqliteEventStorage extends EventStorage {

    public SqliteEventStorage(final Context context, final String instanceId) {
        super(context, instanceId);
        logTag = SqliteEventStorage.class.getSimpleName();
    }

    @Override
    public void removeEvents(final String table, final String eventId) {
        super.removeEvents(table, eventId);
    }

    @Override
    public int insertEvent(final String table, final byte[] payload) {
        try {
            // makeSpace returns 0 when the file is under the size limit or room was made; anything
            // else aborts the insert with -2.
            if (makeSpace(table) != 0) {
                return -2;
            }
            final ContentValues values = new ContentValues();
            values.put(EventDatabaseHelper.COL_DATA, payload);
            values.put(EventDatabaseHelper.COL_CREATED, System.currentTimeMillis());
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, which is
            // mapped to the -1 result.
            final long newId = getDatabase().insert(table,
                    EventDatabaseHelper.COL_ID, values);
            if (- 1 == newId) {
                return -1;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            return -1;
        }
        return 0;
    }

    @Override
    public EventBatch fetchBatch(final String table, final int count) {
        Cursor c = null;
        final List<String> idList = new ArrayList<>();
        final List<byte[]> blobs = new ArrayList<>();
        final EventBatch b = new EventBatch();
        String lastId = null;
        try {
            try {
                // Only pending rows (flush_status 0) are read, oldest first; the LIMIT clause is
                // appended to the ORDER BY text, so a count of 100 yields ORDER BY created_at ASC
                // LIMIT 100.
                c = getDatabase().query(table, null,
                        EventDatabaseHelper.COL_FLUSH_STATUS + " = ?",
                        new String[]{"0"}, null, null, EventDatabaseHelper.COL_CREATED + " ASC " + "LIMIT " + count);
                String lastRowId = null;
                if (c != null) {
                    while (c.moveToNext()) {
                        try {
                            // When limit x is applied, the query returns first x rows that match the query
                            if (c.isLast()) {
                                lastRowId = c.getString(c.getColumnIndex(EventDatabaseHelper.COL_ID));
                            }
                            final byte[] payload = c.getBlob(c.getColumnIndex(EventDatabaseHelper.COL_DATA));
                            // Rows with a null payload are skipped, so their ids are neither
                            // returned nor marked; the last row's id is still captured before this
                            // check.
                            if (payload != null) {
                                idList.add(c.getString(c.getColumnIndex(EventDatabaseHelper.COL_ID)));
                                blobs.add(payload);
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
                // Marking runs even for an empty list, where it does nothing; the ids are set to 1
                // before the caller has sent anything, and resetFlushStatus on the next open puts
                // them back to 0 if they are never removed.
                markFlushed(table, new HashSet<>(idList), true);
                // The last id is only kept when the whole batch was read without a database error
                lastId = lastRowId;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (SQLiteException sqlEx) {
            Logger.logException(sqlEx);
        }
        b.ids = idList;
        if (lastId != null) {
            b.lastId = lastId;
            b.payloads = blobs;
        }
        return b;
    }

    @Override
    public void markFlushed(final String table, final Set<String> ids, final boolean status) {
        try {
            for (final String id : ids) {
                final ContentValues values = new ContentValues();
                // true stores 1 (taken) and false stores 0 (pending again); each id gets its own
                // update, and an exception stops the remaining updates.
                values.put(EventDatabaseHelper.COL_FLUSH_STATUS, (status ? 1 : 0));
                getDatabase().update(table, values, " _id = ? ", new String[]{id});
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
