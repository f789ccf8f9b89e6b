/*
 * Shows a bottom-anchored dialog with a four-column grid of service entries built from the list
 * passed to the constructor. The list is kept in a field and read by the inner adapter both for
 * the item count and for binding each cell's icon, name and click handling. Tapping a cell opens a
 * web view for its link when the entry has type 0 and a non-empty link; every other entry opens
 * the more-services screen.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.ServiceItemBean;
import com.briretia.weichat.ui.station.MoreServiceActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.ScreenUtil;

import java.util.List;

public class PlatformServiceDialog extends Dialog {
    private RecyclerView mBrowserRecycleView;
    private BrowserActionAdapter mBrowserActionAdapter;
    private Context mContent;
    private TextView mBrowserProvideTv;
    private String mUrl;
    /**
     * May be null; the adapter then reports zero items, so the grid stays empty.
     */
    private List<ServiceItemBean.ServiceListBean> mData;

    public PlatformServiceDialog(Context context, List<ServiceItemBean.ServiceListBean> data) {
        super(context, R.style.BottomDialog);
        this.mContent = context;
        this.mData = data;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service);
        mBrowserRecycleView = findViewById(R.id.browser_ry);
        // Four columns, so for example ten entries fill three rows, the last holding two cells.
        mBrowserRecycleView.setLayoutManager(new GridLayoutManager(mContent, 4));
        mBrowserActionAdapter = new BrowserActionAdapter();
        mBrowserRecycleView.setAdapter(mBrowserActionAdapter);

        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(getContext()); //设置宽度
        // Half the screen height minus 200; a screen height of 1920 gives 760.
        lp.height = ScreenUtil.getScreenHeight(getContext()) / 2 - 200;
        window.setAttributes(lp);

        // Full width, bottom gravity and the slide animation style together make the dialog act as
        // a bottom sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

    }

    class BrowserActionAdapter extends RecyclerView.Adapter<PlatformServiceDialog.ViewHolder> {

        @Override
        public PlatformServiceDialog.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = PlatformServiceDialog.this.getLayoutInflater().inflate(R.layout.item_service_buttom, parent, false);
            PlatformServiceDialog.ViewHolder viewHolder = new PlatformServiceDialog.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PlatformServiceDialog.ViewHolder holder, int position) {
            if (mData == null) {
                return;
            }
            // Position comes from the range set by getItemCount, so it stays within the list's
            // size while the list is unchanged.
            ServiceItemBean.ServiceListBean service = mData.get(position);

            String url = service.getUrl();//链接地址
            String serviceIcon = service.getServiceIcon();
            String serviceName = service.getServiceName();
            // Link and type are read into locals at bind time, and the click listener uses these
            // copies.
            int type = service.getType();
            Glide.with(mContent).load(serviceIcon).into(holder.ivActionImage);
            holder.tvActionName.setText(serviceName);
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 with link "a.html" goes to the web view with extra "url"; type 0 with
                    // an empty link, or any other type, falls to the more-services screen.
                    if (type == 0 && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(mContent, CustomWebViewActivity.class);
                        intent.putExtra("url", url);
                        mContent.startActivity(intent);
                    } else {
                        //进入更多应用
                        Intent intent = new Intent(mContent, MoreServiceActivity.class);

                        mContent.startActivity(intent);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid instead of failing when the size is read.
            if (mData == null) {
                return 0;
            }
            return mData.size();
        }

    }

    /**
     * Looks up the name, icon and clickable row once per inflated item so rebinding does not
     * search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvActionName;
        private final ImageView ivActionImage;
        private final LinearLayout llItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvActionName = itemView.findViewById(R.id.tvActionName);
            this.ivActionImage = itemView.findViewById(R.id.ivActionImage);
            this.llItem = itemView.findViewById(R.id.ll_item);
        }
    }
}
