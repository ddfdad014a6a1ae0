/*
 * Tests MainActivity's home screen: its ad requests, the screen each entry opens, and its options
 * menu. Each check taps a control or menu item and reads the next started activity from the
 * shadow.
 */
package epic.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what the latest
     * click started.
     */
    private Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreensAndAdsAreRequested() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.adView);
        // The banner AdView is the first child of the adView container.
        AdView adView = (AdView) banner.getChildAt(0);
        assertTrue("banner sized and requested", adView.isLoading());
        // The interstitial is loaded ahead of time, so its request is already under way after
        // setup.
        assertTrue("interstitial requested", activity.mInterstitialAd.isLoading());

        assertEquals(ScreenRecordActivity.class.getName(),
                clickAndGetStarted(activity, R.id.rel_record).getComponent().getClassName());
        Intent editor = clickAndGetStarted(activity, R.id.rel_editor);
        assertEquals(VideoEditorMainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor entry passes flag 1, which makes VideoEditorMainActivity start with the video
        // picker.
        assertEquals(1, editor.getIntExtra("flag", 0));
        assertEquals(SettingActivity.class.getName(),
                clickAndGetStarted(activity, R.id.lin_setting).getComponent().getClassName());
        assertEquals(AlbumActivity.class.getName(),
                clickAndGetStarted(activity, R.id.lin_album).getComponent().getClassName());
    }

    @Test
    public void menuOpensPrivacyAndShareNeedsNetwork() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy));
        assertEquals(Privacy_Policy_activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a network present, share opens a chooser.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the same item shows the toast instead of starting anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }
}
