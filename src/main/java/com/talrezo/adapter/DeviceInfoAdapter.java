/*
 * Binds DeviceInfo rows into a list of device cards and sends taps on each card to live view,
 * playback, settings, delete or pin-to-top. Two kinds of device share the list. Ids containing
 * "INEW-" take their state from DeviceInfo.getStatus(). All other ids take it from the
 * EZDeviceInfo found by id in MainActivity.ezDeviceMap, where status 1 shows as online. getView
 * recycles row views through ViewHolder, whose fillData sets the row's views and creates new click
 * listeners for that position on every bind. The listeners share the adapter's list, context,
 * callbacks and tap time. A device with no stored verify code is asked for one in a dialog before
 * any EZ screen opens.
 */
package com.talrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tcpsdk.R;
import com.sytalia.DeviceSettingActivity;
import com.talrezo.activity.DeviceInfoPlayActivity;
import com.talrezo.activity.PlaybackActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.RemindDialog4;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.ys7.EZDeviceSettingActivity;
import com.ys7.EZNVRInfoListActivity;
import com.ys7.EZPlaybackActivity;
import com.ys7.EZPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so setClearData empties the caller's own list object, while
     * setData swaps in a different list.
     */
    private List<DeviceInfo> data;
    private LayoutInflater layoutInflater;
    /**
     * The host callbacks. DeleteClick and TopClick call theirs only when set, so a null value just
     * makes those taps do nothing.
     */
    private HandlerListener handlerListener;
    private DeleteDeviceIfoClick deleteDeviceIfoClick;
    private TopDeviceIfoClick topDeviceIfoClick;

  static final int VIEW_TYPE_ENABLE = 0;
  static final int VIEW_TYPE_DISABLE = 1;

    /**
     * Time of the last accepted live-view tap. It is shared by every row's intoplayClick, so a tap
     * on one card also blocks taps on all other cards for the next 1000 ms.
     */
    private long lastClickTime = 0;
   private long currentTime = 1001;
    int heigh = 4 * 36;
    /**
     * Bitmaps keyed by name or picture path. The constructor seeds it with the launcher icon under
     * "default", and DeleteClick removes a device's picture-path entry.
     */
    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
    private String TAG = "DeviceAdapter2";

    public void setDeleteDeviceIfoClick(DeleteDeviceIfoClick deleteDeviceIfoClick) {
        this.deleteDeviceIfoClick = deleteDeviceIfoClick;
    }

    public void setTopDeviceIfoClick(TopDeviceIfoClick topDeviceIfoClick) {
        this.topDeviceIfoClick = topDeviceIfoClick;
    }

    /**
     * Stores the list and listener and builds the inflater from the same context that is later
     * used for Glide loads and for starting activities.
     */
    public DeviceInfoAdapter(Context context, List<DeviceInfo> data, HandlerListener handlerListener) {
        this.context = context;
        this.data = data;
        this.handlerListener = handlerListener;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapHashMap.put("default", BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }



    public HandlerListener getHandlerListener() {
        return handlerListener;
    }

    public void setHandlerListener(HandlerListener handlerListener) {
        this.handlerListener = handlerListener;
    }

    /**
     * Returns 0 for a null list as well as for an empty one, so the list shows no rows.
     */
    @Override
    public int getCount() {
        if (data != null && data.size() > 0) return data.size();

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The row position doubles as the item id, so a device's id changes whenever rows are
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    

    /**
     * Inflates device_adapter_card_layout only when no recycled view is offered and stores its
     * ViewHolder as the view tag. On reuse it reads the holder back, so findViewById runs once per
     * inflated view, not once per bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      long  ss =System.currentTimeMillis();
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout parameters in the XML are not
            // resolved against the list.
            convertView = layoutInflater.inflate(com.briretia.weichat.R.layout.device_adapter_card_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // A reused view still shows the last row's icons, text and listeners until fillData
        // overwrites them.
        DeviceInfo deviceInfo = data.get(position);
        holder.fillData(deviceInfo, position);

        return convertView;
    }


    /**
     * Caches a card's child views once per inflated row. Its inner click classes capture a
     * position or DeviceInfo at bind time and reach the adapter's fields through the enclosing
     * instances.
     */
    class ViewHolder {
        ImageView iv_device;
        ImageView iv_play;
        TextView tv_device_name;
        private int index;
        private final ProgressBar loading;
      ImageView iv_more;
        TextView  stateTxt;
        ImageView img_playBtn, setBtn,iv_top;
        ImageView delete;

        ViewHolder(View view) {

            this.iv_device = view.findViewById(com.briretia.weichat.R.id.iv_device);
            this.iv_play = view.findViewById(com.briretia.weichat.R.id.iv_play);
            this.tv_device_name = view.findViewById(com.briretia.weichat.R.id.iv_device_name);
            this.loading = view.findViewById(com.briretia.weichat.R.id.loading);
            iv_more= view.findViewById(com.briretia.weichat.R.id.iv_more);
            stateTxt = view.findViewById(com.briretia.weichat.R.id.stateTxt);
            img_playBtn = view.findViewById(com.briretia.weichat.R.id.img_playBtn);
            setBtn = view.findViewById(com.briretia.weichat.R.id.img_setBtn);
            delete=view.findViewById(com.briretia.weichat.R.id.delete);
            iv_top=view.findViewById(com.briretia.weichat.R.id.iv_top);
        }

        /**
         * Sets the status icon and text, loads the cover image, attaches the click listeners, sets
         * the pin icon and fills in the name, in that order, for the device at this position.
         */
        public void fillData(DeviceInfo deviceInfo, int position) {
            // The playback listener is attached before any branch, so every row gets one whatever
            // its device type.
            img_playBtn.setOnClickListener(new playbtnClick(position));

            // For ids without "INEW-", a missing EZ record and a record with any status other than
            // 1 both show the grey offline state.
            if (!deviceInfo.deviceId.contains("INEW-")) {
                EZDeviceInfo ezDeviceInfo= MainActivity.ezDeviceMap.get(deviceInfo.deviceId);
                if(ezDeviceInfo != null && ezDeviceInfo.getStatus()==1){
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.online_icon);
                    stateTxt.setTextColor(Color.rgb(0,180,234));
                    stateTxt.setText("在线");
                }else{
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.offline_icon);
                    stateTxt.setTextColor(Color.rgb(218,218,218));
                    stateTxt.setText("离线");
                }
                // With no EZ record the cover shows img_camera_default. The click listeners, top
                // icon and name below are still set for this row.
                if(ezDeviceInfo == null){
                    // The cover branch below turns off Glide's memory and disk caches, so each
                    // bind loads the cover again. It falls back to img_camera_default on error.
                    Glide.with(context)
                            .load(com.briretia.weichat.R.mipmap.img_camera_default)
                            .dontAnimate()
                            .into(iv_device);
                } else
                    Glide.with(context)
                            .load(ezDeviceInfo.getDeviceCover())
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(com.briretia.weichat.R.mipmap.img_camera_default)
                            .into(iv_device);

            } else if (deviceInfo.deviceId.contains("INEW-")) {
                // INEW devices map their own status codes: -1 is offline, 3 or 4 is online, 2 is a
                // password error shown in red, and 5 is a busy device shown in red.
                if(deviceInfo.getStatus()==-1){
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.offline_icon);
                    stateTxt.setTextColor(Color.rgb(218,218,218));
                    stateTxt.setText("离线");
                } else if (deviceInfo.getStatus()==3||deviceInfo.getStatus()==4) {
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.online_icon);
                    stateTxt.setTextColor(Color.rgb(0,180,234));
                    stateTxt.setText("在线");
                }else if(deviceInfo.getStatus()==2){
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.logineorro_icon);
                    stateTxt.setTextColor(Color.RED);
                    stateTxt.setText("密码错误");

                }else if(deviceInfo.getStatus()==5){
                    iv_more.setImageResource(com.briretia.weichat.R.drawable.logineorro_icon);
                    stateTxt.setTextColor(Color.RED);
                    stateTxt.setText("设备忙");
                }
                // The cover is a file under Manager.Path_pic named by getDevicePic(). With caches
                // off, a new snapshot saved at the same path shows on the next bind, and a load
                // failure shows img_camera_default.
                String devicestation=Manager.Path_pic + File.separator + deviceInfo.getDevicePic();
                Glide.with(context)
                        .load(Uri.fromFile(new File(devicestation)))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(com.briretia.weichat.R.mipmap.img_camera_default)
                        .into(iv_device);
            }
            // New listeners are created on every bind so they carry this bind's position and
            // DeviceInfo rather than those of the row the view showed last.
            iv_device.setOnClickListener(new intoplayClick(position));
            setBtn.setOnClickListener(new setbtnClick(position));
            delete.setOnClickListener(new DeleteClick(deviceInfo));
            iv_top.setOnClickListener(new TopClick(deviceInfo));
            // The first row is already at the top, so its pin icon is grey and not clickable,
            // while every other row gets the yellow clickable icon. setClickable runs after
            // setOnClickListener, which on its own would make the view clickable again.
            if (position == 0) {
                iv_top.setImageResource(com.briretia.weichat.R.drawable.icon_top_gray);
                iv_top.setClickable(false);
            }else {
                iv_top.setImageResource(com.briretia.weichat.R.drawable.icon_top_yellow);
                iv_top.setClickable(true);
            }
            // Falls back to the device id when the name is null or empty, since TextUtils.isEmpty
            // covers both cases.
            String loginname = deviceInfo.deviceName;
            if (!TextUtils.isEmpty(loginname)) {
                tv_device_name.setText(loginname);
            } else {
                tv_device_name.setText(deviceInfo.deviceId);
            }
        }


        /**
         * Asks the host to move this device to the top of the list.
         */
        class TopClick implements View.OnClickListener {
            DeviceInfo deviceInfo;

            public TopClick(DeviceInfo deviceInfo) {
                this.deviceInfo = deviceInfo;
            }

            @Override
            public void onClick(View v) {
                // The tap is forwarded only when a callback is set and the id is still a key in
                // MainActivity.deviceMap. Otherwise it is ignored.
                if (topDeviceIfoClick != null && MainActivity.deviceMap.containsKey(deviceInfo.deviceId)) {
                    topDeviceIfoClick.topDeviceInfo(deviceInfo.deviceId);
                }
            }
        }

        class DeleteClick implements View.OnClickListener {
            DeviceInfo deviceInfo;

            public DeleteClick(DeviceInfo deviceInfo) {
                this.deviceInfo = deviceInfo;

            }

            @Override
            public void onClick(View v) {
                // Drops the bitmap stored under this device's picture path. This happens even when
                // the delete callback is absent or the id is not in MainActivity.deviceMap.
                bitmapHashMap.remove(Manager.Path_pic + File.separator + deviceInfo.getDevicePic());
                if (deleteDeviceIfoClick != null && MainActivity.deviceMap.containsKey(deviceInfo.deviceId)) {
                    deleteDeviceIfoClick.deleteDeviceInfo(deviceInfo.deviceId);
                }
            }
        }

        /**
         * Opens a settings screen for the tapped row.
         */
        class setbtnClick implements View.OnClickListener {
            int position;

            public setbtnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                // The screen is chosen from the id at the same position in
                // MainActivity.deviceList. Ids without "INEW" open EZDeviceSettingActivity, and
                // all others open DeviceSettingActivity.
                Intent intent;
                // EZOPEN_System
                if (!MainActivity.deviceList.get(position).deviceId.contains("INEW")) {
                    intent = new Intent(context, EZDeviceSettingActivity.class);
                }else {
                    intent  = new Intent(context, DeviceSettingActivity.class);
                }
                // The assignment stores the position in Utils.workDev and also passes it as the
                // "position" extra, so both hold the same value when the screen starts.
                intent.putExtra("position", Utils.workDev =position);
                // The encryptCardable flag is read from this adapter's own list at the same
                // position.
                intent.putExtra("encryptCardable",data.get(position).isEncryptCardable());
                context.startActivity(intent);

            }
        }


        /**
         * Saves a newly entered verify code through ThreadManager.execute. The record is keyed by
         * the signed-in user's id from MainActivity's coreManager and by the device id.
         */
        private void toUpVerifyCode(DeviceInfo deviceInfo,String deviceId, String verifyCode) {
            ThreadManager.execute(() -> {
                // A null device skips the write. The caller has already set the code on the
                // in-memory DeviceInfo either way.
                if (deviceInfo != null) {
                    //本地存储设备验证码
                    DeviceDao.getInstance().updateDeviceVerifyCode( MainActivity.getInstance().coreManager.getSelf().getUserId(), deviceId, verifyCode);
                }
            });
        }


        //进入播放
        class intoplayClick implements View.OnClickListener {
            int position;

            public intoplayClick(int position) {
                this.position = position;
            }

            /**
             * Live-view tap handler. An accepted tap branches on status: 3 or 4 opens
             * DeviceInfoPlayActivity, 2 shows a password-error toast, and anything else tries the
             * EZ path, which needs an online EZ record and a verify code.
             */
            @Override
            public void onClick(View v) {
                //添加按钮点击时间检测
                currentTime = Calendar.getInstance().getTimeInMillis();
                // With lastClickTime at 5000, a tap at 5800 gives a gap of 800 and is dropped,
                // while one at 6200 gives 1200 and is kept. A negative gap, as after the clock is
                // set back, is also kept so taps cannot stay blocked.
                if (currentTime - lastClickTime > 1000
                        || currentTime - lastClickTime < 0) {
                    lastClickTime = currentTime;
                } else {
                    return;
                }
                DeviceInfo device = data.get(position);
                if (device.getStatus() == 3 || device.getStatus() == 4) {
                    // Character 8 of the hardware capability array decides. A '2' there means no
                    // live-view screen opens. An array of 8 or fewer chars never reads index 8 and
                    // always opens the screen. Example: length 12 with '2' at index 8 opens
                    // nothing.
                    if (device.getCapability_Hardware().length <= 8 || device.getCapability_Hardware()[8] != '2') {
                        Intent intent = new Intent(context, DeviceInfoPlayActivity.class);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                    // Utils.workDev is set for status 3 or 4 even when no screen was opened.
                    Utils.workDev = position;
                }else if(device.getStatus()==2){
                  ToastUtils.showToast("登录密码错误");
                } else {
                    // INEW devices that are not at status 2, 3 or 4 have no EZ path, so the tap
                    // does nothing.
                    if (device.deviceId.contains("INEW-")){
                        return;
                    }
                    final DeviceInfo deviceInfo = data.get(position);
                    final EZDeviceInfo ezDeviceInfo= MainActivity.ezDeviceMap.get(deviceInfo.deviceId);

                    // An empty id shows a "device does not exist" toast and stops here.
                    if (TextUtils.isEmpty(deviceInfo.deviceId)) {
                        ToastUtils.showToast("设备不存在");
                        return;
                    }
                    // A missing EZ record, or one not reporting status 1, ends the tap with no
                    // message.
                    if(ezDeviceInfo == null ||  ezDeviceInfo.getStatus()!=1){
                        return;
                    }
                    // With no stored code the user is prompted first. The screen opens only after
                    // a confirm with non-empty text, and any other answer just closes the dialog.
                    if (TextUtils.isEmpty(device.getVerifyCode())){
                        RemindDialog4 remindDialog = new RemindDialog4(context,"请输入设备验证码");
                        remindDialog.setTitle("设置设备验证码");
                        remindDialog.showAllButton();
                        remindDialog.setOnRemindDialogClickListener(new RemindDialog4.OnRemindDialogClickListener() {
                            @Override
                            public void remindDialogClick(String code, boolean isConfirm) {
                                AppLog.e("EEEE "+code);
                                if (isConfirm && !TextUtils.isEmpty(code) ){
                                    device.setVerifyCode(code);
                                    toUpVerifyCode(  device,device.deviceId,  code);
                                    remindDialog.dismiss();
                                    // Serials starting with "E" open EZNVRInfoListActivity and all
                                    // others open EZPlayerActivity. Both receive the serial and
                                    // verify code as extras.
                                    if (device.deviceId.startsWith("E")) {
                                        Intent intent = new Intent(context, EZNVRInfoListActivity.class);
                                        intent.putExtra("deviceSerial" ,  device.deviceId);
                                        intent.putExtra("verifyCode" , device.getVerifyCode());
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, EZPlayerActivity.class);
                                        intent.putExtra("deviceSerial" ,  device.deviceId);
                                        intent.putExtra("verifyCode" , device.getVerifyCode());
                                        context.startActivity(intent);
                                    }
                                }else {
                                    remindDialog.dismiss();
                                }
                            }
                        });
                        remindDialog.show();
                    }else {

                        // Same routing as the dialog path, taken when a verify code is already
                        // stored.
                        if (device.deviceId.startsWith("E")) {
                            Intent intent = new Intent(context, EZNVRInfoListActivity.class);
                            intent.putExtra("deviceSerial" ,  device.deviceId);
                            intent.putExtra("verifyCode" , device.getVerifyCode());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, EZPlayerActivity.class);
                            intent.putExtra("deviceSerial" ,  device.deviceId);
                            intent.putExtra("verifyCode" , device.getVerifyCode());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        class playbtnClick implements View.OnClickListener {
            int position;

            public playbtnClick(int position) {
                this.position = position;
            }

            /**
             * Playback tap handler, with no debounce. Status 3 or 4 sets Utils.workDev and opens
             * PlaybackActivity. Otherwise it follows the same EZ checks as live view but always
             * opens EZPlaybackActivity.
             */
            @Override
            public void onClick(View v) {
                if (data.get(position).getStatus() == 3 || data.get(position).getStatus() == 4) {
                    Utils.workDev = position;
                    Intent intent = new Intent(context, PlaybackActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);

                } else {
                    // INEW devices not at status 3 or 4 have no EZ playback path, so the tap ends
                    // here.
                    if (data.get(position).deviceId.contains("INEW-")) {
                        return;
                    }

                    DeviceInfo device = data.get(position);
                    EZDeviceInfo ezDeviceInfo= MainActivity.ezDeviceMap.get(device.deviceId);
                    if (TextUtils.isEmpty(device.deviceId)) {
                        ToastUtils.showToast("设备不存在");
                        return;
                    }
                    if(ezDeviceInfo == null ||  ezDeviceInfo.getStatus()!=1){
                        return;
                    }
                    // Same verify-code prompt as live view. A confirmed code is set on the
                    // DeviceInfo and saved through toUpVerifyCode before EZPlaybackActivity
                    // starts.
                    if (TextUtils.isEmpty(device.getVerifyCode())){
                        RemindDialog4 remindDialog = new RemindDialog4(context,"请输入设备验证码");
                        remindDialog.setTitle("设置设备验证码");
                        remindDialog.showAllButton();
                        remindDialog.setOnRemindDialogClickListener(new RemindDialog4.OnRemindDialogClickListener() {
                            @Override
                            public void remindDialogClick(String code, boolean isConfirm) {
                                if (isConfirm && !TextUtils.isEmpty(code) ){
                                    device.setVerifyCode(code);
                                    toUpVerifyCode(  device,device.deviceId,  code);
                                    remindDialog.dismiss();
                                    Intent intent = new Intent(context, EZPlaybackActivity.class);
                                    intent.putExtra("deviceSerial" ,  device.deviceId);
                                    intent.putExtra("verifyCode" , device.getVerifyCode());
                                    context.startActivity(intent);
                                }else {
                                    remindDialog.dismiss();
                                }
                            }
                        });
                        remindDialog.show();
                    }else {

                        Intent intent = new Intent(context, EZPlaybackActivity.class);
                        intent.putExtra("deviceSerial" ,  device.deviceId);
                        intent.putExtra("verifyCode" , device.getVerifyCode());
                        context.startActivity(intent);
                    }
                }

            }
        }
    }

    /**
     * Empties the list in place, which also clears the caller's list, and refreshes only when a
     * list exists.
     */
    public void setClearData() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference and redraws. Later edits to the new list appear only after
     * another notifyDataSetChanged.
     */
    public void setData(ArrayList<DeviceInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Host callback that takes a row position. It is stored by the constructor and by its setter.
     */
    public interface HandlerListener {
        void HandlerLis(int postion);
    }

}
