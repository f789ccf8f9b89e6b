/*
 * Robolectric tests that drive the publish screens against the backend inherited from AppTest and
 * read each topic back through TopicsTest.topic, with TopicsTest also supplying the chooser
 * dialog, the sample files and the list helpers. Picture entries are sent by
 * PublishPictureActivity itself, while video entries go from ThematicContentVidioListActivity
 * through PublishVidioActivity to a SendService start Intent that each test runs by hand with
 * Robolectric.buildService, so it can change the Intent or start two at once. SendVideoService
 * reports its progress as SendVidioEvent posts on the default EventBus, which Events collects.
 */
package com.briretia.weichat.ui.publish;

import static com.briretia.weichat.ui.publish.TopicsTest.bean;
import static com.briretia.weichat.ui.publish.TopicsTest.chooseInDialog;
import static com.briretia.weichat.ui.publish.TopicsTest.list;
import static com.briretia.weichat.ui.publish.TopicsTest.picture;
import static com.briretia.weichat.ui.publish.TopicsTest.text;
import static com.briretia.weichat.ui.publish.TopicsTest.topic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.service.SendService;
import com.briretia.weichat.service.SendVideoService;
import com.briretia.weichat.ui.me.LocalVideoActivity;
import com.briretia.weichat.view.photopicker.PhotoPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Publishing a topic's entries: a picture through the picker and the upload, a video through
 * SendService, and the H5 video upload through SendVideoService.
 */
public class PublishEntriesTest extends AppTest {
    /**
     * Collects every SendVidioEvent posted while it is registered, in order of arrival; the H5
     * test registers it and unregisters it in finally so it can't see another test's events.
     */
    public static class Events {
        final List<SendVidioEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(SendVidioEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void publishesAPictureEntryAndEditsAnother() throws Exception {
        // The id extra names topic t1, the topic that receives the new entry.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishPictureActivity.class).putExtra("id", "t1");
        PublishPictureActivity activity = Robolectric.buildActivity(PublishPictureActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.content_edit)).setText("收割");
        // Submit is tapped before any picture is chosen; the activity finishes only after the
        // picker's result arrives.
        activity.findViewById(R.id.submit_tv).performClick();
        activity.findViewById(R.id.vidio_iv).performClick();
        // Option 1 of the chooser that vidio_iv opens leads to PhotoPickerActivity.
        chooseInDialog(1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("harvest.jpg").getPath());
        // The picker answers with the chosen paths under select_result and a
        // select_result_Original flag.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen).putExtra("select_result_Original", false));
        await(activity::isFinishing);
        JSONArray bodies = topic(backend, "t1").getJSONArray("bodies");
        // t1 holds three entries beforehand, so the new one is the fourth, with sort 4, and its
        // url lies under files/uploads at the backend's base url.
        assertEquals(4, bodies.size());
        assertEquals("收割", bodies.getJSONObject(3).getString("text"));
        assertEquals(4, bodies.getJSONObject(3).getIntValue("sort"));
        assertTrue(bodies.getJSONObject(3).getString("url").startsWith(backend.baseUrl() + "files/uploads/"));

        // Entry 1 is loaded into the BodiesBean that the edit screen expects; the screen shows its
        // text, and saving changes only the text, so the stored url stays files/topics/t1-2.jpg
        // because no picture was chosen.
        ThematicContentListBean.BodiesBean second = bodies.getJSONObject(1).toJavaObject(ThematicContentListBean.BodiesBean.class);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PublishPictureActivity.class).putExtra("id", "t1").putExtra("BodiesBean", second);
        PublishPictureActivity editing = Robolectric.buildActivity(PublishPictureActivity.class, edit).setup().get();
        assertEquals("播种", ((EditText) editing.findViewById(R.id.content_edit)).getText().toString());
        ((EditText) editing.findViewById(R.id.content_edit)).setText("播种育苗");
        editing.findViewById(R.id.submit_tv).performClick();
        await(editing::isFinishing);
        assertEquals("播种育苗", topic(backend, "t1").getJSONArray("bodies").getJSONObject(1).getString("text"));
        assertEquals("files/topics/t1-2.jpg", topic(backend, "t1").getJSONArray("bodies").getJSONObject(1).getString("url"));
    }

