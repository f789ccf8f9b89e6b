/*
 * Checks with Robolectric that LifeCircleActivity hides its action bar and that a back press while
 * the player reports full screen leaves full screen, counted by JCMediaManager's recover count,
 * and only the next back press finishes the activity.
 */
package com.briretia.weichat.ui.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briretia.weichat.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;

public class LifeCircleActivityTest extends AppTest {
    @Test
    public void backLeavesAFullScreenVideoBeforeClosing() {
        LifeCircleActivity activity = Robolectric.buildActivity(LifeCircleActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        int recovered = JCMediaManager.instance().getRecoverCount();
        JVCideoPlayerStandardSecond.setFullScreen(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The count is read before the press and compared against that value plus one, so
        // recoveries counted earlier on the shared JCMediaManager instance don't affect the check.
        assertEquals(recovered + 1, JCMediaManager.instance().getRecoverCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
