/*
 * Checks the three fields on the UI thread, then sends the change to the camera on a ThreadManager
 * worker and comes back to the UI thread to record the result. Only a true result from the camera
 * call updates the shared DeviceInfo, the DeviceDao row and the subscribers. After a failed send,
 * the old password stays everywhere.
 */
package com.sytalia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtil;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.utils.CmdUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Changes the admin password on the camera of deviceList[position] (command 712, the old password
 * with the new one); once sent, the app logs in with the new one and the screens showing the
 * camera are told with DeviceInfoChangeEvent.
 */
public class DevicePwdActivity extends BaseActivity implements View.OnClickListener {
    private DeviceInfo ipcInfo;
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, DevicePwdActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pwd);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText("修改设备密码");
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // Index 0 is used when the extra is missing, and deviceList must hold that index.
        ipcInfo = MainActivity.deviceList.get(getIntent().getIntExtra("position", 0));
        etOld = findViewById(R.id.et_old_pwd);
        etNew = findViewById(R.id.et_new_pwd);
        etConfirm = findViewById(R.id.et_confirm_pwd);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
            return;
        }
        String old = etOld.getText().toString().trim();
        String pwd = etNew.getText().toString().trim();
        // The old password is checked here against the stored one, before anything reaches the
        // camera; with "abc" stored, a trimmed entry of "abd" is rejected and no command is sent.
        if (!old.equals(ipcInfo.getDevicePass())) {
            ToastUtil.showToast(this, "原密码错误");
        } else if (TextUtils.isEmpty(pwd) || !pwd.equals(etConfirm.getText().toString().trim())) {
            ToastUtil.showToast(this, "两次输入的新密码不一致");
        } else {
            // The camera command blocks, so it runs off the main thread. Its result comes back
            // through runOnUiThread because the toast and finish need the UI thread.
            ThreadManager.execute(() -> {
                boolean sent = CmdUtil.CMD_Set_UserPassword(ipcInfo.getIndex(), 0, old, pwd);
                runOnUiThread(() -> onSent(sent, pwd));
            });
        }
    }

    /**
     * Runs on the UI thread. On failure the screen stays open with its fields filled, so the user
     * can try again.
     */
    private void onSent(boolean sent, String pwd) {
        if (!sent) {
            ToastUtil.showToast(this, "设备连接异常");
            return;
        }
        // The in-memory object is updated first, so later logins use the new password; the table
        // then gets it along with the unchanged name.
        ipcInfo.setDevicePass(pwd);
        DeviceDao.getInstance().updateDeviceInfo(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId(),
                ipcInfo.getDeviceName(), pwd);
        EventBus.getDefault().post(new DeviceInfoChangeEvent(ipcInfo.getDeviceId()));
        ToastUtil.showToast(this, "修改成功");
        finish();
    }
}
