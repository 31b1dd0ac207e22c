package com.cyrevik.app.ui.user;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Captcha button countdown: start() disables the button and shows the seconds left ("59秒");
 * when time is up, or on stop(), the button is enabled again with the given text. The listener
 * hears only the natural end.
 */
public class CountDownButton {

    public interface OnFinishListener {
        void finish();
    }

    private final Button button;
    private final String finishText;
    private final CountDownTimer timer;
    private OnFinishListener onFinishListener;

    /**
     * @param totalSeconds length of the countdown, e.g. 60
     * @param intervalSeconds step of the displayed seconds, e.g. 1
     */
    public CountDownButton(Button button, String finishText, int totalSeconds, int intervalSeconds) {
        this.button = button;
        this.finishText = finishText;
        this.timer = new CountDownTimer(totalSeconds * 1000L, intervalSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownButton.this.button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                reset();
                if (onFinishListener != null) {
                    onFinishListener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void start() {
        button.setEnabled(false);
        timer.start();
    }

    public void stop() {
        timer.cancel();
        reset();
    }

    private void reset() {
        button.setEnabled(true);
        button.setText(finishText);
    }
}
