package com.briretia.weichat.ui.contacts;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from this code but not part of it (see TargetActivity).
 */
public class NewFriendActivity extends TargetActivity {}
