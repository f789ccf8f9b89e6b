/*
 * Part of the stand-in for the streaming library's GPU filters: a picture drawn over the pushed
 * video in a rectangle while started.
 */
package me.lake.librestreaming.ws.filter.hardfilter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class WatermarkFilter extends BaseHardVideoFilter {
    public final Bitmap bitmap;
    public final Rect rect;
    public boolean started;

    public WatermarkFilter(Bitmap bitmap, Rect rect) {
        this.bitmap = bitmap;
        this.rect = rect;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
