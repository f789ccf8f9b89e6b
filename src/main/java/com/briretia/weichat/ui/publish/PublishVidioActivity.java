/*
 * Lets the user attach one video and a text caption, then hands both to SendService for upload and
 * closes. A video path reaches the shared filePath field by two routes: a pick from
 * LocalVideoActivity returned in onActivityResult, or a VidioMessageEvent received on the EventBus
 * after the camera activity is opened. A TextWatcher mirrors the caption into content, and both
 * values are read only when the submit view is clicked. Launch extras can pre-fill the screen from
 * an existing entry and switch the submit target between the update and add URLs.
 */
package com.briretia.weichat.ui.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.VideoFile;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.service.SendService;
import com.briretia.weichat.sp.CommonSp;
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

public class PublishVidioActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private ImageView vidioIconIv,vidioIv;
    private TextView submitTv;
    private EditText textEdit;
    private int mSelectedId;
    public static final int SELECT_VIDIO_REQUEST_CODE = 101;
    public static final int TAKE_VIDIO_REQUEST_CODE = 102;

    public static final int SELECT_PHOTO_REQUEST_CODE = 103;
    public static final int TAKE_PHOTO_REQUEST_CODE = 104;
    private String content;
    /**
     * Existing entry passed as the "BodiesBean" extra; when present, initView shows its video
     * thumbnail and caption.
     */
    private ThematicContentListBean.BodiesBean bodiesBean;
    private String id;
    /**
     * Compared with the literal "isRemove" in onClick to choose the update URL over the add URL;
     * getStringExtra replaces this initial "" with null when the extra is absent, which the
     * isEmpty check tolerates.
     */
    private String isRemove = "";
    private String sort="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_vidio);
        // Registered here and unregistered in onDestroy, so helloEventBus receives events only
        // while this activity exists.
        EventBus.getDefault().register(this);
        bodiesBean = (ThematicContentListBean.BodiesBean) getIntent().getSerializableExtra("BodiesBean");
        id = getIntent().getStringExtra("id");
        isRemove = getIntent().getStringExtra("isRemove");
        sort = getIntent().getStringExtra("sort");
        AppLog.e("EEEEEE "+sort);
        initActionBar();
        initView();
    }
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText("视频内容发布");
    }
    private void initView() {
        textEdit = (EditText) findViewById(R.id.text_edit);
        vidioIv = (ImageView) findViewById(R.id.vidio_iv);
        vidioIconIv = (ImageView) findViewById(R.id.vidio_icon_iv);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // content tracks the whole text on every change, including the setText in the
                // bodiesBean branch below, so a pre-filled caption is submitted even if the user
                // never types.
                content = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Only the thumbnail comes from the existing entry; filePath is not set here, so it stays
        // null until a video is picked or recorded.
        if (bodiesBean != null) {

            AvatarHelper.getInstance().asyncDisplayOnlineVideoThumb(bodiesBean.getUrl(), vidioIv);
            vidioIconIv.setVisibility(View.GONE);
            textEdit.setText(bodiesBean.getText());
        }
        vidioIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vidio_iv:
                showSelectAvatarDialog();
                break;

            case R.id.submit_tv:
                //提交 视频
                Intent intent = new Intent(this, SendService.class);
                // The service gets the endpoint, token, user id, file path and text as extras
                // because this activity finishes right after starting it.
                intent.putExtra("url", coreManager.getConfig().UPLOAD_URL);
                intent.putExtra("access_token", coreManager.getSelfStatus().accessToken);
                intent.putExtra("userId", coreManager.getSelf().getUserId());
                intent.putExtra("filePath", filePath);
                // Only the exact string "isRemove" selects UPDETABANNERCONTENT; null, empty or any
                // other value falls through to ADD_BANNER_CONTENT.
                if (!TextUtils.isEmpty(isRemove) && "isRemove".equals(isRemove)) {

                    intent.putExtra("submitUrl", coreManager.getConfig().UPDETABANNERCONTENT);

                } else {

                    intent.putExtra("submitUrl", coreManager.getConfig().ADD_BANNER_CONTENT);
                }
                intent.putExtra("sort", sort);
                intent.putExtra("content", content);
                intent.putExtra("id", id);

                // Stores the submission in the "Sendvidio" preferences keyed by file path, with
                // id, "*" and content joined as the value; id "42" and content "hi" give "42*hi",
                // and a null content becomes "null" through string concatenation.
                new CommonSp(this, "Sendvidio").setValue(filePath, id+"*"+content);
                AppLog.e("EEEEE "+content);

                // API 26 and later restrict starting background services, so the foreground
                // variant is used there; older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(this, intent);
                } else {
                    startService(intent);
                }
                //--退出页面
                SendVidioEvent sendVidioEvent = new SendVidioEvent(2, filePath);
                // Other subscribers on the default bus receive the path of the video being sent
                // before this screen closes.
                EventBus.getDefault().post(sendVidioEvent);
                finish();
                break;
        }
    }
    /**
     * Single-choice dialog with the first item pre-checked: index 0 opens the camera, any other
     * index opens the local video list, and the dialog closes after either choice.
     */
    private void showSelectAvatarDialog() {
        final String[] auchs = {"拍照", "相册"};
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
     * Started without requesting a result, so a recording reaches this screen only through
     * helloEventBus.
     */
    private void takeVidio() {
        Intent intent = new Intent(this, EasyCameraActivityThird.class);
        startActivity(intent);
    }

    /**
     * Opens the local list in single-select mode under request code 1, the code onActivityResult
     * checks; select_id is added only when mSelectedId is nonzero.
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
        /**
         * Path of the video to upload, shared by onActivityResult, helloEventBus and the submit
         * branch of onClick; whichever writes last wins.
         */
        String filePath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The picker returns a JSON array of VideoFile in the "video_list" extra; only the
            // first entry is used, matching the single-select request.
            List<VideoFile> mVideoList = JSON.parseArray(data.getStringExtra("video_list"), VideoFile.class);
            // A null or empty list goes to Reporter.unreachable instead of a toast.
            if (mVideoList == null || mVideoList.size() == 0) {
                Reporter.unreachable();
                return;
            }
                // filePath is assigned before validation, so a failed pick leaves an empty or
                // nonexistent path in the field rather than the previous one.
                filePath = mVideoList.get(0).getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtil.showToast(this, R.string.select_failed);
                    return;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    ToastUtil.showToast(this, R.string.select_failed);
                    return;
                } else {
                    if (!TextUtils.isEmpty(filePath)) {
                        // Both caches are skipped so the thumbnail is decoded from the current
                        // file, not from an image cached earlier for the same path.
                        Glide.with(this).load(Uri.fromFile(file))
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.mipmap.img_camera_default)
                                .into(vidioIv);
                        vidioIconIv.setVisibility(View.GONE);
                    }
                }
                AppLog.e("EEEEEE "+filePath);

        }
    }

    /**
     * Delivered on the main thread, which the ImageView update below needs; an empty path leaves
     * filePath and the preview unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(VidioMessageEvent vidioMessageEvent) {
        if ( !TextUtils.isEmpty(vidioMessageEvent.filePath)) {
            filePath = vidioMessageEvent.filePath;
                Glide.with(this).load(Uri.fromFile(new File(vidioMessageEvent.filePath)))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.img_camera_default)
                        .into(vidioIv);
                vidioIconIv.setVisibility(View.GONE);
            }
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus no longer holds this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
