/*
 * Provides an unbound service with no work of its own; onBind returns null, so every bind request
 * is refused.
 */
package epic.screen.record.hdscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The recorder stops this service on every stop, on a cancelled consent and in onDestroy.
 * Nothing in the app starts it.
 */
public class OverlayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
