/*
 * Hosts a two-tab screen for choosing background audio. A segmented control switches between the
 * audio list fragment and a record fragment in one container by showing and hiding them. The audio
 * fragment is added at creation, or found again by its tag, while the record fragment is created
 * only the first time the second tab is picked. The complete button reads the audio fragment's
 * public pick fields and returns them to the caller with result code 300.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.ForumAudio;
import com.cyrevik.app.utils.StringUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ForumAudioListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private Context context;
    private Button completeButton;
    private SegmentedGroup segmentedGroup;
    private ForumAudioFragment audioFragment;
    private ForumRecordFragment recordFragment;

    private void initViews() {
        segmentedGroup = (SegmentedGroup) findViewById(R.id.radiogroup);
        segmentedGroup.check(R.id.radio1);
        segmentedGroup.setOnCheckedChangeListener(this);

        // Looking the fragment up by tag first reuses one the manager restored, instead of adding
        // a second copy to the container.
        audioFragment = (ForumAudioFragment) getSupportFragmentManager().findFragmentByTag("audio");
        if (audioFragment == null) {
            audioFragment = new ForumAudioFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, audioFragment, "audio").commit();
        }
        recordFragment = (ForumRecordFragment) getSupportFragmentManager().findFragmentByTag("record");

        completeButton = (Button) findViewById(R.id.btnComplete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while StringUtils.isFastClick returns true.
                if (!StringUtils.isFastClick()) {
                    // Only selectedChild is tested, because the no-audio row sets it to -1 but
                    // leaves selectedGroup unchanged.
                    if (audioFragment.selectedChild != -1) {
                        ForumAudio audio = audioFragment.audioLists
                                .get(audioFragment.selectedGroup)
                                .get(audioFragment.selectedChild);
                        setResult(300,
                                getIntent().putExtra("audioId", audio.getID())
                                        .putExtra("audioName", audio.getTitle()));
                        finish();
                    } else {
                        // With no pick, the result carries an empty audioName and no audioId.
                        setResult(300,
                                getIntent().putExtra("audioName", ""));
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void back(View v) {
        super.back(v);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.radio1:
                completeButton.setVisibility(View.VISIBLE);
                transaction.show(audioFragment);
                // recordFragment is still null until the second tab has been picked once.
                if (recordFragment != null && recordFragment.isAdded()) {
                    transaction.hide(recordFragment);
                }
                break;
            case R.id.radio2:
                // The complete button is shown only on the audio tab.
                completeButton.setVisibility(View.GONE);
                if (audioFragment.isAdded()) {
                    transaction.hide(audioFragment);
                }
                if (recordFragment != null) {
                    if(recordFragment.isAdded()){
                        transaction.show(recordFragment);
                    }
                } else {
                    // Created on the first visit to the second tab and added under the tag that
                    // initViews looks up.
                    recordFragment = new ForumRecordFragment();
                    transaction.add(R.id.content, recordFragment, "record");
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, but that change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_publish_audio);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
