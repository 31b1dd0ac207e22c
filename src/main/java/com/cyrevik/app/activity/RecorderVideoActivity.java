package com.cyrevik.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.cyrevik.app.R;
import com.cyrevik.app.video.util.MovieRecorderView;

import java.io.File;

/**
 * Records a video with the camera: the button starts and stops the clip (the recorder also stops
 * by itself at its limit). The clip is entered in the media store and its content Uri comes back
 * as "uri" with RESULT_OK; without a clip the screen closes with RESULT_CANCELED.
 */
public class RecorderVideoActivity extends BaseActivity {
    private MovieRecorderView recorderView;
    private Button recordButton;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_video);
        recorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        recordButton = (Button) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    startRecording();
                } else {
                    recorderView.stop();
                    finishRecording();
                }
            }
        });
    }

    private void startRecording() {
        recording = true;
        recordButton.setText(R.string.recorder_stop);
        recorderView.record(new MovieRecorderView.OnRecordFinishListener() {
            @Override
            public void onRecordFinish() {
                finishRecording();
            }
        });
    }

    private void finishRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        File file = recorderView.getmVecordFile();
        Uri uri = null;
        if (file != null && file.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.TITLE, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DURATION, duration(file));
            uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri != null) {
            setResult(RESULT_OK, new Intent().putExtra("uri", uri));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The clip's length in milliseconds, or the recorder's count of seconds when it can't be read. */
    private long duration(File file) {
        long duration = recorderView.getTimeCount() * 1000L;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // Keeps the counted seconds.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing more to free.
            }
        }
        return duration;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the clip; it is returned like a stopped one.
        if (recording) {
            recorderView.stop();
            finishRecording();
        }
    }
}
