/*
 * Hosts a WebView page under a custom title bar with back, close and a more menu, and connects
 * that page to native chat, sharing, payment, QR scanning, calling and photo upload. Startup runs
 * onCreate, then init, then initView, initClient and initEvent. initView loads the URL or hands an
 * app scheme to another app, initClient routes links and drives the progress bar, and initEvent
 * wires the more-menu actions. Pages on the backend host get a script object named android whose
 * methods read user and location data and open native screens; several results go back to the page
 * through javascript: URLs. In pay mode a Timer polls the order status every five seconds until
 * the server reports status 0 or the page closes. Camera, gallery, crop, QR scan and file-chooser
 * results all return through onActivityResult, keyed by request code.
 */
package com.briretia.weichat.ui.tool;

import android.Manifest;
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
import com.briretia.weichat.bean.SKShareBean;
import com.briretia.weichat.bean.SKShareGoodsBean;
import com.briretia.weichat.bean.UploadFileResult;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.groupbuy.EventMiniprogram;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.bean.order.OrderPayStatusBean;
import com.briretia.weichat.bean.order.WebViewActivityFinishBean;
import com.briretia.weichat.bean.station.UserIdToJs;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.InternationalizationHelper;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseSecondActivity;
import com.briretia.weichat.ui.groupBuying.CashierDeskActivity;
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
import com.briretia.weichat.util.WebAttrsUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.view.ComplaintDialog;
import com.briretia.weichat.view.ExternalOpenDialog;
import com.briretia.weichat.view.MatchKeyWordEditDialog;
import com.briretia.weichat.view.ModifyFontSizeDialog;
import com.briretia.weichat.view.SelectionFrame;
import com.briretia.weichat.view.VerifyDialog;
import com.briretia.weichat.view.WebMoreDialog;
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

/**
 * 加载系统自带的WebView
 * Call Android API
 */
