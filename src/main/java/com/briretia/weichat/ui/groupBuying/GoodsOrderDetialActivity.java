/*
 * Shows one group-buy order, fetched from the server by the id in the launching intent, and lets
 * the user pay for it or return to the group-buy home. onCreate binds views, wires click handlers
 * and then starts the ORDER_DETAIL request. On success, the response is kept in orderDetaillBean
 * and afterGetData fills in the status header, receiver and pickup details, totals and the goods
 * list through the inner WareOrderAdapter. The pay button reads that same field, so it does
 * nothing until the response has arrived; after that it passes the order number and amount to
 * CashierDeskActivity in an OrderPayBean.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.CommodityBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.bean.groupbuy.OrderDetaillBean;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ViewPiexlUtil;
import com.briretia.weichat.view.ListViewForScrollView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GoodsOrderDetialActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GoodsOrderDetialActivity";
    private LayoutInflater mInflater;
    private boolean isVisible;
    private Context context;
    private TextView tvTitle;
    private ListViewForScrollView lvCart;
    private ImageView ivTitleLeft;
    private ScrollView mScrollView;
    private Button btHome, btOrder, bt_pay;
    private WareOrderAdapter wareOrderAdapter;
    private String pickpoint_phone;
    private TextView tv_address, tv_name, tv_phone, tv_store, tv_ordersm, tv_order_num, tv_order_status, tv_totalprice_value, tv_order_status_explain;
    private ImageView iv_order_status;
    /**
     * Null until a successful response arrives; the pay click handler checks it before building
     * the payment request.
     */
    private OrderDetaillBean orderDetaillBean;
    /**
     * Read from the "orderId" intent extra and sent as the "id" request parameter.
     */
    private String orderId;
    private TextView tv_order_createtime;
    private TextView tv_payprice_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: initEvent sets listeners on views that findView assigns inside
        // initUI, and initData's callback writes into those same views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy_orderdetial);
        context = this;
        mInflater = LayoutInflater.from(this);
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        findView();
        initActionbar();
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
        btHome.setOnClickListener(this);
        bt_pay.setOnClickListener(this);
    }

    private void initData() {
        // The progress dialog shown here is dismissed in both onResponse and onError, so it closes
        // whichever way the request ends.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        getIntent();
        orderId = getIntent().getStringExtra("orderId");
        Map<String, String> params = new HashMap<>();
        // Authenticates the request with the current session's access token.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", orderId);
        HttpUtils.get().url(coreManager.getConfig().ORDER_DETAIL)
                .params(params)
                .build()
                .execute(new BaseCallback<OrderDetaillBean>(OrderDetaillBean.class) {

                    @Override
                    public void onResponse(ObjectResult<OrderDetaillBean> result) {
                        DialogHelper.dismissProgressDialog();
                        // A result code of 1 means success. Any other code shows the server's
                        // message, or a generic server-error string when that message is empty.
                        if (result.getResultCode() == 1) {
                            orderDetaillBean = result.getData();
                            afterGetData(orderDetaillBean);
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        // Reached when the request fails in transport rather than with a server
                        // result code.
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        btHome = (Button) findViewById(R.id.bt_home);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        iv_order_status = (ImageView) findViewById(R.id.iv_order_status);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_order_status_explain = (TextView) findViewById(R.id.tv_order_status_explain);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_store = (TextView) findViewById(R.id.tv_store);
        tv_ordersm = (TextView) findViewById(R.id.tv_ordersm);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_totalprice_value = (TextView) findViewById(R.id.tv_totalprice_value);
        tv_order_createtime = (TextView) findViewById(R.id.tv_order_createtime);
        tv_payprice_value = (TextView) findViewById(R.id.tv_payprice_value);
        mScrollView = (ScrollView) findViewById(R.id.sv_packagedetial);
        lvCart = (ListViewForScrollView) findViewById(R.id.lv_cart);
    }

    private void initActionbar() {
        // The system action bar is hidden because the layout supplies its own title bar, with a
        // centre title and a back icon.
        getSupportActionBar().hide();
        tvTitle.setText("订单详情");
    }

    private void afterGetData(OrderDetaillBean orderDetaillBean) {
        // Only codes 1, 2 and 3 are handled. For any other value the status icon, text and pay
        // button keep whatever the layout defines.
        int status = orderDetaillBean.getStatus();
        if (status == 1) {//待付款
            Glide.with(context).load(R.drawable.order_detial_unpay).into(iv_order_status);
            tv_order_status.setText("等待付款");
            // The pay button is made visible only for status 1; statuses 2 and 3 hide it.
            bt_pay.setVisibility(View.VISIBLE);
        } else if (status == 2) {//待提货
            Glide.with(context).load(R.drawable.order_detial_unreceive).into(iv_order_status);
            tv_order_status.setText("待提货");
            bt_pay.setVisibility(View.GONE);
        } else if (status == 3) {//已完成
            Glide.with(context).load(R.drawable.order_detial_finish).into(iv_order_status);
            tv_order_status.setText("订单完成");
            // Only the completed status changes the status text colour.
            tv_order_status.setTextColor(getResources().getColor(R.color.app_skin_normal));
            bt_pay.setVisibility(View.GONE);
        }


        tv_name.setText("收货人：" + orderDetaillBean.getReceiverName());
        tv_phone.setText(orderDetaillBean.getReceiverPhone());
        tv_address.setText("提货地点：" + orderDetaillBean.getPickupLocation());


        pickpoint_phone = orderDetaillBean.getPickupPhone();
        // setCompoundDrawables draws a drawable using its current bounds, so the bounds must be
        // set first. Here the icon is a 16dp square placed to the right of the pickup-point text.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.dianhua);
        rightDrawable.setBounds(0, 0, ViewPiexlUtil.dp2px(this, 16), ViewPiexlUtil.dp2px(this, 16));
        tv_store.setCompoundDrawables(null, null, rightDrawable, null);

        tv_store.setText("自提点：" + orderDetaillBean.getPickupName());

        // A new adapter is built and attached each time data arrives, rather than refreshing an
        // existing one.
        wareOrderAdapter = new WareOrderAdapter(this);
        // The cast requires the bean's commodity list to actually be an ArrayList instance;
        // otherwise a ClassCastException is thrown.
        ArrayList<GroupBuyGoods> commodities = (ArrayList<GroupBuyGoods>) orderDetaillBean.getCommodities();

        wareOrderAdapter.setData(commodities);

        lvCart.setAdapter(wareOrderAdapter);
        tv_ordersm.setText(orderDetaillBean.getOrderNo());
        tv_order_num.setText("共" + orderDetaillBean.getTotalCount() + "件商品");
        // The order time is turned into a string by concatenation before DateUtils.timeSs formats
        // it.
        String orderTime = "" + orderDetaillBean.getOrderTime();
        String timeSs = DateUtils.timeSs(orderTime);
        tv_order_createtime.setText(timeSs);

        // Both amounts are shown as raw numbers through string concatenation, so a double 12.5
        // appears as "12.5", with no currency sign or fixed decimals.
        tv_payprice_value.setText(orderDetaillBean.getToPaid() + "");

        tv_totalprice_value.setText(orderDetaillBean.getTotalValue() + "");

        // Returns the scroll view to its top once all content has been filled in.
        mScrollView.smoothScrollTo(0, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dispatches on the clicked view's id. The back icon closes this screen, while the home button
     * opens GroupBuyingMainActivity without finishing this one.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left: {
                finish();
                break;
            }
            case R.id.bt_pay: {
                if (orderDetaillBean != null) {
                    toPayPage(orderDetaillBean.getOrderNo(), orderDetaillBean.getToPaid());
                }
                break;
            }
            case R.id.bt_home: {
                startActivity(new Intent(this, GroupBuyingMainActivity.class));
                break;
            }
        }

    }

    /**
     * Although the parameter is named totalvalue, the pay click passes the order's to-pay amount,
     * not its total value. The order type is always set to "1".
     */
    private void toPayPage(String orderno, double totalvalue) {
        Intent intent = new Intent(this, CashierDeskActivity.class);
        OrderPayBean orderPayBean = new OrderPayBean();
        orderPayBean.setOrderNo(orderno);
        orderPayBean.setToPaid(totalvalue);
        orderPayBean.setOrderType("1");
        // Passed as an intent extra, so OrderPayBean must be a Serializable or Parcelable type.
        intent.putExtra("orderpay", orderPayBean);
        startActivity(intent);
    }


    /**
     * Holds the list it is given by reference; setData swaps it and asks the list view to redraw.
     */
    class WareOrderAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<GroupBuyGoods> mDatas;

        public WareOrderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns 0 while no list has been set or the list is empty, so the list view shows no
         * rows until setData supplies items.
         */
        public int getCount() {
            if (mDatas != null && mDatas.size() > 0) {
                return mDatas.size();
            }

            return 0;
        }


        /**
         * No null check is made here; the list view calls it only for positions below getCount.
         */
        public Object getItem(int i) {
            return mDatas.get(i);
        }


        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int i) {
            return i;
        }


        /**
         * Reuses recycled row views: a new row is inflated and its ViewHolder stored in the tag
         * only when no view is passed in, otherwise the holder is read back from the tag.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_order_retailgoods, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            GroupBuyGoods groupBuyGoods = mDatas.get(position);
           CommodityBean  commodityBean=mDatas.get(position).getCommodity();
            // The pickup deadline comes from the item's shelf rather than from the commodity, and
            // is formatted by DateUtils.
            String pickTime = DateUtils.times_m_d_h_s(groupBuyGoods.getShelf().getPickupTime());
            Glide.with(context).load(commodityBean.getPic()).dontAnimate().error(R.drawable.image_download_fail_icon).into(holder.imageLeft);
            holder.goodsName.setText(commodityBean.getName());
            holder.goodsWeight.setText(commodityBean.getSpec());
            // The selling price is shown without a currency sign, while the original price on the
            // line below gets a "¥" prefix.
            holder.goodsPrice.setText("" + commodityBean.getSellPrice());

            holder.goodsPickTime.setText("提货时间：" + pickTime + "前提货");

            holder.goodsCount.setText("x" + groupBuyGoods.getNum());
            holder.goodsOldPrice.setText("¥" + commodityBean.getInitPrice());

            holder.goodsOldPrice.getPaint().setAntiAlias(true);
            // The strike-through flag marks the original price as replaced by the selling price.
            holder.goodsOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            return view;
        }

        /**
         * Stores the caller's list itself rather than a copy, then notifies the list view so it
         * rebuilds its rows.
         */
        public void setData(ArrayList<GroupBuyGoods> list) {
            mDatas = list;
            notifyDataSetChanged();

        }

        /**
         * Looks up a row's child views once, when the row is inflated, so that getView on a
         * recycled row needs no further findViewById calls.
         */
        class ViewHolder {
            TextView goodsName, goodsWeight, goodsPrice, goodsOldPrice, goodsPickTime, goodsCount;

            ImageView imageLeft;

            ViewHolder(View view) {
                imageLeft = view.findViewById(R.id.home_imageleft);
                goodsName = view.findViewById(R.id.home_goods_name);
                goodsWeight = view.findViewById(R.id.home_goods_weight);

                goodsPrice = view.findViewById(R.id.tv_goodsprice);

                goodsOldPrice = view.findViewById(R.id.home_goods_oldprice);

                goodsPickTime = view.findViewById(R.id.tv_goods_picktime);

                goodsCount = view.findViewById(R.id.tv_count);

            }
        }
    }

}
