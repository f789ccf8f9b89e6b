/*
 * Feeds a ListView of recommendation entries, picking one of four row layouts from each entry's
 * layoutType: a three-slot image case, a single right-side image, a strip of up to three images,
 * or a video with a cover. getView stores each row's view type and holder as view tags, so a
 * recycled view is reused only for the same type. Tapping the praise area sends a GET with the
 * access token and entry id. The reply's count and state are written back to the entry, and the
 * list is redrawn. The backing list is shared by reference with callers of setData and getData.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.PraiseBean;
import com.briretia.weichat.bean.station.RecommendsBean;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HomeListAdapter extends BaseAdapter {

    /**
     * These values are compared with each entry's getLayoutType(); 999 is returned only while the
     * list is null.
     */
    private static final int VIEW_TYPE_SERVICE_CASE = 0;
    private static final int VIEW_TYPE_SINGLE_EMPTY = 999;
    private Context mContext;

    ListItemClick listItemClick;
    /**
     * The caller's list itself, not a copy: addData, clearData and the praise callback all change
     * it in place.
     */
    private ArrayList<RecommendsBean> mDatas;

    private static final int VIEW_TYPE_SINGLE_IMAGE_RIGHT = 1;
    private static final int VIEW_TYPE_MULTI_IMAGE = 2;
    private static final int VIEW_TYPE_SINGLE_VIDEO = 3;
    private LayoutInflater mInflater;

    public HomeListAdapter(Context context, ArrayList<RecommendsBean> dates) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = dates;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (mDatas == null) {
            return 0;
        } else if (mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // A recycled view is reused only when its stored type tag equals the needed type;
        // otherwise a new layout is inflated. For example, a video row scrolled into a slot that
        // last held a multi-image row gets a fresh item_video view. The tag is unboxed from
        // Integer, so every view handed out must carry it.
        if (view == null || (Integer) view.getTag(R.id.tag_key_list_item_type) != viewType) {
            if(viewType==VIEW_TYPE_SERVICE_CASE){
                ServiceCaseHolder viewHolder = new ServiceCaseHolder();
                holder = viewHolder;
                // Inflated with no parent, so the inflater does not apply the layout root's own
                // layout_ params.
                view = mInflater.inflate(R.layout.item_doctor, null);
                viewHolder.llTitle= view.findViewById(R.id.ll_title);
                viewHolder.tv_name= view.findViewById(R.id.tv_name);
                viewHolder.tv_time=  view.findViewById(R.id.tv_time);
                viewHolder.iv_zan= view.findViewById(R.id.iv_zan);
                viewHolder.iv_user_head= view.findViewById(R.id.iv_user_head);
                viewHolder.tv_user_name=  view.findViewById(R.id.tv_user_name);
                viewHolder.tv_zan=  view.findViewById(R.id.tv_zan);
                viewHolder.tv_comments=  view.findViewById(R.id.tv_comments);
                viewHolder.img1= view.findViewById(R.id.img1);
                viewHolder.img2= view.findViewById(R.id.img2);
                viewHolder.img3= view.findViewById(R.id.img3);
                viewHolder.ll_images= view.findViewById(R.id.ll_images);
                viewHolder.ll_praise= view.findViewById(R.id.ll_praise);
                viewHolder.ll_comment= view.findViewById(R.id.ll_comment);
                viewHolder.ll_content= view.findViewById(R.id.ll_content);

                viewHolder.itemView= view;
            }else if(viewType== VIEW_TYPE_MULTI_IMAGE){
                ImageMulTiHolder viewHolder = new ImageMulTiHolder();
                holder = viewHolder;

                view = mInflater.inflate(R.layout.item_multi_image, null);
                viewHolder.tv_name= view.findViewById(R.id.tv_name);
                viewHolder.tv_time=  view.findViewById(R.id.tv_time);
                viewHolder.iv_zan= view.findViewById(R.id.iv_zan);
                viewHolder.tv_zan=  view.findViewById(R.id.tv_zan);
                viewHolder.tv_comments=  view.findViewById(R.id.tv_comments);
                viewHolder.ll_images= view.findViewById(R.id.ll_images);
                viewHolder.ll_praise= view.findViewById(R.id.ll_praise);
                viewHolder.ll_comment= view.findViewById(R.id.ll_comment);
                viewHolder.itemView= view;

            }else if(viewType== VIEW_TYPE_SINGLE_IMAGE_RIGHT){
                ImageRightViewHolder viewHolder = new ImageRightViewHolder();
                holder = viewHolder;

                view = mInflater.inflate(R.layout.item_image_right, null);
                viewHolder.tv_name= view.findViewById(R.id.tv_name);
                viewHolder.tv_time=  view.findViewById(R.id.tv_time);
                viewHolder.iv_zan= view.findViewById(R.id.iv_zan);
                viewHolder.tv_zan=  view.findViewById(R.id.tv_zan);
                viewHolder.tv_comments=  view.findViewById(R.id.tv_comments);
                viewHolder.img= view.findViewById(R.id.img);
                viewHolder.ll_praise= view.findViewById(R.id.ll_praise);
                viewHolder.ll_comment= view.findViewById(R.id.ll_comment);

                viewHolder.itemView= view;

            }else if(viewType== VIEW_TYPE_SINGLE_VIDEO){
                VideoViewHolder viewHolder = new VideoViewHolder();
                holder = viewHolder;

                // With a null root the attachToRoot flag has no effect, so this call behaves like
                // the other inflate calls.
                view = mInflater.inflate(R.layout.item_video, null,true);
                viewHolder.tv_name= view.findViewById(R.id.tv_name);
                viewHolder.tv_time=  view.findViewById(R.id.tv_time);
                viewHolder.iv_zan= view.findViewById(R.id.iv_zan);
                viewHolder.tv_zan=  view.findViewById(R.id.tv_zan);
                viewHolder.tv_comments=  view.findViewById(R.id.tv_comments);

                viewHolder.ll_praise= view.findViewById(R.id.ll_praise);
                viewHolder.ll_comment= view.findViewById(R.id.ll_comment);

                viewHolder.gridViewVideoPlayer= view.findViewById(R.id.preview_video);


                viewHolder.itemView= view;

            }else{
                // Any other type gets no holder, and none of the binding branches below runs for
                // it.
                holder = null;
            }

            // Both tags are written on every new view: the type tag drives the reuse check above,
            // and the holder tag is read back on reuse.
            view.setTag(R.id.tag_key_list_item_type, viewType);
            view.setTag(R.id.tag_key_list_item_view, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.tag_key_list_item_view);
        }

        // Fetched by position on every bind; these final locals are captured by the click
        // listeners created below.
        final RecommendsBean serviceCasesBean = mDatas.get(position);
        final List<String>  images = serviceCasesBean.getImages();
        final boolean praiseOr = serviceCasesBean.isPraiseOr();
        if (viewType == VIEW_TYPE_SERVICE_CASE) {
            ServiceCaseHolder viewHolder = (ServiceCaseHolder) holder;

            viewHolder.tv_name.setText(serviceCasesBean.getTitle());
            viewHolder.tv_time.setText(serviceCasesBean.getTimeSring());
            viewHolder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            viewHolder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            // Three fixed slots. With 2 images, img1 and img2 load and img3 becomes INVISIBLE,
            // keeping its space. With no images the whole strip is GONE.
            ImageView[] caseImages = {viewHolder.img1, viewHolder.img2, viewHolder.img3};
            for (int i = 0; i < caseImages.length; i++) {
                if (images != null && i < images.size()) {
                    // Caches on disk with DiskCacheStrategy.ALL, skips the load animation and
                    // shows the fail icon on error.
                    Glide.with(mContext).load(images.get(i)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(caseImages[i]);
                    caseImages[i].setVisibility(View.VISIBLE);
                } else {
                    caseImages[i].setVisibility(View.INVISIBLE);
                }
            }
            viewHolder.ll_images.setVisibility(images != null && images.size() > 0 ? View.VISIBLE : View.GONE);

            // The thumb icon follows praiseOr as read at bind time; notifyDataSetChanged after a
            // praise reply binds it again.
            if(praiseOr){
                viewHolder.iv_zan.setImageResource(R.mipmap.thumbed);
            }else{
                viewHolder.iv_zan.setImageResource(R.mipmap.thumb);
            }
            viewHolder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the entry's state at click time rather than the praiseOr captured at
                    // bind, and requests the opposite.
                    boolean opEnable =  serviceCasesBean.isPraiseOr();
                    onPraise(position,!opEnable);
                }
            });
        }else if (viewType == VIEW_TYPE_MULTI_IMAGE) {
            ImageMulTiHolder viewHolder = (ImageMulTiHolder) holder;

            viewHolder.tv_name.setText(serviceCasesBean.getTitle());
            viewHolder.tv_time.setText(serviceCasesBean.getTimeSring());
            viewHolder.tv_zan.setText(""+serviceCasesBean.getPraiseNum());
            viewHolder.tv_comments.setText(""+serviceCasesBean.getCommentsNum());
            if (images != null && images.size() > 0) {
                viewHolder.ll_images.setVisibility(View.VISIBLE);
                // Removes children left by the row's previous entry; without this a recycled row
                // would pile up images.
                viewHolder.ll_images.removeAllViews();
                // 最多显示3张图片
                int imageNum = 3;
                // imageNum becomes the smaller of 3 and the list size: 5 images give 3 thumbnails,
                // and 2 give 2.
                if( images.size() < imageNum){
                    imageNum = images.size();
                }
                // Inflating each thumbnail against ll_images without attaching gives it
                // LinearLayout params before addView; new thumbnail views are built on every bind.
                for (int i = 0; i < imageNum; i++) {
                    //添加图片布局
                    View imgView = LayoutInflater.from(mContext).inflate(R.layout.item_homerecommend_image, viewHolder.ll_images, false);
                    ImageView iv = imgView.findViewById(R.id.iv);
                    Glide.with(mContext).load(images.get(i)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(iv);
                    viewHolder.ll_images.addView(imgView);
                }

            } else {
                viewHolder.ll_images.setVisibility(View.GONE);
            }

            if(praiseOr){
                viewHolder.iv_zan.setImageResource(R.mipmap.thumbed);
            }else{
                viewHolder.iv_zan.setImageResource(R.mipmap.thumb);
            }
            viewHolder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean opEnable =  serviceCasesBean.isPraiseOr();
                    onPraise(position,!opEnable);

                }
            });
        }else if (viewType == VIEW_TYPE_SINGLE_IMAGE_RIGHT) {
            ImageRightViewHolder viewHolder = (ImageRightViewHolder) holder;

            viewHolder.tv_name.setText(serviceCasesBean.getTitle());
            viewHolder.tv_time.setText(serviceCasesBean.getTimeSring());
            viewHolder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            viewHolder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");

            // Hidden first so a recycled row does not keep the previous entry's picture; it is
            // shown again only when the first URL is non-empty.
            viewHolder.img.setVisibility(View.GONE);
            if (images != null && images.size() > 0) {
                String imgUrl = images.get(0);
                if (!TextUtils.isEmpty(imgUrl)) {
                    Glide.with(mContext).load(imgUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(viewHolder.img);
                    viewHolder.img.setVisibility(View.VISIBLE);
                }
            }

            if(praiseOr){
                viewHolder.iv_zan.setImageResource(R.mipmap.thumbed);
            }else{
                viewHolder.iv_zan.setImageResource(R.mipmap.thumb);
            }
            viewHolder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean opEnable =  serviceCasesBean.isPraiseOr();
                    onPraise(position,!opEnable);
                }
            });
        }else if(viewType == VIEW_TYPE_SINGLE_VIDEO){
            VideoViewHolder viewHolder = (VideoViewHolder) holder;

            viewHolder.tv_name.setText(serviceCasesBean.getTitle());
            viewHolder.tv_time.setText(serviceCasesBean.getTimeSring());
            viewHolder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            viewHolder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");

            String videoUrl= serviceCasesBean.getUrl();
            // setUp runs only when the entry has a non-empty video URL.
            if (!TextUtils.isEmpty(videoUrl)) {
                viewHolder.gridViewVideoPlayer.setUp(videoUrl, 1, "");
                }

            if (images != null && images.size() > 0) {
                String imgUrl = images.get(0); //视频封面

                // An empty first image URL goes to AvatarHelper's online video thumbnail loader; a
                // non-empty one is loaded by Glide with a gray placeholder and error image.
                if (TextUtils.isEmpty(imgUrl)) {
                    AvatarHelper.getInstance().asyncDisplayOnlineVideoThumb(imgUrl, viewHolder.gridViewVideoPlayer.thumbImageView);
                } else {
                    Glide.with(mContext).load(imgUrl).
                            placeholder(R.drawable.default_gray).
                            error(R.drawable.default_gray).
                            into(viewHolder.gridViewVideoPlayer.thumbImageView);
                }

            }

            if(praiseOr){
                viewHolder.iv_zan.setImageResource(R.mipmap.thumbed);
            }else{
                viewHolder.iv_zan.setImageResource(R.mipmap.thumb);
            }
            viewHolder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean opEnable =  serviceCasesBean.isPraiseOr();
                    onPraise(position,!opEnable);
                }
            });

        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives 999; otherwise the entry's layoutType is returned unchanged, and
        // values outside 0 to 3 get no holder in getView.
        if (mDatas == null) {
            return VIEW_TYPE_SINGLE_EMPTY;
        }
        return mDatas.get(position).getLayoutType();
    }

    @Override
    public int getViewTypeCount() {
        // The number of view types reported to the ListView for its recycling pools.
        return 5;
    }

    /**
     * Public entry point for a praise toggle; it passes straight to praiseOrCancel.
     */
    public void onPraise(final int position,final boolean praise) {
        praiseOrCancel(position,praise);
    }

    private void praiseOrCancel(final int position,final boolean praise) {
        // A null slot in the list returns before any request is sent.
        final RecommendsBean recommendsBean = mDatas.get(position);
        if(recommendsBean==null){
            return;
        }
        // The request carries only the access token and the entry id; the new praise state and the
        // new count both come from the reply.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("recommendId", recommendsBean.getId());

        // The endpoint URL comes from the app config, and the callback parses the reply's data as
        // a PraiseBean.
        HttpUtils.get().url(CoreManager.requireConfig(mContext).PRAISECASE)
                .params(params)
                .build()
                .execute(new BaseCallback<PraiseBean>(PraiseBean.class) {

                    @Override
                    public void onResponse(ObjectResult<PraiseBean> result) {
                        PraiseBean praiseBean = result.getData();
                        // A reply with no data leaves both the entry and the display unchanged.
                        if(praiseBean!=null){
                            int praiseNum = praiseBean.getPraiseNum();
                            boolean praiseOr = praiseBean.isPraiseOr();
                            // Writes to the item captured when the request started.
                            recommendsBean.setPraiseNum(praiseNum);
                            recommendsBean.setPraiseOr(praiseOr);
                            // Redraws every row so the thumb icon and the count match the reply.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure only a toast is shown; the entry keeps its previous
                        // state.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }



    public void setOnListItemClick(ListItemClick listItemClick) {
        this.listItemClick = listItemClick;
    }

    /**
     * Appends to the current list in place and redraws; a null argument is ignored.
     */
    public void addData(List<RecommendsBean> list) {
        if (list == null){
            return;
        }
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<RecommendsBean> getData() {
        return mDatas;
    }

    /**
     * Stores the caller's list by reference; null keeps the current list and skips the redraw.
     */
    public void setData(ArrayList<RecommendsBean> dates) {
        if (dates == null){
            return;
        }
        mDatas = dates;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying the view, so a notifyDataSetChanged or setData
     * must follow before the ListView shows zero rows. Because setData keeps references, this also
     * empties the caller's list.
     */
    public void clearData() {
        if (mDatas == null) {
           return;
        }
        mDatas.clear();
    }

    static class ServiceViewHolder extends ViewHolder {
        ImageView ivImageLeft;
        LinearLayout llTitle;
        TextView tvServiceName;
        TextView tvServiceContent;
        TextView tvServicePrice;
    }

    /**
     * Holder for the item_doctor layout, filled once when the view is inflated.
     */
    static class ServiceCaseHolder extends ViewHolder {
        ImageView iv_user_head;
        TextView tv_user_name;
        TextView tv_name;
        TextView tv_time;
        ImageView iv_zan;

        TextView tv_zan;
        TextView tv_comments;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        LinearLayout ll_images;
        LinearLayout ll_praise;
        LinearLayout ll_comment;

        LinearLayout ll_content;

        LinearLayout llTitle;
    }

 /**
  * Holder for item_multi_image; its ll_images children are rebuilt on every bind.
  */
 static class  ImageMulTiHolder extends ViewHolder {
     TextView tv_name;//标题
     TextView tv_time;//时间

     ImageView iv_zan;//赞
     TextView tv_zan;//赞数
     TextView tv_comments;//评论
     LinearLayout ll_images;

     LinearLayout ll_praise;
     LinearLayout ll_comment;


 }

    /**
     * Holder for item_image_right, with one image view for the first picture.
     */
    static class ImageRightViewHolder extends ViewHolder {
        TextView tv_name;//标题
        TextView tv_time;//时间

        ImageView iv_zan;//赞
        TextView tv_zan;//赞数
        TextView tv_comments;//评论
        ImageView img;

        LinearLayout ll_praise;
        LinearLayout ll_comment;

    }

    /**
     * Holder for item_video; the player's thumbImageView shows the cover picture.
     */
    static class  VideoViewHolder extends ViewHolder {
        TextView tv_name;//标题
        TextView tv_time;//时间

        ImageView iv_zan;//赞
        TextView tv_zan;//赞数
        TextView tv_comments;//评论

        LinearLayout ll_praise;
        LinearLayout ll_comment;

        JCVideoPlayerStandard gridViewVideoPlayer;
    }

    /**
     * Base type stored under the holder tag, so getView can cast it back to the holder class that
     * matches the view type.
     */
    static class  ViewHolder {
        View itemView;
    }

    /**
     * Callback type for row clicks, registered through setOnListItemClick.
     */
    public interface ListItemClick {
        void onListItemClick(int position);
    }
}
