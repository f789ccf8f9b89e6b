/*
 * Shows a service-station H5 site in a WebView and connects it to the app's chat, sharing,
 * payment, scanning and photo-upload screens. On the first load the user id and site id go as
 * extra request headers. A JavaScript object named android is added only when the start URL is on
 * the backend host, and through it the page stores callback function names, share data and flags
 * in fields of this activity. The title bar, the more-menu dialog, onActivityResult and the
 * EventBus subscribers read those fields later and answer the page through javascript: URLs. When
 * started with the aggregated-payment extra, the activity also polls the order status every five
 * seconds until the server reports status 0, then posts a finish event and closes.
 */
package com.briretia.weichat.ui.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.qrcode.ScannerActivity;
import com.google.gson.Gson;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.EventCreateGroupFriend;
import com.briretia.weichat.bean.EventSendVerifyMsg;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.LocationBean;
import com.briretia.weichat.bean.Report;
import com.briretia.weichat.bean.SKShareBean;
import com.briretia.weichat.bean.SKShareDuoWanHeYiUrlBean;
import com.briretia.weichat.bean.SKShareGoodsBean;
import com.briretia.weichat.bean.UploadFileResult;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.groupbuy.EventMiniprogram;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.bean.order.OrderPayStatusBean;
import com.briretia.weichat.bean.order.WebViewActivityFinishBean;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.bean.station.UserIdToJs;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.InternationalizationHelper;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.helper.LoginHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.groupBuying.CashierDeskActivity;
import com.briretia.weichat.ui.live.ToPlayVideoActivity;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.message.InstantMessageActivity;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.ui.share.ShareGoodsNearChatFriend;
import com.briretia.weichat.ui.share.ShareLifeCircleWithInnerActivity;
import com.briretia.weichat.util.AppUtils;
import com.briretia.weichat.util.CameraUtil;
import com.briretia.weichat.util.DisplayUtil;
import com.briretia.weichat.util.HttpUtil;
import com.briretia.weichat.util.JsonUtils;
import com.briretia.weichat.util.KeyBoardListener;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.RegexUtils;
import com.briretia.weichat.util.TanX;
import com.briretia.weichat.util.TimeUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.UploadPhotoToDuoTuServiceUtil;
import com.briretia.weichat.util.WebAttrsUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.video.EasyCameraActivityFifth;
import com.briretia.weichat.video.MessageEventGpu;
import com.briretia.weichat.view.ComplaintDialog;
import com.briretia.weichat.view.ExternalOpenDialog;
import com.briretia.weichat.view.MProgressDialog;
import com.briretia.weichat.view.MatchKeyWordEditDialog;
import com.briretia.weichat.view.ModifyFontSizeDialog;
import com.briretia.weichat.view.SelectionFrame;
import com.briretia.weichat.view.VerifyDialog;
import com.briretia.weichat.view.WebMoreDialog;
import com.briretia.weichat.view.photopicker.SelectModel;
import com.briretia.weichat.view.photopicker.intent.ManyPhotoPickerIntent;
import com.briretia.weichat.view.window.WindowShowService;
import com.briretia.weichat.volley.Result;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements OnRequestPermissionsResultCallbacks so PermissionUtil can route the CALL_PHONE result
 * back into onPermissionsGranted or onPermissionsDenied. The OnClickListener side serves the
 * title-bar views registered in initActionBar().
 */
