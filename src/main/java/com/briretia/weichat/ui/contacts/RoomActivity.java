/*
 * The start helper opens this screen with a bare intent and no extras, so it shows only its class
 * name.
 */
package com.briretia.weichat.ui.contacts;

import android.content.Context;
import android.content.Intent;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from this code but not part of it (see TargetActivity).
 */
public class RoomActivity extends TargetActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, RoomActivity.class));
    }
}
