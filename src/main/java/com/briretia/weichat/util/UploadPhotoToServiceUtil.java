/*
 * Builds the multipart request on the calling thread, sends it on a new thread, and reports on the
 * main thread. The listener gets the server's image sources as they came back, or false with null.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.bean.UploadFileResult;
import com.briretia.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads pictures to the backend's upload address as one multipart request and tells the listener,
 * on the main thread, the stored pictures' URLs.
 */
public class UploadPhotoToServiceUtil {
    public interface SendListener {
        void setResult(boolean isOk, List<UploadFileResult.Sources> result);
    }

    private final CoreManager coreManager;
    private final String url;
    private final List<String> paths;
    private SendListener listener;

    public UploadPhotoToServiceUtil(Context context, CoreManager coreManager, String url, List<String> paths) {
        this.coreManager = coreManager;
        this.url = url;
        // The list is kept as given and is read only inside execute, while the form is built.
        this.paths = paths;
    }

    public void setSendListener(SendListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // The session and file list are read on the calling thread, so a failure while building
        // throws straight to the caller instead of reaching the listener.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", coreManager.getSelfStatus().accessToken)
                .addFormDataPart("userId", coreManager.getSelf().getUserId())
                .addFormDataPart("validTime", "-1");
        for (String path : paths) {
            File file = new File(path);
            builder.addFormDataPart("file1", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        new Thread(() -> {
            UploadFileResult result = null;
            try (Response response = HttpUtils.getClient().newCall(request).execute()) {
                // Only a successful HTTP status is parsed; any other status leaves result null.
                if (response.isSuccessful()) {
                    result = JSON.parseObject(response.body().string(), UploadFileResult.class);
                }
            } catch (Exception e) {
                // Network or parse errors also leave result null.
                result = null;
            }
            final UploadFileResult done = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) {
                    return;
                }
                // Result code 1 with a data block counts as success even if not every file was
                // stored; only the images list is passed, and it may be null.
                if (done != null && done.getResultCode() == 1 && done.getData() != null) {
                    listener.setResult(true, done.getData().getImages());
                } else {
                    // Every other case, a null result included, reports false with null.
                    listener.setResult(false, null);
                }
            });
        }).start();
    }
}
