/*
 * Binds a list of RecommendsBean records to list rows, choosing one of five row layouts from each
 * bean's show type: up to three images, up to two images, one image on the left or right, or a
 * video player. getView inflates a layout and a matching holder only when no recycled row of the
 * same type is available, then fills the title, time and counters and hangs a praise listener on
 * the row. Tapping praise sends a request through HttpUtils; the response writes the new count and
 * flag into the bean and calls notifyDataSetChanged, so the row is redrawn through getView. The
 * adapter holds the caller's list itself, so addData, getData, setData and clearData all work on
 * that shared list.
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

/**
 * 首页普通样式
 */
public class HomeListSecondAdapter extends BaseAdapter {
    //单图右
    private static final int VIEW_TYPE_SINGLE_IMAGE_RIGHT = 1;
    //多图
    private static final int VIEW_TYPE_MULTI_IMAGE = 2;
    //双图
    private static final int VIEW_TYPE_DOUBLE_IMAGE = 3;
    //单图左
    private static final int VIEW_TYPE_SINGLE_IMAGE_LEFT = 4;
    //无数据
    private static final int VIEW_TYPE_SINGLE_EMPTY = 999;
    //视频
    private static final int VIEW_TYPE_SINGLE_VIDEO = 5;
    /**
     * Listener registered through setOnListItemClick.
     */
    ListItemClick listItemClick;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference: the constructor and setData assign it directly, so
     * changes made through getData or by the caller are what the rows show after the next
     * notifyDataSetChanged.
     */
    private ArrayList<RecommendsBean> mDatas;

    /**
     * The inflater is taken from the given context once and reused for every row layout; a null
     * data list is accepted and makes getCount report zero.
     */
    public HomeListSecondAdapter(Context context, ArrayList<RecommendsBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }


    /**
     * Reports zero both for a null list and for an empty one, so the list view never calls getView
     * on a missing list.
     */
    @Override
    public int getCount() {
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Returns the position itself as a boxed Integer, not the bean; callers that need the record
     * must read it from getData().
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * The row id is simply the position, so ids shift when rows are inserted or removed ahead of
     * it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Answers 6, one more than the highest content type (video, 5), so the content type values 1
     * to 5 fall inside the range the list view uses to sort recycled rows.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_SINGLE_VIDEO + 1;
    }

