/*
 * Callback contract that a chat row holder uses to report clicks, long clicks, input-text changes
 * and finished voice downloads to its host, and to ask the host for a bitmap of a given size.
 */
package com.briretia.weichat.view.chatHolder;

import android.graphics.Bitmap;
import android.view.View;

import com.briretia.weichat.bean.message.ChatMessage;

public interface ChatHolderListener {

    void onChangeInputText(String name);

    void onCompDownVoice(ChatMessage message);

    /**
     * 处理会话项的短点击事件
     */
    void onItemClick(View view, AChatHolderInterface holder, ChatMessage message);

    /**
     * 处理会话项的长点击事件
     */
    void onItemLongClick(View view, AChatHolderInterface holder, ChatMessage message);

    /**
     * 处理图片
     */
    Bitmap onLoadBitmap(String url, int imageWidth, int imageHeight);

}
