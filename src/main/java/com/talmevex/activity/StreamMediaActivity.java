/*
 * Plays a remote audio and video stream received through TcpStream while pushing the local camera
 * with beauty and watermark filters through StreamLiveCameraView. TcpStream hands each packet to
 * callback, which queues it on the matching Camera; the VideoPlayer and TalkLoud built in onClick
 * are given that same Camera object, cb. onCreate must run TcpStream setup, camera list creation
 * and callback registration before the connect button calls StreamPlay. Disconnect stops the
 * streams and clears the player fields so that a later connect builds new ones. onStop and
 * onResume switch the audio mode between normal and speakerphone communication.
 */
package com.talmevex.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Engine.nsEngine.CallBackStream;
import com.Engine.nsEngine.TcpStream;
import com.briretia.weichat.R;
import com.briretia.weichat.AppConfig;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.log.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;

import me.lake.librestreaming.audio.TalkLoud;
import me.lake.librestreaming.bean.Camera;
import me.lake.librestreaming.bean.Frame;
import me.lake.librestreaming.core.listener.RESConnectionListener;
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import me.lake.librestreaming.filter.hardvideofilter.HardVideoGroupFilter;
import me.lake.librestreaming.video.VideoPlayer;
import me.lake.librestreaming.ws.StreamAVOption;
import me.lake.librestreaming.ws.StreamLiveCameraView;
import me.lake.librestreaming.ws.filter.hardfilter.GPUImageBeautyFilter;
import me.lake.librestreaming.ws.filter.hardfilter.WatermarkFilter;
import me.lake.librestreaming.ws.filter.hardfilter.extra.GPUImageCompatibleFilter;

public class StreamMediaActivity extends AppCompatActivity implements  View.OnClickListener,CallBackStream {
    /**
     * Default host, replaced in onCreate by the stored preference; the same value serves as the
     * play host and the push URL.
     */
    private  String rtmpUrl = "203.0.113.10";
    /**
     * Cameras that callback matches by channel; onCreate adds only cb.
     */
    private ArrayList<Camera> cameraList;
    EditText et_did, et_ip, et_pwd;
    Camera cb, cb2;
    TcpStream tcp;
    Button btn_modify,btn_connect,btn_disconnect,btn_startStreaming;
    TextureView tv_video, tv_video2;
    LinearLayout linearlayout;
    ImageView iv_title_left;
    VideoPlayer player, player2;
    AudioManager audioManager;
    TalkLoud talk_loud,talk_loud2;
    /**
     * Last result of StreamPlay; values above -1 count as success when deciding whether to build
     * the players.
     */
    int  state;

