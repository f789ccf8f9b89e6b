/*
 * Turns numeric device-status codes into EventBus events for the screens that subscribe to them.
 * Producers get statushandler, directly or through getHandler, and send Messages to it.
 * handleMessage switches on msg.what and posts one or more event objects. Most of these wrap the
 * whole Message, and some carry only a bare int code. Code 1 and any code without a case are
 * dropped without effect. Only code -5 uses the MainActivity given to the constructor.
 */
package com.talrezo.manager;

import android.os.Handler;
import android.os.Message;

import com.talrezo.bean.AddDeviceActivityEvent;
import com.talrezo.bean.DeviceDetectionActivityEvent;
import com.talrezo.bean.DeviceInfoSytaliaEvent;
import com.talrezo.bean.DeviceInfoLoginEvent;
import com.talrezo.bean.DeviceInfoPlayActivityEvent;
import com.talrezo.bean.PlayRecordingActivityEvent;
import com.talrezo.bean.PlaybackActivityEvent;
import com.talrezo.bean.RecordTimeSet3ActivityEvent;
import com.talrezo.bean.RecordTimeSetActivityEvent;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.log.AppLog;

import org.greenrobot.eventbus.EventBus;

public class DeviceHandlerManager {

    /**
     * Code -3, matched by case DISCON, which notifies the play and recording screens.
     */
    public final static int DISCON = -3;
    /**
     * ONE and TEN are case labels in handleMessage.
     */
    public final static int ONE = 1, TEN = 10, FIVE = 5;
    /**
     * Negative codes matched below; note that INTNEGATIVE_ELEVEN holds positive 11, so its case
     * matches msg.what == 11.
     */
    public final static int INTNEGATIVE_ONE = -1, INTNEGATIVE_TWO = -2, INTNEGATIVE_FOUR = -4,
            INTNEGATIVE_FIVE = -5, INTNEGATIVE_SIX = -6, INTNEGATIVE_SEVEN = -7, INTNEGATIVE_EIGHT = -8,
            INTNEGATIVE_TEN = -10, INTNEGATIVE_ELEVEN = 11;
    /**
     * ZXTSZO (9729) goes to the play and recording screens, OZZO (1001) to the play screen only.
     */
    public final static int ZXTSZO = 9729, OZZO = 1001;

    /**
     * Synchronized accessor for the same Handler object that is also public as statushandler.
     */
    public synchronized Handler getHandler() {
        return statushandler;
    }

    /**
     * The activity is kept only for the -5 case, which calls its startUpdateRunable.
     */
    public DeviceHandlerManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Read only by the -5 branch of handleMessage.
     */
    MainActivity mainActivity;