public class CustomWebViewSecondActivity extends BaseSecondActivity implements View.OnClickListener,
        PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * What code handled by mUserCheckHander; each MSG_USER_CHECK message raises mRetryCheckDelay
     * and then runs doUserCheck.
     */
    private static final int MSG_USER_CHECK = 1;
    /**
     * Upper bound in milliseconds for mRetryCheckDelay. The handler adds 5000 per check only while
     * the delay is below this, so from 0 it climbs 5000, 10000 and so on up to 30000, then stays
     * there.
     */
    private static final int RETRY_CHECK_DELAY_MAX = 30000;
    /**
     * Intent extra key for the page address; start() writes it and onCreate reads it into mUrl.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Intent extra key for the fallback address that is loaded when openApp returns 2, that is,
     * the URL names an app scheme that no installed app handles.
     */
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    /**
     * Static and shared across instances: getCurrentUrl writes the page's original URL here on
     * every call, before any prefix is stripped, so it holds the last address read from the
     * WebView.
     */
    public static String FLOATING_WINDOW_URL;
    private ImageView mTitleLeftIv, mTitleLeftTwoIv;
    private TextView mTitleTv;
    private ImageView mTitleRightIv;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * True while the fade-out animation of the progress bar runs. It keeps a second 100% progress
     * event from starting another fade, and onAnimationEnd resets it.
     */
    private boolean isAnimStart = false;
    /**
     * Site id sent to the server as the sid header on the first load and as the sid query
     * parameter in userLogin.
     */
    private String mCurrentSiteId;
    private String mUserId;
    /**
     * Delay counter that mUserCheckHander raises in 5000 ms steps, capped by
     * RETRY_CHECK_DELAY_MAX.
     */
    private int mRetryCheckDelay = 0;
    private String mUrl;
    private String mDownloadUrl;
    /**
     * Set by the page through setShareData. forwardToFriend uses the page-supplied bean only when
     * this flag is true and mShareBean is set.
     */
    private boolean mIsNeedShare = false;
    /**
     * Share data supplied by the page. platformShare and shareMoment use it whenever it is
     * non-null, whatever mIsNeedShare says; each setShareData call replaces it.
     */
    private SKShareGoodsBean mShareBean;
    /**
     * Set by the page through canChangeFontSize and handed to ModifyFontSizeDialog when the font
     * menu item is chosen.
     */
    private boolean mIsCanChange = false;
    /**
     * File of the cropped photo; set from the crop output Uri before upfile sends it.
     */
    private File mCurrentFile;
    //是否为支付页面，需轮询订单状态
    private boolean isPay = false;
    /**
     * Order id from the intent. getOrderPayStatus sends it to the status endpoint on every poll.
     */
    private String orderId;
    public static final String EXTRA_ORDERID = "orderId";
    /**
     * Used both as the extra key and as the expected value. Pay mode is entered only when the
     * extra stored under this key equals this same string.
     */
    public static final String PAYTYPE = "yeebao";
    /**
     * Static toggle flipped by showFloating. onStop checks it and restarts WindowShowService while
     * it is on, and init stops that service whenever a page is opened.
     */
    public static boolean IS_FLOATING = false; //是否开启了悬浮窗

    /**
     * Opens this screen for one address. No download URL or pay extras are set, so openApp result
     * 2 has no fallback page and pay polling stays off.
     */
    public static void start(Context ctx, String url) {
        Intent intent = new Intent(ctx, CustomWebViewSecondActivity.class);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    /**
     * Only isSeller reads this; the page sees "1" only when it equals "1", otherwise "0".
     */
    String extra; // 0用户 1商家
    /**
     * orderNo is stored when the page calls activityGetorderId. userString is written by the
     * initFriendState callbacks and returned by it, so calls that overlap share the same field.
     */
    String orderNo, userString;
    /**
     * Set when the page calls reFreshOrder; toFinish then sends the "OREDER_REFRESH" broadcast
     * before closing.
     */
    private boolean isNeedFresh;
    /**
     * Created only in pay mode. It is cancelled when the poll sees status 0, in toFinish, and in
     * onDestroy.
     */
    private Timer mTimerChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers both helloEventBus subscribers. The unregister in onDestroy must stay paired
        // with this or the destroyed activity would keep receiving events.
        EventBus.getDefault().register(this);
        // Keeps the keyboard hidden on entry and lets the window resize when it opens, which the
        // keyboard spacer set up in initView relies on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_web_view_second);
        // mContext must be set before the preference reads below and before init, which uses it
        // for cookies and dialogs.
        mContext = this;
        initActionBar();
        mUserId = coreManager.getSelf().getUserId();
        // Falls back to a fixed site id when none has been saved yet.
        mCurrentSiteId = PreferenceUtils.getString(mContext, "currentSiteId", "5ce8e384f8356534a47c1692");
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            mDownloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
            // Pay mode is entered only when the caller put the PAYTYPE extra with exactly that
            // value; in every other case isPay stays false.
            if (PAYTYPE.equals(getIntent().getStringExtra(PAYTYPE))) {
                // 跳转支付界面
                isPay = true;
            }
            orderId = getIntent().getStringExtra(EXTRA_ORDERID);
            String sitId = PreferenceUtils.getString(mContext, "currentSiteId");
            String uid = coreManager.getSelf().getUserId();
            AppLog.e("mUrl=" + mUrl + "  " + sitId + "  " + uid);
        }
        // Both branches call init. Pay mode also starts a repeating task that first runs after
        // 5000 ms and then every 5000 ms, each run calling getOrderPayStatus on the timer's
        // thread.
        if (isPay) {
            // 跳转支付界面
            init();
            mTimerChecker = new Timer();
            mTimerChecker.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppLog.e("示例");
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
        // Paired with the register call in onCreate. Cancelling here stops the poll even when the
        // activity closes through finish or onBackPressed without going through toFinish.
        EventBus.getDefault().unregister(this);
        if (mTimerChecker != null) {
            mTimerChecker.cancel();
        }
    }

    /**
     * Any event with a non-zero code closes the page through toFinish. getOrderPayStatus posts
     * code 1, so every instance of this activity still registered receives it and closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(WebViewActivityFinishBean event) {
        // 这里可以根据接收到的消息进行相应的处理
        if (event != null) {
            if (event.getCode() != 0) {
                toFinish();
            }
        }
    }

    /**
     * The support action bar is hidden and the layout's own title bar is used instead. The more
     * button stays GONE until onPageFinished shows it, so the menu cannot open before a page has
     * loaded.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        mTitleTv = (TextView) findViewById(R.id.tv_title_center);

        mTitleLeftIv = (ImageView) findViewById(R.id.iv_title_left);
        mTitleLeftIv.setImageResource(R.drawable.ic_title_back_arrow);

        mTitleLeftTwoIv = (ImageView) findViewById(R.id.iv_title_left_two);
        mTitleLeftTwoIv.setImageResource(R.drawable.icon_close);

        mTitleRightIv = (ImageView) findViewById(R.id.iv_title_right);
        mTitleRightIv.setImageResource(R.drawable.chat_more);
        mTitleRightIv.setVisibility(View.GONE);

        mTitleLeftIv.setOnClickListener(this);
        mTitleLeftTwoIv.setOnClickListener(this);
    }

    /**
     * Clears all cookies and web storage, then POSTs uid, sid and a timestamp to H5_LOGIN on a new
     * thread. It copies each cookie from the HTTP client's store into CookieManager for mUrl,
     * saves the merged cookie string under "cookies", and then runs init on the UI thread whether
     * the request worked or failed.
     */
    public void userLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    // API 21 and later use the asynchronous removeAllCookies and flush. Older
                    // versions need the deprecated calls plus a CookieSyncManager sync to persist
                    // the removal.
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
                    String oldCookie = cookieManager.getCookie(mUrl);
                    // The current time is appended as t, so each login URL differs from the last
                    // one.
                    String login_url = coreManager.getConfig().H5_LOGIN + "?uid=" + mUserId + "&sid=" + mCurrentSiteId+"&t="+System.currentTimeMillis();
                    AppLog.e("login_url=" + login_url);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Redirects are refused (isRedirectRequested returns false), so a 3xx reply is
                    // returned as is and the cookies it sets stay in the client's cookie store for
                    // the loop below.
                    httpClient.setRedirectHandler(new RedirectHandler() {
                        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                            return null;
                        }

                        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                            int responsecode = response.getStatusLine().getStatusCode();
                            AppLog.e("responsecode:" + responsecode);
                            return false;
                        }
                    });

                    HttpPost httppost = new HttpPost(login_url);
                    SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
                    factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    // Sends a fixed desktop-browser User-Agent with the login request.
                    httppost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11");
                    HttpResponse response = httpClient.execute(httppost);
                    String content = EntityUtils.toString(response.getEntity());
                    AppLog.e("jsonStr:" + content);
                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    // When the login set no cookies, CookieManager keeps its cleared state and
                    // nothing is saved under "cookies".
                    if (!cookies.isEmpty()) {
                        for (Cookie cookie : cookies) {
                            // Rebuilds each cookie in Set-Cookie form; a cookie a=1 for domain h
                            // and path / becomes "a=1; domain=h; path=/".
                            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; " + "domain=" + cookie.getDomain() + "; " + "path=" + cookie.getPath();
                            cookieManager.setCookie(mUrl, cookieString);
                            CookieSyncManager.getInstance().sync();
                            AppLog.e("cookieString = " + cookie.getName());
                        }
                        // Reads back the combined cookie string that CookieManager now holds for
                        // mUrl and stores it in preferences.
                        String newCookie = cookieManager.getCookie(mUrl);
                        PreferenceUtils.putString(mContext, "cookies", newCookie);
                        AppLog.e("newCookiecookieString saved");
                    }
                    // init touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    });
                } catch (Exception e) {
                    AppLog.e("error=" + e.getMessage());
                    // A failed login still opens the page, only without the login cookies.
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

    /**
     * Views, clients and menu handlers are set up only when an intent exists. Stopping
     * WindowShowService closes any floating window once the full page is shown.
     */
    private void init() {
        if (getIntent() != null) {
            initView();
            initClient();
            initEvent();
            stopService(new Intent(this, WindowShowService.class));
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.mWebView);

        // WebAttrsUtils configures the WebView and holds the file-chooser callbacks mUMA and mUM,
        // which case 1101 in onActivityResult completes.
        webAttrsUtils = new WebAttrsUtils(this, true);
        webAttrsUtils.initWebAttrs(mWebView);

        int result = openApp(mUrl);
        String cookieString = CookieManager.getInstance().getCookie(mUrl);
        // Cookies are cached in preferences under the page URL itself. The lookup defaults to what
        // CookieManager currently holds for mUrl, so a cached value wins over the live one.
        String cookiesVuale = PreferenceUtils.getString(mContext, mUrl,
                cookieString);
        if (!TextUtils.isEmpty(cookiesVuale)) {
            synCookies(mContext, cookiesVuale);
        } else {
            // With nothing cached, the live cookie string is saved under mUrl and re-applied;
            // synCookies returns early if it is null.
            cookiesVuale = cookieString;
            PreferenceUtils.putString(mContext, mUrl, cookiesVuale);
            synCookies(mContext, cookiesVuale);
        }
        if (result == 1) {
            finish();
        } else if (result == 2) {//找不到支持该应用的系统则跳转系统浏览器下载该应用
            mWebView.loadUrl(mDownloadUrl);
        } else {
            // The uid and sid headers go only with this first load. Later navigations in
            // shouldOverrideUrlLoading call loadUrl without headers.
            Map<String, String> header = new HashMap<>();
            header.put("uid", mUserId);
            header.put("sid", mCurrentSiteId);
            mWebView.loadUrl(mUrl, header);
        }
        // 后台域名下的页面才添加js监听
        if (HttpUtil.isBackendHost(mUrl)) {
            mWebView.addJavascriptInterface(new MyJsHandlerAbsAdapter(this), "android");
        }

        // Spacer view below the WebView. When the keyboard listener reports autoFlag it takes the
        // keyboard height and shows; otherwise it is hidden.
        isshowV = findViewById(R.id.isshow_v);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) isshowV
                .getLayoutParams();

        KeyBoardListener.setListener(this, new KeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height, boolean autoFlag) {
                if (autoFlag) {
                    layoutParams.height = height;
                    isshowV.setLayoutParams(layoutParams);
                    isshowV.setVisibility(View.VISIBLE);

                } else {
                    isshowV.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Applies a whole cookie string to mUrl with cookies enabled, then syncs it through the
     * deprecated CookieSyncManager. A null string is ignored.
     */
    public void synCookies(Context context, String cookieString) {
        if (cookieString == null) return;
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(mUrl, cookieString);
        CookieSyncManager.getInstance().sync();
    }

    private void initClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Every branch returns true, so the WebView never navigates by itself. openApp result
            // 1 launches an app and stops; 2 loads mDownloadUrl; an http link off the backend host
            // opens in an external app; anything else, such as a backend link or result 0 or 3,
            // loads in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.e("EEEE2 " + url);
                int result = openApp(url);
                if (result == 1) {
                    //成功打开该应用
                    return true;
                } else if (result == 2) {//找不到支持该应用的系统则跳转系统浏览器下载该应用
                    view.loadUrl(mDownloadUrl);
                } else if (url.startsWith("http") && !HttpUtil.isBackendHost(url)) {
                    //其他网站的链接交给系统打开，不在带js监听的页面里加载
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    //跳转系统可以打开的应用
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The fade animation leaves the bar at alpha 0 and GONE, so each new page load
                // restores both before progress updates arrive.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setAlpha(1.0f);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the more button once a page has finished; it stays visible for later
                // loads.
                mTitleRightIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // currentProgress is read before the branch so startProgressAnimation animates
                // from where the bar is now. At 40 with newProgress 70 it slides from 40 to 70.
                // Reaching 100 while no fade runs sets 100 and starts the fade; 100 during a fade
                // just animates to 100.
                currentProgress = mProgressBar.getProgress();
                if (newProgress >= 100 && !isAnimStart) {
                    isAnimStart = true;
                    mProgressBar.setProgress(newProgress);//设置最大进度
                    startDismissAnimation(mProgressBar.getProgress());
                } else {
                    startProgressAnimation(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title becomes the bar title, which initChat and collectionParam later
                // read as the shared title.
                mTitleTv.setText(title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                //打印网页控制台日志
                AppLog.e("TTTTTWQ" + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the console message as handled, so it only goes to AppLog.
                return true;
            }
        });
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. When none exists,
        // startActivity throws, and the catch shows a download error toast.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showToast(CustomWebViewSecondActivity.this, R.string.download_error);
                }
            }
        });
    }


    private void initEvent() {
        mTitleRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu callback reads the page address through getCurrentUrl at the moment it
                // is chosen, so document-viewer pages report the embedded document address.
                new WebMoreDialog(CustomWebViewSecondActivity.this, getCurrentUrl(), new WebMoreDialog.BrowserActionClickListener() {
                    @Override
                    public void floatingWindow() {
                        // 悬浮窗口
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
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the same stripped address that getCurrentUrl returns, not the raw
                        // WebView URL.
                        cmb.setText(getCurrentUrl());
                        Toast.makeText(CustomWebViewSecondActivity.this, getString(R.string.tip_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void openOutSide() {
                        new ExternalOpenDialog(mContext, getCurrentUrl()).show();
                    }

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


    //支付成功后，再次调用后台支付状态接口，取得订单完成信息，然后关闭ｗｅｂｖｉｅｗ页面，并提示订单完成．
    private void getOrderPayStatus() {
        // Sends the order id as a JSON object packed into the single form field "data"; orderId
        // "A1" is sent as data={"orderId":"A1"}.
        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderId);

        Map<String, String> params = new HashMap<>();
        params.put("data", new Gson().toJson(data));

        HttpUtils.post()
                .url(coreManager.getConfig().PAYORDERSTATUS)
                .params(params)
                .build()
                .execute(new BaseCallback<OrderPayStatusBean>(OrderPayStatusBean.class) {

                    @Override
                    public void onResponse(ObjectResult<OrderPayStatusBean> result) {
                        // Only order status 0 ends polling. Any other status, and any network
                        // error, leaves the timer running so the next five-second tick asks again.
                        if (result.getData().getOrderStatus() == 0) {
                            AppLog.e("EEEE ");
                            // The timer is cancelled first so no later poll repeats the finish
                            // steps.
                            mTimerChecker.cancel();
                            // 关闭
                            WebViewActivityFinishBean event = new WebViewActivityFinishBean();
                            // Code 1 makes every registered instance, this one included, run
                            // toFinish through helloEventBus.
                            event.setCode(1);
                            EventBus.getDefault().post(event);
                            ToastUtils.showToast("支付成功，订单已完成！");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    //解析url Scheme
    private int openApp(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        try {
            // startsWith("http") already covers "https", so the second test never changes the
            // result.
            if (url.startsWith("http") || url.startsWith("https") ||
                    url.startsWith("ftp")) {
                return 4;
            }
            Uri uri = Uri.parse(url);
            String packageName = uri.getHost();
            String scheme = uri.getScheme();
            // Opaque URIs such as "about:blank" have a scheme but no host, so they return 4 and
            // the caller treats them like a web link.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(scheme)) {
                return 4;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                //可以精确匹配的时候才goto跳转，否则可能闪退
                if (AppUtils.isSupportIntent(this, intent)) {
                    startActivity(intent);
                    return 1;
                } else {
                    //找不到支持该应用的系统
                    return 2;
                }
            }
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * 进度条消失动画
     */
    private void startDismissAnimation(final int progress) {
        // Fades the bar from alpha 1 to 0 over 1500 ms with deceleration while the listener pushes
        // progress on to 100. Starting at 80, fraction 0.5 gives 80 + 20 × 0.5 = 90.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);  // 动画时长
        anim.setInterpolator(new DecelerateInterpolator());     // 减速
        // 关键, 添加动画进度监听器
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();      // 0.0f ~ 1.0f
                int offset = 100 - progress;
                mProgressBar.setProgress((int) (progress + offset * fraction));
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 and GONE and clearing isAnimStart lets the next page load show
                // and animate the bar again.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                isAnimStart = false;
            }
        });

        anim.start();
    }

    /**
     * Bar position read at the start of each onProgressChanged call; startProgressAnimation uses
     * it as the animation's start value.
     */
    private int currentProgress;

    /**
     * 进度条动画
     */
    private void startProgressAnimation(int newProgress) {
        // Animates the bar's progress property from currentProgress to the new value over 300 ms,
        // without waiting for any earlier animation to end.
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * 获取当前Url
     *
     * @return
     */
    private String getCurrentUrl() {
        AppLog.e("TAG_WEBVIEW_URL = " + mWebView.getUrl());
        AppLog.e("TAG_CURRENT_URL = " + mWebView.getOriginalUrl());
        // Uses getOriginalUrl, the address the load started from before redirects, rather than
        // getUrl. FLOATING_WINDOW_URL keeps the unstripped value.
        String urlCurrent = mWebView.getOriginalUrl();
        FLOATING_WINDOW_URL = urlCurrent;
        // Pages shown through a fixed online document-viewer prefix have that prefix removed, so
        // "prefix + doc" becomes "doc"; replace removes every occurrence of the prefix.
        if (urlCurrent.contains("https://view.officeapps.live.com/op/view.aspx?src=")) {
            urlCurrent = urlCurrent.replace("https://view.officeapps.live.com/op/view.aspx?src=", "");
        }
        AppLog.e("TAG_CURRENT_URL_2 = " + urlCurrent);
        return urlCurrent;
    }

    /**
     * 悬浮窗
     */
    private void showFloating() {
        // On API 23 and later, a missing overlay permission shows a dialog that can open the app's
        // settings, and the method returns without toggling IS_FLOATING.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.checkAlertWindowsPermission(this)) {
                SelectionFrame mSF = new SelectionFrame(this);
                mSF.setSomething("悬浮窗权限", "您的手机没有授予悬浮窗权限，请开启后再试", "暂不开启", "现在去开启", new SelectionFrame.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {

                    }

                    @Override
                    public void confirmClick() {
                        PermissionUtil.startApplicationDetailsSettings(CustomWebViewSecondActivity.this, 1);
                    }
                });
                mSF.show();
                return;
            }
        }
        // The flag toggles. Turning it on starts WindowShowService and closes this page; turning
        // it off stops the service and keeps the page.
        IS_FLOATING = !IS_FLOATING;
        if (IS_FLOATING) {
            Intent intent = new Intent(this, WindowShowService.class);
            // 8.0后通知的通道需要新写的方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the service is started as a foreground service, which obliges it to
                // call startForeground soon after starting.
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            finish();
        } else {
            stopService(new Intent(this, WindowShowService.class));
        }
    }

    /**
     * 转发给朋友
     */
    private void forwardToFriend() {
        // The page-supplied bean is used only when the page both set it and asked for sharing; it
        // is sent as JSON under "extra_share_content".
        if (mShareBean != null && mIsNeedShare) {
            String extraContent = JSONObject.toJSONString(mShareBean);
            Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
            intent.putExtra("extra_share_content", extraContent);
            startActivity(intent);
        } else {
            // Otherwise HtmlFactory collects images from the current page. The user picks one in
            // SelectImageDialog, or initChat gets "" when the list is null or empty; errors are
            // ignored.
            HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
                @Override
                public void onResponse(List<String> list, String title) {
                    if (list != null && list.size() > 0) {
                        SelectImageDialog mSelectDialog = new SelectImageDialog(CustomWebViewSecondActivity.this, list, new SelectImageDialog.OptionListener() {
                            @Override
                            public void option(String imageUrl) {
                                initChat(imageUrl);
                            }
                        });
                        mSelectDialog.show();
                    } else {
                        initChat("");
                    }
                }

                @Override
                public void onError(String error) {

                }
            });

        }
    }

    /**
     * 转发微信好友
     */
    private void forwardToWXFriend() {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platformShare(platform);
    }

    /**
     * 平台分享
     *
     * @param platform
     */
    private void platformShare(Platform platform) {
        // Title gets a fixed app suffix, so a page titled "Menu" is shared as "Menu- 示例应用". Text
        // falls back to the title when the bean has no content, and without a bean the WebView's
        // title and getUrl are used with no image URL.
        String title = "";
        String content = "";
        String url = "";
        String imageUrl = "";
        if (mShareBean != null) {
            title = mShareBean.getTitle() + "- 示例应用";
            if (TextUtils.isEmpty(mShareBean.getContent())) {
                content = mShareBean.getTitle();
            } else {
                content = mShareBean.getContent();
            }
            url = mShareBean.getUrl();
            imageUrl = mShareBean.getImageUrl();
        } else {
            title = mWebView.getTitle() + "- 示例应用";
            content = mWebView.getTitle();
            url = mWebView.getUrl();
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // With no image URL, the app's launcher icon is decoded and sent as image data instead.
        if (TextUtils.isEmpty(imageUrl)) {
            sp.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon));
        } else {
            sp.setImageUrl(imageUrl);
        }
        sp.setTitle(title);
        sp.setText(content);
        sp.setUrl(url);
        // The result toasts use the application context, not the activity, for success, failure
        // and cancel.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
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

    /**
     * 分享朋友圈
     */
    private void shareMoment() {
        // With a page-supplied bean, its title, image and URL go to the in-app share screen
        // directly; otherwise images are collected from the page first.
        if (mShareBean != null) {
            String title = mShareBean.getTitle();
            String content = mShareBean.getContent();
            String imageUrl = mShareBean.getImageUrl();
            String url = mShareBean.getUrl();
            toShareLifeCircleWithInnerActivity(title, imageUrl, url);
        } else {
            getWebViewImageOne();
        }
    }

    /**
     * 截取网页图片
     */
    private void getWebViewImageOne() {
        // Same image lookup as forwardToFriend, but the chosen image (or "") goes to the in-app
        // moment share instead of a chat message.
        HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
            @Override
            public void onResponse(List<String> list, String title) {
                if (list != null && list.size() > 0) {
                    SelectImageDialog mSelectDialog = new SelectImageDialog(CustomWebViewSecondActivity.this, list, new SelectImageDialog.OptionListener() {
                        @Override
                        public void option(String imageUrl) {
                            shareMomentWithWebImage(imageUrl);
                        }
                    });
                    mSelectDialog.show();
                } else {
                    shareMomentWithWebImage("");
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 分享朋友圈
     */
    private void shareMomentWithWebImage(String imageUrl) {
        // Uses the WebView's getUrl, so a redirected page is shared by its final address, unlike
        // getCurrentUrl.
        String title = mWebView.getTitle();
        String content = mWebView.getTitle();
        String url = mWebView.getUrl();
        toShareLifeCircleWithInnerActivity(title, imageUrl, url);
    }

    /**
     * @param title
     * @param imageUrl
     * @param url
     */
    private void toShareLifeCircleWithInnerActivity(String title, String imageUrl, String url) {
        Intent intent = new Intent(this, ShareLifeCircleWithInnerActivity.class);
        // A fresh local SKShareBean is built here. It shadows the field mShareBean, which stays
        // unchanged.
        SKShareBean mShareBean = new SKShareBean();
        mShareBean.setTitle(title);
        mShareBean.setUrl(url);
        mShareBean.setImageUrl(imageUrl);
        intent.putExtra("extra_share_content", mShareBean);
        startActivity(intent);
    }

    /**
     * 分享给微信朋友圈
     */
    private void shareWXMoment() {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platformShare(platform);
    }

    /**
     * 收藏
     */
    private void onCollection(String weUrl) {
        // Sends the collection as a GET with the access token and an "emoji" parameter holding the
        // JSON array built by collectionParam.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("emoji", collectionParam(weUrl));

        HttpUtils.get().url(coreManager.getConfig().Collection_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Result code 1 is success. Otherwise the server's message is shown, or a
                        // generic server-error string when the message is empty.
                        if (result.getResultCode() == 1) {
                            Toast.makeText(mContext, InternationalizationHelper.getString("JX_CollectionSuccess"), Toast.LENGTH_SHORT).show();
                        } else {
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

    /**
     * 搜索内容
     */
    private void search() {
        // The dialog receives the WebView to search in. It is shown only when it has a window,
        // after setting the keyboard to visible so the input is not hidden.
        MatchKeyWordEditDialog mSearchDialog = new MatchKeyWordEditDialog(CustomWebViewSecondActivity.this, mWebView);
        Window dialogWindow = mSearchDialog.getWindow();
        if (dialogWindow != null) {
            // 防止软键盘遮挡Dialog
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mSearchDialog.show();
        }
    }

    /**
     * 修改字体大小
     */
    private void setWebFontSiz() {
        // Passes the page-controlled mIsCanChange so the dialog can tell whether the page allows
        // font changes.
        new ModifyFontSizeDialog(CustomWebViewSecondActivity.this, mWebView, mIsCanChange).show();
    }

    /**
     * 举报
     */
    private void report() {
        // 举报
        ComplaintDialog dialog = new ComplaintDialog(this, (report) -> {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", coreManager.getSelfStatus().accessToken);
            params.put("webUrl", getCurrentUrl());
            params.put("reason", String.valueOf(report.getReportId()));// 投诉原因ID
            DialogHelper.showDefaulteMessageProgressDialog(this);
            HttpUtils.get().url(coreManager.getConfig().USER_REPORT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            // The progress dialog is dismissed in both callbacks. A success toast
                            // appears only for result code 1; failures show nothing.
                            DialogHelper.dismissProgressDialog();
                            if (result.getResultCode() == 1) {
                                ToastUtil.showToast(CustomWebViewSecondActivity.this, R.string.report_success);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            DialogHelper.dismissProgressDialog();
                        }
                    });
        });
        dialog.show();
    }

    /**
     * 初始化聊天
     *
     * @param imageUrl
     */
    private void initChat(String imageUrl) {
        // Builds a type 82 message whose content is JSON of the bar title, the current address and
        // the chosen image. It is stored as a single chat message from peer "10010" for the
        // logged-in user, and InstantMessageActivity then opens with that message's packet id.
        String loginUserId = coreManager.getSelf().getUserId();
        ChatMessage message = new ChatMessage();
        String title = mTitleTv.getText().toString().trim();
        String url = getCurrentUrl();
        String content = JsonUtils.initJsonContent(title, url, imageUrl);
        message.setType(82);
        message.setContent(content);
        // Packet id is a random UUID with its four dashes removed, leaving 32 hexadecimal
        // characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.sk_time_current_time());
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(loginUserId, "10010", message)) {
            Intent intent = new Intent(this, InstantMessageActivity.class);
            intent.putExtra("fromUserId", "10010");
            intent.putExtra("messageId", message.getPacketId());
            startActivity(intent);
        } else {
            // The forward screen opens only when the message was saved; a failed save only shows a
            // toast.
            Toast.makeText(mContext, "消息封装失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏参数
     *
     * @param url
     */
    private String collectionParam(String url) {
        // Builds a one-item JSON array with type "7", msg as the URL, collectContent as the bar
        // title and collectType -1. An empty title becomes "[链接]", and the "" + concatenation
        // turns a null URL or title into the text "null".
        String title = mTitleTv.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = "[链接]";
        }
        JSONArray array = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("type", String.valueOf(7));
        Object msg = "" + url;
        Object collectContent = "" + title;
        item.put("msg", msg);
        item.put("collectContent", collectContent);
        item.put("collectType", -1);
        array.add(item);
        String emoji = JSON.toJSONString(array);
        return emoji;
    }

    @SuppressWarnings("deprecation")
    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        WebStorage.getInstance().deleteAllData();
    }

    @SuppressWarnings("deprecation")
    public boolean syncCookie() {
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        AppLog.e("syncCookie");
        cookieManager.setCookie(mUrl, cookies);// cookies是在HttpClient中获得的cookie
        String newCookie = cookieManager.getCookie(mUrl);
        CookieSyncManager.createInstance(mContext).sync();
        return !TextUtils.isEmpty(newCookie);
    }

    /**
     * Returned by getAppCookie; nothing in this class assigns it.
     */
    Cookie appCookie;
    View isshowV;
    private String cookies;

    @Override
    protected void onStop() {
        super.onStop();
        if (IS_FLOATING) {
            // 更新悬浮窗地址
            getCurrentUrl();
            Intent intent = new Intent(this, WindowShowService.class);
            // 8.0后通知的通道需要新写的方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling super: it steps back in history or closes
        // through goFinish.
        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                goFinish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(EventMiniprogram baner) {
        // 这里可以根据接收到的消息进行相应的处理
        if (baner.getCode() == 0) {
            towGoBack();
        }
    }

    /**
     * 小程序返回关闭页面
     */
    private void towGoBack() {
        // Each step checks canGoBack on its own, so with only one history entry just one step is
        // taken, and with none nothing happens.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void goFinish() {
        // Steps back while the WebView has history; on the first page it closes through toFinish,
        // which also sends the refresh broadcast and cancels polling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            toFinish();
        }
    }

    /**
     * 关闭页面
     */
    private void toFinish() {
        // Only when the page called reFreshOrder is the "OREDER_REFRESH" broadcast sent, before
        // the timer is cancelled and the screen finishes.
        if (isNeedFresh) {
            Intent frinshFeshIntent = new Intent("OREDER_REFRESH");
            sendBroadcast(frinshFeshIntent);
        }
        if (mTimerChecker != null) {
            mTimerChecker.cancel();
        }
        finish();
    }


    /**
     * @param userId
     * @description 获取用户信息
     */
    private String initFriendState(String userId) {
        // Called from getUserInfo, which the WebView runs on its own bridge thread. The latch
        // holds that thread until one of the callbacks counts down, and the method then returns
        // the shared userString.
        final CountDownLatch latch = new CountDownLatch(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        // 请求服务器获取用户信息
        params.put("userId", userId);
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        try {
                            if (result.getResultCode() == 1) {
                                User user = result.getData();
                                // The avatar URL from AvatarHelper replaces the user's headUrl
                                // before the user is turned into JSON for the page.
                                user.setHeadUrl(AvatarHelper.getAvatarUrl(userId, true));
                                JSONObject json = (JSONObject) JSONObject.toJSON(user);
                                userString = json.toString();
                            } else {
                                // On a non-1 result code the page receives the server's message
                                // instead of JSON; on a network error it receives the exception
                                // message.
                                userString = result.getResultMsg();
                            }
                        } finally {
                            // countDown sits in finally so an exception while building the JSON
                            // still releases the waiting bridge thread.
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
            // On interrupt the flag is restored and the method returns whatever userString holds,
            // which may be empty or left from an earlier call.
            Thread.currentThread().interrupt();
        }
        return userString;
    }

    private void toPayPage(String orderNo, double sellerOrderPrice, String title, String sellerOrderId) {
        // Hands the order to CashierDeskActivity as an OrderPayBean with the fixed order type
        // "hystreamService"; the seller order id is stored as the store id.
        Intent intent2 = new Intent(this, CashierDeskActivity.class);
        OrderPayBean orderbean = new OrderPayBean();
        orderbean.setOrderNo(orderNo);
        orderbean.setToPaid(sellerOrderPrice);
        orderbean.setOrderType("hystreamService");
        orderbean.setGoogsName(title);
        orderbean.setStoreId(sellerOrderId);
        intent2.putExtra("orderpay", orderbean);
        startActivity(intent2);
    }

    /**
     * 跳转到生活服务分享页
     *
     * @param sid
     * @param id
     * @param title
     * @param imageUrl
     * @param content
     * @param url
     * @param module
     */
    private void shareServiceToFriend(String sid, String id, String title, String imageUrl, String content, String url, String module) {
        // Builds a share bean of type 93 from the page's service fields and opens the chat-friend
        // share screen with it as JSON.
        LogUtils.e("sid=", sid);
        LogUtils.e("id=", id);
        LogUtils.e("title=", title);
        LogUtils.e("image_url=", imageUrl);
        LogUtils.e("content=", content);
        LogUtils.e("url=", url);
        SKShareGoodsBean mShareBean = new SKShareGoodsBean();
        mShareBean.setId(id);
        mShareBean.setId_sub(sid);
        mShareBean.setUrl(url);
        mShareBean.setGoodsname(title);
        mShareBean.setGoodscontent(content);
        mShareBean.setImageUrl(imageUrl);
        mShareBean.setModule(module);
        mShareBean.setShareType(93);
        String extraContent = JSONObject.toJSONString(mShareBean);
        Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", extraContent);
        startActivity(intent);
    }

    private void setShareBean(String title, String imageUrl, String content, String url, String module) {
        // Replaces the page share bean with a type 94 bean; setShareData calls this every time, so
        // the latest call wins.
        mShareBean = new SKShareGoodsBean();
        mShareBean.setUrl(url);
        mShareBean.setTitle(title);
        mShareBean.setContent(content);
        mShareBean.setImageUrl(imageUrl);
        mShareBean.setModule(module);
        mShareBean.setShareType(94);
    }

    class MyJsHandlerAbsAdapter {
        CustomWebViewSecondActivity activity;

        public MyJsHandlerAbsAdapter(CustomWebViewSecondActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void toChat(final String toUserId, final String toUserName) {
            AppLog.e("toUserId" + toUserId + "toUserName" + toUserName);
            // Does nothing unless both id and name are non-empty. A missing friend record is
            // created locally with the given name before ChatActivity opens.
            if (!TextUtils.isEmpty(toUserId) && !TextUtils.isEmpty(toUserName)) {
                Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), toUserId);
                if (friend == null) {
                    String loginUserId = coreManager.getSelf().getUserId();
                    friend = FriendDao.getInstance().createNewFriend(loginUserId, toUserId, toUserName);
                }
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("friend", friend);
                startActivity(intent);
            }
        }

        //获取用户id、站点id和地区代码
        @JavascriptInterface
        public String getUserBean() {
            // The saved area code for this user wins; when it is empty, the hometown code from
            // UserDao is used. The page gets JSON of uid, sid and that code.
            String code = new CommonSp(mContext, "CURRENTCODE").getValue(coreManager.getSelf().getUserId(), "");
            String codeH = UserDao.getInstance().getUserByUserId(coreManager.getSelf().getUserId()).getHometownCode();
            if (!TextUtils.isEmpty(code)) {
            } else {
                code = codeH;
            }
            String sid = PreferenceUtils.getString(mContext, "currentSiteId");
            String uid = coreManager.getSelf().getUserId();
            UserIdToJs userBean = new UserIdToJs(uid, sid, code);
            JSONObject json = (JSONObject) JSONObject.toJSON(userBean);
            return json.toString();
        }

        @JavascriptInterface
        public void share_goods(String name, String id, String image_url, String price, String oldprice, String saleNum, String totalNum, String url, String module) {
            // Forwards only when all nine values are non-empty; otherwise the call has no effect.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(image_url) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(oldprice) && !TextUtils.isEmpty(saleNum) && !TextUtils.isEmpty(totalNum) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(module)) {
                shareGoodsToFriend(name, id, image_url, price, oldprice, saleNum, totalNum, url, module);
            } else {

            }
        }

        @JavascriptInterface
        public void setShareData(String title, String image_url, String content, String url, String module, boolean is_need_share) {
            AppLog.e("H5_CALLsetShareData");
            AppLog.e("title" + title);
            AppLog.e("image_url" + image_url);
            AppLog.e("content" + content);
            AppLog.e("url" + url);
            AppLog.e("module" + module);
            AppLog.e("isNeedShare" + is_need_share);
            // Stores the page's share flag and replaces the share bean; forwardToFriend,
            // platformShare and shareMoment read them later.
            mIsNeedShare = is_need_share;
            setShareBean(title, image_url, content, url, module);
        }

        @JavascriptInterface
        public void canChangeFontSize(boolean canChange) {
            mIsCanChange = canChange;
        }

        @JavascriptInterface
        public void share_service(String sid, String id, String title, String image_url, String content, String url, String module) {
            // Forwards only when all seven values are non-empty; otherwise nothing happens.
            if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(image_url) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(module)) {
                shareServiceToFriend(sid, id, title, image_url, content, url, module);
            } else {

            }
        }

        @JavascriptInterface
        public void toCall(final String phoneNum) {
            // An empty number does nothing. Otherwise the number is stored in mTelephone for call,
            // which may run later once the permission is granted.
            if (TextUtils.isEmpty(phoneNum)) {
            } else {
                mTelephone = phoneNum;
                callOperation();
            }
        }

        @JavascriptInterface
        public void activityFinish() {
            // Lets the page close this screen, with the refresh broadcast and timer cancel that
            // toFinish performs.
            toFinish();
        }

        @JavascriptInterface
        public void activityGetorderId(String orderNo, String sellerOrderPrice, String title, String sellerOrderId) {
            // Needs both order number and price. The price is parsed with Double.parseDouble, so
            // "12.50" becomes 12.5, while a non-numeric string throws NumberFormatException before
            // the cashier opens.
            if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(sellerOrderPrice)) {

            } else {
                CustomWebViewSecondActivity.this.orderNo = orderNo;
                double sellerOrderPrice2 = Double.parseDouble(sellerOrderPrice);
                AppLog.e("EEE " + orderNo + "  " + sellerOrderPrice + "  " + title + "  " + sellerOrderId);
                toPayPage(orderNo, sellerOrderPrice2, title, sellerOrderId);
            }
        }

        @JavascriptInterface
        public void reFreshOrder() {
            // Only marks the flag; the broadcast is sent when toFinish runs.
            isNeedFresh = true;
        }

        @JavascriptInterface
        public String isSeller() {
            if (extra != null && extra.equals("1")) {
                return "1";
            }
            return "0";
        }

        @JavascriptInterface
        public String getUserInfo(final String id) {
            // An empty id returns "" at once. Otherwise the call waits for the user request, and a
            // null or empty outcome is returned as "".
            if (!TextUtils.isEmpty(id)) {
                String state = initFriendState(id);
                if (TextUtils.isEmpty(state)) {
                    return "";
                }
                return state;
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void requestQrCodeScan() {
            // Scan frame is 200 × 200 dp with 100 dp top padding, converted to pixels, and
            // scanning from a saved picture is enabled. The result arrives as request code 888.
            Intent intent = new Intent(CustomWebViewSecondActivity.this, ScannerActivity.class);
            intent.putExtra("scan_frame_width", DisplayUtil.dip2px(CustomWebViewSecondActivity.this, 200));
            intent.putExtra("scan_frame_height", DisplayUtil.dip2px(CustomWebViewSecondActivity.this, 200));
            intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(CustomWebViewSecondActivity.this, 100));
            intent.putExtra("is_enable_scan_from_pic", true);
            startActivityForResult(intent, 888);
        }

        @JavascriptInterface
        public String getLocation() {
            // Reads the cached location from LocationSp with "" and 0.0 defaults. Coordinates
            // become strings by concatenation, so a missing longitude is sent as "0.0".
            LocationBean location = new LocationBean();
            location.setAddr(LocationSp.getInstance(mContext).getAddress(""));
            location.setCity(LocationSp.getInstance(mContext).getCityName(""));
            location.setDistrict(LocationSp.getInstance(mContext).getDistrictName(""));
            location.setProvince(LocationSp.getInstance(mContext).getProvinceName(""));
            location.setStreet(LocationSp.getInstance(mContext).getStreetName(""));
            location.setLngitude("" + LocationSp.getInstance(mContext).getLongitude(0.0f));
            location.setLatitude("" + LocationSp.getInstance(mContext).getLatitude(0.0f));
            JSONObject json = (JSONObject) JSONObject.toJSON(location);
            return json.toString();
        }

        @JavascriptInterface
        public void submitPicture(int lx) {
            // Stores the page's picture type (1 or 2 are acted on) for upfile, which passes it
            // back to the page's _imgUrl function, and then asks the user for a source.
            pictureType = lx;
            showSelectAvatarDialog();
        }
    }

    private void showSelectAvatarDialog() {
        // Item 0 takes a photo and any other item opens the gallery; the dialog closes as soon as
        // a choice is made.
        String[] items = {InternationalizationHelper.getString("PHOTOGRAPH"), InternationalizationHelper.getString("ALBUM")};
        new AlertDialog.Builder(this).setTitle(InternationalizationHelper.getString("SELECT_AVATARS"))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            selectPhoto();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The capture target Uri is kept in mNewPhotoUri because onActivityResult needs it to find
        // the photo.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * 从相册中获取一张图片裁剪
     */
    private void selectPhoto() {
        // The picked image comes back as request code 2, where it is copied into a crop request.
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * Sends the file as multipart form data with the access token, userId and validTime "-1".
     * Success needs HTTP 200, result code 1, a data part, and equal success and total counts. The
     * first image's original URL then goes to the page's _imgUrl function with the picture type.
     */
    public void upfile(String accessToken, String userId, File mCurrentFile) {
        AppLog.e("EEEE   5 " + coreManager.getConfig().UPLOAD_URL + "  " + (mCurrentFile.getAbsolutePath().equals(mNewPhotoUri.getPath())));
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            TanX.Log("上传文件：" + mCurrentFile.getAbsolutePath());
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("userId", userId);
            params.put("file1", mCurrentFile.getAbsoluteFile());
            params.put("validTime", "-1");
            client.post(coreManager.getConfig().UPLOAD_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    TanX.Log("相应码：" + statusCode);
                    String url = null;
                    boolean success;
                    // Any status other than 200 leaves url null, which falls through to the
                    // failure toast below.
                    if (statusCode == 200) {
                        UploadFileResult upload = JSON.parseObject(new String(responseBody), UploadFileResult.class);
                        if (upload != null) {
                            UploadFileResult.Data da = upload.getData();
                            success = upload.getResultCode() == 1
                                    && upload.getData() != null
                                    && upload.getSuccess() == upload.getTotal();

                            if (success) {
                                url = getImagesUrl(da);
                                if (!TextUtils.isEmpty(url)) {
                                    url = getImagesUrl(da);
                                    AppLog.e("EEEE " + url);
                                }
                            } else {
                                ToastUtils.showToast("上传失败");
                            }
                        }
                    }
                    if (TextUtils.isEmpty(url)) {
                        Log.i("roamer", "上传文件成功了 但是URL 是空的");
                        ToastUtils.showToast("上传失败");
                    } else {
                        // Picture type picks the second argument: url "u" with type 2 loads
                        // JavaScript:_imgUrl("u",2). Types other than 1 or 2 only show a failure
                        // toast.
                        if (pictureType == 1) {
                            //营业执照
                            mWebView.loadUrl("JavaScript:_imgUrl(\"" + url + "\",1)");
                        } else if (pictureType == 2) {
                            //行业许可证
                            mWebView.loadUrl("JavaScript:_imgUrl(\"" + url + "\",2)");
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
     * Returns the original URL of the first non-image upload, or "" when the list is null or
     * empty.
     */
    private String getOthersUrl(UploadFileResult.Data da) {
        TanX.Log("其他格式");
        String url = "";
        if (da.getOthers() != null && da.getOthers().size() > 0) {
            UploadFileResult.Sources source = da.getOthers().get(0);
            url = source.getOriginalUrl();
        }
        return url;
    }

    /**
     * Returns the original URL of the first uploaded image, or "" when there is none, which upfile
     * then reports as a failure.
     */
    private String getImagesUrl(UploadFileResult.Data da) {
        TanX.Log("图片格式");
        String url = "";
        if (da.getImages() != null && da.getImages().size() > 0) {
            UploadFileResult.Sources source = da.getImages().get(0);
            url = source.getOriginalUrl();
        }
        return url;
    }

    /**
     * Request codes for capture, gallery pick and crop. onActivityResult also handles the literals
     * 888 for scans and 1101 for the page's file chooser.
     */
    private final static int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    private final static int REQUEST_CODE_PICK_CROP_PHOTO = 2;
    private final static int REQUEST_CODE_CROP_PHOTO = 3;
    /**
     * Holds the camera target during capture; onActivityResult then replaces it with the crop
     * output Uri.
     */
    private Uri mNewPhotoUri;
    private WebAttrsUtils webAttrsUtils;

    /**
     * 上传头像（注意该头像已经经过压缩处理）
     *
     * @param file
     */
    private void uploadAvatar(final File file) {
        // A missing file returns before any dialog or request.
        if (!file.exists()) {
            return;
        }
        DialogHelper.showDefaulteMessageProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("userId", coreManager.getSelf().getUserId());
        try {
            // If the file cannot be opened, the error is only printed and the request is still
            // sent without it.
            params.put("file1", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(coreManager.getConfig().AVATAR_UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogHelper.dismissProgressDialog();
                boolean success = false;
                if (i == 200) {
                    Result result = null;
                    try {

                        // Parse failures are caught, leaving result null, which counts as failure.
                        result = JSON.parseObject(new String(bytes), Result.class);
                        Log.e("result++", result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        if (result.getResultCode() == 1) {
                            success = true;
                        }
                    }
                }
                if (success) {
                    if (pictureType == 1) {
                        // 营业执照
                        mWebView.loadUrl("JavaScript:_imgUrl(\\\" \"     +content+     \"\\\")");
                    } else if (pictureType == 2) {
                        // 营业项定证
                    } else {
                        ToastUtils.showToast("上传图片失败！");
                    }
                } else {
                    ToastUtil.showToast(CustomWebViewSecondActivity.this, R.string.upload_avatar_failed);
                }
                // The picture type is cleared after every successful HTTP reply, whatever the
                // outcome.
                pictureType = 0;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showToast(CustomWebViewSecondActivity.this, R.string.upload_avatar_failed);
            }
        });
    }

    /**
     * 0 means no pending page upload; submitPicture sets it, and upfile and uploadAvatar read it.
     */
    private int pictureType = 0;

    public Cookie getAppCookie() {
        return appCookie;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // 拍照得到的原图
                        Uri capturedUri = mNewPhotoUri;
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
                                1);
                        mCurrentFile = new File(mNewPhotoUri.getPath());
                        // Crops to a 1:1 ratio at 300 × 300 pixels, and the result returns as
                        // REQUEST_CODE_CROP_PHOTO.
                        CameraUtil.cropImage(this, capturedUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_PICK_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The gallery Uri is turned into a file path and then a file Uri, so the
                        // crop step gets a file source and a fresh output Uri.
                        String imgpath = CameraUtil.getImagePathFromUri(this,
                                data.getData());
                        Uri uri = Uri.fromFile(new File(imgpath));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
                                1);
                        CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // Uploads the crop output with the current token and user id; upfile then
                        // hands the resulting URL to the page.
                        mCurrentFile = new File(mNewPhotoUri.getPath());
                        upfile(coreManager.getSelfStatus().accessToken, coreManager.getSelf().getUserId(), mCurrentFile);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
                break;
            case 888:
                // 扫码结果
                if (resultCode == RESULT_OK) {
                    if (data == null || data.getExtras() == null) {
                        return;
                    }
                    String content = data.getExtras().getString("result_content");

                    AppLog.e("zq二维码扫描结果：" + content);
                    if (content == null) {
                        return;
                    }
                    int length = content.length();
                    // A 20-character all-digit code is treated as a payment code;
                    // "12345678901234567890" goes to handlerScanPaymentCode.
                    if (length == 20 && RegexUtils.checkDigit(content)) {
                        handlerScanPaymentCode(content);
                        return;
                    } else if (content.contains("shikuId")) {
                        // "x?action=user&shikuId=u9" gives action "user", ending at the next "&",
                        // and id "u9". The id runs to the end of the string, so shikuId must be
                        // the last parameter.
                        int actionIndex = content.indexOf("action=");
                        int actionEnd = content.indexOf("&", actionIndex + 7);
                        String action = actionEnd < 0 ? content.substring(actionIndex + 7) : content.substring(actionIndex + 7, actionEnd);
                        int userServiceIndex = content.indexOf("shikuId=");
                        String mUserId = content.substring(userServiceIndex + 8);

                        if (action.equals("group")) {
                            getRoomInfo(mUserId);
                        } else if (action.equals("user")) {
                            Intent intent = new Intent(this, BasicInfoActivity.class);
                            intent.putExtra("userId", mUserId);
                            startActivity(intent);
                        }
                    } else if (!content.contains("shikuId") && HttpUtil.isURL(content)) {
                        // 判断是不是链接地址
                        // 链接地址
                        // 以链接形式打开
                        Intent intent = new Intent(this, CustomWebViewSecondActivity.class);
                        intent.putExtra(CustomWebViewSecondActivity.EXTRA_URL, content);
                        startActivity(intent);
                        return;
                    } else {
                        // 转义后作为JS字符串参数传入
                        String url = "javascript:_logistics('" + content.replace("\\", "\\\\").replace("'", "\\'") + "')";
                        mWebView.loadUrl(url);
                    }
                }
                break;
            // Position in the switch does not matter; 1101 is still matched by its own case, and
            // only unknown codes reach super.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 1101:
                // 网页文件选择结果
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (webAttrsUtils.mUMA == null) {
                        return;
                    }
                    Uri[] results = null;
                    if (resultCode == RESULT_OK) {
                        if (null == data) {
                            // 这里一定要将 mCM 的值传进去，否则无法上传图片
                            if (webAttrsUtils.mCM != null) {
                                results = new Uri[]{
                                        Uri.parse(webAttrsUtils.mCM)
                                };
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{
                                        Uri.parse(dataString)
                                };
                            }
                        }
                    }
                    // The callback gets a value even when it is null, then is cleared, so the
                    // page's file request always completes and later file inputs can open the
                    // chooser again.
                    webAttrsUtils.mUMA.onReceiveValue(results);
                    webAttrsUtils.mUMA = null;
                } else {
                    if (webAttrsUtils.mUM == null) {
                        return;
                    }
                    // Before API 21 the chooser takes a single Uri, which is null on cancel or
                    // when no data came back.
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    webAttrsUtils.mUM.onReceiveValue(result);
                    webAttrsUtils.mUM = null;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back while there is history; otherwise finishes directly, without the refresh
        // broadcast that toFinish sends. The timer is still cancelled in onDestroy.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon ends the screen at once; the back arrow steps back through history first.
        switch (v.getId()) {
            case R.id.iv_title_left_two:
                toFinish();
                break;
            case R.id.iv_title_left:
                goFinish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil routes the result to onPermissionsGranted or onPermissionsDenied below.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 接到传递的手机号，呼叫电话。
     */
    private String mTelephone;

    private void callOperation() {
        // With the phone permission, call runs now and any failure is reported; without it, a
        // request with code 1 is raised and the call continues in onPermissionsGranted.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CALL_PHONE)) {
            try {
                call();
            } catch (Exception e) {
                String msg = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, msg);
                Reporter.post(msg, e);
            }
        } else {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
        }
    }

    private void call() {
        // Does nothing when no number has been stored; otherwise opens the dialer with "tel:" plus
        // the number.
        if (mTelephone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mTelephone));
        startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allPermissionsGranted) {
        if (allPermissionsGranted) {
            try {
                call();
            } catch (Exception e) {
                String msg = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, msg);
                Reporter.post(msg, e);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean allPermissionsGranted) {

    }

    /**
     * 跳转到商品分享页
     *
     * @param name
     * @param id
     * @param image_url
     * @param price
     * @param oldprice
     * @param saleNum
     * @param totalNum
     * @param url
     * @param module
     */
    private void shareGoodsToFriend(String name, String id, String image_url, String price, String oldprice, String saleNum, String totalNum, String url, String module) {
        // Checks all nine fields again; any empty one shows a data-error toast instead of opening
        // the share screen.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(image_url) || TextUtils.isEmpty(price) || TextUtils.isEmpty(oldprice) || TextUtils.isEmpty(saleNum) || TextUtils.isEmpty(totalNum) || TextUtils.isEmpty(url) || TextUtils.isEmpty(module) || TextUtils.isEmpty(id)) {
            ToastUtil.showToast(this, "数据异常，请稍后再试");
            return;
        }
        SKShareGoodsBean mShareBean = new SKShareGoodsBean();
        mShareBean.setId(id);
        mShareBean.setGoodsname(name);
        mShareBean.setImageUrl(image_url);
        mShareBean.setPrice(price);
        mShareBean.setOldprice(oldprice);
        mShareBean.setSaledNum(saleNum);
        mShareBean.setTotalNum(totalNum);
        mShareBean.setUrl(url);
        mShareBean.setModule(module);
        // Goods shares from the page are tagged "share_goods_h5" with share type 91 and sent to
        // the chat-friend screen as JSON.
        mShareBean.setGoodsType("share_goods_h5");
        mShareBean.setShareType(91);
        String extraContent = JSONObject.toJSONString(mShareBean);
        Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", extraContent);
        startActivity(intent);
    }

    private void album(File path) {
        // Uploads the given file with the current token and user id through upfile.
        String token = coreManager.getSelfStatus().accessToken;
        upfile(token, coreManager.getSelf().getUserId(), path);
    }

    /**
     * 处理扫码结果
     *
     * @param result
     */
    private void handlerScanPaymentCode(String result) {
        // The scanned payment code is sent with a fixed amount of "1", and addSecret is given both
        // values. Only result code 1 shows a toast; errors are ignored.
        String amount = String.valueOf(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("paymentCode", result);
        params.put("money", amount);
        HttpUtils.get().url(coreManager.getConfig().PAY_CODE_PAYMENT)
                .params(params)
                .addSecret(result, amount)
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
     * 获取房间信息
     *
     * @param roomId
     * @return
     */
    private void getRoomInfo(String roomId) {
        String loginUserId = coreManager.getSelf().getUserId();

        // An existing local record for the room with group status 0 opens the chat directly. Any
        // other status removes the record and its message table, then fetches the room from the
        // server.
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(loginUserId, roomId);
        if (friend != null) {
            if (friend.getGroupStatus() == 0) {
                interMucChat(friend.getUserId(), friend.getNickName());
                return;
            } else {
                FriendDao.getInstance().deleteFriend(loginUserId, friend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(coreManager.getSelf().getUserId(), friend.getUserId());
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);

        HttpUtils.get().url(coreManager.getConfig().ROOM_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        MucRoom mucRoom;
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            mucRoom = result.getData();
                            // Rooms that need verification prompt for a reason and post it as
                            // EventSendVerifyMsg; other rooms are joined at once.
                            if (mucRoom.getIsNeedVerify() == 1) {
                                // 弹出一个输入框
                                VerifyDialog verifyDialog = new VerifyDialog(CustomWebViewSecondActivity.this);
                                verifyDialog.setVerifyClickListener(MyApplication.getInstance().getString(R.string.tip_reason_invite_friends), new VerifyDialog.VerifyClickListener() {
                                    @Override
                                    public void cancel() {
                                    }

                                    @Override
                                    public void send(String content) {
                                        EventBus.getDefault().post(new EventSendVerifyMsg(mucRoom.getUserId(), mucRoom.getJid(),
                                                content));
                                    }
                                });
                                verifyDialog.show();
                            } else {
                                joinRoom(mucRoom, coreManager.getSelf().getUserId());
                            }
                        } else {
                            ToastUtil.showErrorData(CustomWebViewSecondActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(CustomWebViewSecondActivity.this);
                    }
                });
    }

    /**
     * 进入聊天页面
     */
    private void interMucChat(String roomJid, String roomName) {
        Intent intent = new Intent(this, MucChatActivity.class);
        intent.putExtra("userId", roomJid);
        intent.putExtra("nickName", roomName);
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
        MucgroupUpdateUtil.broadcastUpdateUi(this);
    }

    private void joinRoom(MucRoom mucRoom, String loginUserId) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", mucRoom.getId());
        // Type "1" is sent when the logged-in user owns the room, and "2" otherwise.
        if (mucRoom.getUserId().equals(loginUserId)) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        // The room jid is recorded in MyApplication before the request and replaced with a fixed
        // marker string when the join fails or errors.
        MyApplication.mRoomKeyLastCreate = mucRoom.getJid();
        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            // After the join event is posted, the chat opens 500 ms later through
                            // mUserCheckHander, which runs on the thread that created this
                            // activity.
                            EventBus.getDefault().post(new EventCreateGroupFriend(mucRoom));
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
                        ToastUtil.showErrorNet(CustomWebViewSecondActivity.this);
                        MyApplication.mRoomKeyLastCreate = "'compatible";
                    }
                });
    }


    private void initH5Cookie() {
        // Runs on a new thread because OkHttp's execute blocks. Redirects are off, and only a 200
        // reply has its Set-Cookie values read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.e("initH5Cookie = " + coreManager.getConfig().H5_LOGIN + "?uid=10000070&sid=5cd0fe219c417c1a4c046854" +
                            "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    OkHttpClient mHttpClient = new OkHttpClient.Builder().followRedirects(false).build();
                    Request request = new Request.Builder()
                            .url(coreManager.getConfig().H5_LOGIN + "?uid=10000070&sid=5cd0fe219c417c1a4c046854").build();
                    Response response = mHttpClient.newCall(request).execute();
                    if (response.code() == 200) {
                        Headers headers = response.headers();
                        AppLog.e("headers = " + headers.toString());
                        List<String> cookies = headers.values("Set-Cookie");
                    }
                } catch (Exception e) {
                    AppLog.e("error = " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Created with the activity, so it runs on the thread that builds the activity. It handles
     * MSG_USER_CHECK by raising the retry delay and calling doUserCheck, and joinRoom uses it to
     * delay opening a chat.
     */
    private Handler mUserCheckHander = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                case MSG_USER_CHECK:
                    // Adds 5000 ms per check only while under the cap, so the delay settles at
                    // 30000.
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
     * Logs the call and reads the application's user-status flag; the check performs no other
     * action.
     */
    private void doUserCheck() {
        Log.d(TAG, "doUserCheck() called");
        if (MyApplication.getInstance().mUserStatusChecked) {
        }
    }

}
