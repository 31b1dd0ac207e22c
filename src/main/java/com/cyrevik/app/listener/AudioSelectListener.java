/*
 * Callback passing a chosen position and a boolean play flag.
 */
package com.cyrevik.app.listener;

public interface AudioSelectListener {
    void onAudioSelected(int pos,boolean isPlay);
}
