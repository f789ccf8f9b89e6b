/*
 * Shows the friend passed as the serializable "friend" extra, together with the messages stored
 * between the signed-in user and that friend. The messages are read once from ChatMessageDao when
 * the screen is created, and the list does not reload them afterwards. Each row is drawn by the
 * holder ChatHolderFactory gives for the message type. When there is no holder, a plain text view
 * of the content is used.
 */
package com.briretia.weichat.ui.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.view.chatHolder.AChatHolderInterface;
import com.briretia.weichat.view.chatHolder.ChatHolderFactory;

import java.util.List;

/**
 * A single chat, whose own screen is not part of this project: it shows the friend it was handed
 * ("friend") and the conversation's messages, share cards through their chat cells.
 */
public class ChatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The "friend" extra is required: if it is missing, the next line throws
        // NullPointerException.
        Friend friend = (Friend) getIntent().getSerializableExtra("friend");
        ((TextView) findViewById(R.id.chat_title_tv)).setText(friend.getNickName());
        // A snapshot taken once; messages stored later do not appear until the screen is
        // recreated.
        List<ChatMessage> messages = ChatMessageDao.getInstance().getMessages(coreManager.getSelf().getUserId(), friend.getUserId());
        ((ListView) findViewById(R.id.chat_content_list)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids are not stable if the list changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every call builds a new view.
                ChatMessage message = messages.get(position);
                // Types with no registered holder fall through to the text view below.
                AChatHolderInterface holder = ChatHolderFactory.getHolder(message.getType());
                if (holder != null) {
                    return holder.createView(ChatActivity.this, parent, message);
                }
                TextView text = new TextView(ChatActivity.this);
                text.setText(message.getContent());
                return text;
            }
        });
    }
}
