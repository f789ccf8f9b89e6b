package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.MsgTest;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

public class MessageFragmentTest extends MsgTest {
    @Test
    public void aMessageFromAnotherAccountShowsWithItsUnreadCount() throws Exception {
        MainActivity activity = openMessages();
        runStartedCoreService();
        TextView title = fragment(activity).getView().findViewById(R.id.tv_title_center);
        assertEquals("消息", title.getText().toString());

        XMPPTCPConnection other = connect(OTHER_ID);
        send(other, USER_ID, 1, "今晚开会", null);
        other.disconnect();
        ListView list = list(activity);
        await(() -> {
            settle(list);
            return row(list, "李站长") != null;
        });
        View row = row(list, "李站长");
        assertEquals("今晚开会", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.num_tv)).getText().toString());
        assertEquals("消息 1", ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).getText().toString());
    }
}
