/*
 * Android screen that lists three media folders (screenshots, recorded videos and pushed videos)
 * in a two-column grid and opens a matching detail screen when one is tapped. onCreate registers
 * with EventBus, builds the views and adapter, then fills the list. A delete-file event rebuilds
 * the list, and onDestroy unregisters from the bus. initView must run before initFile, because
 * initFile calls notifyDataSetChanged on the adapter that initView creates.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrezo.adapter.FileManagementAdapter;
import com.talrezo.adapter.SpaceItemDecoration;
import com.talrezo.bean.SytaliaDeleteFileEvent;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileManagementActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView file_rv;
    /**
     * initFile changes this list in place rather than replacing it, then notifies the adapter that
     * was built with it.
     */
    List<File> mList = new ArrayList<>();
    FileManagementAdapter adapter;

    /**
     * Titler部分
     */
    private ImageView ivTitleLeft;      //标题左边的按钮
    private TextView tvTitleCenter;     //标题
    private TextView mIvTitleRight;     //标题右边的按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_management);
        // Registered here and unregistered in onDestroy, so the bus stops delivering events once
        // the activity is destroyed.
        EventBus.getDefault().register(this);
        initView();
        // Runs after initView; calling it earlier would hit a null adapter.
        initFile();

    }

    /**
     * 初始化View
     */
    private void initView() {
        file_rv = (RecyclerView) findViewById(R.id.file_rv);
        initActionBar();
        adapter = new FileManagementAdapter(this, mList);
        // A span count of 2 lays the three folders out as two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FileManagementActivity.this, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(30, 0, 30, 30);
        file_rv.addItemDecoration(spaceItemDecoration);
        file_rv.setLayoutManager(gridLayoutManager);
        adapter.setOnItemClickListener(new FileManagementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // Only the type string picks the target screen; position is ignored, and any other
                // type string does nothing.
                if(type.equals("screenshot")){
                    Intent intent = new Intent(FileManagementActivity.this,DeviceInfoScreenshotActivity.class);
                    startActivity(intent);
                }else if(type.equals("recordvideo")){
                    Intent intent = new Intent(FileManagementActivity.this,DeviceInfoRecordvideoActivity.class);
                    startActivity(intent);
                }else if(type.equals("push")){
                    Intent intent = new Intent(FileManagementActivity.this,DeviceInfoPushActivity.class);
                    startActivity(intent);
                }
            }
        });
        file_rv.setAdapter(adapter);
    }

    /**
     * 初始化文件夹列表
     */
    private void initFile(){
        // Clearing first lets repeated calls from the delete event leave exactly three entries
        // instead of appending duplicates.
        mList.clear();
        // Screenshots sit under the app's external Pictures directory, while recordings and pushes
        // both sit under its Movies directory, separated by their last path segment.
        File createFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + Manager.packageName +"/"+ Manager.file_shot);
        File recordVideoFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + Manager.packageName +"/"+ Manager.file_rec);
        File pushFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + Manager.packageName +"/"+ Manager.file_push);
        if (createFile.exists()) {
        }

        if (recordVideoFile.exists()) {
        }
        if (pushFile.exists()) {
        }
        // All three folders are added whether or not they exist, in the order screenshot, record
        // and push, giving grid positions 0, 1 and 2.
        mList.add(createFile);
        mList.add(recordVideoFile);
        mList.add(pushFile);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化Actionbar
     */
    private void initActionBar() {
        // The system action bar is hidden; the title views from the layout stand in for it.
        getSupportActionBar().hide();
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("我的文件");
        mIvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvTitleRight.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        mIvTitleRight.setVisibility(View.VISIBLE);
    }

    /**
     * 删除文件后接收EventBus
     * @param SytaliaDeleteFileEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(SytaliaDeleteFileEvent SytaliaDeleteFileEvent) {
        // ThreadMode.MAIN delivers the event on the UI thread, so the list and adapter are only
        // touched there.
        initFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_left:
                // The left title button closes this screen.
                finish();
                break;
            default:
        }
    }

}
