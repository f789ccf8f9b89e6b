/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves:
 * a layout around the refreshable view that tells its listener when the user pulls down at the top
 * or up at the bottom, as its mode (the layout's ptrMode) allows, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Nothing is shown while a pull goes on or a refresh runs: the view does not follow the finger and
 * no loading header appears, unlike the library, which draws its loading layout and scrolls it
 * into view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final int PULL_DISTANCE = 120;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                // The raw attribute number indexes the enum, so 0 to 4 give DISABLED through
                // MANUAL_REFRESH_ONLY and any other number throws, whereas the library's
                // Mode.mapIntToValue falls back to PULL_FROM_START.
                mMode = Mode.values()[attrs.getAttributeIntValue(i, 1)];
            }
        }
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from the top, as a pull down would. */
    public final void setRefreshing() {
        refresh(true);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
    }

    public final void onRefreshComplete(int delayMillis) {
        postDelayed(this::onRefreshComplete, delayMillis);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
            float pulled = event.getY() - mDownY;
            boolean fromStart = pulled > PULL_DISTANCE && mMode.allowsStart() && isReadyForPullStart();
            if (fromStart || pulled < -PULL_DISTANCE && mMode.allowsEnd() && isReadyForPullEnd()) {
                // the library takes a pull for itself: the view sees it cancelled, not released as a tap
                event.setAction(MotionEvent.ACTION_CANCEL);
                refresh(fromStart);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void refresh(boolean fromStart) {
        mRefreshing = true;
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }
}
