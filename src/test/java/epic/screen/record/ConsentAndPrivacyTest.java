/*
 * Tests the consent dialog that ChangeConsent_Activity shows on start, and the privacy policy
 * screen reached from it. Each dialog choice must store a value and close the activity; the policy
 * screen must show the privacy_policy string.
 */
package epic.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndPrivacyTest {

    /**
     * Opens a fresh consent screen, taps the given control in its newest dialog, and returns what
     * was stored under "ads_const" in "pref_ads". A result of -1 means nothing was stored.
     */
    private int choose(int control) {
        ChangeConsent_Activity activity = Robolectric.setupActivity(ChangeConsent_Activity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(control).performClick();
        assertTrue(activity.isFinishing());
        return activity.getSharedPreferences("pref_ads", Context.MODE_PRIVATE).getInt("ads_const", -1);
    }

    @Test
    public void yesStoresPersonalizedAndNoStoresNonPersonalized() {
        // Yes stores 0 and no stores 1; the second call overwrites the first in the same
        // preferences file.
        assertEquals(0, choose(R.id.lin_yes));
        assertEquals(1, choose(R.id.lin_no));
    }

    @Test
    public void privacyTextOpensThePolicy() {
        ChangeConsent_Activity activity = Robolectric.setupActivity(ChangeConsent_Activity.class);
        // The privacy text in the dialog starts Privacy_Policy_activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_privacy).performClick();
        assertEquals(Privacy_Policy_activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The policy text comes from the layout alone, so it must equal the privacy_policy
        // resource.
        Privacy_Policy_activity policy = Robolectric.setupActivity(Privacy_Policy_activity.class);
        assertEquals(policy.getString(R.string.privacy_policy),
                ((TextView) policy.findViewById(R.id.txt_policy)).getText().toString());
    }
}
