package com.briretia.weichat.ui.other;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started by this code whose own code is not part of it: it opens, shows its title and
 * the extras it was handed.
 */
public class BasicInfoActivity extends TargetActivity {
}
