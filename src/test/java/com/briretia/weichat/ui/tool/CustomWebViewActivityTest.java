package com.briretia.weichat.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.sp.LocationSp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

public class CustomWebViewActivityTest extends AppTest {
    /** Opens the browser on a page, as a service tile or a notice does. */
    static CustomWebViewActivity open(String url, String... extras) {
        Intent intent = new Intent().putExtra(CustomWebViewActivity.EXTRA_URL, url);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        intent.setClassName("com.briretia.weichat", CustomWebViewActivity.class.getName());
        return Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
    }

    static WebView web(CustomWebViewActivity activity) {
        return activity.findViewById(R.id.mWebView);
    }

    /** Calls a method of the page's "android" object, as the page's script does. */
    static Object js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void loadsThePageWithTheUserAndStationAndAnswersItsBridge() throws Exception {
        LocationSp.getInstance(com.briretia.weichat.MyApplication.getContext()).setCityName("长沙");
        String url = backend.baseUrl() + "h5_my_check?uid=" + USER_ID;
        CustomWebViewActivity activity = open(url);
        WebView web = web(activity);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(USER_ID, shadowOf(web).getLastAdditionalHttpHeaders().get("uid"));
        assertEquals("5ce8e384f8356534a47c1692", shadowOf(web).getLastAdditionalHttpHeaders().get("sid"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        js(web, "getUserInfo", "10086002");
        await(() -> !((String) callQuietly(web, "getUserInfo", "10086002")).isEmpty());
        JSONObject user = JSON.parseObject((String) callQuietly(web, "getUserInfo", "10086002"));
        assertEquals("李站长", user.getString("nickName"));
        assertTrue(user.getString("headUrl").endsWith("avatar/t/10086002.jpg"));

        await(() -> !callQuietly(web, "isSeller").equals(""));
        JSONObject bean = JSON.parseObject((String) js(web, "getUserBean"));
        assertEquals(USER_ID, bean.getString("userId"));
        assertEquals("430121", bean.getString("code"));
        assertEquals("长沙", JSON.parseObject((String) js(web, "getLocation")).getString("city"));
    }

    static Object callQuietly(WebView web, String name, Object... args) {
        try {
            return js(web, name, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
