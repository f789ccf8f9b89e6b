/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named "android" through which the
 * page drives native features: closing the screen, opening the cashier for an order, fetching a
 * user profile or the cached location, scanning QR codes, sharing goods or services to chats,
 * opening a one-to-one chat and dialing a number. onCreate reads the url and extra intent values,
 * wipes web cookies and storage when the signed-in user has changed, then initView loads the page
 * and attaches the bridge. Scan results return through onActivityResult, which routes them to a
 * payment-code charge, a group join flow (getRoomInfo, joinRoom, interMucChat), a user profile or
 * another web view. The reFreshOrder bridge call sets isNeedFresh, which toFinish turns into a
 * refresh broadcast on exit. mUserCheckHander both schedules retries of the user status check and
 * delays opening a joined group chat.
 */
package com.briretia.weichat.ui.healthCare;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.qrcode.ScannerActivity;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.EventCreateGroupFriend;
import com.briretia.weichat.bean.EventSendVerifyMsg;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.LocationBean;
import com.briretia.weichat.bean.SKShareGoodsBean;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.helper.LoginHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.groupBuying.CashierDeskActivity;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.ui.share.ShareGoodsNearChatFriend;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.DisplayUtil;
import com.briretia.weichat.util.HttpUtil;
import com.briretia.weichat.util.KeyBoardListener;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.RegexUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.WebAttrsUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.view.VerifyDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 健康中心页面
 */
