package com.briretia.weichat.ui.me;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from this code but not part of it (see TargetActivity).
 */
public class MyIncomeActivity extends TargetActivity {}
