/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry
 * serves here. Written from this app's calls (app.config.RemoteConfigLoader,
 * app.frame.picker.FrameTabsFragment): getInstance().getReference().child(name) and the value
 * listeners on it.
 *
 * It reads the database tree on this device from one local JSON file:
 *   system property "firebase.database.file", default <app files dir>/firebase/database.json
 * The file holds the whole tree; child paths ("frames", "a/b") select nodes in it. When the file is
 * absent the database acts as one that cannot be reached: listeners are never called, as with the
 * real SDK offline with nothing cached. A file that cannot be read or parsed cancels the listener.
 */
package com.google.firebase.database;

import android.content.Context;

import java.io.File;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String path = System.getProperty(FILE_PROPERTY);
            File file = path != null ? new File(path)
                    : new File(new File(appContext().getFilesDir(), "firebase"), "database.json");
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, "");
    }

    // The real SDK takes its context from the default app; here the running application is asked.
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to resolve the database file", e);
        }
    }
}
