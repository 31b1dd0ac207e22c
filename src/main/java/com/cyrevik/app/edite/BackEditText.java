/*
 * Edit text that intercepts the back key before the soft keyboard handles it. It reports the key
 * to one registered listener instead of running the default back handling.
 */
package com.cyrevik.app.edite;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackEditText extends AppCompatEditText {
    private KeyBackListener listener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 回调接口
     */
    public interface KeyBackListener {
        void callBack();
    }

    /**
     * 设置回调接口
     **/
    public void setCallBack(KeyBackListener listener) {
        this.listener = listener;
    }

    /**
     * 重写键盘事件
     **/
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.callBack();
            }
            // The action is not checked, so both the down and the up event reach the callback.
            // Returning true consumes each one, and with no listener set, back is silently
            // swallowed.
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
