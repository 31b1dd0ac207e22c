/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone on a background thread and hands each
 * chunk to an EncodeThread, after LameUtil is set up, to produce the MP3 output file. start() runs
 * prepare() to build the AudioRecord, encoder and encoder thread, then loops reading into the
 * shared buffer and updating realVolume as the RMS of each chunk. stop() only clears the volatile
 * recording flag; the reading thread then stops and releases the recorder and tells the encoder
 * thread to stop.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;

//录制PCM音频，编码成mp3
public class Mp3Recorder {
    private AudioRecord audioRecord = null;
    private File outputFile;
    private int bufferSize;
    private short[] buffer;
    private int realVolume;
    private EncodeThread encodeThread;
    /**
     * Volatile because stop() is called on the caller's thread while the reading loop polls this
     * flag on its own thread.
     */
    private volatile boolean recording = false;
    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;

    public Mp3Recorder(File outputFile) {
        this.outputFile = outputFile;
    }

    private void prepare() throws FileNotFoundException {
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat());
        int bytesPerFrame = pcmFormat.getBytesPerFrame();
        // 将帧数向上取整为160的倍数，与通知周期对齐
        int frameSize = bufferSize / bytesPerFrame;
        // Rounds the frame count up to the next multiple of 160 so the buffer matches the
        // notification period set below, e.g. 1000 frames gives 1000 % 160 = 40, so 1000 + 120 =
        // 1120 frames, and bufferSize becomes 1120 times the bytes per frame.
        if (frameSize % 160 != 0) {
            frameSize = frameSize + (160 - frameSize % 160);
            bufferSize = frameSize * bytesPerFrame;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat(), bufferSize);
        buffer = new short[bufferSize];
        LameUtil.init(44100, 1, 44100, 32, 7);
        encodeThread = new EncodeThread(outputFile, bufferSize);
        encodeThread.start();
        // Position notifications from the recorder, every 160 frames, go to encodeThread on the
        // encoder thread's own handler.
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        audioRecord.setPositionNotificationPeriod(160);
    }

    public int getMaxVolume() {
        return 2000;
    }

    public int getRealVolume() {
        return realVolume;
    }

    /**
     * Clamps to the same 2000 ceiling as getMaxVolume, e.g. a realVolume of 3500 returns 2000.
     */
    public int getVolume() {
        if (realVolume < 2000) {
            return realVolume;
        }
        return 2000;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() throws FileNotFoundException {
        // A second start() while recording does nothing, so prepare() never builds a second
        // recorder.
        if (recording) return;
        prepare();
        recording = true;
        audioRecord.startRecording();
        new Thread() {
            @Override
            public void run() {
                //设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                while (recording) {
                    int bufferRead = audioRecord.read(buffer, 0, bufferSize);
                    // Negative results are error codes from AudioRecord.read and zero means no
                    // data, so both are skipped.
                    if (bufferRead > 0) {
                        encodeThread.addTask(buffer, bufferRead);
                        calculateRealVolume(buffer, bufferRead);
                    }
                }
                // release and finalize audioRecord
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                // stop the encoding thread
                encodeThread.sendStopMessage();
            }

            /**
             * 计算buffer中音频数据的均方根值作为音量
             */
            private void calculateRealVolume(short[] buffer, int readSize) {
                double sum = 0;

                for (int i = 0; i < readSize; i++) {
                    // int sqrt[0,32767], sum^2 (0 ~ 0x3fff0000);
                    sum += buffer[i] * buffer[i];
                }
                // Integer RMS, e.g. samples 3 and 4 give sum 25, 25 / 2 = 12.5, and sqrt gives
                // about 3.54, stored as 3.
                if (readSize > 0) {
                    realVolume = (int) Math.sqrt(sum / readSize);
                }
            }
        }.start();
    }

    public void stop() {
        // Release is left to the reading thread, which only notices after its current read
        // returns.
        recording = false;
    }
}
