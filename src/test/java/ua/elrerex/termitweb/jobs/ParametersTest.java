/*
 * Checks the parameters screen in both connection modes. In web mode, boilers are read and changed
 * values stored through WebStub, whose stored values and request log are read back with value and
 * requests. In Wi-Fi mode, commands go over TCP to BoilerStub, whose fields keep what arrived.
 * Each case opens a list row with open, changes segments and sliders through the base helpers,
 * waits for the other side to record the change, and then checks the shown texts; a pull on the
 * layout reloads.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BoilerStub;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentParams;

/** The parameters screen shows the boiler, its segments and sliders set values, a pull reloads. */
public class ParametersTest extends AppTestBase {

    @Test
    public void overTheWebItShowsTheBoilerSetsItsValuesAndReloads() {
        settings(true, false, "demo", "demo", "192.168.4.1");
        launch();
        // Row 1 is the second web boiler, serial 100002.
        open(1);
        assertEquals(List.of("Котел 2", "100002", "Помилка: немає води", "Активний"),
                List.of(text(R.id.parameters_data_name_tv), text(R.id.parameters_data_serial_tv),
                        text(R.id.parameters_data_stan), text(R.id.parameters_data_status)));
        // The online text is whatever WebStub holds for that boiler, so it is read from there
        // instead of written out.
        assertEquals(web.value("100002", "online"), text(R.id.parameters_data_online));
        assertEquals(List.of("12°C", "70°C", "68°C", "10°C", "Мін.", "Авто", "120 сек.", "Зворотний"),
                List.of(text(R.id.parameters_data_ctemperature), text(R.id.parameters_data_temperature),
                        text(R.id.parameters_data_rms_temperature), text(R.id.parameters_data_hysteresis),
                        text(R.id.parameters_data_pump), text(R.id.parameters_data_power),
                        text(R.id.parameters_data_update), text(R.id.parameters_data_mode)));
        assertEquals(View.VISIBLE, view(R.id.parameters_layout_data_rms_temperature).getVisibility());
        assertEquals(View.GONE, view(R.id.parameters_layout_data_rms_speedpump).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_settime).getVisibility());

        segment(R.id.scWater, 3);
        segment(R.id.scPower, 0);
        segment(R.id.scDataMode, 1);
        slide(R.id.parameters_data_set_temperature, true);
        slide(R.id.parameters_data_set_hysteresis, false);
        slide(R.id.parameters_data_set_update, true);
        // WebStub must hold pump segment 3, power 0, mode 1, and the slider ends as temperature
        // 85, hysteresis 5 and update 300. Each value is turned into text with "" + so that
        // numbers and strings compare alike.
        waitFor("six values stored", () -> List.of("3", "0", "1", "85", "5", "300").equals(List.of(
                "" + web.value("100002", "sp"), "" + web.value("100002", "p"), "" + web.value("100002", "device_mode"),
                "" + web.value("100002", "t"), "" + web.value("100002", "h"), "" + web.value("100002", "upd"))));
        // The shown texts follow the new values at once, without waiting for a reload.
        assertEquals(List.of("85°C", "5°C", "Макс.", "Вимк.", "300 сек.", "Прямий"),
                List.of(text(R.id.parameters_data_temperature), text(R.id.parameters_data_hysteresis),
                        text(R.id.parameters_data_pump), text(R.id.parameters_data_power),
                        text(R.id.parameters_data_update), text(R.id.parameters_data_mode)));
        // Sent but not yet confirmed by the server: the RMS row keeps the old value.
        assertEquals(View.VISIBLE, view(R.id.parameters_layout_data_rms_speedpump).getVisibility());
        assertEquals("Мін.", text(R.id.parameters_data_rms_speedpump));

