/*
 * Checks the installed app version against a given version string, shows this dialog when the
 * given one is newer, and downloads the update package on a background thread once the user
 * confirms. The download thread writes the shared `progress` field and posts messages to
 * `mHandler`, which updates the bar on the UI thread and, at the end, hands the saved file path to
 * the listener. Network state comes from two sources, an app-wide observer and a connectivity
 * broadcast. Both update the prompt and the confirm button, and both restart the download when it
 * had already begun. `onCreate` makes those registrations and `onStop` undoes them.
 */
package com.briretia.weichat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.NetWorkObservable;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.AppDownLoadedListener;
import com.briretia.weichat.util.NetWorkStateReceiver;
import com.briretia.weichat.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateDialog extends Dialog {
    /**
     * Message codes for `mHandler`: one is a progress tick, the other is the end of the stream.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    private ProgressBar mProgress;
    private TextView speedTv;
    private LinearLayout bottomLayout;
    private TextView contentTv;
    private LinearLayout progressLl;
    private String androidExplain = "";

    private TextView tvTitle;
    private TextView tvEnter;
    private TextView tvCancel;

    /**
     * A percentage written by the download thread and read on the UI thread. The network callbacks
     * also read it, treating a value above zero as a sign that a download has already started.
     */
    private int progress;

    private Thread downLoadThread;

    private String savePath;
    private String saveFileName = savePath + "993861.apk";
    private boolean interceptFlag = false;
    private String netWorkType;

    Activity context;
    String updateUrl;
    String version;
    private AppDownLoadedListener listener;
    private View line;
    boolean isShowToas;

    /**
     * If `androidExplain` is empty it becomes "". The version check runs only when both `version`
     * and `updateUrl` are non-empty, so the dialog may show itself from inside this constructor.
     */
    public UpdateDialog(Activity context, String updateUrl, String version, AppDownLoadedListener listener, boolean isShowToas, String androidExplain) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.updateUrl = updateUrl;
        this.version = version;
        this.listener = listener;
        this.isShowToas = isShowToas;
        if (TextUtils.isEmpty(androidExplain)) {
            this.androidExplain = "";
        } else {
            this.androidExplain = androidExplain;
        }
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(updateUrl)) {
            checkUpdateInfo(version);
        }
    }

    @Override
    protected void onStop() {
        // Undoes the two registrations from `initNetBroadcast`. The receiver is set to null so a
        // later stop does not unregister it a second time.
        if (networkObserver != null) {
            MyApplication.getInstance().unregisterNetworkObserver(networkObserver);
        }
        if (netWorkStateReceiver != null) {
            context.unregisterReceiver(netWorkStateReceiver);
            netWorkStateReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dialog_update);
        // Back and outside touches cannot close the dialog, so the cancel button or a finished
        // download are the only ways out.
        setCancelable(false);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);
        progressLl = (LinearLayout) findViewById(R.id.progress_ll);
        progressLl.setVisibility(View.GONE);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        speedTv = (TextView) findViewById(R.id.speed_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        tvCancel = (TextView) findViewById(R.id.cancel_tv);
        tvEnter = (TextView) findViewById(R.id.enter_tv);
        line = (View) findViewById(R.id.line_view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The buttons are hidden before the download starts so confirm cannot be pressed again.
        // The failure path shows it again so the user can retry.
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressLl.setVisibility(View.VISIBLE);
                tvEnter.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                downloadApk();
            }
        });
        // Under the `forceUpdate` config the cancel button is hidden, which leaves the download as
        // the only exit.
        if (!CoreManager.requireConfig(MyApplication.getContext()).forceUpdate) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        initNetBroadcast();
    }

    @Override
    public void show() {
        super.show();
        // The title is set after `super.show()` because the first `show()` runs `onCreate`, and
        // that is where `tvTitle` is looked up.
        tvTitle.setText("软件版本更新");
    }

    private void downloadApk() {
        // The button and both network callbacks can call this method, so it returns early while a
        // download thread is still alive.
        if (downLoadThread != null && downLoadThread.isAlive()) {
            return;
        }
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 下载地址可能重定向，需跟随重定向
                Response response = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build()
                        .newCall(new Request.Builder().url(updateUrl).build()).execute();
                long length = response.body().contentLength();
                InputStream is = response.body().byteStream();
                File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The folder sits under the app's external downloads directory. `mkdir` creates
                // just this one last level.
                savePath = file.getAbsolutePath() + "/updatedemo/";
                File file1 = new File(savePath);
                if (!file1.exists()) {
                    file1.mkdir();
                }
                // The name is fixed, so each download overwrites the file left by the previous
                // one.
                saveFileName = savePath + "briretia.apk";
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    int numread = is.read(buffer);
                    count += numread;
                    // Example: with `count` at 512 and `length` at 2048, 512/2048 = 0.25, and 0.25
                    // × 100 gives 25.
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // The loop ends when `read` returns no bytes. The end message is posted only
                    // on this path, not when `interceptFlag` breaks the loop.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buffer, 0, numread);
                    if (interceptFlag) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                // The failure toast and the button change touch views, so they run on the UI
                // thread. Showing the confirm button again lets the user retry.
                context.runOnUiThread(() -> {
                    ToastUtils.showToast("下载失败！");
                    tvEnter.setVisibility(View.VISIBLE);
                });
            }
        }
    };

    /**
     * Created with no looper argument, so messages run on the looper of the thread that built the
     * dialog. Every view update from the download happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    speedTv.setText(progress + "%");
                    break;
                case DOWN_OVER:
                    // The listener gets the full saved path, and only then does the dialog close.
                    listener.onDownloaded(saveFileName);
                    dismiss();
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };
    NetWorkStateReceiver netWorkStateReceiver = null;

    private void initNetBroadcast() {
        MyApplication.getInstance().registerNetworkObserver(networkObserver);
        // The current state is applied at once, because the observer reports only later changes.
        getNetWorkType(MyApplication.getInstance().isNetworkActive());

        netWorkStateReceiver = new NetWorkStateReceiver();
        netWorkStateReceiver.setNetWorkStateListener(new NetWorkStateReceiver.NetWorkStateListener() {
            @Override
            public void workState(int type) {
                // Type 1 shows only the explanation. Type 2 adds a data-usage prompt. Any other
                // value shows the no-network text and hides confirm.
                if (type == 1) {
                    contentTv.setText(androidExplain);
                    // `downloadApk` ignores the call while its thread is alive. So this restarts a
                    // download only after an earlier one has stopped, and it writes the file again
                    // from its first byte.
                    if (progress > 0) {
                        downloadApk();
                    }

                } else if (type == 2) {
                    contentTv.setText(androidExplain + "您正在使用数据，如下载会消耗流量，是否下载？");
                    if (progress > 0) {
                        downloadApk();
                    }
                } else {
                    contentTv.setText("没有网络！");
                    tvEnter.setVisibility(View.GONE);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netWorkStateReceiver, filter);
    }


    /**
     * The observer may be called off the UI thread, so the view work is posted to it.
     */
    NetWorkObservable.NetworkObserver networkObserver = network -> {
        context.runOnUiThread(() -> {
            getNetWorkType(network);
        });
    };

    private void getNetWorkType(boolean isConnected) {
        // `contentTv` stays null until `onCreate`, so calls made before the dialog is built change
        // nothing.
        if (contentTv == null) {
            return;
        }
        if (isConnected) {
            // Confirm is shown for any connection. For a class other than "WIFI" or "4G", the text
            // is left as it was.
            tvEnter.setVisibility(View.VISIBLE);
            netWorkType = NetWorkObservable.getNetworkClass(context);
            if ("WIFI".equals(netWorkType)) {
                contentTv.setText(androidExplain);
                if (progress > 0) {
                    downloadApk();
                }
            } else if ("4G".equals(netWorkType)) {
                contentTv.setText(androidExplain + "您正在使用数据，如下载会消耗流量，是否下载？");
                if (progress > 0) {
                    downloadApk();
                }
            }
        } else {
            contentTv.setText("没有网络！");
            tvEnter.setVisibility(View.GONE);
        }
    }

    /**
     * 检测新版本
     */
    public void checkUpdateInfo(String version) {
        //获取当前版本号
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        // Dots are removed so the result can be compared with the dotless `version` string.
        String versionName = info.versionName.replaceAll("\\.", "");
        //比较版本
        // Both are digits without dots ("688" for 6.8.8), compared as numbers: the longer is the
        // greater, so "6100" (6.10.0) is newer than "688".
        if ((versionName.length() != version.length() ? versionName.length() - version.length() : versionName.compareTo(version)) >= 0) {
            // The "already latest" toast appears only when the caller asked for it, which keeps
            // silent checks quiet.
            if (isShowToas) {
                ToastUtils.showToast("当前已是最新版本！");
            }
        } else {
            show();
        }
    }
}
