/*
 * Holds the state of one networked camera and drives its connection through the native NetCore
 * layer. The six-argument constructor starts a SendCmd worker and registers for app foreground
 * events. setCmd stores a command (1 connect, 2 disconnect) under the shared mutexer and wakes the
 * worker, which connects and sends the login body, or disconnects, and may schedule a retry on
 * MyApplication.timer while apWill is set. Device data comes back through the two callBack
 * overloads: video frames go to frame_all, audio to audioBytes, and command replies update status,
 * version and battery fields and are posted as Messages to the handler from setHandlerActivity.
 * Most reply paths post to that handler without a null check, so it must be set before connecting,
 * and close stops the worker and ends the EventBus registration.
 */
package com.talrezo.bean;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.Engine.nsEngine.WebRtcNS;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.talrezo.db.PushVideo;
import com.talrezo.db.RecordConfigration;
import com.talrezo.utils.CmdUtil;
import com.talrezo.utils.Commond;
import com.talrezo.utils.SendTokenToDeviceUtil;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.adapter.MessageEventBG;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像机设备信息
 */
public class DeviceInfo {

    /**
     * HeartThread treats the device as gone once count passes this value; count rises per
     * successful send and is reset only by a 2118 reply, so at one send per second the 11th
     * unanswered heartbeat, about 11 seconds, triggers a disconnect.
     */
    private static final int HEART_TIMEOUT = 10;

    public String id = "";

    public String deviceId = "";
    /**
     * Incremented on each failed NMConnect or failed login send in SendCmd, and set back to 0 only
     * when a connect command finds the device already in status 3 or 4.
     */
    private  int connectCount;
    private String devicePass = "";
    /**
     * Created by the six-argument constructor; HeartThread holds it while it reads the index and
     * sends the heartbeat, so both happen as one step.
     */
    private Lock lock;
    /**
     * Monitor shared by setCmd, disconnect and the SendCmd worker; cmd is written and reset under
     * it and the worker waits on it.
     */
    private Mutexer mutexer;
    /**
     * Reopened for each 2186 push-video reply and closed in that case's finally block.
     */
    private FileOutputStream devicePVfos;
    private  boolean ifOwner;

