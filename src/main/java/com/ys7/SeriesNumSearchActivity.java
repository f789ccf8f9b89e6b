package com.ys7;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Screen started by the camera list whose code is not part of this app: it opens, shows its
 * title and what it was handed.
 */
public class SeriesNumSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加萤石设备");
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText("添加萤石设备\n" + (getIntent().getExtras() == null ? "" : getIntent().getExtras().toString()));
        setContentView(text);
    }
}
