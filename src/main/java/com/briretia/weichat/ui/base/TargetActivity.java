/*
 * Builds its screen in code as a vertical column of text lines. The first line is the runtime
 * class's simple name, and each intent extra follows as a "key: value" line.
 */
package com.briretia.weichat.ui.base;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen that this code starts but does not contain: it opens, shows its title and what it was
 * handed (the intent's extras).
 */
public class TargetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so BaseActivity's onCreate runs after it.
        noLoginRequired();
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // getClass() gives the subclass, so a RoomActivity shows "RoomActivity".
        title.setText(getClass().getSimpleName());
        layout.addView(title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                TextView line = new TextView(this);
                // String concatenation turns a null extra value into the text "null".
                line.setText(key + ": " + extras.get(key));
                layout.addView(line);
            }
        }
        setContentView(layout);
    }
}
