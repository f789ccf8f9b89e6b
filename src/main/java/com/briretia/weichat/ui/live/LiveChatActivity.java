/*
 * Builds the TargetActivity text screen first, then asks LIVEINFO about the room named by the
 * "liveId" extra. Only a reply with result code 1 adds a shop button to the screen. Tapping that
 * button opens a LiveShopingCartDialog built from the returned data.
 */
package com.briretia.weichat.ui.live;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.LiveInfoAndGoodsBean;
import com.briretia.weichat.ui.base.TargetActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.view.LiveShopingCartDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A screen started from the messages tab whose own code is not in this project: it shows its title
 * and what it was handed, and once the room is loaded a shop button opening the room's goods.
 */
public class LiveChatActivity extends TargetActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // getStringExtra returns null when "liveId" is absent.
        params.put("liveId", getIntent().getStringExtra("liveId"));
        HttpUtils.get().url(coreManager.getConfig().LIVEINFO).params(params).build().execute(new BaseCallback<LiveInfoAndGoodsBean>(LiveInfoAndGoodsBean.class) {
            @Override
            public void onResponse(ObjectResult<LiveInfoAndGoodsBean> result) {
                // Any other code shows the server's message and adds no button.
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    return;
                }
                Button shop = new Button(mContext);
                // setId gives the added button a known id that other code can look up.
                shop.setId(R.id.live_shop);
                shop.setText(R.string.live_shop);
                // A new dialog is built on every tap from the same reply data.
                shop.setOnClickListener(v -> new LiveShopingCartDialog(mContext, result.getData()).show());
                // addContentView layers the button over the content built in super.onCreate
                // instead of replacing it. Gravity BOTTOM|END pins it to the bottom corner on the
                // end side.
                addContentView(shop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(mContext);
            }
        });
    }
}
