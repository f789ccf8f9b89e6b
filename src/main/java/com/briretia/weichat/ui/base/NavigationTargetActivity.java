package com.briretia.weichat.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Base of the stand-ins for screens outside this code that the app starts: each opens, shows its
 * title and the extras it was handed.
 */
public class NavigationTargetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getClass().getSimpleName();
        setTitle(title);
        StringBuilder text = new StringBuilder(title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(" = ").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
