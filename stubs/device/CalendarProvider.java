// Stand-in for the device's calendar content provider (authority com.android.calendar), which
// Robolectric lacks: calendars, events and reminders kept in an in-memory SQLite database.
// Tests and the example register it with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type, name,"
                + " calendar_displayName, ownerAccount, calendar_access_level INTEGER, visible INTEGER, sync_events, calendar_timezone)");
        db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id, title, description,"
                + " eventLocation, dtstart INTEGER, dtend INTEGER, eventTimezone, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes, method)");
        return true;
    }

    /**
     * Only the first path segment is read, so an id on the URI is ignored and the selection alone
     * picks the rows; the real provider limits the call to that row.
     */
    private String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are removed at once; the real provider marks an app's deleted events deleted=1
        // instead.
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // The real provider returns a MIME type here.
        return null;
    }
}
