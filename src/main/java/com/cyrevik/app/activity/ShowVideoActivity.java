package com.cyrevik.app.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrevik.app.R;

/**
 * Plays the local video file given as "localpath", with the standard play/pause/seek controls.
 */
public class ShowVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("localpath"));
        videoView.start();
    }
}
