/*
 * Stand-in for the xuan HTTP library's callbacks: parses the reply body and calls back on the
 * main thread.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class AbstractCallback<R> implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    protected abstract R parse(String body);

    public void fail(Call call, Exception e) {
        MAIN.post(() -> onError(call, e));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        R result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            result = parse(response.body().string());
        } catch (Exception e) {
            fail(call, e);
            return;
        } finally {
            response.close();
        }
        MAIN.post(() -> onResponse(result));
    }
}