        // Requests with typeget=paramall are counted before the pull, so a larger count afterwards
        // proves that a reload happened.
        long loads = loads("paramall");
        pull(R.id.ptr_params);
        waitFor("the reload", () -> loads("paramall") > loads
                && view(R.id.ptr_params).getVisibility() == View.VISIBLE);
        // After the reload both RMS rows hide, and the temperature shows the stored 85.
        assertEquals(View.GONE, view(R.id.parameters_layout_data_rms_speedpump).getVisibility());
        assertEquals(View.GONE, view(R.id.parameters_layout_data_rms_temperature).getVisibility());
        assertEquals("85°C", text(R.id.parameters_data_temperature));
    }

    @Test
    public void overWifiItShowsTheModuleSendsCommandsAndTheTimeAndReloads() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        open(0);
        assertEquals(List.of("Модуль 1", "55°C", "Нагрів", "60°C", "8°C", "Серед.", "Серед."),
                List.of(text(R.id.parameters_data_name_tv), text(R.id.parameters_data_ctemperature),
                        text(R.id.parameters_data_stan), text(R.id.parameters_data_temperature),
                        text(R.id.parameters_data_hysteresis), text(R.id.parameters_data_pump),
                        text(R.id.parameters_data_power)));
        // Over Wi-Fi the serial, status and online rows stay hidden.
        for (int id : new int[]{R.id.parameters_data_serial_layout, R.id.parameters_data_status_layout,
                R.id.parameters_data_online_layout}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }

        segment(R.id.scWater, 3);
        // Each change is awaited on BoilerStub before the next one is made; the command code is
        // named in the label.
        waitFor("pump (21)", () -> boiler.pump == 3);
        segment(R.id.scPower, 5);
        waitFor("power (23)", () -> boiler.power == 5);
        segment(R.id.scDataMode, 2);
        waitFor("boiler mode (33)", () -> boiler.boilerMode == 2);
        slide(R.id.parameters_data_set_temperature, false);
        waitFor("temperature (41)", () -> boiler.setTemperature == 20);
        slide(R.id.parameters_data_set_hysteresis, true);
        waitFor("hysteresis (19)", () -> boiler.hysteresis == 20);
        // The mode text changing to Зворотний is awaited last, after which the other replied
        // values are checked.
        waitFor("the replies shown", () -> text(R.id.parameters_data_mode).equals("Зворотний"));
        assertEquals(List.of("20°C", "20°C", "Макс.", "Авто"),
                List.of(text(R.id.parameters_data_temperature), text(R.id.parameters_data_hysteresis),
                        text(R.id.parameters_data_pump), text(R.id.parameters_data_power)));

        // The set-time button opens a dialog with a TimePicker; 7:45 is picked and the set button
        // pressed.
        view(R.id.btn_settime).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(45);
        dialog.findViewById(R.id.date_time_set).performClick();
        waitFor("set time (0x1D)", () -> boiler.timeSet != null);
        LocalDate today = LocalDate.now();
        // The expected bytes are seconds 0, minute 45, hour 7, the ISO day of week from 1 to 7,
        // the day of month, the month counted from 0 (March gives 2), and the year minus 1900.
        assertArrayEquals(new byte[]{0, 45, 7, (byte) today.getDayOfWeek().getValue(), (byte) today.getDayOfMonth(),
                (byte) (today.getMonthValue() - 1), (byte) (today.getYear() - 1900)}, boiler.timeSet);

        boiler.setTemperature = 75; // changed at the boiler itself
        pull(R.id.ptr_params);
        // The reload asks BoilerStub for the parameters again, so the 75 set there appears.
        waitFor("the reload (09)", () -> text(R.id.parameters_data_temperature).equals("75°C"));
    }

    @Test
    public void aStatusArrivingMidDragIsDroppedAndTheShownSegmentSendsNothing() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        open(0);
        // The middle segment is already shown, so this tap must send nothing; the absence of
        // command 21 is checked at the end.
        segment(R.id.scWater, 2); // already shown: middle

        SeekBar bar = view(R.id.parameters_data_set_temperature);
        // Pressing at x = 0 and moving to the full width leaves the thumb in mid-drag without a
        // release.
        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2f);
        activity.parceTCPData(BoilerStub.frame((byte) 0, (byte) 2, 0x34, new byte[]{1, 7})); // unasked: water error
        idle();
        // During the drag the temperature still shows the dragged 85 and the status stays Нагрів,
        // so the frame that arrived was dropped.
        assertEquals(List.of("85°C", "Нагрів"), List.of(text(R.id.parameters_data_temperature), text(R.id.parameters_data_stan)));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        // Only the release sends the temperature, and BoilerStub then holds 85.
        waitFor("temperature (41)", () -> boiler.setTemperature == 85);
        assertFalse(boiler.commands.contains(21));
    }

    /** Opens boiler or module i of the list and waits for its parameters. */
    private void open(int i) {
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        // Two rows are expected from whichever stub serves the chosen mode.
        waitFor("the list", () -> list.getChildCount() == 2);
        list.getChildAt(i).performClick();
        waitForScreen(FragmentParams.class);
        // ptr_params turns visible once the parameters have arrived, so the texts can be read
        // after this.
        waitFor("the parameters", () -> view(R.id.ptr_params).getVisibility() == View.VISIBLE);
    }

    private long loads(String type) {
        // Counts the logged web requests whose text contains typeget= followed by the given type.
        return web.requests.stream().filter(r -> r.contains("typeget=" + type)).count();
    }
}