    @Test
    public void aPictureReplacedBeforePostingIsTheOnePosted() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishPictureActivity.class).putExtra("id", "t1");
        PublishPictureActivity activity = Robolectric.buildActivity(PublishPictureActivity.class, start).setup().get();
        File second = picture("second.jpg");
        // second.jpg gets its own bytes so that its upload can be told apart from first.jpg byte
        // for byte.
        Files.write(second.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        for (File chosen : new File[]{picture("first.jpg"), second}) {
            activity.findViewById(R.id.vidio_iv).performClick();
            chooseInDialog(1);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            ArrayList<String> paths = new ArrayList<>();
            paths.add(chosen.getPath());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", paths).putExtra("select_result_Original", true));
            // Each pick is awaited until isPictrue is set before the next begins, so the second
            // result replaces the first.
            await(() -> activity.isPictrue);
        }
        ((EditText) activity.findViewById(R.id.content_edit)).setText("换了一张");
        activity.findViewById(R.id.submit_tv).performClick();
        await(activity::isFinishing);
        JSONArray bodies = topic(backend, "t1").getJSONArray("bodies");
        String url = bodies.getJSONObject(bodies.size() - 1).getString("url");
        // The stored url begins with baseUrl; removing that prefix gives the path under
        // BackendServer.HOME, whose bytes must equal second.jpg.
        assertArrayEquals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(BackendServer.HOME, url.substring(backend.baseUrl().length())).toPath()));
    }

    @Test
    public void theVideoAndPictureScreenOpensWithItsButtons() {
        PublishVidioAndPictureActivity activity = Robolectric.buildActivity(PublishVidioAndPictureActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.add_tv).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.submit_tv).hasOnClickListeners());
    }

    /** The video topic's list, empty at first. */
    private ThematicContentVidioListActivity videoList(String topic) {
        // bean builds the ResultBean extra from the backend's topic, and the wait for tv_nodata
        // requires that topic to have no entries yet.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ThematicContentVidioListActivity.class).putExtra("ResultBean", bean(backend, topic));
        ThematicContentVidioListActivity listActivity = Robolectric.buildActivity(ThematicContentVidioListActivity.class, list).setup().get();
        await(() -> listActivity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        return listActivity;
    }

    /** Publishes the video file with the caption from the list's add button; answers the SendService start. */
    private Intent publishVideo(ThematicContentVidioListActivity listActivity, String file, String caption) throws Exception {
        // Earlier starts are cleared so that getNextStartedActivity returns the publish screen
        // this tap started.
        shadowOf(listActivity).clearNextStartedActivities();
        listActivity.findViewById(R.id.add_tv).performClick();
        Intent publish = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(PublishVidioActivity.class.getName(), publish.getComponent().getClassName());

        PublishVidioActivity activity = Robolectric.buildActivity(PublishVidioActivity.class, publish).setup().get();
        activity.findViewById(R.id.vidio_iv).performClick();
        chooseInDialog(1);
        Intent local = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
        JSONObject picked = new JSONObject();
        picked.put("filePath", picture(file).getPath());
        // LocalVideoActivity answers with video_list, a JSON array of objects that each carry a
        // filePath.
        shadowOf(activity).receiveResult(local, Activity.RESULT_OK, new Intent().putExtra("video_list", JSON.toJSONString(new Object[]{picked})));
        ((EditText) activity.findViewById(R.id.text_edit)).setText(caption);
        activity.findViewById(R.id.submit_tv).performClick();
        assertTrue(activity.isFinishing());
        // Submitting finishes the screen at once and leaves the upload to SendService, whose start
        // Intent is read from the application shadow and returned without being run.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendService.class.getName(), send.getComponent().getClassName());
        return send;
    }

    @Test
    public void publishesAVideoEntryThroughSendService() throws Exception {
        ThematicContentVidioListActivity listActivity = videoList("t2");
        ListView rows = list(listActivity, listActivity.getWindow().getDecorView());
        Intent send = publishVideo(listActivity, "party.mp4", "村晚开场");
        // the entry shows as being sent until the service is done
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.send_status_tv).getVisibility());
        assertEquals("村晚开场", text(rows, 0, R.id.text_tv));

        // Only this start lets the upload happen; afterwards the entry is on the backend and the
        // row's status is hidden.
        Robolectric.buildService(SendService.class, send).create().startCommand(0, 1);
        await(() -> topic(backend, "t2").getJSONArray("bodies").size() == 1);
        JSONObject body = topic(backend, "t2").getJSONArray("bodies").getJSONObject(0);
        assertEquals("村晚开场", body.getString("text"));
        assertTrue(body.getString("url").endsWith(".mp4"));
        await(() -> rows.getAdapter().getCount() == 1
                && rows.getAdapter().getView(0, null, rows).findViewById(R.id.send_status_tv).getVisibility() == View.GONE);
    }

    @Test
    public void twoVideosSentAtOnceKeepTheirOwnTopicsAndCaptions() throws Exception {
        // t5 is a copy of t2 with a new id and no entries, added to meTopics so both video lists
        // start empty.
        JSONObject dances = topic(backend, "t2").clone();
        dances.put("id", "t5");
        dances.put("bodies", new JSONArray());
        backend.table("meTopics").add(dances);
        Intent first = publishVideo(videoList("t2"), "party.mp4", "村晚开场");
        Intent second = publishVideo(videoList("t5"), "dance.mp4", "广场舞");
        // the second start comes before the first upload has answered
        Robolectric.buildService(SendService.class, first).create().startCommand(0, 1).withIntent(second).startCommand(0, 2);
        // Waits until two entries exist across both topics, then requires t2 to hold exactly one,
        // with its own caption, which fails if the second start overwrote the first's topic or
        // caption.
        await(() -> topic(backend, "t2").getJSONArray("bodies").size() + topic(backend, "t5").getJSONArray("bodies").size() == 2);
        assertEquals(1, topic(backend, "t2").getJSONArray("bodies").size());
        assertEquals("村晚开场", topic(backend, "t2").getJSONArray("bodies").getJSONObject(0).getString("text"));
    }

    @Test
    public void aVideoWhoseUploadIsRefusedStopsShowingAsBeingSent() throws Exception {
        ThematicContentVidioListActivity listActivity = videoList("t2");
        Intent send = publishVideo(listActivity, "party.mp4", "村晚开场");
        // The pending entry hides tv_nodata until its send fails.
        assertEquals(View.GONE, listActivity.findViewById(R.id.tv_nodata).getVisibility());
        // the token ran out meanwhile: the upload server refuses the file
        Robolectric.buildService(SendService.class, send.putExtra("access_token", "expired")).create().startCommand(0, 1);
        // tv_nodata showing again means the pending entry was taken off the list.
        await(() -> listActivity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoWhoseEntryIsRefusedStopsShowingAsBeingSent() throws Exception {
        ThematicContentVidioListActivity listActivity = videoList("t2");
        Intent send = publishVideo(listActivity, "party.mp4", "村晚开场");
        // the file uploads, but the topic is no longer there to take the entry
        Robolectric.buildService(SendService.class, send.putExtra("id", "gone")).create().startCommand(0, 1);
        // As with the refused upload, tv_nodata returns once the refused entry has been removed
        // from the list.
        await(() -> listActivity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendVideoServiceUploadsTheH5sVideo() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendVideoService.class)
                    .putExtra("url", backend.baseUrl() + "upload_url").putExtra("access_token", "token-" + USER_ID)
                    .putExtra("userId", USER_ID).putExtra("filePath", picture("clip.mp4").getPath());
            Robolectric.buildService(SendVideoService.class, intent).create().startCommand(0, 1);
            await(() -> events.seen.size() == 2);
            assertEquals(9, events.seen.get(0).type);
            assertEquals(10, events.seen.get(1).type);
            // The second event's filePath holds a JSON array rather than a path, and its first
            // object's oUrl is where the upload was stored.
            String url = JSON.parseArray(events.seen.get(1).filePath).getJSONObject(0).getString("oUrl");
            assertTrue(url.startsWith(backend.baseUrl() + "files/uploads/") && url.endsWith(".mp4"));

            // a stale token: the upload is refused and the H5 is told it failed
            intent.putExtra("access_token", "expired");
            // The same Intent is started again with startId 2 and only the token changed; events
            // keeps the first two posts, so the refusal's posts land at indexes 2 and 3.
            Robolectric.buildService(SendVideoService.class, intent).create().startCommand(0, 2);
            await(() -> events.seen.size() == 4);
            assertEquals(11, events.seen.get(3).type);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void theSendServicesRunInTheForegroundWithAValidNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Class<? extends Service> service : Arrays.asList(SendService.class, SendVideoService.class)) {
            // filePath names a file that the test never creates; the check concerns only the
            // notification the service runs in the foreground with.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), service).putExtra("url", backend.baseUrl() + "upload_url")
                    .putExtra("access_token", "token-" + USER_ID).putExtra("userId", USER_ID).putExtra("filePath", "missing.mp4");
            Notification shown = shadowOf(Robolectric.buildService(service, intent).create().startCommand(0, 1).get()).getLastForegroundNotification();
            // Android O on rejects a foreground notification without a channel or a small icon
            assertNotNull(shown.getSmallIcon());
            // The notification's channel id must name a channel registered with the
            // NotificationManager.
            assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        }
    }
}
