/*
 * Checks the file screens over real files in Manager's screenshot and video folders. The folder
 * list shows a count per folder, and the video folder opens a grid whose item opens the preview
 * with the file's path. The screenshot grid opens a multi-image preview. In edit mode it deletes
 * the selected file from disk and from its list, and the folder count follows. Each RecyclerView
 * is measured and laid out by hand so that view holders exist for the positions the test clicks.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.talrezo.camera.utils.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** "My files": the three folders with their counts, a folder's grid, preview and delete. */
public class MyFilesTest extends AppTest {
    /**
     * Creates an empty file, or truncates an existing one; the folder must already exist.
     */
    private static File file(String dir, String name) throws IOException {
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * RecyclerView makes holders only during layout: a zero spec (unspecified mode) measure and a
     * 1080x1920 layout make holders for the first positions, so the lookups below do not return
     * null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The list must be laid out first, or the holder lookup gives null.
     */
    private static String count(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.file_nume_tv))
                .getText().toString();
    }

    @Test
    public void foldersCountPreviewAndDelete() throws IOException {
        File shot1 = file(Manager.Path_ScreenShotpic, "20260101120000.PNG");
        file(Manager.Path_ScreenShotpic, "20260101120500.PNG");
        // Two screenshots and one video are created, so the folder counts below read 2, 1 and 0.
        File video = file(Manager.Path_record_video, "20260101121000.mp4");
        FileManagementActivity files = Robolectric.buildActivity(FileManagementActivity.class).setup().get();
        RecyclerView folders = laidOut(files.findViewById(R.id.file_rv));
        assertEquals("2", count(folders, 0));
        assertEquals("1", count(folders, 1));
        assertEquals("0", count(folders, 2));

        // a recording opens in the video preview
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(DeviceInfoRecordvideoActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the intent the folder click started, so it gets that intent's
        // extras.
        DeviceInfoRecordvideoActivity videos = Robolectric.buildActivity(DeviceInfoRecordvideoActivity.class, next).setup().get();
        RecyclerView grid = laidOut(videos.findViewById(R.id.file_rv));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_device).performClick();
        Intent preview = shadowOf(videos).getNextStartedActivity();
        // The only video sits at grid position 0, and its absolute path goes to the preview under
        // "mVideoPath".
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("mVideoPath"));
        Robolectric.buildActivity(DeviceVidioPreviewActivity.class, preview).setup();

        // screenshots: preview, then edit, pick one and delete it; the folder count follows
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        DeviceInfoScreenshotActivity shots = Robolectric.buildActivity(DeviceInfoScreenshotActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        grid = laidOut(shots.findViewById(R.id.file_rv));
        // The index of shot1 is looked up rather than assumed; the title is that index plus one
        // over the count, so at = 0 gives "1/2".
        int at = shots.mList.indexOf(shot1);
        grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.iv_device).performClick();
        Intent images = shadowOf(shots).getNextStartedActivity();
        FileMultiImagePreviewActivity pictures = Robolectric.buildActivity(FileMultiImagePreviewActivity.class, images).setup().get();
        assertEquals((at + 1) + "/2", ((TextView) pictures.findViewById(R.id.tv_title_center)).getText().toString());

        // The title's right button switches the grid into edit mode; the grid is laid out again
        // before its holder is looked up.
        shots.findViewById(R.id.tv_title_right).performClick();
        laidOut(grid).findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.select_iv).performClick();
        shots.findViewById(R.id.iv_warn_delete).performClick();
        assertFalse(shot1.exists());
        assertEquals(1, shots.mList.size());
        // The folder list, laid out again, must show the screenshot folder's new count of 1, while
        // the video is left alone.
        assertEquals("1", count(laidOut(folders), 0));
        assertTrue(video.exists());
    }
}
