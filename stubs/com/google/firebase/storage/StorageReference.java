/*
 * Stand-in for Firebase Storage's StorageReference, written from this app's calls: child(path) and
 * getBytes(maxDownloadSizeBytes). A reference is a file under the local storage folder (see
 * FirebaseStorage). getBytes returns a gms Task (play-services-tasks, served) that fails when the
 * file is missing or larger than the limit; its listeners run on the main thread, like the real SDK.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * Reads on the calling thread and returns a finished task; the real SDK downloads in the
     * background and fails with StorageException, not these IO exceptions.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + file));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object is larger than "
                    + maxDownloadSizeBytes + " bytes: " + file));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(out.toByteArray());
    }
}
