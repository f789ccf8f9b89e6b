/*
 * Fills a banner page for one banner body entry, showing an image, a caption and a "current/total"
 * counter. The banner library calls createView to inflate the page and store its child views in
 * fields, then calls onBind to fill them. onBind uses those fields, so createView must run first.
 * The total in the counter is the size of the list passed to the constructor.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.ms.banner.holder.BannerViewHolder;

import java.util.List;

public class CustomViewHolder2 implements BannerViewHolder<HomeSiteInfoBean.BannerBean.BodiesBean> {
    private LinearLayout ll_item;
    private TextView tv_position;
    private TextView tv_content;
    private ImageView iv;
    private ScrollView sv_detial;
    private final List<HomeSiteInfoBean.BannerBean.BodiesBean> arrList;

    public CustomViewHolder2(List<HomeSiteInfoBean.BannerBean.BodiesBean> arrList) {
        this.arrList = arrList;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_info, null);
        ll_item = view.findViewById(R.id.ll_item);
        iv = view.findViewById(R.id.iv);
        tv_content = view.findViewById(R.id.tv_content);
        tv_position = view.findViewById(R.id.tv_position);
        sv_detial = view.findViewById(R.id.sv_detial);
        return view;
    }

    @Override
    public void onBind(Context context, int position, HomeSiteInfoBean.BannerBean.BodiesBean data) {
        String url = data.getUrl();
        String text = data.getText();

        // An empty or null caption leaves the previous text in place.
        if (!TextUtils.isEmpty(text)) {
            tv_content.setText(text);
        }
        // For example, position 0 in a list of 5 shows "1/5".
        tv_position.setText((position + 1) + "/" + arrList.size());

        Glide.with(context)
                .load(url)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.img_camera_default)
                .into(iv);
        // Scrolls the detail area back to the top on each bind, so a page bound again does not
        // keep its earlier scroll offset.
        sv_detial.smoothScrollTo(0, 0);
    }
}
