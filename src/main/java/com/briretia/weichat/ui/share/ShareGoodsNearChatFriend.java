package com.briretia.weichat.ui.share;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * Picks a chat friend to share goods with ("extra_share_content"). Stand-in for a screen outside
 * this code: shows its title and what it was handed.
 */
public class ShareGoodsNearChatFriend extends TargetActivity {
}
