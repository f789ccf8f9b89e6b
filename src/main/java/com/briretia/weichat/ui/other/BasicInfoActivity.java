package com.briretia.weichat.ui.other;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * A screen started by this code whose own code is not part of it: it opens, shows its title
 * and the extras it was handed.
 */
public class BasicInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("详细资料");
        TextView content = new TextView(this);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        content.setText(text);
        setContentView(content);
    }
}
