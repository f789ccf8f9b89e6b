/*
 * Shows the user's group-buying cart as a pull-to-refresh list and keeps a selected subset of its
 * rows for checkout or deletion. Cart rows come from a GET request into groupBuyGoodsList. Taps
 * reported by the adapter either send a +1 or -1 quantity change to the server or, in edit mode,
 * add rows to or remove them from resultList. Most changes to the selection or to quantities run
 * setAllPrice, which totals the selected rows, updates the price label, then stores and posts cart
 * counts through initShoppingCartNum. The bottom bar switches between a checkout bar, which opens
 * order confirmation with the selection, and a delete bar, which removes the selected rows on the
 * server.
 */
package com.briretia.weichat.fragment.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.GroupBuyingCarAdapter;
import com.briretia.weichat.bean.groupbuy.CartBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.bean.groupbuy.PreOrderBean;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.groupBuying.GoodsOrderConfirmActivity;
import com.briretia.weichat.util.MyBigDecimal;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupBuyingCarFragment extends EasyFragment {

    private Context mContext;
    ImageView ivTitleLeft;
    TextView edit_tv;
    PullToRefreshListView pull_refresh_list;
    TextView load_fragment;
    RelativeLayout jiesuang_rl;
    TextView all_select_tv;
    TextView all_price_tv;
    ImageView select_iv;
    TextView pay_tv;
    /**
     * All cart rows in display order; the adapter is built with this same list and later set to it
     * again in showData.
     */
    ArrayList<GroupBuyGoods> groupBuyGoodsList=new ArrayList<>();
    /**
     * Selected rows, holding the same objects as groupBuyGoodsList so that remove, contains and
     * removeAll can match them; each selected row also has state 1.
     */
    ArrayList<GroupBuyGoods> resultList=new ArrayList<>();
    GroupBuyingCarAdapter adapter;
    /**
     * Double sum of the selected rows' prices; totalPrice is its formatted form, shown after the ¥
     * sign and sent on checkout.
     */
    double price=0;
    private LinearLayout ll_all_selected;
    BigDecimal totalPrice;
    /**
     * Tap counter for the checkout bar's select-all: odd counts select every row, even counts
     * clear the selection. select1 does the same for the delete bar.
     */
    int select=0;
    RelativeLayout delet_rl;
    TextView all_deletselect_tv;
    private LinearLayout ll_all_selected_delete;
    int select1=0;
    ImageView all_deletselect_iv;
    TextView delet_tv;
    /**
     * allNam is the summed quantity of the selected rows, set by setAllPrice and passed on
     * checkout as the order's commodity count.
     */
    int allNam,allType;
    /**
     * True while the delete bar is shown in place of the checkout bar.
     */
    boolean isEdit=false;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_groupbuyingcar;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirstCreate) {
        // initView must run before initData, because showData uses the adapter that initView
        // creates.
        mContext=getActivity();
        initView();
        initData();
        all_price_tv.setText("¥0.00");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, before the views exist, so an event can arrive while the view
        // fields are still null; helloEventBus checks each one for that reason.
        EventBus.getDefault().register(this);
    }

    /**
     * An event with any other name, or checkoutsuccess with nothing selected, just reloads the
     * cart. In every case the selection, price label, select-all icons and edit mode are then
     * reset at once, without waiting for the network.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(EventSend message){
        if (message.getName().equals("checkoutsuccess") && resultList.size() > 0){
            // The shelfIds string is built when the request is made, before the selection is
            // cleared below, so the request carries the rows selected at checkout.
            // The cart is reloaded once the delete has answered.
            deleteShoppingCart(true);
        } else {
            //获取
            initData();
        }
        price=0;
        resultList.clear();
        totalPrice = MyBigDecimal.format(price);
        if (all_price_tv != null) {
            all_price_tv.setText("¥"+totalPrice);
        }
        if (all_deletselect_iv != null) {
            all_deletselect_iv.setSelected(false);
        }
        if (select_iv != null) {
            select_iv.setSelected(false);
        }

        if (edit_tv != null){
            edit_tv.setText("编辑");
            isEdit=false;
        }

        if (delet_rl != null){
            delet_rl.setVisibility(View.GONE);
        }

        if (jiesuang_rl != null){
            jiesuang_rl.setVisibility(View.VISIBLE);
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    public void initData() {
        getCartList();
    }

    private CartBean cartBean;
    /**
     * Fetches the cart for the current access token. On any other result code, the server message
     * is shown, or a generic error text when that message is empty.
     */
    private void getCartList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.get().url(coreManager.getConfig().GET_CART)
                .params(params)
                .build()
                .execute(new BaseCallback<CartBean>(CartBean.class) {

                    @Override
                    public void onResponse(ObjectResult<CartBean> result) {
                        if (result.getResultCode() == 1) {
                            cartBean=result.getData();
                            // The list is cleared only on success, so a failed reload keeps the
                            // current rows on screen.
                            groupBuyGoodsList.clear();
                            showData();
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
                        ToastUtil.showNetError(mContext);
                    }
                });

    }

    /**
     * Does nothing when the response carried no data object; otherwise it appends the rows to the
     * just-cleared list and refreshes the stored cart counts.
     */
    private void showData() {
        if(cartBean!=null){
            groupBuyGoodsList.addAll(cartBean.getCommodityVo());
            adapter.setData(groupBuyGoodsList);
            adapter.notifyDataSetChanged();
            initShoppingCartNum();
        }
    }

    private void initView() {
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        edit_tv = (TextView) findViewById(R.id.edit_tv);
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        load_fragment = (TextView) findViewById(R.id.load_fragment);
        jiesuang_rl = (RelativeLayout) findViewById(R.id.jiesuang_rl);
        all_select_tv = (TextView) findViewById(R.id.all_select_tv);
        all_price_tv = (TextView) findViewById(R.id.all_price_tv);
        pay_tv = (TextView) findViewById(R.id.pay_tv);
        select_iv = (ImageView) findViewById(R.id.select_iv);
        select_iv.setSelected(false);
        ll_all_selected = (LinearLayout) findViewById(R.id.ll_all_selected);
        delet_rl = (RelativeLayout) findViewById(R.id.delet_rl);
        all_deletselect_tv = (TextView) findViewById(R.id.all_deletselect_tv);
        ll_all_selected_delete = (LinearLayout) findViewById(R.id.ll_all_selected_delete);
        delet_tv = (TextView) findViewById(R.id.delet_tv);
        delet_tv.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        pay_tv.setOnClickListener(this);
        edit_tv.setOnClickListener(this);
        edit_tv.setOnClickListener(this);
        ll_all_selected.setOnClickListener(this);
        ll_all_selected_delete.setOnClickListener(this);
        all_deletselect_iv = (ImageView) findViewById(R.id.all_deletselect_iv);
        all_deletselect_iv.setSelected(false);

        adapter=new GroupBuyingCarAdapter(getContext(),groupBuyGoodsList);
        // The adapter reports each row tap here; the isEdit parameter is the adapter's value and
        // shadows the field. Outside edit mode the tap changes the quantity on the server, and a
        // decrement is sent only while the row's count is at least 1. In edit mode, isSaved says
        // whether the row became checked, which adds it to or removes it from resultList and sets
        // its state to 1 or 0.
        adapter.setAddListner(new GroupBuyingCarAdapter.OnAddListner() {
            @Override
            public void add(boolean addOrRemove, int position, boolean isEdit, boolean isSaved) {
                if(!isEdit){
                    if(addOrRemove){
                        addToCart(groupBuyGoodsList.get(position).getShelf().getId(),"+1",true,position);
                    }else{
                        if(groupBuyGoodsList.get(position).getNum()>=1){
                            addToCart(groupBuyGoodsList.get(position).getShelf().getId(),"-1",false,position);
                        }
                    }
                }else{
                    AppLog.e(" EEE "+position+" "+isSaved);
                    if(isSaved){
                        resultList.add(groupBuyGoodsList.get(position));
                        groupBuyGoodsList.get(position).setState(1);
                    }else{
                        resultList.remove(groupBuyGoodsList.get(position));
                        groupBuyGoodsList.get(position).setState(0);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs after either branch, so the label follows the selection at once; the
                // quantity branch recomputes again when its response arrives.
                setAllPrice(resultList);
            }
        });
        pull_refresh_list.setAdapter(adapter);
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }


    /**
     * Sums quantities over all rows and over the selected rows. For example, rows with quantities
     * 2 and 3, with only the first selected, give 5 and 2. Both totals are written to the
     * ShoppingCart preferences and posted as an EventShoppingCart.
     */
    private void initShoppingCartNum() {
        AppLog.e("RRRE "+groupBuyGoodsList.size());
        int shoppingcartnum=0;
        for (int i=0;i<groupBuyGoodsList.size();i++){
            shoppingcartnum=shoppingcartnum+groupBuyGoodsList.get(i).getNum();
        }
        int shoppingcartresulnum=0;
        for (int i=0;i<resultList.size();i++){
            shoppingcartresulnum=shoppingcartresulnum+resultList.get(i).getNum();
        }
        AppLog.e("RRRE1 "+shoppingcartnum+"  "+shoppingcartresulnum);
        CommonSp sharedPreferences=new CommonSp(getContext(),"ShoppingCart");
        sharedPreferences.setValue("ShoppingCartNum",shoppingcartnum);
        sharedPreferences.setValue("ShoppingCartresulNum",shoppingcartresulnum);
        EventBus.getDefault().post(new EventShoppingCart(shoppingcartnum,shoppingcartresulnum));
    }

    /**
     * Deletes every selected row in one request, with the shelf ids joined by commas: ids a and b
     * build ",a,b", which is trimmed to "a,b". Callers must keep resultList non-empty, since
     * substring(1) on an empty string throws. On result code 1 the rows are removed locally, and
     * the selection, edit mode and totals are reset. reload fetches a fresh cart after any
     * response, but not after a network error.
     */
    private void deleteShoppingCart(boolean reload) {
        Map<String, String> params = new HashMap<>();
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<resultList.size();i++){
            stringBuffer.append(","+resultList.get(i).getShelf().getId());
        }
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("shelfIds", stringBuffer.toString().substring(1));

        HttpUtils.get().url(coreManager.getConfig().DELETESHOPPINGCAT)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        AppLog.e("YYYY"+result.getResultCode());
                        if (result.getResultCode() == 1) {
                            // In the checkoutsuccess path, helloEventBus has already cleared
                            // resultList when this runs, so nothing is removed here and the reload
                            // is what refreshes the list.
                            groupBuyGoodsList.removeAll(resultList);
                            adapter.notifyDataSetChanged();
                            resultList.clear();
                            select_iv.setSelected(false);
                            all_deletselect_iv.setSelected(false);
                            isEdit=false;
                            edit_tv.setText("编辑");
                            delet_rl.setVisibility(View.GONE);
                            jiesuang_rl.setVisibility(View.VISIBLE);
                            setAllPrice(resultList);
                        }
                        if (reload) {
                            initData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("YYYY"+   e.getMessage());
                    }
                });

    }
    /**
     * Deletes one row by shelf id. It only clears the select-all icons and recomputes totals,
     * because addToCart removes the row from the local lists itself.
     */
    private void deleteSingleShoppingCart(String shelfId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("shelfIds", shelfId);

        HttpUtils.get().url(coreManager.getConfig().DELETESHOPPINGCAT)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        AppLog.e("YYYY"+result.getResultCode());
                        if (result.getResultCode() == 1) {
                            select_iv.setSelected(false);
                            all_deletselect_iv.setSelected(false);
                            setAllPrice(resultList);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("YYYY"+   e.getMessage());
                    }
                });

    }
    /**
     * Sends a quantity change of "+1" or "-1" for one shelf id; addOrRemove tells the response
     * handler which way to update the row.
     */
    private void addToCart(String shelfId,String nam,boolean addOrRemove,int position) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("shelfId", shelfId);
        params.put("num", nam);
        final GroupBuyGoods goods = groupBuyGoodsList.get(position);
        HttpUtils.get().url(coreManager.getConfig().ADD_GOODS)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        AppLog.e("EEEEE"+result.getResultCode());
                        // The local quantity changes only after the server returns result code 1,
                        // so a failed request leaves the list as it was. The row was captured at
                        // tap time and is updated by reference when the response arrives.
                        if (result.getResultCode() == 1) {
                            if(addOrRemove){
                                goods.setNum(goods.getNum()+1);
                            }else {
                                // A decrement that would drop below 1 removes the row. Quantity 1
                                // gives 0, so the row is unselected, deleted on the server with a
                                // second request and dropped locally; quantity 3 simply becomes 2.
                                if((goods.getNum()-1)<1){
                                    if(resultList.contains(goods)){
                                        resultList.remove(goods);
                                    }
                                    deleteSingleShoppingCart(goods.getShelf().getId());
                                    groupBuyGoodsList.remove(goods);
                                }else{
                                    goods.setNum(goods.getNum()-1);
                                }

                            }
                            adapter.notifyDataSetChanged();
                            setAllPrice(resultList);
                        } else {
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(getContext(), result.getResultMsg());
                            } else {
                                ToastUtil.showToast(getContext(), R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE"+   e.getMessage());
                        ToastUtil.showNetError(getContext());
                    }
                });

    }

    /**
     * Totals quantity times sell price over the given list, which every caller passes as
     * resultList. Example: 2 items at 9.9 and 1 at 5 give 24.8, with allNam 3. The double is
     * formatted through MyBigDecimal for the label, and the cart counts are refreshed at the end.
     */
    private void setAllPrice(List<GroupBuyGoods> resultList) {
        price=0;
        allNam=0;
        for (int i=0;i<resultList.size();i++){
            price=price+(resultList.get(i).getNum()*resultList.get(i).getCommodity().getSellPrice());
            allNam=allNam+resultList.get(i).getNum();
        }
         totalPrice = MyBigDecimal.format(price);
        all_price_tv.setText("¥"+totalPrice);
        AppLog.e("RRRR setAllPrice ");
        initShoppingCartNum();
    }

    /**
     * Opens order confirmation with the selected rows and does nothing when none are selected.
     * commodityType is the number of selected rows; commodityNum is their summed quantity.
     */
    private void toOrderConfirm(String price,String prices,int commodityNum) {
        if (resultList.size() < 1) {
            return;
        }
        PreOrderBean preOrder = new PreOrderBean();
        preOrder.setGroupBuyGoodslist(resultList);
        preOrder.setCommodityNum(commodityNum);
        preOrder.setCommodityType(resultList.size());
        preOrder.setNeedPayPrice(prices);
        preOrder.setTotalPrice(price);
        Intent intent = new Intent(getContext(), GoodsOrderConfirmActivity.class);
        intent.putExtra("preOrder", preOrder);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_left:
                getActivity().finish();
                break;
            // Both directions clear the selection. Leaving edit mode also recomputes the totals,
            // which become zero, and brings the checkout bar back.
            case R.id.edit_tv:
                if(isEdit){
                    isEdit=!isEdit;
                    edit_tv.setText("编辑");
                    removeAllSelect();
                    setAllPrice(resultList);
                    delet_rl.setVisibility(View.GONE);
                    jiesuang_rl.setVisibility(View.VISIBLE);
                }else{
                    isEdit=!isEdit;
                    edit_tv.setText("完成");
                    removeAllSelect();
                    delet_rl.setVisibility(View.VISIBLE);
                    jiesuang_rl.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_all_selected:
                select++;
                // The counter's parity decides the action, not the icon's state. Other paths that
                // clear the icon do not reset the counter.
                if (select % 2 == 1) {
                    select_iv.setSelected(true);
                    allSelect();
                    setAllPrice(resultList);
                } else {
                    select_iv.setSelected(false);
                    removeAllSelect();
                    setAllPrice(resultList);
                }
                break;
            case R.id.ll_all_selected_delete:
                select1++;
                if (select1 % 2 == 1) {
                    all_deletselect_iv.setSelected(true);
                    allSelect();
                    setAllPrice(resultList);
                } else {
                    all_deletselect_iv.setSelected(false);
                    removeAllSelect();
                    setAllPrice(resultList);
                }
                break;
            // The bars switch back at once, before any delete response; isEdit and the button text
            // are reset only on a successful response. With nothing selected, no request is sent.
            case R.id.delet_tv:
                if (resultList.size() > 0) {
                    deleteShoppingCart(false);

                }

                delet_rl.setVisibility(View.GONE);
                jiesuang_rl.setVisibility(View.VISIBLE);

                break;
            case R.id.pay_tv:
                // The same formatted total is passed as both the total price and the amount to
                // pay.
                toOrderConfirm(totalPrice+"",totalPrice+"",allNam);
                break;
        }
    }

    /**
     * Marks every row selected and rebuilds resultList from the same objects, so a later removeAll
     * can match them.
     */
    private void allSelect() {
        for(int i=0;i<groupBuyGoodsList.size();i++){
            groupBuyGoodsList.get(i).setState(1);
        }
        resultList.clear();
        resultList.addAll(groupBuyGoodsList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every row and empties the selection; callers recompute the price themselves when
     * they need it.
     */
    private void removeAllSelect() {
        for(int i=0;i<groupBuyGoodsList.size();i++){
            groupBuyGoodsList.get(i).setState(0);
        }
        resultList.clear();
        adapter.notifyDataSetChanged();
    }
}
