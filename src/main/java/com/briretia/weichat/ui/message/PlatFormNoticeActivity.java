/*
 * Adds the three tabs first and only then the listener. The tab selected automatically when the
 * first one is added therefore triggers nothing, and the first fragment is shown by hand. For a
 * starting tab of 1 or 2, select() fires the listener, which calls showTab. Each fragment is
 * created on first use and cached in mFragments, and showing one replaces whatever is in the
 * content container.
 */
package com.briretia.weichat.ui.message;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.briretia.weichat.R;
import com.briretia.weichat.fragment.AboutMeMessageFragment;
import com.briretia.weichat.fragment.MyImportantMessageFragment;
import com.briretia.weichat.fragment.NoticeOrderFragment;
import com.briretia.weichat.ui.base.BaseActivity;

/**
 * The platform notices: orders, related to me and important messages, one tab each; "notice_type"
 * (0, 1 or 2) picks the tab shown first.
 */
public class PlatFormNoticeActivity extends BaseActivity {
    /**
     * The order sets the positions that showTab maps to fragments: 0 orders, 1 about-me, 2
     * important.
     */
    private static final int[] TAB_NAMES = {R.string.msg_notice_order, R.string.msg_notice_about_me, R.string.msg_notice_important};
    /**
     * Cached so that returning to a tab reuses the same fragment instance.
     */
    private final Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_notice);
        setTitle(R.string.msg_platform_notice);
        TabLayout tabLayout = findViewById(R.id.notice_tab);
        for (int name : TAB_NAMES) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int type = getIntent().getIntExtra("notice_type", 0);
        // Values outside 0 to 2 fall back to the first tab, e.g. 5 becomes 0.
        if (type < 0 || type > 2) {
            type = 0;
        }
        // Tab 0 is already selected, so select() would only count as a reselection, which this
        // listener ignores. The direct call is what shows it.
        if (type == 0) {
            showTab(0);
        } else {
            tabLayout.getTabAt(type).select();
        }
    }

    private void showTab(int position) {
        if (mFragments[position] == null) {
            mFragments[position] = position == 0 ? NoticeOrderFragment.newInstance("")
                    : position == 1 ? AboutMeMessageFragment.newInstance("") : MyImportantMessageFragment.newInstance("");
        }
        // replace removes the fragment shown before; commitNow applies it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.notice_content, mFragments[position]).commitNow();
    }
}
