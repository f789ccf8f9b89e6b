/*
 * Plays the video clip attached to a device alert passed in the launching intent. If the clip
 * already exists under Manager.Path_push it plays at once. Otherwise a background thread asks the
 * device for it through CmdUtil and polls the file until it passes 60 KB, then starts playback on
 * the UI thread. The download response arrives in DownLoadVideoCallBack, which writes the received
 * bytes to an .mp4 file. Two tasks on the shared MyApplication.timer post messages to the handler:
 * one advances the position label and seek bar, the other hides the control overlay after 2.5
 * seconds.
 */
package com.sytalia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.utils.CmdUtil;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DateFormatUtil;
import com.briretia.weichat.util.FileUtil;
import com.utils.CmdCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.OnJcvdListener;
import fm.jiecao.jcvideoplayer_lib.VideotillManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DeviceWarnPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tick period of the progress timer in milliseconds, and also the amount added to mCurTimer on
     * each tick.
     */
    private static final int ONECE_TIME = 20;
    private long time;
    private DeviceWarn deviceWarn;
    private JCVideoViewbyXuan mVideoView;
    private ImageView ivThumb;
    private ImageView ivStart;
    private TextView tvTotal;
    private TextView tvCurrt;
    private SeekBar mSeekBar;
    private ProgressBar mLoadBar;
    /**
     * Playback position in milliseconds, counted by the progress timer and reset by seeking or
     * completion.
     */
    private long mCurTimer;
    private long mDuration;
    private RelativeLayout rlContol;
    private ScheduledFuture<?> dismissControlViewTask;
    private ScheduledFuture<?> seekbarViewTask;
    private String did;
    private String times;
    private String thumb;
    private String TAG = "DeviceWarnPreviewActivity";
    private String mVideoPath;
    /**
     * Volatile because the polling thread reads it while onDestroy sets it on the UI thread.
     */
    private volatile boolean destroyed;
    /**
     * Runs on the thread that created the activity, so timer tasks can touch views by sending
     * message 1 (position update) or 2 (hide controls).
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                tvCurrt.setText("00:" + String.format("%02d", mCurTimer / 1000));
                // Position as a percentage of duration, e.g. 15000 of 30000 ms gives 50.
                int sPrgress = (int) (mCurTimer / (float) mDuration * 100);
                mSeekBar.setProgress(sPrgress);
            } else if (msg.what == 2) {
                rlContol.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });
    /**
     * Dragging pauses both timers so the overlay stays visible and the counted position does not
     * overwrite the user's thumb position.
     */
    SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            cancelDismissControlViewTimer();
            cancelProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Maps the 0–100 progress back to milliseconds, e.g. 50 on a 30000 ms clip gives 15000
            // ms.
            mCurTimer = (long) ((double) seekBar.getProgress() / 100 * mDuration);
            mVideoView.seekTo((int) mCurTimer);
            tvCurrt.setText("" + String.format("00:%02d", mCurTimer / 1000));
            // Timers restart only while playing, so a seek while paused leaves the overlay up.
            if (mVideoView.isPlaying()) {
                startDismissControlViewTimer();
                startProgressTimer();
            }
        }
    };

    OnJcvdListener jcvdListener = new OnJcvdListener() {
        @Override
        public void onPrepared() {
            // Duration is read only here, so the progress percentage depends on onPrepared having
            // run first.
            mDuration = mVideoView.getDuration();
            startProgressTimer();
            startDismissControlViewTimer();
            tvTotal.setText("00:" + String.format("%02d", mDuration / 1000));
            // With a thumbnail set, the thumbnail and spinner are hidden after a 300 ms delay;
            // without one, only the button icon changes.
            if (!TextUtils.isEmpty(thumb)) {
                ivThumb.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivThumb.setVisibility(View.GONE);
                        mLoadBar.setVisibility(View.GONE);
                        ivStart.setImageResource(R.drawable.jc_click_pause_selector);
                    }
                }, 300);
            } else {
                ivStart.setImageResource(R.drawable.jc_click_pause_selector);
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onCompletion() {
            // Resetting the counted position lets a replay start counting from zero.
            mCurTimer = 0;
            ivStart.setImageResource(R.drawable.jc_click_play_selector);
            cancelDismissControlViewTimer();
            cancelProgressTimer();
            rlContol.setVisibility(View.VISIBLE);
            ivThumb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPause() {
            ivStart.setImageResource(R.drawable.jc_click_play_selector);
            cancelDismissControlViewTimer();
            cancelProgressTimer();
            rlContol.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReset() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initDownLoadCallBack and toPreLoadVideo, because both of them
        // and the listeners use the views it looks up.
        setContentView(R.layout.activity_video_preview_devicewarn);
        getSupportActionBar().hide();
        initView();
        initDownLoadCallBack();
        if (getIntent() != null) {
            deviceWarn = (DeviceWarn) getIntent().getSerializableExtra("extra");
            time = deviceWarn.getTime();
            did = deviceWarn.getId();
            toPreLoadVideo();
        }
    }

    /**
     * Builds the expected local path from the alert time formatted by DateFormatUtil, then picks
     * the cached file or a device download.
     */
    private void toPreLoadVideo() {
        times = DateFormatUtil.getFormatDate(time);
        mVideoPath = Manager.Path_push + File.separator + times + ".mp4";
        Log.e("mVideoPath", mVideoPath);
        if (FileUtil.isExist(mVideoPath)) {
            mLoadBar.setVisibility(View.INVISIBLE);
            mVideoView.play(mVideoPath);
        } else {
            // The request and the waiting happen off the UI thread because the loop sleeps in
            // one-second steps.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadVideo(deviceWarn);
                    // wait until enough of the file has been written to start playback
                    while (!canplay() && !destroyed) {
                        try {
                            Thread.currentThread();
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (destroyed) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mLoadBar.setVisibility(View.INVISIBLE);
                            mVideoView.play(mVideoPath);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Treats the file as playable once it exists and is over 61440 bytes (60 * 1024); an empty
     * path or any file error gives false.
     */
    private boolean canplay() {
        if (TextUtils.isEmpty(mVideoPath)) {
            return false;
        }
        try {
            File tempFile = new File(mVideoPath);
            if (tempFile.exists() && tempFile.length() > 60 * 1024) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void initDownLoadCallBack() {
        // Creates a callback instance without keeping a reference to it.
        new DownLoadVideoCallBack();
    }


    /**
     * Each failure branch shows its toast through runOnUiThread, since this method is called from
     * the polling thread.
     */
    private void downloadVideo(DeviceWarn deviceWarn) {
        if (deviceWarn != null) {
            time = deviceWarn.getTime();
            did = deviceWarn.getId();
            if (time != 0) {
                // The device is looked up by the alert's id in MainActivity's shared map; an
                // unknown id means no request is sent.
                DeviceInfo deviceInfo = MainActivity.deviceMap.get(did);
                if (deviceInfo != null) {
                    getVideo(deviceInfo.getIndex());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceWarnPreviewActivity.this, "设备连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceWarnPreviewActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DeviceWarnPreviewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
    * 下载视频
    *
    * @param i 设备索引
    */
    private void getVideo(int i) {
        // A false result from the command call is reported to the user; the file itself arrives
        // later through the callback.
        if (!CmdUtil.CMD_Get_MdVideo(i, time)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DeviceWarnPreviewActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initView() {
        mVideoView = (JCVideoViewbyXuan) findViewById(R.id.x_video);
        ivStart = (ImageView) findViewById(R.id.iv_start);
        rlContol = (RelativeLayout) findViewById(R.id.rl_control);
        tvTotal = (TextView) findViewById(R.id.total);
        tvCurrt = (TextView) findViewById(R.id.current);
        mSeekBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        mLoadBar = (ProgressBar) findViewById(R.id.loading);

        mVideoView.addOnJcvdListener(jcvdListener);
        mSeekBar.setOnSeekBarChangeListener(seekbarListener);
        mVideoView.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        findViewById(R.id.back_tiny).setOnClickListener(this);
        // The overlay starts hidden and the spinner visible until playback is prepared.
        rlContol.setVisibility(View.INVISIBLE);
        mLoadBar.setVisibility(View.VISIBLE);
        mVideoView.loop = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_start) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                // When the player state equals 7 the tap is ignored instead of restarting
                // playback.
                if (mVideoView.mCurrState == 7) {
                    return;
                }
                mVideoView.play(mVideoPath);
            }
        } else if (v.getId() == R.id.back_tiny) {
            finish();
        } else if (v.getId() == R.id.iv_download) {
            downloadVideo(deviceWarn);
        } else {
            // Tapping anywhere else toggles the overlay; showing it also starts the 2.5 s
            // auto-hide.
            if (rlContol.getVisibility() == View.VISIBLE) {
                rlContol.setVisibility(View.INVISIBLE);
                cancelDismissControlViewTimer();
            } else {
                startDismissControlViewTimer();
            }
        }
    }

    public void cancelDismissControlViewTimer() {
        if (dismissControlViewTask != null) {
            // Passing true may interrupt a running task; a null task means the timer was never
            // started.
            dismissControlViewTask.cancel(true);
        }
    }

    /**
     * Shows the overlay and replaces any pending hide, so repeated calls push the hide back to 2.5
     * s after the last call.
     */
    public void startDismissControlViewTimer() {
        rlContol.setVisibility(View.VISIBLE);
        cancelDismissControlViewTimer();
        dismissControlViewTask = MyApplication.timer.schedule(() -> handler.sendEmptyMessage(2), 2500, TimeUnit.MILLISECONDS);
    }

    public void startProgressTimer() {
        cancelProgressTimer();
        // The position is counted here by adding ONECE_TIME (20 ms) per run, every 20 ms, not read
        // from the player. The UI update goes through the handler because this runs on the timer's
        // thread.
        seekbarViewTask = MyApplication.timer.scheduleAtFixedRate(() -> {
            mCurTimer += ONECE_TIME;
            handler.sendEmptyMessage(1);
        }, ONECE_TIME, ONECE_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancelling alone keeps mCurTimer, so a later start continues counting from the same value.
     */
    public void cancelProgressTimer() {
        if (seekbarViewTask != null) {
            seekbarViewTask.cancel(true);
        }
    }

    /**
    * 视频下载回调
    */
    private class DownLoadVideoCallBack extends CmdCallBack {
        private String TAG = "DownLoadVideoCallBack";

        @Override
        public void CmdResponse(int cmd, final JSONObject jsonObject, final byte[] bytes) {
            Log.d(TAG, "CmdResponse()");
            try {
                Log.d(TAG, "CmdResponse default cmd:【" + cmd + "】--【" + ((bytes != null ? new String(bytes) : "null")) + "】--【" + (jsonObject == null ? "null" : jsonObject) + "】");
                Message message = new Message();
                message.what = cmd;
                switch (cmd) {
                    case 2186://下载视频
                        Log.d(TAG, " Did:" + did + "length:" + bytes.length);
                        // first 14 bytes hold the yyyyMMddHHmmss timestamp, the rest is the video
                        byte[] timebyte = new byte[14];
                        // Video length is the payload minus the 14-byte header, e.g. a 100014-byte
                        // response gives 100000 bytes.
                        byte[] videobyte = new byte[bytes.length - 14];
                        System.arraycopy(bytes, 0, timebyte, 0, 14);
                        System.arraycopy(bytes, 14, videobyte, 0, bytes.length - 14);

                        String timeinfo = new String(timebyte);
                        // The output name comes from the response header, not from mVideoPath.
                        String pathinfo = Manager.Path_push + File.separator + timeinfo + ".mp4";

                        SimpleDateFormat sdf = null;
                        sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                        Date date;
                        // Parsing the header checks that it is a valid timestamp; a ParseException
                        // skips the write and falls to the outer catch.
                        date = new SimpleDateFormat("yyyyMMddHHmmss").parse(timeinfo);
                        long temptime = date.getTime();

                        String strtime = sdf.format(new Date(temptime));
                        Log.d(TAG, " path:" + pathinfo + "--time:" + strtime);

                        // The whole clip is written in one call, so the polling loop sees the file
                        // grow as the write proceeds.
                        FileOutputStream osw = new FileOutputStream(pathinfo);
                        try {
                            osw.write(videobyte);
                        } catch (Exception e) {
                            Log.d(TAG, " " + e.getMessage());
                        } finally {
                            // Closing in finally releases the stream even when the write fails.
                            osw.close();
                        }
                        onDownLoadFinish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onDownLoadFinish() {
            // Plays the path built in toPreLoadVideo.
            mVideoView.play(mVideoPath);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the rest of teardown so the polling thread stops at its next check.
        destroyed = true;
        super.onDestroy();
        doBack();
    }

    /**
     * Releases the shared player and stops both timers so no further handler messages reach the
     * destroyed views.
     */
    public void doBack() {
        VideotillManager.instance().releaseVideo();
        cancelProgressTimer();
        cancelDismissControlViewTimer();
    }
}
