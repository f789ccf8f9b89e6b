/*
 * Runs the incoming side of a three-way video call: it shows accept and refuse controls, asks the
 * server for the call's roles, then pushes this device's camera and pulls up to two remote
 * streams. getCallUsers maps each role's user id to a stream channel (0, 1, 2) and builds the two
 * Camera queues that the TcpStream callback fills. Accepting calls the confirm endpoint, whose
 * reply drives showVideo, which binds remote users to the two TextureView slots through viewMap.
 * EventBus call events then update participants, the slot bindings and the visibility of the
 * agent-invite button, and onDestroy tears the streams down.
 */
package com.talrezo.activity;

import android.content.Context;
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
import com.talrezo.bean.CallConfirmBean;
import com.talrezo.bean.CallEvent;
import com.talrezo.bean.CallJoinBean;
import com.talrezo.bean.CallLeaveBean;
import com.talrezo.bean.CallMessageBean;
import com.talrezo.bean.CallRefuseBean;
import com.briretia.weichat.R;
import com.briretia.weichat.audio.NoticeVoicePlayer;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DensitySize;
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

/**
 * Implements CallBackStream so the shared TcpStream hands every received audio or video packet to
 * callback, which routes it by channel.
 */
public class CallInviteActivity extends BaseActivity implements View.OnClickListener, CallBackStream {

    private LinearLayout llCallRespond;//是否接受会话的共同ui
    private LinearLayout llConrolLay;//进入会话之后的布局

    private RelativeLayout rl;
    private RelativeLayout rlConnect;//接听

    private RelativeLayout rlRefuse;//拒绝
    private RelativeLayout rlStation;//前台接入
    private RelativeLayout rlExist;//离开会话
    private RelativeLayout rlCameraChange;//摄像头转换

    /**
     * Taken from the "extra" intent extra in initData; it is read before any network call and must
     * be present or onCreate fails.
     */
    private CallMessageBean callMessageBean;//会话消息体
    private String sessionId;//当前的会话id
    /**
     * Replaced by the participants of the latest CallEvent or a successful agent invite; changeUI
     * and getCallUsers only ask whether it contains agentId.
     */
    private List<Integer> participants;//加入会话中人员id集合
    String fromUserId;//消息发送入
    private boolean isAccept;//是否接受

    TcpStream tcp;
    Camera camera;//默认camera
    Camera camera2;

    /**
     * Holds camera then camera2, filled once getCallUsers succeeds; until then callback finds no
     * matching channel and drops packets.
     */
    private ArrayList<Camera> cameraList;//摄像头集合  负责接口库中的camare通过此集合进行接管
    VideoPlayer player;
    TalkLoud talk_loud;

    VideoPlayer player2;
    TalkLoud talk_loud2;

    /**
     * Stays null until the roles request succeeds, which is why the answer button does nothing
     * before then.
     */
    private CallBindUserBean callUserData;//会话中人员对象
    private int callerAId;
    private int callerBId;
    private int agentId;
    private int needCallId;


    private StreamAVOption streamAVOption;
    private String rtmpUrl = "203.0.113.10";


    StreamLiveCameraView playerView_myself;
    TextureView playerView;
    TextureView playerView_agent;

    /**
     * Remains 0 when the local user matches none of the three roles, so such a user pushes on
     * channel 0.
     */
    int myselfchntId = 0;//取自己匹配摄像头对别摄像头的摄像头通道id
    boolean myselfIsagentId = false;//自己是否是坐席
    /**
     * True only when the message sender is caller A; the other two branches set it false.
     */
    boolean callerAIsneedCall = false;

    /**
     * SDK解码后的音频数据 与调用SDK初始化的音频数据不通道 调用的通道可以理解为音频录制通道后面理解为发送端
     * 这个通到可以理解为音频播放通道 ——> 接受端
     */
    AudioManager audioManager;//音频硬件设备的管理者

