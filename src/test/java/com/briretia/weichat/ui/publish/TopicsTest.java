/*
 * Tests the topics screens against StationTest's backend: the all and unpublished lists with
 * paging, creating a topic once its picked and cropped cover is uploaded, editing a topic's state,
 * deleting a topic after a confirm dialog, and moving and deleting a topic's picture entries. The
 * static helpers find lists, read row texts, look topics up in the backend table, write small
 * picture files and pick dialog items, and PublishEntriesTest imports them too.
 */
package com.briretia.weichat.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.publish.TopicBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * Topics (专题): the lists by state, creating one with its cover, editing and deleting it, and
 * ordering its picture entries.
 */
public class TopicsTest extends StationTest {
    /**
     * Looks up the pull-to-refresh list under root and returns the ListView inside it; root
     * chooses which screen or fragment is searched.
     */
    static ListView list(Activity activity, View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * A new row view is built from the adapter with no view to reuse, so any row can be read, even
     * one that isn't on screen.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Scans the backend's meTopics table in a loop; when no row has the id it returns null, which
     * the delete test relies on.
     */
    static JSONObject topic(BackendServer backend, String id) {
        for (Object o : backend.table("meTopics")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Converts the stored JSON row into the bean that the activities take as the ResultBean extra.
     */
    static TopicBean.ResultBean bean(BackendServer backend, String id) {
        return topic(backend, id).toJavaObject(TopicBean.ResultBean.class);
    }

    /**
     * Writes six fixed bytes into the app's cache directory, replacing any earlier file of that
     * name, so every call starts from the same content.
     */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        return file;
    }

    /**
     * Clicks an item of the most recent alert dialog; callers pass the index of the choice they
     * need.
     */
    static void chooseInDialog(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void listsTheUsersTopicsAllAndByState() {
        // After the copies the user has 23 topics: the first page shows 20 and a pull-up brings
        // the other 3.
        copies(backend.table("meTopics"), 0, 20, "id", "time", 1700000000000L);
        SpecialTopicActivity activity = Robolectric.buildActivity(SpecialTopicActivity.class).setup().get();
        ListView all = list(activity, activity.findViewById(R.id.content));
        await(() -> all.getAdapter().getCount() == 20);
        assertEquals("村晚视频", text(all, 0, R.id.title_tv));
        assertEquals("未发布", text(all, 0, R.id.type_tv));
        assertEquals("已取消", text(all, 2, R.id.type_tv));
        pull(activity.findViewById(R.id.content).findViewById(R.id.pull_refresh_list), true);
        await(() -> all.getAdapter().getCount() == 23);

        activity.findViewById(R.id.unpublished_tv).performClick();
        // The looper is idled so the tab switch's fragment transaction runs before the fragments
        // are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View unpublished = null;
        // The unpublished tab's view is found by fragment class, since the activity holds several
        // list fragments.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.briretia.weichat.fragment.publish.UnpublishedTopicFragMent) {
                unpublished = fragment.getView();
            }
        }
        ListView only = list(activity, unpublished);
        // Only t2 is unpublished, so the filtered list has one row.
        await(() -> only.getAdapter().getCount() == 1);
        assertEquals("村晚视频", text(only, 0, R.id.title_tv));
        only.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThematicContentVidioListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t2", ((TopicBean.ResultBean) open.getParcelableExtra("ResultBean")).getId());
        // The row's edit button passes the same bean as a tap on the row does.
        only.getAdapter().getView(0, null, only).findViewById(R.id.edit_tv).performClick();
        assertEquals("t2", ((TopicBean.ResultBean) shadowOf(activity).getNextStartedActivity().getParcelableExtra("ResultBean")).getId());
    }

    @Test
    public void createsATopicOnceItsCoverIsUploaded() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SpecialPublishActivity.class).putExtra("type", "0");
        SpecialPublishActivity activity = Robolectric.buildActivity(SpecialPublishActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.titile_edit)).setText("秋收");
        ((EditText) activity.findViewById(R.id.content_edit)).setText("秋收的照片");
        // Submit without a cover doesn't finish the activity; the topic is created only after the
        // cover is uploaded.
        activity.findViewById(R.id.submit_tv).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.vidio_iv).performClick();
        chooseInDialog(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.jpg"))));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // After the picked image, the activity asks for a crop and passes MediaStore.EXTRA_OUTPUT
        // as the file the crop should write.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs in the test, so the test writes three bytes to the crop's output
        // itself.
        Files.write(new File(cropped.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        // The crop's result carries no data; the activity reads the output file it named.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        await(activity::isFinishing);
        JSONObject created = (JSONObject) backend.table("meTopics").get(backend.table("meTopics").size() - 1);
        assertEquals("秋收", created.getString("title"));
        // A new topic is stored with status 1 and the type "0" it was started with.
        assertEquals(1, created.getIntValue("status"));
        assertEquals("0", created.getString("type"));
        String cover = created.getString("coverUrl");
        assertTrue(cover.startsWith(backend.baseUrl() + "files/uploads/") && cover.endsWith(".jpg"));
        // The stored cover is 3 bytes long, the size of the cropped file, not the 6 bytes of the
        // picked one, so the cropped image is the one uploaded.
        assertEquals(3, Files.readAllBytes(new File(BackendServer.HOME, cover.substring(backend.baseUrl().length())).toPath()).length);
    }

    @Test
    public void editsATopicsStateAndDeletesAnother() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SpecialPublishActivity.class).putExtra("ResultBean", bean(backend, "t3"));
        SpecialPublishActivity activity = Robolectric.buildActivity(SpecialPublishActivity.class, edit).setup().get();
        assertEquals("旧活动", ((EditText) activity.findViewById(R.id.titile_edit)).getText().toString());
        // t3 opens with its stored state shown as cancelled.
        assertEquals("已取消", ((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
        activity.findViewById(R.id.type_rl).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is chosen and then confirmed with the positive button, which sets the label to 发布
        // and, after submit, status 1 on the backend.
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("发布", ((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
        ((EditText) activity.findViewById(R.id.titile_edit)).setText("新活动");
        activity.findViewById(R.id.submit_tv).performClick();
        await(activity::isFinishing);
        assertEquals("新活动", topic(backend, "t3").getString("title"));
        assertEquals(1, topic(backend, "t3").getIntValue("status"));

        Intent other = new Intent(RuntimeEnvironment.getApplication(), SpecialPublishActivity.class).putExtra("ResultBean", bean(backend, "t1"));
        SpecialPublishActivity deleting = Robolectric.buildActivity(SpecialPublishActivity.class, other).setup().get();
        deleting.findViewById(R.id.delete_tv).performClick();
        // The first item leaves the topic in place and the activity open; the second item deletes
        // the topic and closes the screen.
        chooseInDialog(0);
        assertFalse(deleting.isFinishing());
        deleting.findViewById(R.id.delete_tv).performClick();
        chooseInDialog(1);
        await(deleting::isFinishing);
        assertNull(topic(backend, "t1"));
    }

    @Test
    public void movesAndDeletesThePictureEntriesOfATopic() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThematicContentListActivity.class).putExtra("ResultBean", bean(backend, "t1"));
        ThematicContentListActivity activity = Robolectric.buildActivity(ThematicContentListActivity.class, start).setup().get();
        ListView list = list(activity, activity.getWindow().getDecorView());
        // t1 starts with three entries in the order 整地, 播种, 插秧.
        await(() -> list.getAdapter().getCount() == 3);
        // The top button on row 2 moves 插秧 to the front, giving 插秧, 整地, 播种.
        list.getAdapter().getView(2, null, list).findViewById(R.id.top_tv).performClick();
        await(() -> "插秧".equals(text(list, 0, R.id.text_tv)));
        assertEquals("整地", text(list, 1, R.id.text_tv));
        // moving the first entry up leaves the order as it is
        list.getAdapter().getView(0, null, list).findViewById(R.id.up_tv).performClick();
        // Moving 整地 at row 1 down gives 插秧, 播种, 整地.
        list.getAdapter().getView(1, null, list).findViewById(R.id.down_tv).performClick();
        await(() -> "播种".equals(text(list, 1, R.id.text_tv)));
        assertEquals("插秧", text(list, 0, R.id.text_tv));
        // Deleting row 0 leaves 播种 and 整地, and the backend renumbers their sort values to 1 and 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_tv).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        JSONArray bodies = topic(backend, "t1").getJSONArray("bodies");
        assertEquals("播种", bodies.getJSONObject(0).getString("text"));
        assertEquals(2, bodies.getJSONObject(1).getIntValue("sort"));

        // The edit button on a row opens PublishPictureActivity for that entry, with the topic's
        // id as the id extra.
        list.getAdapter().getView(1, null, list).findViewById(R.id.edit_tv).performClick();
        Intent editing = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishPictureActivity.class.getName(), editing.getComponent().getClassName());
        assertEquals("t1", editing.getStringExtra("id"));
    }
}
