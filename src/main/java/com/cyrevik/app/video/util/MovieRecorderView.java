package com.cyrevik.app.video.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records a short MP4 clip for an ad or post (PushAddVidioActivity). record
 * starts a clip in the app's cache folder and counts its seconds; at MAX_SECONDS it stops by itself
 * and tells the listener. stop ends the clip early; the file stays at getmVecordFile.
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "MovieRecorderView";
    private static final int MAX_SECONDS = 15;

    private final SurfaceHolder holder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private Timer timer;
    private int timeCount;
    private File mVecordFile;
    private boolean frontCamera;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stop();
        releaseCamera();
    }

    public void switchFrontCamera(boolean front) {
        if (mediaRecorder != null || frontCamera == front) {
            return;
        }
        frontCamera = front;
        releaseCamera();
        openCamera();
    }

    public void record(final OnRecordFinishListener listener) {
        stop();
        File folder = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        mVecordFile = new File(folder, "recording" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            if (camera != null) {
                camera.unlock();
                mediaRecorder.setCamera(camera);
            }
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setOrientationHint(frontCamera ? 270 : 90);
            mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot start recording", e);
            releaseRecorder();
            return;
        }
        timeCount = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount++;
                if (timeCount >= MAX_SECONDS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                            if (listener != null) {
                                listener.onRecordFinish();
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "recording stopped before any data", e);
            }
            releaseRecorder();
        }
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.reconnect();
            } catch (Exception e) {
                Log.w(TAG, "camera not reconnected", e);
            }
        }
    }

    private void openCamera() {
        int facing = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(id);
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e(TAG, "cannot open camera " + id, e);
                    releaseCamera();
                }
                return;
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }
}
