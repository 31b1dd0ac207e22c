// Stand-in for the mp3recorder library (com.czt.mp3recorder): not served by Maven Central, and its MP3 encoder (LAME) is native code.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the recorded samples to the output file on its own thread: at each record-position
 * notification it drains what addTask queued, and on the stop message it drains the rest and
 * closes the file. The MP3 encoder is native, so the file holds the samples as 16-bit
 * little-endian PCM (44.1 kHz mono), not MP3.
 */
class EncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int MSG_STOP = 1;
    private final FileOutputStream out;
    private final byte[] bytes;
    private final List<short[]> tasks = new ArrayList<short[]>();
    private Handler handler;

    EncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("EncodeThread");
        this.out = new FileOutputStream(file);
        this.bytes = new byte[bufferSize * 2];
    }

    /** The handler of this thread; call after start(). */
    synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_STOP) {
                        drain();
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        quit();
                    }
                }
            };
        }
        return handler;
    }

    void sendStopMessage() {
        getHandler().sendEmptyMessage(MSG_STOP);
    }

    /** Queues a copy of the first readSize samples. */
    void addTask(short[] buffer, int readSize) {
        short[] copy = new short[readSize];
        System.arraycopy(buffer, 0, copy, 0, readSize);
        synchronized (tasks) {
            tasks.add(copy);
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        drain();
    }

    private void drain() {
        while (true) {
            short[] samples;
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return;
                }
                samples = tasks.remove(0);
            }
            byte[] data = samples.length * 2 <= bytes.length ? bytes : new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                data[2 * i] = (byte) samples[i];
                data[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            try {
                out.write(data, 0, samples.length * 2);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
