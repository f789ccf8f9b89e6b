package com.briretia.weichat.ui.me;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * The user's orders of transfers, opened from the WeChat pay result. Its screen is not part of this code: it shows its title and what it was handed.
 */
public class MyOrderActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getTitle() + "\n" + getIntent().getExtras());
        setContentView(view);
    }
}
