/*
 * Stands in for the media provider with an in-memory SQLite images table. install registers it
 * under the "media" authority. add inserts rows through the content resolver and can write a small
 * JPEG at the row's _data path. The app's queries, file opens and deletes then reach that table. A
 * row added with onDisk false still lists, but opening it fails because its file is absent.
 */
package com.solvenor.catcamera;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** MediaStore's images table for tests: rows the app queries, opens and deletes, each with a JPEG on disk. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate, so it exists only once install has run, and each install starts with an
     * empty table.
     */
    public SQLiteDatabase db;

    /** Registers the provider under the "media" authority for this test. */
    public static FakeMediaStore install() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    /** Adds a row (and, when onDisk, a 30x20 JPEG at its _data path); returns its content URI. */
    public static Uri add(Application app, String name, String bucket, long dateAdded, boolean onDisk) throws IOException {
        // The path is filesDir/bucket/name, and it is stored as _data even when onDisk is false.
        File file = new File(app.getFilesDir(), bucket + "/" + name);
        if (onDisk) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("_data", file.getPath());
        values.put("_size", 2048);
        values.put("bucket_display_name", bucket);
        values.put("date_added", dateAdded);
        // Going through the resolver lets insert below assign the _id, so the returned URI ends
        // with it, such as …/images/media/1 for the first row.
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // Passing null creates an in-memory database that is gone with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, _size INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    private static String byId(Uri uri, String selection) {
        return uri.getPathSegments().size() == 4 ? "_id = " + uri.getLastPathSegment() : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Thumbnail queries get an empty cursor with the requested columns, so no thumbnail row is
        // ever found.
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // no thumbnails: Glide decodes the image itself
        }
        return db.query("images", projection, byId(uri, selection), args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Reuses query, so item and collection URIs both resolve. Only the first row's _data is
        // opened, always read-only whatever mode is asked, and no row gives FileNotFoundException.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new rowid becomes the URI's last segment, which byId later reads back.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Uses only the selection and args; unlike query, it reads no id from the URI.
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, the format add writes.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report zero rows.
        return 0;
    }
}
