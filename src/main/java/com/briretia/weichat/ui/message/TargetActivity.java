package com.briretia.weichat.ui.message;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * A screen whose own code is not part of this project: it opens, shows its title and the extras it
 * was handed ("key: value" a line).
 */
public class TargetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getTitle());
        layout.addView(title);
        TextView extras = new TextView(this);
        StringBuilder text = new StringBuilder();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                text.append(key).append(": ").append(bundle.get(key)).append('\n');
            }
        }
        extras.setText(text.toString().trim());
        layout.addView(extras);
        setContentView(layout);
    }
}
