/*
 * Stand-in for the QR-code scanner module's screen (com.example.qrcode, not part of this code and
 * not served): it opens, shows its title and the extras it was handed.
 */
package com.example.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ScannerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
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
