/*
 * Stand-in for the banner library (com.ms.banner), which no registry serves: one page's view.
 */
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