public class HealthCareH5Activity extends BaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    TextView paysureTv;
    TextView paycancleTv;
    WebView webView_wv;
    LinearLayout headLl,paymanonyLl;
    RelativeLayout weixin_pay, zhifubao_pay;
    LinearLayout payLl;
    /**
     * url is the page loaded in initView; extra is read only by isSeller, where the exact value
     * "1" makes the page see a seller.
     */
    String url;
    String extra;
    /**
     * Set by the activityGetorderId bridge call just before the cashier screen is opened for that
     * order.
     */
    String orderNo;
    /**
     * Shared result slot for initFriendState: the HTTP callbacks write profile JSON, a server
     * message or an exception message here, and the waiting caller reads it after the latch is
     * released.
     */
    String userString;
    IWXAPI api;//微信；

    ImageView zhifubao_iv, weixin_iv;
    private WebAttrsUtils webAttrsUtils;

    /**
     * Spacer under the web view whose height tracks the soft keyboard, so page content can sit
     * above the keyboard.
     */
    View isshowV;

    // 请求常量
    private static final int REQUEST_SCAN_QR =888;
    private static final int MSG_USER_CHECK = 1;
    // 重试监测延迟递增最大值
    private static final int RETRY_CHECK_DELAY_MAX = 30000;
    // 重试监测延迟
    private int mRetryCheckDelay = 0;
    /**
     * Set only by the page through reFreshOrder; toFinish reads it to decide whether to broadcast
     * an order refresh.
     */
    private boolean isNeedFresh;

    /**
     * Number passed in by toCall; kept in a field because dialing may have to wait for the
     * CALL_PHONE permission result.
     */
    private String mTelephone;//拨打电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize the window for the keyboard and keep the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_healthcareh5);

        CommonSp sp = new CommonSp(HealthCareH5Activity.this,"cookie");
        String userid = sp.getValue("useridCookie","");
        // The "cookie" preference remembers which user the web cookies belong to; a different
        // current user id means the stored web session belongs to someone else.
        if (!userid.equals(coreManager.getSelf().getUserId()))//用户id不同，
        {
            sp.setValue("useridCookie", coreManager.getSelf().getUserId());
            // Storing the new id first and then wiping cookies and web storage ensures the page is
            // loaded in initView without the previous account's session.
            clearCookies(HealthCareH5Activity.this);
        }
        mContext = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Both values may be null if the launcher omitted them; isSeller treats a null extra as
        // not a seller.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            extra = getIntent().getStringExtra("extra");
            AppLog.e("EEE "+url);
        }
        initActionBar();
        initView();
    }

    /**
     * Turns cookie acceptance on, removes session and persistent cookies, flushes through
     * CookieSyncManager, and deletes all WebStorage data (local storage and databases) held by
     * WebViews.
     */
    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        WebStorage.getInstance().deleteAllData();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
    }

    private void initView() {
        headLl = findViewById(R.id.head_ll);

        webView_wv = findViewById(R.id.webView);

        // The helper configures the WebView and holds the pending file-chooser callbacks that
        // onActivityResult completes under request code 1101.
        webAttrsUtils = new WebAttrsUtils(this,true);


        webAttrsUtils.initWebAttrs(webView_wv);

        webView_wv.loadUrl(url);

        // Every @JavascriptInterface method of MyJsHandlerAbsAdapter becomes callable from the
        // page as window.android.<method>.
        webView_wv.addJavascriptInterface(new MyJsHandlerAbsAdapter(this), "android");

        isshowV = findViewById(R.id.isshow_v);

        // The cast requires the spacer's parent to be a LinearLayout; the same params object is
        // reused on every keyboard change.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) isshowV.getLayoutParams();
        KeyBoardListener.setListener(this, new KeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height, boolean isShow) {
                // When the keyboard appears the spacer takes its reported height; when it hides
                // the spacer is removed from layout with GONE.
                if (isShow) {
                    layoutParams.height = height;
                    isshowV.setLayoutParams(layoutParams);
                    isshowV.setVisibility(View.VISIBLE);
                } else {
                    isshowV.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The title-bar back button exits through toFinish so a requested order refresh is still
        // broadcast.
        switch (v.getId()) {
            case R.id.iv_title_left:
                toFinish();

                break;
        }
    }

    /**
     * Sends the "OREDER_REFRESH" broadcast only after the page called reFreshOrder, then closes
     * the screen.
     */
    private void toFinish() {
        if (isNeedFresh) {
            Intent intent = new Intent("OREDER_REFRESH");
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Fetches a user's profile and returns it synchronously by blocking the calling thread until
     * the HTTP callback fires. Result: success gives the user JSON, a non-1 result code gives the
     * server message, a network error gives the exception message.
     */
    private String initFriendState(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", id);
        // A count of one: whichever callback runs first releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);
        HttpUtils.get()
                .url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        try {
                            if (result.getResultCode() == 1) {
                                User user = result.getData();
                                // The returned profile's head URL is replaced with the avatar URL
                                // built from the requested id before serialising to JSON.
                                user.setHeadUrl(AvatarHelper.getAvatarUrl(id, true));
                                JSONObject jb = (JSONObject) JSONObject.toJSON(user);

                                userString = jb.toString();

                            } else {
                                userString = result.getResultMsg();
                            }
                        } finally {
                            // Counting down in finally releases the waiting caller even if
                            // building the JSON throws.
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The message is stored before countDown so the released caller reads it;
                        // the toast is shown afterwards.
                        userString = e.getMessage();
                        latch.countDown();
                        ToastUtil.showErrorNet(mContext);

                    }
                });
        // If the wait is interrupted, the interrupt flag is restored and whatever userString
        // currently holds is returned, possibly a value from an earlier call.
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return userString;
    }

    /**
     * Opens the cashier with the order number and amount, tagging the order type as
     * "hystreamService" for the payment screen.
     */
    private void toPayPage(String orderNo, double money) {
        Intent intent = new Intent(this, CashierDeskActivity.class);
        OrderPayBean orderPayBean = new OrderPayBean();
        orderPayBean.setOrderNo(orderNo);
        orderPayBean.setToPaid(money);
        orderPayBean.setOrderType("hystreamService");
        intent.putExtra("orderpay", orderPayBean);
        startActivity(intent);
    }

    /**
     * Packs a service share into an SKShareGoodsBean with share type 93, where sid goes into
     * id_sub and id into id, then hands the JSON to the friend picker under "extra_share_content".
     */
    private void shareServiceToFriend(String sid,String id, String title, String image_url,String content, String url,String module) {
        LogUtils.e("sid=",sid);
        LogUtils.e("id=",id);
        LogUtils.e("title=",title);
        LogUtils.e("image_url=",image_url);
        LogUtils.e("content=",content);
        LogUtils.e("url=",url);
        SKShareGoodsBean sk = new SKShareGoodsBean();
        sk.setId(id);
        sk.setId_sub(sid);
        sk.setUrl(url);
        sk.setGoodsname(title);
        sk.setGoodscontent(content);
        sk.setImageUrl(image_url);
        sk.setModule(module);
        sk.setShareType(93);
        String shareContent = JSONObject.toJSONString(sk);
        Intent intent = new Intent(HealthCareH5Activity.this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", shareContent);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView_wv.canGoBack()) {
                    webView_wv.goBack();
                } else {
                    toFinish();
                }
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Two result sources: the QR scanner (REQUEST_SCAN_QR) and the web page's file chooser (1101);
     * any other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_SCAN_QR:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String result = data.getExtras().getString("result_content");
                    Log.e("zq", "二维码扫描结果：" + result);
                    if (result == null) {
                        return;
                    }
                    // A 20-character all-digit scan is treated as a payment code and charged
                    // through handlerScanPaymentCode.
                    if(result.length()==20&&RegexUtils.checkDigit(result))//数字
                    {
                        handlerScanPaymentCode(result);
                    }
                    //扫描房间号加群
                   else  if (result != null && result.contains("shikuId")) {
                        // Example: for "…?action=group&shikuId=abc", type is the text between
                        // "action=" and the next "&" ("group"), and sid is everything after
                        // "shikuId=" ("abc"). "group" opens the join flow, "user" opens that
                        // user's profile, and other actions do nothing.
                        int typeStart = result.indexOf("action=") + 7;
                        int typeEnd = result.indexOf("&", typeStart);
                        String type = typeEnd < 0 ? result.substring(typeStart) : result.substring(typeStart, typeEnd);
                        String sid = result.substring(result.indexOf("shikuId=") + 8);
                        if (type.equals("group")) {
                            getRoomInfo(sid);
                        } else if (type.equals("user")) {
                            Intent intent = new Intent(this, BasicInfoActivity.class);
                            intent.putExtra("userId", sid);
                            startActivity(intent);
                        }
                    } else if (!result.contains("shikuId") && HttpUtil.isURL(result)) {
                        Intent intent = new Intent(this, CustomWebViewActivity.class);
                        intent.putExtra("url", result);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(this, R.string.unrecognized);
                    }
                }
                break;
            // Completes the file-chooser request started by the page: on Lollipop and later the
            // Uri[] callback mUMA is used, on older versions the single-Uri callback mUM.
            case  1101:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = null;

                    if (resultCode == RESULT_OK) {
                        if (webAttrsUtils.mUMA == null) {
                            return;
                        }
                        // No result intent means a camera capture, so the photo path saved in mCM
                        // is returned instead of picked content.
                        if (data == null) {
                            // If there is not data, then we may have taken a photo
                            if (webAttrsUtils.mCM != null) {
                                results = new Uri[]{Uri.parse(webAttrsUtils.mCM)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    // The callback is completed even with null when the user cancelled, then
                    // cleared so the next chooser request can set a fresh one.
                    webAttrsUtils.mUMA.onReceiveValue(results);
                    webAttrsUtils.mUMA = null;
                } else {

                    if (webAttrsUtils.mUM == null) {

                        return;

                    }

                    // A cancelled pick or a missing intent delivers null to the old-style
                    // callback.
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                    webAttrsUtils.mUM.onReceiveValue(result);

                    webAttrsUtils.mUM = null;

                }
                    break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
    }
    }

    /**
     * Charges a scanned payment code with a fixed money value of "1", signing the request with the
     * code and amount through addSecret. Only a success toast is shown; failures produce no
     * message.
     */
    private void handlerScanPaymentCode(String paymentCode) {
        String money = String.valueOf(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("paymentCode", paymentCode);
        params.put("money", money);
        HttpUtils.get()
                .url(coreManager.getConfig().PAY_CODE_PAYMENT)
                .params(params)
                .addSecret(paymentCode, money)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Opens a group chat from a scanned room id. A local group record with status 0 opens the chat
     * immediately; any other status deletes the stale record and its message table, then the room
     * is fetched from the server.
     */
    private void getRoomInfo(String roomId) {
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(coreManager.getSelf().getUserId(), roomId);
        if (friend != null) {
            if (friend.getGroupStatus() == 0) {// 0 正常
                interMucChat(friend.getUserId(), friend.getNickName());
                return;
            } else {
                FriendDao.getInstance().deleteFriend(coreManager.getSelf().getUserId(), friend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(coreManager.getSelf().getUserId(), friend.getUserId());
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        HttpUtils.get().url(coreManager.getConfig().ROOM_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoom mucRoom = result.getData();
                            // Rooms that need verification are not joined: the user's reason text
                            // is posted as an EventSendVerifyMsg to the room owner and the flow
                            // stops.
                            if (mucRoom.getIsNeedVerify() == 1) {
                                // 发送验证消息
                                VerifyDialog mVerifyDialog = new VerifyDialog(HealthCareH5Activity.this);
                                mVerifyDialog.setVerifyClickListener(MyApplication.getInstance().getString(R.string.tip_reason_invite_friends), new VerifyDialog.VerifyClickListener() {
                                    @Override
                                    public void send(String content) {
                                        // 发送消息
                                        EventBus.getDefault().post(new EventSendVerifyMsg(mucRoom.getUserId(), mucRoom.getJid(), content));
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                mVerifyDialog.show();
                                return;
                            }
                            joinRoom(mucRoom, coreManager.getSelf().getUserId());
                        } else {
                            ToastUtil.showErrorData(HealthCareH5Activity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(HealthCareH5Activity.this);
                    }
                });
    }

    /**
     * Opens the group chat by jid and name, then broadcasts so group lists refresh.
     */
    private void interMucChat(String roomJid, String roomName) {
        Intent intent = new Intent(this, MucChatActivity.class);
        intent.putExtra("userId", roomJid);
        intent.putExtra("nickName", roomName);
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
        // 通知更新群组列表
        MucgroupUpdateUtil.broadcastUpdateUi(this);
    }

    /**
     * Joins the room on the server behind a progress dialog and, on success, announces the new
     * group and opens its chat.
     */
    private void joinRoom(final MucRoom mucRoom, String toUserId) {
        DialogHelper.showDefaulteMessageProgressDialog(HealthCareH5Activity.this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", mucRoom.getId());
        // type "1" when the room creator is the current user, otherwise "2".
        if (mucRoom.getUserId().equals(toUserId)) {// 群组的创建者与当前用户相同
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }

        // The room jid is recorded in MyApplication before the request and overwritten with a
        // fixed value when the join fails or errors.
        MyApplication.mRoomKeyLastCreate = mucRoom.getJid();

        HttpUtils.get()
                .url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            // After the group event is posted, the chat is opened 500 ms later
                            // through mUserCheckHander rather than immediately.
                            EventBus.getDefault().post(new EventCreateGroupFriend(mucRoom));
                            /**
                             * 发了申请直接弹进群聊
                             */
                            mUserCheckHander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interMucChat(mucRoom.getJid(), mucRoom.getName());
                                }
                            }, 500);
                        } else {
                            MyApplication.mRoomKeyLastCreate = "'compatible";
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(HealthCareH5Activity.this);
                        MyApplication.mRoomKeyLastCreate = "'compatible";
                    }
                });
    }

    /**
     * Methods exposed to the page as window.android. WebView runs them on its JavaScript bridge
     * thread, not the UI thread, which is why getUserInfo can block while waiting for a network
     * reply.
     */
    class MyJsHandlerAbsAdapter {

        HealthCareH5Activity activity;

        public MyJsHandlerAbsAdapter(HealthCareH5Activity context) {
            activity = context;
        }


        @JavascriptInterface
        public void activityFinish() {
            toFinish();
        }

        @JavascriptInterface
        public void activityGetorderId(String orderId, String keyMoney) {
            if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(keyMoney)) {
                return;
            }
            orderNo = orderId;
            double money = Double.parseDouble(keyMoney);
            toPayPage(orderNo, money);
        }

        @JavascriptInterface
        public String getUserInfo(String userId) {
            if (TextUtils.isEmpty(userId)) {
                return "";
            }
            String userStr = initFriendState(userId);
            if (TextUtils.isEmpty(userStr)) {
                return "";
            }
            return userStr;
        }

        @JavascriptInterface
        public String getLocation() {
            LocationBean lb = new LocationBean();
            lb.setAddr(LocationSp.getInstance(mContext).getAddress(""));
            lb.setCity(LocationSp.getInstance(mContext).getCityName(""));
            lb.setDistrict(LocationSp.getInstance(mContext).getDistrictName(""));
            lb.setProvince(LocationSp.getInstance(mContext).getProvinceName(""));
            lb.setStreet(LocationSp.getInstance(mContext).getStreetName(""));
            lb.setLngitude(LocationSp.getInstance(mContext).getLongitude(0) + "");
            lb.setLatitude(LocationSp.getInstance(mContext).getLatitude(0) + "");
            JSONObject jb = (JSONObject) JSONObject.toJSON(lb);

            String string = jb.toString();
            return string;
        }

        @JavascriptInterface
        public void requestQrCodeScan() {
            Intent intent = new Intent(HealthCareH5Activity.this, ScannerActivity.class);
            intent.putExtra("scan_frame_width", DisplayUtil.dip2px(HealthCareH5Activity.this, 200));
            intent.putExtra("scan_frame_height", DisplayUtil.dip2px(HealthCareH5Activity.this, 200));
            intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(HealthCareH5Activity.this, 100));
            intent.putExtra("is_enable_scan_from_pic", true);
            startActivityForResult(intent, REQUEST_SCAN_QR);
        }

        @JavascriptInterface
        public String isSeller() {
            if(extra!=null&&extra.equals("1"))
            return "1";
            else
                return "0";
        }

        @JavascriptInterface
        public void share_service(String sid,String id, String title, String image_url,String content, String url,String module) {

            if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(id) || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(image_url) ||  TextUtils.isEmpty(content)
                    || TextUtils.isEmpty(url) || TextUtils.isEmpty(module) ) {
                return;
            }

            shareServiceToFriend(sid,id,title,image_url,content, url,module);

        }

        @JavascriptInterface
        public void toChat(String toUserId, String toUserName) {
            AppLog.e("toUserId" +toUserId+"toUserName"+toUserName);
            if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(toUserName)) {
                return;
            }

            Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), toUserId);

            if (friend == null) {
                String loginUserId = coreManager.getSelf().getUserId();
                friend = FriendDao.getInstance().createNewFriend(loginUserId, toUserId, toUserName);
            }
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("friend", friend);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toCall(String number) {
            if(TextUtils.isEmpty(number))
                return;
            mTelephone = number;
            callOperation();
        }

        @JavascriptInterface
        public void share_goods(String goodsname, String id, String image_url, String price, String oldprice, String saledNum, String total, String url, String module) {
            if (TextUtils.isEmpty(goodsname) || TextUtils.isEmpty(id) || TextUtils.isEmpty(image_url)
            || TextUtils.isEmpty(price) || TextUtils.isEmpty(oldprice)|| TextUtils.isEmpty(saledNum)
            || TextUtils.isEmpty(total) || TextUtils.isEmpty(url) || TextUtils.isEmpty(module)) {
                return;
            }
            shareGoodsToFriend(goodsname,id,image_url,price,oldprice,saledNum,total,url,module);
        }

        @JavascriptInterface
        public void reFreshOrder() {
           isNeedFresh = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 检测用户状态，失败时延迟重试
     */
    private void doUserCheck() {
        // Runs the login status check once per process: after a success MyApplication's
        // mUserStatusChecked flag stops further checks.
        Log.d(TAG, "doUserCheck() called");
        // 已检测成功过则不再检测
        if (MyApplication.getInstance().mUserStatusChecked) {
            return;
        }
        LoginHelper.checkStatusForUpdate(HealthCareH5Activity.this, coreManager, new LoginHelper.OnCheckedFailedListener() {
            @Override
            public void onCheckFailed() {
                Log.d(TAG, "onCheckFailed() called");
                // Each failure schedules MSG_USER_CHECK after the current delay; the handler
                // raises the delay before the next check.
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        });
    }

    /**
     * Created on the UI thread while the activity is built, so its messages and posted runnables
     * run on the main looper.
     */
    private Handler mUserCheckHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                case MSG_USER_CHECK:
                    // Adds 5000 ms per retry only while below 30000, so the delay settles at 30000
                    // ms.
                    if (mRetryCheckDelay < RETRY_CHECK_DELAY_MAX) {
                        mRetryCheckDelay += 5000;
                    }
                    mUserCheckHander.removeMessages(RETRY_CHECK_DELAY_MAX);
                    doUserCheck();
                    break;
            }
            return false;
        }
    });


    /**
     * 拨打电话
     */
    private void callOperation() {
        // Requests CALL_PHONE with request code 1 when it is missing; dialing then resumes in
        // onPermissionsGranted.
        if (!PermissionUtil.checkSelfPermissions(this, Manifest.permission.CALL_PHONE)) {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
        } else {
            try {
                call();
            } catch (Exception e) {
                String message = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, message);
                Reporter.post(message, e);
            }
        }
    }

    /**
     * Does nothing if no number was stored; otherwise opens the dialer pre-filled with a "tel:"
     * URI for the user to confirm.
     */
    private void call() {
        if (mTelephone == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mTelephone));
        startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        if (isAllGranted) {
            try {
                call();
            } catch (Exception e) {
                String message = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, message);
                Reporter.post(message, e);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {

    }


    /**
     * Builds a goods share (type "share_goods_h5", share type 91) and opens the friend picker with
     * its JSON. Any empty field shows an error toast instead.
     */
    private void shareGoodsToFriend(String goodsname,String id, String image_url,String price, String oldprice, String saledNum,String total, String url,String module) {
        if(TextUtils.isEmpty(goodsname)||TextUtils.isEmpty(image_url)||TextUtils.isEmpty(price)|| TextUtils.isEmpty(oldprice)
                || TextUtils.isEmpty(saledNum)|| TextUtils.isEmpty(total) || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(module)|| TextUtils.isEmpty(id)) {
            ToastUtil.showToast(this,"数据异常，请稍后再试");
            return;
        }
        SKShareGoodsBean sk = new SKShareGoodsBean();
        sk.setId(id);
        sk.setGoodsname(goodsname);
        sk.setImageUrl(image_url);
        sk.setPrice(price);
        sk.setOldprice(oldprice);
        sk.setSaledNum(saledNum);
        sk.setTotalNum(total);
        sk.setUrl(url);
        sk.setModule(module);
        sk.setGoodsType("share_goods_h5");
        sk.setShareType(91);
        String shareContent = JSONObject.toJSONString(sk);
        Intent intent = new Intent(HealthCareH5Activity.this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", shareContent);
        startActivity(intent);
    }


}
