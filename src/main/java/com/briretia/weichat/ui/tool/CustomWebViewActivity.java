/*
 * Shows a web page inside the app and lets that page drive native features. The starting URL is
 * loaded with uid and sid headers after cookies are synced, and a JavaScript bridge named
 * "android" is added only when that URL is on a backend host. Actions from the title-bar menu
 * (share, forward, collect, search, font size, report, floating window) and calls from the bridge
 * (user info, location, payment, QR scan, picture upload, phone call, chat) go to activity methods
 * that open other screens or send HTTP requests. When the launch intent marks a payment, a Timer
 * polls the order status every five seconds and closes the page once the order reports status 0.
 * Camera, gallery, crop, file-chooser and scanner results all come back through onActivityResult,
 * selected by request code.
 */
package com.briretia.weichat.ui.tool;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import com.briretia.weichat.bean.Report;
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
import com.briretia.weichat.helper.LoginHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseActivity;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/************************************
 * CustomWebViewActivity-自定义webview
 ************************************/
public class CustomWebViewActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Intent key for the page to load; start() fills it and onCreate copies it into mUrl.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Loaded in place of the page whenever openApp returns 2, that is, for a URL with a non-web
     * scheme that no installed app accepts.
     */
    public static final String EXTRA_DOWNLOAD_URL = "download_url";

    /**
     * Custom title bar: back arrow, close icon and centre title; onReceivedTitle writes the page
     * title into mTitleTv.
     */
    private ImageView mTitleLeftIv;
    private ImageView mTitleLeftTwoIv;
    private TextView mTitleTv;
    /**
     * Hidden in initActionBar and made visible on the first onPageFinished; it opens the
     * WebMoreDialog menu.
     */
    private ImageView mTitleRightIv;

    /**
     * Assigned only in initView, which runs through init(); the back handlers check it for null so
     * they also work if the activity is left before init has run.
     */
    private WebView mWebView;

    /**
     * Starting URL from the intent. It is also the key for cookies in CookieManager and for the
     * cookie string stored with PreferenceUtils.
     */
    private String mUrl;
    /**
     * Sent with mCurrentSiteId as the uid and sid headers on the first load and as the uid and sid
     * query values in userLogin.
     */
    private String mUserId;
    private String mCurrentSiteId;
    private String mDownloadUrl;

    /**
     * isAnimStart keeps the fade-out from starting again while a 100% load is already fading;
     * currentProgress holds the bar value from just before each animated step.
     */
    private ProgressBar mProgressBar;
    private boolean isAnimStart = false;
    private int currentProgress;

    /**
     * what value for the retry message. The delay grows by 5 s per retry and stops at the 30 s
     * cap.
     */
    private static final int MSG_USER_CHECK = 1;
    private static final int RETRY_CHECK_DELAY_MAX = 30 * 1000;
    /**
     * Runs on the main looper, because the field is set while the activity is created. Each
     * MSG_USER_CHECK raises mRetryCheckDelay by 5000 ms until it reaches 30000, then calls
     * doUserCheck again. joinRoom also uses this handler for its delayed chat launch.
     */
    private Handler mUserCheckHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() called with: msg = [" + msg + "]");
            if (msg.what == MSG_USER_CHECK) {
                // Worked example: starting at 0 the stored delay becomes 5000, 10000, … 30000.
                // Once it is 30000 the check fails, so later retries keep waiting 30 s.
                if (mRetryCheckDelay < RETRY_CHECK_DELAY_MAX) {
                    mRetryCheckDelay += 5 * 1000;
                }
                mUserCheckHander.removeMessages(RETRY_CHECK_DELAY_MAX);
                doUserCheck();
            }
            return false;
        }
    });
    /**
     * Delay used by doUserCheck for the next retry. It starts at 0, so the first retry message is
     * sent at once.
     */
    private int mRetryCheckDelay = 0;

    /**
     * onActivityResult uses the literals 1 and 2 for the capture and pick cases, and these
     * constants have the same values; change them together.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    /**
     * mNewPhotoUri always points at the most recent capture target or crop output, and the crop
     * and upload steps read it back in onActivityResult. mCurrentFile is the File made from that
     * URI's path.
     */
    private File mCurrentFile;
    private Uri mNewPhotoUri;
    /**
     * Share data that the page provides through setShareData. forwardToFriend uses it only when
     * mIsNeedShare is also true, while platformShare and shareMoment use it whenever it is
     * non-null.
     */
    private SKShareGoodsBean mShareBean;
    private boolean mIsNeedShare = false;
    /**
     * Set by the canChangeFontSize bridge call and passed to ModifyFontSizeDialog.
     */
    private boolean mIsCanChange = false;

    // 软键盘弹出时的占位视图
    View isshowV;
    private String cookies;//cookie
    /**
     * Order id from the launch intent; getOrderPayStatus sends it on each poll.
     */
    private String orderId;
    /**
     * Turned on by the reFreshOrder bridge call. toFinish then sends the "OREDER_REFRESH"
     * broadcast before closing.
     */
    private boolean isNeedFresh;
    /**
     * Created only in payment mode. It is cancelled in onDestroy, in toFinish, and inside
     * getOrderPayStatus once the order is paid.
     */
    private Timer mTimerChecker;
    Cookie appCookie;
    /**
     * Static, so the value outlives this activity: showFloating toggles it and finishes, and
     * onStop restarts the window service for as long as it stays true.
     */
    public static boolean IS_FLOATING;
    /**
     * Written by every getCurrentUrl call before the prefix is stripped, so it holds the page's
     * original URL unchanged.
     */
    public static String FLOATING_WINDOW_URL;
    /**
     * Raw "extra" string from the launch intent; isSeller reports "1" only when it equals "1".
     */
    String extra;
    public static final String EXTRA_ORDERID = "orderId";
    /**
     * Payment mode is on only when the intent extra named "yeebao" carries this exact value.
     */
    public static final  String PAYTYPE = "yeebao";
    private boolean isPay=false;

    /**
     * Puts only the URL in the intent, so an activity started this way has no download URL and no
     * order id and does not poll for payment.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Registers with EventBus before the page loads, so finish and mini-program events are
     * received at once. setContentView must come before initActionBar because the title views are
     * looked up from that layout. Both launch modes end in init(); payment mode also starts the
     * status timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // 隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_web_view_second);
        mContext = this;
        initActionBar();
        // User id from the logged-in session; it becomes the uid header on the first load.
        mUserId = coreManager.getSelf().getUserId();
        // A stored site id wins; otherwise a fixed default id is used.
        mCurrentSiteId = PreferenceUtils.getString(mContext, "currentSiteId", "5ce8e384f8356534a47c1692");
        // 获取url
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            mDownloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
            // Any other value, or a missing extra, leaves isPay false and no polling is started.
            if(PAYTYPE.equals(getIntent().getStringExtra("yeebao"))){
                isPay=true;
            }
            orderId=getIntent().getStringExtra(EXTRA_ORDERID);
            extra = getIntent().getStringExtra("extra");
            String sd = PreferenceUtils.getString(mContext, "currentSiteId");
            String s = coreManager.getSelf().getUserId();
            AppLog.e("mUrl="+mUrl+"  "+sd+"  "+s);
        }
        if(isPay){
            init();
            // The first poll runs 5 s after launch and then every 5 s. TimerTask code runs on the
            // Timer's own thread, not on the main thread.
            mTimerChecker = new Timer();
            mTimerChecker.schedule(new TimerTask() {
                @Override
                public void run() {
                            AppLog.e("993861");
                           getOrderPayStatus();
                }
            },  5 * 1000, 5 * 1000);
        }else {
            // 初始化
            init();
        }


    }

    /**
     * Undoes what onCreate set up: the EventBus registration and, in payment mode, the polling
     * timer (null otherwise, hence the check).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimerChecker != null) {
            mTimerChecker.cancel();
        }
    }

    /**
     * Any non-zero code closes this page through toFinish, so the refresh broadcast and the timer
     * cancel still happen. getOrderPayStatus posts code 1, so every registered instance closes
     * when a payment completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(WebViewActivityFinishBean webViewActivityFinishBean) {
        if(webViewActivityFinishBean!=null&&webViewActivityFinishBean.getCode()!=0)
        {
            toFinish();
        }
    }


    /**
     * Hides the support action bar and uses views from the layout instead. The arrow and the close
     * icon both go to onClick; the right icon gets its listener later in initEvent.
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
     * 用户登录 - 请求H5登录接口，并把返回的cookie同步到webview
     */
    public void userLogin() {
        // Runs on a new thread: it removes every WebView cookie and all web storage, POSTs to
        // H5_LOGIN with uid, sid and a timestamp, copies each cookie from the HTTP client into
        // CookieManager for mUrl, and saves the merged string under "cookies". init() then runs on
        // the UI thread whether the login succeeded or threw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清除cookie
                    CookieSyncManager.createInstance(mContext);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    // From API 21 the asynchronous removeAllCookies plus flush is used; older
                    // devices fall back to the CookieSyncManager calls.
                    if (Build.VERSION.SDK_INT >= 21) {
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

                    // The current time is appended as t, so each login request has a different
                    // URL.
                    String login_url = coreManager.getConfig().H5_LOGIN + "?uid=" + mUserId + "&sid=" + mCurrentSiteId + "&t=" + System.currentTimeMillis();
                    AppLog.e("login_url=" + login_url);

                    DefaultHttpClient mClient = new DefaultHttpClient();
                    // isRedirectRequested always returns false, so the client never follows a
                    // redirect. The cookies kept are the ones set by the login response itself.
                    mClient.setRedirectHandler(new RedirectHandler() {
                        @Override
                        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                            AppLog.e("responsecode:" + response.getStatusLine().getStatusCode());
                            return false;
                        }

                        @Override
                        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                            return null;
                        }
                    });
                    HttpPost mPost = new HttpPost(login_url);
                    mPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11");
                    HttpResponse mRep = mClient.execute(mPost);
                    String jsonStr = EntityUtils.toString(mRep.getEntity());
                    AppLog.e("jsonStr:" + jsonStr);

                    // Each cookie is rebuilt as "name=value; domain=D; path=P", e.g. "sess=abc;
                    // domain=h.example; path=/", and set for mUrl one at a time with a sync after
                    // each.
                    List<Cookie> cookies = mClient.getCookieStore().getCookies();
                    if (!cookies.isEmpty()) {
                        String singleCookie;
                        for (Cookie c : cookies) {
                            singleCookie = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain() + "; path=" + c.getPath();
                            cookieManager.setCookie(mUrl, singleCookie);
                            CookieSyncManager.getInstance().sync();
                            AppLog.e("cookieString = " + c.getName());
                        }
                        // Reading the cookies back from CookieManager gives the merged header
                        // string for mUrl, which is stored so later loads can reuse it.
                        String newCookie = cookieManager.getCookie(mUrl);
                        PreferenceUtils.putString(mContext, "cookies", newCookie);
                        AppLog.e("newCookiecookieString saved = " + !TextUtils.isEmpty(newCookie));
                    }

                    // init touches views and the WebView, so both the success path and the failure
                    // path post it to the UI thread.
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


    /**
     * 初始化
     */
    private void init() {
        // The order matters: initView creates and configures the WebView and starts loading,
        // initClient then attaches the clients, and initEvent wires up the menu. Stopping
        // WindowShowService closes any floating window while the full page is on screen.
        if (getIntent() != null) {
            initView();
            initClient();
            initEvent();
            Intent windowIntent = new Intent(this, WindowShowService.class);
            stopService(windowIntent);
        }
    }

    /**
     * 初始化layout
     */
    private void initView() {

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mWebView = (WebView) findViewById(R.id.mWebView);
        // The instance is kept in a field because onShowFileChooser and the 1101 branch of
        // onActivityResult use its stored chooser callbacks.
        WebAttrsUtils webAttrsUtils = new WebAttrsUtils(this, true);
        this.webAttrsUtils = webAttrsUtils;
        webAttrsUtils.initWebAttrs(mWebView);
        // openApp runs before anything is loaded. Its result chooses between closing, loading the
        // download URL, or loading the page.
        int i = openApp(mUrl);
        // The cookie string stored under the URL itself is preferred, with the live CookieManager
        // value passed as its default. The live value is written back to preferences and synced
        // only when that lookup is empty.
        String cookies = CookieManager.getInstance().getCookie(mUrl);
        String daownCookie = PreferenceUtils.getString(mContext, mUrl, cookies);
        if (!TextUtils.isEmpty(daownCookie)) {
            synCookies(mContext, daownCookie);
        } else {
            PreferenceUtils.putString(mContext, mUrl, cookies);
            synCookies(mContext, cookies);
        }
        // 1 means another app took the URL, so this page closes. 2 means no app handles it, so the
        // download URL is shown. 0, 3 and 4 load mUrl with uid and sid sent as extra request
        // headers.
        if (i == 1) {
            finish();
        } else if (i == 2) {
            mWebView.loadUrl(mDownloadUrl);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUserId);
            map.put("sid", mCurrentSiteId);
            mWebView.loadUrl(mUrl, map);
        }
        // The bridge is added once, based on the starting URL. Later navigation to non-backend web
        // hosts is sent to an external browser, so those pages never load in this WebView.
        if (HttpUtil.isBackendHost(mUrl)) {
            mWebView.addJavascriptInterface(new MyJsHandlerAbsAdapter(this), "android");  //后台域名下的页面才添加js监听 这样html就能调用客户端
        }

        isshowV = findViewById(R.id.isshow_v);
        // 软键盘监听
        final LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) isshowV.getLayoutParams();
        // While the soft keyboard is open, a placeholder view below the WebView takes the
        // keyboard's height so the page content stays above it. The placeholder is hidden again
        // when the keyboard closes.
        KeyBoardListener.setListener(this, new KeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height, boolean keyboardisshowing) {
                // 获取软键盘
                if (keyboardisshowing) {
                    parames.height = height;
                    isshowV.setLayoutParams(parames);
                    isshowV.setVisibility(View.VISIBLE);
                } else {
                    isshowV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A null string returns without touching CookieManager. Whatever context is passed, the cookie
     * is always set against mUrl.
     */
    public void synCookies(Context context, String cookies) {
        if (cookies == null) return;
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(mUrl, cookies);
        CookieSyncManager.getInstance().sync();

    }

    /**
     * 客户端的一些监听
     */
    private void initClient() {
        // Most overrides here only call super. The ones that matter are URL routing, progress bar
        // visibility, and showing the menu icon.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler httpAuthHandler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, httpAuthHandler, host, realm);
            }

            // Android 5.0之后获取数据
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.e("EEEE2 " + url);
                int i = openApp(url);
                if (i == 1) {
                    return true;
                } else if (i == 2) {
                    view.loadUrl(mDownloadUrl);
                } else if (url.startsWith("http") && !HttpUtil.isBackendHost(url)) {
                    // 其他网站的链接交给系统打开，不在带js监听的页面里加载
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Backend-host pages, and any non-http URL that openApp did not claim, stay in
                    // this WebView.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Alpha is reset because the last dismiss animation faded the bar to 0.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setAlpha(1);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once shown, the menu icon stays visible for later pages too.
                mTitleRightIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            // Example: loads at 30, 70 and 100 animate 0→30 and 30→70 over 300 ms each. The first
            // 100 jumps the bar to full and starts the 1.5 s fade. Further 100 callbacks take the
            // else branch until onAnimationEnd clears isAnimStart.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                currentProgress = mProgressBar.getProgress();
                // 百分百的时候开始动画
                if (newProgress >= 100 && !isAnimStart) {
                    // 防止调用多次动画
                    isAnimStart = true;
                    mProgressBar.setProgress(newProgress);
                    startDismissAnimation(mProgressBar.getProgress());
                } else {
                    startProgressAnimation(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleTv.setText(title);
            }

            // webAttrsUtils holds the page's callback; the chosen file comes back through the 1101
            // branch of onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView view, android.webkit.ValueCallback<Uri[]> callback, FileChooserParams params) {
                return webAttrsUtils.showFileChooser(callback, params);
            }

            // Returning true marks the console message as handled, so it goes only to AppLog.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                AppLog.e("TTTTTWQ" + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        });

        // 监听下载功能，当下载的时候会回调这个函数
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Downloads are handed to another app through ACTION_VIEW. If no app accepts the
                // URI, for example, startActivity throws and a toast is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showToast(CustomWebViewActivity.this, R.string.download_error);
                }
            }
        });
    }


    /**
     * 事件
     */
    private void initEvent() {
        // 右上角的点击事件
        mTitleRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu dialog is built on every tap with the URL read at that moment. Each
                // menu action calls one activity method, so all page actions use the current page
                // rather than the starting URL.
                new WebMoreDialog(CustomWebViewActivity.this, getCurrentUrl(), new WebMoreDialog.BrowserActionClickListener() {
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
                        // Uses the android.content ClipboardManager and its plain-text setText.
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(getCurrentUrl());
                        Toast.makeText(CustomWebViewActivity.this, getString(R.string.tip_copied_to_clipboard), Toast.LENGTH_SHORT).show();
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
                        // reload() reloads the current page, not mUrl.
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

    /**
     * 获取订单状态
     */
    private void getOrderPayStatus() {
        // Called from the Timer thread. The body is a single "data" field holding JSON, e.g.
        // orderId "A1" gives data={"orderId":"A1"}. Only order status 0 ends polling. Errors are
        // ignored and the next tick simply tries again.
        Map<String, Object> bizParams = new HashMap<>();
        bizParams.put("orderId", orderId);
        Map<String, String> params = new HashMap<>();
        params.put("data", new Gson().toJson(bizParams));
        HttpUtils.post()
                .url(coreManager.getConfig().PAYORDERSTATUS)
                .params(params)
                .build()
                .execute(new BaseCallback<OrderPayStatusBean>(OrderPayStatusBean.class) {

                    @Override
                    public void onResponse(ObjectResult<OrderPayStatusBean> result) {
                        // 1、更新订单状态
                        if (result.getData().getOrderStatus() == 0) {
     AppLog.e("EEEE ");
                            // Cancelling first stops further polls. The code-1 event then closes
                            // every registered instance through helloEventBus, and finish() closes
                            // this one.
                            mTimerChecker.cancel();
                            WebViewActivityFinishBean webViewActivityFinishBean = new WebViewActivityFinishBean();
                            webViewActivityFinishBean.setCode(1);
                            EventBus.getDefault().post(webViewActivityFinishBean);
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
     * 跳转app 如果是app跳转，则finish掉本地页面，否则仍然使用webview加载网页
     *
     * @param url 网页地址
     * @return 0：地址为空  1：已跳转应用  2：没有可处理的应用  3：解析异常  4：其他地址
     */
    private int openApp(String url) {
        if (TextUtils.isEmpty(url)) return 0;
        try {
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                return 4;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return 4;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (AppUtils.isSupportIntent(this, intent)) {
                startActivity(intent);
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            return 3;
        }
    }

    /*************************************************进度圈*************************************************************/
    private void startDismissAnimation(final int progress) {
        // Fades the bar from opaque to clear over 1500 ms while filling it from the given value to
        // 100. Example: starting at 80, halfway through, the bar shows 80 + 20 × 0.5 = 90. At the
        // end the bar is reset and hidden so the next page starts from 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);  // 动画时长
        anim.setInterpolator(new DecelerateInterpolator());     // 减速
        // 关键, 添加动画进度监听器
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();      // 0.0f ~ 1.0f
                int offset = 100 - progress;
                mProgressBar.setProgress((int) (progress + offset * fraction));
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                // Clearing the flag here lets the next page load its own fade.
                isAnimStart = false;
            }
        });
        anim.start();
    }

    /**
     * Starts from the value captured in onProgressChanged, e.g. 40→70 over 300 ms with
     * deceleration. A new call may start before the previous animation ends.
     */
    private void startProgressAnimation(int newProgress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /*************************************************功能*************************************************************/
    private String getCurrentUrl() {

        // Uses getOriginalUrl, the URL before any redirects. It also refreshes the static
        // FLOATING_WINDOW_URL as a side effect.
        AppLog.e("TAG_WEBVIEW_URL = " + mWebView.getUrl());
        AppLog.e("TAG_CURRENT_URL = " + mWebView.getOriginalUrl());
        String currentUrl = mWebView.getOriginalUrl();
        FLOATING_WINDOW_URL = currentUrl;
        if (currentUrl.contains("https://view.officeapps.live.com/op/view.aspx?src=")) {
            currentUrl = currentUrl.replace("https://view.officeapps.live.com/op/view.aspx?src=", "");
        }
        AppLog.e("TAG_CURRENT_URL_2 = " + currentUrl);
        return currentUrl;
    }

    /**
     * 显示悬浮窗
     */
    private void showFloating() {

        // From API 23, without overlay permission, a dialog can send the user to the app settings
        // screen, and the flag is left unchanged. Otherwise each call toggles IS_FLOATING: turning
        // it on starts the window service (foreground from API 26) and closes this page, and
        // turning it off stops the service.
        if (Build.VERSION.SDK_INT >= 23 && !AppUtils.checkAlertWindowsPermission(this)) {
            SelectionFrame dialog = new SelectionFrame(this);
            dialog.setSomething("悬浮窗权限", "您的手机没有授予悬浮窗权限，请开启后再试", "暂不开启", "现在去开启",
                    new SelectionFrame.OnSelectionFrameClickListener() {
                        @Override
                        public void cancelClick() {
                        }

                        @Override
                        public void confirmClick() {
                            PermissionUtil.startApplicationDetailsSettings(CustomWebViewActivity.this, 1);
                        }
                    });
            dialog.show();
        } else {
            IS_FLOATING = !IS_FLOATING;
            if (IS_FLOATING) {
                // 展示悬浮窗
                Intent windowIntent = new Intent(this, WindowShowService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(windowIntent);
                } else {
                    startService(windowIntent);
                }
                finish();

            } else {
                // 关闭悬浮窗
                Intent windowIntent = new Intent(this, WindowShowService.class);
                stopService(windowIntent);
            }
        }
    }

    /**
     * 转发给好友
     */
    private void forwardToFriend() {
        // Page-supplied share data goes to the friend picker as JSON. Without it, images are
        // scraped from the current page: the user picks one, or an empty string is used when none
        // are found, and initChat builds the message. Scrape errors are ignored.
        if (mShareBean != null && mIsNeedShare) {
            String content = JSONObject.toJSONString(mShareBean);
            Intent intent = new Intent(CustomWebViewActivity.this, ShareGoodsNearChatFriend.class);
            intent.putExtra("extra_share_content", content);
            startActivity(intent);
        } else {
            // 支持图片分享的时候
            HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
                @Override
                public void onResponse(final List<String> list, String m) {
                    if (list != null && list.size() > 0) {
                        new SelectImageDialog(CustomWebViewActivity.this, list, new SelectImageDialog.OptionListener() {
                            @Override
                            public void option(String content) {
                                initChat(content);
                            }
                        }).show();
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
     * Shares to a chat contact on Wechat through ShareSDK, using the same parameters as the
     * moments share.
     */
    private void forwardToWXFriend() {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platformShare(platform);

    }


    /**
     * 平台分享
     */
    private void platformShare(Platform platform) {
        // Data set by the page takes priority; otherwise the WebView title and URL are used with
        // no image. A fixed suffix is added to the title. Text falls back to the title when the
        // content is empty. With no image URL, the app icon bitmap is attached instead. Result
        // toasts use the application context.
        String title;
        String content;
        String targetUrl;
        String imageUrl;
        if (mShareBean != null) {
            title = mShareBean.getTitle() + "- 993861关爱服务平台";
            content = TextUtils.isEmpty(mShareBean.getContent()) ? mShareBean.getTitle() : mShareBean.getContent();
            targetUrl = mShareBean.getUrl();
            imageUrl = mShareBean.getImageUrl();
        } else {
            title = mWebView.getTitle() + "- 993861关爱服务平台";
            content = mWebView.getTitle();
            targetUrl = mWebView.getUrl();
            imageUrl = "";
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);

        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon);
            sp.setImageData(defaultIcon);
        } else {
            sp.setImageUrl(imageUrl);
        }

        sp.setTitle(title);
        sp.setText(content);
        sp.setUrl(targetUrl);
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
     * 分享到生活圈
     */
    private void shareMoment() {
        // With page share data, its title, image and URL go straight to the in-app share screen.
        // Otherwise the page images are scraped first so the user can pick one.
        if (mShareBean != null) {
            String title = mShareBean.getTitle();
            String content = mShareBean.getContent();
            String image_url = mShareBean.getImageUrl();
            String url = mShareBean.getUrl();
            toShareLifeCircleWithInnerActivity(title, image_url, url);
        } else {
            getWebViewImageOne();
        }
    }

    private void getWebViewImageOne() {
        // Same scrape-and-pick flow as forwardToFriend, but the result goes to
        // shareMomentWithWebImage. An empty list shares with an empty image URL.
        HtmlFactory.instance().queryImage(getCurrentUrl(), new HtmlFactory.DataListener<String>() {
            @Override
            public void onResponse(final List<String> list, String m) {
                if (list != null && list.size() > 0) {
                    new SelectImageDialog(CustomWebViewActivity.this, list, new SelectImageDialog.OptionListener() {
                        @Override
                        public void option(String content) {
                            shareMomentWithWebImage(content);
                        }
                    }).show();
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
     * Uses the WebView's getUrl rather than getCurrentUrl, so no prefix stripping is done on this
     * path.
     */
    private void shareMomentWithWebImage(String imageUrl) {
        String title = mWebView.getTitle();
        String content = mWebView.getTitle();
        String url = mWebView.getUrl();
        toShareLifeCircleWithInnerActivity(title, imageUrl, url);
    }

    // 去应用内分享生活圈界面
    private void toShareLifeCircleWithInnerActivity(String title, String image_url, String url) {
        // Packs title, URL and image into an SKShareBean for ShareLifeCircleWithInnerActivity. No
        // content field is set.
        Intent intent = new Intent(this, ShareLifeCircleWithInnerActivity.class);

        SKShareBean shareBean = new SKShareBean();
        shareBean.setTitle(title);
        shareBean.setUrl(url);
        shareBean.setImageUrl(image_url);
        intent.putExtra("extra_share_content", shareBean);

        startActivity(intent);
    }


    private void shareWXMoment() {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platformShare(platform);
    }


    /**
     * 收藏
     */
    private void onCollection(String url) {
        // A GET to Collection_ADD with the access token and an "emoji" parameter holding the JSON
        // array from collectionParam. Result code 1 counts as success. Otherwise the server
        // message is shown, or a generic server-error toast when that message is empty.
        Map<String, String> params = new HashMap<>();
        // 上传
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
     * 搜索
     */
    private void search() {
        // The dialog is shown only when it has a window, and the keyboard opens with it.
        MatchKeyWordEditDialog inputDialog = new MatchKeyWordEditDialog(this, mWebView);

        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputDialog.show();
        }
    }

    /**
     * 字体大小设置
     */
    private void setWebFontSiz() {
        // Whether the dialog lets the font size change depends on the page's last
        // canChangeFontSize call.
        new ModifyFontSizeDialog(this, mWebView, mIsCanChange).show();
    }

    /**
     * 举报
     */
    private void report() {
        // Sends the page URL and the chosen report id as the reason. The progress dialog is
        // dismissed on both success and error, but only success shows a toast.
        new ComplaintDialog(this, new ComplaintDialog.ComplaintListener() {
            @Override
            public void onSendComplaint(Report report) {
                // 上传服务器
                Map<String, String> params = new HashMap<String, String>();
                // 上传
                params.put("access_token", coreManager.getSelfStatus().accessToken);
                params.put("webUrl", getCurrentUrl());
                params.put("reason", String.valueOf(report.getReportId()));

                DialogHelper.showDefaulteMessageProgressDialog(CustomWebViewActivity.this);
                HttpUtils.get().url(coreManager.getConfig().USER_REPORT)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                DialogHelper.dismissProgressDialog();
                                if (result.getResultCode() == 1) {
                                    ToastUtil.showToast(CustomWebViewActivity.this, R.string.report_success);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                DialogHelper.dismissProgressDialog();
                            }
                        });
            }
        }).show();
    }


    /**
     * 触发消息
     */
    private void initChat(String content) {
        // Builds a message of type 82 from the title text, the current URL and the chosen image
        // URL. The packet id is a UUID with its dashes removed (32 characters). It is saved in the
        // conversation with the fixed peer "10010", and then InstantMessageActivity opens with
        // that peer and packet id. If the save fails, nothing opens.
        String currentId = coreManager.getSelf().getUserId();
        ChatMessage message = new ChatMessage();
        String jsonContent = JsonUtils.initJsonContent(mTitleTv.getText().toString().trim(), getCurrentUrl(), content);
        message.setType(82);
        message.setContent(jsonContent);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.sk_time_current_time());
        boolean flag = ChatMessageDao.getInstance().saveNewSingleChatMessage(currentId, "10010", message);
        if (flag) {
            Intent intent = new Intent(this, InstantMessageActivity.class);
            intent.putExtra("fromUserId", "10010");
            intent.putExtra("messageId", message.getPacketId());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "消息封装失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 收藏参数
     *
     * @return String
     */
    private String collectionParam(String url) {

        String title = mTitleTv.getText().toString().trim();
        String mTitle = "";
        if (TextUtils.isEmpty(title)) {
            mTitle = "[链接]";
        } else {
            mTitle = title;
        }
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();

        object.put("type", String.valueOf(7));
        String msg = "" + url;
        String collectContent = "" + mTitle;
        object.put("msg", msg);
        object.put("collectContent", collectContent);
        object.put("collectType", -1);
        array.add(object);
        return JSON.toJSONString(array);
    }

    /**
     * 清理Cookies
     *
     * @param context
     */
    public void clearCookies(Context context) {
        // Uses the older CookieSyncManager calls only, with no API-level branch like the one in
        // userLogin, and also clears all web storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * 同步一下cookie
     */
    public boolean syncCookie() {
        // Writes the cookies field against mUrl and returns true when CookieManager then holds any
        // cookie for mUrl.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        AppLog.e("syncCookie = " + !TextUtils.isEmpty(cookies));
        cookieManager.setCookie(mUrl, cookies);
        String newCookie = cookieManager.getCookie(mUrl);
        CookieSyncManager.createInstance(mContext).sync();
        return !TextUtils.isEmpty(newCookie);
    }


    /**
     * While floating mode is on, the window service is restarted every time this page stops, and
     * init stops it again when a page opens. The getCurrentUrl call matters only for its side
     * effect of updating FLOATING_WINDOW_URL.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (IS_FLOATING) {
            String url = getCurrentUrl();
            // 展示悬浮窗
            Intent windowIntent = new Intent(this, WindowShowService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(windowIntent);
            } else {
                startService(windowIntent);
            }
        }
    }

    /**
     * The back key is handled here by goFinish without calling super, so history is stepped back
     * before the page closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goFinish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     *订阅消息 char界面返回进入回退两次
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(EventMiniprogram eventMiniprogram) {
        // Code 0 steps the page back twice when returning from the chat screen; other codes are
        // ignored.
        if(eventMiniprogram.getCode()==0)
        {
            towGoBack();
        }

    }

    /**
     * canGoBack is checked before each step, so a page with a single history entry goes back only
     * once.
     */
    private void towGoBack(){
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }
    /**
     * Shared by the back key and the title arrow: go back one history entry, or leave through
     * toFinish when there is none.
     */
    private void goFinish() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            toFinish();
        }
    }

    /**
     * Broadcasts the order refresh first if the page asked for it, then stops any payment polling,
     * then closes.
     */
    private void toFinish() {
        if (isNeedFresh) {
            sendBroadcast(new Intent("OREDER_REFRESH"));
        }
        if(mTimerChecker!=null)
        {
            mTimerChecker.cancel();
        }

        finish();
    }


    // 给H5提供的几个接口

    String userString;
    /**
     * Blocks the calling thread on a latch until the request completes, then returns userString.
     * On success that is the user as JSON with the avatar URL filled in. On a failed result it is
     * the server message, and on a network error the exception message. An interrupted wait
     * restores the interrupt flag and returns whatever userString holds.
     */
    private String initFriendState(String userId) {
        final CountDownLatch latch = new CountDownLatch(1);
        // 获取好友Status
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
                                User mUser = result.getData();
                                mUser.setHeadUrl(AvatarHelper.getAvatarUrl(userId, true));
                                JSONObject jsonObject = (JSONObject) JSON.toJSON(mUser);
                                userString = jsonObject.toString();
                            }else {
                                userString = result.getResultMsg();
                            }
                        } finally {
                            // countDown is in finally, so the waiting caller is released even if
                            // building the JSON throws.
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        userString = e.getMessage();
                        latch.countDown();
                        ToastUtil.showErrorNet(mContext);

                    }
                });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return userString;
    }

    /**
     * Order number from the latest activityGetorderId call.
     */
    String orderNo;

    /**
     * 跳转到收银台支付
     */
    private void toPayPage(String orderNo, double toPaid, String googsName, String storeId) {
        // Hands the order to CashierDeskActivity as an OrderPayBean with a fixed order type and
        // the "orderpay" key.
        Intent intent = new Intent(this, CashierDeskActivity.class);
        OrderPayBean orderPayBean = new OrderPayBean();
        orderPayBean.setOrderNo(orderNo);
        orderPayBean.setToPaid(toPaid);
        orderPayBean.setOrderType("hystreamService");
        orderPayBean.setGoogsName(googsName);
        orderPayBean.setStoreId(storeId);
        intent.putExtra("orderpay", orderPayBean);
        startActivity(intent);
    }

    /**
     * 分享服务到好友
     *
     * @param sid
     * @param id
     * @param title
     * @param image_url
     * @param content
     * @param url
     */
    private void shareServiceToFriend(String sid, String id, String title, String image_url, String content, String url, String module) {
        // The page's sid goes into id_sub and its id into id. Share type 93 goes with the JSON to
        // the in-app friend picker.
        LogUtils.e("sid=", sid);
        LogUtils.e("id=", id);
        LogUtils.e("title=", title);
        LogUtils.e("image_url=", image_url);
        LogUtils.e("content=", content);
        LogUtils.e("url=", url);

        SKShareGoodsBean shareService = new SKShareGoodsBean();
        shareService.setId(id);
        shareService.setId_sub(sid);
        shareService.setUrl(url);
        shareService.setGoodsname(title);
        shareService.setGoodscontent(content);
        shareService.setImageUrl(image_url);
        shareService.setModule(module);
        shareService.setShareType(93);
        String serviceJson = JSONObject.toJSONString(shareService);
        Intent intent = new Intent(CustomWebViewActivity.this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", serviceJson);
        startActivity(intent);
    }

    // H5 - 设置分享功能的数据
    private void setShareBean(String title, String image_url, String content, String url, String module) {
        // Each call replaces the whole bean with share type 94. forwardToFriend, platformShare and
        // shareMoment all read it.
        mShareBean = new SKShareGoodsBean();
        mShareBean.setUrl(url);
        mShareBean.setTitle(title);
        mShareBean.setContent(content);
        mShareBean.setImageUrl(image_url);
        mShareBean.setModule(module);
        mShareBean.setShareType(94);
    }

    // 校验用户
    private void doUserCheck() {
        // Does nothing once the app-level checked flag is set. On failure, a retry is scheduled
        // through the handler with the current delay, which the handler then increases.
        Log.d(TAG, "doUserCheck() called");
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

    /**
     * Number given by the toCall bridge call; call() reads it, and does nothing while it is null.
     */
    private String mTelephone;

    private void callOperation() {
        // With CALL_PHONE granted the dialer opens at once. Otherwise permission is requested with
        // code 1 and call() runs from onPermissionsGranted. Any failure shows a toast and is
        // reported.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CALL_PHONE)) {
            try {
                call();
            } catch (Exception e) {
                String tip = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, tip);
                Reporter.post(tip, e);
            }
        } else {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
        }
    }

    private void call() {
        if (mTelephone == null) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + mTelephone);
        dialIntent.setData(uri);
        startActivity(dialIntent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allGranted) {
        // Only a full grant opens the dialer; a partial grant does nothing.
        if (allGranted) {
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
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean allDenied) {

    }

    /**
     * 分享商品到好友
     *
     * @param title
     * @param id
     * @param image_url
     * @param Price
     * @param Oldprice
     * @param SaledNum
     * @param TotalNum
     * @param url
     */
    private void shareGoodsToFriend(String title, String id, String image_url, String Price, String Oldprice, String SaledNum,
                                    String TotalNum, String url, String module) {

        // Checks all nine fields again and shows a toast when any is empty, then sends share type
        // 91 with goods type "share_goods_h5" to the friend picker.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(image_url) || TextUtils.isEmpty(Price) || TextUtils.isEmpty(Oldprice) ||
                TextUtils.isEmpty(SaledNum) || TextUtils.isEmpty(TotalNum) || TextUtils.isEmpty(url) || TextUtils.isEmpty(module) || TextUtils.isEmpty(id)) {
            ToastUtil.showToast(this, "数据异常，请稍后再试");
            return;
        }
        SKShareGoodsBean shareGoods = new SKShareGoodsBean();
        shareGoods.setId(id);
        shareGoods.setGoodsname(title);
        shareGoods.setImageUrl(image_url);
        shareGoods.setPrice(Price);
        shareGoods.setOldprice(Oldprice);
        shareGoods.setSaledNum(SaledNum);
        shareGoods.setTotalNum(TotalNum);
        shareGoods.setUrl(url);
        shareGoods.setModule(module);
        shareGoods.setGoodsType("share_goods_h5");
        shareGoods.setShareType(91);
        String goodsJson = JSONObject.toJSONString(shareGoods);
        Intent intent = new Intent(CustomWebViewActivity.this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", goodsJson);
        startActivity(intent);
    }

    /**
     * 相册选择方式
     *
     * @param file
     */
    private void album(File file) {
        // Uploads the given file directly, with no crop step.
        upfile(coreManager.getSelfStatus().accessToken, coreManager.getSelf().getUserId(), file);
    }

    /**
     * Photo flow: a capture (1) is cropped into a new output URI, so mNewPhotoUri now points at
     * the crop result. A gallery pick (2) is also cropped. Crop done (3) uploads the file. Both
     * crops use a 1:1 ratio at 300×300 px.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        Uri inputUri = mNewPhotoUri;
                        // A fresh URI is made so the crop writes to its own file instead of
                        // overwriting the captured photo.
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                        mCurrentFile = new File(mNewPhotoUri.getPath());
                        // 裁剪
                        CameraUtil.cropImage(this, inputUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO,
                                1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        String imagePath = CameraUtil.getImagePathFromUri(this, data.getData());
                        // 再次裁剪
                        Uri inputUri = Uri.fromFile(new File(imagePath));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                        CameraUtil.cropImage(this, inputUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO,
                                1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        mCurrentFile = new File(mNewPhotoUri.getPath());
                        upfile(coreManager.getSelfStatus().accessToken, coreManager.getSelf().getUserId(), mCurrentFile);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
                break;
            case 1101:
                // From API 21 the page expects an array of URIs. With no intent data, the stored
                // path mCM is used; otherwise the returned data string. On cancel, results stays
                // null so the page learns that nothing was chosen. The callback is cleared after
                // use so the next chooser can register.
                if (Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = null;

                    /* Validate the returned data */
                    if (resultCode == RESULT_OK) {
                        if (webAttrsUtils.mUMA == null) {
                            return;
                        }
                        if (data == null) {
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

                    webAttrsUtils.mUMA.onReceiveValue(results);
                    webAttrsUtils.mUMA = null;
                } else {
                    // Before API 21 there is a single-URI callback, and it gets null unless the
                    // result is OK with data.
                    if (webAttrsUtils.mUM == null) {
                        return;
                    }

                    Uri result;
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    } else {
                        result = null;
                    }

                    webAttrsUtils.mUM.onReceiveValue(result);
                    webAttrsUtils.mUM = null;
                }
                break;
            // 二维码扫描结果
            case 888:
                // Scanner result. A 20-digit string is treated as a payment code. Text containing
                // "shikuId" is split into an action and an id. A URL opens a new page of this
                // activity. Anything else is passed to the page's _logistics function.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getExtras() != null) {
                            String result = data.getExtras().getString("result_content");
                            AppLog.e("zq二维码扫描结果：" + result);

                            // 不是空的
                            if (result == null) {
                                return;
                            } else if (result.length() == 20 && RegexUtils.checkDigit(result)) {
                                // 支付码
                                handlerScanPaymentCode(result);
                            } else if (result.contains("shikuId")) {
                                // Example: "x?action=group&shikuId=abc" gives action "group" (from
                                // after "action=" up to the last "&") and id "abc". When "action="
                                // is missing, indexOf returns -1, so actionStart is 6 and the
                                // guard returns.
                                int actionStart = result.indexOf("action=") + 7;
                                int actionEnd = result.lastIndexOf("&");
                                if (actionStart < 7 || actionEnd < actionStart) {
                                    return;
                                }
                                String action = result.substring(actionStart, actionEnd);
                                String shikuId = result.substring(result.indexOf("shikuId=") + 8);
                                // 跳转聊天界面
                                if (action.equals("group")) {
                                    // 通过RoomId跳转
                                    getRoomInfo(shikuId);
                                } else if (action.equals("user")) {
                                    // 跳转添加好友界面
                                    Intent intent = new Intent(this, BasicInfoActivity.class);
                                    intent.putExtra("userId", shikuId);
                                    startActivity(intent);
                                }
                            } else if (!result.contains("shikuId") && (HttpUtil.isURL(result))) {
                                // 跳转连接
                                Intent intent = new Intent(this, CustomWebViewActivity.class);
                                intent.putExtra(EXTRA_URL, result);
                                startActivity(intent);
                            } else {
                                // 扫码内容作为转义后的字符串传给H5
                                String sd = "javascript:_logistics(" + JSON.toJSONString(result) + ")";
                                mWebView.loadUrl(sd);
                            }
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Unlike toFinish, this path closes without the refresh broadcast or the timer cancel.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionUtil with this activity as the callback target.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 处理支付码
     *
     * @param result 支付码
     */
    private void handlerScanPaymentCode(String result) {
        // Pays the scanned code with a fixed amount of "1", which is also passed to addSecret.
        // Only a result code of 1 shows feedback.
        String money = String.valueOf(1);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("paymentCode", result);
        params.put("money", money);

        HttpUtils.get().url(coreManager.getConfig().PAY_CODE_PAYMENT)
                .params(params)
                .addSecret(result, money)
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
     * 获取群聊时，获取本地的聊天记录
     *
     * @param roomId 房间id
     */
    private void getRoomInfo(String roomId) {
        // A local room with group status 0 opens the chat directly. Any other status deletes the
        // local room entry and its messages first. Then the room is fetched from the server: rooms
        // that need verification open a dialog that posts EventSendVerifyMsg, and the rest are
        // joined.
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(coreManager.getSelf().getUserId(), roomId);
        if (friend != null) {
            if (friend.getGroupStatus() == 0) {
                interMucChat(friend.getUserId(), friend.getNickName());
                return;
            } else {
                // 群昵称有或者无,都要移除数据库中房间数据
                FriendDao.getInstance().deleteFriend(coreManager.getSelf().getUserId(), friend.getUserId());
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

                        if (result.getResultCode() == 1 && result.getData() != null) {
                            final MucRoom mucRoom = result.getData();
                            if (mucRoom.getIsNeedVerify() == 1) {
                                VerifyDialog verifyDialog = new VerifyDialog(CustomWebViewActivity.this);
                                verifyDialog.setVerifyClickListener(MyApplication.getInstance().getString(R.string.tip_reason_invite_friends), new VerifyDialog.VerifyClickListener() {
                                    @Override
                                    public void cancel() {
                                    }

                                    @Override
                                    public void send(String content) {
                                        EventBus.getDefault().post(new EventSendVerifyMsg(mucRoom.getUserId(), mucRoom.getJid(), content));
                                    }
                                });
                                verifyDialog.show();
                            } else {
                                joinRoom(mucRoom, coreManager.getSelf().getUserId());
                            }
                        } else {
                            ToastUtil.showErrorData(CustomWebViewActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(CustomWebViewActivity.this);
                    }

                });
    }

    private void interMucChat(String roomJid, String roomName) {
        // The room JID goes in as "userId" with isGroupChat true, and other screens are then told
        // to refresh their group UI.
        Intent intent1 = new Intent(this, MucChatActivity.class);
        intent1.putExtra("userId", roomJid);
        intent1.putExtra("nickName", roomName);
        intent1.putExtra("isGroupChat", true);
        startActivity(intent1);
        MucgroupUpdateUtil.broadcastUpdateUi(this);

    }

    /**
     * @param room                 传过的数据
     * @param loginUserId          登入用户id
     */
    private void joinRoom(final MucRoom room, String loginUserId) {
        // The join type is 1 when the logged-in user owns the room and 2 otherwise.
        // mRoomKeyLastCreate holds the room JID while the request runs and is set to a fixed
        // marker on any failure. On success, the local friend is created through an event and the
        // chat opens 500 ms later.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", room.getId());
        if (room.getUserId().equals(loginUserId)) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        MyApplication.mRoomKeyLastCreate = room.getJid();
        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> objectResult) {
                        DialogHelper.dismissProgressDialog();
                        if (objectResult.getResultCode() == 1) {
                            // 添加一个本地通讯录好友
                            EventBus.getDefault().post(new EventCreateGroupFriend(room));

                            // 跳到群聊天界面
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
                        ToastUtil.showErrorNet(CustomWebViewActivity.this);
                        MyApplication.mRoomKeyLastCreate = "'compatible";
                    }
                });
    }


    /**
     * Set in initView and read by onShowFileChooser and by the 1101 branch of onActivityResult.
     */
    private WebAttrsUtils webAttrsUtils;


    private void initH5Cookie()
    {
        // Requests H5_LOGIN on a background thread with fixed uid and sid values and redirects
        // off. On status 200 it only logs the header names.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.e("initH5Cookie = "+coreManager.getConfig().H5_LOGIN + "?uid=10000070&sid=5cd0fe219c417c1a4c046854++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(coreManager.getConfig().H5_LOGIN + "?uid=10000070&sid=5cd0fe219c417c1a4c046854").build()).execute();
                    if(response.code()==200) {
                        Headers headers = response.headers();
                        AppLog.e("headers = "+headers.names());
                        headers.values("Set-Cookie");
                    }
                } catch (Exception e) {
                    AppLog.e("error = " + e.getMessage());
                }
            }
        }).start();
    }




    /****************************************头像上传关联*******************************************************************/

    /**
     * 显示修改头像方式选择
     */
    private void showSelectAvatarDialog() {
        // Option 0 takes a photo and option 1 picks from the gallery. The dialog closes as soon as
        // one is tapped.
        String[] items = new String[]{
                InternationalizationHelper.getString("PHOTOGRAPH"),
                InternationalizationHelper.getString("ALBUM")};
        new AlertDialog.Builder(this)
                .setTitle(InternationalizationHelper.getString("SELECT_AVATARS"))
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
                })
                .show();
    }

    private void takePhoto() {
        // mNewPhotoUri must be set before the capture, because the capture branch of
        // onActivityResult reads it as the crop input.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * Set by the submitPicture bridge call. upfile sends it back to the page as the second
     * argument of _imgUrl; only 1 and 2 are accepted.
     */
    private int pictureType = 0;


    public void upfile(final String serverToken, final String userId, final File file) {
        // The log expression reads mNewPhotoUri, which the crop and capture flows set before
        // calling upfile.
        AppLog.e("EEEE   5 " + coreManager.getConfig().UPLOAD_URL+"  "+(file.getAbsolutePath().equals(mNewPhotoUri.getPath())));
        try {
            // Multipart POST with token, user id, the file as "file1" and validTime "-1". Opening
            // the file can throw before sending, which shows the "上传异常" toast.
            AsyncHttpClient client = new AsyncHttpClient();
            TanX.Log("上传文件：" + file.getAbsolutePath());
            RequestParams params = new RequestParams();
            params.put("access_token", serverToken);
            params.put("userId", userId);
            params.put("file1", file.getAbsoluteFile());
            params.put("validTime", "-1");
            client.post(coreManager.getConfig().UPLOAD_URL, params,
                    new AsyncHttpResponseHandler() {

                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            TanX.Log("相应码：" + statusCode);
                            String imgUrl = null;
                            if (statusCode == 200) {
                                UploadFileResult result = JSON.parseObject(new String(responseBody), UploadFileResult.class);
                                UploadFileResult.Data data = result != null ? result.getData() : null;
                                // A successful upload needs status 200, result code 1, non-null
                                // data, and every file succeeded (success equals total). For
                                // example, 1 of 2 succeeded counts as failure.
                                if (result == null
                                        || result.getResultCode() != 1
                                        || result.getData() == null
                                        || result.getSuccess() != result.getTotal()) {
                                    ToastUtils.showToast("上传失败");
                                } else {
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        // 根据返回格式来判断，返回格式中含有Images字段
                                        if (!TextUtils.isEmpty(imgUrl = getImagesUrl(data))) {
                                            imgUrl = getImagesUrl(data);
                                            AppLog.e("EEEE " + imgUrl);

                                        }
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(imgUrl)) {
                                Log.i("roamer", "上传文件成功了 但是URL 是空的");
                                ToastUtils.showToast("上传失败");
                            } else {
                                // 上传图片到H5
                                if (pictureType == 1) {
                                    mWebView.loadUrl("JavaScript:_imgUrl(\"" + imgUrl+ "\",1)");
                                } else if (pictureType == 2) {
                                    mWebView.loadUrl("JavaScript:_imgUrl(\"" + imgUrl+ "\",2)");
                                } else {
                                    ToastUtils.showToast("上传图片失败！");
                                }

                            }
                        }

                        // Transport failures close with no toast or callback to the page.
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("EEEE  " + e);
            ToastUtils.showToast("上传异常");

        }
    }

    /**
     * Returns the original URL of the first non-image file, or "" when the list is null or empty.
     */
    private String getOthersUrl(UploadFileResult.Data data) {
        TanX.Log("其他格式");
        if (data.getOthers() != null && data.getOthers().size() > 0) {
            UploadFileResult.Sources others = data.getOthers().get(0);
            return others.getOriginalUrl();
        }
        return "";
    }

    /**
     * Returns the original URL of the first image, or "" when there is none, which upfile treats
     * as failure.
     */
    private String getImagesUrl(UploadFileResult.Data data) {
        TanX.Log("图片格式");
        if (data.getImages() != null && data.getImages().size() > 0) {
            UploadFileResult.Sources others = data.getImages().get(0);
            return others.getOriginalUrl();
        }
        return "";
    }

    /**
     * 上传头像
     *
     * @param file
     */
    private void uploadAvatar(File file) {
        // A missing file returns silently before the progress dialog opens. Success needs status
        // 200 and result code 1. A response that fails to parse counts as failure. pictureType is
        // reset to 0 after every response.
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogHelper.dismissProgressDialog();
                boolean success = false;
                if (statusCode == 200) {
                    Result result = null;
                    try {
                        result = JSON.parseObject(new String(responseBody), Result.class);
                        Log.e("result++", result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null && result.getResultCode() == 1) {
                        success = true;
                    }

                }
                if (success) {
                    // 发成功了
                    if (pictureType == 1) {
                        mWebView.loadUrl("JavaScript:_imgUrl(\\\" \"     +content+     \"\\\")");
                    } else if (pictureType == 2) {

                    } else {
                        ToastUtils.showToast("上传图片失败！");
                    }

                } else {
                    ToastUtil.showToast(CustomWebViewActivity.this, R.string.upload_avatar_failed);
                }

                pictureType = 0;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showToast(CustomWebViewActivity.this, R.string.upload_avatar_failed);
            }
        });
    }


    public Cookie getAppCookie() {
        return appCookie;
    }

    /**
     * The arrow steps back through page history, while the close icon leaves at once through
     * toFinish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                goFinish();
                break;
            case R.id.iv_title_left_two:
                toFinish();
                break;
            default:
                break;
        }
    }

    class MyJsHandlerAbsAdapter {
        CustomWebViewActivity activity;

        public MyJsHandlerAbsAdapter(CustomWebViewActivity a) {
            activity = a;
        }


        // 给H5传递用户信息
        @JavascriptInterface
        public String getUserInfo(String userId) {
            // The page's script waits while initFriendState blocks for the server reply. An empty
            // id, or an empty reply, gives "".
            if (!TextUtils.isEmpty(userId)) {
                String jsonObject = initFriendState(userId);
                if (TextUtils.isEmpty(jsonObject)) return "";
                return jsonObject.toString();
            }
            return "";

        }

        /**
         * Stores which picture slot is being filled and then opens the camera or gallery choice.
         * The uploaded URL returns to the page through _imgUrl.
         */
        @JavascriptInterface
        public void submitPicture(int pictureType) {
            CustomWebViewActivity.this.pictureType = pictureType;
            // 提交图片
            showSelectAvatarDialog();

        }

        /**
         * Both the order id and the price must be non-empty. The price text is parsed as a double,
         * e.g. "12.50" becomes 12.5, before the cashier screen opens.
         */
        @JavascriptInterface
        public void activityGetorderId(String orderId, String price, String googsName, String storeId) {
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(price)) {
                orderNo = orderId;
                double toPaid = Double.parseDouble(price);
                AppLog.e("EEE "+orderId+"  "+price+"  "+googsName+"  "+storeId);
                // 跳转支付页面
                toPayPage(orderId, toPaid, googsName, storeId);
            }
        }

        // 给H5提供关闭界面的方法
        @JavascriptInterface
        public void activityFinish() {
            // Lets the page close itself, with the same refresh broadcast and timer cancel as the
            // close icon.
            toFinish();
        }

        /**
         * Built from stored location values with "" and 0.0 defaults. With nothing stored,
         * longitude and latitude come back as "0.0".
         */
        @JavascriptInterface
        public String getLocation() {
            // 城市+经纬度
            LocationBean locationBean = new LocationBean();
            locationBean.setAddr(LocationSp.getInstance(mContext).getAddress(""));
            locationBean.setCity(LocationSp.getInstance(mContext).getCityName(""));
            locationBean.setDistrict(LocationSp.getInstance(mContext).getDistrictName(""));
            locationBean.setProvince(LocationSp.getInstance(mContext).getProvinceName(""));
            locationBean.setStreet(LocationSp.getInstance(mContext).getStreetName(""));
            locationBean.setLngitude(LocationSp.getInstance(mContext).getLongitude(0.0f) + "");
            locationBean.setLatitude(LocationSp.getInstance(mContext).getLatitude(0.0f) + "");

            JSONObject jsonObject = (JSONObject) JSON.toJSON(locationBean);
            jsonObject.toString();
            return jsonObject.toString();
        }

        // 打开扫码界面
        @JavascriptInterface
        public void requestQrCodeScan() {
            // 二维码扫码
            Intent intent = new Intent(CustomWebViewActivity.this, ScannerActivity.class);
            // Asks for a 200 dp square scan frame with 100 dp top padding and scanning from a
            // picture enabled. The result returns under request code 888.
            int dp = DisplayUtil.dip2px(CustomWebViewActivity.this, 200);
            intent.putExtra("scan_frame_width", dp);
            intent.putExtra("scan_frame_height", dp);
            intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(CustomWebViewActivity.this, 100));
            intent.putExtra("is_enable_scan_from_pic", true);
            startActivityForResult(intent, 888);
        }

        /**
         * The seller flag comes only from the launch intent's "extra" value.
         */
        @JavascriptInterface // 判断此人是否是店家。
        public String isSeller() {

            String flag = "0";
            if (extra != null) {
                if (extra.equals("1")) {
                    flag = "1";
                }
            }
            return flag;
        }


        /**
         * 分享商家的有关数据到好友
         *
         * @param sid
         * @param id        商品id
         * @param name      商品名字
         * @param image_url 商品图片地址
         * @param content   商品内容 用于分享详细列表
         * @param url       商品的地址
         * @param module    商品分享所使用的模块
         */
        @JavascriptInterface
        public void share_service(String sid, String id, String name, String image_url, String content, String url, String module) {
            // Any empty field among the seven drops the call silently, with no toast.
            if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(image_url) || TextUtils.isEmpty(content) || TextUtils.isEmpty(url) || TextUtils.isEmpty(module)) {
                // 这里面可能是字段没有传送过来，也可能是漏传部分字段
                return;

            } else {
                shareServiceToFriend(sid, id, name, image_url, content, url, module);
            }
        }

        /**
         * 分享商品到好友
         * @param title 商品名字
         * @param id  商品id
         * @param image_url 商品图片地址
         * @param Price 商品现价
         * @param Oldprice 商品原价
         * @param SaledNum 商品销量
         * @param TotalNum 商品库存
         * @param url 商品地址
         */
        @JavascriptInterface
        public void share_goods(String title, String id, String image_url, String Price, String Oldprice, String SaledNum, String TotalNum, String url, String module) {
            // Any empty field among the nine drops the call silently; shareGoodsToFriend checks
            // again and toasts.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(id) || TextUtils.isEmpty(image_url) || TextUtils.isEmpty(Price) || TextUtils.isEmpty(Oldprice) ||
                    TextUtils.isEmpty(SaledNum) || TextUtils.isEmpty(TotalNum) || TextUtils.isEmpty(url) || TextUtils.isEmpty(module)) {
                // 这里面可能是字段没有传送过来，也可能是漏传部分字段
                return;
            }
            shareGoodsToFriend(title, id, image_url, Price, Oldprice, SaledNum, TotalNum, url, module);
        }


        /**
         * The current area code is stored per user id; when it is empty, the user's hometown code
         * is used. The site id is read with no default, unlike onCreate, which has one.
         */
        @JavascriptInterface
        public String getUserBean() {
            CommonSp mCommonSp = new CommonSp(mContext,"CURRENTCODE");
            String currentCode = mCommonSp.getValue(coreManager.getSelf().getUserId(),"");
            String hometownCode = UserDao.getInstance().getUserByUserId(coreManager.getSelf().getUserId()).getHometownCode();
            if (TextUtils.isEmpty(currentCode)) {
                currentCode = hometownCode;
            }
           String currentSiteId = PreferenceUtils.getString(mContext,"currentSiteId");
            String userid = coreManager.getSelf().getUserId();
            UserIdToJs userIdToJs = new  UserIdToJs(userid,currentSiteId,currentCode);
            JSONObject jsonObject = (JSONObject) JSON.toJSON(userIdToJs);
            return jsonObject.toString();
        }


        @JavascriptInterface
        public void canChangeFontSize(boolean flag) {
            /**
             * 设置是否显示字体大小修改控件
             */
            mIsCanChange = flag;
        }

        /**
         * An empty number is ignored; otherwise the number is stored and the permission-gated
         * dialer flow starts.
         */
        @JavascriptInterface
        public void toCall(String telephone) {
            if (TextUtils.isEmpty(telephone)) {
                return;
            }
            mTelephone = telephone;
            callOperation();
        }

        /**
         * Both id and name are required. A user who is not yet a friend gets a new local friend
         * record, so ChatActivity always receives a Friend.
         */
        @JavascriptInterface
        public void toChat(String toUserId, String toUserName) {
            AppLog.e("toUserId" + toUserId + "toUserName" + toUserName);
            if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(toUserName)) {
                return;
            }

            Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), toUserId);
            if (friend == null) {
                // 不是好友，创建新会话
                String selfUserId = coreManager.getSelf().getUserId();
                friend = FriendDao.getInstance().createNewFriend(selfUserId, toUserId, toUserName);
            }

            Intent chatIntent = new Intent(mContext, ChatActivity.class);
            chatIntent.putExtra("friend", friend);
            mContext.startActivity(chatIntent);
        }

        /**
         * Replaces the share bean and the share flag together; every menu share action reads the
         * latest values.
         */
        @JavascriptInterface
        public void setShareData(String title, String image_url, String content, String url, String module, boolean isNeedShare) {

            AppLog.e("H5_CALLsetShareData");
            AppLog.e("title" + title);
            AppLog.e("image_url" + image_url);
            AppLog.e("content" + content);
            AppLog.e("url" + url);
            AppLog.e("module" + module);
            AppLog.e("isNeedShare" + isNeedShare);

            mIsNeedShare = isNeedShare;
            setShareBean(title, image_url, content, url, module);

        }

        /**
         * Only sets the flag; the broadcast is sent when the page closes through toFinish, not
         * through onBackPressed.
         */
        @JavascriptInterface
        public void reFreshOrder(){
            isNeedFresh = true;
        }

    }



}
