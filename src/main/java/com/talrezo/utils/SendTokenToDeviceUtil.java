/*
 * Pushes a server-issued alarm token to the device identified by did, skipped while a stored
 * record shows a push in the past seven weeks. updateToken looks up the current user's device and
 * checks the elapsed time, then requests a token over HTTP. On success, toUpgradeToken sends it to
 * the device by command on a background thread. The device field carries the looked-up record into
 * that task, where a successful send stamps the push time in memory and in the database.
 */
package com.talrezo.utils;

import com.talrezo.bean.UpdateTokenBean;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SendTokenToDeviceUtil {
    Device device;
    public void updateToken(String did, int index) {
        List<Device> devicesByDeviceSerial = DeviceDao.getInstance().getDevicesByDeviceSerial(MainActivity.getInstance().coreManager.getSelf().getUserId(), did);
        if (devicesByDeviceSerial != null && devicesByDeviceSerial.size() > 0) {
            device = devicesByDeviceSerial.get(0);
            long currentTimeMills = System.currentTimeMillis();
            // elapsed time since the last token push, in whole weeks
            long diffWeeks = (currentTimeMills - device.getLastTimeSendTokenToDevice()) / (3600 * 24 * 1000 * 7L);
            // For example, a gap of 48 days gives 6 whole weeks, so the push is skipped; with no
            // stored device the check is bypassed entirely.
            if (diffWeeks < 7) {
                return;
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("access_token", MainActivity.getInstance().coreManager.getSelfStatus().accessToken);
        map.put("did", did);
        AppLog.e("EEEE " + did);
        HttpUtils.get().url(MainActivity.getInstance().coreManager.getConfig().UPDATETOKEN)
                .params(map)
                .build()
                .execute(new BaseCallback<UpdateTokenBean>(UpdateTokenBean.class) {
                    @Override
                    public void onResponse(ObjectResult<UpdateTokenBean> result) {
                        // Only result code 1 with a non-null payload reaches the device; errors
                        // are just logged.
                        if (result.getResultCode() == 1 && result.getResultDate() != null) {
                            AppLog.e("EEEE " + result.getResultDate());
                            toUpgradeToken(index, result.getResultDate(), did);
                        }
                    }


                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE " + e.getMessage());
                    }
                });
    }

    private void toUpgradeToken(int index, String token, String did) {
        ThreadManager.execute(() -> {
            boolean b = CmdUtil.CMD_SET_ALARMTOKEN_BODY(index, token);
            if(b){
                // The time is recorded only after the device accepts the command, so a failed send
                // is not throttled on the next call.
                if(device != null){
                    device.setLastTimeSendTokenToDevice(System.currentTimeMillis());
                    DeviceDao.getInstance().updateDeviceInfoTokenTime(MainActivity.getInstance().coreManager.getSelf().getUserId(), did, System.currentTimeMillis());
                }
            }
            AppLog.e("EEEEE " + b);
        });

    }
}
