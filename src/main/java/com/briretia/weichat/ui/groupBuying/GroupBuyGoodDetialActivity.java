/*
 * Shows one group-buy shelf item, requested by the intent's "id" extra, and fills the price,
 * stock, dates, banner, detail pictures and a share card from the reply. A Timer ticks once a
 * second into a main-thread handler, which counts recLen down by 1000 ms and shows the remaining
 * time. Buy and share stay unclickable until a good reply is stored in groupBuyGoods, because
 * toOrderConfirm and shareToFriend read it. The cart badge count is kept in the "ShoppingCart"
 * preferences and is raised locally after each successful add-to-cart call. From the share panel
 * the card's drawing cache can be saved as a JPEG, or the item can be sent to a chat friend; a
 * broadcast hides that panel.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.CustomViewHolder;
import com.briretia.weichat.adapter.ImageAdapter;
import com.briretia.weichat.bean.SKShareGoodsBean;
import com.briretia.weichat.bean.groupbuy.CommodityBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.bean.groupbuy.PreOrderBean;
import com.briretia.weichat.fragment.groupBuying.EventSend;
import com.briretia.weichat.fragment.groupBuying.EventShoppingCart;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.share.ShareGoodsNearChatFriend;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.MyCountDown;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.UiUtils;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.holder.HolderCreator;
import com.ms.banner.listener.OnBannerClickListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品详情界面
 */
public class GroupBuyGoodDetialActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTime;
    private View tvBuy, tvAddCart;
    private TextView tvTitle;
    private ImageView ivTitleLeft, ivHome, ivShare;
    private TextView tvName, tvPresaleTime, tvPickupTime, tvFinishTime2, tvPrice, tvOldPrice, tvGoodsAllNum, tvGoodsSaledNum,
            tvPresaleTime2, tvPickupTime2, tvProvider, tvSpec, tvBrand, tvOrigin, tvInventory;
    private LinearLayout llDetailPic, llCoutDown, llShareDetial, llShareToFried,
            llShareNeedSave, llDownload;
    private RelativeLayout rlToCart;
    private TextView tvBadge;
    private Banner mBanner;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> listTitles;
    private ImageAdapter imageAdapter;
    private LayoutInflater mInflater;
    /**
     * Set to this activity in onCreate; savePicture uses it for the content resolver and the
     * media-scanner broadcast.
     */
    private Context mCntext;

    private TextView tvShareCancel, tvShareUser, tvShareGoodsName, tvSharePrice, tvShareOldPrice;//分享用一些布局
    private ImageView ivAvatarImg, ivShareGoodsPic;
    private ScrollView svGoodsdetail;

    /**
     * Read from the intent extra "id" and sent as the shelfId parameter by both the detail request
     * and the add-to-cart request.
     */
    private String shelfId;
    /**
     * Null until a reply with result code 1 and data arrives. toOrderConfirm and shareToFriend
     * dereference it, which is why their buttons start out unclickable.
     */
    private GroupBuyGoods groupBuyGoods;

    /**
     * Runs task on its own thread and is cancelled in onDestroy so that no ticks outlive the
     * screen.
     */
    Timer timer = new Timer();

    //商品下架倒计时
    private long recLen = 1L;
    /**
     * Runs on the Timer thread, so it touches no views and only posts a what=1 message for the
     * handler to process on the main thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            Log.e("recLen", recLen + "");
            System.gc();
        }
    };
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and may update tvTime. Example: leftTime 2500 is shown as 1500 and then 500; the next tick
     * gives -500, which is clamped to 0, and the task is cancelled, so the display stops at zero.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recLen = recLen - 1000L;
                if (recLen < 0L) {
                    recLen = 0L;
                    task.cancel();
                }
                String gapTime = MyCountDown.getGapTime(recLen);
                tvTime.setText(gapTime);
            }
        }
    };


    private Handler mDownLoadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy_gooddetial);
        mCntext = this;
        mInflater = LayoutInflater.from(this);
        initUI();
        initEvent();
        initData();

    }

    private void initUI() {
        findView();
        initActionbar();
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvBuy.setClickable(false);//未获得数据时，设置不可点击
        tvAddCart.setOnClickListener(this);

        ivHome.setOnClickListener(this);
        rlToCart.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivShare.setClickable(false);//未获得数据时，设置不可点击
        tvShareCancel.setOnClickListener(this);
        llShareToFried.setOnClickListener(this);
        llDownload.setOnClickListener(this);

        //注册广播
        registerReceiver(mShareBroadCast, new IntentFilter("com.briretia.weichat.action.finish_activity"));
    }

    private void initData() {
        // Dismissed in both onResponse and onError, so it closes whether or not the request
        // succeeds.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        getIntent();
        shelfId = getIntent().getStringExtra("id");
        String access_token = coreManager.getSelfStatus().accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("shelfId", shelfId);

        // GET request carrying the access token and shelf id; the reply is parsed into
        // GroupBuyGoods.
        HttpUtils.get().url(coreManager.getConfig().GET_COMMODITYDETIAL).params(params).build().execute(new BaseCallback<GroupBuyGoods>(GroupBuyGoods.class) {


            @Override
            public void onResponse(ObjectResult<GroupBuyGoods> result) {
                DialogHelper.dismissProgressDialog();
                // A reply landing after the screen was left is dropped: its timer is cancelled
                // and Glide refuses a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                // Only result code 1 with non-null data counts as success. Otherwise the server's
                // message, or a generic error, is shown, and groupBuyGoods stays null so buy and
                // share remain disabled.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    groupBuyGoods = result.getData();
                    showData(groupBuyGoods);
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
                // A network failure only shows a toast. Nothing is retried, and the buttons stay
                // disabled.
                DialogHelper.dismissProgressDialog();
                ToastUtil.showNetError(mContext);

            }
        });
    }

    private void findView() {
        mBanner = (Banner) findViewById(R.id.banner);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvBuy = (View) findViewById(R.id.tv_buy);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);

        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvAddCart = (View) findViewById(R.id.tv_addcart);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvGoodsSaledNum = (TextView) findViewById(R.id.goods_salenum_tv);
        tvGoodsAllNum = (TextView) findViewById(R.id.goods_allnum_tv);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvInventory = (TextView) findViewById(R.id.tv_inventory);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPresaleTime = (TextView) findViewById(R.id.tv_presale_time);
        tvFinishTime2 = (TextView) findViewById(R.id.tv_finishtime2);
        tvPickupTime = (TextView) findViewById(R.id.tv_pickup_time);

        tvPresaleTime2 = (TextView) findViewById(R.id.tv_presale_time2);
        tvPickupTime2 = (TextView) findViewById(R.id.tv_pickup_time2);
        tvProvider = (TextView) findViewById(R.id.tv_provider);
        tvSpec = (TextView) findViewById(R.id.tv_spec);
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvOrigin = (TextView) findViewById(R.id.tv_origin);
        llDetailPic = (LinearLayout) findViewById(R.id.ll_detail_pic);

        ivHome = (ImageView) findViewById(R.id.iv_home);
        rlToCart = (RelativeLayout) findViewById(R.id.rl_tocart);
        tvBadge = (TextView) findViewById(R.id.txt_badge);

        llCoutDown = (LinearLayout) findViewById(R.id.ll_coutdown);
        llShareDetial = (LinearLayout) findViewById(R.id.ll_share_detial);
        llShareToFried = (LinearLayout) findViewById(R.id.ll_share_tofriend);
        llShareNeedSave = (LinearLayout) findViewById(R.id.ll_share_needsave);
        llDownload = (LinearLayout) findViewById(R.id.ll_download);

        tvShareCancel = (TextView) findViewById(R.id.tv_share_cancel);

        //分享布局
        tvShareUser = (TextView) findViewById(R.id.tv_share_user);
        ivAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        ivShareGoodsPic = (ImageView) findViewById(R.id.iv_share_goodspic);
        tvSharePrice = (TextView) findViewById(R.id.tv_share_price);
        tvShareOldPrice = (TextView) findViewById(R.id.tv_share_oldprice);
        tvShareGoodsName = (TextView) findViewById(R.id.tv_share_goodsname);

        svGoodsdetail = (ScrollView) findViewById(R.id.sv_goodsdetail);

    }


    private void initActionbar() {
        // The layout supplies its own title bar (tv_title_center and the back arrow), so the
        // action bar is hidden.
        getSupportActionBar().hide();
        tvTitle.setText("商品详情");
    }

    private void showData(GroupBuyGoods data) {
        //购物车数量显示
        CommonSp commonSp = new CommonSp(this, "ShoppingCart");
        int shoppingCartNum = commonSp.getValue("ShoppingCartNum", 0);
        UiUtils.updateNum(tvBadge, shoppingCartNum);

        CommodityBean bean = data.getCommodity();
        long leftTime = data.getLeftTime();
        Log.e("leftTime", leftTime + "++++++++++++");
        // A negative leftTime skips the countdown and leaves the row as the layout defines it.
        if (leftTime >= 0) {
            recLen = leftTime;
            // First tick after 100 ms, then one every 1000 ms. A TimerTask can be scheduled only
            // once, so showData must run at most once per activity.
            timer.schedule(task, 100, 1000);
            llCoutDown.setVisibility(View.VISIBLE);
        }
        initBanner(bean.getPic());

        tvPrice.setText("" + bean.getSellPrice());
        tvOldPrice.setText("¥" + bean.getInitPrice());
        tvOldPrice.getPaint().setAntiAlias(true);//抗锯齿
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

        int totalNum = data.getShelf().getTotalNum();
        int totallimit = data.getShelf().getTotalLimit();
        // Remaining stock is the limit minus the sold count. Example: limit 50 and 48 sold shows
        // 48 sold and 2 left, marked "有货"; at 50 or more sold the result is zero or negative,
        // marked "无货".
        int canBuyNum = totallimit - totalNum;
        tvGoodsSaledNum.setText("" + totalNum);
        tvGoodsAllNum.setText("" + canBuyNum);
        if (canBuyNum > 0) {
            tvInventory.setText("有货");
        } else {
            tvInventory.setText("无货");
        }

        tvName.setText(bean.getName());

        //时间
        long statrtTime = data.getShelf().getPresaleTime();
        long endTime = data.getShelf().getClosingTime();
        long pickupTime = data.getShelf().getPickupTime();
        String strStartTtime = DateUtils.times_m_d(statrtTime);
        String strEndTime = DateUtils.times_m_d(endTime);
        String strPickupTime = DateUtils.times_m_d(pickupTime);

        tvPresaleTime.setText("预售时间：" + strStartTtime);
        tvPickupTime.setText("提货时间：" + strPickupTime);

        tvPresaleTime2.setText(strStartTtime);
        tvPickupTime2.setText(strPickupTime);
        tvFinishTime2.setText(strEndTime);

        tvProvider.setText("供应商：" + bean.getProvider());
        tvSpec.setText("规格：" + bean.getSpec());
        tvBrand.setText("品牌：" + bean.getBrand());
        tvOrigin.setText("产地：" + bean.getOrigin());

        List<String> detailPicList = bean.getDetailPic();
        showDetailPicList(detailPicList);

        // Fills the share card from the same reply, so its price and name match the page.
        initShareUI(data);

        //数据加载成功后，可点击购买
        tvBuy.setClickable(true);
        ivShare.setClickable(true);

        //移动到顶部
        svGoodsdetail.smoothScrollTo(0, 0);
    }


    /**
     * 添加商品详情图片
     *
     * @param detailPicList
     */
    private void showDetailPicList(List<String> detailPicList) {
        // A null or empty list adds nothing. Each call appends views and does not remove earlier
        // children. Items are inflated with attachToRoot false and then added explicitly, which
        // keeps llDetailPic's layout parameters.
        if (detailPicList != null && detailPicList.size() >= 1) {
            for (int i = 0; i < detailPicList.size(); i++) {
                View view = mInflater.inflate(R.layout.item_image_goodsdetail, llDetailPic, false);
                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                Glide.with(mContext)
                        .load(detailPicList.get(i))
                        .dontAnimate()
                        .centerCrop()
                        .into(iv);
                llDetailPic.addView(view);
            }
        }
    }

    /**
     * 分享ui数据
     *
     * @param data
     */
    private void initShareUI(GroupBuyGoods data) {
        CommodityBean bean = data.getCommodity();
        // The card shows the signed-in user's avatar and nickname, not the seller's.
        AvatarHelper.getInstance().displayAvatar(coreManager.getSelf().getUserId(), ivAvatarImg, false);

        tvShareUser.setText(coreManager.getSelf().getNickName() + "分享好货");

        Glide.with(this)
                .load(bean.getPic())
                .dontAnimate()
                .error(R.drawable.image_download_fail_icon)
                .into(ivShareGoodsPic);
        tvShareGoodsName.setText(bean.getName());
        tvSharePrice.setText("" + bean.getSellPrice());
        tvShareOldPrice.setText("¥" + bean.getInitPrice());
        tvShareOldPrice.getPaint().setAntiAlias(true);//抗锯齿
        tvShareOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

        // Because the cache stays enabled, getDrawingCache in downloadToLocal can rebuild it even
        // after an earlier save has destroyed it.
        llShareNeedSave.setDrawingCacheEnabled(true);
        llShareNeedSave.buildDrawingCache();
    }

    /**
     * 初始化轮播
     */
    private void initBanner(String pic) {
        //轮播图数据设置
        ArrayList<String> imagePaths = new ArrayList<>();
        // The banner gets a single page holding the main picture; its click listener does nothing.
        imagePaths.add(pic);

        mBanner.setAutoPlay(true)//自动轮播
                .setPages(imagePaths, new HolderCreator<BannerViewHolder>() {

                    @Override
                    public BannerViewHolder createViewHolder() {
                        return new CustomViewHolder();
                    }

                })

                .setDelayTime(2000)  //设置轮播时间
                .setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                    }

                })   //设置点击监听
                .start();
    }

    @Override
    public void onDestroy() {
        // Undoes what initEvent and showData started: the receiver registration and the countdown
        // timer thread.
        super.onDestroy();
        unregisterReceiver(mShareBroadCast);
        //清除定时器
        if (timer != null) {
            timer.cancel();
        }
    }

    private void toOrderConfirm() {
        // Builds a one-item pre-order with quantity 1 and type 1, where the pay and total prices
        // both equal the single sell price. setNum(1) changes the held groupBuyGoods itself.
        // PreOrderBean must be Serializable or Parcelable to travel as an intent extra.
        PreOrderBean preOrderBean = new PreOrderBean();
        ArrayList<GroupBuyGoods> list = new ArrayList<GroupBuyGoods>();
        groupBuyGoods.setNum(1);
        list.add(groupBuyGoods);
        preOrderBean.setGroupBuyGoodslist(list);
        preOrderBean.setCommodityNum(1);
        preOrderBean.setCommodityType(1);
        preOrderBean.setNeedPayPrice("" + groupBuyGoods.getCommodity().getSellPrice());
        preOrderBean.setTotalPrice("" + groupBuyGoods.getCommodity().getSellPrice());

        Intent intent = new Intent(this, GoodsOrderConfirmActivity.class);
        intent.putExtra("preOrder", preOrderBean);
        startActivity(intent);
    }


    /**
     * Adds one unit of the current shelf item. The badge is raised by one locally instead of being
     * read back from the server.
     */
    private void addToCart() {
        String access_token = coreManager.getSelfStatus().accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("shelfId", shelfId);
        params.put("num", 1 + "");
        HttpUtils.get().url(coreManager.getConfig().ADD_GOODS)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Posted before the result is checked, and again in onError, so
                        // subscribers receive it whether or not the add succeeded.
                        EventBus.getDefault().post(new EventSend("OO"));
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, R.string.tip_addgoods_sucess);
                            // Read, add one, write back. Example: a stored 3 becomes 4, the badge
                            // shows 4, and an EventShoppingCart carrying 4 and 0 is posted.
                            CommonSp commonSp = new CommonSp(GroupBuyGoodDetialActivity.this, "ShoppingCart");
                            int shoppingCartNum = commonSp.getValue("ShoppingCartNum", 0);
                            shoppingCartNum = shoppingCartNum + 1;
                            commonSp.setValue("ShoppingCartNum", shoppingCartNum);

                            UiUtils.updateNum(tvBadge, shoppingCartNum);

                            //购物车数量同步
                            EventBus.getDefault().post(new EventShoppingCart(commonSp.getValue("ShoppingCartNum", 0), 0));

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
                        EventBus.getDefault().post(new EventSend("OO"));
                        ToastUtil.showNetError(mContext);
                    }
                });
    }


    private void toGroupHome() {
        Intent intent = new Intent(this, GroupBuyingMainActivity.class);
        // GroupBuyingMainActivity is opened with action 1 here and action 2 in toGroupCart.
        intent.putExtra("action", 1);
        startActivity(intent);
    }


    private void toGroupCart() {
        Intent intent = new Intent(this, GroupBuyingMainActivity.class);
        intent.putExtra("action", 2);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Every id handled here has its listener set in initEvent; a new button needs both a case
        // here and a setOnClickListener call there.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_buy:
                toOrderConfirm();
                break;
            case R.id.tv_addcart:
                addToCart();
                break;
            case R.id.iv_home:
                toGroupHome();
                break;
            case R.id.rl_tocart:
                toGroupCart();
                break;
            case R.id.iv_share:
                showShare(true);
                break;
            case R.id.tv_share_cancel:
                showShare(false);
                break;
            case R.id.ll_download:
                downloadToLocal();
                break;
            case R.id.ll_share_tofriend:
                shareToFriend();
                break;
            default:
                break;

        }
    }

    /**
     * 下载到本地
     */
    private void downloadToLocal() {
        // Posted 100 ms later on the main thread. The card is read from its drawing cache, named
        // after the current time in milliseconds (a time of 1234567 gives "1234567.jpg"), saved,
        // and its cache is then destroyed.
        mDownLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap needSaveBitmap = llShareNeedSave.getDrawingCache();
                String fileName = new Date().getTime() + ".jpg";
                savePicture(needSaveBitmap, fileName);
                llShareNeedSave.destroyDrawingCache();
            }
        }, 100);
    }


    /**
     * 保存图片到指定的文件
     *
     * @param bmp
     * @param fileName
     */
    public void savePicture(final Bitmap bmp, String fileName) {
        // Runs on the main thread, including the file I/O. A null bitmap closes the dialog and
        // returns without a toast.
        DialogHelper.showMessageProgressDialog(this, "保存中，请稍后");
        Log.i("xing", "savePicture: ------------------------");
        if (bmp == null) {
            Log.i("xing", "savePicture: ------------------图片为空------");
            DialogHelper.dismissProgressDialog();
            return;
        }
        // Saves into an "imagesave" folder at the root of external storage, creating it when
        // absent.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/imagesave");//下面就是对于文件夹的保存了

        Log.e("foder:", appDir.getAbsolutePath());

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName);

        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so an existing file with the same name is
            // overwritten.
            fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Written as JPEG at quality 90; closing bos also closes fos.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            // On an I/O error the method returns here, before the gallery insert and scan.
            e.printStackTrace();
            Toast.makeText(this, "保存失败!", Toast.LENGTH_SHORT).show();
            DialogHelper.dismissProgressDialog();
            return;
        }
        //通知图库更新
        try {
            // Adds a copy of the saved image to MediaStore. If that fails, the error is only
            // logged and the method still reports success.
            MediaStore.Images.Media.insertImage(mCntext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        mCntext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();

        DialogHelper.dismissProgressDialog();
    }

    /**
     * 分享到心心友人
     */
    private void shareToFriend() {
        SKShareGoodsBean shareGoodsBean = new SKShareGoodsBean();

        String goodsname = groupBuyGoods.getCommodity().getName();
        // This local shelfId shadows the field and comes from the server's shelf data rather than
        // from the intent.
        String shelfId = groupBuyGoods.getShelf().getId();
        String imageUrl = groupBuyGoods.getCommodity().getPic();
        double price = groupBuyGoods.getCommodity().getSellPrice();
        double oldPrice = groupBuyGoods.getCommodity().getInitPrice();
        int saledNum = groupBuyGoods.getShelf().getTotalNum();
        int totalNum = groupBuyGoods.getShelf().getTotalLimit();

        // The share is aborted with a toast if the name, picture URL or shelf id is empty.
        if (TextUtils.isEmpty(goodsname) || TextUtils.isEmpty(imageUrl)||TextUtils.isEmpty(shelfId)) {
            ToastUtil.showToast(this, "数据异常，请稍后再试");
            return;
        }
        shareGoodsBean.setId(shelfId);
        shareGoodsBean.setGoodsname(goodsname);

        shareGoodsBean.setImageUrl(imageUrl);

        // Prices are formatted by double concatenation, so 9.9 becomes "9.9" and 10 becomes
        // "10.0".
        shareGoodsBean.setPrice(price + "");
        shareGoodsBean.setOldprice(oldPrice + "");

        shareGoodsBean.setSaledNum(saledNum + "");
        shareGoodsBean.setTotalNum(totalNum + "");
        shareGoodsBean.setModule("心心团购");
        shareGoodsBean.setGoodsType("share_goods");
        shareGoodsBean.setShareType(91);
        // The bean is sent to the chat-friend picker as a JSON string in the "extra_share_content"
        // extra, with share type 91 and goods type "share_goods".
        String shareContent = JSONObject.toJSONString(shareGoodsBean);
        Intent intent = new Intent(this, ShareGoodsNearChatFriend.class);
        intent.putExtra("extra_share_content", shareContent);
        startActivity(intent);

    }

    /**
     * 广播接受者 收到结束广播时隐藏分享布局
     */
    private BroadcastReceiver mShareBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter allows only this one, then hides the
            // share panel if it has been found.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.briretia.weichat.action.finish_activity")) {
                if (llShareDetial != null) {
                    llShareDetial.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Only toggles the panel's visibility; the card content is filled once, by initShareUI.
     */
    private void showShare(boolean isShow) {
        if (isShow) {
            llShareDetial.setVisibility(View.VISIBLE);
        } else {
            llShareDetial.setVisibility(View.GONE);
        }
    }
}
