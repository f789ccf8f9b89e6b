/*
 * Hosts the group-buying screen as a bottom radio-group tab bar that swaps three fragments inside
 * one container, showing and hiding them instead of replacing them. Checking a radio button drives
 * changeFragment, which finds each fragment by a tag equal to its button id, creates it on first
 * use and hides the one shown before. Two int fields track the checked tab and the shown fragment,
 * so repeat selections do nothing. A cart badge is seeded from stored preferences at start and
 * then updated from EventBus cart events, and onNewIntent re-selects cart or home when the
 * activity is relaunched.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.fragment.groupBuying.EventShoppingCart;
import com.briretia.weichat.fragment.groupBuying.GroupBuyingCarFragment;
import com.briretia.weichat.fragment.groupBuying.GroupBuyingHomeFragment;
import com.briretia.weichat.fragment.groupBuying.GroupBuyingMeFragment;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.SkinUtils;
import com.briretia.weichat.util.UiUtils;
import com.briretia.weichat.util.log.AppLog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupBuyingMainActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private RadioButton mRbTab1, mRbTab2, mRbTab3, mRbTab4;
    /**
     * Last checked radio id, compared in the listener so re-checking the same tab skips the
     * fragment swap and the video release; starting at 0 means any real id differs.
     */
    private int mCurrtTabId;//当前选中的Tab id
    /**
     * Id, and also the fragment tag, of the fragment now shown; it is 0 before the first swap, so
     * the first lookup for tag "0" finds nothing to hide.
     */
    private int mLastFragmentId;//上一个Fragment id
    private TextView mTvMessageNum;
    private TextView mTvNewFriendNum;
    private TextView tabCartTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buying_main);
        // Registration lets helloEventShoppingCart receive cart-count events on the main thread;
        // it stays balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    // 初始化视图
    private void initView() {
        getSupportActionBar().hide();
        mRadioGroup = findViewById(R.id.main_rg);
        mRbTab1 = findViewById(R.id.rb_tab_home);
        mRbTab2 = findViewById(R.id.rb_tab_hopping_art);
        mRbTab3 = findViewById(R.id.rb_tab_me);

        mTvMessageNum = findViewById(R.id.main_tab_one_tv);
        mTvNewFriendNum = findViewById(R.id.main_tab_two_tv);
        tabCartTv = findViewById(R.id.main_tab_cart_tv);
        CommonSp mCommonSp = new CommonSp(this, "ShoppingCart");
        // Seeds the badge with the count saved under "ShoppingCartNum" in the "ShoppingCart"
        // store, 0 when nothing is saved; later changes arrive through helloEventShoppingCart.
        UiUtils.updateNum(tabCartTv, mCommonSp.getValue("ShoppingCartNum", 0));
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the check is cleared, and the > 0 test ignores that.
                if (checkedId > 0) {
                    if (mCurrtTabId != checkedId) {
                        mCurrtTabId = checkedId;
                        changeFragment(checkedId);
                        JCVideoPlayer.releaseAllVideos();
                    }
                }
            }
        });
        // Toggling the first button fires the listener set above, so the home fragment is shown on
        // creation; this has to come after setOnCheckedChangeListener or no fragment would appear.
        mRbTab1.toggle();
        ColorStateList tabColorState = SkinUtils.getSkin(this).getTabColorState();
        // Tints each tab's top icon and its label with the skin's colour state list, so the
        // checked tab shows the selected colour.
        for (RadioButton rb : Arrays.asList(mRbTab1, mRbTab2, mRbTab3)) {
            Drawable drawable = rb.getCompoundDrawables()[1];// 获取drawableTop
            // The wrapped drawable is what accepts the tint list, so it must be set back on the
            // button for the tint to show.
            Drawable wrap = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(wrap, tabColorState);
            rb.setCompoundDrawablesWithIntrinsicBounds(null, wrap, null, null);

            rb.setTextColor(tabColorState);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventShoppingCart(EventShoppingCart event) {
        AppLog.e("EEEW" + event.getShoppingCartNum());
        UiUtils.updateNum(tabCartTv, event.getShoppingCartNum());
    }

    /**
     * Only id 1 is handled: home is shown directly, then checking the first button fires the
     * listener, whose changeFragment call returns early because mLastFragmentId already matches;
     * other ids do nothing.
     */
    public void setCheckFragment(int id) {
        if (id == 1) {
            changeFragment(R.id.rb_tab_home);
            mRbTab1.setChecked(true);
        }
    }

    // 展示Fragment
    private void changeFragment(int ordId) {
        // Makes repeat calls free, for example when setCheckFragment and the checked listener both
        // ask for the same id.
        if (mLastFragmentId == ordId) {
            return;
        }
        // 开启事务
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is the button id as a string, so a fragment the fragment manager already holds
        // is reused instead of being added a second time.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(ordId));
        if (fragment == null) {
            // Maps each tab button id to its fragment; the me fragment receives this activity.
            switch (ordId) {
                case R.id.rb_tab_home:
                    fragment = new GroupBuyingHomeFragment();
                    break;
                case R.id.rb_tab_hopping_art:
                    fragment = new GroupBuyingCarFragment();
                    break;
                case R.id.rb_tab_me:
                    fragment = new GroupBuyingMeFragment(this);
                    break;
                default:
                    break;
            }
        }

        // 判断Fragment是否已经添加到事务
        if (!fragment.isAdded()) {
            ft.add(R.id.main_content, fragment, String.valueOf(ordId));
        }
        // 隐藏上一个Fragment
        Fragment lastFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mLastFragmentId));
        if (lastFragment != null) {
            ft.hide(lastFragment);
        }
        ft.show(fragment);
        // 这里一定不能忘了事物的提交
        ft.commitAllowingStateLoss();
        mLastFragmentId = ordId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An "action" extra of 2 selects the cart tab; any other value, or no extra (default 0),
        // selects home. Toggling a button that is already checked leaves it checked, so no swap
        // happens then.
        if (getIntent().getIntExtra("action", 0) == 2) {
            mRbTab2.toggle();
        } else {
            mRbTab1.toggle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
