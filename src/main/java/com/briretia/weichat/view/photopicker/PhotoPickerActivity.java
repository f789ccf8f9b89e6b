package com.briretia.weichat.view.photopicker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the photo picker, a screen outside this code: shows its title and what it was
 * handed.
 */
public class PhotoPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getClass().getSimpleName() + "\n" + getIntent().getExtras());
        setContentView(text);
        setTitle(getClass().getSimpleName());
    }
}
