/*
 * Shows the files in the app's movies-directory recording folder in a two-column grid, reusing the
 * screenshot layout, and lets the user pick and delete them. initDate reads mList from disk and
 * passes the same mList and fileMap references to FileRecordvideoAdapter, which reports checks
 * through FileScreenshottAdapter's listener interface. The add listener, the select-all icon and
 * deleteFile all edit fileMap by list position. The right title text toggles edit mode. Deleting
 * removes picked files from disk and from mList, then posts a SytaliaDeleteFileEvent on the
 * default EventBus.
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

import com.talrezo.adapter.FileRecordvideoAdapter;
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

public class DeviceInfoRecordvideoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitleCenter;
    private ImageView ivTitleLeft;
    private TextView mIvTitleRight;
    RecyclerView file_rv;
    FileRecordvideoAdapter adapter;
    RelativeLayout select_rl;
    /**
     * Recorded files in listFiles order; every position the adapter reports is an index into this
     * list.
     */
    List<File> mList = new ArrayList<>();
    /**
     * Selection map from mList position to file; put on an existing position replaces it, so no
     * position is listed twice.
     */
    public HashMap<Integer, File> fileMap = new HashMap<>();
    ImageView select_all_iv, iv_warn_delete;
    /**
     * Edit-mode flag; true means checkboxes and the select bar are visible.
     */
    boolean isEdit = false;
    /**
     * Reused buffer for deleteFile, filled from fileMap before that map is cleared.
     */
    ArrayList<File> deletList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo_screenshot);
        initView();
        // Runs after initView because it needs file_rv, which initView looks up.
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
                .getAbsolutePath() + "/" + Manager.packageName + "/" + Manager.file_rec);
        file1.exists();
        // A missing or unreadable folder gives null here and leaves mList empty rather than
        // failing.
        File[] files = file1.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                mList.add(files[i]);
            }
        }
        adapter = new FileRecordvideoAdapter(this, mList, fileMap);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        SpaceItemDecoration decoration = new SpaceItemDecoration(20, 0, 20, 20);
        file_rv.addItemDecoration(decoration);
        file_rv.setLayoutManager(gridLayoutManager);
        // Each check change arrives with its adapter position: checking records mList's file under
        // that key, unchecking drops the key.
        adapter.setAddListner(new FileScreenshottAdapter.OnAddListner() {
            @Override
            public void add(boolean isadd, int position) {
                if (isadd) {
                    fileMap.put(position, mList.get(position));
                } else {
                    // Skips the removal when the file is not among the picked values, so
                    // unchecking an unpicked cell is a no-op.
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
        tvTitleCenter.setText("我的设备录像");

        mIvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvTitleRight.setText("编辑");
        mIvTitleRight.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        mIvTitleRight.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // One handler serves the back icon, delete icon, select-all icon and right title text.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_warn_delete:
                deleteFile();
                break;
            case R.id.select_all_iv:
                // The icon's selected state says whether all files are picked; a tap inverts both
                // it and fileMap.
                if (select_all_iv.isSelected()) {
                    isAllSelect(false);
                    select_all_iv.setSelected(false);
                } else {
                    isAllSelect(true);
                    select_all_iv.setSelected(true);
                }
                break;
            case R.id.tv_title_right:
                // Switching off edit mode restores "编辑" (Edit) and hides the controls without
                // clearing fileMap; switching on shows "完成" (Done).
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
            // Fills keys 0 through size-1; for two files that is 0 and 1, matching what the add
            // listener stores.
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
        // Snapshot of the picked files, needed because fileMap is emptied before mList is
        // filtered.
        deletList.addAll(fileMap.values());
        for (int i = 0; i < deletList.size(); i++) {
            File file = deletList.get(i);
            file.delete();
        }
        fileMap.clear();
        // Matches by file path; removing entries shifts later positions, so the position-keyed map
        // had to be emptied first.
        mList.removeAll(deletList);
        adapter.notifyDataSetChanged();
        // Sends the value 1 to EventBus subscribers after the delete, as the other two file
        // screens do.
        EventBus.getDefault().post(new SytaliaDeleteFileEvent(1));

    }
}
