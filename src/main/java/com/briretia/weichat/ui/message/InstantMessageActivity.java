package com.briretia.weichat.ui.message;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * Stand-in for a screen outside this code: shows its title and what it was handed.
 */
public class InstantMessageActivity extends TargetActivity {
}
