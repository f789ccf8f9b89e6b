package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.station.AllLableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a station agent pick a member's labels from the catalogue; the member's current labels
 * start ticked.
 */
public class RemindDialog extends Dialog implements View.OnClickListener {
    private final LableAdapter adapter;
    private OnRemindDialogClickListener listener;

    public RemindDialog(Context context, List<AllLableBean> all, List<User.SiteLableBean.LablesBean> current) {
        super(context, R.style.dialog_custom);
        adapter = new LableAdapter(all);
        for (User.SiteLableBean.LablesBean lable : current) {
            for (AllLableBean item : all) {
                if (item.getLableName() != null && item.getLableName().equals(lable.getLableName())) {
                    adapter.selected.put(item.getId(), item.getLableName());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);
        ListView list = findViewById(R.id.lable_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.toggle(position));
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.remindDialogClick(v.getId() == R.id.confirm_tv, -1);
        }
    }

    public void setOnRemindDialogClickListener(OnRemindDialogClickListener listener) {
        this.listener = listener;
    }

    public LableAdapter getAdapter() {
        return adapter;
    }

    public interface OnRemindDialogClickListener {
        void remindDialogClick(boolean isOK, int selectionPosition);
    }

    public class LableAdapter extends BaseAdapter {
        private final List<AllLableBean> list;
        private final Map<String, String> selected = new LinkedHashMap<>();

        LableAdapter(List<AllLableBean> list) {
            this.list = list;
        }

        void toggle(int position) {
            AllLableBean item = list.get(position);
            if (selected.remove(item.getId()) == null) {
                selected.put(item.getId(), item.getLableName());
            }
            notifyDataSetChanged();
        }

        /** The ids of the ticked labels. */
        public Collection<String> getSelectedItem() {
            return new ArrayList<>(selected.keySet());
        }

        /** The names of the ticked labels. */
        public Collection<String> getSelectedItemName() {
            return new ArrayList<>(selected.values());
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
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : View.inflate(getContext(), R.layout.adapter_lable_check, null));
            row.setText(list.get(position).getLableName());
            row.setChecked(selected.containsKey(list.get(position).getId()));
            return row;
        }
    }
}