    /**
     * Each call runs in two stages: first find or build a row view plus its holder for the
     * position's type, then copy the bean's fields into that holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View itemView = convertView;
        int type = getItemViewType(position);
        ViewHolder baseViewHolder = null;
        // A recycled row is reused only when the type stored in its tag equals the type needed
        // now; otherwise, for example a double-image row offered for a video item, a new view is
        // inflated so the holder cast below matches the layout.
        if (itemView == null || (Integer) itemView.getTag(R.id.tag_key_list_item_type) != type) {

            if (type == VIEW_TYPE_MULTI_IMAGE) {
                ImageMulTiHolder imageMulTiHolder = new ImageMulTiHolder();
                baseViewHolder = imageMulTiHolder;
                // Inflated with a null parent, so the row is not attached here; the list view
                // attaches the returned view itself.
                itemView = mInflater.inflate(R.layout.item_multi_image2, null);
                imageMulTiHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                imageMulTiHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                imageMulTiHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                imageMulTiHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                imageMulTiHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                imageMulTiHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                imageMulTiHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                imageMulTiHolder.ll_images = (LinearLayout) itemView.findViewById(R.id.ll_images);
                imageMulTiHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                imageMulTiHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                imageMulTiHolder.itemView = itemView;

            } else if (type == VIEW_TYPE_SINGLE_IMAGE_LEFT) {
                ImageLeftViewHolder imageLeftViewHolder = new ImageLeftViewHolder();
                baseViewHolder = imageLeftViewHolder;
                itemView = mInflater.inflate(R.layout.item_image_left2, null);
                imageLeftViewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                imageLeftViewHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                imageLeftViewHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                imageLeftViewHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                imageLeftViewHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                imageLeftViewHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                imageLeftViewHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                imageLeftViewHolder.img = (ImageView) itemView.findViewById(R.id.img);
                imageLeftViewHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                imageLeftViewHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                imageLeftViewHolder.itemView = itemView;


            } else if (type == VIEW_TYPE_SINGLE_IMAGE_RIGHT) {
                ImageRightViewHolder imageRightViewHolder = new ImageRightViewHolder();
                baseViewHolder = imageRightViewHolder;
                itemView = mInflater.inflate(R.layout.item_image_right2, null);
                imageRightViewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                imageRightViewHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                imageRightViewHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                imageRightViewHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                imageRightViewHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                imageRightViewHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                imageRightViewHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                imageRightViewHolder.img = (ImageView) itemView.findViewById(R.id.img);
                imageRightViewHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                imageRightViewHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                imageRightViewHolder.itemView = itemView;


            } else if (type == VIEW_TYPE_DOUBLE_IMAGE) {
                ImageDoubleHolder imageDoubleHolder = new ImageDoubleHolder();
                baseViewHolder = imageDoubleHolder;
                // The double-image type uses the same layout as the multi-image type; the two
                // differ only in the per-image layout added later and in the cap of two images
                // instead of three.
                itemView = mInflater.inflate(R.layout.item_multi_image2, null);
                imageDoubleHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                imageDoubleHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                imageDoubleHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                imageDoubleHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                imageDoubleHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                imageDoubleHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                imageDoubleHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                imageDoubleHolder.ll_images = (LinearLayout) itemView.findViewById(R.id.ll_images);
                imageDoubleHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                imageDoubleHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                imageDoubleHolder.itemView = itemView;

            } else if (type == VIEW_TYPE_SINGLE_VIDEO) {
                VideoViewHolder videoViewHolder = new VideoViewHolder();
                baseViewHolder = videoViewHolder;
                // With a null root the attach flag has no effect, so this behaves like the other
                // inflate calls.
                itemView = mInflater.inflate(R.layout.item_video, null,true);
                videoViewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                videoViewHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                videoViewHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                videoViewHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                videoViewHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                videoViewHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                videoViewHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                videoViewHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                videoViewHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                // The video player view replaces the single image, and its thumbnail view is
                // filled later in the binding stage.
                videoViewHolder.gridViewVideoPlayer = (JCVideoPlayerStandard)itemView.findViewById(R.id.preview_video);
                videoViewHolder.itemView = itemView;
            } else {
                // Any show type other than the five known ones is inflated with the left-image
                // layout; none of the binding branches below handles such a type, so its text and
                // image fields keep the layout's defaults.
                ImageLeftViewHolder imageLeftViewHolder = new ImageLeftViewHolder();
                baseViewHolder = imageLeftViewHolder;
                itemView = mInflater.inflate(R.layout.item_image_left2, null);
                imageLeftViewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                imageLeftViewHolder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                imageLeftViewHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                imageLeftViewHolder.iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
                imageLeftViewHolder.tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                imageLeftViewHolder.tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);
                imageLeftViewHolder.tv_vistors = (TextView) itemView.findViewById(R.id.tv_vistors);
                imageLeftViewHolder.img = (ImageView) itemView.findViewById(R.id.img);
                imageLeftViewHolder.ll_praise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
                imageLeftViewHolder.ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                imageLeftViewHolder.itemView = itemView;
            }

            // Both tags are needed together: the type tag drives the reuse test above, and the
            // holder tag lets a reused row skip every findViewById call.
            itemView.setTag(R.id.tag_key_list_item_type, type);
            itemView.setTag(R.id.tag_key_list_item_view, baseViewHolder);
        } else {
            baseViewHolder = (ViewHolder) itemView.getTag(R.id.tag_key_list_item_view);
        }
        // Binding stage: the bean is fetched by position, and its image list and praise flag are
        // read once here for whichever branch runs.
        final RecommendsBean serviceCasesBean = mDatas.get(position);
        List<String> images = serviceCasesBean.getImages();
        boolean praiseOr = serviceCasesBean.isPraiseOr();

        if (type == VIEW_TYPE_MULTI_IMAGE) {
            ImageMulTiHolder holder = (ImageMulTiHolder) baseViewHolder;
            holder.tv_title.setText(serviceCasesBean.getTitle());

            // The time text comes from the bean's getTimeSring getter; the counters are turned
            // into strings by concatenating with an empty string.
            holder.tv_time.setText(serviceCasesBean.getTimeSring());
            holder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            holder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            holder.tv_vistors.setText(serviceCasesBean.getBrowseNum()+"");
            if (images != null && images.size() > 0) {
                // Shows at most three images: with five URLs count is 3, with two URLs count is 2,
                // and the rest are left out.
                int max = 3;
                int count = images.size() > max ? max : images.size();

                holder.ll_images.setVisibility(View.VISIBLE);
                // Old image views are removed first because a recycled row still holds the
                // previous item's images; without this, images from different items would pile up.
                holder.ll_images.removeAllViews();
                for (int i = 0; i < count; i++) {
                    // Each image view is inflated with the container as parent but not attached,
                    // so the layout parameters from the per-image layout apply, and it is added
                    // explicitly after Glide starts loading.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_homerecommend_image_multi, holder.ll_images, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv);
                    // Glide caches at every disk level and falls back to the failure icon when a
                    // URL cannot be loaded.
                    Glide.with(mContext).load(images.get(i)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(imageView);
                    holder.ll_images.addView(view);
                }

            } else {
                // With a null or empty image list the container is hidden rather than left showing
                // an old row's images.
                holder.ll_images.setVisibility(View.GONE);
            }


            // The praise icon reflects the bean's flag at bind time; after a praise response
            // updates the bean, notifyDataSetChanged rebinds the row and swaps the icon.
            if(praiseOr){
                holder.iv_zan.setImageResource(R.drawable.sy_dzdl);
            }else{
                holder.iv_zan.setImageResource(R.drawable.dz_wdl);
            }
            // A new listener replaces the old one on every bind, so a recycled row never keeps a
            // listener for the item it showed before.
            holder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is read from the bean at click time, not from the value captured at
                    // bind, so repeated taps keep alternating as the server response updates the
                    // bean.
                    boolean praiseOr = serviceCasesBean.isPraiseOr();
                    //点赞或取消
                    onPraise(position,!praiseOr);
                }
            });

        } else if (type == VIEW_TYPE_DOUBLE_IMAGE) {
            ImageDoubleHolder holder = (ImageDoubleHolder) baseViewHolder;
            holder.tv_title.setText(serviceCasesBean.getTitle());

            holder.tv_time.setText(serviceCasesBean.getTimeSring());
            holder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            holder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            holder.tv_vistors.setText(serviceCasesBean.getBrowseNum()+"");
            if (images != null && images.size() > 0) {
                // Same scheme as the multi-image branch with a cap of two: three URLs give count
                // 2, one URL gives count 1.
                int max = 2;
                int count = images.size() > max ? max : images.size();
                holder.ll_images.setVisibility(View.VISIBLE);
                holder.ll_images.removeAllViews();
                for (int i = 0; i < count; i++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_homerecommend_image_double, holder.ll_images, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv);
                    Glide.with(mContext).load(images.get(i)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(imageView);
                    holder.ll_images.addView(view);
                }
            } else {
                holder.ll_images.setVisibility(View.GONE);
            }

            if(praiseOr){
                holder.iv_zan.setImageResource(R.drawable.sy_dzdl);
            }else{
                holder.iv_zan.setImageResource(R.drawable.dz_wdl);
            }

            holder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean praiseOr = serviceCasesBean.isPraiseOr();
                    //点赞或取消
                    onPraise(position,!praiseOr);
                }
            });

        } else if (type == VIEW_TYPE_SINGLE_IMAGE_RIGHT) {
            ImageRightViewHolder holder = (ImageRightViewHolder) baseViewHolder;
            holder.tv_title.setText(serviceCasesBean.getTitle());

            holder.tv_time.setText(serviceCasesBean.getTimeSring());
            holder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            holder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            holder.tv_vistors.setText(serviceCasesBean.getBrowseNum()+"");
            // Only the first URL is used; an empty or null first URL skips the Glide call and
            // leaves the image view's visibility as it was.
            if (images != null && images.size() > 0) {
                String url = images.get(0);
                if (!TextUtils.isEmpty(url)) {
                    // The view is made visible after the load starts, so a recycled row shows the
                    // new URL's image or the failure icon.
                    Glide.with(mContext).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(holder.img);
                    holder.img.setVisibility(View.VISIBLE);
                }

            }

            if(praiseOr){
                holder.iv_zan.setImageResource(R.drawable.sy_dzdl);
            }else{
                holder.iv_zan.setImageResource(R.drawable.dz_wdl);
            }

            holder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean praiseOr = serviceCasesBean.isPraiseOr();
                    //点赞或取消
                    onPraise(position,!praiseOr);
                }
            });


        } else if (type == VIEW_TYPE_SINGLE_IMAGE_LEFT) {
            ImageLeftViewHolder holder = (ImageLeftViewHolder) baseViewHolder;
            holder.tv_title.setText(serviceCasesBean.getTitle());

            holder.tv_time.setText(serviceCasesBean.getTimeSring());
            holder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            holder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            holder.tv_vistors.setText(serviceCasesBean.getBrowseNum()+"");
            // Same single-image handling as the right-image branch, differing only in the layout
            // inflated for this type.
            if (images != null && images.size() > 0) {
                String url = images.get(0);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.image_download_fail_icon).into(holder.img);
                    holder.img.setVisibility(View.VISIBLE);
                }

            }

            if(praiseOr){
                holder.iv_zan.setImageResource(R.drawable.sy_dzdl);
            }else{
                holder.iv_zan.setImageResource(R.drawable.dz_wdl);
            }

            holder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean praiseOr = serviceCasesBean.isPraiseOr();
                    //点赞或取消
                    onPraise(position,!praiseOr);
                }
            });


        } else if (type == VIEW_TYPE_SINGLE_VIDEO) {
            VideoViewHolder holder = (VideoViewHolder) baseViewHolder;
            holder.tv_title.setText(serviceCasesBean.getTitle());

            holder.tv_time.setText(serviceCasesBean.getTimeSring());
            holder.tv_zan.setText(serviceCasesBean.getPraiseNum()+"");
            holder.tv_comments.setText(serviceCasesBean.getCommentsNum()+"");
            holder.tv_vistors.setText(serviceCasesBean.getBrowseNum()+"");
            // The player is set up only when the bean has a non-empty URL; the third argument is
            // an empty title.
            if(!TextUtils.isEmpty(serviceCasesBean.getUrl())){
                holder.gridViewVideoPlayer.setUp(serviceCasesBean.getUrl(),1, "");
            }
            // The thumbnail is taken from the first image URL; an empty URL goes to AvatarHelper's
            // video thumbnail loader, while a non-empty URL is loaded by Glide with a gray image
            // both while loading and on failure.
            if (images != null && images.size() > 0) {
                String url = images.get(0);

                //异步显示图片
                if(TextUtils.isEmpty(url)){
                    AvatarHelper.getInstance().asyncDisplayOnlineVideoThumb(url, holder.gridViewVideoPlayer.thumbImageView);
                }else{
                    Glide.with(mContext).load(url).placeholder(R.drawable.default_gray).
                            error(R.drawable.default_gray).into(holder.gridViewVideoPlayer.thumbImageView);
                }

            }

            if(praiseOr){
                holder.iv_zan.setImageResource(R.drawable.sy_dzdl);
            }else{
                holder.iv_zan.setImageResource(R.drawable.dz_wdl);
            }

            holder.ll_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean praiseOr = serviceCasesBean.isPraiseOr();
                    //点赞或取消
                    onPraise(position,!praiseOr);
                }
            });

        }
        return itemView;
    }

    /**
     * The type comes straight from the bean's show type, so the server data decides the layout; a
     * null list yields the empty marker 999.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas == null) {
            return VIEW_TYPE_SINGLE_EMPTY;
        }
        return mDatas.get(position).getShowType();

    }

    /**
     * Public entry for a praise tap; it passes the position and the wanted state on to
     * praiseOrCancel.
     */
    public void onPraise(int position, boolean isPraiseOr) {
            praiseOrCancel(position, isPraiseOr);

    }


