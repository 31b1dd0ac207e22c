// Stand-in for the mp3recorder library (com.czt.mp3recorder): not served by Maven Central, and its MP3 encoder (LAME) is native code.
package com.czt.mp3recorder.util;

/** The LAME encoder's settings. Encoding itself is native, so EncodeThread writes plain PCM instead. */
public class LameUtil {
    static int inSampleRate;
    static int outChannels;
    static int outSampleRate;
    static int outBitrate;
    static int quality;

    public static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality) {
        LameUtil.inSampleRate = inSampleRate;
        LameUtil.outChannels = outChannels;
        LameUtil.outSampleRate = outSampleRate;
        LameUtil.outBitrate = outBitrate;
        LameUtil.quality = quality;
    }
}
