/*
 * Fills a list view with a topic's video entries, each row showing a first frame loaded in the
 * background, the entry's text, and either a sending notice or an edit button. The edit click
 * passes the row's position, not the entry, to the one listener.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.helper.AvatarHelper;

import java.util.List;

/**
 * The video entry of a topic: its first frame and text, "sending" while sendStatus is "2", and
 * an edit button.
 */
public class ThematicContentVidioListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ThematicContentListBean.BodiesBean> list;
    private onEditListener onEditListener;

    public ThematicContentVidioListAdapter(Context context, List<ThematicContentListBean.BodiesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_thematic_vidio, parent, false);
        }
        ThematicContentListBean.BodiesBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.text_tv)).setText(bean.getText());
        ImageView thumb = convertView.findViewById(R.id.image_iv);
        // The fallback picture is set before the background load starts, so a recycled row does
        // not keep showing the previous video's frame while the new one loads.
        thumb.setImageResource(R.drawable.image_download_fail_icon);
        AvatarHelper.getInstance().asyncDisplayOnlineVideoThumb(bean.getUrl(), thumb);
        // Compared as "2".equals, so a null status counts as not sending; a sending entry shows
        // the notice and hides the edit button, any other status does the reverse.
        boolean sending = "2".equals(bean.getSendStatus());
        convertView.findViewById(R.id.send_status_tv).setVisibility(sending ? View.VISIBLE : View.GONE);
        View edit = convertView.findViewById(R.id.edit_tv);
        edit.setVisibility(sending ? View.GONE : View.VISIBLE);
        edit.setOnClickListener(v -> {
            // The position is the one this row was last bound to, so the listener must look the
            // entry up in the same list.
            if (onEditListener != null) onEditListener.onEdit(position);
        });
        return convertView;
    }

    public void setOnEditListener(onEditListener listener) {
        onEditListener = listener;
    }

    public interface onEditListener {
        void onEdit(int position);
    }
}
