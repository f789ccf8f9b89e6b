/*
 * Plays a list of banner videos whose URLs and titles come from the BannerBean passed under the
 * "extra" intent key. onCreate fills parallel urls and titles lists and wires the player view and
 * its controller. Each onResume hands the urls to PlayerManager, onPause resets it and onDestroy
 * releases it. A progress listener keeps the title in step with the playing item, and the switch
 * button toggles orientation.
 */
package com.briretia.weichat.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.util.PlayerManager;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.MyPlayerView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerActivity extends Activity implements View.OnClickListener {

    private PlayerManager player;
    private MyPlayerView playerView;
    private HomeSiteInfoBean.BannerBean mData;
    private List<String> titles = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    private TextView titleTextView;
    private ImageButton swith_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent the lists stay empty, so onResume never initialises the player.
        mData = (HomeSiteInfoBean.BannerBean) getIntent().getSerializableExtra("extra");
        if (mData != null) {
            List<HomeSiteInfoBean.BannerBean.BodiesBean> bodies = mData.getBodies();
            if (bodies != null && bodies.size() > 0) {
                for (HomeSiteInfoBean.BannerBean.BodiesBean bean : bodies) {
                    // urls and titles are appended together, so index i in both lists refers to
                    // the same body; the progress listener depends on this pairing.
                    urls.add(bean.getUrl());
                    String text = bean.getText();
                    titles.add(text);
                }
            }
        }
        AppLog.e("EEEEE " + urls);
        setContentView(R.layout.activity_mediaplayer);
        titleTextView = findViewById(R.id.player_title);
        playerView = findViewById(R.id.player_view);
        swith_iv = playerView.getController().getSwith_iv();
        playerView.getAdViewGroup().removeAllViews();
        playerView.setShowBuffering(2);
        playerView.getController().setProgressUpdateListener(((position, bufferedPosition) -> {
            // Uses the player's current window index directly as a titles index, assuming the
            // playlist order matches urls.
            int index = playerView.getPlayer().getCurrentWindowIndex();//获取当前播放内容的position
            titleTextView.setText(titles.get(index));
        }));
        // Created after the view is wired, and onResume follows onCreate, so init always finds
        // both ready.
        player = new PlayerManager(this);
        swith_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.swith_iv) {
            // Anything other than an explicit landscape request, such as the initial unspecified
            // orientation, takes the else branch, so the first tap switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横转竖
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 0: fit resize mode
                playerView.setResizeMode(0);
                titleTextView.setVisibility(View.VISIBLE);
            } else {//竖转横
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Fullscreen hides the status bar in landscape, and the title is hidden to give
                // the video the whole screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 3: fill resize mode
                playerView.setResizeMode(3);
                titleTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!urls.isEmpty()) {
            // Runs on every resume because onPause resets the player, so playback is rebuilt from
            // the same urls.
            player.init(this, playerView, urls);
            // Shows the first title until the progress listener reports the current index.
            titleTextView.setText(titles.get(0));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        player.reset();
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity's own teardown.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("EEEE", "EEEE  -- onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("EEEE", " -- onConfigurationChanged  可以在竖屏方向 to do something");
        } else {
            Log.d("EEEE", " -- onConfigurationChanged  可以在横屏方向 to do something");
        }
    }

}
