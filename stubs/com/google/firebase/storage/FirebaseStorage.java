/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves
 * here. Written from this app's calls (app.config.RemoteConfigLoader):
 * getInstance().getReference().child(..).child(..).getBytes(maxBytes).
 *
 * The bucket on this device is one local folder; a reference's path names a file under it:
 *   system property "firebase.storage.dir", default <app files dir>/firebase/storage
 */
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            // The real SDK takes its bucket from the default app's options; here the folder is
            // fixed by the first call.
            String path = System.getProperty(DIR_PROPERTY);
            File root = path != null ? new File(path)
                    : new File(new File(appContext().getFilesDir(), "firebase"), "storage");
            instance = new FirebaseStorage(root);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }

    // The real SDK takes its context from the default app; here the running application is asked.
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to resolve the storage folder", e);
        }
    }
}
