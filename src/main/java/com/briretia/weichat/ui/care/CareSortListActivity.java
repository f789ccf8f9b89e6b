/*
 * Reads the CareTopBean extra and lists its loving poverty reliefs through a CareSortListAdapter,
 * under a custom title bar whose left icon finishes the screen.
 */
package com.briretia.weichat.ui.care;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.adapter.CareSortListAdapter;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * The care ranking of the site: the companies that helped, by love points, as the home page hands
 * them over ("care_extra").
 */
public class CareSortListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_sort);
        // The layout draws its own title bar, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.home_care_title);
        // This cast throws ClassCastException if "care_extra" holds a different Serializable type.
        HomeSiteInfoBean.CareTopBean careTop = (HomeSiteInfoBean.CareTopBean) getIntent().getSerializableExtra("care_extra");
        ListView list = findViewById(R.id.lv_care);
        // A missing extra and a null list both take the else branch and show the no-data view. An
        // empty but non-null list shows an empty list without that view.
        if (careTop != null && careTop.getLovingPovertyReliefs() != null) {
            list.setAdapter(new CareSortListAdapter(this, careTop.getLovingPovertyReliefs()));
        } else {
            list.setAdapter(new CareSortListAdapter(this, new ArrayList<>()));
            findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        }
    }
}
