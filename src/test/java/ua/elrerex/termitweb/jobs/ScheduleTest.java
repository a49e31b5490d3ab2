/*
 * Exercises the time-zone schedule screen through AppTestBase, both against the web stub (values
 * read with web.value) and against the boiler stub over Wi-Fi (scheduleMode and day bytes).
 * openSchedule walks from launch through the device list and the parameters screen to the
 * schedule, waiting at each step for the progress views to clear. swipeMenu fakes a left swipe on
 * a list row to reach its hidden menu, and setPeriod fills and confirms the period dialog. The
 * three tests cover applying a mode, deleting, editing and adding periods, saving on Back or on
 * Save, refreshing by pull, and the minute range of the end-time picker.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentParams;
import ua.elrerex.termitweb.features.gui.timezone.FragmentTimezone;

/** The schedule (time zones), over the web and over Wi-Fi. */
public class ScheduleTest extends AppTestBase {

    @Test
    public void overTheWebApplyDeleteAndSaveOnBack() {
        settings(true, false, "demo", "demo", "192.168.4.1");
        openSchedule();
        // A freshly opened schedule shows the week mode.
        assertEquals(string(R.string.timezone_mode_week), text(R.id.timezone_data_mode_tv));
        ((Spinner) view(R.id.timezone_mode_chooser_sp)).setSelection(1);
        // Applying spinner index 1 must reach the web stub as "utz" = "1" and change the label to
        // the day-1 mode.
        view(R.id.timezone_button_apply).performClick();
        waitFor("utz stored", () -> "1".equals(web.value("100001", "utz")));
        assertEquals(string(R.string.timezone_mode_day1), text(R.id.timezone_data_mode_tv));

        view(R.id.timezone_button_monday).performClick();
        ListView day = view(R.id.timezone_day_dump_listView);
        // idle() lets the adapter lay out its rows before they are read.
        idle();
        assertEquals(Arrays.asList("00:00 - 06:00 18°C", "06:00 - 08:00 21°C", "08:00 - 17:00 19°C",
                "17:00 - 22:00 21°C", "22:00 - 00:00 18°C"), texts(day));
        // Deleting row 2 (08:00 - 17:00) lets the next period take over its span, so 17:00 - 22:00
        // becomes 08:00 - 22:00 and the list shrinks from five rows to four.
        swipeMenu(day, 2, 1); // Delete
        assertEquals(Arrays.asList("00:00 - 06:00 18°C", "06:00 - 08:00 21°C", "08:00 - 22:00 21°C",
                "22:00 - 00:00 18°C"), texts(day));

        // Back with unsaved edits raises an alert, and its positive button both saves the day and
        // keeps the schedule layout on screen.
        activity.onBackPressed(); // unsaved: asks to save
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("tz4 stored", () -> "060012080015160015000012".equals(web.value("100001", "tz4")));
        assertEquals(View.VISIBLE, view(R.id.timezone_main_layout).getVisibility());
    }

    @Test
    public void overWifiApplyEditAddSaveAndRefresh() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        openSchedule();
        ((Spinner) view(R.id.timezone_mode_chooser_sp)).setSelection(2);
        view(R.id.timezone_button_apply).performClick();
        // Over Wi-Fi the applied mode is checked at the boiler stub, not through a web key.
        waitFor("mode 2 applied", () -> boiler.scheduleMode == 2);

        view(R.id.timezone_button_day1).performClick();
        ListView day = view(R.id.timezone_day_dump_listView);
        idle();
        assertEquals(Arrays.asList("00:00 - 06:00 18°C", "06:00 - 22:00 21°C", "22:00 - 00:00 18°C"), texts(day));
        // Item 0 is Edit; progress 5 gives 25°C, and the following period's start moves to the new
        // end, 20:00.
        swipeMenu(day, 1, 0); // Edit: ends at 20:00, 25°C
        setPeriod(20, 0, 5);
        // Add appends a period ending 22:30 at 22°C (progress 2), and the last row then starts at
        // 22:30.
        view(R.id.timezone_button_add).performClick(); // Add: ends at 22:30, 22°C
        setPeriod(22, 30, 2);
        List<String> lines = Arrays.asList("00:00 - 06:00 18°C", "06:00 - 20:00 25°C", "20:00 - 22:30 22°C",
                "22:30 - 00:00 18°C");
        assertEquals(lines, texts(day));
        view(R.id.timezone_button_save).performClick();
        // Arrays.copyOf pads the expected day bytes with zeros to 60, the length the stub's day(1)
        // is compared at.
        byte[] saved = Arrays.copyOf(new byte[]{0, 0, 6, 0, 18, 6, 0, 20, 0, 25, 20, 0, 22, 30, 22, 22, 30, 0, 0, 18}, 60);
        waitFor("day 1 saved", () -> Arrays.equals(saved, boiler.day(1)));

