package com.briretia.weichat.ui;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * The franchise page that the service grid opens; its screen is not part of this code.
 */
public class JingQingQiDaiActivity extends TargetActivity {
}
