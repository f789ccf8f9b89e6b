/*
 * Feeds a list view with a topic's picture entries, one row per entry holding its text, its
 * picture and five action buttons. The screen that owns the list registers one listener per action
 * through the setters, and a click hands that listener the row's entry; the adapter itself changes
 * nothing in the list.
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
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The picture entries of a topic, each with buttons to move it up, down, to the top, delete or
 * edit it.
 */
public class ThematicContentListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so the caller's changes show after
     * notifyDataSetChanged, and position arguments index straight into it.
     */
    private final List<ThematicContentListBean.BodiesBean> list;
    private OnUplistner onUplistner;
    private OnDownlistner onDownlistner;
    private OnToplistner onToplistner;
    private OnDeletelistner onDeletelistner;
    private OnEditlistner onEditlistner;

    public ThematicContentListAdapter(Context context, List<ThematicContentListBean.BodiesBean> list) {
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
        // The position doubles as the id, so an entry's id changes when it moves up, down or to
        // the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so text, picture and all five click handlers are set
        // again on every call; otherwise a recycled row would act on the entry it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_thematic_content, parent, false);
        }
        // Captured by the click handlers below, so each click acts on the entry the row showed
        // when it was last bound.
        final ThematicContentListBean.BodiesBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.text_tv)).setText(bean.getText());
        Glide.with(context).load(bean.getUrl()).dontAnimate().error(R.drawable.image_download_fail_icon)
                .into((ImageView) convertView.findViewById(R.id.image_iv));
        convertView.findViewById(R.id.up_tv).setOnClickListener(v -> {
            // The listener field is read when the button is clicked, not when the row is bound, so
            // a setter called after the rows are shown still takes effect; a click with no
            // listener does nothing.
            if (onUplistner != null) onUplistner.onUplistner(bean);
        });
        convertView.findViewById(R.id.down_tv).setOnClickListener(v -> {
            if (onDownlistner != null) onDownlistner.onDownlistner(bean);
        });
        convertView.findViewById(R.id.top_tv).setOnClickListener(v -> {
            if (onToplistner != null) onToplistner.onToplistner(bean);
        });
        convertView.findViewById(R.id.delete_tv).setOnClickListener(v -> {
            if (onDeletelistner != null) onDeletelistner.onDeletelistner(bean);
        });
        convertView.findViewById(R.id.edit_tv).setOnClickListener(v -> {
            if (onEditlistner != null) onEditlistner.onEditlistner(bean);
        });
        return convertView;
    }

    public void setOnUplistner(OnUplistner listener) {
        onUplistner = listener;
    }

    public void setOnDownlistner(OnDownlistner listener) {
        onDownlistner = listener;
    }

    public void setOnToplistner(OnToplistner listener) {
        onToplistner = listener;
    }

    public void setOnDeletelistner(OnDeletelistner listener) {
        onDeletelistner = listener;
    }

    public void setOnEditlistner(OnEditlistner listener) {
        onEditlistner = listener;
    }

    public interface OnUplistner {
        void onUplistner(ThematicContentListBean.BodiesBean data);
    }

    public interface OnDownlistner {
        void onDownlistner(ThematicContentListBean.BodiesBean data);
    }

    public interface OnToplistner {
        void onToplistner(ThematicContentListBean.BodiesBean data);
    }

    public interface OnDeletelistner {
        void onDeletelistner(ThematicContentListBean.BodiesBean data);
    }

    public interface OnEditlistner {
        void onEditlistner(ThematicContentListBean.BodiesBean data);
    }
}
