package com.briretia.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * The broadcasts that tell the message screens to recount unread messages and redraw.
 */
public class MsgBroadcast {
    public static final String ACTION_MSG_UI_UPDATE = "com.briretia.weichat.action.msg_ui_update";
    public static final String ACTION_MSG_NUM_RESET = "com.briretia.weichat.action.msg_num_reset";

    public static void broadcastMsgUiUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_UI_UPDATE));
    }

    public static void broadcastMsgNumReset(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_NUM_RESET));
    }
}
