/*
 * Shows a user's device alarms from the last two weeks and lets the user open each alarm's video
 * clip. Alarms come from the local DeviceWarnDao store and from a server request. That request's
 * payload, bean, holds one time cursor per device in MainActivity.deviceList, and new alarms are
 * saved locally and move those cursors forward. Alarms older than 14 days are deleted from the
 * store on a worker thread. Tapping an alarm plays its .mp4 from Manager.Path_push, or first asks
 * the device for it and polls until the file appears. EventBus push events rebuild the cursors and
 * fetch again, and clearing wipes the store and the clips and resets every cursor to the clear
 * time.
 */
package com.sytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.qrcode.ScannerActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.DeviceWarnDeletEvent;
import com.talrezo.bean.DeviceWarnUpdateEvent;
import com.talrezo.bean.DeviceWarnUpdatePushEvent;
import com.talrezo.bean.VideoDownloadEvent;
import com.talrezo.camera.utils.Manager;
import com.talrezo.utils.CmdUtil;
import com.talrezo.utils.NoticeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.bean.DeviceWarnAllbean;
import com.briretia.weichat.bean.station.HttpDeviceWarn;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DateFormatUtil;
import com.briretia.weichat.util.DisplayUtil;
import com.briretia.weichat.util.FileUtil;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceWarnctivity extends BaseActivity implements View.OnClickListener {

    PullToRefreshListView listView;
    private ImageView ivTitleLeft;
    private TextView tvTitleCenter;
    private TextView mIvTitleRight;
    private DeviceWarnAdapter deviceWarnAdapter;
    private TextView tvNodata;
    /**
     * Snapshot of this user's alarms as read from DeviceWarnDao; its first element's time is the
     * value saved under "warnTime".
     */
    private List<DeviceWarn> allDeviceWarns = new ArrayList<>();
    /**
     * Alarms no older than 14 days; this is the list given to the adapter, and new server alarms
     * are inserted at its front.
     */
    private List<DeviceWarn> showDeviceWarns = new ArrayList<>();
    /**
     * Alarms older than 14 days waiting to be deleted from the store; toRemoveDisShowWarn empties
     * it once the deletes have run.
     */
    private List<DeviceWarn> disShowDeviceWarns = new ArrayList<>();
    private boolean isPullUp = false;
    private int indext = 0;
    /**
     * Request payload, serialized as JSON into the deviceWarns parameter of getListDeviceWarn.
     */
    HttpDeviceWarn bean = new HttpDeviceWarn();
    /**
     * One entry per device: the device id and the alarm time the next request starts from, raised
     * in prepareData and reset in removeAllData.
     */
    List<HttpDeviceWarn.WarnsBean> warns = new ArrayList<>();
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicewarn);
        // Registered here and unregistered in onDestroy, so the helloEventBus handlers only run
        // while this screen exists.
        EventBus.getDefault().register(this);
        initView();
        // initView must run first because initData uses listView, tvNodata and mIvTitleRight.
        initData();
    }

    private void initView() {
        findview();
        initActionBar();
        initEvent();
    }

    private void findview() {
        // 查找控件并设置下拉刷新
        listView = findViewById(R.id.list);
        tvNodata = findViewById(R.id.tv_nodata);
        // Pulling down reloads the store and re-splits it with the same 14-day rule, then fetches
        // again using the cursors already in warns, which are not rebuilt here.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                allDeviceWarns.clear();
                showDeviceWarns.clear();
                disShowDeviceWarns.clear();
                indext = 0;
                allDeviceWarns.addAll(DeviceWarnDao.getInstance().getAllDeviceWarns(coreManager.getSelf().getUserId()));
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < allDeviceWarns.size(); i++) {
                    DeviceWarn deviceWarn = allDeviceWarns.get(i);
                    long time = deviceWarn.getTime();
                    long tt = currentTime - time;
                    // 14 days in milliseconds is 1,209,600,000, which fits in an int; an alarm
                    // stamped exactly 14 days ago still counts as recent.
                    if (tt <= 14 * 24 * 60 * 60 * 1000) {//2周内的警告
                        showDeviceWarns.add(deviceWarn);
                    } else {
                        disShowDeviceWarns.add(deviceWarn);
                    }
                }
                getListDeviceWarn();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void initActionBar() {
        // The stock action bar is hidden; the layout's own title bar supplies the back and "清空"
        // (clear) buttons, both routed to onClick.
        getSupportActionBar().hide();
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("设备报警");
        mIvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvTitleRight.setText("清空");
        mIvTitleRight.setOnClickListener(this);
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
    }

    private void initData() {
        //步骤1：创建CommonSp对象
        CommonSp sp = new CommonSp(this, "deleteWarnTime");
        //步骤2：获取数据
        long  timetime = Long.parseLong(sp.getValue("time", "0"));

        bean.setWarns(warns);
        bean.clearWarns();
        // For each known device the cursor is the later of the last clear time (timetime, 0 if
        // never cleared) and the time of the first stored alarm for that device; for example, a
        // clear at 5000 and a stored alarm at 4000 gives 5000. A device with no stored alarm gets
        // the clear time and takes its id from deviceList.
        for (int j = 0; j < MainActivity.deviceList.size(); j++) {
            HttpDeviceWarn.WarnsBean warnsBean = new HttpDeviceWarn.WarnsBean();

            List<DeviceWarn> query2 = DeviceWarnDao.getInstance().getDeviceWarnsByUserIdAndtimeMax(coreManager.getSelf().getUserId(), MainActivity.deviceList.get(j).deviceId);
            if (query2 == null || query2.size() <= 0) {
                warnsBean.setTime(timetime);
                warnsBean.setId(MainActivity.deviceList.get(j).deviceId);
                warns.add(warnsBean);
                continue;
            }
            if (timetime > query2.get(0).getTime()) {
                warnsBean.setTime(timetime);
            } else {
                warnsBean.setTime(query2.get(0).getTime());
            }
            // In this case the id comes from the stored alarm row, not from deviceList.
            warnsBean.setId(query2.get(0).getId());
            warns.add(warnsBean);
        }

        allDeviceWarns.addAll(DeviceWarnDao.getInstance().getAllDeviceWarns(coreManager.getSelf().getUserId()));
        long currentTime = System.currentTimeMillis();
        AppLog.e("currentTime:" + currentTime);
        for (int i = 0, size = allDeviceWarns.size(); i < size; i++) {
            DeviceWarn deviceWarn = allDeviceWarns.get(i);
            long time = deviceWarn.getTime();
            long tt = currentTime - time;
            if (tt <= 14 * 24 * 60 * 60 * 1000) {//2周内的警告
                showDeviceWarns.add(deviceWarn);
            } else {
                disShowDeviceWarns.add(deviceWarn);
            }
        }
        deviceWarnAdapter = new DeviceWarnAdapter(this, showDeviceWarns);
        // A tap plays the clip if it is already on disk, or downloads it first; a null item only
        // shows a toast.
        deviceWarnAdapter.setOnItemClickedlistner(new DeviceWarnAdapter.OnItemClickedListner() {
            @Override
            public void onItemClicked(DeviceWarn deviceWarn) {
                if (deviceWarn == null) {
                    Toast.makeText(DeviceWarnctivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                toPreLoadVideo(deviceWarn);
            }
        });

        listView.setAdapter(deviceWarnAdapter);

        // The list is shown before the request finishes; only prepareData switches to the
        // empty-state text when nothing recent remains.
        tvNodata.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        mIvTitleRight.setVisibility(View.VISIBLE);

        AppLog.e("993861 " + MainActivity.deviceList.size());
        getListDeviceWarn();
    }

    /**
     * Sends the access token and the JSON of bean to GETDEVICEWARN. onRefreshComplete runs on both
     * success and error, so the pull-to-refresh spinner always stops.
     */
    private void getListDeviceWarn() {
        Map<String, String> map = new HashMap<>();
        String deviceWarns = JSONObject.toJSONString(bean);
        AppLog.e("993861 " + deviceWarns);
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("deviceWarns", deviceWarns);
        HttpUtils.get()
                .url(coreManager.getConfig().GETDEVICEWARN)
                .params(map)
                .build()
                .execute(new BaseCallback<DeviceWarnAllbean>(DeviceWarnAllbean.class) {
                    @Override
                    public void onResponse(ObjectResult<DeviceWarnAllbean> result) {
                        listView.onRefreshComplete();
                        // Only a result code of 1 with a non-empty warns list counts as new
                        // alarms. Any other response just redraws the list and, when local alarms
                        // exist, records the first one's time under "warnTime" and posts
                        // DeviceWarnDeletEvent.
                        if (result.getResultCode() == 1 && result.getData() != null && result.getData().getWarns() != null && result.getData().getWarns().size() > 0) {
                            prepareData(result.getData().getWarns());
                        } else {
                            deviceWarnAdapter.notifyDataSetChanged();
                            if (allDeviceWarns.size() > 0 ) {
                                //步骤1：创建CommonSp对象
                                CommonSp sp = new CommonSp(DeviceWarnctivity.this, "warnTime");
                                //步骤2：存入数据
                                sp.setValue("time",String.valueOf(allDeviceWarns.get(0).getTime()));
                                EventBus.getDefault().post(new DeviceWarnDeletEvent("delet"));
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        listView.onRefreshComplete();
                        // On a network error the lists and cursors stay as they were.
                        AppLog.e("EEEE " + e.getMessage());
                    }
                });
    }

    /**
     * Merges a batch of server alarms. It records the same "warnTime" value and event as the
     * empty-response path, splits the batch by age, deletes stale rows and updates the visible
     * state. Last, it saves the batch and moves the cursors forward.
     */
    private void prepareData(List<DeviceWarn> alldevicewarn) {
        if (allDeviceWarns.size() > 0 ) {
            //步骤1：创建CommonSp对象
            CommonSp sp = new CommonSp(this, "warnTime");
            //步骤2：存入数据
            sp.setValue("time",String.valueOf(allDeviceWarns.get(0).getTime()));
            EventBus.getDefault().post(new DeviceWarnDeletEvent("delet"));
        }
        if (allDeviceWarns != null && allDeviceWarns.size() > 0) {
            Log.e("allDeviceWarns", allDeviceWarns.size() + "");
        }
        Long currentTime = System.currentTimeMillis();
        // Each recent alarm is inserted at index 0, so the batch ends up in reverse order above
        // the existing entries; a batch [a, b] makes the list start b, a.
        for (int i = 0, alldevicewarnlength = alldevicewarn.size(); i < alldevicewarnlength; i++) {
            DeviceWarn deviceWarn = alldevicewarn.get(i);
            long time = deviceWarn.getTime();
            long tt = currentTime - time;
            if (tt <= 14 * 24 * 60 * 60 * 1000) {//2周内的警告
                showDeviceWarns.add(0, deviceWarn);
            } else {
                disShowDeviceWarns.add(deviceWarn);
            }
        }
        //将超过两周的内容从本地删除
        toRemoveDisShowWarn(disShowDeviceWarns);
        //如果指定内无内容
        if (showDeviceWarns == null || showDeviceWarns.size() <= 0) {
            listView.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            mIvTitleRight.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mIvTitleRight.setVisibility(View.VISIBLE);
            deviceWarnAdapter.notifyDataSetChanged();
        }
        //添加内容至本地
        for (int i = 0; i < alldevicewarn.size(); i++) {
            DeviceWarn deviceWarn = alldevicewarn.get(i);
            // userId is set before saving so that later getAllDeviceWarns queries for this user
            // include the alarm.
            deviceWarn.setUserId(coreManager.getSelf().getUserId());
            DeviceWarnDao.getInstance().createDeviceWarn02(deviceWarn);
            // The next request (a pull) asks only for alarms after the ones now stored.
            for (HttpDeviceWarn.WarnsBean warnsBean : warns) {
                // Cursors only move forward: an entry changes only when its device id matches and
                // the alarm is newer than the cursor.
                if (warnsBean.getId().equals(deviceWarn.getId()) && warnsBean.getTime() < deviceWarn.getTime()) {
                    warnsBean.setTime(deviceWarn.getTime());
                }
            }
        }
    }


    /**
     * Deletes each alarm by its local row key get_id on a ThreadManager worker, then clears the
     * passed list. Callers pass the disShowDeviceWarns field itself, so the next split starts
     * empty.
     */
    private void toRemoveDisShowWarn(List<DeviceWarn> disShowDeviceWarns) {
        ThreadManager.execute(() -> {
            for (DeviceWarn deviceWarn : disShowDeviceWarns) {
                DeviceWarnDao.getInstance().deleteDeviceWarnById(coreManager.getSelf().getUserId(), deviceWarn.get_id());
            }
            disShowDeviceWarns.clear();
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Checks the subscription for type, waits 3 seconds, then subscribes with
     * NoticeUtil.DPS_token.
     */
    private void setPush(String type) {
        NoticeUtil noticeUtil = NoticeUtil.getInstance(this, type);
        noticeUtil.checkSubscribe(type);

        // This sleep blocks whichever thread calls setPush for the full 3 seconds.
        SystemClock.sleep(3000);

        noticeUtil.WiPN_Subscribe(type, NoticeUtil.DPS_token);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left://返回
                finish();
                break;
            case R.id.tv_title_right://清空
                // Clearing happens only after the user confirms in the dialog.
                showNoticeDialog("确定要删除？", "提示");
                break;
        }
    }

    /**
     * Clears the adapter and every stored alarm for this user and deletes the matching clips on a
     * worker. It then saves the current time under "deleteWarnTime" and sets every device cursor
     * to that time, so the cleared alarms are not fetched again.
     */
    private void removeAllData() {
        // The alarms fetched on this visit are only in the shown list: their clips go too.
        List<DeviceWarn> cached = new ArrayList<>(allDeviceWarns);
        cached.addAll(showDeviceWarns);
        if (deviceWarnAdapter != null) {
            deviceWarnAdapter.clearData();
        }
        DeviceWarnDao.getInstance().deleteDeviceWarn(coreManager.getSelf().getUserId());
        ThreadManager.execute(() -> {
            try {
                for (DeviceWarn deviceWarn : cached) {
                    delFile(deviceWarn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        CommonSp sp = new CommonSp(this, "deleteWarnTime");

        // The same timestamp is both saved and used as every cursor; a clear at time T makes the
        // next request and the next initData both start from T.
        long currentTime = System.currentTimeMillis();
        //步骤2：存入数据
        sp.setValue("time",String.valueOf(currentTime));

        bean.clearWarns();
        bean.setWarns(warns);
        // Cursors are rebuilt from deviceList ids with no stored-alarm lookup, since the store was
        // just emptied.
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            HttpDeviceWarn.WarnsBean warnsBean01 = new HttpDeviceWarn.WarnsBean();
            warnsBean01.setTime(currentTime);
            warnsBean01.setId(MainActivity.deviceList.get(i).getDeviceId());
            warns.add(warnsBean01);
        }
    }

    /**
     * The clip path depends only on the alarm time, using the same formula as toPreLoadVideo and
     * getVideo, so all three must change together.
     */
    private void delFile(DeviceWarn deviceWarn) {
        String formatDate = DateFormatUtil.getFormatDate(deviceWarn.getTime());
        String mVideoPath = Manager.Path_push + File.separator + formatDate + ".mp4";
        AppLog.e("mVideoPath:" + mVideoPath);
        FileUtil.delFile(mVideoPath);
    }

    /**
     * 打开二维码扫描界面
     */
    public void requestQrCodeScan(Activity mContext) {
        // The frame sizes are converted from dp (200 by 200, 100 from the top) to pixels for the
        // scanner; the result comes back to the calling activity's onActivityResult with request
        // code 888.
        Intent intent = new Intent(mContext, ScannerActivity.class);
        intent.putExtra("scan_frame_width", DisplayUtil.dip2px(mContext, 200));
        intent.putExtra("scan_frame_height", DisplayUtil.dip2px(mContext, 200));
        intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(mContext, 100));
        intent.putExtra("is_enable_scan_from_pic", true);
        mContext.startActivityForResult(intent, 888);
    }

    /**
     * 显示是否删除通知对话框
     *
     * @param msg
     * @param title
     */
    private void showNoticeDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(MyApplication.getContext().getString(ezviz.ezopensdkcommon.R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeAllData();
            }
        });
        //取消删除
        builder.setNegativeButton(MyApplication.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //禁止点击外部取消
        final AlertDialog quDialog = builder.create();
        // With both cancel options off, neither an outside tap nor the back key closes the dialog;
        // only its two buttons do.
        quDialog.setCanceledOnTouchOutside(false);
        quDialog.setCancelable(false);
        quDialog.show();
    }


    /**
     * Set by getVideo on a worker thread while it polls for a downloaded clip. It is volatile so
     * that a later call on another thread sees it and returns early instead of starting a second
     * download.
     */
    private volatile boolean downloadBegined = false;

    private void toPreLoadVideo(DeviceWarn deviceWarn) {

        long time = deviceWarn.getTime();
        deviceWarn.getId();

        String formatDate = DateFormatUtil.getFormatDate(time);
        String mVideoPath = Manager.Path_push + File.separator + formatDate + ".mp4";
        Log.e("mVideoPath", mVideoPath);

        // A clip already on disk at the time-derived path is played directly.
        if (FileUtil.isExist(mVideoPath)) {
            toPlayActivity(deviceWarn);
        } else {
            downloadVideo(deviceWarn);
        }
    }


    private void downloadVideo(DeviceWarn deviceWarn) {
        long time = deviceWarn.getTime();
        String id = deviceWarn.getId();
        // A zero time gives no clip to ask for, and the device must be present in
        // MainActivity.deviceMap under the alarm's id; either failure only shows a toast.
        if (time != 0) {//获取视频信息
            DeviceInfo deviceInfo = MainActivity.deviceMap.get(id);
            if (deviceInfo != null) {
                // getVideo sleeps while polling, so it runs on a ThreadManager worker.
                ThreadManager.execute(() -> getVideo(deviceInfo, deviceWarn));
            } else {
                runOnUiThread(() -> Toast.makeText(this, "设备连接异常", Toast.LENGTH_SHORT).show());
            }
        } else {
            runOnUiThread(() -> Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show());
        }
    }


    private void getVideo(DeviceInfo deviceInfo, DeviceWarn deviceWarn) {
        // Returns without showing a dialog while another download is still polling.
        if (downloadBegined) return;
        runOnUiThread(() -> DialogHelper.showDefaulteMessageProgressDialog(this));
        int index = deviceInfo.getIndex();
        int time = 0;
        // An index of -1 or less means the device is not ready; it is rechecked once a second up
        // to 5 times, about 5 s at most, and then the command is sent with whatever index it has.
        while (index <= -1 && time < 5) {
            SystemClock.sleep(1000);
            index = deviceInfo.getIndex();
            time++;
        }
        boolean result = CmdUtil.CMD_Get_MdVideo(index, deviceWarn.getTime());
        if (result) {
            downloadBegined = true;
            String formatDate = DateFormatUtil.getFormatDate(deviceWarn.getTime());
            String mVideoPath = Manager.Path_push + File.separator + formatDate + ".mp4";
            // After the command succeeds, the file is checked once a second for up to 5 tries; if
            // it never appears, the loop ends without opening anything.
            for (int i = 0; i < 5; i++) {
                if (FileUtil.isExist(mVideoPath)) {
                    toPlayActivity(deviceWarn);
                    break;
                }
                SystemClock.sleep(1000);
            }
            downloadBegined = false;
        } else {
            runOnUiThread(() -> Toast.makeText(this, "获取视频失败", Toast.LENGTH_SHORT).show());
        }
        // The progress dialog is dismissed 1.5 s later through the view's message queue, which
        // runs on the main thread.
        tvTitleCenter.postDelayed(() -> {
            DialogHelper.dismissProgressDialog();
        }, 1500);
    }

    /**
     * Passes the alarm itself as "extra" to the preview screen.
     */
    private void toPlayActivity(DeviceWarn deviceWarn) {
        Intent intent = new Intent(this, DeviceWarnPreviewActivity.class);
        intent.putExtra("extra", deviceWarn);
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(VideoDownloadEvent event) {
        // Status 1 means a download finished, so the list is redrawn; any other status shows a
        // retry toast.
        if (event.getStatus() == 1) {
            deviceWarnAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToast(this, "获取视频失败,请稍后重试!");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceWarnUpdatePushEvent event) {
        // Only the "警告推送" message is handled: the lists and per-device cursors are rebuilt from
        // the store just as in initData, then the server is queried again.
        if (event.getMessage().equals("警告推送")) {
            allDeviceWarns.clear();
            showDeviceWarns.clear();
            disShowDeviceWarns.clear();
            allDeviceWarns.addAll(DeviceWarnDao.getInstance().getAllDeviceWarns(coreManager.getSelf().getUserId()));
            Long currentTime = System.currentTimeMillis();
            for (int i = 0; i < allDeviceWarns.size(); i++) {
                DeviceWarn deviceWarn = allDeviceWarns.get(i);
                long time = deviceWarn.getTime();
                long tt = currentTime - time;
                if (tt <= 14 * 24 * 60 * 60 * 1000) {//2周内的警告
                    showDeviceWarns.add(deviceWarn);
                } else {
                    disShowDeviceWarns.add(deviceWarn);
                }
            }

            long  timetime = Long.parseLong(new CommonSp(this, "deleteWarnTime").getValue("time", "0"));
            // warns is emptied and refilled in place rather than replaced with a new list.
            warns.clear();

            for (int j = 0; j < MainActivity.deviceList.size(); j++) {
                HttpDeviceWarn.WarnsBean warnsBean = new HttpDeviceWarn.WarnsBean();

                List<DeviceWarn> query2 = DeviceWarnDao.getInstance().getDeviceWarnsByUserIdAndtimeMax(coreManager.getSelf().getUserId(), MainActivity.deviceList.get(j).deviceId);
                if (query2 == null || query2.size() <= 0) {
                    warnsBean.setTime(timetime);
                    warnsBean.setId(MainActivity.deviceList.get(j).deviceId);
                    warns.add(warnsBean);
                    continue;
                }
                if (timetime > query2.get(0).getTime()) {
                    warnsBean.setTime(timetime);
                } else {
                    warnsBean.setTime(query2.get(0).getTime());
                }
                warnsBean.setId(query2.get(0).getId());
                warns.add(warnsBean);
            }
            getListDeviceWarn();//刷新列表
        }
    }

    private void reFreshData() {
        if (deviceWarnAdapter != null) {
            // Points the adapter back at showDeviceWarns.
            deviceWarnAdapter.setData(showDeviceWarns);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceWarnUpdateEvent event) {
    }
}
