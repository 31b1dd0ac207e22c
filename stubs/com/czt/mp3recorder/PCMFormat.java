// Stand-in for the mp3recorder library (com.czt.mp3recorder): not served by Maven Central, and its MP3 encoder (LAME) is native code.
package com.czt.mp3recorder;

import android.media.AudioFormat;

/** Sample formats: bytes per mono frame and the AudioFormat encoding. */
public enum PCMFormat {
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private final int bytesPerFrame;
    private final int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
