/*
 * Shows two order lists under two tabs, a buyer list and a server list, switching between them by
 * hide and show instead of replacing them. Each fragment is added lazily the first time its tab is
 * selected, under the tag "order" plus its index. On recreation the same tags find the fragments
 * the manager restored, so no duplicates are added. Permission results go to whichever fragment is
 * added and visible.
 */
package com.briretia.weichat.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.fragment.SystemBuyerOrderFragment;
import com.briretia.weichat.fragment.SystemServerOrderFragment;
import com.briretia.weichat.ui.base.BaseActivity;

/**
 * My system orders: those I bought and those I serve as provider, one tab each.
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * Index 0 is the buyer list and index 1 the server list, matching the tab positions and the
     * tags.
     */
    private Fragment[] fragments;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_my_order);
        // After recreation the fragment manager has restored fragments added earlier; reusing them
        // avoids adding a second copy under the same tag.
        Fragment buyer = getSupportFragmentManager().findFragmentByTag("order0");
        Fragment server = getSupportFragmentManager().findFragmentByTag("order1");
        fragments = new Fragment[]{buyer != null ? buyer : SystemBuyerOrderFragment.newInstance("1"),
                server != null ? server : SystemServerOrderFragment.newInstance("2")};
        TabLayout tabs = findViewById(R.id.my_order_tab);
        // The listener is attached before the tabs are added, because TabLayout selects the first
        // tab added and notifies listeners. That first addTab is what calls show(0).
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabs.addTab(tabs.newTab().setText(R.string.me_order_buyer));
        tabs.addTab(tabs.newTab().setText(R.string.me_order_server));
    }

    private void show(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the chosen fragment is shown or added; every other fragment that is added gets
        // hidden. Fragments never added are left alone.
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (i == position) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    // The tag must match the lookup in onCreate, e.g. index 1 gives "order1".
                    transaction.add(R.id.my_order_content, fragment, "order" + i);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the transaction at once, so isAdded() is already true on the next tab
        // switch and a fragment is never added twice.
        transaction.commitNow();
    }

    /**
     * The fragments ask for CALL_PHONE through this activity; the shown one gets the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : fragments) {
            // Hidden fragments and ones never added are skipped.
            if (fragment.isAdded() && !fragment.isHidden()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
