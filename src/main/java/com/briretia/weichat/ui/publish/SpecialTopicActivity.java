/*
 * Shows a topic list screen with four tabs, all, unpublished, published and cancelled, each backed
 * by its own fragment in the R.id.content container. Tapping a tab runs one transaction that hides
 * every fragment created so far, then adds the chosen one under its tag on first use or shows it
 * otherwise, and marks only its tab as selected. On recreation the fragments are looked up by tag
 * before the first switch, so they are reused instead of added again. The all tab opens first.
 */
package com.briretia.weichat.ui.publish;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.fragment.publish.AllSpecialTopicFragMent;
import com.briretia.weichat.fragment.publish.AlreadyPublishTopicFragMent;
import com.briretia.weichat.fragment.publish.CancelTopicFragMent;
import com.briretia.weichat.fragment.publish.UnpublishedTopicFragMent;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.KeyboardUtils;

public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {
    private TextView all_tv;
    private TextView unpublished_tv;
    private TextView already_publish_tv;
    private TextView cancel_tv;
    private FrameLayout content;
    boolean isClikeHome;
    private FragmentTransaction transaction;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic);
        // initView must run before the first changeFragment call, because select() uses the tab
        // views it finds.
        initView();
        initActionBar();
        // After recreation the fragment manager has already restored the fragments, so the fields
        // are refilled by tag; without this, changeFragment would add a second fragment under the
        // same tag on top of the restored one.
        if (savedInstanceState != null) {
            allSpecialTopicFragMent = (AllSpecialTopicFragMent) getSupportFragmentManager().findFragmentByTag("all");
            unpublishedTopicFragMent = (UnpublishedTopicFragMent) getSupportFragmentManager().findFragmentByTag("unpublished");
            alreadyPublishTopicFragMent = (AlreadyPublishTopicFragMent) getSupportFragmentManager().findFragmentByTag("already_publish");
            cancelTopicFragMent = (CancelTopicFragMent) getSupportFragmentManager().findFragmentByTag("cancel");
        }
        // Starts on the all tab; on recreation this shows the restored all fragment and hides the
        // others, whichever tab was open before.
        changeFragment(1);
    }

    private void initView() {
        all_tv = (TextView) findViewById(R.id.all_tv);
        unpublished_tv = (TextView) findViewById(R.id.unpublished_tv);
        already_publish_tv = (TextView) findViewById(R.id.already_publish_tv);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        content = (FrameLayout) findViewById(R.id.content);

        all_tv.setOnClickListener(this);
        unpublished_tv.setOnClickListener(this);
        already_publish_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
    }
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText("专题列表");
    }

    /**
     * Callers pass exactly one true, so one tab is marked selected at a time.
     */
    private void select(boolean isAll, boolean isUnpublished, boolean isAlreadyPublish, boolean isCancelTopic) {
        all_tv.setSelected(isAll);
        unpublished_tv.setSelected(isUnpublished);
        already_publish_tv.setSelected(isAlreadyPublish);
        cancel_tv.setSelected(isCancelTopic);
    }

    /**
     * i is 1 to 4 for all, unpublished, published and cancelled; any other value hides every
     * fragment and leaves the tab states unchanged.
     */
    private void changeFragment(int i) {
        // Hiding and showing happen in one commit, so only the chosen fragment is visible
        // afterwards.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 1:
                select(true, false, false, false);
                if (allSpecialTopicFragMent == null) {
                    allSpecialTopicFragMent = new AllSpecialTopicFragMent();
                    // The tag given here is the one onCreate looks up after recreation, so the two
                    // must stay equal; the same holds for the other three tags.
                    transaction.add(R.id.content, allSpecialTopicFragMent, "all");
                } else {
                    transaction.show(allSpecialTopicFragMent);
                }
                break;
            case 2:
                select(false, true, false, false);
                if (unpublishedTopicFragMent == null) {
                    unpublishedTopicFragMent = new UnpublishedTopicFragMent();
                    transaction.add(R.id.content, unpublishedTopicFragMent, "unpublished");
                } else {
                    transaction.show(unpublishedTopicFragMent);
                }
                break;
            case 3:
                select(false, false, true, false);
                if (alreadyPublishTopicFragMent == null) {
                    alreadyPublishTopicFragMent = new AlreadyPublishTopicFragMent();
                    transaction.add(R.id.content, alreadyPublishTopicFragMent, "already_publish");
                } else {
                    transaction.show(alreadyPublishTopicFragMent);
                }
                break;
            case 4:

                select(false, false, false, true);
                if (cancelTopicFragMent == null) {
                    cancelTopicFragMent = new CancelTopicFragMent();
                    transaction.add(R.id.content, cancelTopicFragMent, "cancel");
                } else {
                    transaction.show(cancelTopicFragMent);
                }
                break;

        }

        transaction.commit();
    }

    /**
     * Each of these stays null until its tab is opened for the first time or its fragment is restored.
     */
    AllSpecialTopicFragMent allSpecialTopicFragMent;
    UnpublishedTopicFragMent unpublishedTopicFragMent;
    AlreadyPublishTopicFragMent alreadyPublishTopicFragMent;
    CancelTopicFragMent cancelTopicFragMent;

    /**
     * Hides only fragments that exist; an existing chosen fragment is hidden too and made visible
     * again by show in the same transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (allSpecialTopicFragMent != null) {
            transaction.hide(allSpecialTopicFragMent);
        }
        if (unpublishedTopicFragMent != null) {
            transaction.hide(unpublishedTopicFragMent);
        }
        if (alreadyPublishTopicFragMent != null) {
            transaction.hide(alreadyPublishTopicFragMent);
        }
        if (cancelTopicFragMent != null) {
            transaction.hide(cancelTopicFragMent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen resumes, passing all_tv as the view the
        // helper needs.
        KeyboardUtils.hideInputSoft(this, all_tv);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tab view maps to its changeFragment index, matching the order of the cases there.
        switch (v.getId()) {
            case R.id.all_tv:
                changeFragment(1);
                break;
            case R.id.unpublished_tv:
                changeFragment(2);
                break;
            case R.id.already_publish_tv:
                changeFragment(3);
                break;
            case R.id.cancel_tv:
                changeFragment(4);
                break;

        }
    }
}
