package com.briretia.weichat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.util.PlayerManager;

/**
 * The video area of the banner playlist: the picture (drawn by no renderer here), an ad area, a
 * buffering line and the controller (previous, next, the rotate button) that reports the playing
 * position every second.
 */
public class MyPlayerView extends FrameLayout {

    public interface ProgressUpdateListener {
        void onProgressUpdate(long position, long bufferedPosition);
    }

    /** The controls under the picture. */
    public class Controller {
        private final ImageButton swith_iv;
        private ProgressUpdateListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                report();
                handler.postDelayed(this, 1000);
            }
        };

        Controller(View root) {
            swith_iv = root.findViewById(R.id.swith_iv);
            root.findViewById(R.id.player_prev).setOnClickListener(v -> {
                if (player != null && player.previous()) {
                    report();
                }
            });
            root.findViewById(R.id.player_next).setOnClickListener(v -> {
                if (player != null && player.next()) {
                    report();
                }
            });
        }

        public ImageButton getSwith_iv() {
            return swith_iv;
        }

        public void setProgressUpdateListener(ProgressUpdateListener listener) {
            this.listener = listener;
        }

        void report() {
            if (player != null && listener != null) {
                listener.onProgressUpdate(player.getCurrentPosition(), player.getCurrentPosition());
            }
        }

        void start() {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }

        void stop() {
            handler.removeCallbacks(tick);
        }
    }

    private final ViewGroup adViewGroup;
    private final TextView buffering;
    private final Controller controller;
    private PlayerManager.Playlist player;
    private int showBuffering;
    private int resizeMode;

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.view_my_player, this, true);
        adViewGroup = root.findViewById(R.id.player_ad_group);
        buffering = root.findViewById(R.id.player_buffering);
        controller = new Controller(root);
    }

    public Controller getController() {
        return controller;
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    /** 0 never, 1 while playing, 2 always shows the buffering line while a clip loads. */
    public void setShowBuffering(int showBuffering) {
        this.showBuffering = showBuffering;
    }

    /** 0 fits the picture in the view, 3 fills the view. */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public PlayerManager.Playlist getPlayer() {
        return player;
    }

    public void setPlayer(PlayerManager.Playlist player) {
        this.player = player;
        buffering.setVisibility(player != null && showBuffering > 0 ? VISIBLE : GONE);
        if (player != null) {
            buffering.setText(player.getCurrentUrl());
            controller.start();
        } else {
            controller.stop();
        }
    }
}
