/*
 * Shows the string given to newInstance in a single text view. newInstance stores it in the
 * arguments bundle under PARAM, and onActivityCreated finds the view and then reads that argument.
 */
package com.briretia.weichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.EasyFragment;

public class TabFragment extends EasyFragment {
    private TextView tvContent;
    private static final String PARAM = "param";
    private String param;

    public TabFragment() {
    }

    public static TabFragment newInstance(String param) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isShowLoading) {
        // The view must be found first, because initData writes to tvContent.
        initUI();
        initData();
    }

    private void initData() {
        if (getArguments() != null) {
            param = getArguments().getString(PARAM);
        }
        // With no arguments, or a null or empty value, the text the layout defines is left
        // unchanged.
        if (!TextUtils.isEmpty(param)) {
            tvContent.setText(param);
        }
    }

    private void initUI() {
        findView();
    }

    /**
     * 影射布局控件
     */
    private void findView() {
        tvContent = (TextView) findViewById(R.id.tv_content);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refresh() {
        //do noting.
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do noting.
    }
}
