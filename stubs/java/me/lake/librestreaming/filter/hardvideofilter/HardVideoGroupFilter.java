/*
 * Part of the stand-in for the streaming library's GPU filters: filters applied one after another.
 */
package me.lake.librestreaming.filter.hardvideofilter;

import java.util.LinkedList;

public class HardVideoGroupFilter extends BaseHardVideoFilter {
    public final LinkedList<BaseHardVideoFilter> filters;

    public HardVideoGroupFilter(LinkedList<BaseHardVideoFilter> filters) {
        this.filters = filters;
    }
}
