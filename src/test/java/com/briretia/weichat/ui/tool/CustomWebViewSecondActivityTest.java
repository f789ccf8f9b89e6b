/*
 * Checks that the second web-view screen loads the URL from its intent and sends the user's id as
 * a uid header. It also checks the area code in the page's getUserBean answer, which switches to
 * one saved under CURRENTCODE for that user once it exists.
 */
package com.briretia.weichat.ui.tool;

import static com.briretia.weichat.ui.tool.CustomWebViewActivityTest.js;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.sp.CommonSp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomWebViewSecondActivityTest extends AppTest {
    @Test
    public void loadsAPageAndHandsItTheChosenAreaOverTheHometown() throws Exception {
        String url = backend.baseUrl() + "h5_my_address?uid=" + USER_ID;
        Intent intent = new Intent().putExtra("url", url);
        intent.setClassName("com.briretia.weichat", CustomWebViewSecondActivity.class.getName());
        CustomWebViewSecondActivity activity = Robolectric.buildActivity(CustomWebViewSecondActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(USER_ID, shadowOf(web).getLastAdditionalHttpHeaders().get("uid"));

        // Before anything is saved under CURRENTCODE the code comes from the stored user, so the
        // first check waits until that user is in the database.
        await(() -> com.briretia.weichat.db.dao.UserDao.getInstance().getUserByUserId(USER_ID) != null);
        assertEquals("430121", JSON.parseObject((String) js(web, "getUserBean")).getString("code"));
        // No reload happens between the two calls, so getUserBean reads the saved code afresh on
        // each call.
        new CommonSp(MyApplication.getContext(), "CURRENTCODE").setValue(USER_ID, "430102");
        assertEquals("430102", JSON.parseObject((String) js(web, "getUserBean")).getString("code"));
    }
}
