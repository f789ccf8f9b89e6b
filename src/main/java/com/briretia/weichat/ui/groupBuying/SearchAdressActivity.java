/*
 * Sends a pickup-point search to GET_PICKUPS when the keyboard's search action fires, then lists
 * each result's location text. mList keeps the returned beans in the same order as the adapter
 * rows, so a tapped row index picks its bean directly. A tap sets that bean as the result with
 * code 99 and finishes. A failed or empty-data reply leaves the previous results on screen and
 * shows a toast.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.GetPickupsBean;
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

/**
 * Searches the pickup points' addresses by a typed keyword and hands the chosen one back to
 * NearPickPointActivity as the Parcelable "bean" with resultCode 99.
 */
public class SearchAdressActivity extends BaseActivity {
    /**
     * The typed keyword is read from here when the search action fires.
     */
    private EditText searchEv;
    /**
     * Shows only location strings; the beans themselves live in mList.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter: row i displays mList.get(i).getLocation(). The two are replaced
     * together in onResponse.
     */
    List<GetPickupsBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_adress);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(getTitle());
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEv = (EditText) findViewById(R.id.search_ev);
        searchEv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a request; the text is trimmed, so "  park " is
                // sent as "park", and blank input is still sent as an empty keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getPickups(searchEv.getText().toString().trim());
                    // Returning true consumes the search action. Other actions return false and
                    // keep their default handling.
                    return true;
                }
                return false;
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mList, which is valid because the adapter was filled
                // from that same list in the same order.
                setResult(99, new Intent().putExtra("bean", mList.get(position)));
                finish();
            }
        });
    }

    private void getPickups(String keyWords) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyWords", keyWords);
        HttpUtils.get().url(coreManager.getConfig().GET_PICKUPS)
                .params(params)
                .build()
                .execute(new ListCallback<GetPickupsBean>(GetPickupsBean.class) {
                    @Override
                    public void onResponse(ArrayResult<GetPickupsBean> result) {
                        // Both a result code of 1 and non-null data are needed. Otherwise both the
                        // old list and mList stay unchanged.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            mList = result.getData();
                            // Cleared first, so rows from an earlier search do not stay behind.
                            adapter.clear();
                            for (GetPickupsBean bean : mList) {
                                adapter.add(bean.getLocation());
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
