/*
 * Detects shakes from accelerometer readings. Readings that come too soon after the last kept one
 * are dropped. Each kept reading is compared with the previous one, and a large enough change
 * counts as a hit. The listener is called once enough hits come close together and enough time has
 * passed since the last shake. The constructor registers the sensor, and unregisterSensor stops
 * it.
 */
package com.pgyersdk.feedback;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import com.pgyersdk.res.StringResources;
import com.pgyersdk.util.Logger;

public class ShakeDetector implements SensorListener {
    private Context context;
    private SensorManager sensorManager;
    public static int shakeThreshold = 950;
    private int minInterval = 110;
    private int resetInterval = 500;
    private int shakeInterval = 1000;
    private int requiredCount = 4;
    private long lastTime;
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private float lastZ = -1.0f;
    private OnShakeListener listener;
    private int shakeCount = 0;
    private long lastCheckTime;
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    public void registerSensor() {
        // Runs only while no manager is held, so repeated calls do nothing until unregisterSensor
        // clears the field.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                Logger.error("PgyerSDK", StringResources.get(1060));
                return;
            }
            if (!sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME)) {
                sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
                Logger.error("PgyerSDK", StringResources.get(1060));
            }
        }
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorManager = null;
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // More than 500 ms since the last counted hit discards the partial count.
        if (currentTime - lastCheckTime > resetInterval) {
            shakeCount = 0;
        }

        long timeInterval = currentTime - lastTime;

        // Readings 110 ms or less after the last kept one are dropped without updating lastTime,
        // so the next reading is measured against the older one.
        if (timeInterval <= minInterval) {
            return;
        }

        float currentX = values[0];
        float currentY = values[1];
        float currentZ = values[2];

        // Change of the summed acceleration per elapsed time, scaled to compare with the threshold
        float speed = Math.abs(currentX + currentY + currentZ - lastX - lastY - lastZ) / timeInterval * 10000;

        // For example, a summed change of 12 over 120 ms gives 12 / 120 * 10000 = 1000, which is
        // above the default 950.
        if (speed > shakeThreshold) {
            shakeCount++;
            // If four hits come within a second of the last shake, the count keeps growing, and
            // the next hit after that second fires.
            if (shakeCount >= requiredCount && currentTime - lastShakeTime > shakeInterval) {
                lastShakeTime = currentTime;
                shakeCount = 0;
                if (listener != null) {
                    try {
                        listener.onShake();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            lastCheckTime = currentTime;
        }

        lastTime = currentTime;
        lastX = values[0];
        lastY = values[1];
        lastZ = values[2];
    }

    public interface OnShakeListener {
        void onShake() throws IllegalAccessException;
    }
}
