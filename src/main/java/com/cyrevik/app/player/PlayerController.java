package com.cyrevik.app.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.player.callback.PlayerEventListener;
import com.cyrevik.app.player.utils.FormatUtil;
import com.cyrevik.app.player.utils.GestureEnum;

import java.util.List;

/**
 * Plays a PlayerBean's video on a SurfaceView with Android's MediaPlayer and reports to a
 * PlayerEventListener: loading, ready, the position every half second while playing, the end and
 * errors. Swipes on the surface are gestures: sideways seeks, up and down changes the brightness
 * on the left half and the volume on the right half.
 */
public class PlayerController {
    private static final long TICK_MS = 500;
    private static final int TOUCH_SLOP = 20;

    private final Context context;
    private final SurfaceView surfaceView;
    private final PlayerEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerBean playerBean;
    private String dataSource;
    private boolean prepared;
    private boolean playWhenReady;
    private int bufferedPercentage;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                syncBean();
                listener.onPlayering(playerBean);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public PlayerController(Context context, SurfaceView surfaceView, PlayerEventListener listener) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.listener = listener;
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        surfaceView.setOnTouchListener(new GestureListener());
    }

    public Object getPlayer() {
        return player;
    }

    public void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                listener.onReady();
                if (playWhenReady) {
                    startPlayer();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playWhenReady = false;
                handler.removeCallbacks(ticker);
                syncBean();
                listener.onEnd(playerBean);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                handler.removeCallbacks(ticker);
                listener.onError();
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onReady();
                }
                return false;
            }
        });
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
    }

    /** Loads the bean's first line. */
    public void readyPlayer(PlayerBean bean) {
        List<String> urls = bean.getPlayerUrls();
        prepare(bean, urls != null && !urls.isEmpty() ? urls.get(0) : bean.getUrl());
    }

    /** Loads the line of the bean named lineName (one of its line names), else its first line. */
    public void readyPlayer(PlayerBean bean, String lineName) {
        List<String> urls = bean.getPlayerUrls();
        int index = bean.getLineNames() == null ? -1 : bean.getLineNames().indexOf(lineName);
        if (urls != null && index >= 0 && index < urls.size()) {
            prepare(bean, urls.get(index));
        } else {
            readyPlayer(bean);
        }
    }

    private void prepare(PlayerBean bean, String url) {
        playerBean = bean;
        dataSource = url;
        if (player == null) {
            createPlayer();
        }
        handler.removeCallbacks(ticker);
        prepared = false;
        try {
            player.reset();
            player.setDataSource(url);
            listener.onLoading();
            player.prepareAsync();
        } catch (Exception e) {
            listener.onCatch();
        }
    }

    public void startPlayer() {
        playWhenReady = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    public void pausePlayer() {
        playWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(ticker);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    /** The screen went to the background: playback pauses and stays paused on return. */
    public void onPause() {
        pausePlayer();
    }

    public void onResume() {
        if (player != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
    }

    /** The network is back: a video that failed to load is loaded again. */
    public void onNetworkClient() {
        if (!prepared && playerBean != null && dataSource != null) {
            prepare(playerBean, dataSource);
        }
    }

    public void onNetworkNofound() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(ticker);
    }

    public void cancel() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void syncBean() {
        if (playerBean == null) {
            return;
        }
        long position = getCurrentPosition();
        long duration = getDuration();
        playerBean.setCurrentPosition(position);
        playerBean.setDuration(duration);
        playerBean.setBufferedPercentage(bufferedPercentage);
        playerBean.setCurrentTime(FormatUtil.onFormatTime(position));
        playerBean.setEndTime(FormatUtil.onFormatTime(duration));
    }

    /**
     * Sideways drags preview a seek (onProgress) and seek on release; up and down drags set the
     * brightness (left half) or the volume (right half). A touch that never moves stays a click.
     */
    private class GestureListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private GestureEnum gesture;
        private long seekTarget;
        private long startPosition;
        private int startVolume;
        private float startBrightness;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    gesture = null;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = downY - event.getY();
                    if (gesture == null) {
                        if (Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
                            return false;
                        }
                        // The view saw the press as a possible click; it is not one any more.
                        v.setPressed(false);
                        v.cancelLongPress();
                        startGesture(v, Math.abs(dx) > Math.abs(dy));
                    }
                    moveGesture(v, dx, dy);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (gesture == null) {
                        return false;
                    }
                    if (gesture == GestureEnum.PROGRESS) {
                        seekTo((int) seekTarget);
                    }
                    listener.oEndGesture(gesture);
                    gesture = null;
                    return true;
            }
            return false;
        }

        private void startGesture(View v, boolean sideways) {
            if (sideways) {
                gesture = GestureEnum.PROGRESS;
                startPosition = getCurrentPosition();
            } else if (downX < v.getWidth() / 2f) {
                gesture = GestureEnum.BRIGHTNESS;
                startBrightness = 0.5f;
                if (context instanceof Activity) {
                    float current = ((Activity) context).getWindow().getAttributes().screenBrightness;
                    if (current >= 0) {
                        startBrightness = current;
                    }
                }
            } else {
                gesture = GestureEnum.VOLUM;
                startVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        private void moveGesture(View v, float dx, float dy) {
            int width = Math.max(v.getWidth(), 1);
            int height = Math.max(v.getHeight(), 1);
            if (gesture == GestureEnum.PROGRESS) {
                long duration = getDuration();
                seekTarget = Math.max(0, Math.min(duration, startPosition + (long) (dx / width * duration)));
                listener.onProgress(seekTarget, duration, FormatUtil.onFormatTime(seekTarget), FormatUtil.onFormatTime(duration));
            } else if (gesture == GestureEnum.BRIGHTNESS) {
                float brightness = Math.max(0.01f, Math.min(1f, startBrightness + dy / height));
                if (context instanceof Activity) {
                    WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                    params.screenBrightness = brightness;
                    ((Activity) context).getWindow().setAttributes(params);
                }
                // The listener's views take the maximum first, then the level.
                listener.onBrightness(100, (int) (brightness * 100));
            } else {
                int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = Math.max(0, Math.min(max, startVolume + (int) (dy / height * max)));
                audio().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                listener.onVolumes(max, volume);
            }
        }

        private AudioManager audio() {
            return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
