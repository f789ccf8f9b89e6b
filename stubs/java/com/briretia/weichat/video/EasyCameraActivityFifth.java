/*
 * Stand-in for the app's video recorder screen (a camera screen, not in this code): with no camera
 * here it takes a video file the user picks on the device and hands it to SendVideoService to
 * upload, as the recorder does with the clip it records.
 */
package com.briretia.weichat.video;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.briretia.weichat.R;
import com.briretia.weichat.service.SendVideoService;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EasyCameraActivityFifth extends BaseActivity {
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pick = new Button(this);
        pick.setText("相册");
        pick.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO));
        setContentView(pick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // the upload server tells a video by its name's ending; a picked clip without one is an mp4
        String name = data.getData().getLastPathSegment();
        File file = new File(getCacheDir(), name.contains(".") ? name : name + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.select_failed);
            return;
        }
        Intent intent = new Intent(this, SendVideoService.class);
        intent.putExtra("url", coreManager.getConfig().UPLOAD_URL);
        intent.putExtra("access_token", coreManager.getSelfStatus().accessToken);
        intent.putExtra("userId", coreManager.getSelf().getUserId());
        intent.putExtra("filePath", file.getPath());
        startService(intent);
        finish();
    }
}
