/*
 * Runs a search screen for recommended items. On opening it fetches hot search words from the
 * server and reads the current user's saved history through SearchHistoryDao, showing each as a
 * tag cloud while the result list stays hidden. A search can start from the title-bar button, the
 * Enter key or a tag tap; each one saves the keyword to history, then requests one page with the
 * access token, page index, page size and the intent's code. The fields search_key, pageIndex and
 * isRefresh are shared by these starts and the pull-up handler: a new search resets to page 0 and
 * replaces the results, and a pull-up moves to the next page and appends. The reply then swaps the
 * history panel for either the list or the no-content view.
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
import com.briretia.weichat.adapter.HomeListAdapter;
import com.briretia.weichat.bean.HomeHotSearchBean;
import com.briretia.weichat.bean.HomeSearchBean;
import com.briretia.weichat.bean.SearchHistoryBean;
import com.briretia.weichat.bean.station.RecommendsBean;
import com.briretia.weichat.db.dao.SearchHistoryDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class HomeSearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{

    private HomeListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private ImageView mIvTitleLeft;
    private LinearLayout mLLTitleCenter;
    private EditText mEtTitleCenter;
    private TextView mTvTitleRight;
    /**
     * Rows of the most recent reply only; the adapter holds the full accumulated list.
     */
    private ArrayList<RecommendsBean> mDatas;
    /**
     * Empty list the adapter starts with, before any search has returned.
     */
    ArrayList<RecommendsBean> mlist = new ArrayList<>();
    private ImageView mIvHistoryDeleteail;
    private RelativeLayout mRLhistorySearch;
    private TagFlowLayout mFlowLayoutHot;
    private TagFlowLayout mFlowLayoutHistory;
    private ArrayList<String> allHistorys;
    private ArrayList<SearchHistoryBean> queryHistorys;
    private LinearLayout mLLPopularSearch;
    private LinearLayout mLLSearchHistory;
    private RelativeLayout mRLNoCotent ;
    /**
     * Default keyword from the launching intent, used as the edit box hint and as the fallback
     * when the box is empty; may be null.
     */
    private String keyWords ;
    /**
     * Passed unchanged as the "code" parameter of every search request.
     */
    private String code ;

    /**
     * Zero-based page of the next request: reset to 0 by a new search, incremented by a pull-up,
     * and stepped back when a request fails.
     */
    private int pageIndex = 0;
    private String pageSize ="10";
    /**
     * Keyword that a pull-up keeps paging with; it is set by a search, a tag tap, or the fallback
     * to keyWords.
     */
    private String search_key;
    private boolean isRefresh ; //true:刷新   false:加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);
        mContext = this;
        // initView must run before initEvent and initData, because both use the views that
        // findView looks up.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        findView();
        initActionBar();
    }

    private void initData() {
        initPopularity();
        initHistory();

        // Both tag panels start visible, and the list appears only after a search returns rows.
        mLLSearchHistory.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void initHistory() {
        allHistorys = new ArrayList<>();
        String userId = coreManager.getSelf().getUserId();
        // The cast requires the DAO to return an ArrayList; a different List type would throw
        // ClassCastException here.
        queryHistorys = (ArrayList<SearchHistoryBean>) SearchHistoryDao.getInstance().getAllSearchHistorysByKey1(userId);
        if(queryHistorys.size() > 0){
            for(int i = 0 ; i < queryHistorys.size(); i ++){
                allHistorys.add(queryHistorys.get(i).getKey1());
            }
            // Tags keep the DAO's order, and the panel is shown only when at least one entry
            // exists.
            setData(mFlowLayoutHistory, allHistorys);
            mRLhistorySearch.setVisibility(View.VISIBLE);
        }else{
            mRLhistorySearch.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a list of strings as tags. Tapping a tag starts a new search for that tag's text (its
     * first page, replacing the list; a pull-up then pages that text), leaving the edit box untouched.
     */
    private void setData(TagFlowLayout flowLayout, final ArrayList<String> dataList){
        final LayoutInflater mInflater = LayoutInflater.from(this);
        flowLayout.setAdapter(new TagAdapter<String>(dataList)
        {
            @Override
            public View getView(FlowLayout parent, int position, String s)
            {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_flowlayout, flowLayout, false);
                tv.setText(s);
                return tv;
            }
        });

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                // Setting isRefresh to true makes handleSearchData replace the list rather than
                // append to it.
                pageIndex = 0;
                isRefresh = true;
                // Storing the tag text lets later pull-ups request further pages of this word
                // instead of the box's text.
                search_key = dataList.get(i);
                searchKey(dataList.get(i));
                return true;
            }
        });

        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    /**
     * If the request fails the error is ignored, so the popular panel keeps whatever visibility
     * the layout gives it.
     */
    private void initPopularity(){
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().HOMEHOTSEARCH)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeHotSearchBean>(HomeHotSearchBean.class) {

                    @Override
                    public void onResponse(ObjectResult<HomeHotSearchBean> result) {

                        HomeHotSearchBean homeBean = result.getData();
                        handleHotSearchData(homeBean);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    private void handleHotSearchData(HomeHotSearchBean homeBean) {
        // The hot words must be an ArrayList for this cast. A null or empty list hides the panel
        // instead of binding an empty cloud.
        ArrayList<String> list = (ArrayList<String>) homeBean.getHotWords();
        if(list != null && list.size() > 0){
            setData(mFlowLayoutHot, list);
            mLLPopularSearch.setVisibility(View.VISIBLE);
        }else{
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

        // The adapter is bound once here; later replies go through its setData or addData, not a
        // new adapter.
        mAdapter = new HomeListAdapter(this, mlist);
        mListView.setAdapter(mAdapter);


        // 只允许上拉加载更多
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is incremented before the request; if the request fails, onError steps
                // it back, so the next pull asks for the same page again.
                pageIndex++;
                isRefresh = false;
                searchKey(search_key);
            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row only dismisses the soft keyboard.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(
                            findViewById(R.id.search_home).getWindowToken(), 0);
                }

            }
        });

    }

    private void initActionBar() {
        getSupportActionBar().hide();
        keyWords = getIntent().getStringExtra("searchkey");
        code = getIntent().getStringExtra("code");
        if(!TextUtils.isEmpty(keyWords)){
            // The hint shows the default keyword, so an empty box searches for it. Example: with
            // the extra "tea", pressing search on an empty box queries "tea".
            mEtTitleCenter.setHint(keyWords);
        }else{
            mEtTitleCenter.setHint("请输入关键字");
        }
        // Pull-ups can page through the default keyword even before the user types anything.
        search_key = keyWords;

    }

    private void initEvent() {
        mIvTitleLeft.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);
        mIvHistoryDeleteail.setOnClickListener(this);

        mEtTitleCenter.addTextChangedListener(new TextWatcher() {
            /**
             * 文字编辑之前
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 文字编辑中
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * 文字编辑之后，输入框清空时恢复默认关键字
             */
            @Override
            public void afterTextChanged(Editable s) {

                // While text is present, search_key is not updated here; search() reads the box
                // directly when it runs.
                if (mEtTitleCenter.getText().toString().length() > 0) {

                } else {
                    mEtTitleCenter.setHint(keyWords);
                    search_key = keyWords;
                }
            }
        });

        //输入键盘
        mEtTitleCenter.setOnKeyListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                search();
                break;
            case R.id.history_deleteail:
                // History rows for this user are deleted and the panel is hidden, but the tags
                // already bound stay in the flow layout.
                SearchHistoryDao.getInstance().deleteHistoryByKey1(coreManager.getSelf().getUserId());
                mRLhistorySearch.setVisibility(View.GONE);
                break;
        }
    }


    private void search() {
        pageIndex = 0;
        isRefresh = true;

        // The raw text is used, so leading and trailing spaces are sent with the keyword.
        search_key = mEtTitleCenter.getText().toString();

        // An empty box falls back to keyWords, and a box holding only spaces shows a toast and
        // sends nothing. Example: "" searches keyWords, "  " is rejected, " tea " is sent as " tea
        // ".
        if (search_key.length() < 1) {
            search_key = keyWords;
        }else if (TextUtils.isEmpty(search_key.trim())) {
            ToastUtil.showToast(this, "请输入关键词");
            return;
        }

        searchKey(search_key);


    }

    private void searchKey(String key) {

        // The progress dialog stays up until one of the two callbacks dismisses it.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        //添加历史记录表
        SearchHistoryBean mSearchHistoryBean = new SearchHistoryBean();
        mSearchHistoryBean.setUserId(coreManager.getSelf().getUserId());
        mSearchHistoryBean.setKey1(key);
        // Every request is saved to history before it is sent, including each pull-up page of the
        // same keyword.
        SearchHistoryDao.getInstance().createSearchHistory_key1(mSearchHistoryBean);

        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyWords", key);
        // pageIndex is sent as a decimal string: the first page is "0", and after two pull-ups it
        // is "2".
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("code", code);

        HttpUtils.get().url(coreManager.getConfig().HOMERECOMMENDLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeSearchBean>(HomeSearchBean.class) {

                    @Override
                    public void onResponse(ObjectResult<HomeSearchBean> result) {
                        DialogHelper.dismissProgressDialog();
                        // Ends the pull-up animation; this is also called after a new search, when
                        // no pull is in progress.
                        mListView.onRefreshComplete();
                        HomeSearchBean homeBean = result.getData();
                        handleSearchData(homeBean);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        mListView.onRefreshComplete();
                        // A failed pull-up moves pageIndex back to the last loaded page. Example:
                        // if page 3 fails, pageIndex returns to 2 and the next pull asks for 3
                        // again. A failed first page stays at 0.
                        if (pageIndex > 0) pageIndex--;
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void handleSearchData(HomeSearchBean homeBean) {
        // The reply's recommends list must be an ArrayList for this cast to succeed.
        mDatas = (ArrayList<RecommendsBean>) homeBean.getRecommends();
        if (isRefresh) {
            mAdapter.setData(mDatas);
        }else {
            mAdapter.addData(mDatas);
        }

        // Visibility depends on the adapter's total, not on this page. Example: a pull-up that
        // returns nothing after 10 rows keeps the list visible, while an empty first page shows
        // the no-content view.
        if (mAdapter.getData().size() > 0) {
            // The history panel is hidden in both branches, so once a search returns it stays
            // hidden for the rest of this screen.
            mLLSearchHistory.setVisibility(View.GONE);
            mRLNoCotent.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            hideIputWindow();
        }else {
            mListView.setVisibility(View.GONE);
            mLLSearchHistory.setVisibility(View.GONE);
            mRLNoCotent.setVisibility(View.VISIBLE);
        }
    }

    private void hideIputWindow() {
        // The window token of the root search_home view is used, so the keyboard closes whichever
        // field has focus.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(
                    findViewById(R.id.search_home).getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the down and up events of Enter are consumed so the edit box does not handle the
        // key itself, but only the up event runs search(), which gives one search per press. All
        // other keys return false and are handled normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                search();
            }
            return true;
        }
        return false;
    }
}
