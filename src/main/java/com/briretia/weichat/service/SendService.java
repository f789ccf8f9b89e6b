/*
 * Runs a two-step video publish in the background. onStartCommand reads the request from intent
 * extras into fields and calls post, which queues a multipart upload of the local file. On a
 * usable reply, addBannercontent sends the first returned video address, with the text, id and
 * optional sort, to the submit address. Results reach the rest of the app only through EventBus
 * posts; onBind offers no binder. EventBus registration spans onCreate to onDestroy, and each
 * start begins its own upload-then-submit chain.
 */
package com.briretia.weichat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.ImagesBean;
import com.briretia.weichat.bean.publish.AddBanner;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uploads one file to url, then submits the returned video address with content to submitUrl.
 * Subscribers get SendVidioEvent 1 with filePath on success, or 0 on failure of the upload or the
 * submit step.
 */
public class SendService extends Service {

    /**
     * Hold the latest start's extras: filePath is the local file to upload and url the upload
     * address, while the callbacks work from their own copies.
     */
    private String url;
    private String access_token;
    private String userId;
    private String filePath;
    private String submitUrl;
    private String content;
    private String id;
    private String sort;

    /**
     * Name of the CommonSp store from which a failed submit removes the entry keyed by the file
     * path.
     */
    public static final String SENDVIDIO = "Sendvidio";
    private static final String CHANNEL = "send_video";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus refuses to register a class with no @Subscribe method, so the empty
        // helloEventBus handler is what lets this call succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification needs a channel and a small icon, or the system rejects it.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.me_sending), NotificationManager.IMPORTANCE_LOW));
            // Below Android O the service runs without a foreground notification.
            startForeground(2, new Notification.Builder(this, CHANNEL).setSmallIcon(R.mipmap.icon).build());
        }
        // Every start overwrites these fields; post hands this start's values on to its own
        // callbacks, so a second start before the first finishes leaves the first upload's values.
        url = intent.getStringExtra("url");
        access_token = intent.getStringExtra("access_token");
        userId = intent.getStringExtra("userId");
        filePath = intent.getStringExtra("filePath");
        submitUrl = intent.getStringExtra("submitUrl");
        content = intent.getStringExtra("content");
        id = intent.getStringExtra("id");
        sort = intent.getStringExtra("sort");
        AppLog.e("EEEEEE "+sort);
        // post returns as soon as the upload is queued; if the file is missing it only shows a
        // toast and posts no event.
        post(url, access_token, userId, filePath);

        // If the process is killed, START_NOT_STICKY keeps the system from restarting the service
        // to resume the upload.
        return START_NOT_STICKY;
    }


    /**
     * @param videoUrl 上传后得到的视频地址
     * @param text     发送消息的内容
     * The other parameters are the values of the start that this upload belongs to.
     */
    private void addBannercontent(String videoUrl, String text, String access_token, String id, String bannerSort, String submitUrl, String filePath) {
        // Form fields for the submit. sort is left out when null or empty, so with bannerSort ""
        // only access_token, id, url and text are sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("id", id);
        if (!TextUtils.isEmpty(bannerSort))
            map.put("sort", bannerSort);
        map.put("url", videoUrl);
        map.put("text", text);
        HttpUtils.post().url(submitUrl)
                .params(map)
                .build()
                .execute(new BaseCallback<AddBanner>(AddBanner.class) {

                    @Override
                    public void onResponse(ObjectResult<AddBanner> result) {
                        AppLog.e("EEEEE " + result.getResultCode());
                        // Success needs both non-null data and result code 1. Any other response
                        // fails the submit as an error does.
                        if (result.getData() != null && result.getResultCode() == 1) {
                            // The success event names this chain's file through the filePath
                            // parameter, not the shared field.
                            EventBus.getDefault().post(new SendVidioEvent(1, filePath));
                            // Clears the shared field; this chain already held its own copy in
                            // bannerSort.
                            sort = "";
                            AppLog.e("EEEEE " + result.getData().getTitle());
                        } else {
                            onError(null, new Exception(result.getResultMsg()));
                        }
                    }


                    @Override
                    public void onError(Call call, Exception e) {
                        // Closes any progress dialog shown through DialogHelper, then reports
                        // failure with event 0.
                        DialogHelper.dismissProgressDialog();
                        EventBus.getDefault().post(new SendVidioEvent(0, filePath));
                        // A failed submit also drops the file path's entry from the Sendvidio
                        // store; a failed upload in post leaves the store alone.
                        CommonSp commonSp = new CommonSp(SendService.this, SENDVIDIO);
                        if (!TextUtils.isEmpty(filePath))
                            commonSp.remove(filePath);
                        sort = "";
                        AppLog.e("EEEEE " + e.toString());
                    }
                });

    }

    /**
     * Upload step: url here is the local file path from onStartCommand, and actionUrl is the
     * upload address. The form carries access_token, userId, validTime "-1" and the file.
     */
    public void post(String actionUrl, String access_token, String userId, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("userId", userId);
        params.put("validTime", "-1");

        // A fresh client per call; newBuilder below derives one with longer timeouts from it.
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();

        //遍历map中所有参数到builder
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // HashMap iteration order, so the order of these text parts is not fixed.
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        //把文件加入builder，后台接收文件的参数名为“detail_image”
        File file = new File(url);
        if (file.exists()) {
            AppLog.e("EEEEEEE: " + "文件存在");
            String keyName = "detail_image";
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream")
                    , file);
            // FORM makes the body multipart/form-data; the builder's default type is
            // multipart/mixed.
            builder.setType(MultipartBody.FORM).addFormDataPart(keyName, file.getName(), fileBody);

            RequestBody body = builder.build();
            Request request = new Request.Builder().url(actionUrl).post(body).build();
            // This start's values: a later start overwrites the fields before this upload answers.
            final String text = content, bannerId = id, bannerSort = sort, bannerUrl = submitUrl;
            // Connect and read timeouts are 10 * 60 * 1000 = 600000 ms, ten minutes each.
            okHttpClient.newBuilder()

                    //设置超时时间
                    .connectTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)

                    //创建OkHttpClient对象。
                    .build()

                    //得到Call对象。
                    .newCall(request).enqueue(new BaseCallback<ImagesBean>(ImagesBean.class) {

                @Override
                public void onResponse(ObjectResult<ImagesBean> result) {
                    // Only the first entry of getVideos() is used. Null data or an empty list
                    // fails the upload as an error does.
                    if (result.getData() != null && result.getData().getVideos().size() > 0) {
                        // Chains into the submit with this start's copies and the file path, so
                        // both outcome events name the file this upload sent.
                        addBannercontent(result.getData().getVideos().get(0).getOUrl(), text, access_token, bannerId, bannerSort, bannerUrl, url);
                        AppLog.e("EEEEE " + result.getData().getVideos().get(0).getOUrl());
                    } else {
                        onError(null, new Exception(result.getResultMsg()));
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Upload failure posts event 0 with the file path.
                    EventBus.getDefault().post(new SendVidioEvent(0, url));
                    AppLog.e("EEEEEEE " + e.toString());
                }
            });
        } else {
            ToastUtils.showToast("文件不存在");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus keeps a reference to each registered subscriber, so without this a destroyed
        // service would go on receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)    //在ui线程执行
    public void helloEventBus(HomeSiteBycodeBean arg) {

    }
}
