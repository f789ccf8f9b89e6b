/*
 * Fills a banner page with a device card showing the device name, a state icon with coloured state
 * text, and a preview picture. createView inflates the card and stores its views in fields, which
 * onBind then fills. onBind chooses a branch by substring of the device id. Ids with "INEW-" take
 * their state from the DeviceInfo status and their picture from a local file. Ids with "INWE-" set
 * only the name. Any other id is looked up in MainActivity's ezDeviceMap, and the state and cover
 * come from that entry.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.ms.banner.holder.BannerViewHolder;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.File;

public class CustomViewHolder3 implements BannerViewHolder<DeviceInfo> {
    private LinearLayout ll_item;
    private TextView tv_device_name;
    private TextView stateTxt;
    private ImageView iv_device;
    private ImageView iv_play;
    private ImageView iv_more;

    @Override
    public View createView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_device_home, null);
        ll_item = view.findViewById(R.id.ll_item);
        iv_device = view.findViewById(R.id.iv_device);
        iv_play = view.findViewById(R.id.iv_play);
        iv_more = view.findViewById(R.id.iv_more);
        tv_device_name = view.findViewById(R.id.iv_device_name);
        stateTxt = view.findViewById(R.id.stateTxt);
        return view;
    }

    @Override
    public void onBind(Context context, int position, DeviceInfo data) {
        // The deviceId must be non-null, since calling contains on it would throw a
        // NullPointerException.
        String deviceId = data.getDeviceId();
        String deviceName = data.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            tv_device_name.setText(deviceName);
        }
        // This check runs first, so an id containing both "INEW-" and "INWE-" takes this branch.
        if (deviceId.contains("INEW-")) {
            //新设备界面
            if (data.getStatus() == -1) {
                iv_more.setImageResource(R.drawable.offline_icon);
                stateTxt.setTextColor(Color.rgb(218, 218, 218));
                stateTxt.setText("离线");
            } else if (data.getStatus() == 3 || data.getStatus() == 4) {
                iv_more.setImageResource(R.drawable.online_icon);
                stateTxt.setTextColor(Color.rgb(0, 180, 234));
                stateTxt.setText("在线");
            } else if (data.getStatus() == 2) {
                //密码错误
                iv_more.setImageResource(R.drawable.logineorro_icon);
                stateTxt.setTextColor(Color.RED);
                stateTxt.setText("密码错误");
            } else if (data.getStatus() == 5) {
                iv_more.setImageResource(R.drawable.logineorro_icon);
                stateTxt.setTextColor(Color.RED);
                stateTxt.setText("设备忙");
            }
            // The picture's file name is joined to the Manager.Path_pic folder. If loading that
            // file fails, Glide shows the logo error image.
            String path = Manager.Path_pic + File.separator + data.getDevicePic();
            Glide.with(context).load(Uri.fromFile(new File(path)))
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.logo_993861)
                    .into(iv_device);
        } else if (deviceId.contains("INWE-")) {
            //老设备界面
        } else {
            //萤石

            MainActivity instance = MainActivity.getInstance();
            // When the map has no entry for this id, nothing beyond the name is set.
            EZDeviceInfo ezInfo = instance.ezDeviceMap.get(deviceId);
            if (ezInfo != null) {
                // Only status 1 counts as online. Every other value shows the offline icon and
                // grey text.
                if (ezInfo.getStatus() == 1) {
                    iv_more.setImageResource(R.drawable.online_icon);
                    stateTxt.setTextColor(Color.rgb(0, 180, 234));
                    stateTxt.setText("在线");
                } else {
                    iv_more.setImageResource(R.drawable.offline_icon);
                    stateTxt.setTextColor(Color.rgb(218, 218, 218));
                    stateTxt.setText("离线");
                }
                // The cover comes from the address stored in the device entry, with caching off
                // and the logo as the error image.
                Glide.with(context).load(ezInfo.getDeviceCover())
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.logo_993861)
                        .into(iv_device);
            }
        }

    }
}
