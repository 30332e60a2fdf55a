/*
 * Drives the multiple-image picker end to end over a fake MediaStore images table.
 * AlbumSelectActivity lists albums after the storage permission, opens ImageSelectActivity for a
 * tapped album, and passes on its result. Type 1 returns one image on a single tap. Type 0
 * collects images up to a limit in a strip and returns them on Done. The camera tile asks for the
 * camera and returns the captured file. Setup registers the provider under the media authority and
 * inserts three rows, and teardown empties FileProvider's static root cache.
 */
package com.darsh.multipleimageselect.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
    /**
     * Returned paths are this prefix plus the row id, so cat1.jpg is .../media/1, dog1.jpg
     * .../media/2 and cat2.jpg .../media/3.
     */
    private static final String MEDIA = "content://media/external/images/media/";

    /** MediaStore's images table, as far as the picker reads it. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * In memory: SQLiteDatabase.create(null) opens no file, so each provider instance starts
         * empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns the picker reads; _id is the integer primary key, so the three
            // inserts get ids 1, 2 and 3 in order.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored; every query reads the images table with the caller's projection,
            // selection, arguments and sort order.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the collection URI with the new row id appended, such as .../media/1 for the
            // first insert.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Returning null and 0 for the other calls is enough, because the picker only queries
            // and the test only inserts.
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

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering under the media authority makes resolver calls on MediaStore image URIs
        // reach this provider.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        // Ids follow insertion order: cat1 is 1, dog1 is 2, cat2 is 3.
        insert("cat1.jpg", "Cats", 100);
        insert("dog1.jpg", "Dogs", 200);
        insert("cat2.jpg", "Cats", 300);
    }

    @After
    public void tearDown() {
        // FileProvider keeps its roots, resolved in this test's data dir, for the whole process.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private void insert(String name, String bucket, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("_data", "/sdcard/" + bucket + "/" + name);
        values.put("bucket_display_name", bucket);
        values.put("date_added", dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Drains the main looper first so the list has laid out; findViewHolderForAdapterPosition
     * returns null for a position with no holder, and this would then throw.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Type 0 is the only mode given a limit extra.
     */
    private AlbumSelectActivity openPicker(int type, int limit) {
        Intent intent = new Intent(app, AlbumSelectActivity.class).putExtra("type", type);
        if (type == 0) {
            intent.putExtra("limit", limit);
        }
        return Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
    }

    /**
     * Maps the returned Image parcelables to their path fields, keeping their order.
     */
    private static ArrayList<String> paths(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : data.<Image>getParcelableArrayListExtra("images")) {
            paths.add(image.path);
        }
        return paths;
    }

    @Test
    public void typeOneListsAlbumsAfterStorageGrantAndOneTapReturnsTheImage() {
        AlbumSelectActivity albums = openPicker(1, 0);
        RecyclerView albumList = albums.findViewById(R.id.recyclerView);
        ShadowActivity.PermissionsRequest request = shadowOf(albums).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Before the grant the list holds one row, the tile at position 0, which the camera test
        // shows to be the camera entry.
        assertEquals(1, albumList.getAdapter().getItemCount());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        albums.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // After the grant there are 3 rows: the camera tile, then Cats at 1 and Dogs at 2.
        assertEquals(3, albumList.getAdapter().getItemCount());
        View cats = row(albumList, 1);
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.text_view_album_name)).getText().toString());
        assertEquals("Dogs", ((TextView) row(albumList, 2).findViewById(R.id.text_view_album_name)).getText().toString());

        cats.performClick();
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        RecyclerView grid = images.findViewById(R.id.recyclerView);
        // The Cats grid shows 3 items for the album's two images.
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 1).performClick();

        assertTrue(images.isFinishing());
        assertEquals(RESULT_OK, shadowOf(images).getResultCode());
        Intent data = shadowOf(images).getResultIntent();
        // Grid position 1 gives id 3, cat2.jpg, and in type 1 this single tap finishes with just
        // that image.
        assertEquals(MEDIA + 3, paths(data).get(0));
        // Handing the child's result back makes the album screen finish with the same list, in the
        // same order.
        shadowOf(albums).receiveResult(open, RESULT_OK, data);
        assertTrue(albums.isFinishing());
        assertEquals(RESULT_OK, shadowOf(albums).getResultCode());
        assertEquals(paths(data), paths(shadowOf(albums).getResultIntent()));
    }

    @Test
    public void typeZeroSelectsUpToTheLimitInTheStripAndDoneReturnsThem() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        AlbumSelectActivity albums = openPicker(0, 2);
        row(albums.findViewById(R.id.recyclerView), 1).performClick();
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(albums).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = images.findViewById(R.id.recyclerView);
        RecyclerView strip = images.findViewById(R.id.rvSelectedImage);

        // With limit 2, rows 1 and 2 fill the limit; tapping row 1 again brings the limit toast
        // and the strip still holds 2.
        row(grid, 1).performClick();
        row(grid, 2).performClick();
        row(grid, 1).performClick();
        assertEquals("You can choose up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(2, strip.getAdapter().getItemCount());
        // Row 1 shows badge 1, its place in the pick order.
        assertEquals("1", ((TextView) row(grid, 1).findViewById(R.id.tvCount)).getText().toString());

        // Strip entry 0 is the first pick, id 3 from grid row 1; deleting it leaves id 1, and
        // tapping row 1 again adds id 3 after it.
        row(strip, 0).findViewById(R.id.imgDel).performClick();
        row(grid, 1).performClick();
        images.findViewById(R.id.btnDone).performClick();

        assertTrue(images.isFinishing());
        assertEquals(RESULT_OK, shadowOf(images).getResultCode());
        ArrayList<String> expected = new ArrayList<>();
        expected.add(MEDIA + 1);
        expected.add(MEDIA + 3);
        // Returned in strip order: id 1 from grid row 2, then id 3 re-added from row 1.
        assertEquals(expected, paths(shadowOf(images).getResultIntent()));
    }

    @Test
    public void cameraTileAsksForTheCameraAndReturnsThePhoto() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        AlbumSelectActivity albums = openPicker(1, 0);
        // Row 0 of the album list is the camera tile, and tapping it asks for CAMERA.
        row(albums.findViewById(R.id.recyclerView), 0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(albums).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        shadowOf(app).grantPermissions(CAMERA);
        albums.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent capture = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target is a FileProvider URI under the app's provider authority.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elrelin.neonphotoeffect.provider", output.getAuthority());

        // A null data intent is fine because the photo goes to the EXTRA_OUTPUT file; the result
        // carries that file's path.
        shadowOf(albums).receiveResult(capture, RESULT_OK, null);
        assertEquals(RESULT_OK, shadowOf(albums).getResultCode());
        String path = paths(shadowOf(albums).getResultIntent()).get(0);
        // The photo file sits in the tmp directory under the cache dir, and its name is the last
        // segment of the URI handed to the camera.
        assertEquals(new File(app.getCacheDir(), "tmp"), new File(path).getParentFile());
        assertEquals(new File(path).getName(), output.getLastPathSegment());
    }
}
