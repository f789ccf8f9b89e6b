/*
 * Runs a three-party video call screen for two callers, A and B, and an agent. Startup reads the
 * bound user ids, works out whether the local user is A, creates a server session after a short
 * delay and invites the other caller. Call events arriving over EventBus replace the participant
 * list and update the invite buttons. The first join starts pushing the local camera, and each
 * joiner is pulled through the TcpStream singleton, whose callback fills the queues of the Camera
 * objects that VideoPlayer and TalkLoud read. Leaving stops the push and tells the server, and
 * onDestroy stops the players and TcpStream channels.
 */
package com.talrezo.activity;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Engine.nsEngine.CallBackStream;
import com.Engine.nsEngine.TcpStream;
import com.alibaba.fastjson.JSON;
import com.talrezo.bean.CallBindUserBean;
import com.talrezo.bean.CallCreateBean;
import com.talrezo.bean.CallEndBean;
import com.talrezo.bean.CallEvent;
import com.talrezo.bean.CallJoinBean;
import com.talrezo.bean.CallMessageBean;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DensitySize;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import me.lake.librestreaming.ws.filter.hardfilter.extra.GPUImageCompatibleFilter;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EasyCallActivity extends BaseActivity implements View.OnClickListener, CallBackStream {
private RelativeLayout rl;
    private RelativeLayout rlStation;
    private RelativeLayout rlFamily;
    private RelativeLayout rlExist;


    private RelativeLayout rlCameraChange;
    private LinearLayout lLcontrolLay;
    private RelativeLayout rlBottom;

    /**
     * Replaced in onCreate by the configured liveUrl when that is non-empty; the same host serves
     * both the local push and every StreamPlay pull.
     */
    private String rtmpUrl = "203.0.113.10";
    StreamLiveCameraView playerView_myself;
    private CallBindUserBean callUserData;
    private int callerAId, callerBId, agentId;
    private String sessionId;

    /**
     * The caller who is not the local user, chosen in initData; the family button and the first
     * invite target this id.
     */
    private int needCallId;
    /**
     * Replaced by each successful create or invite response and by every call event; helloEventBus
     * assigns it before changeUI reads it.
     */
    private List<Integer> participants;
    /**
     * Guards pushStreaming so the local stream starts on the first join event only.
     */
    boolean isSomeOneJoin = false;

    /**
     * True while one view is enlarged; each click on a view flips it through
     * setPlayerViewLayoutParams(View, boolean).
     */
    private boolean isShowOne = false;



    TcpStream tcp;

    /**
     * Remote-stream slots in fill order; getStreaming hands out the first free one.
     */
    private TextureView[] viewArr = new TextureView[2];  //显示流的视图
    /**
     * Maps each remote view to the user id it shows, with -1 marking a free view; the local
     * preview is never put in this map.
     */
    HashMap<TextureView, Integer> viewMap = new HashMap<>();
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Keyed by user id as a string so it can be looked up with server id strings: A gives channel
     * 0, B gives 1 and the agent gives 2; if two ids were equal, the later put would win.
     */
    HashMap<String, Integer> chnMap = new HashMap<>();    //用户和通道绑定

    boolean myselIsA = false;

    /**
     * player and talk_loud play the other caller through camera, and player2 and talk_loud2 play
     * the agent through camera2; each is created once, on first use.
     */
    VideoPlayer player;
    VideoPlayer player2;
    TalkLoud talk_loud ;
    TalkLoud talk_loud2;
    Camera camera;
    Camera camera2;
    TextureView playerView, playerView_agent;

    private int statusHeight;      //状态栏高度

    /**
     * callback scans this list to route incoming buffers by channel.
     */
    private ArrayList<Camera> cameraList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initData, which posts on rlFamily, and initLiveConfig must
        // run after initData because it reads myselIsA.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easycall);
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(coreManager.getConfig().liveUrl)) {
            rtmpUrl = "203.0.113.10";
        } else {
            rtmpUrl = coreManager.getConfig().liveUrl;
        }
        initView();
        initData();

        initLiveConfig();


    }


    private void initData() {
        // The caller passes the three ids in a serialized CallBindUserBean under the key "extra";
        // a missing extra throws a NullPointerException on the next line.
        callUserData = (CallBindUserBean) getIntent().getSerializableExtra("extra");

        callerBId = callUserData.getCallerBId();
        callerAId = callUserData.getCallerAId();
        agentId = callUserData.getAgentId();

        chnMap.put("" + callerAId, 0);
        chnMap.put("" + callerBId, 1);
        chnMap.put("" + agentId, 2);


        // Example: if the local user id is "7" and callerAId is 7, the user is A and needCallId
        // becomes callerBId; any other id makes the user B.
        if ((coreManager.getSelf().getUserId().equals("" + callerAId))) {
            myselIsA=true;
            needCallId = callerBId;
        } else {
            myselIsA=false;
            needCallId = callerAId;
        }
        // Creating the call is delayed 1200 ms on the main thread, so by then the layout posts
        // from findview have run.
        rlFamily.postDelayed(() -> doCreateCall(), 1200);


    }

    private void initView() {
        findview();
        initActionBar();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
    }


    private void findview() {
        rl = findViewById(R.id.rl);
        playerView = findViewById(R.id.playerView);
        playerView_agent = findViewById(R.id.playerView2);
        playerView_myself= findViewById(R.id.playerView3);

        // Both remote views start free; getStreaming fills them in viewArr order.
        viewMap.put(playerView, -1);
        viewMap.put(playerView_agent, -1);

        viewArr[0] = playerView;
        viewArr[1] = playerView_agent;


        rlFamily = findViewById(R.id.rl_family);
        rlStation = findViewById(R.id.rl_station);
        rlExist = findViewById(R.id.rl_exist);
        rlCameraChange = findViewById(R.id.rl_camera_change);
        rlBottom = findViewById(R.id.rl_bottom);
        lLcontrolLay = findViewById(R.id.control_lay);
        rlFamily.setOnClickListener(this);
        rlStation.setOnClickListener(this);
        rlExist.setOnClickListener(this);
        rlCameraChange.setOnClickListener(this);


        // These posts run after the first layout pass, then give each view a square whose side is
        // half the screen width.
        playerView.post(() -> {
            setPlayerViewLayoutParams(playerView);
        });

        playerView.post(() -> {
            setPlayerViewLayoutParams(playerView_myself);
        });

        playerView.post(() -> {
            setPlayerViewLayoutParams(playerView_agent);
        });

        // All three views share one toggle, so any click either enlarges the clicked view or
        // returns to the three-view layout.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlayView(playerView, isShowOne);
            }
        });
        playerView_myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlayView(playerView_myself, isShowOne);
            }
        });

        playerView_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlayView(playerView_agent,isShowOne);
            }
        });

        rl.post(() -> {
            setStateHeight();
        });

    }


    /**
     * Casting the params requires rl's parent to be a LinearLayout, otherwise this throws a
     * ClassCastException; the top margin is the status bar height plus 6 px.
     */
    private void setStateHeight() {
        statusHeight = DensitySize.getStatusHeight(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
        params.setMargins(0, statusHeight + 6, 0, 0);
        rl.setLayoutParams(params);
    }

    private void changePlayView(View mCloudVideoView,boolean isShowOne) {
        mCloudVideoView.post(() -> {
            setPlayerViewLayoutParams(mCloudVideoView, isShowOne);
        });

    }

    /**
     * Example: with isShowOne false, the field becomes true, all three views are hidden and the
     * clicked view is resized to a full-width square and shown; a second click sets it back to
     * false, shrinks that view to half width and shows all three again.
     */
    private void setPlayerViewLayoutParams(View view, boolean isShowOne) {
        // The field is set from the argument, not read back, so the value captured at click time
        // decides the direction of the toggle.
        this.isShowOne = !isShowOne;
        if (this.isShowOne) {
            playerView.setVisibility(View.GONE);
            playerView_myself.setVisibility(View.GONE);
            playerView_agent.setVisibility(View.GONE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            layoutParams.width = DensitySize.getScreenWidth(this);
            layoutParams.height = DensitySize.getScreenWidth(this);
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);

        } else {
            setPlayerViewLayoutParams(view);

            playerView.setVisibility(View.VISIBLE);
            playerView_myself.setVisibility(View.VISIBLE);
            playerView_agent.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Only the given view is resized; the other views keep the half-width size they were given in
     * findview.
     */
    private void setPlayerViewLayoutParams(View view) {
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = DensitySize.getScreenWidth(this) / 2;
        layoutParams.height = DensitySize.getScreenWidth(this) / 2;

        view.setLayoutParams(layoutParams);

    }


    private StreamAVOption streamAVOption;
    /**
     * Sets up a square 720 by 720 local stream with a beauty filter, opens the TcpStream
     * singleton, builds the two playback Camera objects and switches audio to speakerphone
     * communication.
     */
    public void initLiveConfig() {
        streamAVOption = new StreamAVOption();
        streamAVOption.streamUrl = rtmpUrl;
        streamAVOption.videoHeight =720;
        streamAVOption.videoWidth = 720;


        playerView_myself.init(this, streamAVOption, true);
        playerView_myself.addStreamStateListener(resConnectionListener);
        LinkedList<BaseHardVideoFilter> filters = new LinkedList<>();
        filters.add(new GPUImageCompatibleFilter(new GPUImageBeautyFilter()));
        playerView_myself.setHardVideoFilter(new HardVideoGroupFilter(filters));

         // StreamInit comes before any StreamPlay; onDestroy balances it with StreamUnInit.
         tcp = TcpStream.getTcp();
        tcp.StreamInit();


        cameraList = new ArrayList<>();
         // The number given to the first Camera matches the other caller's chnMap entry: B is 1
         // when the user is A, and A is 0 when the user is B. camera2's 2 matches the agent's
         // entry.
         if (myselIsA){
          camera = new Camera(1);
         }else {
             camera = new Camera(0);
         }
         camera2 = new Camera(2);


        cameraList.add(camera);
        cameraList.add(camera2);


        // Registered after cameraList is filled, because callback iterates that list.
        tcp.setCallBackStream(this);


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // audioManager is assigned here during onCreate, so onResume and onStop can use it
        // afterwards.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);


    }

    /**
     * Pushes the local camera to rtmpUrl under the session id, using index 0 for A and 1 for B,
     * the same numbers chnMap gives them. It needs sessionId from the create response and does
     * nothing while a push is already running.
     */
    private void pushStreaming() {
        if (!playerView_myself.isStreaming()) {
            if (myselIsA) {
                playerView_myself.startStreaming(rtmpUrl,sessionId,0);
                AppLog.e("EEEEE "+rtmpUrl+"  "+sessionId+"  ");

            }else {
                playerView_myself.startStreaming(rtmpUrl,sessionId,1);
                AppLog.e("EEEEE "+rtmpUrl+"  "+sessionId+"  ");
            }

        }

    }



    @Override
    public int callback(byte[] buf, int len, int type, int chn, int streamType) {
        for (Camera camera1 : cameraList) {
            if (camera1.chn == chn) {
                // 33: audio, 1: video
                if (type == 33) {
                    camera1.audio.add(buf);
                }
                else if (type == 1) {

                    // The video queue is guarded by its own monitor, and notify wakes one consumer
                    // waiting on it for a new frame.
                    synchronized (camera1.frame_video) {
                        camera1.frame_video.add(new Frame(0,buf,buf.length,0L,0));  //添加帧数据
                        camera1.frame_video.notify();
                    }
                }
            }
        }
        return 0;
    }

    AudioManager audioManager;


    @Override
    protected void onStop() {
        // Leaving the screen returns audio to normal mode with the speaker off; onResume switches
        // communication mode and the speaker back on.
        super.onStop();
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_camera_change:
                playerView_myself.swapCamera();
                break;
            case R.id.rl_family:
                // Family and station buttons re-invite the other caller or the agent into the
                // current session.
                doInvite(needCallId);
                break;

            case R.id.rl_station:
                doInvite(agentId);
                break;

            case R.id.rl_exist:
                existCall();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the access token to CALLCREATE. Only on result code 1 with data does it store the
     * session, show the controls and invite the other caller; onError does nothing, so a failed
     * create sends no invite.
     */
    private void doCreateCall() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post().url(coreManager.getConfig().CALLCREATE)
                .params(params)
                .build()
                .execute(new BaseCallback<CallCreateBean>(CallCreateBean.class) {
                    @Override
                    public void onResponse(ObjectResult<CallCreateBean> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            CallCreateBean dataBean = result.getData();

                            sessionId = dataBean.getSessionId();
                            participants = dataBean.getParticipants();
                            rlBottom.setVisibility(View.VISIBLE);
                            lLcontrolLay.setVisibility(View.VISIBLE);
                            doInvite(needCallId);

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {


                    }

                });

    }

    /**
     * Posts the joiner id and current session id to CALLINVITE and, on success, refreshes
     * sessionId and participants; the buttons change only when a call event arrives.
     */
    private void doInvite(int uid) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("joiner", "" + uid);
        params.put("sessionId", "" + sessionId);
        HttpUtils.post().url(coreManager.getConfig().CALLINVITE)
                .params(params)
                .build()
                .execute(new BaseCallback<CallJoinBean>(CallJoinBean.class) {
                    @Override
                    public void onResponse(ObjectResult<CallJoinBean> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            CallJoinBean dataBean = result.getData();

                            sessionId = dataBean.getSessionId();
                            participants = dataBean.getParticipants();


                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {


                    }

                });

    }

    /**
     * Stopping and destroying the local push runs on a worker thread while the CALLEXIST request
     * is sent. The screen finishes only on result code 1; any other code or a network error shows
     * a toast and stays open.
     */
    private void existCall() {
        //先退流再调接口
        ThreadManager.execute(() -> {
            playerView_myself.stopStreaming(true);
            playerView_myself.destroy(true);
        });
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("sessionId", sessionId);
        HttpUtils.post().url(coreManager.getConfig().CALLEXIST)
                .params(params)
                .build()
                .execute(new BaseCallback<CallEndBean>(CallEndBean.class) {
                    @Override
                    public void onResponse(ObjectResult<CallEndBean> result) {
                        if (result.getResultCode() == 1) {
                            finish();

                        } else {
                            ToastUtil.showToast(EasyCallActivity.this, "退出会话失败,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(EasyCallActivity.this, "退出会话失败,请稍后重试");
                    }

                });
    }


    @Override
    protected void onDestroy() {
        // Unregistering first means no call event can reach the activity while its players are
        // being torn down.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
        }
        if (player2 != null) {
            player2.stop();
        }

        if (talk_loud != null) {
            talk_loud.stopPlay();
        }
        if (talk_loud2 != null) {
            talk_loud2.stopPlay();
        }



        // Each Camera's channel is stopped before StreamUnInit closes the TcpStream set up in
        // initLiveConfig.
        if (tcp != null) {

            if(camera!=null) {
                tcp.StreamStop(camera.chn);
                tcp.StreamStop(camera.chn);
            }


            if(camera2!=null) {
                tcp.StreamStop(camera2.chn);
            }




            tcp.StreamUnInit();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(CallEvent callEvent) {
        int messageType = callEvent.getMessageType();
        ChatMessage chatMessage = callEvent.getChatMessage();
        String contentjson = callEvent.getContentjson();
        AppLog.e("contentjson" + contentjson);
        CallMessageBean callMessageBean = JSON.parseObject(contentjson, CallMessageBean.class);
        participants = callMessageBean.getParticipants();
        // Used as a number below; Integer.parseInt throws NumberFormatException for a non-numeric
        // sender id.
        String operatorId = chatMessage.getFromUserId();
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), operatorId);
        String operatorName;
        if (friend != null) {
            operatorName = friend.getShowName();
        } else {
            operatorName = chatMessage.getFromUserName();
        }

        // 112: join, 113: refuse, 114: end, 117: quit
        switch (messageType) {

            case 112:
                ToastUtils.showToast(operatorName + "加入会话");
                changeUI();

                // The local push waits until someone has joined and then starts only once; every
                // join still pulls the joiner's stream.
                if (!isSomeOneJoin) {
                    pushStreaming();
                    isSomeOneJoin = true;
                }
                getStreaming(Integer.parseInt(operatorId));

                break;
            case 117:
                ToastUtils.showToast(operatorName + "已退出会话");
                changeUI();
                // Frees any view bound to the user who left so a later joiner can take it.
                for (TextureView view : viewArr) {
                    if (viewMap.get(view) == Integer.parseInt(operatorId)) {
                        viewMap.put(view, -1);
                    }
                }

                break;
            case 114:
                ToastUtils.showToast("会话已结束");
                // The session has ended, so the push is torn down and the screen closes without
                // calling CALLEXIST.
                ThreadManager.execute(() -> {
                    playerView_myself.stopStreaming(true);
                    playerView_myself.destroy(true);
                });
                finish();
                break;
            case 113:
                ToastUtils.showToast(operatorName + "已拒绝邀请");
                changeUI();
                break;

        }

    }

    /**
     * Shows an invite button only for a party not yet in participants. Example: if the user is A
     * and participants is [A, B], the family button is hidden and the station button is shown.
     */
    private void changeUI() {
        if (participants.contains(agentId)) {
            rlStation.setVisibility(View.GONE);
        } else {
            rlStation.setVisibility(View.VISIBLE);

        }

        if (participants.contains(needCallId)) {
            rlFamily.setVisibility(View.GONE);

        } else {
            rlFamily.setVisibility(View.VISIBLE);

        }

    }




    /**
     * Binds uid to the first free view unless it already holds one, so a user gets at most one
     * view. Example: with both views free, B takes playerView and the agent later takes
     * playerView_agent; once both are taken, a third uid gets nothing.
     */
    private void getStreaming(int uid) {

        for (int i = 0; i < viewArr.length; i++) {
            if (viewMap.containsValue(uid)) {
                break;
            }
            if (viewMap.get(viewArr[i]) == -1) {
                viewMap.put(viewArr[i], uid);
                AppLog.e("EEEEE "+viewArr[i]+"  "+i);

                showDateToSomeOneView(viewArr[i], uid);

            }

        }

    }


    private void showDateToSomeOneView( TextureView view, int uid) {

        // The stream path is the session id, a slash and the user's channel, so session "s1" and
        // the agent give "s1/2" on channel 2; a return value above -1 counts as success below.
        int ret = tcp.StreamPlay(rtmpUrl,sessionId+"/"+String.valueOf(chnMap.get(""+uid)),"admin","admin",chnMap.get(""+uid));
        AppLog.e("EEEEE "+uid+"  "+sessionId+"  "+String.valueOf(chnMap.get(""+uid)));

        // Players start only for the other caller or the agent; any other uid is requested but not
        // played.
        if (uid==needCallId) {
            if (ret > -1) {

                AppLog.e("EEEEE "+uid);
                //打开音视频播放器
                SurfaceTexture surfaceTexture = view.getSurfaceTexture();
                if (player == null) {
                    player = new VideoPlayer(surfaceTexture,camera);
                    // The player is registered as the view's SurfaceTextureListener, so it also
                    // receives later surface events for that view.
                    view.setSurfaceTextureListener(player);
                    player.startPlay(0);
                }
                if (talk_loud == null) {
                    talk_loud = new TalkLoud(camera);
                    // TalkLoud is started with the local streaming client's audio session id.
                    int audioSessionId = StreamLiveCameraView.getRESClient().getAudioSessionId();
                    talk_loud.startPlay(audioSessionId);

                }
            }


        }
        else if (uid==agentId){
            if (ret > -1) {
                AppLog.e("EEEEE "+uid);
                //打开音视频播放器
                SurfaceTexture surfaceTexture = view.getSurfaceTexture();
                if (player2 == null) {
                    player2 = new VideoPlayer(surfaceTexture,camera2);
                    view.setSurfaceTextureListener(player2);
                    player2.startPlay(0);
                }
                if (talk_loud2 == null) {
                    talk_loud2 = new TalkLoud(camera2);
                    int audioSessionId = StreamLiveCameraView.getRESClient().getAudioSessionId();
                    talk_loud2.startPlay(audioSessionId);

                }
            }


        }


    }


    /**
     * Reports the state of the local push connection as toasts; a result of 0 means the connection
     * opened.
     */
    RESConnectionListener resConnectionListener = new RESConnectionListener() {
        @Override
        public void onOpenConnectionResult(int result) {
            //result 0成功，其他失败
            Toast.makeText(EasyCallActivity.this, result == 0 ? "连接成功" : "连接失败，请关闭重试！" + rtmpUrl, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWriteError(int errno) {
            //错误回调
            Toast.makeText(EasyCallActivity.this, "推流出错,请尝试重连: " + errno, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCloseConnectionResult(int result) {
            //断开连接回调
            Toast.makeText(EasyCallActivity.this, "关闭推流连接 状态：" + result, Toast.LENGTH_LONG).show();
        }
    };



    // 返回键控制 退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs the same exit as the exit button and then closes the screen without waiting
        // for the server.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            existCall();
        }
        return super.onKeyDown(keyCode, event);
    }




}
