/*
 * Checks whether a filesystem path exists, whether it is a file or a directory.
 */
package app.image;

import java.io.File;

public class FileUtils {

    public static boolean pathExists(String path) {
        return new File(path).exists();
    }
}
