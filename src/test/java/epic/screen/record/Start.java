/*
 * Resolves an activity class from either the launcher intent or the -Dscreen name, drives it
 * through Robolectric's create, start and resume steps, and drains the main looper so pending
 * layout work runs. It then renders the decor view into an ARGB bitmap saved as a PNG. Drawing has
 * to come after setup and idle, since before them the view has no measured size.
 */
package epic.screen.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, or the screen named
 * by -Dscreen (for example AlbumActivity), and writes a picture of it to target/. Left out of the
 * normal test run: mvn test -Dtest=Start [-Dscreen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        // With -Dscreen=AlbumActivity the class becomes epic.screen.record.AlbumActivity. Without
        // the property, a manifest that has no launcher activity gives a null intent, and the next
        // step throws.
        Intent intent = screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, context.getPackageName() + "." + screen);
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View view = activity.getWindow().getDecorView();
        // If the view was never laid out, a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, and each run overwrites the picture of the same
        // activity.
        File picture = new File("target", activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getSimpleName() + "; picture: " + picture.getAbsolutePath());
    }
}
