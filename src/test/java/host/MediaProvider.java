/*
 * Keeps media entries as in-memory rows of ContentValues: insert appends a row and fills in its
 * path, date and id, query filters rows with matches, orders them with compare and copies the
 * asked columns into a cursor, and openFile opens the file a row's _data names. Ids are 1-based
 * positions in the list, which is only ever appended to, so an id keeps referring to the same row.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: a list of entries in
 * shared storage, each a file under the external storage directory. Selections are terms joined by AND
 * (column =, <, <=, >, >= value, or column IN (values)); ORDER BY one column. Host part, not app logic.
 */
public final class MediaProvider extends ContentProvider {
    /**
     * Column, operator and value of one AND term; <= and >= are tried before < and >, since
     * otherwise "size <= 5" could match as < with the value "= 5", which matches() would accept.
     */
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|<=|>=|<|>|(?i:in))\\s*(.+?)\\s*");
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            // A fresh argument iterator for each row, because matches consumes one argument for
            // each ? it reaches; a null selection keeps every row.
            if (selection == null || matches(row, selection, args == null ? null : Arrays.asList(args).iterator())) found.add(row);
        }
        if (sortOrder != null) {
            // Only the first word names the column; a second word equal to DESC, in any case,
            // reverses the order.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> by = Comparator.comparing(r -> r.getAsString(order[0]), Comparator.nullsFirst(MediaProvider::compare));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] cells = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) cells[i] = row.get(projection[i]);
            cursor.addRow(cells);
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, Iterator<String> args) {
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) throw new IllegalArgumentException("selection not understood: " + term);
            String have = row.getAsString(m.group(1));
            String op = m.group(2).toLowerCase();
            if (op.equals("in")) {
                boolean any = false;
                // Parentheses and spaces are stripped before splitting, so "(1, 2, ?)" gives 1, 2
                // and a placeholder; a row lacking the column matches no IN term.
                for (String v : m.group(3).replaceAll("[()\\s]", "").split(",")) {
                    any |= have != null && compare(have, v.equals("?") ? args.next() : v) == 0;
                }
                if (!any) return false;
                continue;
            }
            // The argument is taken before the null check, so a row lacking the column still
            // consumes its ?; a literal loses one pair of surrounding single quotes, e.g. 'Music/'
            // becomes Music/.
            String v = m.group(3).equals("?") ? args.next() : m.group(3).replaceAll("^'|'$", "");
            if (have == null) return false;
            int c = compare(have, v);
            // Example: duration >= ? with the argument 60000 on a row whose duration is 180000
            // gives c > 0, so the term holds; the last branch is >=, the only operator left.
            boolean ok = op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
            if (!ok) return false;
        }
        return true;
    }

    /** Numbers by value, text as text. */
    private static int compare(String a, String b) {
        try {
            // Numeric when both sides parse, so "10" sorts after "9"; if either fails, both are
            // compared as text, where "10" comes before "9".
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException text) {
            return a.compareTo(b);
        }
    }

    /** A new entry; without _data its file goes to relative_path/_display_name in shared storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if (v.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String dir = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File file = new File(new File(root(), dir == null ? "" : dir), v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            v.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        if (v.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) == null) {
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        // The id is the new row's 1-based position, the same number the returned URI ends with.
        v.put(MediaStore.MediaColumns._ID, (long) rows.size() + 1);
        rows.add(v);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** Shared storage; Robolectric puts the public directories (Music, Download…) here. */
    static File root() {
        return Environment.getExternalStoragePublicDirectory("");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > rows.size()) throw new FileNotFoundException(uri.toString());
        File file = new File(rows.get((int) id - 1).getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        try {
            // Parent directories and an empty file are made first, so opening works for an entry
            // inserted without creating its file; an existing file is left as it is.
            file.createNewFile();
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so the I/O failure travels in its
            // message.
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
