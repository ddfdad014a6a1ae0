/*
 * Loads the activity_privacy layout, whose txt_policy view already holds the privacy_policy text,
 * so onCreate binds nothing itself.
 */
package epic.screen.record;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the privacy policy text from the string resource privacy_policy.
 */
public class Privacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
