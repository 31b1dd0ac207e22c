package com.cyrevik.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import org.robolectric.Robolectric;

/**
 * A content provider for a test that answers every query with the rows it was given: what the phone's
 * contacts or media store would hold. Register with {@link #serve}.
 */
public class Rows extends ContentProvider {
    private static String[] columns = new String[0];
    private static Object[][] rows = new Object[0][];

    /** Serves these rows under the authority (e.g. "com.android.contacts", "media"). */
    public static void serve(String authority, String[] columns, Object[]... rows) {
        Rows.columns = columns;
        Rows.rows = rows;
        Robolectric.setupContentProvider(Rows.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
