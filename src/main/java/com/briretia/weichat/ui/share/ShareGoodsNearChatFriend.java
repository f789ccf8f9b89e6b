package com.briretia.weichat.ui.share;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.ui.base.BaseActivity;

/**
 * Picks a chat friend to share goods with ("extra_share_content"). Its screen is not part of this code: it shows its title and what it was handed.
 */
public class ShareGoodsNearChatFriend extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getTitle() + "\n" + getIntent().getExtras());
        setContentView(view);
    }
}
