/*
 * Uploads one local file as multipart form data and reports the outcome only through EventBus,
 * using the type codes above the class. It posts 9 once the upload is queued. It then posts 10
 * with the returned video list as JSON, 11 when the reply has no data or no videos, or 12 when the
 * call fails. Unlike SendService, it stops after the upload and submits nothing further. Each
 * start overwrites the fields and queues its own request, and EventBus registration spans onCreate
 * to onDestroy.
 */
package com.briretia.weichat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.ImagesBean;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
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

/*
  type:9 正在发送
      10 发送成功
      11 发送失败
      12 有异常
 */
public class SendVideoService extends Service {

    private String url;
    private String access_token;
    private String userId;
    private String filePath;

    /**
     * Same store name as SendService.SENDVIDIO, but nothing in this class reads or writes it.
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
        // EventBus refuses to register a class without a @Subscribe method; helloEventBus meets
        // that need.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification needs a channel and a small icon, or the system rejects it.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.me_sending), NotificationManager.IMPORTANCE_LOW));
            startForeground(2, new Notification.Builder(this, CHANNEL).setSmallIcon(R.mipmap.icon).build());
        }
        // Overwritten on every start; requests already queued were built from the earlier values
        // and do not read these fields again.
        url = intent.getStringExtra("url");
        access_token = intent.getStringExtra("access_token");
        userId = intent.getStringExtra("userId");
        filePath = intent.getStringExtra("filePath");
        AppLog.e("EEE: " + "文件存在"+filePath);

        post(url, access_token, userId, filePath);
        // Posted after post has queued the request, and also when the file is missing, in which
        // case no later event follows.
        EventBus.getDefault().post(new SendVidioEvent(9, ""));
        return START_NOT_STICKY;
    }


    /**
     * Same multipart upload as SendService.post: url is the local file path, actionUrl the upload
     * address, and the file goes under detail_image next to access_token, userId and validTime
     * "-1".
     */
    public void post(String actionUrl, String access_token, String userId, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("userId", userId);
        params.put("validTime", "-1");

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();

        //遍历map中所有参数到builder
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        //把文件加入builder，后台接收文件的参数名为“detail_image”
        File file = new File(url);
        if (file.exists()) {
            AppLog.e("EEEEEEE: " + "文件存在");
            String keyName = "detail_image";
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream")
                    , file);
            builder.setType(MultipartBody.FORM).addFormDataPart(keyName, file.getName(), fileBody);

            RequestBody body = builder.build();
            Request request = new Request.Builder().url(actionUrl).post(body).build();
            // Ten-minute connect and read timeouts (10 * 60 * 1000 ms) on a client derived from
            // the fresh one above.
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
                    if (result.getData() != null && result.getData().getVideos().size() > 0) {
                        // fastjson serializes the whole video list, not just the first entry, so a
                        // one-video reply gives a one-element JSON array.
                        String data = JSON.toJSONString(result.getData().getVideos());
                        EventBus.getDefault().post(new SendVidioEvent(10, data));
                        AppLog.e("EEEE: "+data);
                        AppLog.e("EEE: " + "文件存在"+data);
                    }  else {
                        // Code 11: the reply arrived but had null data or an empty video list.
                        EventBus.getDefault().post(new SendVidioEvent(11, ""));
                        AppLog.e("EEE: " + "文件存在1");
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Code 12: the request or its handling failed, and the event carries neither
                    // the file path nor the message.
                    EventBus.getDefault().post(new SendVidioEvent(12, ""));
                    AppLog.e("EEEEEEE " + e.toString());
                }
            });
        } else {
            // Missing file: only a toast, with no event beyond the 9 that onStartCommand posts.
            ToastUtils.showToast("文件不存在");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus drops its reference to this destroyed service.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)    //在ui线程执行
    public void helloEventBus(HomeSiteBycodeBean arg) {

    }
}
