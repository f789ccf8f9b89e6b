package com.example.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Screen started by the camera list whose code is not part of this app: it opens, shows its
 * title and what it was handed.
 */
public class ScannerToDeviceInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText("扫一扫\n" + (getIntent().getExtras() == null ? "" : getIntent().getExtras().toString()));
        setContentView(text);
    }
}
