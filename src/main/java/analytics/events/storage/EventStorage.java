/*
 * Base for on-device event storage backed by one SQLite database per source key, named se_pb_data_
 * followed by the key. Subclasses supply insertion, batch fetching and flush marking, while this
 * class deletes rows, counts all or pending rows, and frees room once the database file reaches 32
 * MiB. Every operation goes through getDatabase, which reopens the helper if the file has
 * disappeared and returns null when opening fails; the catch blocks around the callers then log
 * the failure and fall back to a default such as 0.
 */
package analytics.events.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.log.Logger;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Database operations for managing stored events.
 */
public abstract class EventStorage {

    public final Context context;

    public final File dbFile;

    public EventDatabaseHelper dbHelper;

    public ContentResolver resolver;

    public String dbName;

    public String sourceKey;

    public String logTag = "SEPB.DataOperation";

    public EventStorage(final Context ctx, final String key) {

        dbName = "se_pb_data_" + key;
        this.context = ctx;
        this.resolver = context.getContentResolver();
        dbFile = context.getDatabasePath(dbName);
        dbHelper = new EventDatabaseHelper(ctx, dbName, key);
        sourceKey = key;

    }

    public abstract int insertEvent(final String table, final byte[] data);

    public void removeEvents(final String table, final String lastId) {
        try {
            // The sentinel DB_DELETE_ALL clears the table; any other value deletes every row whose
            // _id is at most lastId, so a batch ending at id 40 removes all remaining rows with
            // ids 1 to 40.
            if ("DB_DELETE_ALL".equals(lastId)) {
                getDatabase().delete(table, null, null);
            } else {
                getDatabase().delete(table, EventDatabaseHelper.COL_ID + " <= ?", new String[]{lastId});
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void removeEventIds(final String table, final Set<String> ids) {
        try {
            if (ids != null && ! ids.isEmpty()) {
                // One delete runs per id; an exception part way through stops the loop and leaves
                // the remaining ids in place.
                for (final String id : ids) {
                    getDatabase().delete(table, EventDatabaseHelper.COL_ID + " = ?", new String[]{id});
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Delete few events from the storage, so that future operations are successful.
     *
     * @return -2 if storage full
     */
    public int makeSpace(final String table) {
        // Example: with the file at 33,554,432 bytes (32 × 1024 × 1024) or more, up to 100 pending
        // rows are fetched and deleted up to the batch's last id. Null payloads mean nothing could
        // be fetched and the caller gets -2, as it also does when the table is empty afterwards.
        if (isStorageFull()) {
            Logger.logMessage(logTag, "There is not enough space left on the device to store events, so will delete 100 oldest events");
            int toSend = 100;
            EventBatch b = fetchBatch(table, toSend);
            if (b.payloads == null) {
                return -2;
            }
            removeEvents(table, b.lastId);
            if (countEvents(table) <= 0) {
                return - 2;
            }
        }
        return 0;
    }

    public final boolean isStorageFull() {
        return dbFile.exists() && dbFile.length() >= getMaxStorageBytes(context);
    }

    public final long getMaxStorageBytes(final Context context) {
        return 32 * 1024 * 1024L;
    }

    public abstract EventBatch fetchBatch(final String table, final int count);

    public boolean healthy = true;

    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        try {
            if (!databaseFileExists()) {
                // The database file is gone, so close the helper to have it reopened.
                dbHelper.close();
                // Closing the helper drops its cached connection, so the next getWritableDatabase
                // creates a new file and runs onCreate.
                healthy = true;
            }
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Logger.logException(ex);
            healthy = false;
        }

        return db;
    }

    public final boolean databaseFileExists() {
        return context.getDatabasePath(dbName).exists();
    }

    public int countEvents(final String table) {
        return countQuery(table, null, null, null, null);
    }

    public int countQuery(final String table, final String[] columns,
                          final String selection, final String[] selectionArgs, final String orderby) {
        int count = 0;
        try {
            // getCount walks the whole result set of matching rows; any failure, including a null
            // database, leaves the count at 0.
            try (Cursor c = getDatabase().query(table, columns, selection, selectionArgs, null, null, orderby)) {
                if (c != null) {
                    count = c.getCount();
                    c.close();
                }
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return count;
    }

    /**
     * @param table table name
     * @return the number of events not yet marked as flushed
     */
    public int countPending(final String table) {
        return countQuery(table, null, EventDatabaseHelper.COL_FLUSH_STATUS + " = ?", new String[]{"0"}, null);
    }

    public abstract void markFlushed(final String table, final Set<String> ids, final boolean successful);

    /**
     * lastId and payloads stay null unless a fetch found rows and finished without a database
     * error, which is how makeSpace tells a failed or empty fetch apart.
     */
    public static class EventBatch {
        public String lastId = null;
        public List<byte[]> payloads = null;
        public List<String> ids = null;
    }
}
