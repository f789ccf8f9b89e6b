/*
 * Sets up a screen whose add and submit text views both report clicks to this activity, and
 * registers it with EventBus between onCreate and onDestroy. A video picker is built in: a
 * two-item dialog opens either the camera activity or the local video list, and the list's single
 * selection returns to onActivityResult as JSON. That handler takes the first file and shows a
 * failure toast when its path is empty or the file is missing. Otherwise it logs the path.
 */
package com.briretia.weichat.ui.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.VideoFile;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.me.LocalVideoActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.video.EasyCameraActivityThird;
import com.briretia.weichat.video.VidioMessageEvent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishVidioAndPictureActivity extends BaseActivity implements View.OnClickListener {

    //视频和图片一起发布

    private TextView jumpVidioTv;
    private TextView publishTv;
    /**
     * Passed to the video list as select_id only when nonzero.
     */
    private int mSelectedId;
    public static final int SELECT_VIDIO_REQUEST_CODE = 101;
    public static final int TAKE_VIDIO_REQUEST_CODE = 102;

    public static final int SELECT_PHOTO_REQUEST_CODE = 103;
    public static final int TAKE_PHOTO_REQUEST_CODE = 104;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_vidioandpicture);
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        jumpVidioTv = findViewById(R.id.add_tv);
        publishTv = findViewById(R.id.submit_tv);

        jumpVidioTv.setOnClickListener(this);
        publishTv.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        view.getId();
    }


    /**
     * Item 0, pre-checked, opens the camera; any other item opens the local list; the dialog
     * closes after the choice.
     */
    private void showSelectAvatarDialog() {
        final String[] auchs = {"拍摄", "相册"};
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("选择视频");
        dialog.setSingleChoiceItems(auchs, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takeVidio();
                } else {
                    choiceVideo();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * No result is requested, so onActivityResult is not called for a recording.
     */
    private void takeVidio() {
        Intent intent = new Intent(this, EasyCameraActivityThird.class);
        startActivity(intent);
    }

    /**
     * Request code 1 is the one onActivityResult accepts; the list is asked for a single
     * selection.
     */
    private void choiceVideo() {
        Intent intent = new Intent(this, LocalVideoActivity.class);
        intent.putExtra("action", 1);
        intent.putExtra("multi_select", false);
        if (mSelectedId != 0) {
            intent.putExtra("select_id", mSelectedId);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The "video_list" extra is a JSON array of VideoFile; a null or empty result goes to
            // Reporter.unreachable, otherwise only the first entry is read.
            List<VideoFile> mVideoList = JSON.parseArray(data.getStringExtra("video_list"), VideoFile.class);
            if (mVideoList == null || mVideoList.size() == 0) {
                Reporter.unreachable();
                return;
            }
            // The path is local to this method, so the activity keeps no record of the selection
            // after the log line.
            String netVideoPath = mVideoList.get(0).getFilePath();

            if (TextUtils.isEmpty(netVideoPath)) {
                ToastUtil.showToast(this, R.string.select_failed);
                return;
            }
            File file = new File(netVideoPath);
            if (!file.exists()) {
                ToastUtil.showToast(this, R.string.select_failed);
                return;
            } else {
                if (!TextUtils.isEmpty(netVideoPath)) {
                    AppLog.e("EEEEEE "+netVideoPath);
                }
            }

        }
    }

    /**
     * Receives VidioMessageEvent on the main thread while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(VidioMessageEvent vidioMessageEvent) {
        TextUtils.isEmpty(vidioMessageEvent.filePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }
}
