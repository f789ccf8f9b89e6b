/*
 * Lists live rooms for a ListView from a list handed to the constructor. Each row shows a status
 * badge chosen by the online value, the cover from the first resource entry, the host avatar and
 * name, the room title, the viewer count and the like count. A view holder caches the row's child
 * views in the view tag, so reused rows skip the lookups.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.LiveListBean;
import com.briretia.weichat.helper.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    Context context;
    List<LiveListBean.ListBean> list;
    /**
     * Holds the holder of the row most recently bound; getView reassigns it on every call.
     */
    MyViewHoulder houlder;
    public LiveListAdapter(Context context, List<LiveListBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is the row count.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LiveListBean.ListBean bean = list.get(i);
        if(view == null){
            // Inflated with the parent but with attachToRoot false, so the layout params from the
            // XML apply while ListView attaches the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_live_item,viewGroup,false);
            houlder = new MyViewHoulder(view);
            view.setTag(houlder);
        }else{
            houlder = (MyViewHoulder) view.getTag();
        }
        String liveName = bean.getLiveName();//直播间名称
        String createUser = bean.getCreateUser();//圈主头像
        String stationName = bean.getStationName();//圈主名字
        int liveVisitors = bean.getLiveVisitors();//观看人数
        int liveFollow = bean.getLiveFollow();//点赞人数
        String value = bean.getOnline().getValue();//-2：直播中 -1：直播预告

        // "-2" shows rl_live_start and hides rl_live_pre, and "-1" does the reverse. The literal
        // is on the left, so a null value simply matches neither branch.
        if ("-2".equals(value)){
            houlder.rl_live_start.setVisibility(View.VISIBLE);
            houlder.rl_live_pre.setVisibility(View.GONE);

        }else if ("-1".equals(value)){
            houlder.rl_live_pre.setVisibility(View.VISIBLE);
            houlder.rl_live_start.setVisibility(View.GONE);
        }

        // Starts empty, so a room without resources skips the cover load below; otherwise the
        // first resource's URL is used. getResourceList() must not be null.
        String resourceUrl ="";
        if (bean.getResourceList().size()>0) {
            resourceUrl = bean.getResourceList().get(0).getResourceUrl();//直播间封面

        }

        if(!TextUtils.isEmpty(createUser)){
            AvatarHelper.getInstance().displayAvatar(createUser, houlder.avatar_img, false);

        }
        if(!TextUtils.isEmpty(liveName)){
            houlder.tv_live_title.setText(liveName);
        }
        if(!TextUtils.isEmpty(stationName)){
            houlder.tv_user_name.setText(stationName);
        }
        if(!TextUtils.isEmpty(resourceUrl)){
            Glide.with(context).load(resourceUrl).into(houlder.iv_cover);
        }
        // Counts are shown as plain numbers: 35 visitors gives "35人观看" and 12 likes gives "12".
        houlder.tv_number_see.setText(""+liveVisitors+"人观看");
        houlder.tv_number_follow.setText(""+liveFollow);
        houlder.setPosition(i);
        return view;
    }

    /**
     * Child views cached per row; the position field stores the last bound index.
     */
    private class MyViewHoulder {
        private int position;
        private RoundedImageView iv_cover;//直播封面
        private TextView tv_number_follow;//点赞人数
        private TextView tv_number_see;//观看人数
        private ImageView iv_live_state;//直播状态
        private RoundedImageView avatar_img;//头像
        private TextView tv_user_name;//名字
        private TextView tv_live_title;//直播标题
        private RelativeLayout rl_live_pre;//预告
        private RelativeLayout rl_live_start;//直播中

        private MyViewHoulder(View view) {
            iv_cover = (RoundedImageView) view.findViewById(R.id.iv_cover);
            tv_number_follow = (TextView) view.findViewById(R.id.tv_number_follow);
            tv_number_see = (TextView) view.findViewById(R.id.tv_number_see);
            iv_live_state = (ImageView) view.findViewById(R.id.iv_live_state);
            avatar_img = (RoundedImageView) view.findViewById(R.id.avatar_img);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_live_title = (TextView) view.findViewById(R.id.tv_live_title);
            rl_live_pre = (RelativeLayout) view.findViewById(R.id.rl_live_pre);
            rl_live_start = (RelativeLayout) view.findViewById(R.id.rl_live_start);

        }

        public void setPosition(int i) {
            this.position = i;
        }
    }
}
