/*
 * Binds a list of DeviceWarn alarm records to list rows. Each row shows a device name, an alarm
 * type label, the time, and a Glide thumbnail loaded from a video file whose name is derived from
 * the alarm time. The device name comes from MainActivity.deviceMap when the alarm's id is found
 * there, otherwise it is the raw id. Deleting a row asks for confirmation, then removes the
 * database record, the list entry and the video file. Tapping the thumbnail is passed to the
 * listener set through setOnItemClickedlistner.
 */
package com.sytalia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.DateFormatUtil;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.FileUtil;
import com.briretia.weichat.util.log.AppLog;

import java.io.File;
import java.util.List;

public class DeviceWarnAdapter extends BaseAdapter {
    /**
     * The list is shared with the caller. setData swaps the reference, but clearData and the
     * delete dialog change the list in place, so the caller's list changes too.
     */
    public List<DeviceWarn> data;
    private Context context;
    private String TAG = "DeviceWarnAdapter";
    private LayoutInflater layoutInflater;

    public DeviceWarnAdapter(Context context, List<DeviceWarn> data1) {
        this.context = context;
        data = data1;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The row position serves as the id, so ids shift down after a delete.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated and gets a ViewHolder stored in its tag; a recycled row reuses the
        // holder from its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.devicewarn_adapter_card_layout, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final DeviceWarn deviceWarnBean = data.get(position);
        String deviceName = "";
        // The name falls back to the alarm id when deviceMap has no entry, and stays empty when
        // the id is empty.
        if (deviceWarnBean != null && !TextUtils.isEmpty(deviceWarnBean.getId()) && MainActivity.deviceMap.get(deviceWarnBean.getId()) != null) {
            deviceName = MainActivity.deviceMap.get(deviceWarnBean.getId()).getDeviceName();
        } else {
            if (deviceWarnBean != null && !TextUtils.isEmpty(deviceWarnBean.getId())) {
                deviceName = deviceWarnBean.getId();
            }
        }
        String deviceType = "";
        // Types 1 and 2 get their own labels and name suffixes. Every other value, 0 included,
        // gets the generic alarm label.
        switch (deviceWarnBean.getType()) {
            case 1:
                deviceType = "移动侦测触发";
                deviceName = deviceName + "（移动侦测信息）";
                break;
            case 2:
                deviceType = "SD卡丢失或不可用";
                deviceName = deviceName + "（SD卡异常信息）";
                break;
            default:
                deviceType = "设备异常报警";
                deviceName = deviceName + "（异常报警）";
                break;
        }
        viewHolder.iv_device_name.setText(deviceName);
        viewHolder.tv_device_type.setText(deviceType);
        viewHolder.iv_device_time.setText(DateUtils.timeS(deviceWarnBean.getTime() + ""));

        // Uses the same time-to-file-name rule as delFile, so the video shown here is the one a
        // delete removes; both places must stay in step. A missing file shows the error
        // placeholder.
        String fileName = DateFormatUtil.getFormatDate(deviceWarnBean.getTime());
        String videoPath = Manager.Path_push + File.separator + fileName + ".mp4";
        Glide.with(context)
                .load(Uri.fromFile(new File(videoPath)))
                .dontAnimate()
                .placeholder(R.mipmap.logo_993861)
                .error(R.mipmap.logo_993861)
                .into(viewHolder.iv_device);
        viewHolder.iv_warn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog removes the position captured when this row was bound.
                showNoticeDialog("确定要删除？", "提示", position, deviceWarnBean);
            }
        });
        viewHolder.iv_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the registered listener directly, so setOnItemClickedlistner has to be
                // called before any thumbnail is tapped.
                onItemClickedListner.onItemClicked(deviceWarnBean);
            }
        });
        viewHolder.setPosition(position);
        return view;
    }

    public void setData(List<DeviceWarn> data1) {
        this.data = data1;
        notifyDataSetChanged();
    }

    private void toPlayActivity(DeviceWarn deviceWarnBean) {
        Intent intent = new Intent(context, DeviceWarnPreviewActivity.class);
        intent.putExtra("extra", deviceWarnBean);
        context.startActivity(intent);
    }

    /**
     * 提示对话框
     *
     * @param str            内容
     * @param title          标题
     * @param position       列表位置
     * @param deviceWarnBean 要删除的报警
     */
    private void showNoticeDialog(String str, String title, int position, final DeviceWarn deviceWarnBean) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(str);
        builder.setPositiveButton(
                MyApplication.getContext().getString(ezviz.ezopensdkcommon.R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        // Deletes by the record's own _id for the current user, then removes the
                        // list entry and the video, and refreshes only after all three steps.
                        DeviceWarnDao.getInstance().deleteDeviceWarnById(CoreManager.requireSelf(context).getUserId(), deviceWarnBean.get_id());
                        data.remove(position);
                        delFile(deviceWarnBean);
                        notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(MyApplication.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog12, int which) {
                        dialog12.dismiss();
                    }
                });
        android.app.AlertDialog dialog = builder.create();
        // The dialog can only be closed with its two buttons, not by tapping outside or pressing
        // back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds the path exactly as getView does, and deletes the file only when it exists.
     */
    private void delFile(DeviceWarn deviceWarnBean) {
        String fileName = DateFormatUtil.getFormatDate(deviceWarnBean.getTime());
        String videoPath = Manager.Path_push + File.separator + fileName + ".mp4";
        AppLog.e("mVideoPath:" + videoPath);
        if (FileUtil.isExist(videoPath)) {
            FileUtil.delFile(videoPath);
        }
    }

    /**
     * Does nothing when data is null; otherwise it empties the shared list and redraws.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    OnItemClickedListner onItemClickedListner;

    public void setOnItemClickedlistner(OnItemClickedListner onItemClickedListner) {
        this.onItemClickedListner = onItemClickedListner;
    }

    public interface OnItemClickedListner {
        void onItemClicked(DeviceWarn deviceWarn);
    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups;
     * the position is recorded on each bind.
     */
    class ViewHolder {

        ImageView iv_device;
        TextView iv_device_name, iv_device_time;
        TextView tv_device_type;
        ImageView iv_warn_delete;
        private int position;

        ViewHolder(View itemView) {
            iv_device = itemView.findViewById(R.id.iv_device);
            iv_device_name = itemView.findViewById(R.id.iv_device_name);
            iv_device_time = itemView.findViewById(R.id.iv_device_time);
            iv_warn_delete = itemView.findViewById(R.id.iv_warn_delete);
            tv_device_type = itemView.findViewById(R.id.tv_device_type);
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }
}
