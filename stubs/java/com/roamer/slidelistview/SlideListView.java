/*
 * Stand-in for the slide list view library (com.roamer.slidelistview), which no registry serves:
 * a plain ListView (rows don't slide open; the app's long-press menu does their work).
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.widget.ListView;

public class SlideListView extends ListView {
    public SlideListView(Context context) {
        super(context);
    }
}
