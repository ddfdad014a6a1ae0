/*
 * Builds the settings screen from the settings XML resource; PreferenceActivity writes each change
 * straight into the default shared preferences, which is where the recorder looks.
 */
package epic.screen.record;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default shared preferences that ScreenRecordActivity reads: "folder", "resolution",
 * "framerate", "bitrate", "audio", "startdelay", "notifications", "lockscreen" and "shakescreen".
 */
public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
