/*
 * Lets a user create a new topic, or edit or delete an existing one, with a title, content, status
 * and a cover picture. When a TopicBean.ResultBean arrives in the intent, the screen is prefilled
 * and works in edit mode; otherwise it creates a new topic. A cover is taken with the camera or
 * picked from the gallery, cropped to 4:3, shown in the image view and uploaded, and the returned
 * URL is kept in imagsPath. In create mode the add request goes out only once the upload has
 * finished and submit has been tapped, whichever comes last; in edit mode submit sends an update
 * at once with whatever cover URL is held. A successful add, update or delete closes the screen
 * and posts an UpdateSpecialEvent over EventBus.
 */
package com.briretia.weichat.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.UploadFileResult;
import com.briretia.weichat.bean.publish.AddBanner;
import com.briretia.weichat.bean.publish.DeleteBannerBean;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.bean.publish.UpdateSpecialEvent;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.CameraUtil;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.UploadPhotoToServiceUtil;
import com.briretia.weichat.util.log.AppLog;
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

public class SpecialPublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to the camera, gallery and crop intents so onActivityResult can tell
     * which step has returned; the capture and pick results both lead into a crop that returns
     * under code 3.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    private ArrayList<String> mPhotoList = new ArrayList<>();
    /**
     * Holds the camera output target first, then is replaced by the crop output target, so the
     * crop result is read from this URI.
     */
    private Uri mNewPhotoUri;
    private File mCurrentFile;

    private EditText titileEdit,contentEdit;
    private ImageView vidioIv, vidioIconIv;
    private TextView mTvTitle, submitTv, deleteTv, status_tv;
    /**
     * titile and content mirror the two edit fields through their TextWatchers; imagsPath holds
     * the cover URL, either the existing one in edit mode or the one returned by the upload; id is
     * set only in edit mode.
     */
    private String titile, content, imagsPath, id;
    /**
     * isPictrue turns true once an upload returns a URL, and isSubmit once submit is tapped;
     * isSubmit() needs both before it sends anything.
     */
    boolean isPictrue, isSubmit;
    private OptionsPickerView pvOptions;
    /**
     * Status labels whose index is the status value: 0 unpublished, 1 published, 2 cancelled.
     */
    ArrayList<String> options3Items = new ArrayList<>();
    private RelativeLayout type_rl;
    /**
     * Category read from the intent extra in onCreate and sent only with new topics, not with
     * updates.
     */
    String type = "0";
    TopicBean.ResultBean bean;
    /**
     * True in edit mode, chosen when a bean was passed; it routes submit to the update request and
     * stops the upload callback from adding a new topic.
     */
    private boolean isRemove = false;
    /**
     * Status sent to the server; it starts at 1, so a new topic defaults to published unless the
     * picker changes it.
     */
    private int status =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_publish);
        initActionBar();
        // Either extra may be absent; a null bean means create mode.
        type = getIntent().getStringExtra("type");
        bean = getIntent().getParcelableExtra("ResultBean");
        // The label order must match the server status codes, because the picker writes the
        // selected index straight into status.
        options3Items.add("未发布");
        options3Items.add("发布");
        options3Items.add("已取消");
        initView();
    }
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText("专题发布");
    }

    private void initView() {


        titileEdit = (EditText) findViewById(R.id.titile_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        vidioIv = (ImageView) findViewById(R.id.vidio_iv);
        vidioIconIv = (ImageView) findViewById(R.id.vidio_icon_iv);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        deleteTv = (TextView) findViewById(R.id.delete_tv);
        type_rl = (RelativeLayout) findViewById(R.id.type_rl);
        type_rl.setOnClickListener(this);
        status_tv = (TextView) findViewById(R.id.status_tv);


        // Each change copies the whole text into titile, so submit uses this field rather than
        // reading the EditText.
        titileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titile = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        vidioIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        // Delete is hidden by default and shown only in edit mode, since a new topic has no id to
        // delete.
        deleteTv.setVisibility(View.GONE);
        if (bean != null) {
            isRemove = true;
            id = bean.getId();
            deleteTv.setVisibility(View.VISIBLE);
            content = bean.getContent();
            titile = bean.getTitle();
            // Setting the text fires the TextWatchers, which write the same values back into
            // content and titile.
            contentEdit.setText(content);
            titileEdit.setText(titile);
            // A status outside 0 to 2 leaves the label at its layout text while status keeps the
            // raw value.
            status = bean.getStatus();
            if (status == 0) {
                status_tv.setText("未发布");
            } else if (status == 1){
                status_tv.setText("发布");
            }else if (status == 2){
                status_tv.setText("已取消");
            }

            if (!TextUtils.isEmpty(bean.getCoverUrl())) {
                imagsPath = bean.getCoverUrl();
                // Memory and disk caching are turned off, so each load fetches the image again; on
                // a load failure the default camera image is shown.
                Glide.with(this)
                        .load(imagsPath)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.img_camera_default)
                        .into(vidioIv);
                vidioIconIv.setVisibility(View.GONE);
                // The cursor is moved to the end of the title only when a cover URL exists.
                if (!TextUtils.isEmpty(titile))
                    titileEdit.setSelection(titile.length());
            }
        }else {
            // In create mode status still holds its default of 1, so the label reads published.
            if (status == 1){
                status_tv.setText("发布");
            }
        }
    }


    /**
     * Index 0 opens the camera and any other index opens the gallery; the dialog closes after
     * either choice.
     */
    private void showSelectAvatarDialog() {
        String[] items = {"拍照", "相册"};
        new AlertDialog.Builder(this)
                .setTitle("选择视频")
                // 参一 给列表条目设置数据
                // 参二 默认选中的索引
                // 参三 列表条目点击事件
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (i == 0) {
                            takePhoto();
                        } else {
                            selectPhoto();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The target URI is stored in the field because onActivityResult reads the photo from this
        // saved URI, not from the returned intent.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * Only the second item confirms the delete; tapping the first just closes the dialog.
     */
    private void showDeleteDialog() {
        String[] items = {"取消", "确定"};
        new AlertDialog.Builder(this)
                .setTitle("删除专题")
                // 参一 给列表条目设置数据
                // 参二 默认选中的索引
                // 参三 列表条目点击事件
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (i != 0) {
                            deleteBanner();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.e("EEEEEEEEE ");
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            // 拍照
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The captured photo's URI is saved before mNewPhotoUri is pointed at a fresh
                    // file that will receive the cropped image.
                    Uri photoUri = mNewPhotoUri;
                    // 裁剪
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    // Crops to a 4:3 aspect with a 1280 by 960 output, and the result comes back
                    // under REQUEST_CODE_CROP_PHOTO.
                    CameraUtil.cropImage(this, photoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 4, 3, 1280, 960);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
            // 选择照片
            if (resultCode == RESULT_OK) {
                // Without a returned content URI there is nothing to crop, so the album-failed
                // toast is shown.
                if (data != null && data.getData() != null) {
                    // The gallery URI is resolved to a file path and wrapped as a file URI for the
                    // cropper.
                    String path = CameraUtil.getImagePathFromUri(this, data.getData());
                    Uri uri = Uri.fromFile(new File(path));
                    // 裁剪
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 4, 3, 1280, 960);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The cropped image lives at the URI set when the crop was started; if that is
                // null, the crop-failed toast is shown.
                if (mNewPhotoUri != null) {
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    if (!TextUtils.isEmpty(mCurrentFile.getAbsolutePath())) {
                        Glide.with(this)
                                .load(mCurrentFile)
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.mipmap.img_camera_default)
                                .into(vidioIv);
                        vidioIconIv.setVisibility(View.GONE);

                    }
                    // The upload runs even if the preview was not shown, using a one-item list
                    // with the cropped file's path.
                    List<String> list = new ArrayList<>();
                    list.add(mCurrentFile.getPath());
                    sendPicture(list);
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        }

    }

    private void sendPicture(List<String> list) {
        // An empty list returns without uploading.
        if (list.size() < 1) {
            return;
        }
        // Uploads to the configured upload URL; the listener runs when the upload finishes.
        UploadPhotoToServiceUtil uploadPhotoService = new UploadPhotoToServiceUtil(this,
                coreManager, coreManager.getConfig().UPLOAD_URL, list);
        uploadPhotoService.setSendListener(new UploadPhotoToServiceUtil.SendListener() {
            @Override
            public void setResult(boolean isOk, List<UploadFileResult.Sources> result) {
                if (isOk) {
                    if (result != null && result.size() > 0) {
                        // Only the first result's original URL is used as the cover.
                        imagsPath = result.get(0).getOriginalUrl();
                        isPictrue = true;
                        // In create mode this supplies the second condition isSubmit() waits for,
                        // so a submit tapped during the upload is sent now; in edit mode the URL
                        // is only stored and goes out with the next update.
                        if (!isRemove) {
                            isSubmit();

                        }
                    }
                }


            }
        });
        uploadPhotoService.execute();


    }

    private void addBanner(String coverUrl, String title, String content) {
        // The progress dialog shown here is dismissed in both onResponse and onError.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("title", title);
        params.put("status", status + "");
        params.put("coverUrl", coverUrl);
        params.put("content", content);
        // type goes only into this add request.
        params.put("type", type);
        HttpUtils.post().url(coreManager.getConfig().ADD_BANNER)
                .params(params)
                .build()
                .execute(new BaseCallback<AddBanner>(AddBanner.class) {
                    @Override
                    public void onResponse(ObjectResult<AddBanner> result) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE " + result.getResultCode());
                        // Success needs result code 1 and non-null data; any other response only
                        // dismisses the progress dialog and leaves the screen open.
                        if (result.getData() != null && result.getResultCode() == 1) {
                            // finish() only schedules the close, so the event below is still
                            // posted.
                            finish();
                            EventBus.getDefault().post(new UpdateSpecialEvent("1"));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        // Errors are only logged; the user stays on the screen and can tap submit
                        // again.
                        AppLog.e("EEEEE " + e.toString());

                    }
                });
    }

    /**
     * Sends the edited fields with the topic id; unlike the add path it runs no field checks and
     * sends no type, and the cover is whatever imagsPath holds at the tap, which is the original
     * URL if a new upload has not yet returned.
     */
    private void updetaBanner(String coverUrl, String title,String content ,String id) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("title", title);
        params.put("id", id);
        params.put("status", status + "");
        params.put("coverUrl", coverUrl);
        params.put("content",content);
        HttpUtils.post().url(coreManager.getConfig().UPDETABANNER)
                .params(params)
                .build()
                .execute(new BaseCallback<AddBanner>(AddBanner.class) {
                    @Override
                    public void onResponse(ObjectResult<AddBanner> result) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE " + result.getResultCode());
                        // Same success rule as the add request: result code 1 and non-null data.
                        if (result.getData() != null && result.getResultCode() == 1) {
                            finish();
                            EventBus.getDefault().post(new UpdateSpecialEvent("1"));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE " + e.toString());

                    }
                });
    }

    /**
     * Deletes the topic whose id came from the passed bean; this is reachable only in edit mode,
     * because the delete button is hidden otherwise.
     */
    private void deleteBanner() {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        HttpUtils.post().url(coreManager.getConfig().BANNER_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<DeleteBannerBean>(DeleteBannerBean.class) {
                    @Override
                    public void onResponse(ObjectResult<DeleteBannerBean> result) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE " + result.getResultCode());
                        // Only the result code is checked here, not the data.
                        if (result.getResultCode() == 1) {
                            EventBus.getDefault().post(new UpdateSpecialEvent("1"));
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEE " + e.toString());

                    }
                });
    }

    /**
     * A new picker is built on each tap of the status row, so it opens at index 1 each time rather
     * than at the current status.
     */
    private void initOptionPicker() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index into options3Items, which equals the status code.
                status = options1;
                status_tv.setText(options3Items.get(options1));
                pvOptions.dismiss();


            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                        // Scrolling alone already changes status and its label, so closing the
                        // picker without confirming keeps the last scrolled value.
                        status = options1;
                        status_tv.setText(options3Items.get(options1));


                    }
                })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("选择专题状态")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.RED)//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xF8F8F8FF)//滚轮背景颜色
                .setContentTextSize(15)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(1, 1, 1)  //设置默认选中项
                .setOutSideCancelable(true)
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();
        // Only one list is set, so only options1 carries a meaningful index.
        pvOptions.setPicker(options3Items);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vidio_iv:
                showSelectAvatarDialog();
                break;
            case R.id.submit_tv:
                // The flag is set first so that isSubmit() and a later upload callback both see
                // that submit was tapped.
                isSubmit = true;
                // Edit mode sends the update straight away; create mode goes through isSubmit(),
                // which waits for the cover upload.
                if (isRemove) {
                    updetaBanner(imagsPath, titile,content, id);
                }else {
                    isSubmit();
                }

                break;
            case R.id.delete_tv:
                showDeleteDialog();
                break;

            case R.id.type_rl:
                initOptionPicker();
                break;
        }
    }

    private void isSubmit() {
        // Does nothing until a cover has been uploaded and submit tapped; whichever call completes
        // the pair, from onClick or the upload callback, sends the topic.
        if (isPictrue && isSubmit) {
            // Checks run in the order image, title, content; the first missing one shows its toast
            // and stops.
            if (TextUtils.isEmpty(imagsPath)) {
                ToastUtils.showToast("请上传图片");
                return;
            }
            if (TextUtils.isEmpty(titile)) {
                ToastUtils.showToast("请输入标题");
                return;
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast("请输入内容");
                return;
            }
            if (TextUtils.isEmpty(status+"")) {
                ToastUtils.showToast("请选择状态");
                return;
            }
            addBanner(imagsPath, titile, content);
        }

    }


}
