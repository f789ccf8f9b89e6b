/*
 * Builds a ViewPager over the list of paths, using an inline PagerAdapter that creates one
 * ImageView per live page and loads it with Glide. A page-change listener keeps the title in step
 * with the selected page.
 */
package com.talrezo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows pictures one at a time, swiped through: extras "images" (their paths) and "position" (the
 * first one shown); the title tells which of how many.
 */
public class FileMultiImagePreviewActivity extends BaseActivity {
    private ArrayList<String> images;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_multi_image_preview);
        getSupportActionBar().hide();
        // Both "images" and "position" must be supplied, because a null list makes getCount and
        // showTitle throw.
        images = getIntent().getStringArrayListExtra("images");
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        title = findViewById(R.id.tv_title_center);
        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key that instantiateItem returns is the ImageView itself, so comparing
                // identity matches each page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(FileMultiImagePreviewActivity.this);
                // Glide loads the file off the main thread, and a file it cannot read shows the
                // default camera image instead.
                Glide.with(FileMultiImagePreviewActivity.this).load(Uri.fromFile(new File(images.get(position))))
                        .error(R.mipmap.img_camera_default).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that drift away from the current one are removed here, and instantiateItem
                // builds them again when the user swipes back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Called directly because ViewPager fires onPageSelected only when the item changes, which
        // never happens for position 0. For example, position 2 of 5 paths gives "3/5".
        showTitle(position);
    }

    private void showTitle(int position) {
        // The position is zero-based, hence the plus one.
        title.setText((position + 1) + "/" + images.size());
    }
}
