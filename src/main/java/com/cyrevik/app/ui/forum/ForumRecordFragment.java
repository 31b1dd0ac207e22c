/*
 * Records audio to an MP3 file, plays it back and hands the file path to the hosting activity. A
 * start button toggles recording and a play button toggles playback. One Handler re-posts
 * timerRunnable once a second to update the time text, and while playing also the seek bar. The
 * recording flag, the playing flag, elapsedSeconds and playPosition are shared across the click
 * handlers, the MediaPlayer callbacks and the timer. The views must be bound in onActivityCreated
 * before any click can arrive.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;

import java.io.File;
import java.io.IOException;

public class ForumRecordFragment extends Fragment implements View.OnClickListener {

    private TextView startButton, playButton, againButton, completeButton, timeText;
    /**
     * These flags make the start and play buttons toggles: each click flips the flag and picks the
     * branch, drawable and label.
     */
    private boolean recording = false, playing = false;
    /**
     * One tick counter serves both recording and playback; every reset puts it back to 1, so the
     * first tick displays 1 rather than 0.
     */
    private int elapsedSeconds = 1;
    private LinearLayout finishLayout;
    private Context activity;
    /**
     * Null until start succeeds and set back to null if start fails; the complete button requires
     * it to be non-null.
     */
    private com.czt.mp3recorder.Mp3Recorder recorder;
    private String audioPath;
    /**
     * playPosition is in milliseconds, taken from MediaPlayer.getCurrentPosition; updateInterval
     * is the timer period in milliseconds.
     */
    private int playPosition = 0, updateInterval = 1000;
    private SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached context is used for drawables and the failure toast.
        activity = getActivity();
        initViews();
    }

    /**
     * A single player is reused for every playback, reset before each one and released in
     * onDestroyView.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * getView() is only non-null after onCreateView has returned, which is why binding happens
     * from onActivityCreated.
     */
    private void initViews() {
        seekBar = (SeekBar) getView().findViewById(R.id.playSeekBar);
        timeText = (TextView) getView().findViewById(R.id.tvTime);
        startButton = (TextView) getView().findViewById(R.id.tvStart);
        finishLayout = (LinearLayout) getView().findViewById(R.id.layoutFinish);
        completeButton = (TextView) getView().findViewById(R.id.tvComplete);
        playButton = (TextView) getView().findViewById(R.id.tvPlay);
        againButton = (TextView) getView().findViewById(R.id.tvAgain);
        startButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBarTouchListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStart:
                if (!recording) {
                    recording = true;
                    Drawable drawable = ContextCompat.getDrawable(activity,
                            R.drawable.recording_button);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so each
                    // swapped icon is given its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    startButton.setCompoundDrawables(null, drawable, null, null);
                    startButton.setText("点击结束");
                    start();
                } else {
                    recording = false;
                    startButton.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.VISIBLE);
                    stopRecording();
                }
                break;
            // Returns the screen to its pre-recording state. Any running playback is paused first,
            // but the recorded file and audioPath are kept until the next start.
            case R.id.tvAgain:
                if (playing) {
                    playing = false;
                    pausePlayback();
                    Drawable drawable1 = ContextCompat.getDrawable(activity,
                            R.drawable.play_button);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                            drawable1.getMinimumHeight());
                    playButton.setCompoundDrawables(null, drawable1, null, null);
                    playButton.setText("播放");
                }
                // Clearing the saved position makes the next playback begin at the start of the
                // file.
                playPosition = 0;
                finishLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                timeText.setText("00:00");
                seekBar.setVisibility(View.GONE);
                Drawable drawable = ContextCompat.getDrawable(activity,
                        R.drawable.record_button);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                startButton.setCompoundDrawables(null, drawable, null, null);
                startButton.setText("点击开始");
                break;
            case R.id.tvComplete:
                // The activity finishes only once a recorder was created and a path assigned; the
                // path goes back as the "audioPath" extra with result code 300.
                if (recorder != null && !TextUtils.isEmpty(audioPath)) {
                    getActivity().setResult(300,
                            getActivity().getIntent().putExtra("audioPath", audioPath));
                    getActivity().finish();
                }

                break;
            case R.id.tvPlay:
                if (!playing) {
                    playing = true;
                    Drawable drawable1 = ContextCompat.getDrawable(activity,
                            R.drawable.suspend_button);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                            drawable1.getMinimumHeight());
                    playButton.setCompoundDrawables(null, drawable1, null, null);
                    playButton.setText("暂停");
                    // Playback is started only if the recorded file exists on disk.
                    if (new File(audioPath).exists()) {
                        startPlayback(audioPath);
                    }
                } else {
                    playing = false;
                    Drawable drawable1 = ContextCompat.getDrawable(activity,
                            R.drawable.play_button);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                            drawable1.getMinimumHeight());
                    playButton.setCompoundDrawables(null, drawable1, null, null);
                    playButton.setText("播放");
                    pausePlayback();
                }
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler();

    /**
     * The seek bar is made visible before the timer is scheduled so that the timer's ticks also
     * move the bar. reset() returns the player to the idle state, which setDataSource requires,
     * including after pausePlayback has stopped it.
     */
    private void startPlayback(String audioPath) {
        try {
            seekBar.setVisibility(View.VISIBLE);
            scheduleTimer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            // prepareAsync returns at once, so starting, seeking and sizing the bar all happen in
            // the prepared callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // Seeks to the saved millisecond position: 0 on a fresh play, or the point
                    // saved by pausePlayback when resuming.
                    mp.seekTo(playPosition);
                    // The bar's maximum is the duration in milliseconds, the same unit the timer
                    // feeds into setProgress.
                    seekBar.setMax(mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the file the bar is filled, ticking stops, and both counters
                    // and the play button return to their idle state.
                    seekBar.setProgress(mediaPlayer.getDuration());
                    handler.removeCallbacks(timerRunnable);
                    elapsedSeconds = 1;
                    playPosition = 0;
                    playing = false;
                    Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.play_button);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                            drawable1.getMinimumHeight());
                    playButton.setCompoundDrawables(null, drawable1, null, null);
                    playButton.setText("播放");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick writes the counter through DateUtils2.getMiles. Ticks move the seek bar only while
     * it is visible; startPlayback shows it and the again button hides it, so in practice the bar
     * moves only during playback.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekBar.isShown()) {
                    timeText.setText(DateUtils2.getMiles(elapsedSeconds));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                } else {
                    timeText.setText(DateUtils2.getMiles(elapsedSeconds));
                }
                // The recorder is stopped automatically once the counter reaches its limit
                if (elapsedSeconds == 10 * 60) {
                    if (recorder != null)
                        recorder.stop();
                    elapsedSeconds = 1;
                    handler.removeCallbacks(this);
                } else {
                    // The next tick is posted before incrementing, so a tick that shows 5
                    // schedules one that shows 6.
                    handler.postDelayed(this, updateInterval);
                    elapsedSeconds++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void scheduleTimer() {
        handler.postDelayed(timerRunnable, updateInterval);
    }

    private void pausePlayback() {
        // The position is read before stop() so that startPlayback can seek back to it on resume.
        playPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.stop();
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * The recorder reference is kept after stopping so that the complete button can still return
     * its file.
     */
    private void stopRecording() {
        try {
            if (recorder != null)
                recorder.stop();
            elapsedSeconds = 1;
            handler.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void start() {
        try {
            elapsedSeconds = 1;
            scheduleTimer();
            // Each take gets a new file named from the current millisecond time, so a retake never
            // overwrites an earlier file.
            audioPath = "/sdcard/cyrevik/" + System.currentTimeMillis() + ".mp3";
            recorder = new com.czt.mp3recorder.Mp3Recorder(new File(audioPath));
            recorder.start();
        } catch (Exception e) {
            // On any failure, the flag, the recorder and the pending tick are rolled back so the
            // next click tries a fresh start.
            e.printStackTrace();
            recording = false;
            recorder = null;
            handler.removeCallbacks(timerRunnable);
            Toast.makeText(activity, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released before the references are cleared. A recording still in progress
        // is stopped so the file is closed.
        mediaPlayer.release();
        if (recording) {
            recording = false;
            stopRecording();
        }
        handler.removeCallbacks(timerRunnable);
        handler = null;
        mediaPlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops and resets the player without saving playPosition, and cancels the pending
        // tick.
        if (hidden) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            handler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Seeking happens only when the user lets go of the thumb; progress is in milliseconds because
     * the bar's maximum is the track duration.
     */
    public class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }

    }

}
