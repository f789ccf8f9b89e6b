/*
 * Builds the intents for the system camera, gallery picker and crop screen and starts them for a
 * result. It also makes the file Uris those screens write to and maps a picked Uri back to a file
 * path. A caller usually makes an output Uri with getOutputMediaFileUri and passes it to
 * captureImage or cropImage. It then reads that file in onActivityResult for the same request
 * code.
 */
package com.briretia.weichat.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Taking, picking and cropping photos through the system's camera, gallery and crop screens.
 */
public class CameraUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /** A new file in the app's pictures folder, as a file Uri. */
    public static Uri getOutputMediaFileUri(Context ctx, int type) {
        // The folder sits under the app's external files folder; mkdirs's result is not checked,
        // so an existing folder is fine.
        File dir = new File(ctx.getExternalFilesDir(null), "pictures");
        dir.mkdirs();
        // Any type other than MEDIA_TYPE_VIDEO gives an image name: IMG_, then the current
        // milliseconds, then .jpg. Names are unique only to the millisecond.
        String name = (type == MEDIA_TYPE_VIDEO ? "VID_" : "IMG_") + System.currentTimeMillis()
                + (type == MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg");
        return Uri.fromFile(new File(dir, name));
    }

    public static void captureImage(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to this Uri instead of returning a
        // small bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path behind a picked image's Uri. */
    public static String getImagePathFromUri(Context ctx, Uri uri) {
        // A file Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Otherwise the media store is asked for the DATA column; try-with-resources closes the
        // cursor on every path out.
        try (Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // With no row or a null cursor, the Uri's own path is returned.
        return uri.getPath();
    }

    public static void cropImage(Activity activity, Uri input, Uri output, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false together with EXTRA_OUTPUT makes the crop screen write a JPEG to
        // output instead of putting a bitmap into the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }
}
