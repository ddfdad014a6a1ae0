/*
 * Checks that the settings screen stores every recorder default the moment it opens, and that an
 * edit made there reaches ScreenRecordActivity on its next start.
 */
package epic.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void opensWithTheRecorderDefaultsAndChangesReachTheRecorder() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

        // Opening the screen alone writes the XML defaults into the default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("folder", "");
        defaults.put("resolution", "100");
        defaults.put("framerate", "30");
        defaults.put("bitrate", "8");
        defaults.put("audio", true);
        defaults.put("startdelay", "5");
        defaults.put("notifications", true);
        defaults.put("lockscreen", true);
        defaults.put("shakescreen", true);
        // An exact map match, so no extra keys are allowed. List and text values are stored as
        // strings, and switches as booleans.
        assertEquals(defaults, prefs.getAll());

        // A folder under the temp root that does not exist yet.
        String folder = new File(temp.getRoot(), "videos").getPath() + "/";
        ((EditTextPreference) settings.findPreference("folder")).setText(folder);
        Robolectric.setupActivity(ScreenRecordActivity.class);
        // The recorder reads "folder" into the static VIDEO_PATH when it starts.
        assertEquals(folder, ScreenRecordActivity.VIDEO_PATH);
        // Starting the recorder creates the missing folder.
        assertTrue(new File(folder).isDirectory());
    }
}
