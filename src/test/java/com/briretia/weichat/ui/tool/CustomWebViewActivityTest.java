/*
 * Robolectric tests exercise the in-app browser activities from the outside: each opens a
 * CustomWebViewActivity, or a sibling screen, on a backend page and drives it through the page's
 * android bridge, its WebViewClient and WebChromeClient, activity results and the title menu.
 * Static helpers build the activity from an intent (open) and reach the bridge by reflection (js,
 * or onBridgeThread for calls made from a separate thread). Others feed scanner results (scan),
 * fetch https pages (page) and pick menu items by index (menu). Global state a test changes,
 * namely the EventBus registration, the IS_FLOATING flag and the overlay permission, is restored
 * in finally blocks.
 */
package com.briretia.weichat.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.sp.LocationSp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import backend.BackendServer;

public class CustomWebViewActivityTest extends AppTest {
    /** Opens the browser on a page, as a service tile or a notice does. */
    static CustomWebViewActivity open(String url, String... extras) {
        Intent intent = new Intent().putExtra(CustomWebViewActivity.EXTRA_URL, url);
        // Extras are read as key and value pairs, so i moves by two: open(url, "extra", "1") adds
        // extra=1, and an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        intent.setClassName("com.briretia.weichat", CustomWebViewActivity.class.getName());
        return Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
    }

    static WebView web(CustomWebViewActivity activity) {
        return activity.findViewById(R.id.mWebView);
    }

