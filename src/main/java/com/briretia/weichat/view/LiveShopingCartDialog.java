/*
 * Shows a bottom-anchored, paged list of goods for the current live stream, with a cart badge and
 * a button that opens the cart web page. onCreate registers with EventBus, builds the list and its
 * listeners, sizes the window and requests page 1. Pulling down resets to page 1 and clears the
 * list; pulling up fetches the next page only while the server reports one. A successful
 * response's items are appended to mlist, which the adapter displays, and its total fills the
 * badge. An item's add action opens LiveGoodsTypeDialog, whose success event comes back through
 * helloEventBus to update the badge; the registration is undone when the dialog's window detaches.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.LiveShopingCartListAdapter;
import com.briretia.weichat.bean.live.GoodsAddEvent;
import com.briretia.weichat.bean.live.LiveGoodsAddBean;
import com.briretia.weichat.bean.live.LiveGoodsListBean;
import com.briretia.weichat.bean.live.LiveInfoAndGoodsBean;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.DensityUtil;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveShopingCartDialog extends Dialog {

    private Context mContext;
    private TextView tv_badge;
    private RelativeLayout rl_tocart;
    private RecyclerView mBrowserRecycleView;
    private TextView mBrowserProvideTv;
    private String mId;
    private List<Item> mData;
    private final LiveInfoAndGoodsBean mLiveInfoAndGoodsBean;
    private LiveInfoAndGoodsBean.LiveInfoBean liveInfo;
    private int liveId;
    private LiveInfoAndGoodsBean.LiveInfoBean.LiveStationCodeBean liveStationCodeBean;
    private String liveStationCode;
    private String userId;

    public LiveShopingCartDialog(Context mContext, LiveInfoAndGoodsBean mLiveInfoAndGoodsBean) {
        super(mContext, R.style.BottomDialog);
        this.mContext = mContext;
        this.mLiveInfoAndGoodsBean = mLiveInfoAndGoodsBean;
    }

    private PullToRefreshListView pull_refresh_list;
    /**
     * Backing list handed to the adapter; setData appends to it and the pull-down handler clears
     * it, each followed by notifyDataSetChanged so the list view redraws.
     */
    List<LiveGoodsListBean.ListBean> mlist = new ArrayList<>();
    private LiveShopingCartListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_shoppingcart);
        // Registered so badge events arrive while the dialog is open; the matching unregister is
        // in onDetachedFromWindow, and without it the bus would keep this dialog referenced.
        EventBus.getDefault().register(this);

        // init runs before any request because initData and the cart URL need liveId,
        // liveStationCode and userId.
        init();
        pull_refresh_list = findViewById(R.id.pull_refresh_list);
        rl_tocart = findViewById(R.id.rl_tocart);
        tv_badge = findViewById(R.id.tv_badge);
        adapter = new LiveShopingCartListAdapter(mContext, mlist);
        pull_refresh_list.setAdapter(adapter);
        //设置下拉刷新上拉看载更多
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        rl_tocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
                // The query string is appended straight onto the configured base with no separator
                // added, so the base must already end where parameters can follow; type is always
                // 1.
                intent.putExtra("url", CoreManager.requireConfig(mContext).H5_SHOPINGCART + "uid=" + userId + "&sid=" + liveStationCode + "&type=1");
                mContext.startActivity(intent);
            }
        });
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //下拉刷新，上拉加载更多
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //每次下拉初始化数据
                currentPage = 1;
                // The list is cleared before the request, so it stays empty until page 1 returns.
                mlist.clear();
                adapter.notifyDataSetChanged();
                initData();      //加载网络数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasNextPage comes from the last successful response; before any response it is
                // false, so pulling up then only shows the no-more toast.
                if (hasNextPage) {
                    // For example, after page 1 returns 10 items with hasNextPage true, this asks
                    // for page 2 and setData appends it, giving 20 rows.
                    currentPage++;
                    initData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshView.onRefreshComplete(1000);
                }
            }
        });
        adapter.setOnAddlistner(new LiveShopingCartListAdapter.OnAddlistner() {
            @Override
            public void onAdd(LiveGoodsListBean.ListBean mlistBean) {
                // The quantity choice and the add request happen in the child dialog; this dialog
                // learns the result only through GoodsAddEvent.
                showChooseTypeDialog(mlistBean);
            }

        });
        adapter.setOnBuylistner(new LiveShopingCartListAdapter.OnBuylistner() {
            @Override
            public void onBuy(LiveGoodsListBean.ListBean mlistBean) {
            }
        });
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = DensityUtil.dip2px(mContext, 338);
        // Fixed at 338 by 422dp, both converted to pixels for the current screen density.
        lp.height = DensityUtil.dip2px(mContext, 422);
        w.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);   //此处可以设置dialog显示的位置
