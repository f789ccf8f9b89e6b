/*
 * Lists the monthly income rows from MYINCOME, loaded once in onCreate behind a progress dialog.
 * The adapter starts empty and receives the reply's result list on success. Tapping a row opens
 * OrderStatistical, passing that row's getTarikhBil value as the string extra "time".
 */
package com.briretia.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.adapter.MyIncomeAdapter;
import com.briretia.weichat.bean.MyIncomeBean;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的收入: the station agent's income, one row a month; a month opens its order statistics.
 */
public class MyIncomeActivity extends BaseActivity {
    /**
     * Holds the rows that the item click reads by position.
     */
    private MyIncomeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_my_income);
        ListView listView = findViewById(R.id.income_list);
        // Starts with an empty list so the ListView has an adapter before the reply arrives.
        mAdapter = new MyIncomeAdapter(this, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, OrderStatistical.class);
            // The "" + concatenation turns the value into a string whatever its type, e.g. 202305
            // becomes "202305", and a null becomes "null".
            intent.putExtra("time", "" + mAdapter.getData().get(position).getTarikhBil());
            startActivity(intent);
        });
        initData();
    }

    private void initData() {
        // Shown before the request and dismissed in both callbacks, so every outcome closes it.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().MYINCOME).params(params).build().execute(new BaseCallback<MyIncomeBean>(MyIncomeBean.class) {
            @Override
            public void onResponse(ObjectResult<MyIncomeBean> result) {
                DialogHelper.dismissProgressDialog();
                if (result.getResultCode() == 1) {
                    // Replaces the adapter's data with the reply's result list; any other result
                    // code only shows the server message.
                    mAdapter.setData(result.getData().getResult());
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                // A network failure shows the raw exception message.
                ToastUtil.showToast(mContext, e.getMessage());
            }
        });
    }
}
