package com.briretia.weichat.ui.groupBuying;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * Searches an address for the pickup-point chooser. Its screen is not part of this code: it shows its title and what it was handed.
 */
public class SearchAdressActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getTitle() + "\n" + getIntent().getExtras());
        setContentView(view);
    }
}