//设置窗口动画
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // The first page is requested last, after the adapter and tv_badge exist, because setData
        // writes to both.
        initData();
    }

    private void showChooseTypeDialog(LiveGoodsListBean.ListBean mlistBean) {
        LiveGoodsTypeDialog liveGoodsTypeDialog = new LiveGoodsTypeDialog(mContext, mlistBean, mLiveInfoAndGoodsBean);
        liveGoodsTypeDialog.show();
    }

    private void showChooseTypeDialog() {
    }

    private void init() {
        //获取直播相关信息
        liveInfo = mLiveInfoAndGoodsBean.getLiveInfo();
        liveId = liveInfo.getLiveId();
        liveStationCodeBean = liveInfo.getLiveStationCode();
        liveStationCode = liveStationCodeBean.getValue();
        userId = CoreManager.getSelf(mContext).getUserId();
    }

    /**
     * Set only by setData from the server's flag and read by the pull-up handler.
     */
    private boolean hasNextPage;
    private int currentPage = 1;
    /**
     * Sent as a request parameter string, so it is kept as text.
     */
    private String pageSize = "10";

    /**
     * Requests the page in currentPage with the user, station and live IDs; result code 1 hands
     * the data to setData, and any other code shows the server message.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        //商品列表
        params.put("currentPage", currentPage + "");
        params.put("pageSize", pageSize);
        params.put("uid", CoreManager.getSelf(mContext).getUserId());
        params.put("sid", liveStationCode);
        params.put("liveId", liveId + "");
        HttpUtils.get().url(CoreManager.requireConfig(mContext).LIVEGOODSLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<LiveGoodsListBean>(LiveGoodsListBean.class) {
                    @Override
                    public void onResponse(ObjectResult<LiveGoodsListBean> result) {
                        // The refresh indicator is stopped on both success and error, so a pull
                        // never stays spinning.
                        pull_refresh_list.onRefreshComplete();
                        if (result.getResultCode() == 1) {
                            setData(result.getData());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        pull_refresh_list.onRefreshComplete();
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }

    //设置数据
    private void setData(LiveGoodsListBean data) {
        // list must be non-null; when it is empty nothing is appended, but hasNextPage and the
        // badge are still updated.
        List<LiveGoodsListBean.ListBean> list = data.getList();  //直播商品列表；
        boolean pre = data.isHasNextPage();
        hasNextPage = pre;
        // The badge shows the server's total and is made visible even when the total is 0.
        int total = data.getTotal();  //购物车数量
        tv_badge.setText(total + "");
        tv_badge.setVisibility(View.VISIBLE);
        if (list.size() > 0) {
            //做适配器数据更改
            pull_refresh_list.setVisibility(View.VISIBLE);
            mlist.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    //添加购物物车
    private void addToCart(LiveGoodsListBean.ListBean mlistBean) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CoreManager.getSelf(mContext).getUserId());
        params.put("sid", liveStationCode);
        params.put("liveId", liveId + "");
        params.put("productId", mlistBean.getGoodsId());
        params.put("priceId", mlistBean.getPrice().get(0).getPriceId() + "");
        params.put("productAmount", 1 + "");
        HttpUtils.get().url(CoreManager.requireConfig(mContext).LIVEGOODSADD)
                .params(params)
                .build()
                .execute(new BaseCallback<LiveGoodsAddBean>(LiveGoodsAddBean.class) {
                    @Override
                    public void onResponse(ObjectResult<LiveGoodsAddBean> result) {
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "加入购物车成功");
                            int count = result.getData().getCount();
                            tv_badge.setText(count + "");
                            tv_badge.setVisibility(View.VISIBLE);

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

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventbus接受回调
     *
     * @param msgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(GoodsAddEvent msgEvent) {
        int count = msgEvent.getCount();
        tv_badge.setText(count + "");
        tv_badge.setVisibility(View.VISIBLE);
    }
}
