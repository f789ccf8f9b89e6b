/*
 * Shows a bottom-anchored dialog for one live-stream goods item, where the user picks a quantity
 * and adds it to the cart. The quantity runs from 1 up to the stock of the item's first price
 * entry. The constructor only stores the item and live data; onCreate reads the live ID and
 * station code, fills the views from the item, and wires the quantity control and the add button.
 * The add request sends the chosen count. On success it posts a GoodsAddEvent with the server's
 * cart count, which LiveShopingCartDialog receives to refresh its badge, and then the dialog
 * closes.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.GoodsAddEvent;
import com.briretia.weichat.bean.live.LiveGoodsAddBean;
import com.briretia.weichat.bean.live.LiveGoodsListBean;
import com.briretia.weichat.bean.live.LiveInfoAndGoodsBean;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.DensityUtil;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class LiveGoodsTypeDialog extends Dialog {
    private ImageView iv_goods;
    private RelativeLayout rl_addtocart;
    private NumberAddSubView addSubView;
    private TextView tv_new_price;
    private TextView tv_stock;
    private TextView tv_goods_title;
    private Context mContext;
    /**
     * Goods item being shown; its first price entry supplies the displayed price, the stock cap
     * and the priceId sent when adding.
     */
    private final LiveGoodsListBean.ListBean mLiveGoodsListBean;
    private LiveInfoAndGoodsBean mLiveInfoAndGoodsBean;
    private LiveInfoAndGoodsBean.LiveInfoBean liveInfo;
    private int liveId;
    private LiveInfoAndGoodsBean.LiveInfoBean.LiveStationCodeBean liveStationCodeBean;
    private String liveStationCode;
    private String userId;

    /**
     * Uses the BottomDialog style; no views exist yet, so all reading of the beans waits until
     * onCreate.
     */
    public LiveGoodsTypeDialog(Context mContext, LiveGoodsListBean.ListBean mLiveGoodsListBean, LiveInfoAndGoodsBean mLiveInfoAndGoodsBean) {
        super(mContext, R.style.BottomDialog);
        this.mContext = mContext;
        this.mLiveGoodsListBean = mLiveGoodsListBean;
        this.mLiveInfoAndGoodsBean = mLiveInfoAndGoodsBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_goodstype);
        // init must run before the add button can be used, because addToCart sends the liveId and
        // liveStationCode it sets.
        init();
        initView();
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Width is fixed at 338dp, converted to pixels for the current screen; the height stays as
        // the layout gives it.
        lp.width = DensityUtil.dip2px(mContext, 338);
        w.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);   //此处可以设置dialog显示的位置
//设置窗口动画
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * Caches the live ID, station code value and current user ID; the live info and its station
     * code must be non-null or this throws while the dialog is being created.
     */
    private void init() {
        //获取直播相关信息
        liveInfo = mLiveInfoAndGoodsBean.getLiveInfo();
        liveId = liveInfo.getLiveId();
        liveStationCodeBean = liveInfo.getLiveStationCode();
        liveStationCode = liveStationCodeBean.getValue();
        userId = CoreManager.getSelf(mContext).getUserId();
    }

    private void initView() {
        iv_goods = findViewById(R.id.iv_goods);
        tv_goods_title = findViewById(R.id.tv_goods_title);
        tv_new_price = findViewById(R.id.tv_new_price);
        tv_stock = findViewById(R.id.tv_stock);
        addSubView = findViewById(R.id.add_sub_view);
        rl_addtocart = findViewById(R.id.rl_addtocart);
        String goodsImage = mLiveGoodsListBean.getIconUrl1();
        String goodstitle = mLiveGoodsListBean.getGoodsName();
        List<LiveGoodsListBean.ListBean.PriceBean> price = mLiveGoodsListBean.getPrice();
        // Only the first price entry is used, so the item's price list must not be empty; an empty
        // list throws here.
        double sellingPrice = price.get(0).getSellingPrice();
        int stockAmount = price.get(0).getStockAmount();
        if (!TextUtils.isEmpty(goodsImage)) {
            Glide.with(mContext)
                    .load(goodsImage)
                    .placeholder(R.drawable.image_download_fail_icon)
                    .error(R.drawable.image_download_fail_icon)
                    .centerCrop()
                    .into(iv_goods);
        }
        // Concatenation prints the double in Java's default format, so 12.0 shows as 12.0 and 9.9
        // as 9.9.
        tv_new_price.setText("" + sellingPrice);
        if (!TextUtils.isEmpty(goodstitle)) {
            tv_goods_title.setText(goodstitle);
        }
        tv_stock.setText("库存数：" + stockAmount);
        // count is already 1 from its field initializer, which runs at construction, so the
        // control starts at one; the max is the stock and the min is 1, so a stock of 5 limits the
        // choice to 1 through 5.
        addSubView.setValue(count);
        addSubView.setMaxValue(stockAmount);
        addSubView.setMinValue(1);
        addSubView.setOnButtonClickListener(new NumberAddSubView.OnButtonClickListener() {
            @Override
            public void onButtonAddClickListener(View view, int value) {
                // Keeps the field count in step with the control, since addToCart reads the field
                // rather than the control.
                count = value;
                addSubView.setValue(count);
            }

            @Override
            public void onButtonSubClickListener(View view, int value) {
                count = value;
                addSubView.setValue(count);
            }

            @Override
            public void onButtonCannotSubClickListener(View view, int minValue) {
                // Only shows the minimum it is given as a toast; count is left unchanged.
                ToastUtils.showToast("不可低于最少购买数：" + minValue);
            }

            @Override
            public void onButtonCannotAddClickListener(View view, int maxValue) {
                ToastUtils.showToast("不可超过最大购买数：" + maxValue);
            }
        });
        //加入购物车
        rl_addtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(mLiveGoodsListBean);
            }
        });
    }

    /**
     * Selected quantity, shared by the quantity listener and addToCart; it starts at 1 to match
     * the control's minimum.
     */
    int count = 1;

    /**
     * Sends a GET to the LIVEGOODSADD endpoint with the user, station, live, goods and first-price
     * IDs plus the selected count; result code 1 means success.
     */
    private void addToCart(LiveGoodsListBean.ListBean mlistBean) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CoreManager.getSelf(mContext).getUserId());
        params.put("sid", liveStationCode);
        params.put("liveId", liveId + "");
        params.put("productId", mlistBean.getGoodsId());
        params.put("priceId", mlistBean.getPrice().get(0).getPriceId() + "");
        params.put("productAmount", count + "");
        HttpUtils.get().url(CoreManager.requireConfig(mContext).LIVEGOODSADD)
                .params(params)
                .build()
                .execute(new BaseCallback<LiveGoodsAddBean>(LiveGoodsAddBean.class) {
                    @Override
                    public void onResponse(ObjectResult<LiveGoodsAddBean> result) {
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "加入购物车成功");
                            // This local count is the cart count returned by the server, not the
                            // quantity field it shadows; it is what the event, and so the cart
                            // badge, receives.
                            int count = result.getData().getCount();
                            EventBus.getDefault().post(new GoodsAddEvent(count));
                            // The dialog closes only on success; on a failed result or an error it
                            // stays open so the user can try again.
                            dismiss();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }
}
