/*
 * Shows a camera device's storage card state and lets the user format it. onCreate picks the
 * device from MainActivity.deviceList by the "position" extra, points the device's replies at this
 * activity's handler and sends command 722 on a worker thread. The handler parses the 722 reply
 * into status, free size and total size and fills the views. Confirming the format dialog sends
 * command 724 through setThread, and the 724 reply either restores the button text or closes the
 * screen. onResume and onDestroy move the device's handler back and forth, so replies reach
 * whichever screen is active.
 */
package com.talrezo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.talrezo.view.MyAlertDialog;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.ndk.api.NetCore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageSetActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout sdcard_layout;
    TextView storage_capacity_text, storage_rest_capacity_text, sdcard_status_text;
    Button format_sdcart_btn;
    private int position;
    private DeviceInfo device;
    private int index;
    MyAlertDialog al;
    /**
     * Time of the last accepted format request; starting at 0 lets the first confirmation pass the
     * 30-second check in myOncick.
     */
    private long lastClickTime = 0;
    private long currentTime = 30001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_set_activity_layout);
        init();
        position = getIntent().getIntExtra("position", 0);
        // A missing "position" extra falls back to 0, selecting the first device in the list.
        device = MainActivity.deviceList.get(position);
        // The handler is attached before the 722 request is sent, so the reply is delivered here.
        device.setHandlerActivity(handler);
        index = device.getIndex();
        ThreadManager.execute(() -> getThread());
    }

    private void init() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText("本地存储设置");
        title.setVisibility(View.VISIBLE);

        sdcard_layout = (LinearLayout) findViewById(R.id.sdcard_layout);
        storage_capacity_text = (TextView) findViewById(R.id.storage_capacity_text);
        storage_rest_capacity_text = (TextView) findViewById(R.id.storage_rest_capacity_text);
        sdcard_status_text = (TextView) findViewById(R.id.sdcard_status_text);
        format_sdcart_btn = (Button) findViewById(R.id.format_sdcart_btn);
        format_sdcart_btn.setOnClickListener(this);
        // The button stays unclickable until a 722 reply reports "mount" or "exception".
        format_sdcart_btn.setClickable(false);
    }

    private void getThread() {
        // Runs on a ThreadManager thread, off the UI thread; a negative return from NMSendCmd
        // drops the device connection.
        int ret = NetCore.NMSendCmd(index, 722, Commond.GET_SD_INFO_CMD_BODY(), Commond.GET_SD_INFO_CMD_BODY().length());
        if (ret < 0) {
            NetCore.NMDisConnect(index);
            Utils.log(1, "StorageSetActivity", "send get sdinfo cmd fail");
        }
    }

    private void setThread() {

        int ret = NetCore.NMSendCmd(index, 724, Commond.SET_SD_FORMAT_CMD_BODY(), Commond.SET_SD_FORMAT_CMD_BODY().length());
        if (ret < 0) {
            NetCore.NMDisConnect(index);
            Utils.log(1, "StorageSetActivity", "send set sdformat cmd fail");
        }
    }


    /**
     * msg.what selects the reply type, and msg.obj is cast to String for every message, including
     * type 3.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, "StorageSetActivity", "into StorageSetActivity.Handler");
            String str = (String) msg.obj;
            switch (msg.what) {
                case 722:
                    if (!str.contains("error")) {
                        // Fields are read by position: 0 is the status, 1 the free bytes, 2 the
                        // total bytes.
                        ArrayList<String> list = Commond.GET_CMD_RESULT(str, str.length());
                        String sdcard_status = "" + list.get(0);
                        String sdcard_rest_capacity = "" + list.get(1);
                        String sdcard_capacity = "" + list.get(2);
                        // "umount" hides the whole card section, "Readonly" hides only the format
                        // button, and any other status goes on to show the sizes.
                        if (sdcard_status.equals("umount")) {
                            sdcard_status_text.setText("无存储卡 ");
                            sdcard_layout.setVisibility(View.GONE);
                        } else if (sdcard_status.equals("Readonly")) {
                            sdcard_status_text.setText("存储卡只读");
                            format_sdcart_btn.setVisibility(View.GONE);
                        } else {
                            // "Ready" updates the text but leaves the button unclickable.
                            if (sdcard_status.equals("Ready")) {
                                sdcard_status_text.setText("存储卡就绪");
                            }
                            if (sdcard_status.equals("mount")) {
                                sdcard_status_text.setText("存储卡正常");
                                format_sdcart_btn.setClickable(true);
                                format_sdcart_btn.setText("格式化存储卡");
                            }if (sdcard_status.equals("exception")) {
                                sdcard_status_text.setText("存储卡异常");
                                format_sdcart_btn.setClickable(true);
                                format_sdcart_btn.setText("格式化存储卡");
                            }
                            // Example: a total of "8589934592" gives 8589934592/1024/1024/1024 =
                            // 8.0, formatted by "0.00#" as "8.00GB".
                            try {
                                DecimalFormat df = new DecimalFormat("0.00#");
                                // bytes to GB
                                storage_capacity_text.setText(df.format(Float.parseFloat(sdcard_capacity)/1024/1024/1024) + "GB");

                                storage_rest_capacity_text.setText(df.format(Float.parseFloat(sdcard_rest_capacity)/1024/1024/1024) + "GB");
                            } catch (Exception e) {
                                // A size that does not parse as a number is logged here and leaves
                                // both size texts unchanged.
                                Utils.log(4, "StorageSetActivity", " " + e.toString());
                                for (int i = 0; i < e.getStackTrace().length; i++) {
                                    Utils.log(4, "StorageSetActivity", " " + e.getStackTrace()[i]);
                                }
                                e.printStackTrace();
                            }

                        }
                        Utils.log(1, "StorageSetActivity", "views have been refreshed");
                    }
                    break;
                // A 724 reply containing "error" reports a failed format. Any other reply counts as success.
                case 724:
                    if (str.contains("error")) {
                        Toast.makeText(StorageSetActivity.this, "格式化失败", Toast.LENGTH_SHORT).show();
                        Utils.log(1, "StorageSetActivity", "sdcard format fail");
                        format_sdcart_btn.setText("格式化存储卡");
                        break;
                    }
                    Toast.makeText(StorageSetActivity.this, "格式化成功", Toast.LENGTH_SHORT).show();
                    Utils.log(1, "StorageSetActivity", "sdcard format success");
                    finish();
                    break;
                case 3:
                    Toast.makeText(StorageSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    finish();
                    break;

            }


        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.format_sdcart_btn:
                // Only the yes button gets a listener; it sends the format request through
                // myOncick.
                al = new MyAlertDialog(StorageSetActivity.this, "将要对您的存储卡进行格式化操作，是否继续", getResources().getString(R.string.yes), getResources().getString(R.string.no));
                al.setYesClickListener(new myOncick(StorageSetActivity.this));
                al.show();
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * Listener for the dialog's yes button; it throttles format requests using the activity's
     * lastClickTime.
     */
    class myOncick implements View.OnClickListener {

        StorageSetActivity storageSetA;

        public myOncick(StorageSetActivity storageSetActivity) {
            this.storageSetA = storageSetActivity;
        }

        @Override
        public void onClick(View v) {
            currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: last request at 100000 ms, click at 120000 gives a gap of 20000 and shows
            // the wait toast, while a click at 140000 gives 40000 and sends. A negative gap, from
            // the clock moving backwards, is also accepted.
            if (currentTime - lastClickTime > 30 * 1000 || currentTime - lastClickTime < 0) {//30秒以内点击重复无效
                lastClickTime = currentTime;
                ThreadManager.execute(() -> setThread());
                format_sdcart_btn.setText("存储卡未挂载或正在被操作...");
            } else {
                Toast.makeText(StorageSetActivity.this, "命令处理中，请等待!", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not the request was sent.
            al.getDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that none arrive after the views are gone.
        handler.removeCallbacksAndMessages(null);
        // The camera's replies go back to the app's status handler.
        device.setHandlerActivity(MainActivity.getInstance().statushandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        device.setHandlerActivity(handler);
        // Only device statuses 3 and 4 keep the screen open; any other status closes it.
        if (!(device.getStatus() == 3 || device.getStatus() == 4)) {
            finish();
        } else {
            Utils.startHeartThread();
        }
    }


}