    /** Calls a method of the page's "android" object, as the page's script does. */
    public static Object js(WebView web, String name, Object... args) throws Exception {
        // The bridge is the object the activity registered under the name android.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Methods are matched by name and argument count only, not by types, and the first match
        // among the public methods wins; arguments are passed as given, so their types must fit
        // the bridge method's parameters.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // A failure inside the bridge method comes back wrapped in
                // InvocationTargetException.
                return m.invoke(bridge, args);
            }
        }
        // Reached only when no public method has that name and argument count.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void loadsThePageWithTheUserAndStationAndAnswersItsBridge() throws Exception {
        // The city set here is what getLocation returns at the end of the test.
        LocationSp.getInstance(com.briretia.weichat.MyApplication.getContext()).setCityName("长沙");
        String url = backend.baseUrl() + "h5_my_check?uid=" + USER_ID;
        CustomWebViewActivity activity = open(url);
        WebView web = web(activity);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Besides the url, the load carries uid and sid headers for the logged-in user.
        assertEquals(USER_ID, shadowOf(web).getLastAdditionalHttpHeaders().get("uid"));
        assertEquals("5ce8e384f8356534a47c1692", shadowOf(web).getLastAdditionalHttpHeaders().get("sid"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Unlike the other calls here, getUserInfo is made from a separate thread while the main
        // thread runs; it returns user 10086002 as JSON text.
        JSONObject user = JSON.parseObject((String) onBridgeThread(web, "getUserInfo", "10086002"));
        assertEquals("李站长", user.getString("nickName"));
        assertTrue(user.getString("headUrl").endsWith("avatar/t/10086002.jpg"));

        // Without the extra pair isSeller answers 0; opensChatsCallsAndTheCashierForThePage opens
        // with extra=1 and gets 1.
        assertEquals("0", js(web, "isSeller"));
        JSONObject bean = JSON.parseObject((String) js(web, "getUserBean"));
        assertEquals(USER_ID, bean.getString("userId"));
        assertEquals("430121", bean.getString("code"));
        assertEquals("长沙", JSON.parseObject((String) js(web, "getLocation")).getString("city"));
    }

    @Test
    public void givesTheBridgeOnlyToBackendPagesAndHandsOtherSitesLinksToTheSystem() {
        String page = backend.baseUrl() + "h5_my_check?uid=" + USER_ID;
        for (Class<? extends android.app.Activity> screen : java.util.List.of(CustomWebViewActivity.class,
                CustomWebViewSecondActivity.class, DuoWangHeYiWebViewActivity.class)) {
            Intent intent = new Intent().putExtra("url", "http://example.org/page");
            intent.setClassName("com.briretia.weichat", screen.getName());
            WebView outside = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.mWebView);
            // A page outside the backend gets no android bridge.
            assertNull(shadowOf(outside).getJavascriptInterface("android"));

            android.app.Activity activity = Robolectric.buildActivity(screen, intent.putExtra("url", page)).setup().get();
            WebView web = activity.findViewById(R.id.mWebView);
            assertNotNull(shadowOf(web).getJavascriptInterface("android"));
            // Activities started during setup are cleared so the next one read is the one started
            // by the link.
            shadowOf(activity).clearNextStartedActivities();
            // An outside link is handed to the system as ACTION_VIEW while the WebView stays on
            // the backend page; a backend link is loaded in place.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/page");
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://example.org/page", view.getDataString());
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.baseUrl() + "h5_my_publish");
            assertEquals(backend.baseUrl() + "h5_my_publish", shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Calls the bridge as the WebView does: on its own thread, while the main thread runs. */
    public static Object onBridgeThread(WebView web, String name, Object... args) throws Exception {
        // The FutureTask captures the bridge's return value or exception, and get rethrows a
        // failure wrapped in ExecutionException.
        java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<>(() -> js(web, name, args));
        new Thread(call).start();
        // await polls isDone, so the main thread is not blocked in get while the bridge call may
        // still need it.
        await(call::isDone);
        return call.get();
    }

    /** The page at an https address of the backend stand-in, trusting its certificate. */
    public static String page(String url) throws Exception {
        javax.net.ssl.HttpsURLConnection connection = (javax.net.ssl.HttpsURLConnection) new java.net.URL(url).openConnection();
        // BackendServer.ssl() supplies the socket factory, so the backend's own certificate is
        // accepted for this one connection only.
        connection.setSSLSocketFactory(BackendServer.ssl().getSocketFactory());
        // try-with-resources closes the stream, and the whole body is decoded as UTF-8.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pollsAnOnlineOrderUntilItIsPaidThenClosesTheCashier() throws Exception {
        Finished subscriber = new Finished();
        // The subscriber records the WebViewActivityFinishBean posted when the payment completes;
        // it is unregistered in finally so later tests do not receive events.
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        try {
            // a service order's 去支付 opens the cashier, whose online payment opens the cashier's page over https
            CustomWebViewActivity cart = open(backend.baseUrl() + "h5_shopingcart?uid=" + USER_ID);
            // activityGetorderId with order number, amount and title starts the cashier, which is
            // then built from the intent the browser started.
            js(web(cart), "activityGetorderId", "S20260101001", "68.00", "上门家电清洗", "7");
            com.briretia.weichat.ui.groupBuying.CashierDeskActivity cashier = Robolectric.buildActivity(
                    com.briretia.weichat.ui.groupBuying.CashierDeskActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
            cashier.findViewById(R.id.rl_yeebao).performClick();
            cashier.findViewById(R.id.bt_order).performClick();
            // The cashier starts the payment page only after its order request returns, so the
            // test waits for a started activity.
            await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
            Intent pay = shadowOf(cashier).getNextStartedActivity();
            String shown = page(pay.getStringExtra("url"));
            // The page shows the order number, title and amount, and does not yet contain
            // yeepay_pay.
            assertTrue(shown.contains("S20260101001 上门家电清洗 68.00") && !shown.contains("yeepay_pay"));
            CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class, pay).setup().get();
            // Real time passes while the order is unpaid, then await runs once; the browser must
            // still be open at this point.
            Thread.sleep(5500);
            await(() -> true);
            assertTrue(!activity.isFinishing());
            // Posting the order number to yeepay_pay marks it paid; the response is closed so its
            // connection is released.
            okhttp3.Response paid = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url(backend.baseUrl() + "yeepay_pay").post(new okhttp3.FormBody.Builder()
                            .add("orderId", "S20260101001").build()).build()).execute();
            paid.close();
            // Once the paid state is seen, the browser finishes, the posted bean carries code 1
            // and the cashier has finished too.
            await(activity::isFinishing);
            assertEquals(1, subscriber.bean.getCode());
            assertTrue(cashier.isFinishing());
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void handlesWhatTheScannerReads() throws Exception {
        CustomWebViewActivity activity = open(backend.baseUrl() + "h5_my_address?uid=" + USER_ID);
        WebView web = web(activity);
        // requestQrCodeScan starts ScannerActivity for a result with picture scanning enabled; the
        // started intents are then cleared so later reads see only what each scan opens.
        js(web, "requestQrCodeScan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(com.example.qrcode.ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("is_enable_scan_from_pic", false));

        // a payment code: the shown amount moves from the payer to the user
        scan(activity, "28765432109876543210");
        // The code is used up and removed, and the balances move: 10086002 ends at 49 and USER_ID
        // at 11.
        await(() -> backend.table("paymentCodes").isEmpty());
        assertEquals(49.0, row(backend.table("balances"), "userId", "10086002").getDoubleValue("balance"), 0.001);
        assertEquals(11.0, row(backend.table("balances"), "userId", USER_ID).getDoubleValue("balance"), 0.001);
        await(() -> "成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // a group's code: the user joins and its chat opens
        scan(activity, "http://weichat.example/qr?action=group&shikuId=r1001");
        // The join is done when r1001 has two members; the chat opens later on the main looper, so
        // each poll idles it for 100 ms until an activity has been started.
        await(() -> row(backend.table("rooms"), "id", "r1001").getJSONArray("members").size() == 2);
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.briretia.weichat.ui.message.MucChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group chat is opened with the room's jid, jid1001, as its userId.
        assertEquals("jid1001", chat.getStringExtra("userId"));

        // a user's code opens the user; a link opens a new browser; other text goes to the page
        scan(activity, "action=user&shikuId=10086002");
        assertEquals("10086002", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
        scan(activity, "https://weichat.example/notice/7");
        assertEquals("https://weichat.example/notice/7", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        scan(activity, "SF1234 \"已签收\"");
        // Plain text is passed to the page's _logistics function as a quoted string with its own
        // quotes escaped: SF1234 "已签收" becomes "SF1234 \"已签收\"".
        assertEquals("javascript:_logistics(\"SF1234 \\\"已签收\\\"\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aScannedCodeWithAnIdButNoActionOpensNothing() throws Exception {
        CustomWebViewActivity activity = open(backend.baseUrl() + "h5_my_address?uid=" + USER_ID);
        js(web(activity), "requestQrCodeScan");
        shadowOf(activity).clearNextStartedActivities();
        scan(activity, "shikuId=10086002");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    public static void scan(android.app.Activity activity, String text) {
        // Delivers RESULT_OK with result_content as the answer to an earlier
        // startActivityForResult for ScannerActivity, so a test calls requestQrCodeScan before
        // scanning.
        shadowOf(activity).receiveResult(new Intent(activity, com.example.qrcode.ScannerActivity.class),
                android.app.Activity.RESULT_OK, new Intent().putExtra("result_content", text));
    }

    static JSONObject row(com.alibaba.fastjson.JSONArray table, String key, String value) {
        // Linear search that returns the first row whose key equals value as a string, or null
        // when none does; value must not be null.
        for (Object o : table) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Keeps only the last WebViewActivityFinishBean it received, and gets events only while
     * registered on the EventBus.
     */
    public static class Finished {
        com.briretia.weichat.bean.order.WebViewActivityFinishBean bean;

        @org.greenrobot.eventbus.Subscribe
        public void on(com.briretia.weichat.bean.order.WebViewActivityFinishBean bean) {
            this.bean = bean;
        }
    }

    @Test
    public void opensChatsCallsAndTheCashierForThePage() throws Exception {
        CustomWebViewActivity activity = open(backend.baseUrl() + "h5_shopingcart?uid=" + USER_ID, "extra", "1");
        WebView web = web(activity);
        assertEquals("1", js(web, "isSeller"));
        // toChat opens ChatActivity with a Friend named as given and saves that friend for
        // USER_ID.
        js(web, "toChat", "10086002", "李站长");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.briretia.weichat.ui.message.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("李站长", ((com.briretia.weichat.bean.Friend) chat.getSerializableExtra("friend")).getNickName());
        assertNotNull(com.briretia.weichat.db.dao.FriendDao.getInstance().getFriend(USER_ID, "10086002"));

        org.robolectric.shadows.ShadowApplication app = shadowOf(activity.getApplication());
        // Without CALL_PHONE the call first starts a permission request; after the grant, the
        // result with request code 1 dials tel:13800000002.
        js(web, "toCall", "13800000002");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        app.grantPermissions(android.Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CALL_PHONE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13800000002", shadowOf(activity).getNextStartedActivity().getDataString());

        // The cashier receives an OrderPayBean: the order number, 68.0 parsed from 68.00, and the
        // order type hystreamService.
        js(web, "activityGetorderId", "S20260101001", "68.00", "上门家电清洗", "7");
        com.briretia.weichat.bean.groupbuy.OrderPayBean order = (com.briretia.weichat.bean.groupbuy.OrderPayBean)
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("orderpay");
        assertEquals("S20260101001", order.getOrderNo());
        assertEquals(68.0, order.getToPaid(), 0.001);
        assertEquals("hystreamService", order.getOrderType());

        // share_goods builds share content with shareType 91 and goodsType share_goods_h5 for the
        // friend picker.
        js(web, "share_goods", "土鸡蛋", "g1", "http://img/1.jpg", "30", "40", "12", "100", "http://goods/1", "goods");
        JSONObject goods = JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("extra_share_content"));
        assertEquals(91, goods.getIntValue("shareType"));
        assertEquals("share_goods_h5", goods.getString("goodsType"));
        // With an empty second argument share_service starts nothing; with g2 it shares with
        // shareType 93.
        js(web, "share_service", "s1", "", "家政", "http://img/2.jpg", "保洁", "http://svc/2", "service");
        assertNull(shadowOf(activity).getNextStartedActivity());
        js(web, "share_service", "s1", "g2", "家政", "http://img/2.jpg", "保洁", "http://svc/2", "service");
        assertEquals(93, JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("extra_share_content")).getIntValue("shareType"));

        // reFreshOrder sends the OREDER_REFRESH broadcast, the first one sent in this test, and
        // activityFinish closes the browser.
        js(web, "reFreshOrder");
        js(web, "activityFinish");
        assertTrue(activity.isFinishing());
        assertEquals("OREDER_REFRESH", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void uploadsAPickedPictureForThePage() throws Exception {
        CustomWebViewActivity activity = open(backend.baseUrl() + "h5_my_publish?uid=" + USER_ID);
        WebView web = web(activity);
        // submitPicture with 1 opens a source dialog, and item 1 picks from the gallery with
        // ACTION_PICK.
        js(web, "submitPicture", 1);
        android.app.AlertDialog choose = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A five-byte file in the cache plays the picked photo; its size is checked again after
        // the upload.
        java.io.File photo = new java.io.File(activity.getCacheDir(), "photo.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file; copying the photo there gives the crop step its
        // result, which then arrives with no data intent.
        android.net.Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(photo.toPath(), new java.io.File(cropped.getPath()).toPath());
        shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, null);

        // After the upload the page is called through a JavaScript:_imgUrl url; its first quoted
        // string is the uploaded image's address, and its last argument repeats the 1 given to
        // submitPicture.
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("JavaScript:_imgUrl"));
        String imgUrl = shadowOf(web).getLastLoadedUrl().split("\"")[1];
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(",1)"));
        okhttp3.Response image = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(imgUrl).build()).execute();
        // The downloaded image has the five bytes written earlier, so the file went up unchanged.
        assertEquals(5, image.body().bytes().length);
    }

    @Test
    public void handsAPickedFileToThePageFileInput() {
        CustomWebViewActivity activity = open(backend.baseUrl() + "h5_my_publish?uid=" + USER_ID);
        final android.net.Uri[][] picked = {null};
        // The callback stores the chosen Uris in a one-element array, since a lambda can only
        // write through an effectively final holder.
        shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), value -> picked[0] = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/1")));
        // The result's data Uri reaches the page as the only element of the chosen array.
        assertEquals("content://media/external/images/1", picked[0][0].toString());
    }

    /**
     * Opens the title menu and clicks the item at index action; the tests use 0 to float, 1 and 3
     * to share, 5 to collect, 6 to find, 7 to copy, 8 to open outside, 9 for font size, 10 to
     * reload and 11 to report.
     */
    static void menu(CustomWebViewActivity activity, int action) {
        activity.findViewById(R.id.iv_title_right).performClick();
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(action);
    }

    @Test
    public void itsMenuCollectsReportsSharesAndSendsThePage() throws Exception {
        String url = backend.baseUrl() + "h5_my_publish?uid=" + USER_ID;
        CustomWebViewActivity activity = open(url);
        WebView web = web(activity);
        // The menu icon appears only after the page finishes, so onPageFinished is called by hand
        // and the looper idled.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_title_right).getVisibility());

        // Collecting the same page twice stores one row and answers 已收藏 the second time.
        menu(activity, 5);
        await(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(url, row(backend.table("collections"), "userId", USER_ID).getString("msg"));
        menu(activity, 5);
        await(() -> "已收藏".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.table("collections").size());
        menu(activity, 11);
        // Picking reason item 2 stores reason 3 for the page.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        await(() -> "投诉成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(3, row(backend.table("reports"), "webUrl", url).getIntValue("reason"));

        menu(activity, 3);
        await(() -> "分享失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // no share data from the page: the page's images are offered, and a link message goes to the chat
        menu(activity, 1);
        await(() -> "选择分享的图片".equals(String.valueOf(shadowOf(
                (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getTitle())));
        // The offered images come from the page, here its banner; picking one starts the chat with
        // 10010 and stores a type 82 message whose content holds the page url.
        assertEquals(backend.baseUrl() + "files/h5/banner.png", shadowOf(
                (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getItems()[0]);
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("10010", chat.getStringExtra("fromUserId"));
        com.briretia.weichat.bean.message.ChatMessage message = com.briretia.weichat.db.dao.ChatMessageDao.getInstance()
                .getMessages(USER_ID, "10010").get(0);
        assertEquals(82, message.getType());
        assertEquals(url, JSON.parseObject(message.getContent()).getString("url"));

        // share data set by the page goes to the friend picker
        js(web, "setShareData", "我的发布", "", "村里的新鲜事", url, "publish", true);
        menu(activity, 1);
        JSONObject shared = JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("extra_share_content"));
        // With share data set, item 1 goes to the friend picker with shareType 94 and the page's
        // title.
        assertEquals(94, shared.getIntValue("shareType"));
        assertEquals("我的发布", shared.getString("title"));
    }

    @Test
    public void itsMenuCopiesRefreshesSizesFindsAndOpensThePageOutside() throws Exception {
        String url = backend.baseUrl() + "h5_my_publish?uid=" + USER_ID;
        CustomWebViewActivity activity = open(url);
        WebView web = web(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Item 7 puts the url on the clipboard, and item 10 reloads the WebView once.
        menu(activity, 7);
        assertEquals(url, ((android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getText().toString());
        menu(activity, 10);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Font size is refused until the page calls canChangeFontSize with true; then the SeekBar
        // sets the zoom, with progress 3 giving 150.
        menu(activity, 9);
        assertEquals("当前页面不支持调整字体大小", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        js(web, "canChangeFontSize", true);
        menu(activity, 9);
        android.widget.SeekBar size = (android.widget.SeekBar) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
        size.setProgress(3);
        assertEquals(150, web.getSettings().getTextZoom());

        menu(activity, 6);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.briretia.weichat.view.MatchKeyWordEditDialog);

        menu(activity, 8);
        // Opening outside asks for confirmation; after the positive button and an idle looper, the
        // ACTION_VIEW for the url is started through the application.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent outside = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
    }

    @Test
    public void floatsThePageInABubbleThatReopensIt() {
        String url = backend.baseUrl() + "h5_my_check?uid=" + USER_ID;
        CustomWebViewActivity activity = open(url);
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), url);
        // Without overlay permission, floating asks first, and its confirm button opens the app
        // details settings for a result.
        menu(activity, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        try {
            menu(activity, 0);
            // With the permission, the static IS_FLOATING turns true, the browser finishes and
            // WindowShowService is started.
            assertTrue(CustomWebViewActivity.IS_FLOATING);
            assertTrue(activity.isFinishing());
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(com.briretia.weichat.view.window.WindowShowService.class.getName(), service.getComponent().getClassName());

            com.briretia.weichat.view.window.WindowShowService bubble =
                    Robolectric.buildService(com.briretia.weichat.view.window.WindowShowService.class, service).create().startCommand(0, 1).get();
            // The bubble is the last view the service added to the window manager; clicking it
            // reopens the url and clears IS_FLOATING.
            java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                    bubble.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
            android.view.View view = views.get(views.size() - 1);
            assertEquals("浮窗", ((android.widget.TextView) view).getText().toString());
            shadowOf(activity).clearNextStartedActivities();
            view.performClick();
            Intent reopen = shadowOf(bubble).getNextStartedActivity();
            assertEquals(url, reopen.getStringExtra("url"));
            assertTrue(!CustomWebViewActivity.IS_FLOATING);
        } finally {
            // The flag and the overlay setting are global, so both are reset even when an
            // assertion fails.
            CustomWebViewActivity.IS_FLOATING = false;
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        }
    }
}
