/*
 * Turns each accelerometer reading into a total force in g and checks it against the threshold. It
 * keeps the last accepted shake's time and a running count between events, and passes each
 * accepted shake's count to the listener.
 */
package epic.screen.record.hdscreen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when the accelerometer reads more than SHAKE_THRESHOLD_GRAVITY g. Readings
 * within SHAKE_SLOP_TIME_MS of the last shake are ignored; shakes that follow each other within
 * SHAKE_COUNT_RESET_TIME_MS are counted, and a longer pause starts the count again at 1.
 * Times come from the sensor events' own timestamps.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    /**
     * The last accepted shake in milliseconds; it starts at 0.
     */
    private long mShakeTimestamp;
    /**
     * 0 until the first shake, so the first shake is never treated as inside the slop window.
     */
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener, readings are dropped without touching the count.
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For the values (30, 0, 9.8), gX is about 3.06 and gZ about 1.0, so gForce is about 3.2,
        // which is a shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        // Converts the nanosecond timestamp to milliseconds to match the constants.
        long now = event.timestamp / 1000000;
        // Shakes at 1000 ms and then 1300 ms: the second one is ignored, since 1300 < 1500.
        if (mShakeCount > 0 && now < mShakeTimestamp + SHAKE_SLOP_TIME_MS) {
            return;
        }
        // Measured from the last accepted shake: a count of 2 at 1600 ms resets when the next
        // shake comes after 4600 ms, so that shake reports 1.
        if (now > mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS) {
            mShakeCount = 0;
        }
        mShakeTimestamp = now;
        mShakeCount++;
        mListener.onShake(mShakeCount);
    }
}
