package com.briretia.weichat.ui.groupBuying;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * Changes the group-buy pickup point, opened from the group-buy "me" page. Its screen is not part of this code: it shows its title and what it was handed.
 */
public class ChangePickPointActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getTitle() + "\n" + getIntent().getExtras());
        setContentView(view);
    }
}
