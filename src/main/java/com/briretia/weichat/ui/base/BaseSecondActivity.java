package com.briretia.weichat.ui.base;

/**
 * The base of the second web screen; the same as BaseActivity.
 */
public class BaseSecondActivity extends BaseActivity {
}
