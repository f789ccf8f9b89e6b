/*
 * Shows a grid of home navigation entries, each with a Glide-loaded icon and a type name, and
 * sends a tap to a screen chosen from the entry's type, URL and type name. Every tap first reports
 * the entry id to the server through saveCase. Binding and click handling both read mDatas by
 * position, and setData swaps that list and redraws all rows.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.JingQingQiDaiActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.groupBuying.GroupBuyingMainActivity;
import com.briretia.weichat.ui.groupBuying.NearPickPointActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.ui.tool.DuoWangHeYiWebViewActivity;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ServiceGrideViewAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List<HomeNavigationModel> mDatas;
    /**
     * Added as an extra only when the first type-name literal in the click handler opens its web
     * view.
     */
    private String serviceStaionNme;
    protected LayoutInflater mInflater;

    public ServiceGrideViewAdapter(Context context, String serviceStaionNme, List<HomeNavigationModel> datas) {
        this.context = context;
        // A null list becomes an empty one so the grid starts with no cells; setData stores
        // whatever it is given, so getItemCount still checks for null.
        if (datas == null) {
            mDatas = new ArrayList<HomeNavigationModel>();
        } else {
            this.mDatas = datas;
        }
        this.serviceStaionNme = serviceStaionNme;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = mInflater.inflate(R.layout.layout_service_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // dontAnimate skips Glide's transition, so a recycled cell shows its new icon without
        // fading from the old one.
        Glide.with(context)
                .load(mDatas.get(position).getIconUrl())
                .dontAnimate()
                .into(((ViewHolder) holder).iv);
        ((ViewHolder) holder).tvTitle.setText(mDatas.get(position).getTypeName());
        ((ViewHolder) holder).setPosition(position);
        ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is recorded on every tap, before any branch; saveCase itself skips empty
                // ids.
                saveCase(mDatas.get(position).getId());
                // Type 1 opens the shop flow and type 0 opens a URL-based screen; any other type
                // only shows the same toast as an empty URL.
                if (mDatas.get(position).getType() == 1) {
                    //商城
                    if (!TextUtils.isEmpty(CoreManager.requireSelf(context).getPickupId())) {
                        Intent mIntent = new Intent(context, GroupBuyingMainActivity.class);
                        context.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, NearPickPointActivity.class);
                        context.startActivity(mIntent);
                    }
                } else if (mDatas.get(position).getType() == 0) {
                    if (!TextUtils.isEmpty(mDatas.get(position).getUrl())) {
                        // The type name, not the type, picks the target: the first literal opens a
                        // web view with the URL and station name, the second opens a screen
                        // without the URL, and any other name opens the generic web view with the
                        // URL.
                        if ("公共服务".equals(mDatas.get(position).getTypeName())) {
                            Intent intent = new Intent(context, DuoWangHeYiWebViewActivity.class);
                            intent.putExtra("url", mDatas.get(position).getUrl());
                            intent.putExtra("服务站名", serviceStaionNme);
                            context.startActivity(intent);
                        } else if ("宏晟加盟".equals(mDatas.get(position).getTypeName())) {
                            Intent intent = new Intent(context, JingQingQiDaiActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, CustomWebViewActivity.class);
                            intent.putExtra("url", mDatas.get(position).getUrl());
                            context.startActivity(intent);
                        }
                    } else {
                        ToastUtil.showToast(context, "正在建设中，请耐心等待");
                    }
                } else {
                    ToastUtil.showToast(context, "正在建设中，请耐心等待");
                }
            }
        });
    }

    /**
     * Holds the icon and title views, found once per inflated item so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iv;
        private final TextView tvTitle;
        private int position;

        ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 both for a null list, which setData can store, and for an empty one.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Keeps the given reference without copying and redraws every row.
     */
    public void setData(List<HomeNavigationModel> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }


    /**
     * Sends a GET to the SAVERECORD address with the current access token and the entry id. Both
     * callbacks are empty, so neither the reply nor an error changes what the tap does.
     */
    private void saveCase(String serviceTypeId) {
        if (TextUtils.isEmpty(serviceTypeId)) {
            return;
        }
//access_token	访问凭证
//serviceTypeId	服务类型ID
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
        params.put("serviceTypeId", serviceTypeId);
        HttpUtils.get().url(CoreManager.requireConfig(context).SAVERECORD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
