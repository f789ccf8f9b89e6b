/*
 * Subclasses supply the layout for sent or received messages, find their views and fill them.
 * createView ties these steps together in a fixed order, and bind refills an existing cell for
 * another message. sendReadMessage marks a received message read only once.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.ui.base.CoreManager;

/**
 * One cell of the chat list: inflates its layout (sent or received), finds its views, fills them
 * from the message, and handles a tap on its body (mRootView).
 */
public abstract class AChatHolderInterface {
    protected Context mContext;
    protected View mRootView;
    protected ChatMessage mdata;
    protected boolean isMysend;
    /**
     * Null when the chosen layout has no unread_img_view.
     */
    protected ImageView ivUnRead;
    private View mItemView;

    public abstract int itemLayoutId(boolean isMysend);

    public abstract void initView(View view);

    public abstract void fillData(ChatMessage message);

    protected abstract void onRootClick(View view);

    public boolean enableUnRead() {
        return false;
    }

    public boolean enableSendRead() {
        return false;
    }

    /**
     * Builds the cell for the message: sent by the user or received.
     */
    public View createView(Context context, ViewGroup parent, ChatMessage message) {
        mContext = context;
        isMysend = message.isMySend();
        // The parent is passed only for layout parameters; false keeps the cell unattached so the
        // list can add it.
        mItemView = LayoutInflater.from(context).inflate(itemLayoutId(isMysend), parent, false);
        ivUnRead = mItemView.findViewById(R.id.unread_img_view);
        // initView must set mRootView, since the next line registers the click handler on it.
        initView(mItemView);
        mRootView.setOnClickListener(this::onRootClick);
        bind(message);
        return mItemView;
    }

    public void bind(ChatMessage message) {
        mdata = message;
        fillData(message);
    }

    /**
     * Marks a received message read, here and in the conversation's table.
     */
    protected void sendReadMessage(ChatMessage message) {
        if (message.isMySend() || message.isSendRead()) {
            return;
        }
        // The flag is set before the database call, so a second call for the same message returns
        // at the check above.
        message.setSendRead(true);
        ChatMessageDao.getInstance().updateMessageRead(CoreManager.requireSelf(mContext).getUserId(), message.getFromUserId(), message.getPacketId());
    }
}
