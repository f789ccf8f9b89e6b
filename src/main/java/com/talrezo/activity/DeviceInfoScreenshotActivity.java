/*
 * Shows the files in the app's pictures-directory screenshot folder in a two-column grid and lets
 * the user pick and delete them. initDate reads mList from disk and passes the same mList and
 * fileMap references to FileScreenshottAdapter. The adapter's add listener, the select-all icon
 * and deleteFile all edit fileMap, keyed by list position. The right title text toggles edit mode,
 * showing the checkboxes and select bar. Deleting removes picked files from disk and from mList,
 * refreshes the grid and posts a SytaliaDeleteFileEvent on the default EventBus.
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

public class DeviceInfoScreenshotActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitleCenter;
    private ImageView ivTitleLeft;
    private TextView mIvTitleRight;
    RecyclerView file_rv;
    FileScreenshottAdapter adapter;
    RelativeLayout select_rl;
    /**
     * Screenshot files in listFiles order; adapter positions are indexes into this list.
     */
    List<File> mList = new ArrayList<>();
    /**
     * Picked screenshots keyed by position in mList; a second put for a position overwrites the
     * first.
     */
    public HashMap<Integer, File> fileMap = new HashMap<>();
    ImageView select_all_iv, iv_warn_delete;
    /**
     * Tracks edit mode, during which checkboxes and the select bar are visible.
     */
    boolean isEdit = false;
    /**
     * Buffer refilled on every delete so the picked files survive the clearing of fileMap.
     */
    ArrayList<File> deletList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo_screenshot);
        initView();
        // Depends on initView having found file_rv, so the order of these two calls matters.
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
        File file1 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/" + Manager.packageName
                + "/" + Manager.file_shot);
        file1.exists();
        // Null when the folder does not exist or cannot be listed; the grid then starts empty.
        File[] files = file1.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                mList.add(files[i]);
            }
        }
        adapter = new FileScreenshottAdapter(this, mList,fileMap);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        SpaceItemDecoration decoration = new SpaceItemDecoration(20, 0, 20, 20);
        file_rv.addItemDecoration(decoration);
        file_rv.setLayoutManager(gridLayoutManager);
        // Checking a cell stores mList's file at that position; unchecking removes the position
        // key.
        adapter.setAddListner(new FileScreenshottAdapter.OnAddListner() {
            @Override
            public void add(boolean isadd, int position) {
                if (isadd){
                    fileMap.put(position,mList.get(position));
                }else {
                    // Removal happens only when the file is currently picked, so an unchecked cell
                    // stays unaffected.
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
        tvTitleCenter.setText("我的设备截屏");

        mIvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvTitleRight.setText("编辑");
        mIvTitleRight.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        mIvTitleRight.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Handles the back icon, delete icon, select-all icon and right title text, each
        // registered with this activity.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_warn_delete:
                deleteFile();
                break;
            case R.id.select_all_iv:
                // The selected flag on the icon reflects whether all files are picked; a tap flips
                // it and rebuilds fileMap.
                if (select_all_iv.isSelected()) {
                    isAllSelect(false);
                    select_all_iv.setSelected(false);
                } else {
                    isAllSelect(true);
                    select_all_iv.setSelected(true);
                }
                break;
            case R.id.tv_title_right:
                // Leaving edit mode shows "编辑" (Edit) and hides the controls while keeping
                // fileMap; entering shows "完成" (Done).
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
            // Uses positions 0..size-1 as keys; four screenshots give keys 0, 1, 2 and 3, the same
            // ones the add listener writes.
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

    private void deleteFile(){
        deletList.clear();
        // Copies picked files out first, since fileMap is cleared before mList is filtered.
        deletList.addAll(fileMap.values());
        for (int i = 0; i <deletList.size() ; i++) {
            File file = deletList.get(i);
            file.delete();
        }
        fileMap.clear();
        // Removes by path equality; later items shift to lower positions, which is why the
        // position-keyed map was emptied above.
        mList.removeAll(deletList);
        adapter.notifyDataSetChanged();
        // Posts the value 1 to EventBus subscribers, the same value the other two file screens
        // post.
        EventBus.getDefault().post(new SytaliaDeleteFileEvent(1));

    }
}
