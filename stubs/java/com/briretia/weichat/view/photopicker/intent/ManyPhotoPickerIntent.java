/*
 * Stand-in for the photo picker library (view.photopicker, outside code not in this tree): the
 * intent that opens PhotoPickerActivity for several photos; it answers "select_result" with their
 * paths.
 */
package com.briretia.weichat.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.briretia.weichat.view.photopicker.PhotoPickerActivity;
import com.briretia.weichat.view.photopicker.SelectModel;

import java.util.ArrayList;

public class ManyPhotoPickerIntent extends Intent {
    public ManyPhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra("select_count_mode", model.ordinal());
    }

    public void setShowCarema(boolean show) {
        putExtra("show_camera", show);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra("default_list", paths);
    }
}
