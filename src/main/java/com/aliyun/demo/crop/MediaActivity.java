/*
 * Full-screen media picker that starts the crop flow. It reads recording and encoding settings
 * from its launching intent, builds the media manager, task manager, panel and list presenter, and
 * starts fetching media. A separate listener handles a chosen item by opening a crop or record
 * screen with the stored settings. onActivityResult then tags that screen's result and forwards it
 * to this activity's caller. On destroy it caches the current directory and cancels pending work.
 */
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.demo.crop.media.MediaListPresenter;
import com.aliyun.demo.crop.media.MediaManager;
import com.aliyun.demo.crop.media.MediaPanel;
import com.aliyun.demo.crop.media.MediaTaskManager;
import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

/**
 * Fields without private are read directly by the directory and media-info listeners in this
 * package.
 */
public class MediaActivity extends Activity implements View.OnClickListener {

    /**
     * 视频输出分辨率
     */
    int videoResolution;
    /**
     * 视频裁剪模式
     */
    ScaleMode cropMode = ScaleMode.LB;
    /**
     * 视频质量
     */
    VideoQuality videoQuality = VideoQuality.SSD;
    /**
     * 视频帧率
     */
    int videoFramerate;
    /**
     * 关键帧间隔
     */
    int videoGop;
    /**
     * 视频码率
     */
    int videoBitrate;
    /**
     * 视频比例
     */
    int videoRatio;


    /**
     * Passed to the list presenter; defaults to true when the extra is missing.
     */
    private boolean needRecord;


    /**
     * 最小视频时长
     */
    private int minVideoDuration;
    /**
     * 最大视频时长
     */
    private int maxVideoDuration;
    /**
     * 裁剪最短时长
     */
    int minCropDuration;


    /**
     * These recorder settings are only forwarded to the recorder screen; the fallbacks in
     * loadIntentExtras equal these initial values.
     */
    int recordMode = 2;
    String[] filterList;
    int beautyLevel = 80;
    boolean beautyStatus = true;
    CameraType cameraType = CameraType.FRONT;
    FlashType flashType = FlashType.ON;
    int maxDuration = 30 * 1000;
    int minDuration = 2 * 1000;
    boolean needClip = true;

    /**
     * Handed to MediaManager.setSortMode before fetching starts.
     */
    private int sortMode = 2;

    private RecyclerView mediaRecyclerView;

    private ImageButton closeButton;
    TextView titleView;
    private MediaPanel mediaPanel;


    private MediaTaskManager taskManager;
    MediaManager mediaManager;
    MediaListPresenter mediaListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws at
        // runtime.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //禁止屏幕锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_media);
        // Extras must load before initViews, because needRecord, sortMode and the duration range
        // feed the objects created there.
        loadIntentExtras();

        initViews();
    }

    /**
     * Each value comes from the launching intent, with a default when it is missing; a missing
     * serializable extra comes back null, hence the null checks.
     */
    private void loadIntentExtras() {
        videoResolution = getIntent().getIntExtra("video_resolution", 2);
        // A missing extra falls back to a default explicitly, as the camera and flash
        // types below do.
        cropMode = (ScaleMode) getIntent().getSerializableExtra("crop_mode");
        if (cropMode == null) {
            cropMode = ScaleMode.LB;
        }
        videoFramerate = getIntent().getIntExtra("video_framerate", 25);
        videoGop = getIntent().getIntExtra("video_gop", 125);
        videoBitrate = getIntent().getIntExtra("video_bitrate", 0);
        videoQuality = (VideoQuality) getIntent().getSerializableExtra("video_quality");
        if (videoQuality == null) {
            videoQuality = VideoQuality.SSD;
        }
        videoRatio = getIntent().getIntExtra("video_ratio", 0);
        needRecord = getIntent().getBooleanExtra("need_record", true);
        // The min and max video durations bound which videos the manager lists (2000 to 600000 by
        // default); minCropDuration is separate and only forwarded to the crop screens.
        minVideoDuration = getIntent().getIntExtra("min_video_duration", 2000);
        maxVideoDuration = getIntent().getIntExtra("max_video_duration", 600000);

        minCropDuration = getIntent().getIntExtra("min_crop_duration", 2000);


        recordMode = getIntent().getIntExtra("record_mode", 2);
        filterList = getIntent().getStringArrayExtra("filter_list");
        beautyLevel = getIntent().getIntExtra("beauty_level", 80);
        beautyStatus = getIntent().getBooleanExtra("beauty_status", true);
        cameraType = (CameraType) getIntent().getSerializableExtra("camera_type");
        if (cameraType == null) {
            cameraType = CameraType.FRONT;
        }
        // The key "falsh_type" is also the one used when forwarding to the recorder, so both
        // places must change together.
        flashType = (FlashType) getIntent().getSerializableExtra("falsh_type");
        if (flashType == null) {
            flashType = FlashType.ON;
        }
        minDuration = getIntent().getIntExtra("min_duration", 2000);
        maxDuration = getIntent().getIntExtra("max_duration", 30000);
        needClip = getIntent().getBooleanExtra("need_clip", true);
        sortMode = getIntent().getIntExtra("sort_mode", 2);

    }

    /**
     * Order matters: the manager and task manager exist before the panel and presenter that take
     * them, and sort mode and duration range are set before startFetchmedias.
     */
    private void initViews() {
        mediaRecyclerView = (RecyclerView) findViewById(R.id.aliyun_gallery_media);
        titleView = (TextView) findViewById(R.id.aliyun_gallery_title);
        titleView.setText(R.string.aliyun_gallery_all_media);
        closeButton = (ImageButton) findViewById(R.id.aliyun_gallery_closeBtn);
        closeButton.setOnClickListener(this);
        mediaManager = new MediaManager(this, new JSONSupportImpl());
        taskManager = new MediaTaskManager(this);

        mediaPanel = new MediaPanel(this, findViewById(R.id.aliyun_topPanel), taskManager, mediaManager);
        mediaListPresenter = new MediaListPresenter(mediaRecyclerView, mediaPanel, mediaManager, taskManager, needRecord);


        mediaManager.setSortMode(sortMode);
        mediaManager.setVideoDurationRange(minVideoDuration, maxVideoDuration);
        mediaManager.startFetchmedias();
        mediaManager.setOnMediaDirChangeListener(new MediaActivityDirListener(this));
        mediaManager.setOnCurrentMediaInfoChangeListener(new MediaActivityInfoListener(this));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the request code for the image and video crop screens and 3002 for the recorder;
        // result_type 4001 or 4002 tells this activity's caller which one produced the result.
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.putExtra("result_type", 4001);
                }
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
        } else if (requestCode == 3002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.putExtra("result_type", 4002);
                }
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the selected directory for the next visit, then stops the manager's fetch and
        // every task queued in the task manager.
        mediaManager.saveCurrentDirToCache();
        mediaManager.cancelTask();
        taskManager.cancelAllTask();
    }
}