    /**
     * The request sends only the access token and the record id; the server's reply supplies the
     * resulting count and flag, so the boolean argument does not change the request.
     */
    private void praiseOrCancel(final int position, final boolean isPraiseOr) {
        // The bean is captured when the request is sent, so a response updates that record even if
        // rows have since been moved or the list replaced.
        final RecommendsBean createCommentsBean = mDatas.get(position);
        // A null entry at that position ends the call before any request is made.
        if (createCommentsBean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The access token comes from the user status and the endpoint from the configuration,
        // both looked up through CoreManager with the adapter's context.
        map.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        map.put("recommendId", createCommentsBean.getId());
        // The request is sent asynchronously; the callback maps the reply onto PraiseBean, and no
        // local state changes until a response arrives.
        HttpUtils.get().url(CoreManager.requireConfig(mContext).PRAISECASE)
                .params(map)
                .build()
                .execute(new BaseCallback<PraiseBean>(PraiseBean.class) {

                    @Override
                    public void onResponse(ObjectResult<PraiseBean> result) {

                        // A null data payload leaves the list untouched. Otherwise the new count
                        // and flag are written to the bean captured when the request was sent.
                        PraiseBean praiseBean = result.getData();
                        if (praiseBean != null) {
                            int praisenum = praiseBean.getPraiseNum();
                            boolean praiseor = praiseBean.isPraiseOr();
                            createCommentsBean.setPraiseNum(praisenum);
                            createCommentsBean.setPraiseOr(praiseor);
                            // Redraws every visible row, so the changed counter and icon appear
                            // through getView.
                            notifyDataSetChanged();

                        }

                    }


                    // A network failure only shows the network error toast; the bean and its icon
                    // keep their previous values.
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mContext);
                    }

                });

    }

    /**
     * Stores the click listener given by the caller.
     */
    public void setOnListItemClick(ListItemClick l) {
        listItemClick = l;
    }

    /**
     * A null list is ignored; otherwise the items are appended to the shared list, which also
     * changes the caller's list, and the rows are refreshed.
     */
    public void addData(List<RecommendsBean> list) {
        if (list == null) {
            return;
        }
        mDatas.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes to it show up after the next
     * notification.
     */
    public ArrayList<RecommendsBean> getData() {
        return mDatas;
    }

    /**
     * Swaps in the given list by reference and refreshes; a null argument leaves the current list
     * and display untouched.
     */
    public void setData(ArrayList<RecommendsBean> list) {
        if (list == null) {
            return;
        }
        mDatas = list;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place when it exists; unlike addData and setData it makes no
     * notifyDataSetChanged call, so the visible rows change only when something else notifies the
     * adapter.
     */
    public void clearData() {
        if (mDatas == null) {
            return;
        }
        mDatas.clear();
    }


    /**
     * Callback interface taking the tapped row's position.
     */
    public interface ListItemClick {
        void onListItemClick(int position);

    }


    /**
     * Common base stored in the row tag; the concrete subtype is chosen in getView from the row
     * type, and the binding branch casts it back to that subtype.
     */
    static class ViewHolder {
        View itemView;

    }

    /**
     * Holder for the multi-image layout; ll_images is the container filled with up to three image
     * views on each bind.
     */
    static class ImageMulTiHolder extends ViewHolder {

        LinearLayout ll_praise, ll_comment;
        TextView tv_title, tv_name, tv_time, tv_zan, tv_comments, tv_vistors;
        LinearLayout ll_images;
        ImageView iv_zan;
    }


    static class ServiceCaseHolder extends ViewHolder {

        ImageView iv_user_head, iv_zan;
        TextView tv_user_name, tv_name;
        TextView tv_time, tv_zan, tv_comments;

        LinearLayout llTitle;

        LinearLayout ll_content, ll_images, ll_praise, ll_comment;

        ImageView img1, img2, img3;


    }

    static class ServiceViewHolder extends ViewHolder {
        LinearLayout llTitle;
        ImageView ivImageLeft;
        TextView tvServiceName;
        TextView tvServicePrice;
        TextView tvServiceContent;
    }

    /**
     * Same fields as the multi-image holder, filled from the same layout, but the binding branch
     * adds at most two images.
     */
    static class ImageDoubleHolder extends ViewHolder {

        LinearLayout ll_praise, ll_comment;
        TextView tv_title, tv_name, tv_time, tv_zan, tv_comments, tv_vistors;
        LinearLayout ll_images;
        ImageView iv_zan;
    }

    /**
     * Holder for the right-image layout; img receives the first image URL.
     */
    static class ImageRightViewHolder extends ViewHolder {

        LinearLayout ll_praise, ll_comment;
        TextView tv_title, tv_name, tv_time, tv_zan, tv_comments, tv_vistors;
        ImageView img;
        ImageView iv_zan;
    }

    /**
     * Holder for the left-image layout, also used for show types not among the five listed.
     */
    static class ImageLeftViewHolder extends ViewHolder {

        LinearLayout ll_praise, ll_comment;
        TextView tv_title, tv_name, tv_time, tv_zan, tv_comments, tv_vistors;
        ImageView img;
        ImageView iv_zan;
    }

    /**
     * Holder for the video layout; the player's own thumbnail view stands in for the image field
     * of the other holders.
     */
    static class VideoViewHolder extends ViewHolder {

        LinearLayout ll_praise, ll_comment;
        TextView tv_title, tv_name, tv_time, tv_zan, tv_comments, tv_vistors;
        JCVideoPlayerStandard gridViewVideoPlayer;
        ImageView iv_zan;
    }


}
