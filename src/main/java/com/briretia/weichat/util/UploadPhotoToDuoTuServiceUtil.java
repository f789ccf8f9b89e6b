/*
 * Builds and posts a multipart upload on a new thread, then reports once on the main thread. All
 * files go in one request under the same part name, along with the session token, user id and
 * validTime fields. The server's JSON answer is read as an UploadFileResult, and its image and
 * other urls are joined into one JSON array string. The listener is read on the main thread when
 * the answer is posted, not when execute is called.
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads photos to the upload server for an H5 page and hands back the urls as a JSON array,
 * ready to go into a JavaScript call.
 */
public class UploadPhotoToDuoTuServiceUtil {
    public interface SendListener {
        void setResult(boolean isSuccess, String url);
    }

    private final CoreManager coreManager;
    private final String url;
    private final List<String> paths;
    private SendListener listener;

    public UploadPhotoToDuoTuServiceUtil(Context ctx, CoreManager coreManager, String url, List<String> paths) {
        this.coreManager = coreManager;
        this.url = url;
        // A copy, so the caller can change its list after construction without touching this
        // upload.
        this.paths = new ArrayList<>(paths);
    }

    public void setSendListener(SendListener listener) {
        this.listener = listener;
    }

    public void execute() {
        new Thread(() -> {
            String answer = null;
            boolean ok = false;
            try {
                // The form is built on the worker thread, so reading the session and the files
                // happens off the main thread, and a failure there is caught like a network error.
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("access_token", coreManager.getSelfStatus().accessToken)
                        .addFormDataPart("userId", coreManager.getSelf().getUserId())
                        .addFormDataPart("validTime", "-1");
                for (String path : paths) {
                    File file = new File(path);
                    // Every file goes under the same part name, file1, and the file's own name is
                    // sent as its filename.
                    body.addFormDataPart("file1", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                try (Response response = HttpUtils.getClient().newCall(
                        new Request.Builder().url(url).post(body.build()).build()).execute()) {
                    // The body is parsed whatever the HTTP status is; a body that is not JSON
                    // throws and ends in failure.
                    UploadFileResult result = JSON.parseObject(response.body().string(), UploadFileResult.class);
                    // Success needs result code 1, a data block, and a success count equal to the
                    // total the server reports.
                    if (result != null && result.getResultCode() == 1 && result.getData() != null
                            && result.getSuccess() == result.getTotal()) {
                        // Image urls come first, then other files, so two photos and one other
                        // file give a three-element array.
                        List<String> urls = new ArrayList<>();
                        if (result.getData().getImages() != null) {
                            for (UploadFileResult.Sources s : result.getData().getImages()) {
                                urls.add(s.getOriginalUrl());
                            }
                        }
                        if (result.getData().getOthers() != null) {
                            for (UploadFileResult.Sources s : result.getData().getOthers()) {
                                urls.add(s.getOriginalUrl());
                            }
                        }
                        // An accepted answer with no urls still counts as failure, though the
                        // empty array text is still passed on.
                        ok = !urls.isEmpty();
                        answer = JSON.toJSONString(urls);
                    }
                }
            } catch (Exception e) {
                // Any exception makes the listener get null.
                answer = null;
            }
            final boolean success = ok;
            final String result = answer;
            // The main-thread post makes the listener run there, once per execute.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.setResult(success, result);
                }
            });
        }).start();
    }
}
