/*
 * Shared harness for the app's scenario classes. Before each case, WebStub on port 18080 and
 * BoilerStub on port 9988 start; a subclass stores preferences with settings and then calls
 * launch. The helpers act on the UI as clicks, drags and pulls, and waitFor polls until a result
 * appears. The main looper runs on Robolectric's clock through idle, while the stubs and the app's
 * network threads run in real time, so steps that expect a reply go through waitFor. After each
 * case, the activity's TCP link is closed before both servers stop.
 */
package ua.elrerex.termitweb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BoilerStub;
import stubs.WebStub;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.Preferences;

/**
 * Runs the app as a user would: the web and boiler stand-ins on this machine, MainActivity under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected WebStub web;
    protected BoilerStub boiler;
    protected MainActivity activity;

    @Before
    public void startStandIns() throws Exception {
        web = new WebStub(18080).start();
        boiler = new BoilerStub(9988, 0).start();
    }

    @After
    public void stopStandIns() {
        // activity stays null when a case never calls launch, so closeTCP runs only on an activity
        // that was built.
        if (activity != null) {
            activity.closeTCP();
        }
        web.stop();
        boiler.stop();
    }

    /** Stores the settings as the settings screen saves them, past the first start. */
    protected static void settings(boolean useWeb, boolean useWifi, String login, String password, String ip) {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setBoolWeb(useWeb);
        preferences.setBoolWifi(useWifi);
        preferences.setLogin(login);
        preferences.setPassword(password);
        preferences.setIP(ip);
        preferences.setCountStart(1);
    }

    protected MainActivity launch() {
        // setup runs the activity through create, start and resume; the idle after it lets the
        // work posted at start begin.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper and the clock run a little, while background threads work in real time. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wait fails after 20 seconds of wall time. Each round is one idle, which is 50 ms on
        // the looper clock plus 20 ms of real sleep, so the looper clock runs ahead of real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            idle();
        }
        // One more idle after success lets work posted by the same reply run before the caller
        // asserts.
        idle();
    }

    protected Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frgmCont);
    }

    protected void waitForScreen(Class<? extends Fragment> screen) {
        try {
            // A screen counts as shown only once the fragment in frgmCont has the class asked for
            // and already has its view, so the caller's findViewById lookups can succeed.
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()) && shown().getView() != null);
        } catch (AssertionError e) {
            // fail throws an AssertionError; it is thrown again with the shown fragment added, so
            // a timeout also names the screen that was up.
            throw new AssertionError(e.getMessage() + ", shown: " + shown());
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts of the visible TextViews below a view, in order. */
    protected static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        // Only VISIBLE views count, and an INVISIBLE or GONE group hides all its children. The
        // walk is depth-first, with a parent's own text listed before its children's.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                all.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    all.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return all;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A tap on segment i of a segmented control. */
    protected void segment(int control, int i) {
        ((ViewGroup) view(control)).getChildAt(i).performClick();
        idle();
    }

    /** A user's drag of the slider's thumb to its right or left end. */
    protected void slide(int id, boolean right) {
        SeekBar bar = view(id);
        // The press starts on the thumb: for example, width 200, paddings 10 and 10, progress 50
        // of 100 give from = 10 + 180 × 50 / 100 = 100, with y at half the height.
        float y = bar.getHeight() / 2f, from = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * bar.getProgress() / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, from, y);
        // Moving to x = 0 or to the full width goes past the track's end, which drives the
        // progress to 0 or to max.
        touch(bar, MotionEvent.ACTION_MOVE, right ? bar.getWidth() : 0, y);
        touch(bar, MotionEvent.ACTION_UP, right ? bar.getWidth() : 0, y);
        idle();
    }

    /** A user's pull down on a pull-to-refresh layout. */
    protected void pull(int layout) {
        View view = view(layout);
        // All points share x = 100 while y goes from 10 to 30 and then to 400, making a downward
        // drag that is released at 400.
        touch(view, MotionEvent.ACTION_DOWN, 100, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 30);
        touch(view, MotionEvent.ACTION_MOVE, 100, 400);
        touch(view, MotionEvent.ACTION_UP, 100, 400);
        idle();
    }

    protected static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle hands the event back to
        // MotionEvent's pool once dispatch has returned.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
