/*
 * Shows the order-confirmation screen for a group-buying pre-order passed in the launching intent,
 * loads the user's pickup point, and lets the user create the order and continue to the cashier
 * screen. onCreate reads the PreOrderBean, binds the views, registers the payment receiver and
 * starts the pickup-point request, whose success fills the screen through showData. The order
 * button runs showDialog, then toCreatOrder, afterGetData and toPayPage. The pickup-store text
 * dials the pickup point, after the phone permission is granted if needed. A "PAY_RESULT"
 * broadcast closes the screen, and myPickPoint and pickpoint_phone stay null until the pickup
 * lookup succeeds.
 */
package com.briretia.weichat.ui.groupBuying;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.area.MyPickPoint;
import com.briretia.weichat.bean.groupbuy.CommodityBean;
import com.briretia.weichat.bean.groupbuy.CreateOrderBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.groupbuy.PreOrderBean;
import com.briretia.weichat.fragment.groupBuying.EventSend;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ViewPiexlUtil;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.ListViewForScrollView;
import com.briretia.weichat.view.RoundCornerDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for its own title, order and store views itself, and gets the permission
 * callbacks that PermissionUtil forwards while it asks to dial.
 */
public class GoodsOrderConfirmActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    public static final String TAG = "GoodsOrderConfirmActivity";

    private ImageView ivTitleLeft;
    private Button btOrder;
    private TextView tvTitle, tvPickStore, tvName, tvPhone, tvAddress;
    private ListViewForScrollView lvCart;
    private WareOrderAdapter wareOrderAdapter;
    private boolean isVisible;
    private Context context;
    private LayoutInflater mInflater;
    private ScrollView mScrollView;
    /**
     * Pre-order taken from the intent extra "preOrder". showData and showDialog read it without a
     * null check, so the launching intent must supply it.
     */
    private PreOrderBean preOrderBean;
    /**
     * Assigned only when the pickup lookup returns code 1 with data. showDialog returns early
     * while it is null, so ordering is blocked until the lookup succeeds.
     */
    private MyPickPoint myPickPoint;
    /**
     * Copied from the pickup point in showData. call() does nothing while it is still null.
     */
    private String pickpoint_phone;
    /**
     * Result of the last successful order creation, passed on to afterGetData.
     */
    private CreateOrderBean createOrderBean;
    /**
     * Created once in initMyBroadcastReceiver, registered for "PAY_RESULT" and unregistered in
     * onDestroy.
     */
    private PayStateReceiver payStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsorderconfirm);
        context = this;
        mInflater = LayoutInflater.from(this);
        getIntent();
        // Read before initUI and initData because the request callback later builds the goods list
        // and totals from it.
        preOrderBean = (PreOrderBean) getIntent().getSerializableExtra("preOrder");
        initUI();
        // Registers the payment receiver and the click listeners before any network work starts.
        initEvent();

        // The screen stays mostly empty until this request succeeds and calls showData.
        initData();
    }

    /**
     * Shows a progress dialog, then asks the server for the pickup point whose id is stored on the
     * current user. Both callbacks dismiss the dialog, so it never outlives the request.
     */
    private void initData() {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        String id = coreManager.getSelf().getPickupId();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        HttpUtils.get().url(coreManager.getConfig().GET_PICKUP_BY_ID)
                .params(params)
                .build()
                .execute(new BaseCallback<MyPickPoint>(MyPickPoint.class) {
                    @Override
                    public void onResponse(ObjectResult<MyPickPoint> result) {

                        DialogHelper.dismissProgressDialog();

                        // Success needs result code 1 and a non-null body. Anything else shows the
                        // server's message, or a generic server error when that message is empty.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            myPickPoint = result.getData();
                            showData(myPickPoint);
                        } else {
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Transport failures get a network-error toast, and myPickPoint stays
                        // null.
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void initEvent() {
        initMyBroadcastReceiver();
        ivTitleLeft.setOnClickListener(this);
        btOrder.setOnClickListener(this);
        tvPickStore.setOnClickListener(this);
    }

    /**
     * Builds the receiver only if none exists yet, then registers it for the single action
     * "PAY_RESULT". It is called once from onCreate, matching the single unregister in onDestroy.
     */
    private void initMyBroadcastReceiver() {
        if (payStateReceiver == null) {
            payStateReceiver = new PayStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_RESULT");
        registerReceiver(payStateReceiver, intentFilter);
    }

    private void initUI() {
        findView();
        initActionbar();
    }

    /**
     * Order-summary views, bound in findView and filled in showData.
     */
    TextView goodstype_num, number_tv;
    TextView tv_payprice_value, tv_needpayprice_value, tv_goodstotalprice;
    EditText et_remark;

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        btOrder = (Button) findViewById(R.id.bt_order);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPickStore = (TextView) findViewById(R.id.tv_store);
        mScrollView = (ScrollView) findViewById(R.id.sv_packagedetial);
        lvCart = (ListViewForScrollView) findViewById(R.id.lv_cart);
        goodstype_num = (TextView) findViewById(R.id.tv_goodstype_num);
        number_tv = (TextView) findViewById(R.id.number_tv);
        tv_payprice_value = (TextView) findViewById(R.id.tv_payprice_value);
        tv_needpayprice_value = (TextView) findViewById(R.id.tv_needpayprice_value);
        tv_goodstotalprice = (TextView) findViewById(R.id.tv_goodstotalprice);
        et_remark = (EditText) findViewById(R.id.et_remark);
    }

    /**
     * Fills the pickup block and the order summary. The receiver's name and phone come from the
     * current user, while the location, store name and dial number come from the pickup point.
     */
    private void showData(MyPickPoint myPickPoint) {
        String name = coreManager.getSelf().getNickName();
        String phone = coreManager.getSelf().getTelephone();
        tvName.setText("收货人：" + name);
        tvPhone.setText(phone);
        String pickpoint_name = myPickPoint.getName();
        String pickpoint_location = myPickPoint.getLocation();
        tvAddress.setText("提货地点：" + pickpoint_location);
        pickpoint_phone = myPickPoint.getPhone();
        // The phone icon is drawn at the right end of the store text, which is also the view that
        // dials the pickup point when tapped.
        Drawable drawable = getResources().getDrawable(R.drawable.dianhua);
        //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable.setBounds(0, 0, ViewPiexlUtil.dp2px(this, 16), ViewPiexlUtil.dp2px(this, 16));
        tvPickStore.setCompoundDrawables(null, null, drawable, null);
        tvPickStore.setText("自提点：" + pickpoint_name);

        // The adapter is built only here, so the goods list appears only after the pickup lookup
        // succeeds.
        wareOrderAdapter = new WareOrderAdapter(this);
        ArrayList<GroupBuyGoods> groupBuyGoodslist = preOrderBean.getGroupBuyGoodslist();
        wareOrderAdapter.setData(groupBuyGoodslist);
        lvCart.setAdapter(wareOrderAdapter);
        goodstype_num.setText("商品种类：" + preOrderBean.getCommodityType());
        number_tv.setText("商品数量：" + preOrderBean.getCommodityNum());
        // The total comes from getTotalPrice, while the pay and need-to-pay fields both show
        // getNeedPayPrice.
        tv_goodstotalprice.setText(preOrderBean.getTotalPrice());
        tv_payprice_value.setText(preOrderBean.getNeedPayPrice());
        tv_needpayprice_value.setText(preOrderBean.getNeedPayPrice());

        // Returns the scroll view to the top after the list and the texts have been filled.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * 初始actionbar
     */
    private void initActionbar() {
        // Hides the support action bar; the layout's own title views act as the header.
        getSupportActionBar().hide();
        tvTitle.setText("确认订单");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so it no longer receives broadcasts after
        // the activity is gone.
        unregisterReceiver(payStateReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: back closes the screen, the order button opens the confirmation
        // dialog, and the store text starts dialing.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_order:
                showDialog();
                break;
            case R.id.tv_store:
                callOperation();
                break;
            default:
                break;
        }
    }

    /**
     * Dials at once when CALL_PHONE is already held. Otherwise it asks for it with request code 1,
     * and onPermissionsGranted dials once every requested permission is granted.
     */
    private void callOperation() {
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CALL_PHONE)) {
            try {
                call();
            } catch (Exception e) {
                String error = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, error);
                // A dialing failure shows the call-failed toast and sends the same message with
                // the exception to Reporter.
                Reporter.post(error, e);
            }
        } else {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionUtil, which reports back through onPermissionsGranted
        // or onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermanentlyDenied) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Dials only when every requested permission was granted; a partial grant does nothing.
        if (isAllGranted) {
            try {
                call();
            } catch (Exception e) {
                String error = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, error);
                Reporter.post(error, e);
            }
        }
    }

    /**
     * Opens the dialer with "tel:" plus the pickup phone prefilled through ACTION_DIAL, leaving
     * the user to place the call. It returns silently if showData has not yet stored a number.
     */
    private void call() {
        if (pickpoint_phone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + pickpoint_phone);
        intent.setData(data);
        startActivity(intent);
    }


    /**
     * Shows a rounded confirmation dialog with the pickup location, store name and pickup time.
     * Confirm dismisses it and creates the order, while cancel only dismisses it.
     */
    private void showDialog() {
        // Returns while the pickup lookup has not succeeded, so tapping the order button early has
        // no effect.
        if (myPickPoint == null) {
            return;
        }
        View view = View.inflate(context, R.layout.dialog_two_btn_orderconfirm, null);
        RoundCornerDialog dialog = new RoundCornerDialog(context, view);
        dialog.show();
        // Touching outside does not close the dialog, so it ends only through confirm or cancel.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvaddress_deatil_value, tv_pickstore_value, tv_pickstime_value, tv_cancel, tv_confirm;
        tvaddress_deatil_value = (TextView) view.findViewById(R.id.tv_address_detail1_value);
        tv_pickstore_value = (TextView) view.findViewById(R.id.tv_pickstore_value);
        tv_pickstime_value = (TextView) view.findViewById(R.id.tv_pickstime_value);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        tvaddress_deatil_value.setText(myPickPoint.getLocation());
        tv_pickstore_value.setText(myPickPoint.getName());

        // The shown pickup time comes from the first goods item's shelf only, so the goods list
        // must hold at least one item with a shelf.
        String pickupTimeStr = DateUtils.times_m_d_h_s(preOrderBean.getGroupBuyGoodslist().get(0).getShelf().getPickupTime());
        tv_pickstime_value.setText(pickupTimeStr + "提货");

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the request starts, so the progress dialog shown by
                // toCreatOrder is not stacked on this one.
                dialog.dismiss();
                toCreatOrder();

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows a progress dialog and posts the whole goods list, serialized to JSON by fastjson under
     * "commoditys", together with the trimmed remark and the access token.
     */
    private void toCreatOrder() {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        String goodslist = JSON.toJSONString(preOrderBean.getGroupBuyGoodslist());
        Log.e("commoditys", goodslist);
        String remark = et_remark.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("commoditys", goodslist);
        params.put("remark", remark);

        HttpUtils.post().url(coreManager.getConfig().ORDER_CREATE)
                .params(params)
                .build()
                .execute(new BaseCallback<CreateOrderBean>(CreateOrderBean.class) {
                    @Override
                    public void onResponse(ObjectResult<CreateOrderBean> result) {

                        DialogHelper.dismissProgressDialog();

                        if (result.getResultCode() == 1) {
                            // Code 1 posts an EventSend "checkoutsuccess" on the default EventBus
                            // before opening payment, so subscribers hear of the order even if the
                            // returned data is null.
                            EventBus.getDefault().post(new EventSend("checkoutsuccess"));
                            createOrderBean = result.getData();
                            afterGetData(createOrderBean);

                        } else {
                            // As in initData, it shows the server message if there is one, or a
                            // generic server error otherwise.
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Moves to payment only when the response carried order data; a null body leaves the user on
     * this screen.
     */
    private void afterGetData(CreateOrderBean createOrderBean) {
        if (createOrderBean != null) {
            String orderNo = createOrderBean.getOrderNo();
            double toPaid = createOrderBean.getToPaid();
            toPayPage(orderNo, toPaid);
        }
    }

    /**
     * Wraps the order number and amount in an OrderPayBean with order type "1", then opens
     * CashierDeskActivity with it under "orderpay". This screen stays open until the "PAY_RESULT"
     * broadcast finishes it.
     */
    private void toPayPage(String orderNo, double toPaid) {
        Intent intent = new Intent(this, CashierDeskActivity.class);
        OrderPayBean orderPayBean = new OrderPayBean();
        orderPayBean.setOrderNo(orderNo);
        orderPayBean.setToPaid(toPaid);
        orderPayBean.setOrderType("1");

        intent.putExtra("orderpay", orderPayBean);
        startActivity(intent);
    }


    /**
     * List adapter for the ordered goods, one row per GroupBuyGoods, showing the commodity
     * picture, name, spec, prices, count and pickup time.
     */
    class WareOrderAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<GroupBuyGoods> mDatas;

        public WareOrderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference and tells the ListView to redraw.
         */
        public void setData(ArrayList<GroupBuyGoods> mDatas) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView shows no rows before setData.
            if (mDatas != null && mDatas.size() > 0) {
                return mDatas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows: it inflates and tags a ViewHolder only when no view is supplied, and
            // otherwise reuses the holder stored in the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_order_retailgoods, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GroupBuyGoods groupBuyGoods = mDatas.get(position);
            CommodityBean commodity = mDatas.get(position).getCommodity();
            // Each item must have a non-null commodity and shelf, because both are read without
            // checks.
            String pickupTimeStr = DateUtils.times_m_d_h_s(groupBuyGoods.getShelf().getPickupTime());

            // Glide loads the picture without a fade and shows the download-failure icon on error.
            Glide.with(context)
                    .load(commodity.getPic())
                    .dontAnimate()
                    .error(R.drawable.image_download_fail_icon)
                    .into(viewHolder.imageLeft);
            viewHolder.goodsName.setText(commodity.getName());
            viewHolder.goodsWeight.setText(commodity.getSpec());
            // The sell price is turned into text by concatenating it with an empty string, without
            // a currency sign, unlike the original price below.
            viewHolder.goodsPrice.setText(commodity.getSellPrice() + "");

            viewHolder.goodsPickTime.setText("提货时间：" + pickupTimeStr + "前提货");
            // Shows the quantity as "x" plus the count, so a count of 3 reads "x3".
            viewHolder.goodsCount.setText("x" + groupBuyGoods.getNum());
            viewHolder.goodsOldPrice.setText("¥" + commodity.getInitPrice());
            viewHolder.goodsOldPrice.getPaint().setAntiAlias(true);
            // Draws the original price with a strike-through line.
            viewHolder.goodsOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            return convertView;
        }

        /**
         * Holds the row's views found once in the constructor, so recycled rows skip repeated
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView imageLeft;
            TextView goodsName;
            TextView goodsWeight;
            TextView goodsPrice;
            TextView goodsPickTime;
            TextView goodsCount;
            TextView goodsOldPrice;

            ViewHolder(View view) {
                imageLeft = (ImageView) view.findViewById(R.id.home_imageleft);
                goodsName = (TextView) view.findViewById(R.id.home_goods_name);
                goodsWeight = (TextView) view.findViewById(R.id.home_goods_weight);
                goodsPrice = (TextView) view.findViewById(R.id.tv_goodsprice);

                goodsOldPrice = (TextView) view.findViewById(R.id.home_goods_oldprice);
                goodsPickTime = (TextView) view.findViewById(R.id.tv_goods_picktime);
                goodsCount = (TextView) view.findViewById(R.id.tv_count);
            }
        }

    }

    /**
     * Closes the confirmation screen when a payment-result broadcast arrives, so going back from
     * payment does not return here.
     */
    private class PayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.e("DDD");
            // The registered filter admits only "PAY_RESULT", and this check also guards against
            // any other action reaching the receiver.
            if (intent.getAction().equals("PAY_RESULT")) {
                finish();
            }
        }
    }
}
