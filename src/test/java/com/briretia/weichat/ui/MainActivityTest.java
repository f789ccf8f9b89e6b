package com.briretia.weichat.ui;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretia.weichat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndShowsItsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("站点", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(3).select();
        ViewGroup content = activity.findViewById(R.id.main_content);
        assertEquals("我的", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
