/*
 * Needs Utils.selectedVideoUri and Utils.videoPath to be set before showVideo runs. The recorder
 * sets them before launching with flag 2; with flag 1 they are set from the picker result and only
 * then is showVideo called.
 */
package epic.screen.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import epic.screen.record.hdscreen.Utils;

import java.io.File;

/**
 * "flag" 2 (after a recording) shows and plays the video in Utils. "flag" 1 (from the home
 * screen) first asks the user to pick a video and stores it in Utils; a cancelled pick closes
 * the screen.
 */
public class VideoEditorMainActivity extends AppCompatActivity {

    private final static int PICK_VIDEO_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);

        // A missing "flag" extra counts as 1, so a plain launch goes to the picker.
        if (getIntent().getIntExtra("flag", 1) == 2) {
            showVideo();
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            // The result comes back in onActivityResult under this request code.
            startActivityForResult(pick, PICK_VIDEO_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO_REQUEST_CODE) {
            return;
        }
        // A cancel or an empty result closes the screen, so the player is never left without a
        // video.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Utils.selectedVideoUri = data.getData();
            Utils.videoPath = data.getData().getPath();
            showVideo();
        } else {
            finish();
        }
    }

    private void showVideo() {
        ((TextView) findViewById(R.id.txt_video_name)).setText(new File(Utils.videoPath).getName());
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoURI(Utils.selectedVideoUri);
        videoView.start();
    }
}
