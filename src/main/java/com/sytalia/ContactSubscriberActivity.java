/*
 * Opens a screen whose whole content is a plain TextView built in code, showing the list index and
 * that camera's device id.
 */
package com.sytalia;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;

/**
 * The users a camera (deviceList[position]) is shared with. No endpoint of this code lists them:
 * the screen opens, shows its title and the camera it was handed.
 */
public class ContactSubscriberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("共享用户");
        // A missing extra falls back to index 0, and MainActivity.deviceList must hold an entry
        // there or get throws.
        int position = getIntent().getIntExtra("position", 0);
        TextView content = new TextView(this);
        content.setText("position: " + position + "\n" + MainActivity.deviceList.get(position).getDeviceId());
        setContentView(content);
    }
}
