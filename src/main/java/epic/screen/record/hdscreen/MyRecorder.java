/*
 * startRecording opens a su shell and starts screenrecord in the background at the configured bit
 * rate. stopRecording uses that shell to end it and waits for the shell to exit. The two calls
 * share the static sh and must alternate: start, then stop.
 */
package epic.screen.record.hdscreen;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;

/**
 * Records through Android's screenrecord command in a su shell, for rooted devices. The shell
 * stays open while recording; stop sends screenrecord SIGINT so that it finishes the file.
 */
public class MyRecorder {

    /**
     * The shell between a start and a stop; null means nothing is recording, and stopRecording
     * then returns at once.
     */
    private static Process sh;

    public static void startRecording(SharedPreferences prefs, String filename) {
        // "bitrate" is stored in megabits, as resetRecorder in ScreenRecordActivity reads it.
        int bitrate = (int) (Double.parseDouble(prefs.getString("bitrate", "8")) * 1000000);
        try {
            sh = Runtime.getRuntime().exec("su", null, null);
            OutputStream os = sh.getOutputStream();
            // The trailing "&" runs screenrecord in the background, so the shell can still read
            // the stop commands and $! names this process.
            os.write(("screenrecord --bit-rate " + bitrate + " '" + filename + "' &\n").getBytes("ASCII"));
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("MyRecorder", "Error starting screenrecord: " + e.getMessage());
            // After a failed start the field is cleared, so a later stop does nothing.
            sh = null;
        }
    }

    public static void stopRecording() {
        if (sh == null) {
            return;
        }
        try {
            OutputStream os = sh.getOutputStream();
            // The shell waits for screenrecord to exit and then exits itself; waitFor below blocks
            // the caller until that happens.
            os.write("kill -2 $!\nwait\nexit\n".getBytes("ASCII"));
            os.flush();
            os.close();
            sh.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("MyRecorder", "Error stopping screenrecord: " + e.getMessage());
        }
        // Cleared even if stopping failed, so the next start opens a fresh shell.
        sh = null;
    }
}
