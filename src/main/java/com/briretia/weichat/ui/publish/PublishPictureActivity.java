/*
 * Lets the user attach one picture and a text, then either adds them as new banner content or
 * updates an existing entry passed in the "BodiesBean" extra. A picture comes from the photo
 * picker through onActivityResult, or from the camera screen as a PhotoMessageEvent on EventBus.
 * Either way it reaches photograph or sendPicture, which show it with Glide and upload it. The
 * upload callback stores the server URL and calls isSubmit, so a submit tap made while the upload
 * runs is carried out once it finishes. The flags isSubmit, isPictrue and isAddPictrue are shared
 * by the click handlers and callbacks, and are reset after a successful post.
 */
package com.briretia.weichat.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.UploadFileResult;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.bean.publish.AddBanner;
import com.briretia.weichat.bean.publish.SendPicttreuEvent;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.UploadPhotoToServiceUtil;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.video.EasyCameraActivityFourth;
import com.briretia.weichat.video.PhotoMessageEvent;
import com.briretia.weichat.view.photopicker.SelectModel;
import com.briretia.weichat.view.photopicker.intent.PhotoPickerIntent;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PublishPictureActivity extends BaseActivity implements View.OnClickListener {
    public static final int SELECT_VIDIO_REQUEST_CODE = 0x65;   // 跳转到选择视频
    public static final int TAKE_VIDIO_REQUEST_CODE = 0x66;   // 跳转到相机
    /**
     * Request code that onActivityResult matches to read the picker's "select_result" list.
     */
    public static final int SELECT_PHOTO_REQUEST_CODE = 0x67;   // 跳转到相册
    public static final int TAKE_PHOTO_REQUEST_CODE = 0x68;   // 跳转到相机

    private TextView mTvTitle;
    private ImageView vidioIv;
    private ImageView vidioIconIv;
    private EditText contentEdit;
    private TextView addTv;
    private TextView submitTv;

    /**
     * onActivityResult matches this code to build a file from mNewPhotoUri and compress it.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
    private ArrayList<String> mPhotoList;
    private Uri mNewPhotoUri;

    /**
     * Sent as the "id" parameter by both the add and the update request.
     */
    private String id;
    private String content;
    private String imagsPath;
    /**
     * Server URL of the uploaded picture; an empty value makes isSubmit and updetaBannerContent
     * stop with a toast.
     */
    private String imagsResultPath;
    /**
     * Non-null means edit mode; it is set to null after a successful update, so later submits take
     * the add path.
     */
    private ThematicContentListBean.BodiesBean bean;

    /**
     * Set when the user taps either button; isSubmit only posts while it is true, so a finished
     * upload alone never publishes.
     */
    boolean isSubmit;
    /**
     * True when imagsResultPath holds a usable URL: the existing one in edit mode, or a finished
     * upload. sendPicture clears it while uploading.
     */
    boolean isPictrue;
    boolean isStatue;
    /**
     * True for add_tv, which keeps the screen open after success so another picture can be
     * published; submit_tv sets it false so the activity finishes.
     */
    private boolean isAddPictrue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_vidioandpicture);
        // Registration must come before the camera screen opens, because the captured path only
        // returns as a PhotoMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mPhotoList = new ArrayList<String>();
        id = getIntent().getStringExtra("id");
        bean = (ThematicContentListBean.BodiesBean) getIntent().getSerializableExtra("BodiesBean");
        initActionBar();
        initView();
    }

    private void initView() {
        contentEdit =  findViewById(R.id.content_edit);
        addTv =  findViewById(R.id.add_tv);
        submitTv =  findViewById(R.id.submit_tv);
        vidioIv =  findViewById(R.id.vidio_iv);
        vidioIconIv =  findViewById(R.id.vidio_icon_iv);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the text into content on each edit, because the submit paths read the
                // field rather than the EditText.
                content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        vidioIv.setOnClickListener(this);

        // Edit mode pre-fills the form and marks the existing URL as already uploaded, so a tap
        // can send the update without picking a new picture.
        if (bean != null) {
            isPictrue = true;
            if (!TextUtils.isEmpty(bean.getText())) {
                contentEdit.setText(bean.getText());
                // Places the cursor after the pre-filled text; for example, a 12-character text
                // puts it at position 12.
                contentEdit.setSelection(bean.getText().length());
                content = bean.getText();
            }
            if (!TextUtils.isEmpty(bean.getUrl())) {
                showImages(bean.getUrl());
                imagsResultPath = bean.getUrl();

            }
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mTvTitle = findViewById(R.id.tv_title_center);
        mTvTitle.setText("内容发布");
    }

    @Override
    public void onClick(View view) {
        // Both buttons follow the same path and differ only in isAddPictrue, which decides whether
        // the activity finishes after a successful post.
        switch (view.getId()) {
            case R.id.add_tv:
                isSubmit = true;
                isAddPictrue = true;
                // In edit mode the update is sent directly, because the existing URL already
                // counts as uploaded, unless a newly picked picture is still uploading.
                if (bean!=null && isPictrue){
                    updetaBannerContent(imagsResultPath,content);
                }else {
                    isSubmit();
                }
                break;
            case R.id.submit_tv:
                isSubmit = true;
                isAddPictrue = false;
                if (bean!=null && isPictrue){
                    updetaBannerContent(imagsResultPath,content);
                }else {
                    isSubmit();
                }
                break;
            case R.id.vidio_iv:
                // The picture view also works as the picker button.
                showSelectAvatarDialog();
                break;

        }

    }

    private void showSelectAvatarDialog() {
        final String items[] = { "拍摄","相册" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择照片");
        // Item 0 opens the camera and any other index opens the album; the dialog closes right
        // after the chosen screen is launched.
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 拍摄
                if (which == 0) {
                    takePhoto();
                } else {
                    selectPhoto();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void takePhoto() {
        // Started without a result code, because the camera screen reports its file through
        // EventBus, which helloEventBus handles.
        Intent intent = new Intent(this, EasyCameraActivityFourth.class);
        startActivity(intent);
    }

    private void selectPhoto() {
        ArrayList<String> photos = new ArrayList<String>();

        PhotoPickerIntent intent = new PhotoPickerIntent(PublishPictureActivity.this);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(false); // 是否显示拍照
        // Leaves room for one picture in total; with mPhotoList empty this is 1 - 0 = 1.
        intent.setMaxTotal( 1 - mPhotoList.size()); // 最多选择照片数量
        // The list passed is empty, so the picker opens with nothing preselected.
        intent.setSelectedPaths(photos); // 已选中的照片地址， 用于回显选中状态
        startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch runs its body only on RESULT_OK; a cancelled capture is ignored without a
        // toast.
        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            AppLog.e("EEEEEE");
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    File file = new File(mNewPhotoUri.getPath());
                    photograph(file);
                } else {
                    ToastUtil.showToast(this, R.string.c_take_picture_failed);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO_REQUEST_CODE) {
            if (data != null) {
                boolean original = data.getBooleanExtra("select_result_Original", false);
                // Only the first selected path is used, matching the one-picture limit set in
                // selectPhoto.
                if (data.getStringArrayListExtra("select_result") != null && data.getStringArrayListExtra("select_result").size() > 0) {
                    // When the picker reports the original-size flag, the file is uploaded as is;
                    // otherwise it goes through Luban compression in photograph.
                    if (original) {
                        imagsPath = data.getStringArrayListExtra("select_result").get(0);
                        showImages(imagsPath);
                        // submitPhotoList holds only the latest path, so the upload sends just
                        // this picture.
                        submitPhotoList.clear();
                        submitPhotoList.add(imagsPath);
                        sendPicture(submitPhotoList);
                    } else {
                        photograph(new File(data.getStringArrayListExtra("select_result").get(0)));
                    }
                }
            } else {
                ToastUtil.showToast(this, R.string.c_photo_album_failed);
            }
        }
    }

    private void photograph(final File file) {
        // Sizes are logged in whole KB by integer division; for example, 2,500,000 bytes logs as
        // 2441KB.
        Log.e("zq", "压缩前图片路径:" + file.getPath() + "压缩前图片大小:" + file.length() / 1024 + "KB");
        Luban.with(this)
                .load(file)
                .ignoreBy(160)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                        Log.e("zq", "开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.e("zq", "压缩成功，压缩后图片位置:" + file.getPath() + "压缩后图片大小:" + file.length() / 1024 + "KB");
                        // The compressed file replaces the source path, so both the preview and
                        // the upload use the smaller file.
                        imagsPath = file.getAbsolutePath();
                        showImages(imagsPath);
                        submitPhotoList.clear();
                        submitPhotoList.add(imagsPath);
                        sendPicture(submitPhotoList);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("zq", "压缩失败,原图上传");
                        // On compression failure the original file is shown and uploaded.
                        imagsPath = file.getAbsolutePath();
                        showImages(imagsPath);
                        submitPhotoList.clear();
                        submitPhotoList.add(imagsPath);
                        sendPicture(submitPhotoList);
                    }
                }).launch();
    }

    /**
     * An empty path does nothing, so the placeholder icon stays visible.
     */
    private void showImages(String imagsPath) {
        if (!TextUtils.isEmpty(imagsPath)) {
            Glide.with(this)
                    .load(imagsPath)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.img_camera_default)
                    .into(vidioIv);
            // Hides the camera icon overlay once a picture is shown; the success handlers make it
            // visible again.
            vidioIconIv.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the single path being uploaded; each picture source clears it before adding, and
     * successful posts clear it as well.
     */
    List<String> submitPhotoList = new ArrayList<>();

    private void sendPicture(List<String> mPhotoList) {
        // An empty list returns before any flag changes, so an earlier upload state stays valid.
        if (mPhotoList.size() < 1) {
            return;
        }
        // Cleared before the upload starts, so a submit tap during the upload waits and is not
        // posted with the previous URL.
        isPictrue = false;
        UploadPhotoToServiceUtil util = new UploadPhotoToServiceUtil(this, coreManager,
                coreManager.getConfig().UPLOAD_URL, mPhotoList);
        util.setSendListener(new UploadPhotoToServiceUtil.SendListener() {
            @Override
            public void setResult(boolean success, List<UploadFileResult.Sources> sources) {
                // Only a success with at least one source sets the URL. On failure isPictrue stays
                // false and submit taps do nothing until another picture uploads.
                if (success && sources != null && sources.size() > 0) {
                    imagsResultPath = sources.get(0).getOriginalUrl();
                    isPictrue = true;
                    // Posts right away if the user already tapped a button while the upload was
                    // running; otherwise it waits for the next tap.
                    isSubmit();
                }
            }
        });
        util.execute();
    }

    /**
     * Runs on the main thread, because photograph ends up updating views through showImages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(PhotoMessageEvent event) {
        AppLog.e("EEEEEE "+ event.filePath);
        // An empty path from the camera screen is ignored.
        if (!TextUtils.isEmpty(event.filePath)) {
            File file = new File(event.filePath);
            photograph(file);
        }
    }

    private void isSubmit(){
        // Requires both a ready picture and a user tap; whichever happens last calls this and
        // triggers the post.
        if (isPictrue && isSubmit){
            if (TextUtils.isEmpty(imagsResultPath)){
                ToastUtils.showToast("请上传图片");
                return;
            } if (TextUtils.isEmpty(content)){
                 ToastUtils.showToast("请输入内容");
                return;
            }else if (bean != null) {
                updetaBannerContent(imagsResultPath,content);
            }else {
                addBannercontent(imagsResultPath,content);
            }
        }
    }

    private void updetaBannerContent(String imagsResultPath,String content) {
        if (TextUtils.isEmpty(imagsResultPath)){
            ToastUtils.showToast("请添加图片");
            return;
        } if (TextUtils.isEmpty(content)){
            ToastUtils.showToast("请输入内容");
            return;
        }else {
            DialogHelper.showDefaulteMessageProgressDialog(PublishPictureActivity.this);
            // Needs bean to be non-null; the click handlers and isSubmit call this method only
            // when bean is set.
            String sort = bean.getSort() + "";
            Map<String, String> params = new HashMap<>();
            params.put("access_token", coreManager.getSelfStatus().accessToken);
            params.put("id", id);
            params.put("sort", sort);
            params.put("url", imagsResultPath);
            params.put("text", content);
            HttpUtils.post()
                    .url(coreManager.getConfig().UPDETABANNERCONTENT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<AddBanner>(AddBanner.class) {

                        @Override
                        public void onResponse(ObjectResult<AddBanner> result) {
                            DialogHelper.dismissProgressDialog();
                            AppLog.e("EEEEE "+ result.getResultCode());
                            // A success needs both data and result code 1. Any other response,
                            // like onError, only closes the progress dialog and keeps the form and
                            // flags as they were.
                            if (result.getData() != null && result.getResultCode() == 1) {
                                vidioIv.setImageResource(R.drawable.circle_add_item_default_bg);
                                vidioIconIv.setVisibility(View.VISIBLE);
                                vidioIconIv.setImageResource(R.drawable.photo1);
                                isSubmit = false;
                                isPictrue = false;
                                imagsPath = "";
                                PublishPictureActivity.this.imagsResultPath = "";
                                PublishPictureActivity.this.content = "";
                                contentEdit.setText("");
                                submitPhotoList.clear();
                                if (bean != null) {
                                    // Clearing bean leaves edit mode, so a second picture
                                    // published from the same screen is added and does not
                                    // overwrite the edited entry.
                                    bean = null;
                                }
                                // Announces the publish with SendPicttreuEvent(1) so other
                                // EventBus subscribers can react.
                                EventBus.getDefault().post(new SendPicttreuEvent(1));
                                if (!isAddPictrue) {
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            DialogHelper.dismissProgressDialog();
                            AppLog.e("EEEEE "+ e.toString());
                        }
                    });
        }
    }

    /**
     * Does no validation of its own and sends no sort value; its caller isSubmit has already
     * checked both the URL and the content.
     */
    private void addBannercontent(String imagsResultPath,String content) {
        DialogHelper.showDefaulteMessageProgressDialog(PublishPictureActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        params.put("url", imagsResultPath);
        params.put("text", content);
        HttpUtils.post()
                .url(coreManager.getConfig().ADD_BANNER_CONTENT)
                .params(params)
                .build()
                .execute(new BaseCallback<AddBanner>(AddBanner.class) {

                    @Override
                    public void onResponse(ObjectResult<AddBanner> result) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE "+ result.getResultCode());
                        if (result.getData() != null && result.getResultCode() == 1) {
                            // Resets the preview, text and flags so the screen is ready for the
                            // next picture when add_tv keeps it open.
                            vidioIv.setImageResource(R.drawable.circle_add_item_default_bg);
                            vidioIconIv.setVisibility(View.VISIBLE);
                            vidioIconIv.setImageResource(R.drawable.photo1);
                            isSubmit = false;
                            isPictrue = false;
                            imagsPath = "";
                            PublishPictureActivity.this.imagsResultPath = "";
                            PublishPictureActivity.this.content = "";
                            contentEdit.setText("");
                            submitPhotoList.clear();
                            EventBus.getDefault().post(new SendPicttreuEvent(1));
                            if (!isAddPictrue) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE "+ e.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
