/*
 * A list adapter that always reports exactly one row, inflated from a single layout, no matter how
 * many ServiceCasesBean items it holds. The items live in mDatas, which setData replaces and
 * addData extends, each then refreshing the list. A praise toggle goes from onPraise to
 * praiseOrCancel, which sends the case id and the session token to the praise endpoint and copies
 * the returned count and flag onto the bean before refreshing. Reused row views are matched
 * through two view tags, one holding the row type and one holding the holder.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.PraiseBean;
import com.briretia.weichat.bean.ServiceCasesBean;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HomeListAdapter2 extends BaseAdapter {
    /**
     * Row type ids are stored as a view tag so that getView reuses a recycled row only when it has
     * the same type.
     */
    private static final int VIEW_TYPE_NORMAL_SINGLE_IMAGE = 0;
    private static final int VIEW_TYPE_NORMAL_MULTI_IMAGE = 1;
    private static final int VIEW_TYPE_SERVICE_RECOMMEND = 2;
    /**
     * Set through setOnListItemClick; the callback receives a row position.
     */
    ListItemClick listItemClick;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor keeps the caller's list reference, so addData and clearData change that same
     * list.
     */
    private ArrayList<ServiceCasesBean> mDatas;

    public HomeListAdapter2(Context context, ArrayList<ServiceCasesBean> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = mList;
    }

    @Override
    public int getCount() {
        // The count is fixed at 1 and does not depend on mDatas, so an empty list still yields one
        // row.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMAL_MULTI_IMAGE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder;
        // The unboxing cast assumes the type tag is present; every view this method inflates sets
        // it before being returned.
        if (convertView == null || ((Integer) convertView.getTag(R.id.tag_key_list_item_type) != type)) {
            // Only the multi-image layout is used; inflate it when no matching view can be reused
            holder = new ImageMulHolder();
            convertView = mInflater.inflate(R.layout.item_homeadpter2, null);
            holder.itemView = convertView;
            convertView.setTag(R.id.tag_key_list_item_type, type);
            convertView.setTag(R.id.tag_key_list_item_view, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
        }

        return convertView;
    }

    public void onPraise(int position, boolean praise) {
        // The boolean is not sent with the request; the new praise state and count come from the
        // server reply.
        praiseOrCancel(position, praise);
    }

    private void praiseOrCancel(final int position, boolean praiseOr) {
        // The position must be a valid index into mDatas or get throws; a null item sends no
        // request.
        final ServiceCasesBean dataBean = mDatas.get(position);
        if (dataBean == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Query parameters are the current session's access token and the case id.
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("caseId", dataBean.getId());
        HttpUtils.get().url(CoreManager.requireConfig(mContext).PRAISECASE)
                .params(params)
                .build()
                .execute(new BaseCallback<PraiseBean>(PraiseBean.class) {

                    @Override
                    public void onResponse(ObjectResult<PraiseBean> result) {
                        PraiseBean praiseBean = result.getData();
                        // A reply without data leaves the item unchanged and triggers no refresh.
                        if (praiseBean != null) {
                            int praiseNum = praiseBean.getPraiseNum();
                            boolean praiseOr = praiseBean.isPraiseOr();
                            // The item captured when the request was sent is updated, so later
                            // changes to mDatas do not affect which item receives the reply.
                            dataBean.setPraiseNum(praiseNum);
                            dataBean.setPraiseOr(praiseOr);
                            HomeListAdapter2.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure only a network toast is shown, and the bean keeps its
                        // previous count and flag.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    public void setOnListItemClick(ListItemClick listItemClick) {
        this.listItemClick = listItemClick;
    }

    public void addData(List<ServiceCasesBean> info) {
        if (info == null) {
            return;
        }
        // A null list is ignored; otherwise the items are appended in order and the list is
        // refreshed.
        mDatas.addAll(info);
        notifyDataSetChanged();
    }

    public ArrayList<ServiceCasesBean> getData() {
        return mDatas;
    }

    public void setData(ArrayList<ServiceCasesBean> info) {
        if (info == null) {
            return;
        }
        // A null argument is ignored, so setData never leaves mDatas null.
        this.mDatas = info;
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mDatas == null) {
            return;
        }
        // No notifyDataSetChanged here, so the view refreshes only on a later notify.
        mDatas.clear();
    }

    /**
     * This is the base holder stored under the item-view tag; each subclass holds the child views
     * for one row layout.
     */
    static class ViewHolder {
        View itemView;
    }

    static class ImageOneHolder extends ViewHolder {
    }

    static class ImageMulHolder extends ViewHolder {
        TextView tv_name;
        TextView tv_time;
        ImageView iv_user_head, img1, img2, img3;
        TextView tv_user_name;
        LinearLayout llTitle, ll_comment, ll_praise, ll_images;
        TextView tv_comments, tv_zan;
        ImageView iv_zan;
        ListView content_listView;
    }

    static class ServiceViewHolder extends ViewHolder {
        LinearLayout llTitle;
        ImageView ivImageLeft;
        TextView tvServiceName, tvServiceContent, tvServicePrice;
    }

    /**
     * Callback for row clicks, given the position of the clicked row.
     */
    public interface ListItemClick {
        void onListItemClick(int position);
    }
}
