package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: one table of entries in
 * shared storage, each a file under the external storage directory. Host part, not app logic.
 */
public final class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT, "
                + "date_modified INTEGER, _data TEXT, album TEXT, artist TEXT, mime_type TEXT, duration INTEGER, "
                + "relative_path TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    /** A new entry; without _data its file goes to relative_path/_display_name in shared storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if (v.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String dir = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File file = new File(new File(root(), dir == null ? "" : dir),
                    v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            v.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        if (v.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) == null) {
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, v));
    }

    /** Shared storage; Robolectric puts the public directories (Music, Download…) here. */
    static File root() {
        return Environment.getExternalStoragePublicDirectory("");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[] {"_data"}, "_id = ?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
