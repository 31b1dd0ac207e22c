// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

/**
 * The demo's crop settings: resolution, ratio and quality sliders; Start (enabled once the
 * assets are copied) opens the gallery with them.
 */
public class CropSettingTest extends Activity {
    VideoQuality videoQuality = VideoQuality.HD;
    int resolutionMode = 2;
    int ratioMode = 0;
    TextView qualityText;
    TextView ratioText;
    TextView resolutionText;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        resolutionText = addSetting(root, new CropResolutionSeekBarListener(this), 75);
        ratioText = addSetting(root, new CropRatioSeekBarListener(this), 66);
        qualityText = addSetting(root, new CropQualitySeekBarListener(this), 75);
        startButton = new Button(this);
        startButton.setText(android.R.string.ok);
        startButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliyunVideoCrop.startCropForResult(CropSettingTest.this, 2002, new AliyunSnapVideoParam.Builder()
                        .setResulutionMode(resolutionMode).setRatioMode(ratioMode).setVideQuality(videoQuality)
                        .setCropMode(AliyunVideoCrop.SCALE_FILL).build());
            }
        });
        root.addView(startButton);
        setContentView(root);
        new CropSettingCopyTask(this).execute();
    }

    private TextView addSetting(LinearLayout root, SeekBar.OnSeekBarChangeListener listener, int progress) {
        TextView label = new TextView(this);
        SeekBar bar = new SeekBar(this);
        bar.setOnSeekBarChangeListener(listener);
        root.addView(label);
        root.addView(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, false);
        return label;
    }
}
