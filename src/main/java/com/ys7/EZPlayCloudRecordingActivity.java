package com.ys7;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 云存储回放: plays one hour of a camera's cloud recordings, the cloud twin of
 * EZPlayRecordingActivity. EZPlaybackActivity starts it with the String extras hour, year, month
 * (1-based), day, deviceSerial and verifyCode. The hour's files are listed, the first one plays and
 * the clock shows the player's position within the hour.
 */
public class EZPlayCloudRecordingActivity extends Activity implements SurfaceHolder.Callback {
    private String deviceSerial;
    private String verifyCode;
    private Calendar startTime;
    private Calendar endTime;
    private final List<EZCloudRecordFile> files = new ArrayList<>();
    private EZPlayer mEZPlayer;
    private boolean playing;
    private ProgressBar pb;
    private TextView tv_nowtime;
    private TextView tv_cloud_files;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            Calendar osd = mEZPlayer == null ? null : mEZPlayer.getOSDTime();
            if (osd != null) {
                tv_nowtime.setText(String.format(Locale.US, "%02d:%02d/59:59", osd.get(Calendar.MINUTE), osd.get(Calendar.SECOND)));
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezplay_cloud_recording);
        deviceSerial = getIntent().getStringExtra("deviceSerial");
        verifyCode = getIntent().getStringExtra("verifyCode");
        int year = Integer.parseInt(getIntent().getStringExtra("year"));
        int month = Integer.parseInt(getIntent().getStringExtra("month")) - 1;
        int day = Integer.parseInt(getIntent().getStringExtra("day"));
        int hour = Integer.parseInt(getIntent().getStringExtra("hour"));
        startTime = Calendar.getInstance();
        startTime.clear();
        startTime.set(year, month, day, hour, 0, 0);
        endTime = (Calendar) startTime.clone();
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.ez_cloud_playback) + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.US).format(startTime.getTime()));
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        pb = findViewById(R.id.progressBar1);
        tv_nowtime = findViewById(R.id.tv_nowtime);
        tv_cloud_files = findViewById(R.id.tv_cloud_files);
        ((SurfaceView) findViewById(R.id.surfaceView1)).getHolder().addCallback(this);
        search();
    }

    private void search() {
        ThreadManager.execute(() -> {
            try {
                List<EZCloudRecordFile> list = EZOpenSDK.getInstance().searchRecordFileFromCloud(deviceSerial, 1, startTime, endTime);
                runOnUiThread(() -> show(list));
            } catch (BaseException e) {
                runOnUiThread(() -> {
                    pb.setVisibility(View.GONE);
                    ToastUtils.showToast(e.getErrorInfo().description);
                });
            }
        });
    }

    private void show(List<EZCloudRecordFile> list) {
        files.clear();
        files.addAll(list);
        if (files.isEmpty()) {
            pb.setVisibility(View.GONE);
            ToastUtils.showToast(getString(R.string.ez_no_cloud_record));
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        StringBuilder text = new StringBuilder();
        for (EZCloudRecordFile file : files) {
            text.append(format.format(file.getStartTime().getTime())).append(" - ")
                    .append(format.format(file.getStopTime().getTime())).append('\n');
        }
        tv_cloud_files.setText(text.toString().trim());
        play();
    }

    private void play() {
        if (mEZPlayer == null || files.isEmpty() || playing) {
            return;
        }
        playing = mEZPlayer.startPlayback(files.get(0));
        pb.setVisibility(View.GONE);
        handler.post(clock);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mEZPlayer == null) {
            mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, 1);
            mEZPlayer.setPlayVerifyCode(verifyCode);
        }
        mEZPlayer.setSurfaceHold(holder);
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(clock);
        if (mEZPlayer != null) {
            mEZPlayer.stopPlayback();
            mEZPlayer.release();
            mEZPlayer = null;
        }
    }
}
