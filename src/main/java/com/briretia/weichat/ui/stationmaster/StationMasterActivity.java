/*
 * The start helper puts the given id under the "id" extra, so the TargetActivity screen lists it
 * as "id: " followed by the value, beneath the class name.
 */
package com.briretia.weichat.ui.stationmaster;

import android.content.Context;
import android.content.Intent;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * The station master's page, started from the home page list; its own code is not in this
 * project: it shows its title and the id it was handed.
 */
public class StationMasterActivity extends TargetActivity {
    public static void start(Context context, String id) {
        context.startActivity(new Intent(context, StationMasterActivity.class).putExtra("id", id));
    }
}
