package com.briretia.weichat.broadcast;

import android.content.Context;

/**
 * Tells the conversation list that a group changed (joined, left), so it reloads.
 */
public class MucgroupUpdateUtil {
    public static void broadcastUpdateUi(Context context) {
        MsgBroadcast.broadcastMsgUiUpdate(context);
    }
}
