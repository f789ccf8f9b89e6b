/*
 * Shows one category's group-buy goods as a server-fetched list, twenty per page, with
 * pull-to-refresh. onActivityCreated builds the views and adapter, then requests page 0. Pull-down
 * clears the list and starts again at page 0, while pull-up asks for the next page, and each
 * response's items are appended to groupBuyGoods, which the adapter reads directly. Tapping a row
 * opens the detail screen by shelf id. The adapter's add callback runs addToCart, which raises a
 * locally stored cart count and announces it on EventBus.
 */
package com.briretia.weichat.fragment.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.GoodsListAdapter;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.groupBuying.GroupBuyGoodDetialActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GoodsListFragment1 extends EasyFragment {

    GoodsListAdapter adapter;
    PullToRefreshListView mListView;
    TextView loadFragment;
    /**
     * Zero-based page number sent with each request; pull-down resets it to 0 and pull-up advances
     * it by one.
     */
    int pageIndex = 0;
    private Context mContext;
    List<String> list = new ArrayList<>();

    private String categoryId;
    /**
     * The adapter is built over this same list, so additions and clears appear once
     * notifyDataSetChanged is called.
     */
    private List<GroupBuyGoods> groupBuyGoods = new ArrayList<>();


    public GoodsListFragment1() {
    }

    /**
     * Also stores categoryId in the arguments, so onCreate can read it back when the system
     * recreates the fragment through the empty constructor.
     */
    public GoodsListFragment1(String categoryId){
        this.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
        }
        // Registered here and unregistered in onDestroy, so the bus holds no reference to the
        // fragment after it is destroyed.
        EventBus.getDefault().register(this);
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(String event) {

    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_goodslist;
    }


    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isReload) {
        // initView must run first, because the request callbacks use mListView and the adapter it
        // creates.
        initView();
        intData();
    }

    private void intData() {
        // Both callbacks dismiss this dialog and end the pull-to-refresh animation, so neither
        // stays up after a reply or failure.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("categoryId", categoryId);
        map.put("pageSize", "20");
        map.put("pageIndex", "" + pageIndex);
        HttpUtils.get().url(coreManager.getConfig().GROUPBUY_GOODSLIST)
                .params(map)
                .build()
                .execute(new ListCallback<GroupBuyGoods>(GroupBuyGoods.class) {
                    @Override
                    public void onResponse(ArrayResult<GroupBuyGoods> result) {
                        mListView.onRefreshComplete();
                        DialogHelper.dismissProgressDialog();
                        // Only result code 1 counts as success; any other code ends loading with
                        // no message and leaves the list unchanged.
                        if (result.getResultCode() == 1) {
                            if (result.getData() != null) {
                                setDate(result.getData());
                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mListView.onRefreshComplete();
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    private void initView() {
        mListView = findViewById(R.id.pull_refresh_list);

        loadFragment = findViewById(R.id.load_fragment);

        adapter = new GoodsListAdapter(getContext(), groupBuyGoods);
        mListView.setAdapter(adapter);
        // The adapter reports an add tap here, and the static addToCart does the request, so other
        // screens can reuse it.
        adapter.setElistner(new GoodsListAdapter.Elistner() {
            @Override
            public void onPost(GroupBuyGoods goods) {
                addToCart(mContext, coreManager, goods);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GroupBuyGoodDetialActivity.class);
                // Uses the row id as an index into groupBuyGoods to find the shelf id, passed to
                // the detail screen as extra "id".
                intent.putExtra("id", groupBuyGoods.get((int)id).getShelf().getId());
                getActivity().startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                // Clearing before the fetch keeps page 0 from being appended after the pages
                // already loaded.
                groupBuyGoods.clear();
                adapter.notifyDataSetChanged();
                intData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // If this request fails, pageIndex keeps the advanced value, so the next pull-up
                // asks for the page after it.
                pageIndex = pageIndex + 1;
                intData();
            }

        });

    }

    private void setDate(List<GroupBuyGoods> list) {
        // An empty page adds nothing, and visibility then depends on all loaded items. For
        // example, page 0 returning none shows load_fragment and hides the list, while an empty
        // page 2 after 40 items keeps the list shown.
        if (list.size() > 0) {
            groupBuyGoods.addAll(list);
        }
        if (groupBuyGoods.size() > 0) {
            loadFragment.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            loadFragment.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /** Also the add button of GroupBuySearchActivity's result rows. */
    public static void addToCart(Context mContext, CoreManager coreManager, GroupBuyGoods goods) {
        // Each call adds one unit of the goods' shelf; a goods with no shelf fails here before any
        // request is sent.
        String id = goods.getShelf().getId();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("shelfId", id);
        params.put("num", 1 + "");
        HttpUtils.get().url(coreManager.getConfig().ADD_GOODS)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(
                        Void.class
                ) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            // The cart count lives in the "ShoppingCart" store under
                            // "ShoppingCartNum", starts at 0 and rises by one per successful add:
                            // a stored 3 becomes 4, and the posted event carries 4 and 0.
                            CommonSp commonSp = new CommonSp(mContext, "ShoppingCart");
                            int ShoppingCartNum = commonSp.getValue("ShoppingCartNum", 0);
                            ShoppingCartNum = ShoppingCartNum + 1;
                            commonSp.setValue("ShoppingCartNum",ShoppingCartNum);
                            EventBus.getDefault().post(new EventShoppingCart(commonSp.getValue("ShoppingCartNum", 0), 0));
                            // EventSend("OO") is posted after success and after a network error,
                            // but not when the server returns another result code.
                            EventBus.getDefault().post(new EventSend("OO"));
                            AppLog.e("RRR "+commonSp.getValue("ShoppingCartNum",0));
                        } else {
                            // Shows the server's message when it has one, otherwise a generic
                            // server error string.
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        EventBus.getDefault().post(new EventSend("OO"));
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
