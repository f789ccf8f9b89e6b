package com.briretia.weichat.ui.share;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * Stand-in for a screen outside this code: shows its title and what it was handed.
 */
public class ShareLifeCircleWithInnerActivity extends TargetActivity {
}
