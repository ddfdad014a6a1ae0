/*
 * Drives ScreenRecordActivity through start, countdown, stop, cancel, screen off, wearable
 * messages, menu and shake. Two shadows give it a MediaProjection after a granted consent and a
 * SurfaceView with a real Surface. setUp points recordings at a temp folder and shortens the start
 * delay to 3 seconds, so idling 4 seconds always runs past the countdown. The helpers answer the
 * consent request, read notification 1, and unwrap PendingIntents; the tests then read the button
 * text, toasts, Utils and started intents.
 */
package epic.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import epic.screen.record.hdscreen.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenRecordActivityTest.ShadowProjectionManager.class,
        ScreenRecordActivityTest.ShadowDeviceSurfaceView.class})
public class ScreenRecordActivityTest {

    /** Stands in for the device's screen capture: a granted consent yields a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // A refused consent yields no projection, so the activity sees null just as it would
            // on a device.
            if (resultCode != Activity.RESULT_OK) {
                return null;
            }
            // The proxy answers every boolean method with true and every int method with its first
            // argument, or 0 when there are none; everything else gets null. This is enough for
            // the MediaProjection built below.
            IMediaProjection service = (IMediaProjection) Proxy.newProxyInstance(
                    IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? (args == null ? 0 : args[0]) : null);
            MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), service);
            // A device only asks apps that target SDK 34 or later for a callback; this app targets 22.
            projection.registerCallback(new MediaProjection.Callback() {
            }, null);
            return projection;
        }
    }

    /** A device's SurfaceView hands out a Surface; Robolectric's hands out null. */
    @Implements(SurfaceView.class)
    public static class ShadowDeviceSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow, and it always returns the same Surface.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context app;
    private SharedPreferences prefs;
    private File folder;
    private Sensor accelerometer;
    private ActivityController<ScreenRecordActivity> controller;
    private ScreenRecordActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new folder for each test, so files from one run never reach the next.
        folder = temp.newFolder("recordings");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The folder ends in "/" because recordings are expected at folder + "ScreenRecord_…". A
        // startdelay of "3" gives a 3 second countdown.
        prefs.edit().putString("folder", folder.getPath() + "/").putString("startdelay", "3").commit();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the shake tests would have no sensor to send events to.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Utils is static and would keep an earlier test's recording, while the tests check for
        // null.
        Utils.videoPath = null;
    }

    @After
    public void tearDown() {
        // The wearable test destroys the activity itself and clears controller, so that screen is
        // not destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(ScreenRecordActivity.class).setup();
        activity = controller.get();
    }

    private String buttonText() {
        return ((TextView) activity.findViewById(R.id.txt_record)).getText().toString();
    }

    private void idle(int seconds) {
        // Moves the main looper's clock forward, which runs the delayed countdown steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Answers the pending consent request and returns its request code. */
    private int answerConsent(int resultCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("consent requested", request);
        // A non-empty Intent is passed as the result data; the projection shadow ignores it and
        // decides by resultCode alone.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        return request.requestCode;
    }

    private Notification notification() {
        // The recorder's notifications use id 1, so this returns the ongoing one while recording
        // and the completion one after.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private Intent tapped(PendingIntent pendingIntent) {
        // The Intent saved in the PendingIntent; the tests deliver it through
        // controller.newIntent, as a tap on the notification would.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void recordThroughCountdown() {
        activity.findViewById(R.id.record_button).performClick();
        answerConsent(Activity.RESULT_OK);
        idle(4);
        // Clears the starts made so far, so later nextStarted calls see only what the stop opens.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void recordStopAndNotificationTaps() {
        start();
        recordThroughCountdown();

        assertEquals("Stop Recording", buttonText());
        Notification ongoing = notification();
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Tapping the ongoing notification stops the recording.
        controller.newIntent(tapped(ongoing.contentIntent));

        assertEquals(app.getString(R.string.successfully_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Start Recording", buttonText());
        // The saved file sits in the configured folder, and the Uri handed to the editor has the
        // same path.
        assertTrue(Utils.videoPath.startsWith(folder.getAbsolutePath() + "/ScreenRecord_"));
        assertEquals(Utils.videoPath, Utils.selectedVideoUri.getPath());
        Intent editor = nextStarted();
        assertEquals(VideoEditorMainActivity.class.getName(), editor.getComponent().getClassName());
        // flag 2 tells the editor to play Utils' video rather than open the picker.
        assertEquals(2, editor.getIntExtra("flag", 0));

        Notification preview = notification();
        assertEquals(app.getString(R.string.recording_completed),
                preview.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Share", preview.actions[0].title);
        // The Share action on the completion notification opens ShareActivity for the same file.
        controller.newIntent(tapped(preview.actions[0].actionIntent));
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Utils.videoPath, share.getStringExtra("filepath"));
    }

    @Test
    public void cancelledConsentLeavesStartButton() {
        start();
        activity.findViewById(R.id.record_button).performClick();
        answerConsent(Activity.RESULT_CANCELED);
        idle(4);

        assertEquals("Start Recording", buttonText());
        // A refused consent never posts the recording notification.
        assertNull(notification());
        activity.findViewById(R.id.record_button).performClick();
        assertNotNull("a new tap asks again", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tapDuringCountdownCancelsTheStart() {
        start();
        activity.findViewById(R.id.record_button).performClick();
        answerConsent(Activity.RESULT_OK);
        // The second tap comes 1 second into the 3 second countdown.
        idle(1);
        activity.findViewById(R.id.record_button).performClick();
        // Idling past the point where the countdown would end shows that the start was cancelled,
        // not just delayed.
        idle(4);
        assertEquals("Start Recording", buttonText());
        assertNull("no file, so no editor", Utils.videoPath);

        controller.pause().stop().destroy();
        start();
        // The same tap-cancel with mRooted set; no consent is answered, and mFinalPath staying
        // null shows the rooted recording never began.
        activity.mRooted = true;
        activity.findViewById(R.id.record_button).performClick();
        idle(1);
        activity.findViewById(R.id.record_button).performClick();
        idle(4);
        assertEquals("Start Recording", buttonText());
        assertNull("root recording never started", activity.mFinalPath);
    }

    @Test
    public void screenOffStopsUnlessLockscreenIsOff() {
        start();
        recordThroughCountdown();
        // With "lockscreen" false, turning the screen off must leave the recording running.
        prefs.edit().putBoolean("lockscreen", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle lets the looper deliver the broadcast to the activity's receiver.
        idle(1);
        assertEquals("Stop Recording", buttonText());

        prefs.edit().putBoolean("lockscreen", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        assertEquals("Start Recording", buttonText());
        // A stop caused by the screen turning off opens the editor with flag 2, like any other
        // stop.
        assertEquals(2, nextStarted().getIntExtra("flag", 0));
    }

    @Test
    public void wearableMessagesStartAndStop() {
        start();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // sendBroadcastSync delivers before returning, so the consent request is already queued.
        broadcasts.sendBroadcastSync(new Intent("wearable-message").putExtra("message", "startRecord"));
        answerConsent(Activity.RESULT_OK);
        idle(4);
        assertEquals("Stop Recording", buttonText());

        broadcasts.sendBroadcastSync(new Intent("wearable-message").putExtra("message", "stopRecord"));
        // The stop message takes effect at once, with no idle needed.
        assertEquals("Start Recording", buttonText());

        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity again.
        controller = null;
        // Clears earlier starts so nothing left from the recording can satisfy the check below.
        shadowOf(activity).clearNextStartedActivities();
        broadcasts.sendBroadcastSync(new Intent("wearable-message").putExtra("message", "startRecord"));
        // No consent request after destroy shows the wearable receiver was unregistered.
        assertNull("a destroyed screen no longer listens", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void menuOpensPrivacyAndRateNeedsNetwork() {
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy));
        assertEquals(Privacy_Policy_activity.class.getName(), nextStarted().getComponent().getClassName());

        // The rate item checks the network first; with none, it shows the toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    private void shake(long millis) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // {30, 0, 9.8} is about 3.2 g, above ShakeDetector's 2.7 g threshold. The timestamp is
        // given in nanoseconds, so 1000 ms becomes 1,000,000,000.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f})
                .setTimestamp(millis * 1000000).build());
    }

    @Test
    public void shakeTakesScreenshotUnlessTurnedOff() {
        prefs.edit().putBoolean("shakescreen", false).commit();
        start();
        shake(1000);
        // With "shakescreen" false, the shake leads to no capture request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("shakescreen", true).commit();
        start();
        shake(1000);
        // Screenshots use request code 102 for their consent.
        assertEquals(102, answerConsent(Activity.RESULT_OK));

        boolean mirrored = false;
        for (Display display : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            // After consent, a virtual display named "screen-mirror" exists, so the capture was
            // built on the returned projection.
            mirrored |= display.getName().equals("screen-mirror");
        }
        assertTrue("capture set up on the projection", mirrored);
    }
}
