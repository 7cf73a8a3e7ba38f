/*
 * Serves a fixed list of image files as the device's image store. install records the files,
 * registers this provider under the media authority and maps each image's content uri to a stream
 * of its file. query turns the same list into rows. A file's row id is its list position plus one,
 * so the uri registered in install and the _ID column from query agree. The list is static and
 * shared, and each install call replaces it.
 */
package com.android.pwel.pwel.community.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's image store for the tests: rows of image files (_id, _data), read by content uri. */
public class TestMediaStore extends ContentProvider {

    /**
     * Static so that query, on the registered provider, sees what install put here.
     */
    static final List<File> FILES = new ArrayList<>();

    /** Registers the store with the given images, newest first. */
    static void install(File... images) {
        FILES.clear();
        for (File f : images) FILES.add(f);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        for (int i = 0; i < FILES.size(); i++) {
            File f = FILES.get(i);
            // A file that no longer exists yields a null stream instead of an exception.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> {
                        try {
                            return new FileInputStream(f);
                        } catch (FileNotFoundException e) {
                            return null;
                        }
                    });
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < FILES.size(); i++) {
            String path = FILES.get(i).getAbsolutePath();
            if (args != null && !args[0].equals(path)) continue;
            Object[] row = new Object[projection.length];
            for (int j = 0; j < projection.length; j++) {
                // Every column other than _ID receives the path.
                row[j] = MediaStore.Images.Media._ID.equals(projection[j]) ? (Object) (i + 1) : path;
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
