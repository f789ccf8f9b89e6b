/*
 * Robolectric tests for ChatActivity on the stored conversation between USER_ID and OTHER_ID:
 * messages are first put in with MsgTest's stored helper, then open builds the activity and tap
 * clicks one row's card and returns the Intent it started, or null when nothing started. One test
 * checks, for each card type, the screen and extras the tap opens and that the unread marker
 * clears. The other checks that a live share joins its room on the backend before LiveChatActivity
 * opens, and that a share of an unknown room opens nothing. Every test stores its messages before
 * calling open.
 */
package com.briretia.weichat.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.MsgTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.XmppMessage;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.ui.groupBuying.GroupBuyGoodDetialActivity;
import com.briretia.weichat.ui.live.LiveChatActivity;
import com.briretia.weichat.ui.map.MapActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.ui.tool.DuoWangHeYiWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatActivityTest extends MsgTest {
    /**
     * Set by open and used by tap, so each test calls open before its first tap.
     */
    private ChatActivity chat;
    private ListView list;

    /** The chat with 10086002 showing its messages. */
    private void open() {
        // The friend extra is the OTHER_ID friend record from FriendDao, so the chat opens on the
        // stored conversation.
        Intent intent = new Intent(MyApplication.getContext(), ChatActivity.class)
                .putExtra("friend", FriendDao.getInstance().getFriend(USER_ID, OTHER_ID));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        list = chat.findViewById(R.id.chat_content_list);
        settle(list);
    }

    /** Taps the card in row i; returns the screen it opened. */
    private Intent tap(int i) {
        // Row i is the list's i-th child view, which matches the i-th stored message only while
        // every row is laid out.
        View card = list.getChildAt(i).findViewById(R.id.chat_warp_view);
        card.performClick();
        // Returns null when the click started no activity, which the live test relies on for its
        // first tap.
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void shareCardsOpenTheirTargets() {
        // t grows by one for each stored message, and the taps below expect row i to show the i-th
        // message stored.
        long t = 1000;
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_GOODS, "[商品]", "{\"goodsname\":\"土鸡蛋\",\"price\":\"29.9\",\"saledNum\":\"10\",\"totalNum\":\"30\",\"id\":\"g-1\",\"shareType\":\"1\",\"goodsType\":\"share_goods\"}", t++);
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_GOODS, "[商品]", "{\"goodsname\":\"茶油\",\"url\":\"http://127.0.0.1/goods/2\",\"shareType\":\"1\",\"goodsType\":\"share_goods_h5\"}", t++);
        stored(OTHER_ID, XmppMessage.TYPE_LINK, "{\"title\":\"村务公开\",\"url\":\"http://127.0.0.1/news/1\",\"img\":\"\"}", null, t++);
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_CONTENT, "[链接]", "{\"title\":\"多网合一\",\"url\":\"http://127.0.0.1/dw\",\"isDuowangHeyi\":\"1\"}", t++);
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_ORDER, "{\"order_num\":\"20261201\",\"goods_name\":\"土鸡蛋\",\"goods_num\":\"2\",\"totalprice\":\"59.8\",\"seller_id\":\"10086001\",\"buyer_id\":\"10086002\",\"url\":\"http://127.0.0.1/order/20261201\"}", null, t++);
        stored(OTHER_ID, XmppMessage.TYPE_LOCATION, "{\"title\":\"村委会\",\"url\":\"\",\"img\":\"\",\"latitude\":26.6,\"longitude\":110.51}", "村委会", t);
        open();
        // 10 sold out of a total of 30 gives 20 left in the sale label.
        assertEquals("已售10份剩余20份", ((TextView) list.getChildAt(0).findViewById(R.id.tv_salenum)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unread_img_view).getVisibility());

        Intent goods = tap(0);
        assertEquals(GroupBuyGoodDetialActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("g-1", goods.getStringExtra("id"));
        // Tapping the goods card hides its unread marker and marks the first stored message as
        // sendRead in ChatMessageDao.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.unread_img_view).getVisibility());
        assertTrue(ChatMessageDao.getInstance().getMessages(USER_ID, OTHER_ID).get(0).isSendRead());
        // The share_goods_h5 card passes its own url as the url extra, while the share_goods card
        // above passed its id.
        assertEquals("http://127.0.0.1/goods/2", tap(1).getStringExtra("url"));
        Intent link = tap(2);
        assertEquals(CustomWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1", link.getStringExtra("url"));
        // The share whose content has isDuowangHeyi 1 opens DuoWangHeYiWebViewActivity.
        assertEquals(DuoWangHeYiWebViewActivity.class.getName(), tap(3).getComponent().getClassName());
        Intent order = tap(4);
        assertEquals("http://127.0.0.1/order/20261201", order.getStringExtra("url"));
        // The order card passes extra 1 along with the order's url.
        assertEquals("1", order.getStringExtra("extra"));
        Intent map = tap(5);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("村委会", map.getStringExtra("address"));
        // A delta of 0 demands that the coordinates arrive exactly as stored in the message JSON.
        assertEquals(26.6, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(110.51, map.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void aLiveShareJoinsItsRoomThenOpensTheLive() {
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_LIVE, "[直播]", "{\"title\":\"乡村直播间\",\"id\":\"r-live-1\",\"id_sub\":\"live-9\"}", 1000);
        stored(OTHER_ID, XmppMessage.TYPE_SHARE_LIVE, "[直播]", "{\"title\":\"已关闭\",\"id\":\"r-gone\",\"id_sub\":\"live-8\"}", 1001);
        openMessages();
        open();
        // The first tap starts nothing at once, because the room has to be joined first.
        assertNull(tap(0));
        // Waits until the first rooms entry on the backend lists USER_ID as a member, then
        // advances the main looper 600 ms per pass until the live screen has been started.
        await(() -> backend.table("rooms").getJSONObject(0).getJSONArray("members").contains(USER_ID));
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        Intent live = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveChatActivity.class.getName(), live.getComponent().getClassName());
        // The live screen gets the room key live1room as userId and the share's id_sub live-9 as
        // liveId.
        assertEquals("live1room", live.getStringExtra("userId"));
        assertEquals("live-9", live.getStringExtra("liveId"));
        assertEquals("live1room", MyApplication.mRoomKeyLastCreate);
        // the joined room is a group conversation now: a second tap opens the live at once
        assertEquals("live1room", FriendDao.getInstance().getMucFriendByRoomId(USER_ID, "r-live-1").getUserId());
        assertEquals(LiveChatActivity.class.getName(), tap(0).getComponent().getClassName());

        // a room the backend doesn't know opens nothing
        assertNull(tap(1));
        // The looper is advanced a second so the refusal can be handled, the test waits for its
        // toast, and then no activity may have been started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
