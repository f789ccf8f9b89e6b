/*
 * Shows a paged, pull-to-refresh list of group-buying orders filtered by a status tab. onCreate
 * reads the starting status from the "order_status" extra and selects the matching tab through
 * changeFragment, which resets paging, clears the list and bumps mRequestGen before calling
 * initData. initData fetches one page for the current tapy and pageIndex. Its callback drops
 * responses whose generation no longer matches and otherwise hands the rows to setDate, which
 * appends them and switches between the list and the empty-state view. Pull-down restarts at page
 * 0, pull-up asks for the next page, and a tapped row opens the order detail screen.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.OrderAdapter;
import com.briretia.weichat.bean.groupbuy.OrderListBean;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AllOrderActivity extends BaseActivity implements View.OnClickListener{
    TextView all_order_tv,not_pay_tv,not_get_goods_tv,already_tv,load_fragment;
    PullToRefreshListView pull_refresh_list;
    OrderAdapter adapter;
    List<OrderListBean> mlist=new ArrayList<>();
    /**
     * Zero-based page number sent with each request; pageSize is sent alongside it as text.
     */
    private int pageIndex = 0;
    private String pageSize = "10";
    /**
     * Tab last selected, 1 to 4; it starts at 0, so the first changeFragment call with a tab from
     * 1 to 4 is not skipped.
     */
    int mLastFragmentId;
    /**
     * Bumped on each tab switch; each request captures it, and a reply carrying an older value is
     * ignored so a slow reply for the previous tab cannot fill the new one.
     */
    private int mRequestGen;
    /**
     * Current status filter as text; "0" means no filter, and changeFragment sets it to "0"
     * through "3".
     */
    String tapy;
    private TextView tv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order);
        initActionBar();
        initView();
        tapy=getIntent().getStringExtra("order_status");
        // The extra must be a numeric string; status "0" maps to tab 1 and "3" to tab 4.
        changeFragment(Integer.parseInt(tapy)+1);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText("订单列表");
    }



    private void initView() {
        adapter=new OrderAdapter(AllOrderActivity.this,mlist);
        all_order_tv=findViewById(R.id.all_order_tv);
        not_pay_tv=findViewById(R.id.not_pay_tv);
        not_get_goods_tv=findViewById(R.id.not_get_goods_tv);
        already_tv=findViewById(R.id.already_tv);
        pull_refresh_list=findViewById(R.id.pull_refresh_list);
        load_fragment=findViewById(R.id.load_fragment);
        tv_nodata=findViewById(R.id.tv_nodata);
        all_order_tv.setOnClickListener(this);
        not_pay_tv.setOnClickListener(this);
        not_get_goods_tv.setOnClickListener(this);
        already_tv.setOnClickListener(this);
        all_order_tv.setSelected(true);
        pull_refresh_list.setAdapter(adapter);
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllOrderActivity.this, GoodsOrderDetialActivity.class);
                // The row id, not the position, is used as the index into mlist.
                intent.putExtra("orderId", mlist.get((int) id).getId());
                startActivity(intent);
            }
        });
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting from page 0 empties the list and notifies the adapter before the
                // request, so the old rows disappear even if the request fails.
                pageIndex = 0;
                mlist.clear();
                adapter.notifyDataSetChanged();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page's rows are appended in setDate. The index still advances even if
                // that page comes back empty; a failed page is taken back.
                pageIndex++;
                initData();
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", pageSize);
        // The unfiltered tab sends no status parameter at all.
        if(!tapy.equals("0")){
            params.put("status",tapy);
        }

        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Captured before the call so the callback can tell whether a tab switch happened while
        // the request was in flight.
        final int requestGen = mRequestGen;
        HttpUtils.get().url(coreManager.getConfig().GETORDERSBYSTATUS)
                .params(params)
                .build()
                .execute(new ListCallback<OrderListBean>(OrderListBean.class) {

                    @Override
                    public void onResponse(ArrayResult<OrderListBean> result) {
                        // The spinner is stopped before the generation check, so even a stale
                        // reply ends the pull gesture.
                        pull_refresh_list.onRefreshComplete();
                        if (requestGen != mRequestGen) {
                            return;
                        }
                        if (result.getResultCode() == 1) {
                            setDate(result.getData());
                        } else {
                            // A failed page is rolled back so the next pull-up asks for it again;
                            // page 0 is never made negative.
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        pull_refresh_list.onRefreshComplete();
                        // The rollback applies only to the current generation, because a tab
                        // switch has already reset pageIndex to 0 for the new tab; the toast is
                        // shown either way.
                        if (requestGen == mRequestGen && pageIndex > 0) {
                            pageIndex--;
                        }
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }

    /**
     * With 3 rows arriving on an empty list, the rows are appended and the list is shown; an empty
     * first page leaves mlist empty, so tv_nodata shows and the list hides. An empty later page
     * keeps the earlier rows.
     */
    private void setDate(List<OrderListBean> data) {

        if(data.size()>0){
            pull_refresh_list.setVisibility(View.VISIBLE);
            mlist.addAll(data);
            adapter.notifyDataSetChanged();
        }

        if(mlist.size()>0){
            tv_nodata.setVisibility(View.GONE);
        }else{
            adapter.notifyDataSetChanged();
            pull_refresh_list.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }




    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.all_order_tv:
                changeFragment(1);
                break;
            case R.id.not_pay_tv:
                changeFragment(2);
                break;
            case R.id.not_get_goods_tv:
                changeFragment(3);
                break;
            case R.id.already_tv:
                changeFragment(4);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
    /**
     * Selecting the current tab again returns early with no request. Values outside 1 to 4 skip
     * the reset and take the default branch, which requests with the old tapy and highlights tab 1
     * without clearing the list.
     */
    private void changeFragment(int checkedId) {
        if (mLastFragmentId == checkedId) {
            return;
        }
        // tab index is order status + 1
        if (checkedId >= 1 && checkedId <= 4) {
            tapy = String.valueOf(checkedId - 1);
            pageIndex = 0;
            mLastFragmentId = checkedId;
            mRequestGen++;
        }
        switch (checkedId) {
            case 1:
                // The list is cleared before the asynchronous request starts, and responses to an
                // earlier tab's request are ignored, so the response lands on an empty list.
                mlist.clear();
                initData();
                select(true,false,false,false);
                break;
            case 2:
                mlist.clear();
                initData();
                select(false,true,false,false);
                break;
            case 3:
                mlist.clear();
                initData();
                select(false,false,true,false);
                break;
            case 4:
                mlist.clear();
                initData();
                select(false,false,false,true);
                break;
            default:
                initData();
                select(true,false,false,false);
                break;
        }
        // Runs after the clear so the old rows vanish at once while the new request is pending.
        adapter.notifyDataSetChanged();
    }
    /**
     * Sets the selected state of the four tab views in order; changeFragment passes exactly one
     * true flag.
     */
    private void select(boolean a, boolean b, boolean c, boolean d) {
        all_order_tv.setSelected(a);
        not_pay_tv.setSelected(b);
        not_get_goods_tv.setSelected(c);
        already_tv.setSelected(d);
    }
}