    public String getVerifyCode() {
        return  verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private  String verifyCode;

    public boolean isIfOwner() {
        return ifOwner;
    }

    public void setIfOwner(boolean ifOwner) {
        this.ifOwner = ifOwner;
    }

    /**
     * Empty class used only as a lock object, so the worker's wait and notify do not use the
     * monitor of the DeviceInfo itself, which getStatus, setStatus and getIndex hold.
     */
    private class Mutexer {
    }

    /**
     * Opened for each 2434 picture reply on Manager.Path_pic plus devicePic, overwriting the
     * previous file, and closed in that case's finally block.
     */
    private FileOutputStream devicePicfos;
    //pic
    private String devicePic = "";

    //设备名称
    public String deviceName = "";

    //设备类型
    private String deviceIdType = "";

    private boolean encryptCardable = false;

    /**
     * Stays -1 until a 780 reply carries powerLevel, and goes back to -1 if parsing such a reply
     * throws.
     */
    private int battery = -1;

    public int getBattery() {
        return battery;
    }

    /**
     * When set, audio payloads of replies 2244 and 2906 pass through its noise reduction before
     * being queued; while null the raw bytes are queued.
     */
    public void setWebRtcNS(WebRtcNS webRtcNS) {
        this.webRtcNS = webRtcNS;
    }

    private WebRtcNS webRtcNS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Clears the worker's alive flag, then setCmd(0) notifies the mutexer so a waiting worker
     * wakes, sees cmd 0, leaves its loop and runs its final NMDisConnect. The null check also
     * keeps setCmd from running on an instance built without a mutexer. Unregistering pairs with
     * the constructor's EventBus registration.
     */
    public void close()
    {
        if(sendThread != null)
        {
            sendThread.setAlive(false);
            setCmd(0);
        }

        if(heartThread != null)
        {
            heartThread.setAlive(false);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String toString() {
        return "DeviceInfo [deviceId=" + deviceId + ", deviceName=" + deviceName
                + ", devicePass=" + devicePass + ", devicePic=" + devicePic
                + ", status=" + status + ", authLevel=" +  "]";
    }

    private SendCmd sendThread;

    /**
     * Receives every Message this class posts, keyed by what; only the disconnect branch of
     * SendCmd checks it for null.
     */
    private Handler m_handlerActivity;
    private String TAG = "DeviceInfo";
    /**
     * -1 means offline and is set on failures and disconnects; the login reply sets 2, 3 or 5, and
     * SendCmd treats 3 or 4 as already online.
     */
    private int status;
    /**
     * Handle returned by NMConnect and passed to every NetCore and CmdUtil call; -1 while not
     * connected.
     */
    private int index = -1;
    private int imageLiveType = 2;
    private int imageRecType = 1;
    /**
     * Pending command: 0 none, 1 connect, 2 disconnect. Written under mutexer by setCmd and reset
     * by the worker; the frame callBack drops all frames while it is 2.
     */
    private int cmd = 0;
    /**
     * close and the 2118 reply both check this for null before use.
     */
    private HeartThread heartThread = null;
    boolean screenswich = false;
    public boolean isapmode = false;
    /**
     * Taken from sdkver in a 706 reply; 0 when sdkver cannot be read as an int.
     */
    private int deviceType = 0;
    private int Type_Major = -1;
    private int Type_Sub = -1;
    private int Type_Dev = -1;
    private int Version_Software = -1;
    /**
     * Characters of the hwver string from a 706 reply.
     */
    private char[] Capability_Hardware = {0};
    public String model = "";
    private String softVersion = "";
    /**
     * setStatus sets this true for every status except -1 and 2; a 578 reply then sets it from
     * m1_enable, and a successful login clears it right after setStatus(3) so the later 578 reply
     * decides.
     */
    public boolean status_md_detect = false;

    /**
     * Raw payloads of 65535 replies, emptied by frameClear.
     */
    public ConcurrentLinkedQueue<byte[]> frames_head = new ConcurrentLinkedQueue<>();


    /**
     * One entry per audio packet from callBack; emptied by frameClear.
     */
    public final ConcurrentLinkedQueue<byte[]> audioBytes =
            new ConcurrentLinkedQueue<>();
    /**
     * Video frames in arrival order; the frame callBack adds under this queue's monitor and calls
     * notify after each add, so a consumer waiting on the same monitor is woken.
     */
    public final ConcurrentLinkedQueue<Frame> frame_all =
            new ConcurrentLinkedQueue<>();

    public  long getPushTime =0;
    /**
     * Heartbeat loop: sends command 2118 with the text hello once a second, counts successful
     * sends, and on too many unanswered sends or a failed send requests a disconnect and stops.
     */
    public class HeartThread extends Thread {

        private boolean bLive;
        private int count;
        private String hello = "hello";

        /**
         * Creating the object is enough to start it, since it resets its state and hands itself to
         * ThreadManager.execute rather than being started with start().
         */
        HeartThread() {

            init();
            ThreadManager.execute(this);
        }

        public void init() {
            setCount(0);
            setAlive(true);
        }

        public void setCount(int value) {
            count = value;
        }

        public void setAlive(boolean bAlive) {
            bLive = bAlive;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, deviceId+"----------------------heartThread is start ");
            while (bLive) {
                int net_send=0;
                // The lock makes the index read and the send a single step.
                lock.lock();
                int id = getIndex();
                net_send= NetCore.NMSendCmd(id,2118,hello,hello.length());
                // A negative send result is not counted; it ends the loop in the check below.
                if(net_send>=0) {
                    count++;
                }

                lock.unlock();
                // Example: with no 2118 reply, count reaches 11 after eleven sends and the device
                // is disconnected through setCmd(2), the same path as any other disconnect.
                if(count>HEART_TIMEOUT||net_send<0)
                {
                    setCmd(2);

                    // Posts the offline message, what 3, only when no device is selected (workDev
                    // is -1) or the selected entry of MainActivity.deviceList has this deviceId.
                    if(Utils.workDev == -1 || MainActivity.deviceList.get(Utils.workDev).deviceId.equals(deviceId) ){
                        Message msg = new Message();
                        msg.what = 3;//离线提示
                        m_handlerActivity.sendMessage(msg);
                    };
                    bLive = false;
                }
                else
                {
                    // Paces heartbeats at one per second; the failing branch skips the sleep
                    // because the loop ends.
                    SystemClock.sleep(1000);
                }
            }
            Utils.log(1, TAG, deviceId+"----------------------heartThread is finish ");
        }
    }

    /**
     * Leaves lock, mutexer and sendThread null and does not register with EventBus, so setCmd,
     * disconnect and HeartThread need the six-argument form.
     */
    public DeviceInfo() {
    }
    
    /**
     * Parameters i and authLevel are not stored. status starts at -1. The worker is started at
     * once and waits, because cmd is still 0, until setCmd is called; mutexer is built first
     * because the worker synchronizes on it.
     */
    public DeviceInfo(String id,String pass,String p,String deviceName,int i, String authLevel) throws Exception{
        deviceId = id;
        this.deviceName = deviceName;
        devicePass = pass;
        devicePic = p;
        this.status = -1;

        lock = new ReentrantLock();
        mutexer = new Mutexer();
        sendThread = new SendCmd(DeviceInfo.this,mutexer);
        EventBus.getDefault().register(this);
    }

    /**
     * Iframe keeps the latest frame flagged 1; IFframe keeps the latest frame flagged 129, which
     * is queued again when the stream type changes.
     */
    private Frame Iframe = null;
    private Frame IFframe = null;

    public void setHandlerActivity(Handler handlerActivity) {
        m_handlerActivity = handlerActivity;
    }


    /**
     * APP在后台持续5分钟后，断开设备连接
     */
    private ScheduledFuture<?> disconnectTask = null;

    /**
     * eventBG.flag is the new foreground state. Coming back to the foreground cancels any pending
     * disconnect and reconnects if offline; going to the background while not offline schedules a
     * disconnect in five minutes. Events that repeat the current state only reassign
     * appForeground. POSTING runs this on the posting thread.
     */
    @Subscribe(threadMode=ThreadMode.POSTING)
    public void helloEventBus(MessageEventBG eventBG){
        if (!appForeground && eventBG.flag) {
            if (disconnectTask != null) {
                disconnectTask.cancel(true);
                disconnectTask = null;
            }
            if (getStatus() == -1) {
                AppLog.e("DeviceInfo: APP转到前台，设备重连中");
                setCmd(1);
            }
        }

        if (appForeground && !eventBG.flag && getStatus() != -1) {
            AppLog.e("DeviceInfo: APP转到后台，5分钟后断开设备连接");
            disconnectTask = MyApplication.timer.schedule(() -> {
                if (!appForeground) {
                    AppLog.e("DeviceInfo: APP长期处于后台，断开设备连接");
                    // Clearing apWill keeps the disconnect branch from scheduling its 100 ms
                    // reconnect; the next setCmd(1) turns it back on.
                    apWill = false;
                    setCmd(2);
                }
            }, 5, TimeUnit.MINUTES);
        }
        appForeground = eventBG.flag;
    }

    /**
     * volatile because it is written on the event thread and read by the worker and timer threads.
     */
    private volatile boolean appForeground = true;

    /**
     * Worker that runs one command per wake-up; the constructor hands it to ThreadManager.execute,
     * so creating it starts it.
     */
    public class SendCmd implements Runnable {

        DeviceInfo ipc;
        boolean bAlive;
        private Mutexer mutex;

        SendCmd(DeviceInfo b,Mutexer m) {
            ipc = b;
            bAlive = true;
            mutex = m;
            ThreadManager.execute(this);
        }

        /**
         * Clearing the flag does not wake a waiting worker; disconnect and close both notify the
         * mutexer afterwards.
         */
        public void setAlive(boolean bAlive) {
            this.bAlive = bAlive;
        }

        @Override
        public void run() {
            while (bAlive) {
                synchronized (mutex) {
                    try {
                        // Each command runs only after a notify from setCmd, disconnect or close; a
                        // command set before this thread waits is run at once. cmd is read after
                        // waking, so the latest value set wins.
                        if (cmd == 0) {
                            mutex.wait();
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                // Snapshot of the command; it is compared again at the end so a command set while
                // this one runs is not erased.
                int current = cmd;
                // cmd is 0 after a wake from close, disconnect or a spurious wake-up; continue
                // re-tests bAlive.
                if (current == 0) {
                    Utils.log(1, TAG, "DVSendCmd__continue:=" + ipc.getDeviceId());
                    continue;
                }

                try {
                    switch (current) {
                        case 1:

                            // An online device is not reconnected; the counter is reset and -6 is
                            // posted with the device id, as after a login reply.
                            if (status == 3 || status == 4) {
                                AppLog.e("EEEEEE已经在线。。。" + ipc.getDeviceId());
                                connectCount = 0;
                                Message msg = new Message();
                                msg.what = -6;
                                msg.obj = getDeviceId();
                                m_handlerActivity.sendMessage(msg);
                                break;
                            }


                            // Releases the connection at the current index before opening a new
                            // one.
                            NetCore.NMDisConnect(getIndex());
                            // replaceFirst treats Utils.IDHEADSYNTAX as a regular expression. For
                            // ids containing SST, the six characters at positions 5 to 10 get 7700
                            // added and are written back zero-padded to six digits: "123456"
                            // becomes "131156"; a sum over 999999 gives seven digits. A parse
                            // failure is logged and the id is used unchanged.
                            String id =  getDeviceId().replaceFirst(Utils.IDHEADSYNTAX,Utils.IDHEAD);
                            if (getDeviceId().contains("SST")) {
                                try {
                                    String s = id.substring(5, 11);
                                    int a = Integer.parseInt(s) + 7700;
                                    DecimalFormat df = new DecimalFormat("000000");
                                    id = id.replace(s, df.format(a));
                                } catch (Exception e) {
                                    Utils.log(4, TAG, "" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            // A negative result means failure; otherwise it is the handle kept as
                            // index.
                            int res =  NetCore.NMConnect(id, ipc);

                            Utils.log(1, TAG, "Index of NMConnect:" + res+"----"+id);

                            // On failure the device goes offline and, only while apWill is set and
                            // the app is in the foreground, a connect is retried every 1.5 seconds
                            // until one succeeds or a condition changes.
                            if (res < 0) {
                                connectCount++;
                                setStatus(-1);
                                setIndex(-1);
                                if (apWill && appForeground) {
                                    MyApplication.timer.schedule(() -> {
                                        Utils.log(1, TAG, "----TimerTask---connect--" + ipc.deviceId);
                                        setCmd(1);
                                    }, 1500, TimeUnit.MILLISECONDS);
                                }

                            } else {
                                setIndex(res);
                                Utils.log(1, TAG, "Commond.LOGIN_CMD_BODY id:" + ipc.getDeviceId());
                                // The login result is not known here; status is set when the 68
                                // reply reaches callBack. Only a failed send drops the connection
                                // at once.
                                String content = Commond.LOGIN_CMD_BODY(getDevicePass());
                                int ret = NetCore.NMSendCmd(res, 68, content, content.length());

                                Utils.log(1, TAG, "ret:" + ret);

                                if (ret < 0) {
                                    connectCount++;
                                    NetCore.NMDisConnect(getIndex());
                                    setStatus(-1);
                                    setIndex(-1);
                                }
                            }
                            break;
                        // Statuses 2 and 5, which the login reply sets, survive a disconnect; any
                        // other status becomes -1. With apWill set, a connect follows 100 ms
                        // later.
                        case 2:
                            Utils.log(1, TAG, "NetCore.DISCONNECT id:" + ipc.getDeviceId());
                            NetCore.NMDisConnect(getIndex());
                            if (status != 2 && status != 5) {
                                setStatus(-1);
                            }
                            setIndex(-1);

                            if (m_handlerActivity != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                m_handlerActivity.sendMessage(msg);
                            } else {
                                Utils.log(1, TAG, "DVSendCmd__m_handlerActivity is null:=" + ipc.getDeviceId());
                            }
                            if (apWill) {
                                MyApplication.timer.schedule(() -> {
                                    Utils.log(1, TAG, "----TimerTask---disconnect--");
                                    setCmd(1);
                                }, 100, TimeUnit.MILLISECONDS);
                            }

                            break;
                    }
                } catch (Exception ee) {
                    Utils.log(4, TAG, "DVSendCmd into switch error:=" + ipc.getDeviceId() + "-----" + ee.getMessage());
                    ee.printStackTrace();
                }
                // cmd is reset even after an exception, so a failed command is not repeated on the
                // next wake. A different command set while this one ran is kept and run next.
                synchronized (mutex) {
                    if (cmd == current) {
                        cmd = 0;
                    }
                }
            } //while end

           
            // Runs once the loop ends, so stopping the worker always leaves the device
            // disconnected and offline.
            NetCore.NMDisConnect(getIndex());
            setStatus(-1);
            setIndex(-1);
            Utils.log(1, TAG, "DVSendCmd thread end:" + ipc.getDeviceId());
            
        }
    }

    /**
     * While true, failed connects in the foreground and every disconnect schedule a reconnect;
     * only the background timeout clears it, and setCmd(1) sets it again.
     */
    public boolean apWill = true;
    /** Set while the live view records locally. */
    public boolean switch_audiorecord = false;

    /**
     * Accepts only 2892 (frame type 1) and 2180 (frame type 0), and nothing while a disconnect is
     * pending. A frame flagged 129 is queued three times in all and posts its command once inside
     * the loop, 129 below and its command again at the end. Frames keep a reference to mess rather
     * than a copy.
     */
    public void callBack(int commond, byte mess[], int flag, long timestamp) {
        if (cmd == 2)
            return;
        if (commond != 2892 && commond != 2180) {
            Utils.log(1, TAG, deviceId + "--cmd:" + commond);
            return;
        }
        int frame_type = commond == 2892 ? 1 : 0;
        // Adds and notify happen under the queue's monitor, so a consumer waiting on frame_all
        // wakes only after the whole batch for this frame is queued.
        synchronized (frame_all) {
            Frame frame = new Frame(frame_type, mess, mess.length, timestamp, flag);
            frame_all.add(frame);
            if (flag == 129) {
                Utils.log(1, TAG, "收到起始帧-------------1");
                for (int i = 0; i < 2; i++) {
                    frame_all.add(frame);
                    if (1 == i) {
                        Message msg = new Message();
                        msg.what = commond;

                        m_handlerActivity.sendMessage(msg);
                    }
                }
            }

            frame_all.notify();
            // While Utils.triggerPTZ is set, each new frame tries to drop the frames ahead of the
            // first flag-1 frame; the flag is cleared only once clearToIFram actually dropped
            // some.
            if (Utils.triggerPTZ){
                if(clearToIFram()){
                    Utils.triggerPTZ = false;
                    // 执行成功
                }
            }
        }

        if (flag == 1) {
            Iframe = new Frame(frame_type, mess, mess.length, timestamp, flag);
        }

        if (flag == 129) {
            Message msg126 = new Message();
            msg126.what = 129;
            m_handlerActivity.sendMessage(msg126);

            IFframe = new Frame(frame_type, mess, mess.length, timestamp, flag);
        }

        // Each flag-1 frame is parsed by recordConfigration. If its type changes and a 129 frame
        // was seen, all queues are emptied (frameClear also empties audio and frames_head), the
        // saved 129 frame is queued twice and 9729 is posted.
        if(flag == 1) {

            int isH264 = recordConfigration.getType();
            Utils.log(1,"RecordConfigration","recordConfigration-------------1 isH264:"+ isH264);
            recordConfigration.getRecordConfigration(mess);
            Utils.log(1,"RecordConfigration","recordConfigration-------------2 isH264:"+ isH264);
            if (isH264 != recordConfigration.getType() && null != IFframe) {
                frameClear(TAG);
                frame_all.add(IFframe);
                frame_all.add(IFframe);
                {
                    Message msg126 = new Message();
                    msg126.what = 9729;
                    m_handlerActivity.sendMessage(msg126);
                }
                Utils.log(1,"RecordConfigration","recordConfigration-------decodeChange------码流变化");
            }
        }

        {
            Message msg = new Message();
            msg.what = commond;
            m_handlerActivity.sendMessage(msg);
        }

        Utils.log(1, TAG, deviceId + "--get video frame and add to poll resp.length:"
                + mess.length + "--flags:" + flag+"size:"+frame_all.size());
    }

    /**
     * Dispatches non-frame replies by command code; the outer catch logs any exception, so a
     * malformed reply does not propagate to the caller.
     */
    public void callBack(int commond, byte mess[]) {
        try {
            switch (commond) {
                case 2244:
                case 2906:
                    if (webRtcNS != null) {
                        try {
                            //降噪
                            byte[] destination = new byte[mess.length];
                            // If noise reduction throws, nothing is queued for this packet, but
                            // the message below is still posted.
                            webRtcNS.NoiseReductionProcess(mess, mess.length, destination);
                            audioBytes.add(destination);
                        } catch (Exception e) {
                            Log.e(TAG, " " + e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        audioBytes.add(mess);
                    }

                    Utils.log(1,TAG, " REC_AUDIO_TRNS size:"+audioBytes.size());

                    {
                        Message msg = new Message();
                        msg.what = commond;
                        m_handlerActivity.sendMessage(msg);
                    }
                    break;
                case 2434:
                    try {
                        Utils.log(1,TAG,  " 图片："+getDeviceId());
                        Utils.log(1,TAG, " 图片："+Manager.Path_pic + File.separator + devicePic);
                        // The picture file is rewritten on each 2434 reply; the message carries
                        // the device id.
                        devicePicfos = new FileOutputStream(Manager.Path_pic + File.separator + devicePic);
                        Utils.log(1,TAG, " 图片："+Manager.Path_pic + File.separator + devicePic);
                        devicePicfos.write(mess);
                        Utils.log(1,TAG, deviceId + ":callBack()图片更新成功");

                    } catch (Exception e) {
                        Utils.log(4,TAG, " " + e.getMessage());


                    } finally {
                        devicePicfos.close();
                    }

                    Message msg = new Message();
                    msg.what = commond;
                    msg.obj = getDeviceId();
                    m_handlerActivity.sendMessage(msg);
                    break;
                case 68:
                    Utils.log(1,TAG,  "LOGIN_CMD login:" + deviceId);
                    // The first field of the reply decides: 257 gives status 2, 258 or 259 gives
                    // 5. Otherwise the second field is read: 255 gives 3 plus follow-up queries, 3
                    // gives 2, and any other value, including -1 from a parse failure, leaves
                    // status unchanged before -6 is posted.
                    String l = new String(mess);

                    Utils.log(1,TAG,  "LOGIN_CMD login:" + l);
                    ArrayList<String> array = Commond.GET_CMD_RESULT(l, l.length());

                    int result = Integer.parseInt(array.get(0));

                    if (result == 257) {
                        setStatus(2);
                    } else if (result == 258 || result == 259) {
                            setStatus(5);
                    }else {
                        int code = -1;
                        try {
                            code = Integer.parseInt(array.get(1));
                        } catch (Exception e) {
                            Utils.log(4,TAG,  "LOGIN_CMD Integer.parseInt:" + l);
                            e.printStackTrace();
                        }
                        if(code==255){
                            setStatus(3);

                            // Follow-up queries use the new index; their replies come back later
                            // through this method.
                            CmdUtil.CMD_Get_CurrentPicture(index,20);
                            CmdUtil.CMD_Get_SysInfo(index);
                            CmdUtil.CMD_Get_MotionDetect_Info(index);
                            CmdUtil.CMD_Get_Video_Info(index);
                            // Must follow setStatus(3), which set the flag true.
                            status_md_detect = false;

                            CmdUtil.CMD_Get_Cloud_Info(index);
                            CmdUtil.CMD_Get_Battery_Info(index);

                            SendTokenToDeviceUtil sendTokenToDeviceUtil = new SendTokenToDeviceUtil();
                            sendTokenToDeviceUtil.updateToken(deviceId,index);

                        } else if (code == 3) {
                            setStatus(2);
                            SendTokenToDeviceUtil sendTokenToDeviceUtil = new SendTokenToDeviceUtil();
                            sendTokenToDeviceUtil.updateToken(deviceId,index);
                        }
                    }


                    Message msg1 = new Message();
                    msg1.what = -6;
                    msg1.obj = getDeviceId();
                    m_handlerActivity.sendMessage(msg1);
                    break;
                case 706: {

                    // Each field sits in its own try, so a bad field skips only itself. A short
                    // swver such as "1.2" sets major 1 and sub 2, then fails on the third index
                    // and leaves Type_Dev and Version_Software unchanged.
                    JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(mess);
                    try {
                        if(jsonObject.has("sdkver")) {

                            try {
                                deviceType = jsonObject.getInt("sdkver");
                            } catch (Exception ex) {

                                deviceType = 0;
                                Utils.log(1, TAG, "deviceType set fail");
                            }
                        }
                    } catch (Exception ex) {

                        Utils.log(4,TAG,  "GET_SYSINFO_CMD  sdkver js get error");
                    }
                    try {
                        if(jsonObject.has("swver")) {
                            try {
                                String[] strings = jsonObject.getString("swver").split("[.]");
                                setType_Major(Integer.parseInt(strings[0]));
                                setType_Sub(Integer.parseInt(strings[1]));
                                setType_Dev(Integer.parseInt(strings[2]));
                                setVersion_Software(Integer.parseInt(strings[3]));
                            } catch (Exception ex) {

                                Utils.log(1, TAG, "swver set fail");
                            }
                        }
                    } catch (Exception ex) {

                        Utils.log(4,TAG,  "GET_SYSINFO_CMD swver js get error");
                    }


                    try {
                        if(jsonObject.has("hwver")) {
                            try {
                                setCapability_Hardware(jsonObject.getString("hwver").toCharArray());
                            } catch (Exception ex) {

                                Utils.log(1, TAG, "hwver set fail");
                            }
                        }
                    } catch (Exception ex) {
                        Utils.log(4, TAG, "GET_SYSINFO_CMD hwver js get error");

                    }

                    try {
                        if (jsonObject.has("model")) {
                            model = jsonObject.getString("model");
                        }
                    } catch (Exception ex) {

                        Utils.log(4,TAG,  "GET_SYSINFO_CMD model js get error");
                    }

                    try {
                        if(jsonObject.has("softVersion")) {
                            softVersion = jsonObject.getString("softVersion");
                        }
                    } catch (Exception ex) {

                        Utils.log(4, TAG, "GET_SYSINFO_CMD softVersion js get error");
                    }


                }
                break;

                // Only replies up to 20 characters are used: a first field of 0x109 (265) posts
                // arg1 0, 0xd03 (3331) arg1 1, 0xd02 (3330) arg1 2; other values post nothing.
                case 842://录像请求

                    Utils.log(1, TAG, "DI:Commond.REC_REQ");
                    String str = new String(mess);
                    ArrayList arrayList2 = Commond.GET_CMD_RESULT(str, str.length());

                    if (str.length() <= 20) {

                        int req = 0;
                        try {
                            req = Integer.parseInt((String) arrayList2.get(0));
                        }catch (Exception e){
                            Utils.log(4, TAG, "DI:Commond.Commond.REC_REQ <20-[0]:"+ arrayList2.get(0));
                        }
                        if (req == 0x109) {
                            Message msg4 = new Message();

                            msg4.arg1 = 0;
                            msg4.what = commond;
                            m_handlerActivity.sendMessage(msg4);
                        }

                        if (req == 0xd03) {
                            Message msg4 = new Message();
                            msg4.what = commond;
                            msg4.arg1 = 1;
                            m_handlerActivity.sendMessage(msg4);

                        }

                        if (req == 0xd02) {
                            Message msg4 = new Message();
                            msg4.what = commond;
                            msg4.arg1 = 2;
                            m_handlerActivity.sendMessage(msg4);
                        }

                    }

                    Utils.log(1, TAG, "DI:Commond.REC_REQ");
                    break;
                case 134:
                    {
                        Message msg3 = new Message();
                        msg3.what = commond;
                        m_handlerActivity.sendMessage(msg3);
                        Utils.log(1, TAG, deviceId + "----return " + commond);
                    }
                    break;
                // Only logged; the disconnect itself is handled by SendCmd and case 61440.
                case 2://连接断开
                    Utils.log(1, TAG, ":Commond.DISCONNECT:" + deviceId + "--" + (mess != null ? new String(mess) : "null")
                    );
                    break;
                // A heartbeat reply restarts HeartThread's count, keeping it below HEART_TIMEOUT.
                case 2118:

                    if (heartThread != null)
                        heartThread.setCount(0);

                    break;

                // Posts VideoDownloadEvent(0) when the reply text contains error; no handler
                // message is sent for this code.
                case 906: {
                    String resp = new String(mess);
                    Utils.log(1, TAG, getDeviceId()+"推送短视频:" + resp);

                    AppLog.e("MD_VIDEO_CMD="+resp);
                    if(resp.contains("error")){
                        EventBus.getDefault().post(new VideoDownloadEvent(0));
                    }
                }
                    return;
                // A reply with playnum posts arg1 4 and arg2 the number, then returns. Without it
                // getString throws and the older format is read: up to 20 characters, 0x103 (259)
                // posts arg1 1 and 0xF01 (3841) arg1 3; longer replies post arg1 2 with the first
                // field as arg2.
                case 130:


                    String strResp_video = new String(mess);
                    int mode = -1;

                    JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(mess);

                    ArrayList<String> arrayList = Commond.GET_CMD_RESULT(strResp_video, strResp_video.length());

                    try {
                        if(jsonObject.getString("playnum") != null) {
                            mode = Integer.parseInt(jsonObject.getString("playnum"));
                            Message msg4 = new Message();
                            msg4.what = commond;
                            msg4.arg1 = 4;
                            msg4.arg2 = mode;
                            m_handlerActivity.sendMessage(msg4);
                            return;
                        }

                    } catch (Exception ex) {
                        Utils.log(4, TAG, "playnum result of video_mode dispose error strResp_video:"+strResp_video);
                    }

                    if (strResp_video.length() <= 20) {

                        try {

                            mode = Integer.parseInt(arrayList.get(0));

                            if (mode == 0x103) {
                                Message msg4 = new Message();
                                msg4.what = commond;
                                msg4.arg1 = 1;
                                m_handlerActivity.sendMessage(msg4);
                            }

                            if (mode == 0xF01) {
                                Message msg4 = new Message();
                                msg4.what = commond;
                                msg4.arg1 = 3;
                                m_handlerActivity.sendMessage(msg4);
                                AppLog.e("EEEEEE");
                            }
                        } catch (Exception ex) {
                            Utils.log(1, TAG, "VIDEO_REQ_CMD result of status_video dispose error");
                        }
                    } else {

                        try {

                            if (arrayList.size() >= 1) {
                                mode = Integer.parseInt(arrayList.get(0));

                                Message msg4 = new Message();
                                msg4.what = commond;
                                msg4.arg1 = 2;
                                msg4.arg2 = mode;
                                m_handlerActivity.sendMessage(msg4);
                            }
                        } catch (Exception ex) {

                            Utils.log(1, TAG, "VIDEO_REQ_CMD result of video_mode dispose error");
                        }
                    }


                    Utils.log(1, TAG, deviceId + "----return " + commond);
                    break;
                // resolution is rebuilt from each vinfo entry's xy. fps is kept across entries, so
                // an entry without fps reuses the previous value, and this.fps is set after each
                // entry. A missing xy throws and ends parsing with the entries already gathered.
                case 136://本地视频信息请求

                    String strResp_get_video_info = new String(mess);

                    String fps = null;

                    try {

                        JSONObject jo = new JSONObject(strResp_get_video_info);
                        if (jo.has("vinfo")) {
                            JSONArray ja = jo.getJSONArray("vinfo");
                            String resolution_x_y = null;

                            resolution.clear();

                            for (int i = 0; i < ja.length(); i++) {
                                if (ja.getJSONObject(i) != null) {
                                    jo = ja.getJSONObject(i);
                                    resolution_x_y = (String) jo.get("xy");

                                    if (resolution_x_y != null) {
                                        resolution.add(resolution_x_y);
                                    }


                                        if(jo.has("fps")) {
                                            fps = jo.getString("fps");
                                        }


                                }

                                if(TextUtils.isEmpty(fps)){

                                }else{
                                    this.fps = Integer.parseInt(fps);
                                }
                            }

                        }

                    } catch (Exception ex) {

                        Utils.log(4, TAG, deviceId + " GET_VIDEO_INFO_CMD js get error :" + ex.toString());
                        for (int i = 0; i < ex.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + ex.getStackTrace()[i]);
                        }
                    }

                    break;
                // These codes reach this overload with an empty Message, what 0; their frames go
                // through the other callBack.
                case 2892: {
                    m_handlerActivity.sendMessage(new Message());
                    Utils.log(1, TAG, "DI:Commond.REC_VIDEO_TRNS");

                }

                break;
                case 2180: {
                    m_handlerActivity.sendMessage(new Message());
                    Utils.log(1, TAG, "DI:Commond.VIDEO_TRNS");

                }
                break;

                // m1_enable of "1" sets the flag and any other value clears it; a missing key
                // leaves it as is. The raw text is posted either way.
                case 578:

                    try {

                        JSONObject jObject = CmdUtil.GET_CMD_RESULT(mess);
                        if (jObject.has("m1_enable")) {

                            if (jObject.getString("m1_enable").equals("1")) {
                                status_md_detect = true;
                            } else {
                                status_md_detect = false;
                            }

                        }

                    } catch (Exception ex) {

                        Utils.log(4, TAG, "GET_MD_CMD js get error");
                    }

                    Message msg4 = new Message();
                    msg4.what = commond;
                    msg4.obj = new String(mess);
                    m_handlerActivity.sendMessage(msg4);

                    break;
                // A device-side disconnect goes through setCmd(2), so with apWill set a reconnect
                // follows 100 ms later.
                case 61440:
                    AppLog.e("EEEEEECommond.DISCONNECT_CMD: 断开连接id："+getDeviceId());
                    setCmd(2);
                    break;

                // powerLevel is posted with -6 and the device id, the same message the login reply
                // uses.
                case 780:
                    try {

                        JSONObject jsonObject1 = CmdUtil.GET_CMD_RESULT(mess);

                        Utils.log(4, TAG, deviceId+" battery get :" + jsonObject1.toString());
                        if (jsonObject1.has("powerLevel")) {
                            battery = Integer.parseInt(jsonObject1.getString("powerLevel"));

                            Utils.log(4,TAG,"battery :"+battery);

                            Message msg2 = new Message();
                            msg2.what = -6;
                            msg2.obj = getDeviceId();
                            m_handlerActivity.sendMessage(msg2);
                            AppLog.e("EEEEEE ");
                        }
                    } catch (Exception ex) {
                        battery = -1;
                        Utils.log(4, TAG, "battery get error");

                    }
                    break;
                // The first 14 bytes are the file name, parsed as yyyyMMddHHmmss; the rest is
                // written as an mp4. A payload shorter than 14 bytes throws on the array size and
                // is logged by the outer catch. VideoDownloadEvent(1) is posted from finally even
                // when writing failed.
                case 2186: {
                    Utils.log(1, TAG, " 推送短视频"+getDeviceId()+"length:" + mess.length);

                    byte[] date_head = new byte[14];
                    byte[] date_moive = new byte[mess.length - 14];
                    System.arraycopy(mess, 0, date_head, 0, date_head.length);
                    String date = new String(date_head);
                    System.arraycopy(mess, date_head.length, date_moive, 0, mess.length - 14);
                    String path_String = Manager.Path_push +File.separator+ date + ".mp4";
                    Utils.log(1, TAG, " 推送短视频:" + path_String);
                    // Rejects a name whose file would not sit directly in Manager.Path_push, such
                    // as one holding "..".
                    if (!isInFolder(Manager.Path_push + File.separator, path_String)) {
                        Utils.log(4, TAG, " 推送短视频文件名无效:" + path_String);
                        break;
                    }


                    try {
                        devicePVfos = new FileOutputStream(path_String);
                        devicePVfos.write(date_moive);

                        Utils.log(1,TAG, deviceId + ":callBack()推送视频存储成功");

                        Message msg_push = new Message();
                        msg_push.what = commond;

                        SimpleDateFormat parse = new SimpleDateFormat("yyyyMMddHHmmss");
                        String format = new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(parse.parse(date).getTime()));
                        msg_push.obj = new PushVideo(path_String, format);
                        m_handlerActivity.sendMessage(msg_push);
                    } catch (Exception e) {
                        Utils.log(4,TAG, " " + e.getMessage());

                    } finally {
                        devicePVfos.close();
                        EventBus.getDefault().post(new VideoDownloadEvent(1));
                    }

                }
                break;

                // Posts arg1 1 only when the first field is 1024; otherwise nothing is posted.
                case 258: {
                    String resp258 = new String(mess);
                    ArrayList<String> list258 = Commond.GET_CMD_RESULT(resp258, resp258.length());
                    if (Integer.parseInt(list258.get(0)) == 1024) {
                        Message msg258 = new Message();
                        msg258.what = commond;
                        msg258.arg1 = 1;
                        m_handlerActivity.sendMessage(msg258);
                    }
                }
                break;

                case 65535:
                    frames_head.add(mess);
                    break;

                // After logging, falls through so the list is posted as text like the codes below.
                case 856://回放列表获取

                    Utils.log(1, TAG, "Commond.GET_REC_HISTORY--回放列表获取:" + new String(mess));
                    // 继续向下，把结果转给界面
                case 200:
                case 202:
                case 514:
                case 516:
                case 518:
                case 520:
                case 580:
                case 582:
                case 642:
                case 644:
                case 646:
                case 648:
                case 650:
                case 712:
                case 718:
                case 720:
                case 722:
                case 724:
                case 728:
                case 730:
                case 732:
                case 734:
                case 736:
                case 742:
                case 744:
                case 746:
                case 748:
                case 750:
                case 752:
                case 754:
                case 756:
                case 758:
                case 760:
                case 774:
                case 776:
                case 782:
                case 784:
                case 786:
                case 788:
                case 834:
                case 836:
                case 846:
                case 848:
                case 854:
                case 860:
                case 866:
                case 870:
                case 872:
                case 874:
                case 878:
                case 880:
                case 882:
                case 884: {
                    // 命令结果原样转给界面
                    Message msgResult = new Message();
                    msgResult.what = commond;
                    msgResult.obj = new String(mess);
                    m_handlerActivity.sendMessage(msgResult);
                }
                break;

                // Unknown codes are dropped without a log.
                default:
                    break;

            }
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }

    }


    /**
     * Both paths are made canonical, resolving ".." and links, and the file's direct parent must
     * equal the folder; a file in a subfolder or any IOException gives false.
     */
    private static boolean isInFolder(String folder, String path) {
        try {
            File parent = new File(path).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(folder).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    public FileOutputStream getDevicePicfos() {
        return devicePicfos;
    }

    public void setDevicePicfos(FileOutputStream devicePicfos) {
        this.devicePicfos = devicePicfos;
    }

    /**
     * Wraps one frame in a MediaCodec.BufferInfo with offset 0, size len, timestamp as
     * presentation time and the device flag as flags, keeping a reference to the payload.
     */
    public class Frame {
        private MediaCodec.BufferInfo frameHeader = new MediaCodec.BufferInfo();
        private byte[] frameBuffer;
        private int frame_type;

        public Frame(int frame_type, byte[] bytes, int len, long timestamp, int flag) {
            frameHeader.set(0, len, timestamp, flag);
            setFrameBuffer(bytes);
            setFrame_type(frame_type);
        }

        public MediaCodec.BufferInfo getFrameHeader() {
            return frameHeader;
        }

        public byte[] getFrameBuffer() {
            return frameBuffer;
        }

        public void setFrameBuffer(byte[] frameBuffer) {
            this.frameBuffer = frameBuffer;
        }

        public int getFrame_type() {
            return frame_type;
        }

        public void setFrame_type(int frame_type) {
            this.frame_type = frame_type;
        }


    }

    /**
     * Counts frames before the first one flagged 1 and polls them off. Example: flags [0, 0, 1, 0]
     * give i = 2, two frames go and true is returned. A head already flagged 1 gives i = 0 and a
     * queue with no flag-1 frame gives i = cnt, both false with the queue untouched.
     */
    public boolean clearToIFram(){
        int cnt = frame_all.size();
        Utils.log(4, TAG, "#####ptz  2 frame count :" + cnt);
        boolean b = false;
        int i = 0 ;
        // 统计队首到第一个I帧之前的帧数
        for(Iterator<Frame> iterator = frame_all.iterator(); iterator.hasNext() && iterator.next().
                frameHeader.flags != 1; ++i) {
            ;
        }

        if(i > 0 && i < cnt) {
            int m;
            for(m = 0; m < i; ++m) {
                frame_all.poll();
            }

            Utils.log(4,TAG,"#####ptz  del  frame count :"+(cnt-frame_all.size())+" size:"+frame_all.size());
            Frame frame = frame_all.peek();
            Utils.log(4,TAG,"###ptz frame_all frame count :"+frame_all.size()+"   flage: "+ frame.frameHeader.flags);
            b = true;
        }
        return b;
    }
    /**
     * The parameter shadows the field and only labels the log line; all three queues are emptied.
     */
    public void frameClear(String TAG) {
        Utils.log(1,this.TAG,TAG+"===frameClear()");
        this.frame_all.clear();
        this.frames_head.clear();
        audioBytes.clear();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePass() {
        return devicePass;
    }

    public void setDevicePass(String devicePass) {
        this.devicePass = devicePass;
    }

    public String getDevicePic() {
        return devicePic;
    }

    public void setDevicePic(String devicePic) {
        this.devicePic = devicePic;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    /**
     * getStatus, setStatus and getIndex lock this instance; setIndex does not.
     */
    public synchronized int getStatus() {
        return status;
    }

    public int getConnectCount() {
        return connectCount;
    }

    /**
     * Example: setStatus(3) or setStatus(5) sets status_md_detect true, while -1 or 2 clears it.
     */
    public synchronized void setStatus(int status) {

        if (status == -1 || status == 2) {

            status_md_detect = false;

        } else {

            status_md_detect = true;
        }
        this.status = status;
    }

    public boolean isEncryptCardable() {
        return encryptCardable;
    }

    public void setEncryptCardable(boolean encryptCardable) {
        this.encryptCardable = encryptCardable;
    }

    public synchronized int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Handler getM_handlerActivity() {
        return m_handlerActivity;
    }

    public void setImageLiveType(int imageLiveType) {
        this.imageLiveType = imageLiveType;
    }

    public int getImageLiveType() {
        return imageLiveType;
    }

    public int getImageRecType() {
        return imageRecType;
    }

    /**
     * Any explicit connect turns auto-reconnect back on.
     */
    public void setCmd(int c) {//c:0-none, 1-connect, 2-disconnect
        // If the worker has not read cmd yet, the last value wins: setCmd(1) then setCmd(2) runs
        // only the disconnect.
        if (1 == c) {
            apWill = true;
        }
        synchronized (mutexer) {
            cmd = c;
            mutexer.notify();
        }
    }

    /**
     * Stops the worker for good; it disconnects on exit. Unlike close it leaves cmd and the
     * EventBus registration as they are, so a pending command still runs once before the loop
     * ends.
     */
    public void disconnect() {
        sendThread.setAlive(false);
        Utils.log(1, TAG, "---------0-------" + deviceId);
        synchronized (mutexer) {
            mutexer.notify();
        }
    }

    /**
     * Only sets screenswich.
     */
    public void ScreenOpen() {
        screenswich = true;
    }

    public int getDeviceType() {
        return deviceType;
    }


    public int getType_Major() {
        return Type_Major;
    }

    /**
     * These setters return the instance so calls can be chained.
     */
    public DeviceInfo setType_Major(int type_Major) {
        Type_Major = type_Major;
        return DeviceInfo.this;
    }

    public int getType_Sub() {
        return Type_Sub;
    }

    public DeviceInfo setType_Sub(int type_Sub) {
        Type_Sub = type_Sub;
        return DeviceInfo.this;
    }

    public int getType_Dev() {
        return Type_Dev;
    }

    public DeviceInfo setType_Dev(int type_Dev) {
        Type_Dev = type_Dev;
        return DeviceInfo.this;
    }

    public char[] getCapability_Hardware() {
        return Capability_Hardware;
    }

    public DeviceInfo setCapability_Hardware(char[] capability_Hardware) {
        Capability_Hardware = capability_Hardware;
        return DeviceInfo.this;
    }

    public int getVersion_Software() {
        return Version_Software;
    }

    public DeviceInfo setVersion_Software(int version_Software) {
        Version_Software = version_Software;
        return DeviceInfo.this;
    }


    /**
     * Parses flag-1 frames in the frame callBack; a change in getType triggers the queue reset
     * there.
     */
    public RecordConfigration recordConfigration = new RecordConfigration();

    /**
     * Stays 15 until a 136 reply carries fps.
     */
    public int fps = 15;

    /**
     * xy strings from the latest 136 reply, emptied before each refill.
     */
    private ArrayList<String> resolution = new ArrayList<>();

}
