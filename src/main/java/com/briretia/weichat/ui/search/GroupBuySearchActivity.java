/*
 * A search screen for group-buy goods. On start it shows the user's stored search history as
 * tappable tags. Typing a keyword or tapping a tag runs a paged query against the goods-list
 * endpoint. Each query is first saved to the history store; its results then replace the list for
 * a new search at page 0, or are appended for a pull-up page load. The fields pageIndex, isRefresh
 * and search_key carry state from the trigger to the network callback, and whether the adapter
 * holds any item decides which of the history panel, result list or empty view is visible.
 */
package com.briretia.weichat.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.GroupBuySearchAdapter;
import com.briretia.weichat.bean.HomeHotSearchBean;
import com.briretia.weichat.bean.SearchHistoryBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.db.dao.SearchHistoryDao;
import com.briretia.weichat.fragment.groupBuying.GoodsListFragment1;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * Registers itself as the click listener for the back, search and clear-history views, and as the
 * key listener for the input field.
 */
public class GroupBuySearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
    private ImageView mIvTitleLeft;
    private LinearLayout mLLTitleCenter;
    private EditText mEtTitleCenter;
    private TextView mTvTitleRight;
    private LinearLayout mLLSearchHistory;
    private LinearLayout mLLPopularSearch;
    private RelativeLayout mRLhistorySearch;
    private TagFlowLayout mFlowLayoutHot;
    private TagFlowLayout mFlowLayoutHistory;
    private RelativeLayout mRLNoCotent;
    /**
     * Rows loaded from SearchHistoryDao for the current user; allHistorys holds their key2 strings
     * in the same order, and the history tags index into that list.
     */
    private ArrayList<SearchHistoryBean> queryHistorys;
    private ArrayList<String> allHistorys;
    private ImageView mIvHistoryDeleteail;
    /**
     * Keyword of the latest search; a pull-up page load reuses it, so later pages query the same
     * term even if the field text has since changed.
     */
    private String search_key;

    /**
     * Default keyword from the "searchkey" intent extra, possibly null; it becomes the hint and is
     * used whenever the field is empty.
     */
    private String keyWords;
    private String code;
    private GroupBuySearchAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Zero-based page sent to the server: reset to 0 for a new search, raised on pull-up and
     * lowered again when that page fails. pageSize is kept as a String because the request params
     * map holds strings.
     */
    private int pageIndex=0;
    private String pageSize="10";
    List<GroupBuyGoods> mlist = new ArrayList<GroupBuyGoods>();
    /**
     * True when the pending request starts a new search, so its results replace the list; false
     * for a next-page load, so results are appended. The callback reads it, so it reflects the
     * most recent request.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initEvent attaches listeners and initData fills the history
        // tags, or those fields would still be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_groupbuy);
        mContext = this;
        initView();
        initEvent();
        initData();

    }

    private void initView() {
        findView();
        initActionBar();
    }

    /**
     * The history panel stays visible and the result list hidden until a search returns goods.
     */
    private void initData() {
        initHistory();
        mLLSearchHistory.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void initHistory() {

        // A fresh list on each call keeps a rebuild from duplicating tags. The history block is
        // shown only when at least one stored row exists.
        allHistorys = new ArrayList<>();
        String userId = coreManager.getSelf().getUserId();
        queryHistorys = (ArrayList<SearchHistoryBean>) SearchHistoryDao.getInstance().getAllSearchHistorysByKey2(userId);
        if (queryHistorys.size() > 0) {
            for (int i = 0; i < queryHistorys.size(); i++) {
                allHistorys.add(queryHistorys.get(i).getKey2());
            }
            setData(mFlowLayoutHistory, allHistorys);
            mRLhistorySearch.setVisibility(View.VISIBLE);
        } else {
            mRLhistorySearch.setVisibility(View.GONE);
        }
    }

    /**
     * Binds strings to a flow layout, inflating each tag from tv_flowlayout. A tap on tag i
     * searches dataList.get(i), so the list passed in must be the same one the adapter displays.
     * It serves both the history and the hot-word layouts.
     */
    private void setData(final TagFlowLayout flowlayout, final ArrayList<String> dataList) {
        //创建adapter
        final LayoutInflater mInflater = LayoutInflater.from(this);
        TagAdapter mAdapter = new TagAdapter<String>(dataList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_flowlayout,
                    flowlayout, false);
                tv.setText(s);
                return tv;
            }
        };
        flowlayout.setAdapter(mAdapter);

        flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tag tap counts as a fresh search: page 0, replace mode, and the tag text
                // stored in search_key so that paging continues on that term. Returning true marks
                // the click as handled.
                pageIndex = 0;
                isRefresh = true;
                search_key = dataList.get(position);
                searchKey(search_key);
                return true;
            }
        });

        flowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    /**
     * Requests hot words with the access token and passes the result's data to
     * handleHotSearchData; on error nothing happens, so the popular panel keeps its current state.
     */
    private void initPopularity() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().HOMEHOTSEARCH)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeHotSearchBean>(HomeHotSearchBean.class) {

                    @Override
                    public void onResponse(ObjectResult<HomeHotSearchBean> result) {
                        HomeHotSearchBean homeHotSearchBean = result.getData();
                        handleHotSearchData(homeHotSearchBean);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                });
    }

    private void handleHotSearchData(HomeHotSearchBean homeHotSearchBean) {
        // A null or empty hot-word list hides the popular panel instead of showing an empty tag
        // area.
        ArrayList<String> hotWords = (ArrayList<String>) homeHotSearchBean.getHotWords();
        if (hotWords != null && hotWords.size() > 0) {
            setData(mFlowLayoutHot, hotWords);
            mLLPopularSearch.setVisibility(View.VISIBLE);
        } else {
            mLLPopularSearch.setVisibility(View.GONE);
        }
    }

    private void findView() {
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mLLTitleCenter = (LinearLayout) findViewById(R.id.ll_title_center);
        mEtTitleCenter = (EditText) findViewById(R.id.et_title_center);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);

        mLLSearchHistory = (LinearLayout) findViewById(R.id.ll_searchhistory);
        mLLPopularSearch = (LinearLayout) findViewById(R.id.ll_popularsearch);
        mRLhistorySearch = (RelativeLayout) findViewById(R.id.rl_historysearch);
        mFlowLayoutHot = (TagFlowLayout) findViewById(R.id.flowlayout_hot);
        mFlowLayoutHistory = (TagFlowLayout) findViewById(R.id.flowlayout_history);
        mRLNoCotent = (RelativeLayout) findViewById(R.id.rl_nocontent);

        mIvHistoryDeleteail = (ImageView) findViewById(R.id.history_deleteail);

        mListView = (PullToRefreshListView) findViewById(R.id.list_searchresult);
        mAdapter = new GroupBuySearchAdapter(this, mlist);
        mListView.setAdapter(mAdapter);
        // A row's cart action adds that goods item through GoodsListFragment1.addToCart with this
        // screen's context and core manager.
        mAdapter.setElistner(new GroupBuySearchAdapter.Elistner() {
            @Override
            public void onPost(GroupBuyGoods bean) {
                GoodsListFragment1.addToCart(mContext, coreManager, bean);
            }
        });
        // Only the pull-up gesture at the end of the list triggers a load, which is why the
        // pull-down callback is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request is sent. Example: after pages 0 and 1 have
                // loaded, a pull-up asks for pageIndex 2 and appends the results; if that request
                // fails, the callback rolls the index back to 1.
                pageIndex++;
                isRefresh=false;
                searchKey(search_key);

            }
        });
        // Tapping a result row only hides the soft keyboard, using the window token of the
        // search_home view.
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表项时隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.search_home).getWindowToken(), 0);
                }
            }
        });

    }

    private void initActionBar() {
        getSupportActionBar().hide();

        // The "searchkey" extra is the default search term; with no such extra the hint asks the
        // user to enter a keyword.
        keyWords = getIntent().getStringExtra("searchkey");
        code = getIntent().getStringExtra("code");

        if (!TextUtils.isEmpty(keyWords)) {
            mEtTitleCenter.setHint(keyWords);
        } else {
            mEtTitleCenter.setHint("请输入关键字");
        }
        // Seeding search_key with the default lets an empty field fall back to that term.
        search_key = keyWords;
    }

    private void initEvent() {
        mIvTitleLeft.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);
        mIvHistoryDeleteail.setOnClickListener(this);

        mEtTitleCenter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field restores the default keyword as both the hint and search_key.
                if (mEtTitleCenter.getText().toString().length() <= 0) {
                    mEtTitleCenter.setHint(keyWords);
                    search_key = keyWords;
                }
            }
        });

        mEtTitleCenter.setOnKeyListener(this);
    }

    /**
     * Runs from the search button: a new search at page 0 in replace mode, using the field text.
     */
    private void search() {
        pageIndex=0;
        isRefresh=true;
        search_key = mEtTitleCenter.getText().toString();
        // An empty field searches the default keyword. Text made only of spaces, or an empty field
        // with no default keyword, shows a toast and sends no request.
        if (search_key.length() < 1) {
            // Example: with an empty field and keyWords "tea", the search is for "tea". A field
            // holding "  " has length 2, so it keeps that value and is then rejected by the trim
            // check below.
            search_key = keyWords;
        }
        if (TextUtils.isEmpty(search_key) || TextUtils.isEmpty(search_key.trim())) {
            ToastUtil.showToast(this, "请输入关键词");
            return;
        }

        searchKey(search_key);
    }

    /**
     * Shows the progress dialog and records the keyword in history for the current user before
     * sending the request, so a search is stored even if it fails. It then issues a GET with the
     * token, keyword, pageIndex and pageSize. The history tags on screen are not rebuilt here;
     * initHistory runs only from onCreate.
     */
    private void searchKey(String search_key) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
        searchHistoryBean.setUserId(coreManager.getSelf().getUserId());
        searchHistoryBean.setKey2(search_key);
        SearchHistoryDao.getInstance().createSearchHistory_key2(searchHistoryBean);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyWords", search_key);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);

        HttpUtils.get()
                .url(coreManager.getConfig().GROUPBUY_GOODSLIST)
                .params(params)
                .build()
                .execute(new ListCallback<GroupBuyGoods>(GroupBuyGoods.class) {
                    @Override
                    public void onResponse(ArrayResult<GroupBuyGoods> result) {
                        // The dialog and the pull-up indicator are cleared on every response,
                        // whatever its result code.
                        DialogHelper.dismissProgressDialog();
                        mListView.onRefreshComplete();
                        // Result code 1 means success, and non-null data goes to handleSearchData;
                        // success with null data leaves the list unchanged. Any other code on a
                        // next-page request rolls pageIndex back, so the next pull-up asks for the
                        // same page again.
                        if (result.getResultCode() == 1) {
                            if (result.getData() != null) {
                                List<GroupBuyGoods> data = result.getData();
                                handleSearchData(data);
                            }
                        } else if (!isRefresh && pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On error the list is kept and a failed page is taken back; the spinner
                        // and indicator are cleared.
                        DialogHelper.dismissProgressDialog();
                        mListView.onRefreshComplete();
                        if (!isRefresh && pageIndex > 0) {
                            pageIndex--;
                        }
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Replaces the adapter data for a new search and appends it for a page load, then picks which
     * panel to show.
     */
    private void handleSearchData(List<GroupBuyGoods> NeedsBeanList) {
        if(isRefresh){
            mAdapter.setData(NeedsBeanList);
        }else{
            mAdapter.addData(NeedsBeanList);
        }

        // The decision uses the adapter's total size, so an empty later page keeps the earlier
        // rows visible, while an empty first page shows the no-content view.
        if (mAdapter.getData().size() > 0) {
            mLLSearchHistory.setVisibility(View.GONE);
            mRLNoCotent.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            hideIputWindow();
        } else {
            mListView.setVisibility(View.GONE);
            mLLSearchHistory.setVisibility(View.GONE);
            mRLNoCotent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right://搜索
                search();
                break;
            case R.id.iv_title_left://返回
                back();
                break;

            case R.id.history_deleteail://清除搜索历史
                // Deletes all stored history rows for the user and hides the history block; the
                // tags themselves stay bound but are no longer visible.
                SearchHistoryDao.getInstance().deleteHistoryByKey2(coreManager.getSelf().getUserId());
                mRLhistorySearch.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void back() {
        // The keyboard is hidden before finish so it doesn't stay open over the previous screen.
        hideIputWindow();
        finish();
    }

    private void hideIputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(findViewById(R.id.search_home).getWindowToken(), 0);//隐藏键盘
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the input field handles keys as
        // usual.
        return false;
    }


}
