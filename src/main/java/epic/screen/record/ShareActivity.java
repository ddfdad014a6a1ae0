/*
 * Picks a viewer from the path's extension, fills the visible view, and builds a share intent for
 * the same file when the button is tapped.
 */
package epic.screen.record;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

/**
 * Shows the file under the extra "filepath": a ".mp4" video plays, anything else (the
 * screenshots) shows as an image. The Share button sends the file through a chooser.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        final String path = getIntent().getStringExtra("filepath");
        // The ".mp4" suffix is the only test: "ScreenRecord_1.mp4" plays as video, while
        // "screenshot_1.png" or any other name goes to the image branch.
        final boolean isVideo = path.endsWith(".mp4");

        if (isVideo) {
            VideoView videoView = (VideoView) findViewById(R.id.share_video);
            // Both viewers sit in the layout; only the one chosen here is made visible.
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.share_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from the same isVideo flag, so any file that is not ".mp4"
                // is offered as "image/png".
                share.setType(isVideo ? "video/mp4" : "image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
    }
}
