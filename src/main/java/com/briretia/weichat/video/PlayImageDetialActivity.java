package com.briretia.weichat.video;

import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.adapter.CustomViewHolder2;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.ui.base.BaseActivity;
import com.ms.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture banner of the home page opened as a viewer: its pictures one page each, with their
 * text and the page counter.
 */
public class PlayImageDetialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_image_detial);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.home_picture_title);
        HomeSiteInfoBean.BannerBean banner = (HomeSiteInfoBean.BannerBean) getIntent().getSerializableExtra("extra");
        List<HomeSiteInfoBean.BannerBean.BodiesBean> bodies = banner == null || banner.getBodies() == null
                ? new ArrayList<>() : banner.getBodies();
        Banner pages = findViewById(R.id.banner);
        pages.setAutoPlay(false).setPages(bodies, () -> new CustomViewHolder2(bodies)).start();
    }
}
