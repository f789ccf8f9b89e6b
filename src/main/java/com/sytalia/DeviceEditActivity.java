/*
 * Reads the camera from the shared MainActivity.deviceList at the index passed to start, and fills
 * the two fields from it. On save, it writes the edited values into that same DeviceInfo object,
 * the DeviceDao row and an EventBus post, then closes. onCreate relies on the "position" extra
 * that start puts in.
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
import com.briretia.weichat.util.ToastUtil;
import com.talrezo.bean.DeviceInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits a camera's name and the password the app logs in to it with (deviceList[position]): both
 * go to the camera's session and the local device table, and the screens showing the camera are
 * told with DeviceInfoChangeEvent. The password is used from the next login.
 */
public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {
    private DeviceInfo ipcInfo;
    private EditText etName;
    private EditText etPwd;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, DeviceEditActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText("修改设备信息");
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // Falls back to index 0 when the extra is missing, and the list must hold that index.
        ipcInfo = MainActivity.deviceList.get(getIntent().getIntExtra("position", 0));
        etName = findViewById(R.id.et_device_name);
        etPwd = findViewById(R.id.et_device_pwd);
        ((TextView) findViewById(R.id.tv_device_id)).setText(ipcInfo.getDeviceId());
        etName.setText(ipcInfo.getDeviceName());
        etPwd.setText(ipcInfo.getDevicePass());
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes without saving; any other click is the save button.
        if (v.getId() == R.id.iv_title_left) {
            finish();
            return;
        }
        String name = etName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Only the password is required, so an empty name is saved as it is. Input is trimmed, so
        // a password of only spaces counts as empty.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        // Changes the object held in the shared list, so every screen reading deviceList sees the
        // new values at once.
        ipcInfo.setDeviceName(name);
        ipcInfo.setDevicePass(pwd);
        DeviceDao.getInstance().updateDeviceInfo(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId(), name, pwd);
        // Posted after the database write, so a subscriber that rereads the row gets the new
        // values.
        EventBus.getDefault().post(new DeviceInfoChangeEvent(ipcInfo.getDeviceId()));
        ToastUtil.showToast(this, "修改成功");
        finish();
    }
}