        // After Save, Back raises no question.
        activity.onBackPressed(); // saved: no question
        // Changing the stub directly and then pulling proves that the refresh reloads the mode
        // from the boiler, while the day-1 periods come back as saved.
        boiler.scheduleMode = 3; // changed at the boiler; a pull shows it
        pull(R.id.ptr_timezone);
        waitFor("refreshed mode", () -> string(R.string.timezone_mode_day3).equals(text(R.id.timezone_data_mode_tv)));
        view(R.id.timezone_button_day1).performClick();
        idle();
        assertEquals(lines, texts(day));
    }

    @Test
    public void theEndTimePickersOfferNoEndBeforeTheStartAndEveryMinuteOfALaterHour() {
        settings(true, false, "demo", "demo", "192.168.4.1");
        openSchedule();
        view(R.id.timezone_button_monday).performClick();
        idle();
        // Editing a period whose end hour lies after its start hour offers every minute, 0 to 59.
        swipeMenu(view(R.id.timezone_day_dump_listView), 0, 0); // Edit 00:00 - 06:00; the next period ends 08:00
        NumberPicker minutes = ShadowDialog.getLatestDialog().findViewById(R.id.npMinuteEnd);
        assertEquals(0, minutes.getMinValue());
        assertEquals(59, minutes.getMaxValue());
        ShadowDialog.getLatestDialog().cancel();

        // Adding 22:00 - 23:45 makes the new last period start at 23:45, so the next Add may offer
        // only minutes from 45 up in the same hour.
        view(R.id.timezone_button_add).performClick(); // 22:00 - 23:45
        setPeriod(23, 45, 2);
        view(R.id.timezone_button_add).performClick(); // the last period now starts 23:45
        minutes = ShadowDialog.getLatestDialog().findViewById(R.id.npMinuteEnd);
        assertEquals(45, minutes.getMinValue());
        assertEquals(59, minutes.getMaxValue());
    }

    /** From the start check to the schedule of the first boiler (web) or module (Wi-Fi), through the drawer. */
    private void openSchedule() {
        launch();
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        waitFor("the list", () -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        waitForScreen(FragmentParams.class);
        waitFor("the parameters", () -> view(R.id.params_progress).getVisibility() != View.VISIBLE);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_timezone, 0);
        waitForScreen(FragmentTimezone.class);
        waitFor("the schedule", () -> view(R.id.timezone_progress).getVisibility() != View.VISIBLE);
    }

    /** Swipes row pos of the list to the left and taps menu item. */
    private static void swipeMenu(ListView list, int pos, int item) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible position.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        // The touch starts 10 px in from the right edge, halfway down the row.
        int x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The down, move and up events, 10 ms apart, together form a 200 px drag to the left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
        // idle() lets the swipe menu open before the row is fetched again.
        idle();
        // The row is looked up again because the layout pass after the swipe may have replaced the
        // child view.
        row = list.getChildAt(pos - list.getFirstVisiblePosition());
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(item).performClick();
        idle();
    }

    /** In the open period dialog: the end time and the temperature (bar progress, 0 = 20°C), then OK. */
    private static void setPeriod(int hour, int minute, int progress) {
        // The period dialog is taken as the latest dialog shown, so it must already be open when
        // this is called.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.npHourEnd)).setValue(hour);
        ((NumberPicker) d.findViewById(R.id.npMinuteEnd)).setValue(minute);
        ((SeekBar) d.findViewById(R.id.timezone_action_data_SetTemperature)).setProgress(progress);
        // OK applies the values, and idle() lets the list redraw before the caller reads it.
        d.findViewById(R.id.level_ok).performClick();
        idle();
    }
}
