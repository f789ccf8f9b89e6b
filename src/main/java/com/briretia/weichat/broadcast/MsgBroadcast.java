/*
 * Sends the message broadcasts through Context.sendBroadcast, keyed by plain action strings. Only
 * the count update carries extras: the changed amount under EXTRA_NUM_COUNT, and NUM_ADD or
 * NUM_REDUCE under EXTRA_NUM_OPERATION.
 */
package com.briretia.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts of the conversation list: a message came or changed (ACTION_MSG_UI_UPDATE, which the
 * messages tab reloads on) and the unread total changed (ACTION_MSG_NUM_UPDATE and
 * ACTION_MSG_NUM_RESET, on which MainActivity recounts the tab's badge).
 */
public class MsgBroadcast {
    public static final String ACTION_MSG_UI_UPDATE = "com.briretia.weichat.action.msg_ui_update";
    public static final String ACTION_MSG_NUM_UPDATE = "com.briretia.weichat.action.msg_num_update";
    public static final String ACTION_MSG_NUM_RESET = "com.briretia.weichat.action.msg_num_reset";
    public static final String EXTRA_NUM_COUNT = "count";
    public static final String EXTRA_NUM_OPERATION = "operation";
    public static final int NUM_ADD = 0;
    public static final int NUM_REDUCE = 1;

    /**
     * Carries no extras, so receivers only reload.
     */
    public static void broadcastMsgUiUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_UI_UPDATE));
    }

    /** The unread counts changed in the database: the badges count them anew. */
    public static void broadcastMsgNumReset(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_NUM_RESET));
    }

    /**
     * Receivers read the count as an int and the direction from the operation extra. For example,
     * isAdd false with count 3 sends NUM_REDUCE and 3, asking for the badge to drop by 3.
     */
    public static void broadcastMsgNumUpdate(Context context, boolean isAdd, int count) {
        Intent intent = new Intent(ACTION_MSG_NUM_UPDATE);
        intent.putExtra(EXTRA_NUM_COUNT, count);
        intent.putExtra(EXTRA_NUM_OPERATION, isAdd ? NUM_ADD : NUM_REDUCE);
        context.sendBroadcast(intent);
    }
}
