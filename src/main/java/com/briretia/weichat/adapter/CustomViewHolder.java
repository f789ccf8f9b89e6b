/*
 * Builds one cropped image view per banner page and loads the page's picture address into it with
 * Glide, showing a fallback picture when loading fails.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.briretia.weichat.R;
import com.bumptech.glide.Glide;
import com.ms.banner.holder.BannerViewHolder;

/**
 * A banner page showing the picture at a URL.
 */
public class CustomViewHolder implements BannerViewHolder<String> {
    /**
     * Set by createView and used by onBind, so createView must run first on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onBind(Context context, int position, String data) {
        Glide.with(context).load(data).error(R.drawable.no_banner).into(imageView);
    }
}
