/*
 * Owns the SQLite schema for stored events: one table holding each event's payload blob, creation
 * time in milliseconds and a flush flag, plus an index on the creation time. Creating or upgrading
 * the database builds the table and index, and an upgrade also adds the flush column when an older
 * table lacks it. Every open turns on write-ahead logging and sets rows marked as taken (1) back
 * to pending (0), so events fetched but never removed before the process ended are offered again.
 */
package analytics.events.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.Logger;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_TABLE = "events";

    public static final String COL_ID = "_id";

    public static final String COL_DATA = "data";

    public static final String COL_CREATED = "created_at";

    public static final String COL_FLUSH_STATUS = "flush_status";

    /**
     * Version 2 is the schema with the flush_status column; resetFlushStatus and onUpgrade both
     * key off versions above 1.
     */
    public static final int DB_VERSION = 2;

    /**
     * Both statements use IF NOT EXISTS, so running them against a database that already has the
     * table or index does nothing; onUpgrade relies on that.
     */
    public static final String CREATE_TABLE_SQL = formatTableCreateSql(DB_TABLE,
            COL_DATA, COL_CREATED, COL_FLUSH_STATUS);

    public static final String CREATE_INDEX_SQL = formatTableIndexSql(DB_TABLE, COL_CREATED);


    public EventDatabaseHelper(final Context context, final String dbName, final String key) {
        super(context, dbName, null, DB_VERSION);
    }

    private static String formatTableCreateSql(final String dbTable, final String colData,
                                               final String colTs, final String colStatus) {
        return String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " %s BLOB NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0);",
                dbTable, colData, colTs, colStatus);
    }

    private static String formatTableIndexSql(final String dbTable, final String colTs) {
        return String.format("CREATE INDEX IF NOT EXISTS time_idx ON %s (%s);", dbTable, colTs);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.logMessage("SEPB.SQLiteHelper", "Creating a new DB");
        createTables(db);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        if (! db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        }
        // SQLiteOpenHelper calls onOpen after onCreate or onUpgrade has run and the version has
        // been set, so the version read inside is the current one.
        resetFlushStatus(db);
    }

    public final void createTables(final SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
            db.execSQL(CREATE_INDEX_SQL);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public final void resetFlushStatus(final SQLiteDatabase db) {
        // A version 1 table has no flush_status column, so the update is only attempted from
        // version 2 on.
        if (db.getVersion() > 1) {
            try {
                db.execSQL("UPDATE " + DB_TABLE + " SET " + COL_FLUSH_STATUS + " = 0" + " WHERE " + COL_FLUSH_STATUS + " = 1");
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.logMessage("SEPB.SQLiteHelper", "Upgrading app, replacing DB");
        try {
            createTables(db);
            // The column is added with DEFAULT 0 so rows kept from a version 1 table count as
            // pending; the existence check skips the ALTER when createTables has just built the
            // table with the column already.
            if (newVersion > 1 && !columnExists(db, DB_TABLE, COL_FLUSH_STATUS)) {
                db.execSQL("ALTER TABLE " + DB_TABLE + " ADD COLUMN  flush_status"
                        + " INTEGER NOT NULL DEFAULT 0");
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Method to check if column exists in the table.
     *
     * @param db database object
     * @param tableName table name
     * @param columnName name of the column to check for existence
     * @return boolean value indicating the column exists
     */
    public final boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName) {
        boolean isExists = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, yet the cursor still carries the table's column names,
            // which getColumnIndex searches, giving -1 for a missing name. If the query throws,
            // for example because the table is absent, the result stays false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                isExists = (cursor.getColumnIndex(columnName) != -1);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            try {
                if (cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return isExists;
    }

}