    private int statusHeight;//状态栏高度
    boolean isSomeOneJoin = false;//是否有人加入会话
    /**
     * Flipped on every tap of a video view; true means one view is shown full width and the others
     * are hidden.
     */
    private boolean isShowOne = false;//是否默认展示全部
    /**
     * The two slots for remote streams; the local preview is never in this array, so at most two
     * remote users are shown.
     */
    private TextureView[] viewArr = new TextureView[2];
    /**
     * Value -1 marks a free slot; getStreaming replaces it with a user id and the leave event
     * (117) resets it to -1.
     */
    HashMap<TextureView, Integer> viewMap = new HashMap<>();//展示userid与view对应
    /**
     * Keys are user ids as decimal strings, so lookups build the key with userId + "".
     */
    HashMap<String, Integer> chnMap = new HashMap<>();//取洗头id 针对摄像头通道
    RelativeLayout.LayoutParams layoutParams;


    //推流参数控制
    RESConnectionListener resConnectionListener = new RESConnectionListener() {
        @Override
        public void onOpenConnectionResult(int result) {
            // A result of 0 is treated as a successful connection; any other value shows the
            // failure toast with the target address.
            if (result == 0) {
                Toast.makeText(CallInviteActivity.this, "连接成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CallInviteActivity.this, "连接失败，请关闭重试！" + rtmpUrl, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWriteError(int error) {
            Toast.makeText(CallInviteActivity.this, "推流出错,请尝试重连: " + error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCloseConnectionResult(int result) {
            Toast.makeText(CallInviteActivity.this, "关闭推流连接 状态：" + result, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView finds playerView_myself before initLiveConfig configures it, and
        // initLiveConfig creates cameraList and the TcpStream before initData starts the roles
        // request whose reply fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_invite);
        if (TextUtils.isEmpty(coreManager.getConfig().liveUrl)) {
            rtmpUrl = "203.0.113.10";
        } else {
            rtmpUrl = coreManager.getConfig().liveUrl;//网络地址
        }
        initView();
        initLiveConfig();
        initData();
        // Registered last and unregistered in onDestroy; helloEventBus receives the call events.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        findview();
        initActionBar();
    }

    private void initData() {
        callMessageBean = (CallMessageBean) getIntent().getSerializableExtra("extra");
        sessionId = callMessageBean.getSessionId();
        participants = callMessageBean.getParticipants();

        fromUserId = getIntent().getStringExtra("fromUserId");//消息发送人
        // Asynchronous; the camera channels and the agent-invite button are only set once this
        // reply arrives.
        getCallUsers();
    }

    private void findview() {
        rl = findViewById(R.id.rl);
        playerView = findViewById(R.id.playerView);
        playerView_agent = findViewById(R.id.playerView2);
        playerView_myself = findViewById(R.id.playerView3);

        // Both remote slots start free so the first two distinct users pulled in getStreaming bind
        // to them in array order.
        viewMap.put(playerView, -1);
        viewMap.put(playerView_agent, -1);

        viewArr[0] = playerView;
        viewArr[1] = playerView_agent;

        llCallRespond = (LinearLayout) findViewById(R.id.ll_call_respond);
        llConrolLay = (LinearLayout) findViewById(R.id.control_lay);
        rlConnect = (RelativeLayout) findViewById(R.id.rl_connect);
        rlRefuse = (RelativeLayout) findViewById(R.id.rl_refuse);

        rlStation = (RelativeLayout) findViewById(R.id.rl_station);
        rlExist = (RelativeLayout) findViewById(R.id.rl_exist);
        rlCameraChange = (RelativeLayout) findViewById(R.id.rl_camera_change);
        rlStation.setOnClickListener(this);
        rlExist.setOnClickListener(this);
        rlCameraChange.setOnClickListener(this);
        rlConnect.setOnClickListener(this);
        rlRefuse.setOnClickListener(this);

        // Posted so the sizes are applied once the views are attached; each view becomes a square
        // half the screen width, for example 540 by 540 on a 1080-pixel-wide screen.
        playerView.post(() -> setPlayerViewLayoutParams(playerView));
        playerView.post(() -> setPlayerViewLayoutParams(playerView_myself));
        playerView.post(() -> setPlayerViewLayoutParams(playerView_agent));

        playerView.setOnClickListener(new View.OnClickListener() {//设置默认展示的勇气
            @Override
            public void onClick(View v) {
                changePlayView(playerView, isShowOne);
            }
        });
        playerView_myself.setOnClickListener(new View.OnClickListener() {//设置默认展示的勇气
            @Override
            public void onClick(View v) {
                changePlayView(playerView_myself, isShowOne);
            }
        });
        playerView_agent.setOnClickListener(new View.OnClickListener() {//设置默认展示的勇气
            @Override
            public void onClick(View v) {
                changePlayView(playerView_agent, isShowOne);
            }
        });

        // Posted because the status bar height and rl's layout params are read after the layout
        // has been attached.
        rl.post(() -> {
            setStateHeight();
        });
    }


    private void setStateHeight() {
        statusHeight = DensitySize.getStatusHeight(CallInviteActivity.this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Pushes the content below the status bar with a further 6-pixel gap; the cast assumes rl
        // sits inside a LinearLayout.
        linearParams.setMargins(0, statusHeight + 6, 0, 0);
        rl.setLayoutParams(linearParams);
    }

    //点击切换游览模式
    private void changePlayView(View view, boolean showOne) {
        // Passes the current mode; the callee flips it, so each tap toggles between single view
        // and all views.
        view.post(() -> setPlayerViewLayoutParams(view, showOne));
    }

    //根据游览类型切换Layout
    private void setPlayerViewLayoutParams(View view, boolean showOne) {
        // Toggles the mode first; the branch below reads the new value.
        isShowOne = !showOne;
        //展示全部时隐藏其他  只展示自己
        if (isShowOne) {
            playerView.setVisibility(View.GONE);
            playerView_myself.setVisibility(View.GONE);
            playerView_agent.setVisibility(View.GONE);
            // Full mode makes the tapped view a square the width of the screen, for example 1080
            // by 1080, after hiding all three so only it shows.
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = DensitySize.getScreenWidth(CallInviteActivity.this);
            layoutParams.height = DensitySize.getScreenWidth(CallInviteActivity.this);
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        }//恢复原状    都显示正常布局
        else {
            // Back to the grid: the tapped view returns to a half-width square; the other two were
            // never resized, so making them visible restores the grid.
            setPlayerViewLayoutParams(view);
            playerView.setVisibility(View.VISIBLE);
            playerView_myself.setVisibility(View.VISIBLE);
            playerView_agent.setVisibility(View.VISIBLE);
        }
    }

    private void setPlayerViewLayoutParams(View view) {
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = DensitySize.getScreenWidth(CallInviteActivity.this) / 2;
        layoutParams.height = DensitySize.getScreenWidth(CallInviteActivity.this) / 2;
        view.setLayoutParams(layoutParams);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
    }

    public void initLiveConfig() {
        // Only the stream URL and a square 720 by 720 video size are set here; the other
        // StreamAVOption fields keep their defaults.
        streamAVOption = new StreamAVOption();//封装的像素、声音、码率参数  目前基础参数都基于默认参数
        streamAVOption.streamUrl = rtmpUrl;
        streamAVOption.videoHeight = 720;
        streamAVOption.videoWidth = 720;
        // Must run before addStreamStateListener and setHardVideoFilter, which act on the
        // initialised view.
        playerView_myself.init(this, streamAVOption, true);//基于StreamLiveCameraView封装的推流和拉流工具类
        playerView_myself.addStreamStateListener(resConnectionListener);//监听推流的状态

        LinkedList<BaseHardVideoFilter> hardVideoFilters = new LinkedList<>();
        // One-filter group: the beauty filter wrapped so it can be used as a hard video filter.
        hardVideoFilters.add(new GPUImageCompatibleFilter(new GPUImageBeautyFilter()));
        playerView_myself.setHardVideoFilter(new HardVideoGroupFilter(hardVideoFilters));
        // A shared instance from getTcp; StreamInit comes first, and onDestroy ends with
        // StreamUnInit, so each opened activity initialises and releases it once.
        tcp = TcpStream.getTcp();
        tcp.StreamInit();//流初始化
        cameraList = new ArrayList<>();//默认创建
        // From here on, received packets arrive in callback, which needs cameraList to exist,
        // hence its creation just above.
        tcp.setCallBackStream(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Communication mode with speaker on and microphone unmuted; onResume reapplies this and
        // onStop returns to normal mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 获取会话中的角色
     */
    private void getCallUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        // On success stores the three role ids, maps them to channels, chooses which two channels
        // to pull and decides whether the agent-invite button shows.
        HttpUtils.get().url(coreManager.getConfig().GETCALLUSERS).params(params).build().execute(new BaseCallback<CallBindUserBean>(CallBindUserBean.class) {
            @Override
            public void onResponse(ObjectResult<CallBindUserBean> result) {
                callUserData = result.getData();
                if (callUserData != null) {//请求会话中人员信息 判断是否为空
                    callerAId = callUserData.getCallerAId();//记者
                    callerBId = callUserData.getCallerBId();//引荐人
                    agentId = callUserData.getAgentId();//坐席

                    // Fixed role-to-channel table: caller A is 0, caller B is 1 and the agent is
                    // 2; both pushing and pulling use these numbers.
                    chnMap.put("" + callerAId, 0);
                    chnMap.put("" + callerBId, 1);
                    chnMap.put("" + agentId, 2);

                    //记者A在场时的摄像头
                    if (coreManager.getSelf().getUserId().equals(callerAId + "")) {
                        // The local user's role picks the channel it pushes on; only the agent
                        // sets myselfIsagentId.
                        myselfchntId = 0;
                    }//记者B在场时的摄像头
                    else if (coreManager.getSelf().getUserId().equals(callerBId + "")) {
                        myselfchntId = 1;
                    }
                    //坐席在场时的摄像头
                    else if (coreManager.getSelf().getUserId().equals(agentId + "")) {
                        myselfchntId = 2;
                        myselfIsagentId = true;
                    }

                    // fromUserId is parsed as an int, so a sender id that is not numeric throws
                    // here.
                    if (callerAId == Integer.parseInt(fromUserId)) {
                        callerAIsneedCall = true;
                    } else if (callerBId == Integer.parseInt(fromUserId)) {
                        callerAIsneedCall = false;
                    } else if (agentId == Integer.parseInt(fromUserId)) {
                        callerAIsneedCall = false;
                    }


                    // camera always follows the sender's channel and camera2 the remaining third
                    // role; for example if caller B sent the invite and the local user is caller A
                    // (channel 0), camera is 1 and camera2 is 2.
                    if (callerAId == Integer.parseInt(fromUserId)) {//记者进入会话
                        camera = new Camera(0);
                        if (myselfchntId == 1) {
                            camera2 = new Camera(2);
                        } else {
                            camera2 = new Camera(1);
                        }
                    } else if (callerBId == Integer.parseInt(fromUserId)) {//引荐人发起时的摄像头
                        camera = new Camera(1);
                        if (myselfchntId == 0) {
                            camera2 = new Camera(2);
                        } else {
                            camera2 = new Camera(0);
                        }
                    } else if (agentId == Integer.parseInt(fromUserId)) {//坐席发起时的摄像头
                        camera = new Camera(2);
                        if (myselfchntId == 0) {
                            camera2 = new Camera(1);
                        } else {
                            camera2 = new Camera(0);
                        }
                    }

                    //将发起人的摄像头通道id和另一方的摄像头通道id放到摄像头集合中进行拉流
                    cameraList.add(camera);
                    cameraList.add(camera2);
                    // The invite-agent button is hidden when the local user is the agent or the
                    // agent is already in the call.
                    if (coreManager.getSelf().getUserId().equals(agentId + "") || participants.contains(agentId)) {//是坐席或者会话中含有坐席
                        rlStation.setVisibility(View.GONE);
                    } else {
                        rlStation.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no role data the agent cannot be resolved, so the button is hidden; the
                    // request failure below does the same.
                    rlStation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                rlStation.setVisibility(View.GONE);
            }
        });
    }

    /*
     *channelNode：拉流通道
     * 将拉取到的音频数据放入到camera中  后期通过即可播放音频数据  硬件采样率--》软件采样率
     *
     * 将视频数据放茹到frame的队列中,
     * 将拉取到的音频&视频数据放到多个队列中进行处理
     * 当音频数据到达时进行音频数据拉去处理
     */
    @Override
    public int callback(byte[] arr, int length, int type, int channelNode, int static_s) {
        // Every packet is matched against both queues by channel; a channel with no Camera, or any
        // packet before the roles reply, is dropped.
        for (int n = 0; n < cameraList.size(); n++) {
            //判断是否符合当前通道号信息则进行拉流
            if (cameraList.get(n).chn == channelNode) {
                if (33 == type) {//音频
                    cameraList.get(n).audio.add(arr);
                } else if (1 == type) {//视频
                    // Video frames go into frame_video under its monitor because notify needs that
                    // lock; notify wakes one thread waiting on the queue.
                    synchronized (cameraList.get(n).frame_video) {
                        cameraList.get(n).frame_video.add(new Frame(0, arr, arr.length, 0, 0));
                        cameraList.get(n).frame_video.notify();
                    }
                }
            }
        }
        // Returns 0 for every packet, whether it was queued or dropped.
        return 0;
    }


    //需要靠sessionId 和自己的通道编号进行推流
    private void pushStreaming() {
        // Guards against pushing twice; the stream is addressed by the session id and this user's
        // channel.
        if (!playerView_myself.isStreaming()) {//自己的推流
            playerView_myself.startStreaming(rtmpUrl, sessionId, myselfchntId);
            AppLog.e("EEEEE " + sessionId + "  " + myselfchntId + "  " + rtmpUrl);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the communication audio setup while the activity is not visible.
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
        // Restores the call audio setup that onStop cleared.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_camera_change://摄像头转换
                playerView_myself.swapCamera();
                break;
            case R.id.rl_exist://离开会话
                leaveCall();
                finish();
                break;
            case R.id.rl_connect://接听
                // camera and camera2 come from the roles reply; accepting earlier would pull
                // streams with no channel queues.
                if (callUserData == null) {//会话角色尚未获取
                    break;
                }
                isAccept = true;
                toConnect();
                break;
            case R.id.rl_refuse://拒绝
                reFuseConnect();
                break;
            case R.id.rl_station://前台接入
                doCallStation();
                break;
        }
    }

    /**
     * 接听
     */
    private void toConnect() {
        sendAcceptMessage();
        // Stops the ringtone right after sending the accept request; the video only appears when
        // that request succeeds.
        NoticeVoicePlayer.getInstance().stop();
    }

    /**
     * 拒绝接听
     */
    private void reFuseConnect() {
        sendRefuseMessage();
        NoticeVoicePlayer.getInstance().stop();
        // Closes at once without waiting for the refuse request's reply, which is ignored.
        finish();
    }

    /**
     * 坐席前台接入
     */
    private void doCallStation() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Invites the agent, whose id came from the roles request; before that reply agentId is
        // still 0.
        params.put("joiner", agentId + "");//会话中需要加入的人
        params.put("sessionId", sessionId + "");
        HttpUtils.post().url(coreManager.getConfig().CALLINVITE).params(params).build().execute(new BaseCallback<CallJoinBean>(CallJoinBean.class) {
            @Override
            public void onResponse(ObjectResult<CallJoinBean> result) {
                if (result.getResultCode() == 1) {
                    if (result.getData() != null) {
                        CallJoinBean callJoinBean = result.getData();
                        // A successful invite can change the session id, which later leave, accept
                        // and refuse calls and pulls use.
                        sessionId = callJoinBean.getSessionId();
                        participants = callJoinBean.getParticipants();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLog.e("EEE" + e.getMessage());
            }
        });
    }

    //确认加入会话
    private void sendAcceptMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("sessionId", sessionId);
        // Success with data shows the video; a failed result code or empty data closes the
        // activity, while a network error is only logged.
        HttpUtils.post().url(coreManager.getConfig().CALLINVITECONFIRM).params(params).build().execute(new BaseCallback<CallConfirmBean>(CallConfirmBean.class) {
            @Override
            public void onResponse(ObjectResult<CallConfirmBean> result) {
                if (result.getResultCode() == 1 && result.getData() != null) {
                    showVideo(result.getData());
                } else {
                    ToastUtil.showToast(CallInviteActivity.this, "加入会话失败");
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLog.e("EEE" + e.getMessage());
            }
        });
    }

    //拒绝加入会话
    private void sendRefuseMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("sessionId", sessionId);
        HttpUtils.post().url(coreManager.getConfig().CALLINVITEREFUSE).params(params).build().execute(new BaseCallback<CallRefuseBean>(CallRefuseBean.class) {
            @Override
            public void onError(Call call, Exception e) {
                AppLog.e("EEE" + e.getMessage());
            }

            @Override
            public void onResponse(ObjectResult<CallRefuseBean> result) {

            }
        });
    }

    //退出会话
    private void leaveCall() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("sessionId", sessionId);
        // Fire and forget: both outcomes are only logged, and the caller decides whether to close.
        HttpUtils.post().url(coreManager.getConfig().CALLLEAVE).params(params).build().execute(new BaseCallback<CallLeaveBean>(CallLeaveBean.class) {
            @Override
            public void onResponse(ObjectResult<CallLeaveBean> result) {
                AppLog.e("EEE" + result.getResultCode());
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLog.e("EEE" + e.getMessage());
            }
        });
    }

    /**
     * 展示视频
     * 点击接听之后的所有操作
     */
    private void showVideo(CallConfirmBean confirmBean) {
        // Swaps the answer bar for the in-call controls.
        llCallRespond.setVisibility(View.GONE);
        rlExist.setVisibility(View.VISIBLE);
        llConrolLay.setVisibility(View.VISIBLE);


        // Own push starts first, then the sender is pulled before anyone else so the sender takes
        // the first free slot and uses camera.
        pushStreaming();
        getStreaming(Integer.parseInt(fromUserId));
        //拉取除自己和发送人以外的其他参与者
        for (int i = 0; i < confirmBean.getParticipants().size(); i++) {
            // Skips this user and the sender; for example with participants 5, 7, 9, self 5 and
            // sender 7, only 9 is pulled here.
            if (confirmBean.getParticipants().get(i) != Integer.parseInt(coreManager.getSelf().getUserId()) && confirmBean.getParticipants().get(i) != Integer.parseInt(fromUserId)) {
                getStreaming(confirmBean.getParticipants().get(i));
            }
        }
    }

    private void getStreaming(int userId) {
        // Binds userId to the first free slot only: after binding, the next pass finds the id in
        // viewMap and breaks; with both slots taken nothing happens.
        for (int i = 0; i < viewArr.length; i++) {
            if (viewMap.containsValue(userId)) {
                break;
            }
            if (viewMap.get(viewArr[i]) == -1) {//先判断userid和view是否绑定
                viewMap.put(viewArr[i], userId);

                AppLog.e("EEEEE " + viewArr[i]);
                showDateToSomeOneView(viewArr[i], userId);//播放音视频
            }
        }
    }

    /**
     * 拉流
     */
    private void showDateToSomeOneView(TextureView surfaceView, int userId) {
        // The stream path is the session id and the user's channel, and the same channel is passed
        // as the last argument; a non-negative code counts as success.
        int code = tcp.StreamPlay(rtmpUrl, sessionId + "/" + chnMap.get(userId + ""), "admin", "admin", chnMap.get(userId + ""));//地址  session信息  账号密码  通道
        AppLog.e("EEEEE " + userId + "  " + sessionId + "  " + chnMap.get(userId + ""));
        // The sender always uses camera and player; anyone else shares camera2 and player2.
        if (userId == Integer.parseInt(fromUserId)) {//消息发送人与userid对应则使用camera
            if (code > -1) {
                SurfaceTexture surface = surfaceView.getSurfaceTexture();
                // Players are created once; a later pull for the same role reuses them and only
                // the stream is requested again.
                if (null == player) {
                    player = new VideoPlayer(surface, camera);//拉取视频
                    surfaceView.setSurfaceTextureListener(player);
                    player.startPlay(0);
                }
                if (null == talk_loud) {//拉取音频
                    talk_loud = new TalkLoud(camera);
                    // Playback shares the audio session of the local pushing client.
                    int mAudioSession = StreamLiveCameraView.getRESClient().getAudioSessionId();
                    talk_loud.startPlay(mAudioSession);
                }
                AppLog.e("EEEEE " + userId + "  " + camera.chn);
            }
        } else {
            // Every non-sender plays through camera2, which carries the single third channel
            // chosen in getCallUsers.
            if (code > -1) {
                SurfaceTexture surface2 = surfaceView.getSurfaceTexture();
                if (null == player2) {
                    player2 = new VideoPlayer(surface2, camera2);//拉取视频
                    surfaceView.setSurfaceTextureListener(player2);
                    player2.startPlay(0);
                }
                if (null == talk_loud2) {//拉取音频
                    talk_loud2 = new TalkLoud(camera2);
                    int mAudioSession = StreamLiveCameraView.getRESClient().getAudioSessionId();
                    talk_loud2.startPlay(mAudioSession);
                }
                AppLog.e("EEEEE " + userId + "  " + camera2.chn);
            }
        }
    }


    @Override
    protected void onDestroy() {
        AppLog.e("EEEEEEEEEE onDestroy");
        // Teardown order: stop EventBus delivery, stop the players and the audio, close both
        // pulled channels, release the TcpStream, then stop and destroy the local push.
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
        // Only channels that were created are stopped, so a call closed before the roles reply
        // just releases the stream.
        if (tcp != null) {
            if (camera != null) {
                tcp.StreamStop(camera.chn);
            }
            if (camera2 != null) {
                tcp.StreamStop(camera2.chn);
            }
            tcp.StreamUnInit();
        }
        super.onDestroy();
        playerView_myself.stopStreaming(false);
        playerView_myself.destroy(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(CallEvent callEvent) {
        // Runs on the main thread, so view and map updates here need no extra synchronisation.
        int type = callEvent.getMessageType();
        AppLog.e("EEEE " + type);
        ChatMessage message = callEvent.getChatMessage();

        // The message body carries the current participant list, which replaces the stored one for
        // every event type.
        CallMessageBean callMessageBean = JSON.parseObject(message.getContent(), CallMessageBean.class);
        participants = callMessageBean.getParticipants();
        //获取发送人的id
        String userId = message.getFromUserId();

        // The name shown prefers this user's display name for the friend and falls back to the
        // sender name in the message.
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), userId);
        String name = "";
        if (friend != null) {
            name = friend.getShowName();
        } else {
            name = message.getFromUserName();
        }
        switch (type) {
            case 112://有人加入会话
                if (isAccept) {
                    ToastUtils.showToast(name + "加入会话");
                }
                // Pulls the joiner even before this user accepts; getStreaming skips ids already
                // bound or when no slot is free.
                getStreaming(Integer.parseInt(userId));//有人加入会话重新设置数据源;
                changeUI();
                break;
            case 113://拒绝加入会话
                if (isAccept) {
                    ToastUtils.showToast(name + "已拒绝邀请");
                }
                changeUI();
                break;
            case 117://退出会话
                if (isAccept) {
                    ToastUtils.showToast(name + "已退出会话");
                }
                changeUI();
                // Frees the leaver's slot so a later joiner can bind to it; the existing player
                // objects are kept.
                for (TextureView view : viewArr) {
                    if (viewMap.get(view) == Integer.parseInt(userId)) {
                        viewMap.put(view, -1);
                    }
                }
                break;
            case 114://会话结束
                // Shown whether or not this user had accepted.
                ToastUtils.showToast("会话已结束");
                finish();
                break;
        }
    }

    //人员变动刷,需要及时变更UI
    private void changeUI() {

        // Same rule as after the roles request, using the refreshed participant list.
        if (participants.contains(agentId)) {
            rlStation.setVisibility(View.GONE);
        } else {
            rlStation.setVisibility(View.VISIBLE);
        }
    }

    //返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Sends the leave request and returns true, so the default back handling, which
                // would finish the activity, does not run.
                leaveCall();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