    // 将设备状态消息分发给订阅了 EventBus 的各个界面
    public Handler statushandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds this
        // manager, so that thread must have a Looper, and messages are handled on it.
        @Override
        public void handleMessage(Message msg) {
            // An exception in any step ends the current case there: later posts in the same case
            // are skipped, and nothing is logged or rethrown.
            try {
                switch (msg.what) {
                    // Code 1 matches but posts nothing, the same outcome as an unknown code.
                    case ONE:
                        break;
                    // The Sytalia event gets only the bare code 2. The login event gets the whole
                    // Message.
                    case 2:
                        // Logs the whole Message text at error level before the two posts.
                        AppLog.e("EEEEEE " + msg);
                        EventBus.getDefault().post(new DeviceInfoSytaliaEvent(2));
                        EventBus.getDefault().post(new DeviceInfoLoginEvent(msg));
                        break;
                    // Fans out to six screens, then sends the Sytalia screen -6, the same code that
                    // case INTNEGATIVE_SIX sends it.
                    case 3:
                        EventBus.getDefault().post(new RecordTimeSet3ActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceDetectionActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        EventBus.getDefault().post(new PlaybackActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        EventBus.getDefault().post(new RecordTimeSetActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceInfoSytaliaEvent(INTNEGATIVE_SIX));
                        break;
                    // Code 4 goes to the recording screen first, then the play screen.
                    case 4:
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        break;
                    // All eight codes here, including 11 through INTNEGATIVE_ELEVEN and 65535,
                    // reach only the recording screen.
                    case TEN:
                    case INTNEGATIVE_ELEVEN:
                    case 842:
                    case 846:
                    case 848:
                    case 65535:
                    case INTNEGATIVE_EIGHT:
                    case INTNEGATIVE_SEVEN:
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                    // Ten codes, positive and negative, that reach only the play screen; OZZO
                    // stands for 1001.
                    case 129:
                    case 130:
                    case INTNEGATIVE_TEN:
                    case 258:
                    case 514:
                    case 518:
                    case 776:
                    case OZZO:
                    case 2180:
                    case INTNEGATIVE_FOUR:
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        break;
                    // These three codes reach only the detection screen.
                    case 578:
                    case 580:
                    case 582:
                        EventBus.getDefault().post(new DeviceDetectionActivityEvent(msg));
                        break;
                    // 834 and 836 go to both record-time screens, the RecordTimeSet3 one first.
                    case 834:
                    case 836:
                        EventBus.getDefault().post(new RecordTimeSet3ActivityEvent(msg));
                        EventBus.getDefault().post(new RecordTimeSetActivityEvent(msg));
                        break;
                    // 854 notifies the detection screen, then the record-time screen.
                    case 854:
                        EventBus.getDefault().post(new DeviceDetectionActivityEvent(msg));
                        EventBus.getDefault().post(new RecordTimeSetActivityEvent(msg));
                        break;
                    // 856 notifies playback, then recording.
                    case 856:
                        EventBus.getDefault().post(new PlaybackActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                    // These four codes reach only the RecordTimeSet3 screen.
                    case 860:
                    case 878:
                    case 880:
                    case 882:
                        EventBus.getDefault().post(new RecordTimeSet3ActivityEvent(msg));
                        break;
                    // Same pattern as case 2: the Sytalia screen gets the bare code 2434 and the
                    // login screen gets the Message.
                    case 2434:
                        EventBus.getDefault().post(new DeviceInfoSytaliaEvent(2434));
                        EventBus.getDefault().post(new DeviceInfoLoginEvent(msg));
                        break;
                    // ZXTSZO stands for 9729.
                    case ZXTSZO:
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                    // Widest fan-out. The Sytalia and add-device screens get only the code -6, and
                    // the other three get the Message.
                    case INTNEGATIVE_SIX: {
                        // Logs only the numeric code, where case 2 logs the whole Message.
                        AppLog.e("EEEEEE " + msg.what);
                        EventBus.getDefault().post(new DeviceInfoSytaliaEvent(INTNEGATIVE_SIX));
                        EventBus.getDefault().post(new AddDeviceActivityEvent(INTNEGATIVE_SIX));
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceInfoLoginEvent(msg));
                    }
                    break;
                    // Only branch with an effect beyond EventBus: the activity starts its update
                    // runnable before the recording screen is told.
                    case INTNEGATIVE_FIVE:
                        mainActivity.startUpdateRunable();
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                    // -3 goes to the play and recording screens.
                    case DISCON:
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                    // -2: the Sytalia screen gets the bare code, while the recording and login
                    // screens get the Message.
                    case INTNEGATIVE_TWO:
                        EventBus.getDefault().post(new DeviceInfoSytaliaEvent(INTNEGATIVE_TWO));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        EventBus.getDefault().post(new DeviceInfoLoginEvent(msg));
                        break;
                    // -1: the add-device screen gets the bare code -1, while the play and
                    // recording screens get the Message.
                    case INTNEGATIVE_ONE:
                        EventBus.getDefault().post(new AddDeviceActivityEvent(INTNEGATIVE_ONE));
                        EventBus.getDefault().post(new DeviceInfoPlayActivityEvent(msg));
                        EventBus.getDefault().post(new PlayRecordingActivityEvent(msg));
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
}
