/*
 * Part of the stand-in for the streaming library's GPU filters: a GPUImage filter as a push filter.
 */
package me.lake.librestreaming.ws.filter.hardfilter.extra;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class GPUImageCompatibleFilter<T> extends BaseHardVideoFilter {
    public final T filter;

    public GPUImageCompatibleFilter(T filter) {
        this.filter = filter;
    }
}
