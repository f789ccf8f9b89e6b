/*
 * Builds each absolute folder path once, when the class loads, as <files dir of its type>/<package
 * name>/<name>, and creates the folder; other code only reads the static strings.
 */
package com.talrezo.camera.utils;

import android.content.Context;
import android.os.Environment;

import com.briretia.weichat.MyApplication;

import java.io.File;

/**
 * Where the camera files go: snapshots of each camera, pushed alarm videos, screenshots and
 * recordings, under the app's external files folders (made when first used).
 */
public class Manager {
    public static final String file_shot = "screenshot";
    public static final String file_rec = "recordvideo";
    public static final String file_push = "push";

    /**
     * Must stay above the Path_ fields because static initialisers run in text order and dir reads
     * packageName; it also means the class must not load before MyApplication has a context.
     */
    public static String packageName = MyApplication.getContext().getPackageName();
    /** Packages whose name holds this are the trimmed build, which knows only the G6P1 model. */
    public static String modifyHead = ".modify";

    /** The snapshot of each camera, named by its devicePic. */
    public static String Path_pic = dir(Environment.DIRECTORY_PICTURES, "devicepic");
    public static String Path_ScreenShotpic = dir(Environment.DIRECTORY_PICTURES, file_shot);
    public static String Path_record_video = dir(Environment.DIRECTORY_MOVIES, file_rec);
    public static String Path_push = dir(Environment.DIRECTORY_MOVIES, file_push);

    private static String dir(String type, String name) {
        Context context = MyApplication.getContext();
        File base = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is unavailable, and the folder then
        // goes under the internal files dir, e.g. files/Movies/<package>/push.
        if (base == null) {
            base = new File(context.getFilesDir(), type);
        }
        File dir = new File(new File(base, packageName), name);
        // The result of mkdirs is ignored: it is false both on failure and when the folder already
        // exists, and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
