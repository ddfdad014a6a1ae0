/*
 * Feeds synthetic accelerometer events with chosen timestamps into ShakeDetector and collects each
 * count the shake listener reports. The test checks which readings are ignored, which are counted
 * and which start a new series.
 */
package epic.screen.record.hdscreen;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private final ShakeDetector detector = new ShakeDetector();

    /**
     * Sensor timestamps are nanoseconds, hence millis times 1,000,000. With z at 9.81, x=30 gives
     * sqrt(900+96.2)≈31.6, about 3.2 g, and x=20 gives about 2.3 g.
     */
    private void read(float x, long millis) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 9.81f}).setTimestamp(millis * 1000000).build());
    }

    @Test
    public void thresholdIgnoreWindowCountAndReset() {
        final List<Integer> counts = new ArrayList<>();
        detector.setOnShakeListener(counts::add);

        read(20f, 1000); // about 2.3 g: below the threshold
        read(30f, 2000); // about 3.2 g: a shake
        read(30f, 2300); // within the ignore window
        read(30f, 2600); // the next shake in the series
        read(30f, 6000); // after a long pause the count starts again

        assertEquals(Arrays.asList(1, 2, 1), counts);
    }
}
