package com.briretia.weichat.ui.live;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * The live room's group chat: a screen outside this code. It opens and shows what it was handed.
 */
public class LiveChatActivity extends TargetActivity {
}
