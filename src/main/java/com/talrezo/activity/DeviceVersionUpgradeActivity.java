/*
 * Screen that starts a firmware upgrade for one device chosen by list position. onCreate must run
 * initView before reading the position extra, which picks the device from MainActivity.deviceList
 * and stores its index. Tapping the upgrade button hands toUpgradeVersion to ThreadManager, which
 * sends an FTP update command through CmdUtil. Two further helpers, one requesting a server token
 * over HTTP and one sending an alarm-token command, share the same device index.
 */
package com.talrezo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.UpdateTokenBean;
import com.talrezo.utils.CmdUtil;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DeviceVersionUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private Button format_version_btn;
    /**
     * Device index passed to every CmdUtil command; read from the chosen device, not from the list
     * position.
     */
    private int index;
    private int position;
    private DeviceInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_version_upgrade);
        initView();
        // Missing extra defaults to position 0, the first entry of deviceList.
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.deviceList.get(position);
        index = device.getIndex();
    }

    private void initView() {
        format_version_btn = findViewById(R.id.format_version_btn);
        format_version_btn.setOnClickListener(this);
        // 隐藏原生标题栏
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("设备升级");
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.format_version_btn:
                // The command is handed to ThreadManager.execute so the click handler returns
                // without waiting for it.
                ThreadManager.execute(() -> {
                    toUpgradeVersion(index, "ftp://ftp.vendor.example", "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
                });
                break;
        }
    }


    /*
     * index:设备索引
     * ftp_server:未使用，升级文件地址固定
     * ftp_user:Ftp服务器的用户名
     * ftp_passwd:FTP服务器的密码
     * */
    private void toUpgradeVersion(int index, String ftp_server, String ftp_user, String ftp_passwd) {
        // Passes the user and password arguments with a fixed update-file address in place of
        // ftp_server.
        CmdUtil.SETPARA_FTP_UPDATE_CMD_BODY(index, "ftp://files.vendor.example/upgradefile.tar", ftp_user, ftp_passwd);
    }


     /**
      * Sends the current access token and the device id as query parameters to the configured
      * UPDATETOKEN URL.
      */
     private  void updateToken(String did){
         Map<String, String> params = new HashMap<>();
         params.put("access_token", coreManager.getSelfStatus().accessToken);
         params.put("did",did);
         AppLog.e("EEEE "+did);
         HttpUtils.get().url(coreManager.getConfig().UPDATETOKEN)
                 .params(params)
                 .build()
                 .execute((new BaseCallback<UpdateTokenBean>(UpdateTokenBean.class) {

                     @Override
                     public void onResponse(ObjectResult<UpdateTokenBean> result) {
                         // Only result code 1 counts as success; errors go to the log with their
                         // message.
                         if (result.getResultCode() == 1) {
                             result.getResultDate();
                         }
                     }
                     @Override
                     public void onError(Call call, Exception e) {
                         AppLog.e("EEEEE " + e.getMessage());
                     }
                 }));
     }

    /**
     * Runs CmdUtil's alarm-token command via ThreadManager and logs whatever the call returns.
     */
    private void toUpgradeToken(int index, String token) {
        ThreadManager.execute(() -> {
            AppLog.e("EEEEE "+CmdUtil.CMD_SET_ALARMTOKEN_BODY(index, token));
        });
    }
}
