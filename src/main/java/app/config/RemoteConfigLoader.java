/*
 * Keeps cached catalog JSON in AppPrefs up to date from Firebase, with bundled assets as the
 * first-run fallback. The background, filter, frame, overlay and sticker loaders register lasting
 * Realtime Database listeners, so each later change on the server rewrites the cached string. The
 * two makeup loaders fetch a file from Firebase Storage once. loadDefaults seeds the cache from
 * assets and starts the makeup downloads only while their cached JSON is empty. Errors from every
 * remote source are ignored, which leaves the earlier cached value in place. PrefsStore must be
 * initialized first, or the AppPrefs calls throw.
 */
package app.config;

import androidx.annotation.NonNull;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class RemoteConfigLoader {
    private static final  String TAG = RemoteConfigLoader.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public static void loadBackgrounds() {
        // The thread only registers the listener and then ends; the data arrives later through the
        // callbacks. Every call adds one more listener on the node.
        new Thread(() -> FirebaseDatabase.getInstance().getReference().child("backgrounds").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Gson turns the snapshot's maps and lists back into JSON text. A missing node
                // gives a null value, which Gson writes as the string "null".
                String json = new Gson().toJson(dataSnapshot.getValue());
                AppPrefs.setBackgroundJson(json);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        })).start();
    }

    public static void loadFilters() {
        new Thread(() -> FirebaseDatabase.getInstance().getReference().child("filters").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String json = new Gson().toJson(dataSnapshot.getValue());
                AppPrefs.setFilterJson(json);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        })).start();
    }

    public static void loadFrames() {
        new Thread(() -> FirebaseDatabase.getInstance().getReference().child("frames").addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String json = new Gson().toJson(dataSnapshot.getValue());
                AppPrefs.setFrameJson(json);
            }
        })).start();
    }

    private static void loadManMakeup() {
        // getBytes fails for files over 1024 * 1024 = 1,048,576 bytes. Failures are ignored, so
        // the cache stays empty and the next loadDefaults tries again.
        new Thread(() -> FirebaseStorage.getInstance().getReference().child("man_makeup_sticker").child("man_makeup_sticker.json").getBytes(1024 * 1024).addOnSuccessListener(bytes -> {
            // new String(bytes) decodes with the platform default charset, which is UTF-8 on
            // Android.
            AppPrefs.setManMakeupJson(new String(bytes));
        }).addOnFailureListener(e -> { })).start();
    }

    public static void loadOverlays() {
        new Thread(() -> FirebaseDatabase.getInstance().getReference().child("overlays").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String json = new Gson().toJson(dataSnapshot.getValue());
                AppPrefs.setOverlayJson(json);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        })).start();
    }

    public static void loadNewStickers() {
        new Thread(() -> FirebaseDatabase.getInstance().getReference().child("newstickers").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String json = new Gson().toJson(dataSnapshot.getValue());
                AppPrefs.setStickerJson(json);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        })).start();
    }

    private static void loadWomenMakeup() {
        new Thread(() -> FirebaseStorage.getInstance().getReference().child("women_makeup_sticker").child("women_makeup_sticker.json").getBytes(1024 * 1024).addOnSuccessListener(bytes -> {
            AppPrefs.setWomenMakeupJson(new String(bytes));
        }).addOnFailureListener(e -> { })).start();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. On IOException it returns
     * null, and the setters then leave the stored key unchanged.
     */
    private static String readAssetJson(Context context, String file) {
        try {
            InputStream is = context.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadDefaults(Context context) {

        // Only the background key is checked, so if it exists the other four asset JSONs are not
        // reseeded even when they are missing.
        if (!AppPrefs.hasBackground()) {
            String backgroundJson = readAssetJson(context, "backgrounds.json");
            AppPrefs.setBackgroundJson(backgroundJson);
            String filterJson = readAssetJson(context, "filters.json");
            AppPrefs.setFilterJson(filterJson);
            String frameJson = readAssetJson(context, "frames.json");
            AppPrefs.setFrameJson(frameJson);
            String stickerJson = readAssetJson(context, "newsticker.json");
            AppPrefs.setStickerJson(stickerJson);
            String overlayJson = readAssetJson(context, "overlays.json");
            AppPrefs.setOverlayJson(overlayJson);
        }

        // getManMakeupJson returns "" when the key is absent, so an empty string means no download
        // has succeeded yet.
        if (AppPrefs.getManMakeupJson().isEmpty()) {
            loadManMakeup();
        }
        if (AppPrefs.getWomenMakeupJson().isEmpty()) {
            loadWomenMakeup();
        }
    }
}
