/*
 * Stand-in (not litesuits' code) of lite-common's FileUtil, which is not served here: only
 * deleteFile, the member ProfileActivity calls.
 */
package com.litesuits.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Deletes the file; throws when it is still there afterwards.
     */
    public static void deleteFile(File file) throws IOException {
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }
}
