/*
 * Checks for files and deletes them by path.
 */
package com.briretia.weichat.util;

import java.io.File;

public class FileUtil {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delFile(String path) {
        File file = new File(path);
        // Only a regular file is deleted; a folder or a missing path gives false.
        return file.isFile() && file.delete();
    }
}
