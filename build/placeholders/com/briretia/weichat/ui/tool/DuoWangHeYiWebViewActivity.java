/*
 * Compile-time placeholder for the first-commit screen DuoWangHeYiWebViewActivity, which another issue builds (it is
 * still in pom.xml's excludes here): it opens and shows the extras it was handed. Remove this file
 * (and the "placeholders" compiler execution) once the real screen is built.
 */
package com.briretia.weichat.ui.tool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DuoWangHeYiWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getExtras()));
        setContentView(view);
    }
}
