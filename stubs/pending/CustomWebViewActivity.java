/*
 * Compile-time placeholder for issue 13's CustomWebViewActivity (web screens), which the cashier
 * starts for the Yeepay route. Delete this folder (stubs/pending) and its source root in pom.xml once
 * the real CustomWebViewActivity is built.
 */
package com.briretia.weichat.ui.tool;

import com.briretia.weichat.ui.base.BaseActivity;

public class CustomWebViewActivity extends BaseActivity {
}
