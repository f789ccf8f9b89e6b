/*
 * Stand-in for the banner library's page animations (com.ms.banner.Transformer): a page scales
 * with its distance from the centre (Scale), or from its right edge as well (ScaleRight).
 */
package com.ms.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Scale = ScaleTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> ScaleRight = ScaleRightTransformer.class;

    public static class ScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

    public static class ScaleRightTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
