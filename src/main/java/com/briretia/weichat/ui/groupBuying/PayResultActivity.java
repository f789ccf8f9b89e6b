/*
 * Shows the outcome of a payment and offers two exits, to home or to all orders, with the back key
 * blocked and the title back arrow hidden so that one of those buttons is the way out. On creation
 * it broadcasts "PAY_RESULT" before building the view, then shows the "pay_result" string extra if
 * present and keeps the layout's default text otherwise.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PayResultActivity";

    private ImageView ivTitleLeft;
    private Context context;
    private LayoutInflater mInflater;
    private TextView tvTitle;
    private TextView tvHome;
    private TextView tvOrder;
    private TextView tvPayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        context = this;
        mInflater = LayoutInflater.from(this);
        // Sent once per creation, before any view work, so receivers hear of it even when the
        // result text is empty.
        sendBroadcast(new Intent("PAY_RESULT"));
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        findView();
        initActionbar();
    }


    private void initEvent() {
        tvHome.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
    }

    private void initData() {
        String stringExtra = getIntent().getStringExtra("pay_result");
        // An empty or missing extra leaves the layout's own text in place.
        if (!TextUtils.isEmpty(stringExtra)) {
            tvPayResult.setText(stringExtra);
        }
    }


    private void initActionbar() {
        getSupportActionBar().hide();
        tvTitle.setText("支付结果");
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        ivTitleLeft.setVisibility(View.GONE);
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvPayResult = (TextView) findViewById(R.id.tv_pay_result);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left://返回
                finish();
                break;
            case R.id.tv_home://返回首页
                // Calling finish first only marks this screen to close, so startActivity still
                // works from it and this screen is not left behind the next one.
                finish();
                toGroupBuyHome();
                break;
            case R.id.tv_order://查看订单
                finish();
                toGroupBuyAllOrder();

                break;
        }
    }

    private void toGroupBuyAllOrder() {
        Intent intent = new Intent(this,AllOrderActivity.class);
        // The status goes as the string "0", not an int, so the receiver has to read it as a
        // string extra.
        intent.putExtra("order_status","0");
        startActivity(intent);
    }

    private void toGroupBuyHome() {
        startActivity(new Intent(this, GroupBuyingMainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key before super sees it, so back never closes this
            // screen; every other key gets default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
