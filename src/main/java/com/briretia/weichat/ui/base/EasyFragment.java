/*
 * Keeps one root view for the fragment's whole life. onCreateView inflates the subclass's layout
 * only while mRootView is null, and after that it hands back the same view. mCreateView records
 * which of the two cases happened, and onActivityCreated passes it on to the two-argument hook, so
 * a subclass can run its one-time setup only when the flag is true. findViewById searches only
 * inside that root, so it works only after onCreateView has run.
 */
package com.briretia.weichat.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates its layout once; onActivityCreated(Bundle, boolean) is told whether the
 * view was created for the first time.
 */
public abstract class EasyFragment extends Fragment implements View.OnClickListener {
    protected CoreManager coreManager;
    protected Activity mActivity;
    private View mRootView;
    protected boolean mCreateView;

    protected abstract int inflateLayoutId();

    protected abstract void onActivityCreated(Bundle savedInstanceState, boolean createView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast assumes the fragment is attached to an Activity; any other Context makes it
        // throw ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        coreManager = new CoreManager(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True only on the first call; when the view is later destroyed and recreated, the kept
        // view is returned again.
        mCreateView = mRootView == null;
        // A reused view may still sit in its former parent, and adding a view that has a parent
        // throws IllegalStateException, so it is detached first.
        if (mCreateView) {
            mRootView = inflater.inflate(inflateLayoutId(), container, false);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated(savedInstanceState, mCreateView);
    }

    public <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}
