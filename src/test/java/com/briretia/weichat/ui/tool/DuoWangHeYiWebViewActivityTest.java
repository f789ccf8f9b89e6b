/*
 * Drives the public-service web screen through the calls its page makes, using js in place of the
 * page. These include setting up the title bar for each column type, search and publish buttons
 * that call back into the page, and picking photos or recording a video. Each test builds the
 * activity with a page URL from the test backend. Bridge effects are checked only after the main
 * looper is idled or the last loaded URL is polled. Uploads end with the file URLs handed to the
 * page's success callback, and the upload service's failure event ends in its failure callback.
 */
package com.briretia.weichat.ui.tool;

import static com.briretia.weichat.ui.tool.CustomWebViewActivityTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.service.SendVideoService;
import com.briretia.weichat.video.EasyCameraActivityFifth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DuoWangHeYiWebViewActivityTest extends AppTest {
    @Test
    public void thePublicServicePageSetsItsTitleBarAndGetsPickedPhotosUploaded() throws Exception {
        String url = backend.baseUrl() + "h5_public_service";
        Intent intent = new Intent().putExtra("url", url).putExtra("服务站名", "王村服务站");
        intent.setClassName("com.briretia.weichat", DuoWangHeYiWebViewActivity.class.getName());
        DuoWangHeYiWebViewActivity activity = Robolectric.buildActivity(DuoWangHeYiWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The shadow web view never finishes a page by itself, so the test fires onPageFinished,
        // which loads JavaScript:ready() with that capitalised scheme.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("JavaScript:ready()", shadowOf(web).getLastLoadedUrl());

        // what ready() calls
        js(web, "getColumnType", "0");
        js(web, "articleOrTakePicture", "1");
        js(web, "onSearch", "search", "", "notice");
        js(web, "publishContent", "published", "failed", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Column type 0 shows a shortened station name on the left, here 王村 from 王村服务站, and brings
        // up the centre search area.
        assertEquals("王村", ((TextView) activity.findViewById(R.id.tv_title_left)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title_center).getVisibility());
        // The title-bar buttons call back into the page by loading the callback names it passed:
        // search from onSearch, published from publishContent.
        activity.findViewById(R.id.rl_title_center).performClick();
        assertEquals("JavaScript:search()", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals("JavaScript:published()", shadowOf(web).getLastLoadedUrl());
        js(web, "getColumnType", "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("王村服务站", ((TextView) activity.findViewById(R.id.tv_title_left)).getText().toString());

        // A third argument of 2 opens a picker for a result; the success and failure callback
        // names come before it.
        js(web, "photoAlbum", "shown", "notShown", "2");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        // Two small files are written to the cache so the upload has real content; their paths go
        // back to the activity under select_result.
        for (String name : new String[]{"a.jpg", "b.png"}) {
            File photo = new File(activity.getCacheDir(), name);
            Files.write(photo.toPath(), name.getBytes());
            photos.add(photo.getPath());
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        // The upload is not done when receiveResult returns, so the test polls until the lowercase
        // javascript:shown( callback is loaded.
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:shown("));
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The text between the first ( and the last ) is a JSON array of uploaded URLs, one per
        // picked file, each under the backend's files/uploads/.
        List<String> urls = JSON.parseArray(loaded.substring(loaded.indexOf('(') + 1, loaded.lastIndexOf(')')), String.class);
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).startsWith(backend.baseUrl() + "files/uploads/"));
    }

    @Test
    public void uploadsAPhotoWhoseNameEndsInCapitals() throws Exception {
        Intent intent = new Intent().putExtra("url", backend.baseUrl() + "h5_public_service");
        intent.setClassName("com.briretia.weichat", DuoWangHeYiWebViewActivity.class.getName());
        DuoWangHeYiWebViewActivity activity = Robolectric.buildActivity(DuoWangHeYiWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        // Only the extension's case differs from the first test: a name such as IMG_0001.JPG must
        // still be uploaded and reported to shown.
        js(web, "photoAlbum", "shown", "notShown", "2");
        File photo = new File(activity.getCacheDir(), "IMG_0001.JPG");
        Files.write(photo.toPath(), "photo".getBytes());
        ArrayList<String> photos = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photos));
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:shown("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(backend.baseUrl() + "files/uploads/"));
    }

    @Test
    public void uploadsAVideoPickedInTheRecorderOrHandsItsFailureToThePage() throws Exception {
        Intent intent = new Intent().putExtra("url", backend.baseUrl() + "h5_public_service");
        intent.setClassName("com.briretia.weichat", DuoWangHeYiWebViewActivity.class.getName());
        DuoWangHeYiWebViewActivity activity = Robolectric.buildActivity(DuoWangHeYiWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        // A third argument of 1 starts the video recorder instead of the picker.
        js(web, "photoAlbum", "shown", "notShown", "1");
        Intent toCamera = shadowOf(activity).getNextStartedActivity();
        EasyCameraActivityFifth camera = Robolectric.buildActivity(EasyCameraActivityFifth.class, toCamera).setup().get();
        ((android.view.ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // After the recorder's first content child is clicked, the test answers the activity it
        // started with the URI of a small clip written to its files directory.
        File clip = new File(camera.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), "clip".getBytes());
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(clip)));
        // Robolectric does not run started services, so the test builds SendVideoService from the
        // intent the recorder started and runs one start command.
        Robolectric.buildService(SendVideoService.class, shadowOf(camera).getNextStartedService()).create().startCommand(0, 1);
        // A progress dialog is up while the upload runs and is gone once shown has been called.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:shown("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(backend.baseUrl() + "files/uploads/"));
        assertTrue(!progress.isShowing());

        // the upload service reports its failure as 12
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        // A code 9 event is posted ahead of 12. Only what 12 leaves is checked: notShown gets the
        // failure text and the dialog stays closed.
        bus.post(new com.briretia.weichat.bean.publish.SendVidioEvent(9, ""));
        bus.post(new com.briretia.weichat.bean.publish.SendVidioEvent(12, ""));
        assertEquals("javascript:notShown('上传图片失败')", shadowOf(web).getLastLoadedUrl());
        assertTrue(!progress.isShowing());
    }
}
