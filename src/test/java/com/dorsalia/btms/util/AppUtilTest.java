/*
 * Checks that AppUtil.uriToFile returns null when the content Uri's provider answers with an empty
 * cursor.
 */
package com.dorsalia.btms.util;

import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** A provider that has no row for any Uri. */
    public static class EmptyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor has the requested columns but no rows, so any lookup finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contentUriWithNoRowGivesNoFile() {
        // Registered under the authority that the test Uri names, so the query is answered by this
        // provider.
        Robolectric.setupContentProvider(EmptyProvider.class, "empty.provider");
        assertNull(AppUtil.uriToFile(Uri.parse("content://empty.provider/images/1"), RuntimeEnvironment.getApplication()));
    }
}
