/*
 * Holds the current video as static fields, so the value lasts as long as the process.
 */
package epic.screen.record.hdscreen;

import android.net.Uri;

/**
 * The video that the editor shows: set by ScreenRecordActivity when a recording stops, or by the
 * editor's own picker.
 */
public class Utils {
    public static Uri selectedVideoUri;
    public static String videoPath;
}
