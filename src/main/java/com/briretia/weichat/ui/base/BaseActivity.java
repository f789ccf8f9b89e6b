/*
 * Every screen gets its context and a CoreManager in onCreate. Unless a screen opted out, that
 * manager is asked to fetch the signed-in user's record. The flag is read inside onCreate, so
 * noLoginRequired takes effect only if called before super.onCreate.
 */
package com.briretia.weichat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens: each has the CoreManager, its context and a log tag. A screen that needs the
 * signed-in user has its record fetched when the database lacks it; noLoginRequired() skips that.
 */
public class BaseActivity extends AppCompatActivity {
    public CoreManager coreManager;
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();
    private boolean loginRequired = true;

    public void noLoginRequired() {
        loginRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = new CoreManager(this);
        // A subclass that calls noLoginRequired after super.onCreate has already had loadSelf run.
        if (loginRequired) {
            coreManager.loadSelf();
        }
    }
}
