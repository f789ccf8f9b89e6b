/*
 * Splits fragment setup into hooks that subclasses override as needed. initView runs on the root
 * view that EasyFragment built, inside onCreateView. initData runs after the activity is created.
 * Both run only while the inherited mCreateView flag is true.
 */
package com.briretia.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An EasyFragment built in order: inflate, initView, onActivityCreated(Bundle, boolean) with true
 * on the first creation, then initData.
 */
public abstract class BaseEasyFragment extends EasyFragment {

    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    /**
     * Left empty, so subclasses override only the hooks they use.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initView is skipped whenever EasyFragment reports that it did not create a view this
        // time.
        if (mCreateView) {
            initView(rootView, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same flag gates initData, so data loading pairs with a fresh initView.
        if (mCreateView) {
            initData();
        }
    }

    /**
     * Compiles only because this fragment is a View.OnClickListener, so every view passed here
     * shares its one onClick.
     */
    protected void appendClick(View view) {
        view.setOnClickListener(this);
    }
}
