package com.briretia.weichat.course;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from this code but not part of it (see TargetActivity).
 */
public class LocalCourseActivity extends TargetActivity {}