    private StreamLiveCameraView mLiveCameraView;
    private StreamAVOption streamAVOption;
    private WatermarkFilter watermarkFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streammedia);
        // Falls back to the field's current value when no preference is stored.
        rtmpUrl = PreferenceUtils.getString(this, AppConfig.KEY_STREAM_HOST, rtmpUrl);

        //fullscreen
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getSupportActionBar().hide();
        findview();
        initLiveConfig();
        tcp = TcpStream.getTcp();
        tcp.StreamInit();
        // The list and the callback are set here, so packets that arrive after StreamPlay find cb.
        cameraList = new ArrayList<>();
        cb = new Camera(0);
        cameraList.add(cb);
        tcp.setCallBackStream(this);

        // Communication mode with speakerphone on is undone in onStop and set again in onResume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public int callback(byte[] data, int len, int chn, final int channel, int id) {
        Log.i("==>","=============chn2="+channel);
        for (Camera camera : cameraList) {
            if (camera.chn == channel) {
                if (0x21==chn){
                    camera.audio.add(data);
                }else if (0x01==chn){
                    // notify requires holding the list's monitor, so the add and the wake-up of a
                    // thread waiting on frame_video both stay inside this block.
                    synchronized (camera.frame_video) {
                        // The frame size is taken from data.length, not from len.
                        camera.frame_video.add(new Frame(0, data, data.length, 0, 0));
                        camera.frame_video.notify();
                    }
                }
            }
        }
        return 0;
    }
    private void findview() {
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_disconnect = (Button) findViewById(R.id.btn_disconnect);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        btn_startStreaming = (Button) findViewById(R.id.btn_startStreaming);

        tv_video = (TextureView) findViewById(R.id.playerView);
        tv_video2 = (TextureView) findViewById(R.id.playerView1);

        btn_modify.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
        btn_disconnect.setOnClickListener(this);
        iv_title_left.setOnClickListener(this);
        btn_startStreaming.setOnClickListener(this);
    }

    /**
     * Filters run in list order, beauty first and then the watermark. The connection listener is
     * attached here so that the watermark starts and stops with the push connection.
     */
    public void initLiveConfig() {
        //init StreamLiveCameraView
        mLiveCameraView = (StreamLiveCameraView) findViewById(R.id.stream_previewView);
        streamAVOption = new StreamAVOption();
        streamAVOption.streamUrl = rtmpUrl;
        mLiveCameraView.init(this, streamAVOption, false);
        mLiveCameraView.addStreamStateListener(resConnectionListener);
        LinkedList<BaseHardVideoFilter> hardVideoFilters = new LinkedList<>();
        hardVideoFilters.add(new GPUImageCompatibleFilter(new GPUImageBeautyFilter()));
        // The watermark is placed in the rectangle from (100,100) to (600,250), a region 500 wide
        // and 150 high.
        watermarkFilter = new WatermarkFilter(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_993861), new Rect(100, 100, 600, 250));
        hardVideoFilters.add(watermarkFilter);
        mLiveCameraView.setHardVideoFilter(new HardVideoGroupFilter(hardVideoFilters));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_modify) {
            // Re-runs StreamInit off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tcp.StreamInit();
                }
            }).start();
        } else if (v.getId() == R.id.btn_connect){
            try {
                // StreamPlay runs on the UI thread, and its result decides below whether playback
                // is set up.
                state = tcp.StreamPlay(rtmpUrl, "10000006/0", "admin", "admin", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("==>","========treamPlay=state====2"+state);
            if(state>-1){
                // The TextureView may not have a surface yet, in which case this is null; the log
                // line records that.
                SurfaceTexture surfaceTexture = tv_video.getSurfaceTexture();
                AppLog.e("EEEEE " + (surfaceTexture == null));
                // Each player is created only while its field is null, so repeated connect clicks
                // do not create duplicate players until disconnect clears the field.
                if (player == null) {
                    player = new VideoPlayer(surfaceTexture, cb);
                    tv_video.setSurfaceTextureListener(player);
                    player.startPlay(0);
                }
                if(talk_loud==null){
                    talk_loud = new TalkLoud(cb);
                    // TalkLoud is given the streaming client's audio session id.
                    int session = StreamLiveCameraView.getRESClient().getAudioSessionId();
                    talk_loud.startPlay(session);
                }
            }
        } else if (v.getId() == R.id.btn_disconnect) {
            // Stops streams 0 and 2 before releasing the local players.
            tcp.StreamStop(0);
            tcp.StreamStop(2);
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();
            if (player != null) {
                player.stop();
                // Clearing the field lets the next connect build a fresh player.
                player = null;
            }
            if (talk_loud != null) {
                talk_loud.stopPlay();
                talk_loud = null;
            }

            if (player2 != null) {
                player2.stop();
                player2 = null;
            }
            if (talk_loud2 != null) {
                talk_loud2.stopPlay();
                talk_loud2 = null;
            }
        } else if (v.getId() == R.id.iv_title_left) {
            finish();
        } else if (v.getId() == R.id.btn_startStreaming) {
            // The isStreaming check keeps a second click from starting another push.
            if (!mLiveCameraView.isStreaming()) {
                mLiveCameraView.startStreaming(rtmpUrl, "10000006", 0);
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Restores normal audio routing while the activity is not visible.
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the communication mode on every resume, including the first one after
        // onCreate.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Shows a toast for each connection event and starts the watermark only when a connection
     * opens with result 0.
     */
    RESConnectionListener resConnectionListener = new RESConnectionListener() {
        //开始连接
        @Override
        public void onOpenConnectionResult(int result) {
            Toast.makeText(StreamMediaActivity.this, "\u6253\u5f00\u63a8\u6d41\u8fde\u63a5 \u72b6\u6001\uff1a" + result + " \u63a8\u6d41\u5730\u5740\uff1a" + rtmpUrl, Toast.LENGTH_LONG).show();
            if (result == 0) {
                watermarkFilter.start();
            }
        }

        //推流错误
        @Override
        public void onWriteError(int error) {
            Toast.makeText(StreamMediaActivity.this, "\u63a8\u6d41\u51fa\u9519,\u8bf7\u5c1d\u8bd5\u91cd\u8fde: " + error, Toast.LENGTH_LONG).show();
            // Any write error stops the watermark, whatever the error code.
            watermarkFilter.stop();
        }

        //关闭连接
        @Override
        public void onCloseConnectionResult(int result) {
            Toast.makeText(StreamMediaActivity.this, "\u5173\u95ed\u63a8\u6d41\u8fde\u63a5 \u72b6\u6001\uff1a" + result, Toast.LENGTH_LONG).show();
            if (result == 0) {
                watermarkFilter.stop();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the players without clearing their fields, then stops stream 0 and uninitialises
        // TcpStream before the camera view is torn down.
        if (player != null) {
            player.stop();
        }
        if(player2 != null){
            player2.stop();
        }
        if (talk_loud != null) {
            talk_loud.stopPlay();
        }
        if(talk_loud2 != null){
            talk_loud2.stopPlay();
        }
        if (tcp != null) {
            tcp.StreamStop(0);
            tcp.StreamUnInit();
        }
        super.onDestroy();
        mLiveCameraView.stopStreaming(true);
        mLiveCameraView.destroy(true);
    }
}
