/*
 * Sends ACTION_UPDATE with no extras, so receivers learn only that some group changed, not which
 * one.
 */
package com.briretia.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the group lists to redraw.
 */
public class MucgroupUpdateUtil {
    public static final String ACTION_UPDATE = "com.briretia.weichat.action.muc_group_ui_update";

    public static void broadcastUpdateUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE));
    }
}
