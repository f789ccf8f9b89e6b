/*
 * Binds a sorted friend and group list to rows that show an alphabet header, an avatar and a
 * display name, and implements SectionIndexer over each row's first letter. getView asks
 * getSectionForPosition for the row's letter code and getPositionForSection for the first row with
 * that code, and shows the header only where the two agree. A single contact gets a fixed drawable
 * or a loaded avatar in a plain ImageView, while a room gets a nine-grid composite. Tapping either
 * avatar opens a profile or a room screen. setData swaps the backing list and redraws.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.groupiconsample.groupimageview.NineGridImageView;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.sortlist.BaseSortModel;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.message.multi.RoomInfoActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.util.ViewHolder;

import java.util.List;

public class FriendSortAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Held by reference, not copied; setData replaces it, and every lookup indexes into it by
     * ListView position.
     */
    private List<BaseSortModel<Friend>> mSortFriends;

    public FriendSortAdapter(Context context, List<BaseSortModel<Friend>> friends) {
        this.mContext = context;
        mSortFriends = friends;
    }

    public void setData(List<BaseSortModel<Friend>> sortFriends) {
        mSortFriends = sortFriends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSortFriends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the model, so callers reach the Friend only
        // through the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_sort_friend, parent, false);
        }

        // 显示每行字母拼音首字母
        TextView catagory = ViewHolder.get(convertView, R.id.catagory_title);
        ImageView imageView = ViewHolder.get(convertView, R.id.avatar_img);
        NineGridImageView nineGridImageView = ViewHolder.get(convertView, R.id.avatar_imgS);

        // 显示每行的好友昵称
        TextView nickName = ViewHolder.get(convertView, R.id.nick_name_tv);

        // The section is the first letter's char code, so 'B' gives 66; only the first row whose
        // letter maps to 66 shows the header, and a run of B names gets a single 'B' heading.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            catagory.setVisibility(View.VISIBLE);
            catagory.setText(mSortFriends.get(position).getFirstLetter());
        } else {
            catagory.setVisibility(View.GONE);
        }

        final Friend friend = mSortFriends.get(position).getBean();

        // roomFlag 0 is drawn as a single contact in the plain ImageView and any other value as a
        // room in the nine-grid view, so exactly one of the two views is visible per row.
        if (friend.getRoomFlag() == 0) {
            imageView.setVisibility(View.VISIBLE);
            nineGridImageView.setVisibility(View.GONE);

            // Two reserved user ids get bundled drawables instead of a loaded avatar; the same two
            // ids are left out of the profile click below.
            if (friend.getUserId().equals("10000")) {
                imageView.setImageResource(R.drawable.im_notice);
            } else if (friend.getUserId().equals("10001")) {
                imageView.setImageResource(R.drawable.pengyou);
            } else {
                // 加载头像
                if(friend.getIsDevice()==1){
                    if("android".equals(friend.getUserId())||"ios".equals(friend.getUserId())){
                        imageView.setImageResource(R.drawable.fdy);
                    }else if("pc".equals(friend.getUserId())||"mac".equals(friend.getUserId())||"web".equals(friend.getUserId())){
                        imageView.setImageResource(R.drawable.feb);
                    }
                }else {
                    AvatarHelper.getInstance().displayAvatar(friend.getUserId(), imageView, true);
                }
            }

        } else {
            imageView.setVisibility(View.GONE);
            nineGridImageView.setVisibility(View.VISIBLE);
            // The room avatar is built from the current user's id plus the room entry, drawn into
            // the nine-grid view with the single ImageView also passed in.
            AvatarHelper.getInstance().displayAvatarForRevise(
                    CoreManager.requireSelf(mContext).getUserId(), friend, nineGridImageView, imageView);
        }

        // A remark name takes priority over the nickname; null and empty both count as missing
        // through TextUtils.isEmpty.
        if (TextUtils.isEmpty(friend.getRemarkName())) {
            // 如果没有备注名则显示对方昵称
            nickName.setText(friend.getNickName());
        } else {
            nickName.setText(friend.getRemarkName());
        }

        // Listeners are set again on every bind because rows are recycled; each one captures this
        // row's final friend, so a reused view opens the right entry.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.getRoomFlag() == 0) {
                    // Reserved ids and device entries have no profile page, so a tap on them does
                    // nothing.
                    if (!(friend.getUserId().equals("10000") || friend.getUserId().equals("10001")|| friend.getIsDevice()==1)){
                        Intent intentProfile = new Intent(mContext, BasicInfoActivity.class);
                        intentProfile.putExtra("userId", friend.getUserId());
                        mContext.startActivity(intentProfile);
                    }

                } else {
                   // 查看群组

                    Intent intent = new Intent(mContext, RoomInfoActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    mContext.startActivity(intent);
                }
            }
        });
        nineGridImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看群组

                Intent intent = new Intent(mContext, RoomInfoActivity.class);
                intent.putExtra("userId", friend.getUserId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mSortFriends.get(i).getFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the stored first letter as it is; getPositionForSection upper-cases its side before
        // comparing.
        return mSortFriends.get(position).getFirstLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // Returns no section array; only the two position and section lookups are implemented.
        return null;
    }

}
