/*
 * Builds a fixed three-row home list for a ListView: row 0 is a grid of four images, row 1 an
 * auto-playing banner and row 2 a notice block with three hard-coded entries. getItemViewType maps
 * each position to one of four view types. getView reuses a recycled row only when its stored type
 * tag matches, then binds content per type. The holder subclasses keep the child views found once
 * at inflation, so rebinding skips findViewById.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.circle.PublicMessage;
import com.briretia.weichat.ui.stationmaster.StationMasterActivity;
import com.briretia.weichat.util.ToastUtil;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.holder.HolderCreator;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

public class HomePagerListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The four type constants are 0 to 3, which is the range ListView accepts given that
     * getViewTypeCount returns 4.
     */
    private static final int VIEW_TYPE_NORMAL_NOTICE = 0;//公告
    private static final int VIEW_TYPE_NORMAL_SINGLE_IMAGE = 1;//单广告
    private static final int VIEW_TYPE_NORMAL_MULTI_IMAGE = 2;//多广告
    private static final int VIEW_TYPE_NORMAL_ADV = 3;//轮播
    private List<PublicMessage> mDatas;

    public HomePagerListAdapter(Context context){
        mContext = context;
        mInflater  = LayoutInflater.from(mContext);

    }
    @Override
    public int getCount() {
        // The row count is fixed at 3 and does not depend on any data list.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, since rows are not backed by data objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives the multi-image type, 1 the banner and 2 the notice; any other position
        // falls through to the single-image type.
        if (position==0){
            return VIEW_TYPE_NORMAL_MULTI_IMAGE;

        }else if (position==1){
            return VIEW_TYPE_NORMAL_ADV;

        }else if (position==2){
            return VIEW_TYPE_NORMAL_NOTICE;

        }else {
            return VIEW_TYPE_NORMAL_SINGLE_IMAGE;

        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, because ListView sizes its recycle
        // bins from this count.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        int type = getItemViewType(position);
        // Two view tags are used: the type id stored at inflation and the holder. A convertView of
        // a different type is dropped and a fresh layout is inflated, so a recycled banner row is
        // never handed to the notice branch.
        if (convertView != null && (int)convertView.getTag(R.id.tag_key_list_item_type) == type) {
            view = convertView;
            holder = (ViewHolder) view.getTag(R.id.tag_key_list_item_view);
        } else {
            if(type==VIEW_TYPE_NORMAL_MULTI_IMAGE){
                holder = new ImageMulHolder();
                view = mInflater.inflate(R.layout.item_image_mul, null);
                holder.itemView = view;
                ((ImageMulHolder)holder).img1 = (ImageView) view.findViewById(R.id.img1);
                ((ImageMulHolder)holder).img2 = (ImageView) view.findViewById(R.id.img2);
                ((ImageMulHolder)holder).img3 = (ImageView) view.findViewById(R.id.img3);
                ((ImageMulHolder)holder).img4 = (ImageView) view.findViewById(R.id.img4);
            } else if(type==VIEW_TYPE_NORMAL_SINGLE_IMAGE){
                holder = new ImageOneHolder();
                view = mInflater.inflate(R.layout.item_image_one, null);
                ((ImageOneHolder)holder).img = (ImageView) view.findViewById(R.id.img);
            }  else if(type==VIEW_TYPE_NORMAL_NOTICE) {
                holder = new ImageNoticeHolder();
                view = mInflater.inflate(R.layout.item_image_notice, null);
                holder.itemView = view;
                ((ImageNoticeHolder) holder).tvTitle = (TextView) view.findViewById(R.id.tv_title);
                ((ImageNoticeHolder) holder).tvMore = (TextView) view.findViewById(R.id.tv_more);
                ((ImageNoticeHolder) holder).content_ll = (LinearLayout) view.findViewById(R.id.content_ll);

            }else if(type==VIEW_TYPE_NORMAL_ADV) {
                holder = new AdvHolder();
                view = mInflater.inflate(R.layout.item_image_adv, null);
                ((AdvHolder)holder).banner = (Banner)view.findViewById(R.id.banner);
                holder.itemView = view;
            }else{
                holder = new ImageOneHolder();
                view = mInflater.inflate(R.layout.item_image_one, null);
                holder.itemView = view;
                ((ImageOneHolder)holder).img = (ImageView) view.findViewById(R.id.img);
            }

            // Both tags must be set on every newly inflated view, because the reuse check reads
            // the type tag and the holder is fetched from the second tag.
            view.setTag(R.id.tag_key_list_item_type, type);
            view.setTag(R.id.tag_key_list_item_view, holder);
        }

        // Binding runs on every call, for new and reused rows alike, so each branch sets its
        // content again.
        if (type==VIEW_TYPE_NORMAL_ADV){
            // The banner chain turns on auto play, creates pages through CustomViewHolder, waits
            // 2000 ms between pages, shows a toast with the page index on click, uses style 0 and
            // then starts.
            List<String> list = new ArrayList<>();
            ((AdvHolder) holder).banner
                    .setAutoPlay(true)
                    .setPages(list, new HolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new CustomViewHolder();
                        }
                    })
                    .setDelayTime(2000)
                    .setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void onBannerClick(int position) {
                            ToastUtil.showToast(mContext,"你点击了："+position);
                        }
                    })
                    .setBannerStyle(0)
                    .start();
        }else  if (type == VIEW_TYPE_NORMAL_MULTI_IMAGE) {

            ((ImageMulHolder) holder).img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first of the four images gets a click handler, which opens
                    // StationMasterActivity with a fixed id.
                    StationMasterActivity.start(mContext, "10000004");//圈主详情
                }
            });
        }else  if (type == VIEW_TYPE_NORMAL_NOTICE) {

            ((ImageNoticeHolder) holder).content_ll.removeAllViews();
            // content_ll is cleared just before this loop; otherwise a reused notice row would
            // gain three more entries on every bind. Each pass inflates one entry, adds it and
            // fills it by index, so i values 0, 1 and anything else map to notice1, notice2 and
            // notice3.
            for (int i=0;i<3;i++){
                View view1 = mInflater.inflate(R.layout.item_image_notice_item, null);
                ImageView iv_content=(ImageView) view1.findViewById(R.id.iv_content);
                TextView tv_content=(TextView) view1.findViewById(R.id.tv_content);
                ((ImageNoticeHolder) holder).content_ll.addView(view1);
                if (i==0){
                    iv_content.setImageResource(R.drawable.notice1);
                    tv_content.setText("整合各级政府资源、各种形态经济资源、社会资源；5个维度，15个方向发展新农村综合体");
                }else  if (i==1){
                    iv_content.setImageResource(R.drawable.notice2);
                    tv_content.setText("大力发展特色茶产业，将茶产业打造成为福鼎市乡村振兴和百姓致富的绿色产业、支柱产业。");
                }else  {
                    iv_content.setImageResource(R.drawable.notice3);
                    tv_content.setText("气温回升，当地各族群众抢抓农时开展各种农事活动，田间地头到处是一派繁忙景象");
                }
            }

        }
        return view;
    }

    /**
     * Base holder stored in the view tag; getView casts it to the subclass that matches the row's
     * type.
     */
    static class ViewHolder{
        View itemView;
    }

    static class ImageOneHolder extends ViewHolder{
        ImageView img;
    }
    static class ImageMulHolder extends ViewHolder{
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
    }
    static class ImageNoticeHolder extends ViewHolder{
        TextView tvTitle;
        TextView tvMore;
        LinearLayout content_ll;
    }
    static class AdvHolder extends ViewHolder{
        Banner banner;
    }
}