public class DuoWangHeYiWebViewActivity extends BaseActivity implements View.OnClickListener,
        PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Repeating order-status poller. It is created only in onCreate when payment mode is on, so it
     * stays null otherwise and toFinish and onDestroy check for null before cancelling.
     * getOrderPayStatus cancels it without a check because that method is only reached from this
     * timer's task.
     */
    private Timer mTimerChecker;

    /**
     * Request codes handled in onActivityResult. The scanner uses 888 and the WebAttrsUtils
     * callbacks use 1101, so these three values must stay clear of those two.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    public static final String EXTRA_URL = "url";
    /**
     * The key is a Chinese label string, so senders must use this constant rather than retyping
     * the key.
     */
    public static final String EXTRA_HOMETOWNNAME = "服务站名";
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_ORDERID = "orderId"; // 订单id
    public static final String EXTRA_duowanheyi = "duowanheyi";
    /**
     * Serves both as the extra key and as the value that switches payment mode on: onCreate sets
     * isPay only when the extra stored under this key equals this same word.
     */
    public static final String PAYTYPE = "yeebao"; // 聚合支付
    /**
     * Static, so one flag is shared by every instance of this activity. showFloating toggles it,
     * and while it is true onStop starts WindowShowService again each time the activity stops.
     */
    public static boolean IS_FLOATING = false;
    /**
     * Overwritten by every getCurrentUrl call with the page's original URL, before any viewer
     * prefix is stripped.
     */
    public static String FLOATING_WINDOW_URL;
    private String mUrl;// 网页链接
    private String mDownloadUrl;// 下载链接
    private String mTelephone;// 拨打的电话
    private ImageView mTitleRightIv;
    private TextView mTitleRightTv;
    private TextView mTitleLeftTv;
    private ImageView mTitleLeftTwoIv;
    private TextView mTitleTv;
    private RelativeLayout rlTitleCenter;
    private TextView mKeywordTt;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Sent as the sid header on the first load and as the sid query parameter in userLogin.
     */
    private String mCurrentSiteId;// 切换站点id
    private String serviceStaionNme;// 切换站点名
    /**
     * Names of page functions handed over by the publishContent bridge call. getHtmlPublish runs
     * succsesPublish by name when the title-right text is tapped.
     */
    private String errorPublish;
    private String succsesPublish;


    /**
     * 给H5 分享信息
     *
     */
    private SKShareGoodsBean mShareBean;
    /**
     * Set true when progress reaches 100 and cleared in onAnimationEnd, so more 100 callbacks
     * during the 1500 ms fade don't start a second fade.
     */
    private boolean isAnimStart = false;
    /**
     * Snapshot of the bar's value taken on every onProgressChanged. It is the start value of the
     * next 300 ms progress animation.
     */
    private int currentProgress;

    // 服务器反馈的检查结果
    private static final int MSG_USER_CHECK = 1;
    // 服务器通信失败延时重试
    private static final int RETRY_CHECK_DELAY_MAX = 30 * 1000;
    /**
     * Delay before the next status-check retry. Each MSG_USER_CHECK adds 5000 until it reaches the
     * cap, e.g. 0, 5000, 10000 and so on to 30000, after which it stays at 30000.
     */
    private int mRetryCheckDelay = 0;
    /**
     * Retry loop for the account-status check. doUserCheck posts MSG_USER_CHECK after the current
     * delay when the check fails, and this callback lengthens the delay and runs the check again.
     * joinRoom also uses this handler to delay opening the group chat.
     */
    private Handler mUserCheckHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() called with: msg = [" + msg + "]");
            if (msg.what == MSG_USER_CHECK) {// 服务器反馈的通行证检查结果
                if (mRetryCheckDelay < RETRY_CHECK_DELAY_MAX) {
                    mRetryCheckDelay += 5000;
                }
                mUserCheckHander.removeMessages(RETRY_CHECK_DELAY_MAX);// 清楚重试逻辑
                doUserCheck();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    /**
     * forwardToFriend uses mShareBean only when this flag is also true. The Wechat, moments and
     * life-circle shares use the bean whenever it exists.
     */
    private boolean mIsNeedShare = false;// 是否需要分享,要求区分分享来源
    /**
     * Set by the canChangeFontSize bridge call and passed to ModifyFontSizeDialog.
     */
    private boolean mIsCanChange = false;// 是否可以改变字体大小;
    private String mUserId;
    private boolean isPay = false;// 是否聚合支付
    /**
     * Sent in the status poll. It comes from the orderId extra and stays null when the extra is
     * absent.
     */
    private String orderId;// 订单id

    /**
     * Set by the reFreshOrder bridge call. When it is true, toFinish sends the "OREDER_REFRESH"
     * broadcast before closing.
     */
    private boolean isNeedFresh;// 是否需要刷新
    /**
     * onSearch1 holds the name of the page function that getHtmlSearch calls when the title's
     * center row is tapped. It is set by the onSearch bridge call.
     */
    String onSearch1, onSearch2, onSearch3;
    /**
     * Names of the page functions for upload success (photoAlbum1) and failure (photoAlbum2), set
     * by the photoAlbum bridge call.
     */
    String photoAlbum1, photoAlbum2;
    /**
     * Last flag from articleOrTakePicture. When it is "1" the title shows the search bar and
     * tapping the second left icon does not close the page.
     */
    String takePicture1;
    /**
     * isSeller answers "1" only when this equals "1", and "0" for null or any other value.
     */
    String extra;
    Cookie appCookie;
    /**
     * After a camera capture, mNewPhotoUri is replaced by a new crop-output URI and mCurrentFile
     * points at that new path.
     */
    private File mCurrentFile;
    private Uri mNewPhotoUri;
    /**
     * Paths to upload in one batch. album() clears it first, then fills it with uncompressed and
     * compressed paths.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>();
    /**
     * One dialog instance that is shown in onCreate and again for uploads and recording.
     * dissDialog closes it only when it is showing.
     */
    private MProgressDialog mDialog;
    /**
     * Chosen by the submitPicture bridge call. upfile passes 1 or 2 as the second _imgUrl argument
     * and toasts a failure for any other value. uploadAvatar resets it to 0 after each upload
     * response it receives.
     */
    private int pictureType = 0;
    private WebAttrsUtils webAttrsUtils;
    /**
     * Reused one-element list for the camera-path event. album() may remove from it while it
     * filters.
     */
    private ArrayList<String> takePhotoList = new ArrayList<>();
    private String cookies;
    /**
     * Spacer under the page. The keyboard listener in initView sets its height to the keyboard
     * height so input fields are pushed above the keyboard.
     */
    View isshowV;


    /**
     * Puts only the URL extra, so the page opens without a station name, download URL, order id or
     * payment mode.
     */
    public static void start(Context ctx, String url) {
        Intent intent = new Intent(ctx, DuoWangHeYiWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any setup so the finish, mini-program, camera-image and video events
        // can arrive. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 软键盘默认隐藏，弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_web_view_third);
        // Shown as soon as the layout is set. The same instance is shown again for uploads and
        // closed through dissDialog.
        mDialog = MProgressDialog.show(this, "", "", true);

        // Must be set before the preference reads below, which take mContext as their context.
        mContext = this;
        // Runs before the intent is read because mTitleLeftTv, looked up here, is given the
        // station name straight after.
        initActionBar();

        mUserId = coreManager.getSelf().getUserId();

        //当前默认地平台
        mCurrentSiteId = PreferenceUtils.getString(mContext, "currentSiteId", "5ce8e384f8356534a47c1692");

        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            serviceStaionNme = getIntent().getStringExtra(EXTRA_HOMETOWNNAME);
            // Launches through start() carry no station name, so null is set and the label shows
            // empty text.
            mTitleLeftTv.setText(serviceStaionNme);
            mDownloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
            String stringextra = getIntent().getStringExtra(PAYTYPE);
            if ("yeebao".equals(stringextra)) {
                isPay = true;
            }
            orderId = getIntent().getStringExtra(EXTRA_ORDERID);


            // These two values are read only for the log line below.
            String sid = PreferenceUtils.getString(mContext, "currentSiteId");
            String userId = coreManager.getSelf().getUserId();

            AppLog.e("mUrl=" + mUrl+"  "+sid+"  "+userId);
        }
        // Both branches call init(). Payment mode also schedules the poller, whose first run is 5
        // s after start and which then repeats every 5 s on the Timer's own background thread.
        if (isPay) {
            init();
            mTimerChecker = new Timer();
            mTimerChecker.schedule(new TimerTask() {
                @Override
                public void run() {
                    //查询订单状态
                    AppLog.e("993861");
                    getOrderPayStatus();
                }
            }, 5000, 5000);
        } else {
            init();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared progress dialog if it is still showing, so it does not outlive the
        // activity.
        dissDialog();
        EventBus.getDefault().unregister(this);
        // The timer exists only in payment mode, so it is null-checked before cancelling.
        if (mTimerChecker != null) {
            mTimerChecker.cancel();
        }
    }

    /**
     * Any event code other than 0 closes this page through toFinish. getOrderPayStatus posts code
     * 1, so each registered instance of this activity, the poster included, is closed when payment
     * completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(WebViewActivityFinishBean event) {
        if (event != null && event.getCode() != 0) {
            toFinish();
        }
    }

    private void initActionBar() {
        // The support action bar is hidden and the custom title row from the layout is used
        // instead. The more icon stays hidden until onPageFinished shows it.
        getSupportActionBar().hide();

        mKeywordTt = (TextView) findViewById(R.id.keyword_tv);
        mTitleTv = (TextView) findViewById(R.id.tv_title_center);
        mTitleLeftTv = (TextView) findViewById(R.id.tv_title_left);
        rlTitleCenter = (RelativeLayout) findViewById(R.id.rl_title_center);
        mTitleLeftTwoIv = (ImageView) findViewById(R.id.iv_title_left_two);
        mTitleLeftTwoIv.setImageResource(R.mipmap.ggfw_w);
        mTitleRightIv = (ImageView) findViewById(R.id.iv_title_right);
        mTitleRightIv.setImageResource(R.drawable.chat_more);
        mTitleRightIv.setVisibility(View.GONE);

        mTitleTv.setVisibility(View.VISIBLE);
        mTitleRightTv = (TextView) findViewById(R.id.tv_title_right);
        mTitleLeftTv.setOnClickListener(this);
        mTitleLeftTwoIv.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        rlTitleCenter.setOnClickListener(this);
    }

    /*根据H5传入的标志切换标题栏样式，"1"展示搜索栏，其它值作为标题
     * */
    private void initActionBar(String flag) {
        // Example: flag "1" shows the station label, the search box and the publish text with the
        // service icon. Any other flag, e.g. a page title, hides those views, shows the flag as
        // the title text and switches the left icon to a back arrow. Bridge calls reach this
        // through runOnUiThread.
        if ("1".equals(flag)) {
            mTitleLeftTv.setVisibility(View.VISIBLE);
            rlTitleCenter.setVisibility(View.VISIBLE);
            mTitleRightTv.setVisibility(View.VISIBLE);
            mKeywordTt.setVisibility(View.VISIBLE);

            mTitleTv.setVisibility(View.GONE);
            mTitleLeftTwoIv.setImageResource(R.mipmap.ggfw_w);
            rlTitleCenter.invalidate();
        } else {
            rlTitleCenter.setVisibility(View.GONE);
            mTitleRightTv.setVisibility(View.GONE);

            mTitleTv.setVisibility(View.VISIBLE);
            mKeywordTt.setVisibility(View.GONE);

            mTitleTv.setText(flag);
            mTitleLeftTwoIv.setImageResource(R.mipmap.ic_title_back_arrow);
            mTitleLeftTv.setVisibility(View.GONE);
        }
    }

    //=========================================获取当前的Cookie
    public void userLogin() {
        // Runs on a new thread because the Apache client's execute blocks. Success and failure
        // both post init() back to the UI thread, so the page loads whether or not login worked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CookieSyncManager.createInstance(mContext);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    // API 21 and above clear cookies asynchronously and flush. Older versions use
                    // the CookieSyncManager removal and sync calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } else {
                        cookieManager.removeSessionCookie();
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                        CookieSyncManager.getInstance().startSync();
                    }
                    WebStorage.getInstance().deleteAllData();
                    cookieManager.getCookie(mUrl);
                    // The login URL carries the user id, the current site id and a millisecond
                    // timestamp in t, so no two requests share a URL.
                    String login_url = coreManager.getConfig().H5_LOGIN + "?uid=" + mUserId + "&sid=" + mCurrentSiteId + "&t="
                            + System.currentTimeMillis();

                    AppLog.e("login_url=" + login_url);


                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    // isRedirectRequested returns false, so the client stops at the login response
                    // and the cookies from its Set-Cookie headers stay in the client's cookie
                    // store.
                    defaultHttpClient.setRedirectHandler(new RedirectHandler() {
                        @Override
                        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                            return null;
                        }

                        @Override
                        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                            // 返回false代表不重定向
                            AppLog.e("responsecode:" + response.getStatusLine().getStatusCode());
                            return false;
                        }
                    });


                    HttpPost httpPost = new HttpPost(login_url);
                    SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11");
                    HttpResponse response = defaultHttpClient.execute(httpPost);
                    String jsonStr = EntityUtils.toString(response.getEntity());
                    AppLog.e("jsonStr:" + jsonStr);
                    // Each cookie from the Apache client is copied into the WebView store under
                    // mUrl as "name=value; domain=d; path=p". For example, cookie a with value b,
                    // domain d and path / becomes "a=b; domain=d; path=/".
                    List<Cookie> cookies1 = defaultHttpClient.getCookieStore().getCookies();
                    if (!cookies1.isEmpty()) {
                        for (Cookie cookie : cookies1) {
                            Cookie sessionInfo = cookie;
                            String cookieStr = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain="
                                    + sessionInfo.getDomain() + "; path=" + sessionInfo.getPath();
                            //给url地址设置cookie
                            cookieManager.setCookie(mUrl, cookieStr);
                            CookieSyncManager.getInstance().sync();
                            AppLog.e("cookieString set: " + sessionInfo.getName());
                        }
                        // After all cookies are set, the merged Cookie header value for mUrl is
                        // saved under the "cookies" preference key.
                        String cookieString1 = cookieManager.getCookie(mUrl);
                        PreferenceUtils.putString(mContext, "cookies", cookieString1);
                        AppLog.e("newCookiecookieString saved");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }

                    });

                } catch (Exception e) {
                    AppLog.e("error=" + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    });
                }
            }
        }).start();

    }


    private void init() {
        // initView must run first because it creates mWebView, which initClient and initEvent then
        // configure.
        if (getIntent() != null) {
            initView();
            initClient();
            initEvent();

            // Stops the floating-window service so the floating window and this full page are not
            // open together.
            stopService(new Intent(this, WindowShowService.class));
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.mWebView);

        webAttrsUtils = new WebAttrsUtils(this, true);
        webAttrsUtils.initWebAttrs(mWebView);

        // openApp returns 1 when an external app was already launched for the URL (this page then
        // closes), 2 when no app handles its scheme (the download URL loads instead), and other
        // codes mean a normal load.
        int isSupportIntent = openApp(mUrl);
        CookieManager instance = CookieManager.getInstance();
        String newCookie = instance.getCookie(mUrl);
        // preCookies is the value saved under the URL itself, falling back to the WebView's
        // current cookie, and any non-empty result is written back for mUrl. The else branch runs
        // only when both are empty, so it saves that empty value and synCookies returns at once on
        // null.
        String preCookies = PreferenceUtils.getString(mContext, mUrl, newCookie);
        if (!TextUtils.isEmpty(preCookies)) {
            synCookies(mContext, preCookies);
        } else {
            PreferenceUtils.putString(mContext, mUrl, newCookie);
            synCookies(mContext, newCookie);
        }

        if (isSupportIntent == 1) {
            finish();
        } else if (isSupportIntent == 2) {
            mWebView.loadUrl(mDownloadUrl);
        } else {
            // loadUrl with a map sends uid and sid as extra HTTP request headers on this first
            // request only. Later navigations don't carry them.
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUserId);
            map.put("sid", mCurrentSiteId);
            mWebView.loadUrl(mUrl, map);
        }
        //执行js监听（只给后台域名下的页面）
        if (HttpUtil.isBackendHost(mUrl)) {
            // The host check uses the start URL once. shouldOverrideUrlLoading then sends http
            // links to other hosts out to the system instead of loading them into this WebView.
            mWebView.addJavascriptInterface(new MyJsHandlerAbsAdapter(this), "android");
        }

        // 解决输入框被键盘遮挡问题
        isshowV = findViewById(R.id.isshow_v);
        // The layout params object is captured once and reused for every keyboard change. The
        // keyboard height is set on it only when the keyboard opens.
        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) isshowV.getLayoutParams();
        KeyBoardListener.setListener(this, new KeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height, boolean isShow) {
                if (isShow) {
                    mlp.height = height;
                    isshowV.setLayoutParams(mlp);
                    isshowV.setVisibility(View.VISIBLE);
                } else {
                    isshowV.setVisibility(View.GONE);
                }
            }
        });

    }

    /*同步cookies
     * */
    public void synCookies(Context context, String cookie) {
        // Only null is skipped, so an empty string is still set for mUrl. The cookie is always
        // stored against mUrl, whatever page is showing.
        if (cookie == null) return;
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(mUrl, cookie);
        CookieSyncManager.getInstance().sync();
    }

    private void initClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                //加载一个页面资源时需要执行的动作
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                //处理网络请求验证的请求
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Logs each resource request and then lets the WebView load it normally.
                AppLog.e("EEEE3");
                return super.shouldInterceptRequest(view, request);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//接受url传到页面
                AppLog.e("EEEE2 " + url);
                int isSupportIntent = openApp(url);
                if (isSupportIntent == 1) {
                    return true;
                } else if (isSupportIntent == 2) {
                    view.loadUrl(mDownloadUrl);
                } else if (url.startsWith("http") && !HttpUtil.isBackendHost(url)) {
                    //其他网站的链接交给系统打开，不在带js监听的页面里加载
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Alpha is reset because a finished fade leaves the bar fully transparent.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setAlpha(1.0f);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTitleRightIv.setVisibility(View.VISIBLE);
                // After each page finishes, the page's global ready() function is called. The more
                // icon is revealed only now, because its dialog reads the loaded page's URL.
                mWebView.loadUrl("JavaScript:" + "ready()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: the bar is at 40 and 70 arrives, so it animates from 40 to 70. When 100
                // arrives and no fade is running, the bar is set to 100 and fades out. A second
                // 100 during the fade takes the else branch and only animates toward 100.
                currentProgress = mProgressBar.getProgress();
                if (newProgress >= 100 && !isAnimStart) {
                    // 防止调用多次动画
                    isAnimStart = true;
                    mProgressBar.setProgress(newProgress);
                    // 开启属性动画让进度条平滑消失
                    startDismissAnimation(mProgressBar.getProgress());
                } else {
                    // 开启属性动画让进度条平滑递增
                    startProgressAnimation(newProgress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output goes to the app log, and returning true marks each message as
                // handled.
                AppLog.e("TTTTTWQ" + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download URL is handed to any app that can view it. If no activity takes it,
                // startActivity throws and a download-error toast is shown.
                try {
                    //尝试用 浏览器 打开下载链接
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showToast(DuoWangHeYiWebViewActivity.this, R.string.download_error);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initEvent() {
        mTitleRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every menu action works on getCurrentUrl(), which reads the WebView at tap time,
                // so the actions use the page showing then, not mUrl.
                new WebMoreDialog(DuoWangHeYiWebViewActivity.this, getCurrentUrl(), new WebMoreDialog.BrowserActionClickListener() {

                    @Override
                    public void floatingWindow() {
                        showFloating();
                    }

                    @Override
                    public void sendToFriend() {
                        forwardToFriend();
                    }

                    @Override
                    public void shareToLifeCircle() {
                        shareMoment();
                    }

                    @Override
                    public void sendToWXFriend() {
                        forwardToWXFriend();
                    }

                    @Override
                    public void shareToWXLifeCircle() {
                        shareWXMoment();
                    }

                    /*
                     * 收藏功能
                     */
                    @Override
                    public void collection() {
                        onCollection(getCurrentUrl());
                    }

                    @Override
                    public void searchContent() {
                        search();
                    }

                    @Override
                    public void copyLink() {
                        // Copies the current original URL, without any document-viewer prefix.
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(getCurrentUrl());
                        Toast.makeText(DuoWangHeYiWebViewActivity.this, getString(R.string.tip_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void openOutSide() {
                        ExternalOpenDialog externalOpenDialog = new ExternalOpenDialog(mContext, getCurrentUrl());
                        externalOpenDialog.show();
                    }

                    /**
                     * 修改字体尺寸
                     */
                    @Override
                    public void modifyFontSize() {
                        setWebFontSiz();
                    }

                    @Override
                    public void refresh() {
                        mWebView.reload();
                    }

                    @Override
                    public void complaint() {
                        report();
                    }
                }).show();
            }
        });
    }

    private void getOrderPayStatus() {
        // The body is one form field named "data" holding JSON. For example, order id A1 is sent
        // as data={"orderId":"A1"}.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Map<String, String> mapData = new HashMap<>();
        mapData.put("data", new Gson().toJson(map));
        HttpUtils.post().url(coreManager.getConfig().PAYORDERSTATUS)
                .params(mapData).build().execute(new BaseCallback<OrderPayStatusBean>(OrderPayStatusBean.class) {
            @Override
            public void onResponse(ObjectResult<OrderPayStatusBean> result) {
                // Status 0 counts as paid: the poller stops, a finish event with code 1 is posted,
                // and this page closes. Any other status waits for the next 5 s tick.
                if (result.getData().getOrderStatus() == 0) {
                    AppLog.e("EEEE ");
                    mTimerChecker.cancel();
                    WebViewActivityFinishBean bean = new WebViewActivityFinishBean();
                    bean.setCode(1);
                    EventBus.getDefault().post(bean);
                    ToastUtils.showToast("支付成功，订单已完成！");
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 处理webview打开其它类型连接
     *
     * @param url
     */
    private int openApp(String url) {
        // Return codes: 0 for an empty URL, 1 when an external app was started, 2 when no app
        // handles the scheme, 3 when parsing or launching threw, and 4 for http, https or ftp
        // links and for links with no host or scheme.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // 处理其它格式连接
        try {
            // Only URLs without a web or ftp prefix are treated as links to other apps.
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                // A URL such as "tel:1" has a scheme but no host, so it is not sent to another app
                // and the caller loads it like a normal link.
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                    // 不是一个正确的外部连接
                    return 4;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // When AppUtils.isSupportIntent reports no handler, the caller loads the download
                // URL instead.
                if (!AppUtils.isSupportIntent(this, intent)) {
                    //如果不支持就重定向下载界面
                    return 2;
                } else {
                    startActivity(intent);
                    return 1;
                }
            } else {
                return 4;
            }
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * 隐藏进度条动画
     */
    private void startDismissAnimation(final int progress) {
        // Fades the bar's alpha from 1 to 0 over 1500 ms. Meanwhile the update listener moves the
        // progress from the given value up to 100. Example: from 80 at fraction 0.5 the bar shows
        // 80 + 20 × 0.5 = 90.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);  // 动画时长
        anim.setInterpolator(new DecelerateInterpolator());     // 减速
        // 关键, 添加动画进度监听器
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();      // 0.0f ~ 1.0f
                int offset = 100 - progress;
                mProgressBar.setProgress((int) (progress + offset * fraction));
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 means the next page's first progress animation starts from an
                // empty bar, because currentProgress is read from the bar.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                isAnimStart = false;
            }
        });
        anim.start();
    }

    /**
     * 进度条动画
     */
    private void startProgressAnimation(int newProgress) {
        // Animates the bar's progress property from the snapshot taken in onProgressChanged.
        // Callbacks that come quickly can start animators that overlap.
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private String getCurrentUrl() {
        AppLog.e("TAG_WEBVIEW_URL = " + mWebView.getUrl());
        AppLog.e("TAG_CURRENT_URL = " + mWebView.getOriginalUrl());
        // Uses the original URL of the current page, the one requested before any redirect.
        // FLOATING_WINDOW_URL is set before any prefix is stripped.
        String url = mWebView.getOriginalUrl();
        FLOATING_WINDOW_URL = url;
        // Example: the viewer prefix followed by a document link returns just the document link,
        // so sharing and copying skip the online viewer.
        if (url.contains("https://view.officeapps.live.com/op/view.aspx?src=")) {
            url = url.replace("https://view.officeapps.live.com/op/view.aspx?src=", "");
        }
        AppLog.e("TAG_CURRENT_URL_2 = " + url);
        return url;
    }

    private void showFloating() {
        // From API 23 on, overlay permission is checked first. Without it a dialog offers the
        // app's settings screen and the method returns without toggling the flag.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!AppUtils.checkAlertWindowsPermission(this)) {
                SelectionFrame mSF = new SelectionFrame(this);
                mSF.setSomething("悬浮窗权限", "您的手机没有授予悬浮窗权限，请开启后再试", "暂不开启", "现在去开启", new SelectionFrame.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                    }

                    @Override
                    public void confirmClick() {
                        PermissionUtil.startApplicationDetailsSettings(DuoWangHeYiWebViewActivity.this, 1);
                    }
                });
                mSF.show();
                return;
            }
        }
        // Toggles the shared flag. Turning it on starts the window service (startForegroundService
        // from API 26) and closes this page. Turning it off stops the service.
        IS_FLOATING = !IS_FLOATING;
        if (IS_FLOATING) {
            Intent intent = new Intent(DuoWangHeYiWebViewActivity.this, WindowShowService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
            finish();
        } else {
            stopService(new Intent(DuoWangHeYiWebViewActivity.this, WindowShowService.class));
        }

    }

    private void forwardToFriend() {
        // The page's own share data is used only when the page both supplied it and asked for
        // sharing. Otherwise images are collected from the current URL, the user picks one, and a
        // link message is built with that image, or with an empty path when none are found.
        if (mShareBean != null && mIsNeedShare) {
            String content = JSONObject.toJSONString(mShareBean);
            Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
            intent.putExtra("extra_share_content", content);
            startActivity(intent);
        } else {
            HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
                @Override
                public void onResponse(List<String> imgUrls, String content) {
                    if (imgUrls != null && imgUrls.size() > 0) {
                        new SelectImageDialog(DuoWangHeYiWebViewActivity.this, imgUrls, new SelectImageDialog.OptionListener() {
                            @Override
                            public void option(String path) {
                                initChat(path);
                            }
                        }).show();
                    } else {
                        initChat("");
                    }
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    private void forwardToWXFriend() {
        // Uses the same builder as the moments share, with only the ShareSDK platform changed.
        String name = Wechat.NAME;
        Platform platform = ShareSDK.getPlatform(name);
        platformShare(platform);
    }

    private void platformShare(Platform platform) {
        String titleName;
        String image = "";
        String title;
        String url;
        // With page data, the text is the content, falling back to the title when the content is
        // empty. For example, title T with empty content gives text T and the title "T" plus the
        // fixed suffix. Without page data the WebView title and current URL are used, and the
        // image stays empty so the app icon is sent.
        if (mShareBean != null) {
            titleName = mShareBean.getTitle() + "- 993861关爱服务平台";
            title = TextUtils.isEmpty(mShareBean.getContent()) ? mShareBean.getTitle() : mShareBean.getContent();
            url = mShareBean.getUrl();
            image = mShareBean.getImageUrl();
        } else {
            titleName = mWebView.getTitle() + "- 993861关爱服务平台";
            title = mWebView.getTitle();
            url = mWebView.getUrl();
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // An empty image URL, always the case without page data, sends the app icon bitmap as
        // image data instead.
        if (TextUtils.isEmpty(image)) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon);
            sp.setImageData(bitmap);
        } else {
            sp.setImageUrl(image);
        }

        sp.setTitle(titleName);
        sp.setText(title);
        sp.setUrl(url);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                Toast.makeText(MyApplication.getContext(), R.string.share_succes, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MyApplication.getContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MyApplication.getContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        });
        platform.share(sp);

    }

    private void shareMoment() {
        // Page data goes straight to the in-app life-circle share. Without it the page is scanned
        // for images first.
        if (mShareBean != null) {
            String title = mShareBean.getTitle();
            String content = mShareBean.getContent();
            String imgUrl = mShareBean.getImageUrl();
            String url = mShareBean.getUrl();
            toShareLifeCircleWithInnerActivity(title, imgUrl, url);
        } else {
            getWebViewImageOne();
        }
    }

    private void getWebViewImageOne() {
        // Looks up image URLs for the current page and lets the user choose one for the
        // life-circle post. Empty results or no images give an empty image path, and lookup errors
        // are ignored.
        HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
            @Override
            public void onResponse(List<String> imgUrls, String content) {
                if (imgUrls != null && imgUrls.size() > 0) {
                    new SelectImageDialog(DuoWangHeYiWebViewActivity.this, imgUrls, new SelectImageDialog.OptionListener() {
                        @Override
                        public void option(String path) {
                            shareMomentWithWebImage(path);
                        }
                    }).show();
                } else {
                    shareMomentWithWebImage("");
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    private void shareMomentWithWebImage(String imagePath) {
        // Title and URL come from the WebView at tap time.
        String title = mWebView.getTitle();
        String content = mWebView.getTitle();
        String url = mWebView.getUrl();
        toShareLifeCircleWithInnerActivity(title, imagePath, url);
    }

    private void toShareLifeCircleWithInnerActivity(String title, String imgUrl, String url) {
        Intent intent2 = new Intent(this, ShareLifeCircleWithInnerActivity.class);
        SKShareBean shareBean = new SKShareBean();
        shareBean.setTitle(title);
        // The link is not stored as plain text: the URL is wrapped in a SKShareDuoWanHeYiUrlBean,
        // serialized to JSON with fastjson, and that JSON string goes into the share bean's url
        // field.
        SKShareDuoWanHeYiUrlBean duoWangHeYiUrlBean = new SKShareDuoWanHeYiUrlBean();
        duoWangHeYiUrlBean.setUrl(url);
        String shareUrl = JSONObject.toJSONString(duoWangHeYiUrlBean);
        shareBean.setUrl(shareUrl);
        shareBean.setImageUrl(imgUrl);
        intent2.putExtra("extra_share_content", shareBean);
        startActivity(intent2);
    }

    private void shareWXMoment() {
        String name = WechatMoments.NAME;
        Platform platform = ShareSDK.getPlatform(name);
        platformShare(platform);
    }

    private void onCollection(String url) {
        Map<String, String> params = new HashMap<>();
        // The emoji parameter carries the JSON array built by collectionParam, and resultCode 1
        // means the item was saved.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("emoji", collectionParam(url));
        HttpUtils.get().url(coreManager.getConfig().Collection_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            Toast.makeText(mContext, InternationalizationHelper.getString("JX_CollectionSuccess"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Prefers the server's own message and falls back to the generic
                            // server-error text when it is empty.
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void search() {
        MatchKeyWordEditDialog dialog = new MatchKeyWordEditDialog(this, mWebView);
        Window window = dialog.getWindow();
        // The dialog is shown only when it has a window, because the visible-keyboard mode is set
        // on that window first.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    /**
     * 弹出选择字体大小弹窗
     */
    private void setWebFontSiz() {
        // Passes the flag from the page so the dialog knows whether font changes are allowed.
        ModifyFontSizeDialog modifyFontSizeDialog = new ModifyFontSizeDialog(this, mWebView, mIsCanChange);
        modifyFontSizeDialog.show();
    }

    /**
     * 举报
     */
    private void report() {
        // The lambda runs with the reason the user picked. Its id is sent as reason together with
        // the current page URL, and the progress dialog is closed on both the success and the
        // error path.
        ComplaintDialog complaintDialog = new ComplaintDialog(this, (Report report) -> {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", coreManager.getSelfStatus().accessToken);
            params.put("webUrl", getCurrentUrl());
            params.put("reason", String.valueOf(report.getReportId()));
            DialogHelper.showDefaulteMessageProgressDialog(DuoWangHeYiWebViewActivity.this);
            HttpUtils.get().url(coreManager.getConfig().USER_REPORT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            DialogHelper.dismissProgressDialog();
                            if (result.getResultCode() == 1) {
                                Toast.makeText(DuoWangHeYiWebViewActivity.this, InternationalizationHelper.getString("JX_ReportSuccess"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DuoWangHeYiWebViewActivity.this, "errorCode: " + result.getResultCode() + ",\nerrorMsg: " + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            DialogHelper.dismissProgressDialog();
                            ToastUtil.showNetError(DuoWangHeYiWebViewActivity.this);
                        }
                    });
        });
        complaintDialog.show();
    }

    private void initChat(String imagePath) {
        // 当前登录用户的Id
        String mYourId = coreManager.getSelf().getUserId();

        ChatMessage message = new ChatMessage();

        // The link card's title comes from the title TextView, which is empty when the bar is in
        // search mode.
        String content = JsonUtils.initJsonContent(mTitleTv.getText().toString().trim(), getCurrentUrl(), imagePath);

        // Type 82 is the link message type; the UUID is turned into a 32-character packet id by
        // removing its hyphens.
        message.setType(82);//链接
        message.setContent(content);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.sk_time_current_time());
        // The message is first stored in the local table for the current user and id "10010".
        // InstantMessageActivity is opened with that packet id only when the save returned true.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mYourId, "10010", message)) {
            Intent intent = new Intent(this, InstantMessageActivity.class);
            intent.putExtra("fromUserId", "10010");
            intent.putExtra("messageId", message.getPacketId());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "消息封装失败", Toast.LENGTH_SHORT).show();
        }
    }

    private String collectionParam(String url) {
        // Example: an empty title and URL u give a single-object array with type "7", msg u,
        // collectContent "[链接]" and collectType -1.
        JSONArray arr = new JSONArray();
        JSONObject obj = new JSONObject();

        String title = mTitleTv.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = "[链接]";
        }
        obj.put("type", String.valueOf(7));
        obj.put("msg", "" + url);
        obj.put("collectContent", "" + title);
        obj.put("collectType", -1);
        arr.add(obj);
        return JSON.toJSONString(arr);
    }

    public void clearCookies(Context context) {
        // Removes every cookie and all Web Storage data for the whole WebView, not just for mUrl.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        WebStorage.getInstance().deleteAllData();
    }

    public boolean syncCookie() {
        // Writes the cookies field for mUrl and returns true when CookieManager then holds any
        // cookie for mUrl, including ones set earlier.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        AppLog.e("syncCookie");
        cookieManager.setCookie(mUrl, cookies);
        String newCookie = cookieManager.getCookie(mUrl);
        CookieSyncManager.createInstance(mContext).sync();//同步cookie
        return !TextUtils.isEmpty(newCookie);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While floating mode is on, the window service is started each time the page stops.
        // Calling getCurrentUrl also refreshes FLOATING_WINDOW_URL before the service starts.
        if (IS_FLOATING) {
            String currentUrl = getCurrentUrl();
            Intent server = new Intent(DuoWangHeYiWebViewActivity.this, WindowShowService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(server);
            } else {
                startService(server);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // The back key goes through goFinish, which steps back in page history before closing,
            // and skips the default handling in super.
            case KeyEvent.KEYCODE_BACK:
                goFinish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(EventMiniprogram event) {
        // Code 0 steps the WebView back by up to two history entries.
        if (event.getCode() == 0) {
            towGoBack();
        }
    }

    private void towGoBack() {
        // Each step checks canGoBack on its own, so with one entry the page goes back once, and
        // with none it stays.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void goFinish() {
        // Goes back in page history when possible. Only on the first page does it close through
        // toFinish.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            toFinish();
        }
    }

    private void toFinish() {
        // 需要时通知订单列表刷新
        if (isNeedFresh) {
            // Sent only after the page called reFreshOrder, so other screens listening for this
            // action reload their order lists.
            sendBroadcast(new Intent("OREDER_REFRESH"));
        }

        // Cancelling here stops status polls that would otherwise keep running until onDestroy.
        if (mTimerChecker != null) {
            mTimerChecker.cancel();
        }

        finish();

    }


    /**
     * 获取用户信息，等待请求完成后返回结果
     *
     * @param userId
     * @return
     */
    String userString;

    private String initFriendState(String userId) {
        // Blocks the calling thread until onResponse or onError counts the latch down. The
        // getUserInfo bridge call runs this on the WebView's bridge thread and returns the result
        // to the page. The await has no timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        try {
                            if (result.getResultCode() == 1) {
                                User data = result.getData();
                                // The avatar URL is replaced with the one built by AvatarHelper
                                // before the user is turned into JSON.
                                data.setHeadUrl(AvatarHelper.getAvatarUrl(userId, true));
                                JSONObject jsonObject = (JSONObject) JSONObject.toJSON(data);
                                userString = jsonObject.toString();
                            } else {
                                // When the result code is not 1, the server's message text is
                                // returned in place of JSON, and on a network error the exception
                                // message is.
                                userString = result.getResultMsg();
                            }
                        } finally {
                            latch.countDown();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        try {
                            userString = e.getMessage();
                            ToastUtil.showErrorNet(mContext);
                        } finally {
                            latch.countDown();
                        }
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code up the stack can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return userString;
    }

    /**
     * 支付页面
     *
     * @param orderNo
     * @param money
     * @param goodsName
     * @param storeId
     */
    String orderNo;

    private void toPayPage(String orderNo, double money, String goodsName, String storeId) {
        // The cashier screen gets the order through one OrderPayBean carrying the fixed order type
        // "hystreamService" and the seller as store id.
        Intent intent = new Intent(this, CashierDeskActivity.class);
        OrderPayBean Orderpay = new OrderPayBean();
        Orderpay.setOrderNo(orderNo);
        Orderpay.setToPaid(money);
        Orderpay.setOrderType("hystreamService");
        Orderpay.setGoogsName(goodsName);
        Orderpay.setStoreId(storeId);
        intent.putExtra("orderpay", Orderpay);
        startActivity(intent);
    }

    /**
     * 分享服务给好友
     */
    private void shareServiceToFriend(String sid, String id, String title, String image_url, String content, String url, String module) {
        LogUtils.e("sid=", sid);
        LogUtils.e("id=", id);
        LogUtils.e("title=", title);
        LogUtils.e("image_url=", image_url);
        LogUtils.e("content=", content);
        LogUtils.e("url=", url);
        // Share type 93 marks a service share. The sid goes into id_sub, and the bean travels as a
        // JSON string in the same extra that the goods shares use.
        SKShareGoodsBean shareBean = new SKShareGoodsBean();
        shareBean.setId(id);
        shareBean.setId_sub(sid);
        shareBean.setUrl(url);
        shareBean.setGoodsname(title);
        shareBean.setGoodscontent(content);
        shareBean.setImageUrl(image_url);
        shareBean.setModule(module);
        shareBean.setShareType(93);

        String content1 = JSONObject.toJSONString(shareBean);

        Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", content1);
        startActivity(intent);
    }

    /**
     * 保存H5传来的分享信息
     *
     * @param title
     * @param image_url
     * @param content
     * @param url
     * @param module
     */
    private void setShareBean(String title, String image_url, String content, String url, String module) {
        // Each call replaces the previous bean. Share type 94 and the "1" flag mark it as
        // page-supplied, and it is read later by forwardToFriend, platformShare and shareMoment.
        mShareBean = new SKShareGoodsBean();
        mShareBean.setUrl(url);
        mShareBean.setTitle(title);
        mShareBean.setContent(content);
        mShareBean.setImageUrl(image_url);
        mShareBean.setModule(module);
        mShareBean.setShareType(94);
        mShareBean.setIsDuowangHeyi("1");
    }

    /**
     * 进行检查通行证状态
     */
    private void doUserCheck() {
        Log.d(TAG, "doUserCheck() called");
        // Returns at once when the app-wide flag says the check has already been done. Each
        // failure schedules MSG_USER_CHECK after the current mRetryCheckDelay, and the handler
        // lengthens the delay before trying again.
        if (MyApplication.getInstance().mUserStatusChecked) {
            return;
        }
        LoginHelper.checkStatusForUpdate(this, coreManager, new LoginHelper.OnCheckedFailedListener() {
            @Override
            public void onCheckFailed() {
                Log.d(TAG, "onCheckFailed() called");
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        });
    }

    // *****************************拨打电话**************************


    private void callOperation() {
        // With CALL_PHONE already granted the dialer opens at once. Otherwise request code 1 is
        // used, and the answer comes back through onRequestPermissionsResult into
        // onPermissionsGranted.
        if (PermissionUtil.checkSelfPermissions(this, "android.permission.CALL_PHONE")) {
            try {
                call();
            } catch (Exception e) {
                String tip = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, tip);
                Reporter.post(tip, e);
            }
        } else {
            PermissionUtil.requestPermissions(this, 1, "android.permission.CALL_PHONE");
        }
    }

    /**
     * 打开拨号界面
     *
     */
    private void call() {
        // mTelephone is set by the toCall bridge call. ACTION_DIAL only opens the dialer with the
        // number filled in, and the user still has to place the call.
        if (mTelephone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mTelephone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // The request code is not checked because CALL_PHONE is the only permission this screen
        // asks for.
        if (isAllGranted) {
            try {
                call();
            } catch (Exception e) {
                String tip = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, tip);
                Reporter.post(tip, e);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllGranted) {

    }

    /**
     * 分享商品给好友
     */
    private void shareGoodsToFriend(String goodsname, String id, String image_url, String price,
                                    String oldprice, String collectionNum, String browseNum,
                                    String url, String module) {
        // Every one of the nine values must be non-empty. If any is missing, a data-error toast is
        // shown and nothing is shared.
        if (TextUtils.isEmpty(goodsname) || TextUtils.isEmpty(image_url) || TextUtils.isEmpty(price)
                || TextUtils.isEmpty(oldprice) || TextUtils.isEmpty(collectionNum) || TextUtils.isEmpty(browseNum)
                || TextUtils.isEmpty(url) || TextUtils.isEmpty(module) || TextUtils.isEmpty(id)) {
            //不处理，不让分享
            ToastUtil.showToast(this, "数据异常，请稍后再试");
        } else {
            SKShareGoodsBean shareBean = new SKShareGoodsBean();
            shareBean.setId(id);
            shareBean.setGoodsname(goodsname);
            shareBean.setImageUrl(image_url);
            shareBean.setPrice(price);
            shareBean.setOldprice(oldprice);
            // collectionNum is stored as the sold count and browseNum as the total count, and
            // share type 91 with goodsType "share_goods_h5" marks a page goods share.
            shareBean.setSaledNum(collectionNum);
            shareBean.setTotalNum(browseNum);
            shareBean.setUrl(url);
            shareBean.setModule(module);
            shareBean.setGoodsType("share_goods_h5");
            shareBean.setShareType(91);
            String content = JSONObject.toJSONString(shareBean);
            Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
            intent.putExtra("extra_share_content", content);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The photo was written to mNewPhotoUri. A new URI becomes the crop output,
                    // and a 1:1 crop at 300×300 is requested under REQUEST_CODE_CROP_PHOTO, whose
                    // result is ignored below.
                    Uri photoUri = mNewPhotoUri;
                    if (photoUri != null) {
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                        mCurrentFile = new File(mNewPhotoUri.getPath());
                        CameraUtil.cropImage(this, photoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_PICK_CROP_PHOTO:
                //多张照片
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // The multi-picker returns its paths under "select_result" and whether the
                        // originals were chosen. album() then decides whether to compress.
                        boolean isOri = intent.getBooleanExtra("select_result_Original", false);
                        ArrayList<String> pathList = intent.getStringArrayListExtra("select_result");
                        album(pathList, isOri);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:// 裁剪照片
                break;
            case 888:
                // 处理扫描结果
                if (resultCode == RESULT_OK) {
                    if (intent == null || intent.getExtras() == null)
                        return;
                    String scanResult = intent.getExtras().getString("result_content");
                    AppLog.e("zq二维码扫描结果：" + scanResult);
                    if (scanResult == null) {
                        return;
                    }

                    // Example: exactly 20 digits, such as 12345678901234567890, is treated as a
                    // payment code and goes to handlerScanPaymentCode.
                    if (scanResult.length() == 20 && RegexUtils.checkDigit(scanResult)) { // "付款码"扫描结果
                        handlerScanPaymentCode(scanResult);
                    } else if (scanResult.contains("shikuId")) { // 本APP "群组/用户二维码"扫描结果
                        // Example: "...action=group&shikuId=abc" gives action "group", ending at
                        // the first "&", and shikuId "abc", which is everything after "shikuId="
                        // to the end.
                        int actionStart = scanResult.indexOf("action=") + 7;
                        int actionEnd = scanResult.indexOf("&", actionStart);
                        String action = actionEnd < 0 ? scanResult.substring(actionStart) : scanResult.substring(actionStart, actionEnd);
                        String shikuId = scanResult.substring(scanResult.indexOf("shikuId=") + 8);
                        if (action.equals("group")) {// 群组二维码扫描结果
                            getRoomInfo(shikuId);
                        } else if (action.equals("user")) {// 用户二维码扫描结果
                            Intent intent2 = new Intent(this, BasicInfoActivity.class);
                            intent2.putExtra("userId", shikuId);
                            startActivity(intent2);
                        }
                    } else if (!scanResult.contains("shikuId") && HttpUtil.isURL(scanResult)) {
                        // Any other scanned URL opens in a new instance of this activity with only
                        // the URL extra.
                        Intent toFriend = new Intent(this, DuoWangHeYiWebViewActivity.class);
                        toFriend.putExtra(EXTRA_URL, scanResult);
                        startActivity(toFriend);

                    } else {
                        // 转义为JS字符串字面量，避免扫码内容注入脚本
                        String javascript = "javascript:_logistics(" + JSON.toJSONString(scanResult) + ")";
                        mWebView.loadUrl(javascript);
                    }
                }
                break;
            case 1101:
                // From API 21 the array callback mUMA is answered. With no result intent the path
                // saved in mCM is used, otherwise the intent's data string. A cancel answers null
                // so the page's file request still completes, and the callback is cleared after
                // each answer.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (resultCode == RESULT_OK) {

                        if (webAttrsUtils.mUMA == null) {
                            return;
                        }
                        Uri[] results = null;
                        if (intent == null) {
                            if (webAttrsUtils.mCM != null) {
                                results = new Uri[]{Uri.parse(webAttrsUtils.mCM)};
                            }
                        } else {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        webAttrsUtils.mUMA.onReceiveValue(results);
                        webAttrsUtils.mUMA = null;
                    } else {
                        webAttrsUtils.mUMA.onReceiveValue(null);
                        webAttrsUtils.mUMA = null;
                    }
                } else {
                    if (webAttrsUtils.mUM == null) {
                        return;
                    }
                    // Below API 21 the single-URI callback gets the returned data, or null when
                    // cancelled or when no intent came back.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    webAttrsUtils.mUM.onReceiveValue(result);
                    webAttrsUtils.mUM = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void album(ArrayList<String> imgPathList, boolean isOri) {
        // imgPathList belongs to the caller and is modified while non-images are filtered out of
        // it.
        mPhotoList.clear();
        mDialog.show();
        // With originals chosen, every path is uploaded as is with no type filter and no
        // compression.
        if (isOri) {//true原图上传 只是取得原图路径而已
            Log.e("zq", "原图上传，不压缩，选择原文件路径");
            for (int g = 0; g < imgPathList.size(); g++) {
                mPhotoList.add(imgPathList.get(g));
            }
            sendPicture(mPhotoList);

        } else {

            List<File> files = new ArrayList<>();

            //过滤非图片
            for (int h = 0; h < imgPathList.size(); h++) {
                // Example: ["a.jpg", "b.mp4"] moves b.mp4 to the uncompressed list, and h-- keeps
                // the index right after the removal. mPhotoList starts as [b.mp4], and once
                // a.jpg's compressed file comes back the count 1 equals the list size 1, so both
                // are uploaded. The suffix match is case-sensitive.
                List<String> filterImage = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
                boolean flag = false;
                for (int i = 0; i < filterImage.size(); i++) {
                    if (imgPathList.get(h).endsWith(filterImage.get(i))) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    files.add(new File(imgPathList.get(h)));
                    imgPathList.remove(h);
                    h--;
                }

            }

            //不压缩的图片，直接上传地址
            if (files.size() > 0) {
                for (File file : files) {
                    mPhotoList.add(file.getPath());
                }
            }

            // When every path was a non-image, these go up at once and Luban is not run.
            if (imgPathList.isEmpty()) {
                sendPicture(mPhotoList);
                return;
            }

            // Luban compresses the remaining images and leaves files under 100 KB as they are. The
            // upload starts only after the number of successes equals the remaining list size.
            Luban.with(this).load(imgPathList).ignoreBy(100).setCompressListener(new OnCompressListener() {
                int count = 0;

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    mPhotoList.add(file.getPath());
                    count++;
                    if (count == imgPathList.size()) {
                        sendPicture(mPhotoList);
                    }
                    AppLog.e("YYYYY " + file.getAbsolutePath());
                }

                @Override
                public void onError(Throwable e) {
                    // Any compression error closes the dialog, and nothing from this batch is
                    // uploaded.
                    dissDialog();
                }
            }).launch();
        }
    }

    private void dissDialog() {
        // Checked so cancel and dismiss run only on a dialog that is showing.
        if (mDialog.isShowing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
    }

    /**
     * 发送图片
     *
     * @param mPhotoList
     */
    private void sendPicture(List<String> mPhotoList) {
        // An empty list returns before any upload starts.
        if (mPhotoList.size() < 1) {
            return;
        }

        String httpUrl = coreManager.getConfig().UPLOAD_URL;

        // UploadPhotoToDuoTuServiceUtil sends all paths to UPLOAD_URL. Its listener closes the
        // dialog and answers the page: success with a non-empty URL goes to the photoAlbum1
        // function, and anything else goes to the photoAlbum2 function.
        UploadPhotoToDuoTuServiceUtil task = new UploadPhotoToDuoTuServiceUtil(this, coreManager, httpUrl, mPhotoList);
        task.setSendListener(new UploadPhotoToDuoTuServiceUtil.SendListener() {
            @Override
            public void setResult(boolean isSuccess, String url) {
                dissDialog();
                if (isSuccess && !TextUtils.isEmpty(url)) {
                    AppLog.e("QQQQQQQQQQ " + url);
                    giveHtmlImages(url);
                } else {
                    giveHtmlImagesErro(url);
                }

            }
        });
        task.execute();
    }

    /**
     * WebView 处理返回键
     */
    @Override
    public void onBackPressed() {
        // Unlike goFinish, closing here calls finish() directly, so no refresh broadcast is sent
        // and the payment timer is cancelled only in onDestroy.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    // H5 调JS
    // 调取搜索
    private void getHtmlSearch() {
        // Calls the page function whose name the onSearch bridge stored. For example, input
        // "doSearch" becomes "JavaScript:doSearch()".
        mWebView.loadUrl("JavaScript:" + onSearch1 + "()");
        AppLog.e("rrrrr " + onSearch1);
    }

    // 调取发布
    private void getHtmlPublish() {
        AppLog.e("TTTT: " + succsesPublish);
        // Calls the page function named in publishContent, for example "JavaScript:done()".
        mWebView.loadUrl("JavaScript:" + succsesPublish + "()");
    }

    // 图片相册成功/失败
    private void giveHtmlImages(String url) {
        AppLog.e("QQQQ " + "javascript:" + photoAlbum1 + "( " + url + ")");
        // Builds "javascript:" plus the stored function name plus "( " plus the upload result plus
        // ")". For example, with name onUp the call reads "javascript:onUp( U)", with the result U
        // put in without quotes.
        mWebView.loadUrl("javascript:" + photoAlbum1 + "( " + url + ")");
    }

    private void giveHtmlImagesErro(String mess) {
        // The page's failure function always receives the same fixed Chinese failure message.
        mWebView.loadUrl("javascript:" + photoAlbum2 + "('上传图片失败')");
    }

    //--------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:// 关闭此页面
                goFinish();
                break;

            case R.id.iv_title_left_two:// 关闭此页面
                // In search-bar mode (flag "1") this icon is the service logo, so tapping it does
                // not close the page.
                if (!"1".equals(takePicture1)) {
                    goFinish();
                }
                break;
            case R.id.rl_title_center:
                getHtmlSearch();
                break;
            case R.id.tv_title_right:
                getHtmlPublish();
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 处理扫描的付款码
     */
    private void handlerScanPaymentCode(final String scanResult) {
        // The amount is always 1, and the code and amount are also passed to addSecret. Only
        // success shows a toast, and failures and errors are silent.
        final String amount = String.valueOf(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("paymentCode", scanResult);
        params.put("money", amount);
        HttpUtils.get().url(coreManager.getConfig().PAY_CODE_PAYMENT)
                .params(params)
                .addSecret(scanResult, amount)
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
     * 获取群信息（群信息从网络获取）
     *
     */
    private void getRoomInfo(final String roomId) {

        // Checks the local group record first. Status 0 opens the chat directly. Any other status
        // deletes the local record and its message table, then the room is fetched from the server
        // as for a new group.
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(coreManager.getSelf().getUserId(), roomId);
        if (friend != null) {
            if (friend.getGroupStatus() == 0) {
                interMucChat(friend.getUserId(), friend.getNickName());
                return;
            } else {
                // 删除历史聊天信息
                FriendDao.getInstance().deleteFriend(coreManager.getSelf().getUserId(), friend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(coreManager.getSelf().getUserId(), friend.getUserId());
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        HttpUtils.get().url(coreManager.getConfig().ROOM_GET).params(params).build().execute(new BaseCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ObjectResult<MucRoom> result) {
                if (result.getResultCode() == 1 && result.getData() != null) {
                    final MucRoom room = result.getData();
                    // Rooms that need approval get a reason dialog, which posts EventSendVerifyMsg
                    // with the room owner's id, the room jid and the text. Other rooms are joined
                    // straight away.
                    if (room.getIsNeedVerify() == 1) {
                        VerifyDialog verifyDialog = new VerifyDialog(DuoWangHeYiWebViewActivity.this);
                        verifyDialog.setVerifyClickListener(MyApplication.getInstance().getString(R.string.tip_reason_invite_friends),
                                new VerifyDialog.VerifyClickListener() {
                                    @Override
                                    public void send(String content) {
                                        EventBus.getDefault().post(new EventSendVerifyMsg(room.getUserId(), room.getJid(), content));
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                        verifyDialog.show();
                    } else {
                        joinRoom(room, coreManager.getSelf().getUserId());
                    }
                } else {
                    ToastUtil.showErrorData(DuoWangHeYiWebViewActivity.this);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(DuoWangHeYiWebViewActivity.this);
            }
        });
    }

    /**
     * 进入群聊
     *
     * @param userId
     * @param name
     */
    private void interMucChat(String userId, String name) {
        Intent intent = new Intent(this, MucChatActivity.class);
        // The room's jid is sent as userId. After the chat opens, a broadcast tells the group list
        // to refresh.
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", name);
        intent.putExtra("isGroupChat", true);
        startActivity(intent);

        /*通知 首页刷新*/
        MucgroupUpdateUtil.broadcastUpdateUi(this);
    }

    private void joinRoom(final MucRoom room, final String loginUserId) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", room.getId());

        // Type 1 is sent when the logged-in user is the room's owner and type 2 otherwise.
        if (room.getUserId().equals(loginUserId)) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        // The jid is recorded app-wide before the request, and both failure paths overwrite it
        // with a fixed marker value.
        MyApplication.mRoomKeyLastCreate = room.getJid();
        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            EventBus.getDefault().post(new EventCreateGroupFriend(room));
                            // On success the new-group event is posted first, and the chat opens
                            // 500 ms later through the shared handler.
                            mUserCheckHander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interMucChat(room.getJid(), room.getName());
                                }
                            }, 500);

                        } else {
                            MyApplication.mRoomKeyLastCreate = "'compatible";
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(DuoWangHeYiWebViewActivity.this);
                        MyApplication.mRoomKeyLastCreate = "'compatible";
                    }
                });
    }

    /**
     * 请求H5登录接口并读取返回的Set-Cookie头
     */
    private void initH5Cookie() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.e("initH5Cookie = " + coreManager.getConfig().H5_LOGIN
                            + "?uid=10000070&sid=5cd0fe219c417c1a4c046854++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    // Sends the login request on a new thread with fixed uid and sid values and
                    // redirects turned off. On HTTP 200 it only logs the header names, and the
                    // Set-Cookie values are read without being stored.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().followRedirects(false).build();
                    Request request = new Request.Builder()
                            .url(coreManager.getConfig().H5_LOGIN + "?uid=10000070&sid=5cd0fe219c417c1a4c046854")
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.code() == 200) {
                        Headers headers = response.headers();
                        AppLog.e("headers = " + headers.names());
                        headers.values("Set-Cookie");
                    }
                } catch (Exception e) {
                    AppLog.e("error = " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Exposed to pages as "android". Its methods run on a WebView bridge thread, not the main
     * thread, which is why the title, column-type and video methods post their UI work with
     * runOnUiThread.
     */
    class MyJsHandlerAbsAdapter {
        DuoWangHeYiWebViewActivity h5Activity;

        public MyJsHandlerAbsAdapter(DuoWangHeYiWebViewActivity activity) {
            this.h5Activity = activity;
        }

        /**
         * 关闭，销毁这个页面
         */
        @android.webkit.JavascriptInterface
        public void activityFinish() {
            // Closes through toFinish, so the refresh broadcast and timer cancel happen as on a
            // back-out.
            toFinish();
        }

        /**
         * 下单成功后，获取订单信息并跳转到支付
         *
         * @param orderId
         * @param totalMoney
         * @param goodsName
         * @param sellerId
         */
        @JavascriptInterface
        public void activityGetorderId(String orderId, String totalMoney, String goodsName, String sellerId) {
            // Both the id and the amount are required. The amount text is parsed as a double, e.g.
            // "12.50" becomes 12.5, and non-numeric text throws NumberFormatException out of this
            // call. The last id is kept in orderNo.
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(totalMoney)) {
                orderNo = orderId;
                double money = Double.parseDouble(totalMoney);
                toPayPage(orderId, money, goodsName, sellerId);
            }
        }

        /**
         * 获取用户信息
         *
         * @param userId
         */
        @JavascriptInterface
        public String getUserInfo(String userId) {
            // Blocks the page's call until the profile request finishes, and answers "" for an
            // empty id or an empty result.
            if (!TextUtils.isEmpty(userId)) {
                String userInfo = initFriendState(userId);
                if (TextUtils.isEmpty(userInfo)) {
                    return "";
                } else {
                    return userInfo;
                }
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void location() {
            //暂无逻辑
        }

        /**
         * 获取经纬度
         *
         * @return
         */
        @JavascriptInterface
        public String getLocation() {
            // Reads the cached location from LocationSp, with empty strings and 0 as defaults. The
            // province goes into the variable named country, and coordinates become text such as
            // "0.0".
            LocationBean locationBean = new LocationBean();
            String address = LocationSp.getInstance(mContext).getAddress("");
            String city = LocationSp.getInstance(mContext).getCityName("");
            String area = LocationSp.getInstance(mContext).getDistrictName("");
            String country = LocationSp.getInstance(mContext).getProvinceName("");
            String village = LocationSp.getInstance(mContext).getStreetName("");
            String lng = "" + LocationSp.getInstance(mContext).getLongitude((float) 0.0);
            String lat = "" + LocationSp.getInstance(mContext).getLatitude((float) 0.0);
            locationBean.setAddr(address);
            locationBean.setCity(city);
            locationBean.setDistrict(area);
            locationBean.setProvince(country);
            locationBean.setStreet(village);
            locationBean.setLngitude(lng);
            locationBean.setLatitude(lat);
            JSONObject jsonObject = (JSONObject) JSONObject.toJSON(locationBean);
            String string = jsonObject.toString();
            return jsonObject.toString();
        }

        /**
         * 调取扫码
         */
        @android.webkit.JavascriptInterface
        public void requestQrCodeScan() {
            // Opens the scanner with a 200 dp square frame 100 dp from the top and album scanning
            // on. The result comes back in onActivityResult under code 888.
            Intent intent = new Intent(DuoWangHeYiWebViewActivity.this, ScannerActivity.class);
            // 设置扫码框的宽
            intent.putExtra("scan_frame_width", DisplayUtil.dip2px(DuoWangHeYiWebViewActivity.this, 200));
            // 设置扫码框的高
            intent.putExtra("scan_frame_height", DisplayUtil.dip2px(DuoWangHeYiWebViewActivity.this, 200));
            // 设置扫码框距离屏幕顶部的边距
            intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(DuoWangHeYiWebViewActivity.this, 100));
            // 是否需要扫图，通过相册扫图
            intent.putExtra("is_enable_scan_from_pic", true);
            startActivityForResult(intent, 888);
        }

        /**
         * 是否是商户，控制显示一些信息
         */
        @android.webkit.JavascriptInterface
        public String isSeller() {
            if (extra != null && extra.equals("1")) {
                return "1";
            }
            return "0";
        }

        /**
         * 服务页面分享给好友
         */
        @android.webkit.JavascriptInterface
        public void share_service(String sid, String id, String title, String image_url, String content, String url, String module) {
            // All seven values must be non-empty. Otherwise the call does nothing and gives no
            // feedback.
            if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(image_url) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(module)) {
                shareServiceToFriend(sid, id, title, image_url, content, url, module);
            }
        }

        /**
         * 点击聊天，打开聊天
         *
         * @param userId
         * @param userName
         */
        @android.webkit.JavascriptInterface
        public void toChat(String userId, String userName) {

            AppLog.e("toUserId" + userId + "toUserName" + userName);
            // Reuses the local friend record when there is one. Otherwise it creates a new one
            // from the given id and name before ChatActivity opens.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), userId);
                if (friend == null) {
                    String loginUserId = coreManager.getSelf().getUserId();
                    friend = FriendDao.getInstance().createNewFriend(loginUserId, userId, userName);
                }
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("friend", friend);
                startActivity(intent);
            }
        }

        /**
         * 拨打电话
         *
         * @param phoneNum
         */
        @android.webkit.JavascriptInterface
        public void toCall(String phoneNum) {
            // An empty number is ignored. Otherwise it is kept in mTelephone for call() and any
            // later permission callback.
            if (TextUtils.isEmpty(phoneNum)) {
                return;
            }
            mTelephone = phoneNum;
            callOperation();
        }

        @JavascriptInterface
        public String getUserBean() {
            // The current code is read from CommonSp under the user's id, falling back to the
            // user's hometown code when empty. The site id is read fresh from preferences without
            // the default that onCreate uses.
            CommonSp currentCodeSp = new CommonSp(mContext, "CURRENTCODE");
            String currentCode = currentCodeSp.getValue(coreManager.getSelf().getUserId(), "");
            String hometownCode = UserDao.getInstance().getUserByUserId(coreManager.getSelf().getUserId()).getHometownCode();
            if(TextUtils.isEmpty(currentCode)){
                currentCode =hometownCode;
            }
            String siteId = PreferenceUtils.getString(mContext, "currentSiteId");
            String userId = coreManager.getSelf().getUserId();
            final UserIdToJs userIdToJs = new UserIdToJs(userId, siteId,currentCode);
             JSONObject jsonObject = (JSONObject) JSONObject.toJSON(userIdToJs);
            return jsonObject.toString();
        }


        /**
         * app端点击发送朋友时，将商品链接和商品信息发送给好友
         *
         * @param goodsname
         * @param id
         * @param image_url
         * @param price
         * @param oldprice
         * @param collectionNum
         * @param browseNum
         * @param url
         * @param module
         */
        @android.webkit.JavascriptInterface
        public void share_goods(String goodsname, String id, String image_url, String price,
                                String oldprice, String collectionNum, String browseNum, String url, String module) {
            // Checks the same nine values as shareGoodsToFriend, so the page's call is dropped
            // without a toast when any is empty.
            if (!TextUtils.isEmpty(goodsname) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(image_url)
                    && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(oldprice) && !TextUtils.isEmpty(collectionNum)
                    && !TextUtils.isEmpty(browseNum) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(module)) {
                shareGoodsToFriend(goodsname, id, image_url, price, oldprice, collectionNum, browseNum, url, module);
            }
        }

        @android.webkit.JavascriptInterface
        public void reFreshOrder() {
            /*刷新列表*/
            isNeedFresh = true;
        }

        //给页面的回调
        @android.webkit.JavascriptInterface
        public void setShareData(String title, String image_url, String content, String url, String module, boolean isNeedShare) {
            // The share data replaces any earlier data. isNeedShare decides only whether
            // forwardToFriend uses it.
            AppLog.e("H5_CALL" + "setShareData");
            AppLog.e("title" + title);
            AppLog.e("image_url" + image_url);
            AppLog.e("content" + content);
            AppLog.e("url" + url);
            AppLog.e("module" + module);
            AppLog.e("isNeedShare" + isNeedShare);

            mIsNeedShare = isNeedShare;

            setShareBean(title, image_url, content, url, module);

        }

        @android.webkit.JavascriptInterface
        public void submitPicture(int mFlag) {
            // Records which upload type the page wants and offers camera or album. upfile later
            // reads the type to tag the image URL.
            pictureType = mFlag;
            showSelectAvatarDialog();
        }

        @JavascriptInterface
        public void getColumnType(final String type) {
            AppLog.e("PPPP1: " + type);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Type "1" shows the station name from the intent, and any other type shows
                    // the user's own hometown name.
                    if ("1".equals(type)) {

                        mTitleLeftTv.setText(serviceStaionNme);
                    } else {
                        mTitleLeftTv.setText(coreManager.getSelf().getHometownName());
                    }
                }
            });
        }

        // 发布内容和发布成功/失败的回调
        @android.webkit.JavascriptInterface
        public void publishContent(String succsesPublish, String error, String linkUrl) {
            // The success name is later called by the title-right text. The error name is only
            // stored.
            DuoWangHeYiWebViewActivity.this.succsesPublish = succsesPublish;
            DuoWangHeYiWebViewActivity.this.errorPublish = error;
            AppLog.e("ppppp: " + succsesPublish + "  " + DuoWangHeYiWebViewActivity.this.succsesPublish);

        }


        // 置顶关键字输入框点击回调
        @android.webkit.JavascriptInterface
        public void onSearch(String input, String search, String plate) {
            // Only the first argument is kept, as the function that getHtmlSearch calls.
            onSearch1 = input;
        }

        @JavascriptInterface
        public void articleOrTakePicture(final String flag) {
            AppLog.e("PPPP: " + flag);

            // The title switch and the flag update run together on the UI thread, so onClick reads
            // the flag that matches the bar on screen.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initActionBar(flag);
                    takePicture1 = flag;
                }
            });
        }

        @JavascriptInterface
        public void canChangeFontSize(boolean canChange) {
            // Read when the font-size dialog opens.
            mIsCanChange = canChange;
        }

        @JavascriptInterface
        public void photoAlbum(String photoAlbum1, String photoAlbum2, String selectType) {
            AppLog.e("TTTT: " + photoAlbum1 + "  " + photoAlbum2 + "  " + selectType);
            DuoWangHeYiWebViewActivity.this.photoAlbum1 = photoAlbum1;
            DuoWangHeYiWebViewActivity.this.photoAlbum2 = photoAlbum2;
            //selectType 为 2 时多选相册，否则打开相机
            if (!TextUtils.isEmpty(selectType) && ("2".equals(selectType))) {
                ArrayList<String> imagePaths = new ArrayList<>();
                ManyPhotoPickerIntent intent = new ManyPhotoPickerIntent(DuoWangHeYiWebViewActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(false); // 不显示拍照
                intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, REQUEST_CODE_PICK_CROP_PHOTO);
            } else {
                Intent toCamera = new Intent(DuoWangHeYiWebViewActivity.this, EasyCameraActivityFifth.class);
                startActivity(toCamera);
            }

        }

        @JavascriptInterface
        public void toPlayVideo(final String mVideoPath, String mCallback, String type) {
            // Only the video path is forwarded to the player screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(DuoWangHeYiWebViewActivity.this, ToPlayVideoActivity.class);
                    intent.putExtra("mVideoPath", mVideoPath);
                    startActivity(intent);
                }
            });

        }
    }

    // *************************图像相关****************************
    private void showSelectAvatarDialog() {
        final String mNewCameraPath = InternationalizationHelper.getString("PHOTOGRAPH");
        String mNewAlbumPath = InternationalizationHelper.getString("ALBUM");

        // Choice 0 is the camera and any other is the album. The dialog closes after one tap.
        String[] items = {mNewCameraPath, mNewAlbumPath};
        new AlertDialog.Builder(this)
                .setTitle(InternationalizationHelper.getString("SELECT_AVATARS"))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 选择照相
                            takePhoto();
                        } else {// 选择相册
                            selectPhoto();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The URI is kept in a field so onActivityResult can find the photo under
        // REQUEST_CODE_CAPTURE_CROP_PHOTO.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);// 指定路径保存照片
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void selectPhoto() {
        // Uses the same request code as the multi-picker, so the result is read as "select_result"
        // paths and goes through album().
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * 上传头像
     *
     * @param file
     */
    private void uploadAvatar(File file) {
        // A missing file returns at once. A FileNotFoundException while the part is added is only
        // printed, and the request is still sent.
        if (!file.exists()) {
            return;
        }
        DialogHelper.showDefaulteMessageProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("userId", coreManager.getSelf().getUserId());
        try {
            params.put("file1", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(coreManager.getConfig().AVATAR_UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogHelper.dismissProgressDialog();
                boolean isUploadAvatarOk = false;
                // Success needs HTTP 200 and a parsed result with code 1. pictureType 2 then does
                // nothing and types other than 1 or 2 show a failure toast, and pictureType is
                // reset to 0 after every successful HTTP response.
                if (i == 200) {
                    Result result = null;
                    try {
                        result = JSON.parseObject(new String(bytes), Result.class);
                        Log.e("result++", result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null && result.getResultCode() == 1) {
                        isUploadAvatarOk = true;
                    }
                }
                if (isUploadAvatarOk) {

                    if (pictureType == 1) {//个人
                        mWebView.loadUrl("JavaScript:_imgUrl(\\\" \"     +content+     \"\\\")");
                    } else if (pictureType == 2) {//
                    } else {
                        ToastUtils.showToast("上传图片失败！");
                    }
                } else {
                    ToastUtil.showToast(DuoWangHeYiWebViewActivity.this, R.string.upload_avatar_failed);
                }
                pictureType = 0;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showToast(DuoWangHeYiWebViewActivity.this, R.string.upload_avatar_failed);
            }
        });
    }

    public void upfile(String access_token, String userId, File url) {
        AppLog.e("EEEE   5 " + coreManager.getConfig().UPLOAD_URL + "  " + url.getAbsolutePath().equals(mNewPhotoUri.getPath()));
        try {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            TanX.Log("上传文件：" + url.getAbsolutePath());
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", access_token);
            requestParams.put("userId", userId);
            // validTime "-1" is sent with every upload. The upload URL used is the general one,
            // not the avatar one.
            requestParams.put("file1", url.getAbsoluteFile());
            requestParams.put("validTime", "-1");
            asyncHttpClient.post(coreManager.getConfig().UPLOAD_URL, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    TanX.Log("相应码：" + statusCode);
                    String imgUrl = null;
                    if (statusCode == 200) {
                        UploadFileResult result = JSON.parseObject(new String(responseBody), UploadFileResult.class);
                        UploadFileResult.Data data = result.getData();
                        // Counts as uploaded only when the result code is 1, data is present, and
                        // the success count equals the total, e.g. 1 of 1.
                        if (result == null || result.getResultCode() != 1 || result.getData() == null || result.getSuccess() != result.getTotal()) {
                            ToastUtils.showToast("上传失败");
                        } else {
                            if (!TextUtils.isEmpty(getImagesUrl(data))) {
                                imgUrl = getImagesUrl(data);
                                AppLog.e("EEEE " + imgUrl);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(imgUrl)) {
                        Log.i("roamer", "上传文件成功了 但是URL 是空的");
                        ToastUtils.showToast("上传失败");
                    } else {
                        // Example: URL U with pictureType 2 runs "JavaScript:_imgUrl("U",2)".
                        // Types other than 1 or 2 show a failure toast instead.
                        if (pictureType == 1) {//个人
                            mWebView.loadUrl("JavaScript:" + "_imgUrl(\"" + imgUrl + "\",1)");
                        } else if (pictureType == 2) {//
                            mWebView.loadUrl("JavaScript:" + "_imgUrl(\"" + imgUrl + "\",2)");
                        } else {
                            ToastUtils.showToast("上传图片失败！");
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("EEEE  " + e);
            ToastUtils.showToast("上传异常");
        }
    }

    /**
     * 获取其他数据格式url
     *
     * @param data
     * @return
     */
    private String getOthersUrl(UploadFileResult.Data data) {
        TanX.Log("其他格式");
        String url = "";
        // Returns the original URL of the first non-image entry, or "" when the list is missing or
        // empty.
        if (data.getOthers() != null && data.getOthers().size() > 0) {
            UploadFileResult.Sources oriBean = data.getOthers().get(0);

            url = oriBean.getOriginalUrl();
        }
        return url;
    }

    /**
     * 获取图片格式的url
     *
     * @param data
     * @return
     */
    private String getImagesUrl(UploadFileResult.Data data) {
        TanX.Log("图片格式");
        String url = "";
        // Returns the original URL of the first image entry, or "" when there are no images.
        if (data.getImages() != null && data.getImages().size() > 0) {
            UploadFileResult.Sources oriBean = data.getImages().get(0);
            url = oriBean.getOriginalUrl();
        }
        return url;
    }

    /**
     * Cookie
     *
     * @return
     */
    public Cookie getAppCookie() {
        return appCookie;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEventGpu messageEvent) {
        // The event's path is wrapped in the reused one-element list and sent through album() with
        // compression on.
        takePhotoList.clear();
        takePhotoList.add(new File(messageEvent.event).getAbsolutePath());
        album(takePhotoList, false);
    }


    /**
     * 录制视频发布
     *
     * @param video
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloVideoEventBus(SendVidioEvent video) {
        String filePath = video.filePath;
        // Type 9 shows the dialog. Type 10 with a path hands the path to the page's success
        // function, and types 11 and 12 toast a recording failure, close the dialog and call the
        // failure function. Any other type is ignored.
        if (video.type == 9) {
            mDialog.show();
        } else if (video.type == 10 && !TextUtils.isEmpty(filePath)) {
            giveHtmlImages(filePath);
            dissDialog();
        } else if (video.type == 11) {
            ToastUtil.showToast(this, R.string.record_failed);
            dissDialog();
            giveHtmlImagesErro(filePath);
        } else if (video.type == 12) {
            ToastUtil.showToast(this, R.string.record_failed);
            dissDialog();
            giveHtmlImagesErro(filePath);
        }
    }

}
