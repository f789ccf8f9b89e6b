package com.briretia.weichat.ui.nearby;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from the messages tab whose own code is not in this project: it shows its title
 * and what it was handed.
 */
public class UserSearchActivity extends TargetActivity {
}
