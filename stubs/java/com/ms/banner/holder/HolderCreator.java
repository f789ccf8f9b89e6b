/*
 * Stand-in for the banner library (com.ms.banner): makes the holder of each page.
 */
package com.ms.banner.holder;

public interface HolderCreator<VH extends BannerViewHolder> {
    VH createViewHolder();
}
