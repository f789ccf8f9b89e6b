/*
 * Shows the group-buying profile page: the signed-in user's avatar, nickname and phone taken from
 * coreManager, plus entries that open other screens. onActivityCreated first resolves the host
 * GroupBuyingMainActivity, then binds views and click listeners, then fills in the user data.
 * onClick routes each entry either to a new activity or back to the host.
 */
package com.briretia.weichat.fragment.groupBuying;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.groupBuying.AllOrderActivity;
import com.briretia.weichat.ui.groupBuying.ChangePickPointActivity;
import com.briretia.weichat.ui.groupBuying.GroupBuyingMainActivity;

public class GroupBuyingMeFragment extends EasyFragment {


    LinearLayout oder_ll;
    LinearLayout adress_ll;
    TextView not_pay_tv;
    TextView get_goods_tv;
    TextView alread_goods_tv;
    TextView go_shoping_tv;
    ImageView code_iv;
    ImageView avatar_img;
    TextView nick_name_tv;
    TextView user_phone_tv;
    /**
     * Host used by the go-shopping entry to switch tabs; set either by the constructor or by the
     * host check in onActivityCreated.
     */
    GroupBuyingMainActivity activity;
   public GroupBuyingMeFragment(GroupBuyingMainActivity activity){
        this.activity = activity;
    }

    /**
     * Android recreates fragments through the public no-argument constructor, so after such a
     * recreation activity starts null and must be recovered from getActivity().
     */
    public GroupBuyingMeFragment() {
    }

    ImageView ivTitleLeft;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSavedInstance) {
        // An already set value is kept; otherwise only a GroupBuyingMainActivity host is accepted,
        // and under any other host the field stays null.
        if (activity == null && getActivity() instanceof GroupBuyingMainActivity) {
            activity = (GroupBuyingMainActivity) getActivity();
        }
        initView();
        initDate();
    }

    private void initView() {
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        oder_ll = (LinearLayout) findViewById(R.id.oder_ll);
        adress_ll = (LinearLayout) findViewById(R.id.adress_ll);

        not_pay_tv = (TextView) findViewById(R.id.not_pay_tv);
        get_goods_tv = (TextView) findViewById(R.id.get_goods_tv);
        alread_goods_tv = (TextView) findViewById(R.id.alread_goods_tv);

        go_shoping_tv = (TextView) findViewById(R.id.go_shoping_tv);
        code_iv = (ImageView) findViewById(R.id.code_iv);
        avatar_img = (ImageView) findViewById(R.id.avatar_img);
        nick_name_tv = (TextView) findViewById(R.id.nick_name_tv);
        user_phone_tv = (TextView) findViewById(R.id.user_phone_tv);


        oder_ll.setOnClickListener(this);
        adress_ll.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        not_pay_tv.setOnClickListener(this);
        get_goods_tv.setOnClickListener(this);
        alread_goods_tv.setOnClickListener(this);
        go_shoping_tv.setOnClickListener(this);

    }

    private void initDate() {
        String avatarUrl = AvatarHelper.getAvatarUrl(coreManager.getSelf().getUserId(), true);
        // The same no_banner drawable shows while loading and on failure, and dontAnimate displays
        // the image without a transition.
        Glide.with(getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.no_banner)
                .error(R.drawable.no_banner)
                .dontAnimate()
                .into(avatar_img);
        nick_name_tv.setText(coreManager.getSelf().getNickName());
        user_phone_tv.setText(coreManager.getSelf().getPhone());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.adress_ll:
                startActivity(new Intent(getActivity(), ChangePickPointActivity.class));
                break;
            case R.id.iv_title_left:
                getActivity().finish();
                break;
            case R.id.go_shoping_tv:
                // Asks the host to select its fragment at index 1 instead of starting a new
                // screen.
                activity.setCheckFragment(1);
                break;
            case R.id.oder_ll: //全部订单
                Intent intent = new Intent(getActivity(), AllOrderActivity.class);
                // All four order entries open the same AllOrderActivity and differ only in the
                // string "order_status" extra, "0" through "3".
                intent.putExtra("order_status", "0");
                startActivity(intent);
                break;
            case R.id.not_pay_tv://未支付
                Intent intent1 = new Intent(getActivity(), AllOrderActivity.class);
                intent1.putExtra("order_status", "1");
                startActivity(intent1);
                break;
            case R.id.get_goods_tv://已付款 待提货
                Intent intent2 = new Intent(getActivity(), AllOrderActivity.class);
                intent2.putExtra("order_status", "2");
                startActivity(intent2);
                break;
            case R.id.alread_goods_tv://已提货 待评价
                Intent intent3 = new Intent(getActivity(), AllOrderActivity.class);
                intent3.putExtra("order_status", "3");
                startActivity(intent3);
                break;
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_groupbuyingme;
    }
}
