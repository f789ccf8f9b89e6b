package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.MessageBean;
import com.briretia.weichat.bean.message.MessageTapyBean;
import com.briretia.weichat.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists notice messages. A row's marker shows when its message id appears among the packetIds in
 * mesessageTapyList.
 */
public class NoticeOrderListAdapter extends BaseAdapter {

    private MyViewHoulder houlder;
    private ArrayList<MessageBean> mList;
    private Context mContext;
    List<MessageTapyBean> mesessageTapyList;

    public NoticeOrderListAdapter(Context context, ArrayList<MessageBean> mList, List<MessageTapyBean> mesessageTapyList) {
        this.mContext = context;
        this.mList = mList;
        this.mesessageTapyList = mesessageTapyList;
    }

    /**
     * The constructor's list may be null; it then counts as zero rows.
     */
    @Override
    public int getCount() {
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MessageBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_notice_order, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        MessageBean messageBean = mList.get(position);
        String title = messageBean.getTitle();
        String content = messageBean.getContent();
        long sendTime = messageBean.getSendTime();
        // Empty title or content leaves that view's text unchanged.
        if (!TextUtils.isEmpty(title)) {
            houlder.tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            houlder.tvContent.setText(content);
        }
        // Reset on every bind because rows are recycled. Without it, a reused row would keep a
        // marker from another message.
        houlder.isvisible.setVisibility(View.INVISIBLE);
        // mesessageTapyList must be non-null. Every entry is checked for each row, e.g. 20 rows
        // against 50 entries make 1000 comparisons.
        for (int i = 0; i < mesessageTapyList.size(); i++) {

            if (messageBean.getMessgeId() != null && messageBean.getMessgeId().equals(mesessageTapyList.get(i).getPacketId())) {

                houlder.isvisible.setVisibility(View.VISIBLE);
            }
        }

        // sendTime is passed to DateUtils.timeS as its decimal string.
        String time = DateUtils.timeS(String.valueOf(sendTime));
        houlder.tvTime.setText(time);
        Glide.with(mContext).load(messageBean.getImgUrl())
                .dontAnimate()
                .placeholder(R.mipmap.logo_993861)
                .error(R.mipmap.logo_993861)
                .into(houlder.ivNotice);
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged. Markers on rows already shown change only when those
     * rows are bound again.
     */
    public void setMessageTapyDate(List<MessageTapyBean> mesessageTapyList) {
        this.mesessageTapyList = mesessageTapyList;
    }

    /**
     * mList must be non-null. There is no notifyDataSetChanged here.
     */
    public void clearData() {
        mList.clear();
    }

    public ArrayList<MessageBean> getData() {
        return mList;
    }

    private class MyViewHoulder {
        ImageView ivNotice;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        TextView isvisible;

        private MyViewHoulder(View view) {
            ivNotice = (ImageView) view.findViewById(R.id.notice_iv);
            tvTitle = (TextView) view.findViewById(R.id.title_tv);
            tvContent = (TextView) view.findViewById(R.id.content_tv);
            tvTime = (TextView) view.findViewById(R.id.time_tv);
            isvisible = (TextView) view.findViewById(R.id.isvisible);
        }
    }
}
