/*
 * Stand-in for the photo picker library (view.photopicker, outside code not in this tree): the
 * intent that opens PhotoPickerActivity. The result carries "select_result" (the chosen paths)
 * and "select_result_Original" (whether the originals were asked for).
 */
package com.briretia.weichat.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.briretia.weichat.view.photopicker.PhotoPickerActivity;
import com.briretia.weichat.view.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model.ordinal());
    }

    public void setShowCarema(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, total);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, paths);
    }
}
