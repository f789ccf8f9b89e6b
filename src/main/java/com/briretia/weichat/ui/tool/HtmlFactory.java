/*
 * queryImage downloads the page on a new background thread using the shared HttpUtils client. It
 * passes the HTML to parseImages and posts either the result or the error to the main looper, so
 * the listener can touch views. parseImages resolves each matched src against the page address and
 * keeps the first occurrence of each, in page order. One shared instance is created lazily under a
 * class lock.
 */
package com.briretia.weichat.ui.tool;

import android.os.Handler;
import android.os.Looper;

import com.xuan.xuanhttplibrary.okhttp.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a web page and lists the addresses of its images (img src, made absolute), for the
 * image a shared link shows.
 */
public class HtmlFactory {
    public interface DataListener<T> {
        void onResponse(List<T> list, String html);

        void onError(String error);
    }

    /**
     * Matches only quoted src values inside img tags, case-insensitively; group 1 is the address
     * between the quotes.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static HtmlFactory instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized HtmlFactory instance() {
        if (instance == null) {
            instance = new HtmlFactory();
        }
        return instance;
    }

    public void queryImage(String url, DataListener<String> listener) {
        new Thread(() -> {
            try (Response response = HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                String html = response.body().string();
                // HttpUrl.get throws for a malformed url, and that lands in the catch below as
                // onError.
                List<String> images = parseImages(HttpUrl.get(url), html);
                main.post(() -> listener.onResponse(images, html));
            } catch (Exception e) {
                // String.valueOf turns a null message into "null", so onError always gets a
                // string.
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    static List<String> parseImages(HttpUrl base, String html) {
        List<String> images = new ArrayList<>();
        Matcher m = IMG.matcher(html);
        while (m.find()) {
            // Relative sources resolve against the page: on a page at /a/b.html, "img/x.png"
            // becomes /a/img/x.png. A source that cannot be resolved gives null and is skipped.
            HttpUrl image = base.resolve(m.group(1));
            // Drops repeats while keeping the first position of each.
            if (image != null && !images.contains(image.toString())) {
                images.add(image.toString());
            }
        }
        return images;
    }
}
