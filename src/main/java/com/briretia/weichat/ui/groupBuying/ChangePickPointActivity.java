package com.briretia.weichat.ui.groupBuying;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * Changes the group-buy pickup point, opened from the group-buy "me" page. Stand-in for a screen
 * outside this code: shows its title and what it was handed.
 */
public class ChangePickPointActivity extends TargetActivity {
}
