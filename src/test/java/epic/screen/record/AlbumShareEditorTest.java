/*
 * Robolectric tests for the album grid, the share screen and the video editor. The album test
 * writes real files under /sdcard/EpicScreenRecorder, where AlbumActivity lists recordings, and
 * removes them afterwards. The share test checks both viewer branches and the chooser it sends.
 * The editor test sets the static Utils fields itself and then drives the flag 2 path, a
 * successful pick and a cancelled pick.
 */
package epic.screen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import epic.screen.record.hdscreen.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumShareEditorTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void albumShowsRecordingsOrNoCreations() throws Exception {
        File sdcard = new File("/sdcard");
        File folder = new File(sdcard, "EpicScreenRecorder");
        // With no recordings folder, the album shows txtNoCre instead of a grid.
        AlbumActivity empty = Robolectric.setupActivity(AlbumActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoCre).getVisibility());
        // The banner's AdView is the first child of the adView container; isLoading shows that an
        // ad request was sent.
        assertTrue("banner requested", ((AdView) ((ViewGroup) empty.findViewById(R.id.adView)).getChildAt(0)).isLoading());

        // Remembered so that cleanup deletes /sdcard only if this test made it.
        boolean madeSdcard = !sdcard.exists();
        folder.mkdirs();
        File first = new File(folder, "ScreenRecord_1.mp4");
        File second = new File(folder, "ScreenRecord_2.mp4");
        try {
            first.createNewFile();
            second.createNewFile();
            AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
            GridView grid = (GridView) album.findViewById(R.id.gridview);
            assertEquals(View.GONE, album.findViewById(R.id.txtNoCre).getVisibility());
            // Both empty ".mp4" files count, since the album lists them by file, not by content.
            assertEquals(2, grid.getAdapter().getCount());

            // A click at position 1 opens ShareActivity. The expected path is built from
            // album.fileList[1], so the test does not depend on the order of the listing.
            grid.performItemClick(null, 1, 0);
            Intent share = shadowOf(album).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals("/sdcard/EpicScreenRecorder/" + album.fileList[1], share.getStringExtra("filepath"));

            // The back control finishes the album.
            album.findViewById(R.id.ll_back).performClick();
            assertTrue(album.isFinishing());
        } finally {
            // Files go before the folder, because File.delete cannot remove a folder that is not
            // empty.
            first.delete();
            second.delete();
            folder.delete();
            if (madeSdcard) {
                sdcard.delete();
            }
        }
    }

    @Test
    public void shareShowsTheFileAndSendsIt() throws Exception {
        // A ".png" name sends ShareActivity down the image branch.
        File screenshot = temp.newFile("screenshot_1.png");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("filepath", screenshot.getPath())).setup().get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_image).getVisibility());

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, so its type and stream
        // are checked there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(screenshot), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // This path need not exist: the shadow player only records the path and state it was
        // given.
        ShareActivity video = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("filepath", "/videos/ScreenRecord_1.mp4")).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.share_video));
        assertEquals("/videos/ScreenRecord_1.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    /**
     * Checks that the editor's player got this Uri and was started, and that the label shows the
     * expected file name.
     */
    private static void assertPlays(Activity editor, Uri video, String name) {
        ShadowVideoView player = shadowOf((VideoView) editor.findViewById(R.id.video_view));
        assertEquals(video.toString(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(name, ((TextView) editor.findViewById(R.id.txt_video_name)).getText().toString());
    }

    @Test
    public void editorPlaysTheRecordingOrThePickedVideo() {
        // Set before launch, as the recorder does, because flag 2 reads Utils directly.
        Utils.videoPath = "/videos/ScreenRecord_1.mp4";
        Utils.selectedVideoUri = Uri.parse(Utils.videoPath);
        VideoEditorMainActivity recorded = Robolectric.buildActivity(VideoEditorMainActivity.class,
                new Intent().putExtra("flag", 2)).setup().get();
        assertPlays(recorded, Utils.selectedVideoUri, "ScreenRecord_1.mp4");

        ActivityController<VideoEditorMainActivity> picking = Robolectric.buildActivity(
                VideoEditorMainActivity.class, new Intent().putExtra("flag", 1)).setup();
        // With flag 1, setup has already sent the picker request; it is taken from the shadow's
        // queue.
        ShadowActivity.IntentForResult pick = shadowOf(picking.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/video/media/7");
        shadowOf(picking.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, Utils.selectedVideoUri);
        // The label comes from the Uri's path "/external/video/media/7", so it reads "7".
        assertPlays(picking.get(), picked, "7");
        assertFalse(picking.get().isFinishing());

        VideoEditorMainActivity cancelled = Robolectric.buildActivity(VideoEditorMainActivity.class,
                new Intent().putExtra("flag", 1)).setup().get();
        pick = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancel with null data takes the finish branch.
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }
}
