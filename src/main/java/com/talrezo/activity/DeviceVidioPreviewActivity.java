/*
 * Plays a single local file in a VideoView, with the platform MediaController for pause and
 * seeking, and titles the screen with the file's name.
 */
package com.talrezo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

import java.io.File;

/**
 * Plays one video of "my files" (a local recording or an alarm video): extra "mVideoPath".
 */
public class DeviceVidioPreviewActivity extends BaseActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_vidio_preview);
        getSupportActionBar().hide();
        // The extra must be set, because new File(path) throws on null.
        String path = getIntent().getStringExtra("mVideoPath");
        ImageView back = findViewById(R.id.iv_title_left);
        back.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(new File(path).getName());
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        // start is called before the file is prepared; VideoView keeps the request and begins
        // playing once it is ready.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the player before the activity is torn down, so playback does not outlive the
        // screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
