/*
 * Shows the files in the app's movies-directory push folder in a two-column grid and lets the user
 * pick and delete them. initDate reads mList from disk and hands the same mList and fileMap
 * references to FilePushAdapter. The adapter's add listener, the select-all icon and deleteFile
 * all edit fileMap, keyed by list position. The right title text toggles edit mode, which shows
 * the checkboxes and the select bar. Deleting removes the picked files from disk and from mList,
 * then posts a SytaliaDeleteFileEvent on the default EventBus.
 */
package com.talrezo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrezo.adapter.FilePushAdapter;
import com.talrezo.adapter.FileScreenshottAdapter;
import com.talrezo.adapter.SpaceItemDecoration;
import com.talrezo.bean.SytaliaDeleteFileEvent;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoPushActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitleCenter;
    private ImageView ivTitleLeft;
    private TextView mIvTitleRight;
    RecyclerView file_rv;
    FilePushAdapter adapter;
    RelativeLayout select_rl;
    /**
     * Files shown in the grid, in the order listFiles returned them; adapter positions index into
     * this list.
     */
    List<File> mList = new ArrayList<>();
    /**
     * Picked files keyed by their position in mList; a repeated position just replaces its entry,
     * so each position appears at most once.
     */
    public HashMap<Integer, File> fileMap = new HashMap<>();
    ImageView select_all_iv, iv_warn_delete;
    /**
     * True while checkboxes and the select bar are showing; only the right title text flips it.
     */
    boolean isEdit = false;
    /**
     * Scratch list reused by every delete; it holds a copy of the picked files so mList can still
     * be filtered after fileMap is cleared.
     */
    ArrayList<File> deletList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo_screenshot);
        // initView must run first, because initDate attaches the adapter to the file_rv found
        // there.
        initView();
        initDate();
    }

    private void initView() {
        file_rv = findViewById(R.id.file_rv);
        select_rl = findViewById(R.id.select_rl);
        select_all_iv = findViewById(R.id.select_all_iv);
        iv_warn_delete = findViewById(R.id.iv_warn_delete);
        select_rl.setVisibility(View.GONE);
        iv_warn_delete.setOnClickListener(this);
        select_all_iv.setOnClickListener(this);
        initActionBar();

    }

    private void initDate() {
        File file1 = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath() + "/" + Manager.packageName + "/" + Manager.file_push);
        file1.exists();
        // listFiles returns null when the folder is missing or unreadable, so an absent folder
        // just leaves the grid empty.
        File[] files = file1.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                mList.add(files[i]);
            }
        }
        adapter = new FilePushAdapter(this, mList, fileMap);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        SpaceItemDecoration decoration = new SpaceItemDecoration(20, 0, 20, 20);
        file_rv.addItemDecoration(decoration);
        file_rv.setLayoutManager(gridLayoutManager);
        // The adapter reports each check change with its position; checking stores mList's file
        // under that position, unchecking removes the key.
        adapter.setAddListner(new FileScreenshottAdapter.OnAddListner() {
            @Override
            public void add(boolean isadd, int position) {
                if (isadd) {
                    fileMap.put(position, mList.get(position));
                } else {
                    // The key is removed only when that file is among the picked values, so
                    // unchecking an unpicked item changes nothing.
                    if (fileMap.containsValue(mList.get(position))) {// 该文件已被选中
                        fileMap.remove(position);
                    }
                }
            }
        });
        file_rv.setAdapter(adapter);
    }

    private void initActionBar() {
        // 隐藏原生标题栏
        getSupportActionBar().hide();
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("我的设备告警视频");

        mIvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvTitleRight.setText("编辑");
        mIvTitleRight.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        mIvTitleRight.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Routes taps from the back icon, delete icon, select-all icon and right title text, all
        // registered with this activity as listener.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_warn_delete:
                deleteFile();
                break;
            case R.id.select_all_iv:
                // The icon's selected flag tracks whether everything is picked; each tap flips it
                // and rebuilds fileMap to match.
                if (select_all_iv.isSelected()) {
                    isAllSelect(false);
                    select_all_iv.setSelected(false);
                } else {
                    isAllSelect(true);
                    select_all_iv.setSelected(true);
                }
                break;
            case R.id.tv_title_right:
                // Leaving edit mode ("编辑", Edit) hides the checkboxes and bar but leaves fileMap
                // unchanged; entering shows "完成" (Done).
                if (isEdit) {
                    isEdit = !isEdit;
                    mIvTitleRight.setText("编辑");
                    adapter.setIsVisiBel(false);
                    select_rl.setVisibility(View.GONE);
                } else {
                    isEdit = !isEdit;
                    mIvTitleRight.setText("完成");
                    adapter.setIsVisiBel(true);
                    select_rl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 全选或全部取消选择
     */
    private void isAllSelect(boolean isAllSelect) {
        if (isAllSelect) {
            fileMap.clear();
            // Keys run 0..size-1, the same keys the add listener uses; with three files the map
            // becomes 0, 1 and 2 pointing at those files.
            for (int i = 0; i < mList.size(); i++) {
                fileMap.put(i, mList.get(i));
            }
        } else {
            fileMap.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteFile() {
        deletList.clear();
        // Copying the values first keeps the files known after fileMap is cleared.
        deletList.addAll(fileMap.values());
        for (int i = 0; i < deletList.size(); i++) {
            File file = deletList.get(i);
            file.delete();
        }
        fileMap.clear();
        // File equality compares paths, so removeAll drops each picked entry; later entries shift
        // down, which is why fileMap was cleared rather than kept with old positions.
        mList.removeAll(deletList);
        adapter.notifyDataSetChanged();
        // Notifies EventBus subscribers that files were deleted, with the same value 1 all three
        // file screens send.
        EventBus.getDefault().post(new SytaliaDeleteFileEvent(1));

    }
}
