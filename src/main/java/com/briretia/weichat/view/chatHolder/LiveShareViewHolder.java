/*
 * Renders a shared live-stream chat bubble and, on tap, takes the user into the matching group
 * live chat. fillData parses the JSON in the message's objectId into fields that onRootClick reads
 * later, so fillData must run before a click. A tap first checks the local group record. An active
 * group opens LiveChatActivity directly; otherwise the room is fetched from the server, joined,
 * and opened after a short delay. The room jid is kept in MyApplication while the join is in
 * flight and overwritten if it fails.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.EventCreateGroupFriend;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.live.LiveChatActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播分享的消息
 */

class LiveShareViewHolder extends AChatHolderInterface {

    TextView tvGoodsName;
    ImageView ivGoodsPic;
    TextView tvBrief;// 显示在描述上
    TextView tvModule;
    ImageView ivUnRead;// 是否已读

    /**
     * Values parsed from the message JSON in fillData; only id and id_sub are used by the click
     * flow.
     */
    private String imageUrl;
    private String name;
    private String content;
    private String mIntentUrl;
    private String id;//房间id直播分享使用
    private String id_sub;//直播间号
    private String module;

    @Override
    public void initView(View itemView) {

        tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
        ivGoodsPic = (ImageView) itemView.findViewById(R.id.iv_goods_pic);
        tvBrief = (TextView) itemView.findViewById(R.id.tv_brief);
        tvModule = (TextView) itemView.findViewById(R.id.tv_module);
        ivUnRead = (ImageView) itemView.findViewById(R.id.unread_img_view);
        mRootView = itemView.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void fillData(ChatMessage message) {
        // The payload comes from the message's objectId, not its content, and each field below is
        // read by key, so an absent key leaves that field null.
        JSONObject jsonObject = JSONObject.parseObject(message.getObjectId());
        name = jsonObject.getString("title");
        imageUrl = jsonObject.getString("imageUrl");
        content = jsonObject.getString("content");
        mIntentUrl = jsonObject.getString("url");
        module = jsonObject.getString("module");
        id = jsonObject.getString("id");
        id_sub = jsonObject.getString("id_sub");


        // An empty field leaves the view's current text or image as it is. Only the brief changes
        // visibility: it is shown when content is non-empty and set to GONE otherwise.
        if (!TextUtils.isEmpty(name)) {
            tvGoodsName.setText(name);
        }
        if (!TextUtils.isEmpty(module)) {
            tvModule.setText(module);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            AvatarHelper.getInstance().displayImage(imageUrl, ivGoodsPic);
        }

        if (!TextUtils.isEmpty(content)) {
            tvBrief.setText(content);
            tvBrief.setVisibility(View.VISIBLE);
        } else {
            tvBrief.setVisibility(View.GONE);
        }

        // The unread dot applies only to received messages and stays visible until the message is
        // marked send-read.
        if (!isMysend) {
            ivUnRead.setVisibility(message.isSendRead() ? View.GONE : View.VISIBLE);

        }

    }
    
    @Override
    protected void onRootClick(View view){
        // The message is marked read and the dot hidden before the id check, so the dot clears
        // even when no navigation follows.
        sendReadMessage(this.mdata);
        this.ivUnRead.setVisibility(View.GONE);
        // Both the room id and the live id are required; if either is empty, the tap only marks
        // the message read.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id_sub)) {
            getRoomInfo(id,id_sub);
        }
        
    }

    /**
     * 获取群组信息
     */
    private void getRoomInfo(String id,String liveId){
        // Looks up the current user's local group record by room id. Status 0 enters the chat at
        // once. Any other status deletes the friend record and its message table, then falls
        // through to fetching and joining the room from the server.
        Friend mucFriend = FriendDao.getInstance().getMucFriendByRoomId(CoreManager.requireSelf(mContext).getUserId(), id);
        if (mucFriend != null) {
            if (mucFriend.getGroupStatus() == 0) {
                interMucChat(mucFriend.getUserId(), mucFriend.getNickName(),liveId);
                return;
            } else {
                FriendDao.getInstance().deleteFriend(CoreManager.requireSelf(mContext).getUserId(), mucFriend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(CoreManager.requireSelf(mContext).getUserId(), mucFriend.getUserId());
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
        params.put("roomId", id);
        HttpUtils.get().url(CoreManager.requireConfig(mContext).ROOM_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        // Only result code 1 with non-null data counts as success; anything else
                        // shows a data-error toast.
                        if (result.getResultCode() == 1
                                && result.getData() != null) {
                            MucRoom room = result.getData();
                            joinRoom(room, CoreManager.requireSelf(mContext).getUserId(),liveId);
                        } else {
                            ToastUtil.showErrorData(mContext);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Starts LiveChatActivity as a group chat, then broadcasts a group UI update. liveId is joined
     * to an empty string, so a null liveId arrives as the text "null".
     */
    private void interMucChat(String userId, String nickName,String liveId) {
        Intent intent = new Intent(mContext, LiveChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("liveId", "" + liveId);
        intent.putExtra("isGroupChat", true);
        mContext.startActivity(intent);
        MucgroupUpdateUtil.broadcastUpdateUi(mContext);
    }

    /**
     * 加入房间
     */
    private void joinRoom(MucRoom room, String userId,String liveId) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
        params.put("roomId", room.getId());
        // The join type is "1" when the current user owns the room and "2" otherwise.
        if (room.getUserId().equals(userId)) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }

        // The room jid is stored before the request is sent; both failure paths overwrite it with
        // a fixed value.
        MyApplication.mRoomKeyLastCreate=room.getJid();

        HttpUtils.get().url(CoreManager.requireConfig(mContext).ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            // The created-group event is posted first. The chat opens 500 ms later
                            // on the root view's message queue, using the room jid rather than the
                            // room id as the chat's user id.
                            EventBus.getDefault().post(new EventCreateGroupFriend(room));
                            mRootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interMucChat(room.getJid(), room.getName(),liveId);
                                }
                            }, 500);
                        } else {
                            MyApplication.mRoomKeyLastCreate="'compatible";
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        // A network error shows a toast, while a result code other than 1 only
                        // resets the stored key and shows nothing.
                        ToastUtil.showErrorNet(mContext);
                        MyApplication.mRoomKeyLastCreate="'compatible";
                    }
                });
    }

    @Override
    public boolean enableUnRead() {
        return true;
    }

    @Override
    public int itemLayoutId(boolean isMysend) {
        // Messages sent by this user use the from layout; received messages use the to layout.
        return isMysend ? R.layout.chat_from_item_live_share : R.layout.chat_to_item_live_share;
    }
}
