/*
 * Shows the life circle layout with the system action bar hidden, and routes the back key to the
 * video player first so that an active player is backed out of before the activity closes.
 */
package com.briretia.weichat.ui.life;

import android.os.Bundle;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;

public class LifeCircleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_circle);
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the media player is recovered and the activity
        // stays open.
        if (JVCideoPlayerStandardSecond.backPress()) {
            JCMediaManager.instance().recoverMediaPlayer();
        } else {
            super.onBackPressed();
        }
    }
}
