/*
 * Launches the app so its first screen can be inspected. WebStub on port 18080 and BoilerStub on
 * port 9988 start first, so the activity's network calls at start get replies. MainActivity is
 * then built and resumed, and the main looper is given time to run. After that, the fragment held
 * in frgmCont has its visible texts printed through the recursive print, and the whole window is
 * drawn into a bitmap and written out as a PNG.
 */
package ua.elrerex.termitweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.BoilerStub;
import stubs.WebStub;
import ua.elrerex.termitweb.features.gui.MainActivity;

/**
 * The app's start (not a test; surefire leaves it out): the web and boiler stand-ins, then MainActivity under
 * Robolectric. Prints the screen shown and saves the window as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        new WebStub(18080).start();
        new BoilerStub(9988, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of draining the main looper with a 50 ms real sleep give the background
        // threads about one second to reply and post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frgmCont);
        System.out.println("Screen: " + (shown == null ? "no fragment" : shown.getClass().getName()));
        // When frgmCont holds no fragment, the whole decor view is printed instead, so the output
        // is never empty just because no screen was placed.
        print(shown == null ? activity.getWindow().getDecorView() : shown.getView());

        View window = activity.getWindow().getDecorView();
        // With the native graphics mode, draw paints real pixels; the bitmap takes the size of the
        // window as laid out under the configured qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children, so only what a user
        // could see is printed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
