/*
 * Checks the temperature sensor screen over the web and over Wi-Fi. Segment and slider changes are
 * sent to the web stub as keys or to the boiler stub as numbered registers, and pulling the screen
 * reloads it. shown6() reads the six value labels, and rmsRows() reads the visibility of the three
 * rows that appear while a value has been changed but not yet confirmed. loads() counts "typeget"
 * requests, so the test can tell that a reload happened. A hysteresis shown as 10.0°C is sent as
 * 100 and 0.1°C as 1, so that value travels in tenths of a degree.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.Test;

import stubs.BoilerStub;
import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentParams;
import ua.elrerex.termitweb.features.gui.FragmentTemperature;

/** The temperature sensor screen: mode, logic, module temperature and hysteresis, RMS rows, refresh. */
public class TemperatureSensorTest extends AppTestBase {

    @Test
    public void overTheWebItShowsTheSensorSetsTmpKeysAndReloads() {
        settings(true, false, "demo", "demo", "192.168.4.1");
        launch();
        open();
        // The initial values come from the web stub's first boiler; with nothing changed, all RMS
        // rows stay hidden.
        assertEquals(List.of("Boiler 1", "100001", "Силовий модуль", "За мінімальною", "22°C", "0.5°C"), shown6());
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), rmsRows());

        // Logic index 1, the temperature slider at its maximum and the hysteresis at its minimum
        // must reach the stub as "1", "50" and "1".
        segment(R.id.scTemperatureDataModeLogic, 1);
        slide(R.id.temperature_data_set_temperature, true);
        slide(R.id.temperature_data_set_hysteresis, false);
        waitFor("the power module's keys", () -> List.of("1", "50", "1").equals(List.of("" + web.value("100001",
                "tmppwrcontrol"), "" + web.value("100001", "tmppwrtemp"), "" + web.value("100001", "tmppwrhyst"))));
        // The sets go out one after another, so the shown mode would have been sent back by now.
        assertEquals(0, web.requests.stream().filter(r -> r.contains("typeset=tmpst")).count());
        assertEquals(List.of("За максимальною", "50°C", "0.1°C"), shown6().subList(3, 6));
        // Sent, not yet confirmed: the RMS rows show the server's values.
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), rmsRows());
        // The RMS logic row still shows the earlier logic from the server.
        assertEquals("За мінімальною", text(R.id.temperature_data_rms_logic_tv));

        // Switching to mode index 2 shows the indicator module's own logic, temperature and
        // hysteresis, not the values just set for the power module.
        segment(R.id.scTemperatureDataMode, 2);
        assertEquals(List.of("Модуль індикації", "За середньою", "21°C", "1.0°C"), shown6().subList(2, 6));
        segment(R.id.scTemperatureDataModeLogic, 0);
        // The indicator module uses its own key names, tmpst for the mode and tmpmicontrol for the
        // logic.
        waitFor("the indicator module's keys",
                () -> "2".equals(web.value("100001", "tmpst")) && "0".equals(web.value("100001", "tmpmicontrol")));
        assertEquals(View.VISIBLE, view(R.id.temperature_layout_data_rms_mode).getVisibility());

        // Counting earlier loads lets the wait tell a fresh reload apart from the first one.
        long loads = loads("tempall");
        pull(R.id.ptr_temperature);
        waitFor("the reload", () -> loads("tempall") > loads
                && view(R.id.ptr_temperature).getVisibility() == View.VISIBLE);
        // After the reload the shown values are the server's, so every RMS row is hidden again.
        assertEquals(List.of("Модуль індикації", "За мінімальною", "21°C", "1.0°C"), shown6().subList(2, 6));
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), rmsRows());
    }

    @Test
    public void overWifiItSendsRegistersWithCommand23AndReloads() throws Exception {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        open();
        // Over Wi-Fi the name comes from the module list.
        assertEquals("Модуль 1", text(R.id.temperature_data_name_tv));
        assertEquals(List.of("Силовий модуль", "За мінімальною", "22°C", "0.5°C"), shown6().subList(2, 6));
        // There is no serial row over Wi-Fi.
        assertEquals(View.GONE, view(R.id.temperature_data_serial_layout).getVisibility());

        // Each control maps to one sensor register: logic to 4, temperature to 2, hysteresis to 3,
        // mode to 1; after mode 2 the temperature goes to register 5.
        segment(R.id.scTemperatureDataModeLogic, 2);
        waitFor("register 4", () -> boiler.sensor(4) == 2);
        slide(R.id.temperature_data_set_temperature, true);
        waitFor("register 2", () -> boiler.sensor(2) == 50);
        slide(R.id.temperature_data_set_hysteresis, true);
        waitFor("register 3", () -> boiler.sensor(3) == 100);
        assertEquals(List.of("За середньою", "50°C", "10.0°C"), shown6().subList(3, 6));
        // Over Wi-Fi no RMS row appears after a change.
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), rmsRows());

        segment(R.id.scTemperatureDataMode, 2);
        waitFor("register 1", () -> boiler.sensor(1) == 2);
        slide(R.id.temperature_data_set_temperature, false);
        waitFor("register 5", () -> boiler.sensor(5) == 5);
        segment(R.id.scTemperatureDataMode, 0);
        waitFor("register 1 off", () -> boiler.sensor(1) == 0);
        // Mode 0 writes 0 to register 1 and hides the main layout.
        assertEquals(View.GONE, view(R.id.temperature_main_layout).getVisibility());

        // Someone at the boiler turns the indicator module back on.
        try (Socket s = new Socket("127.0.0.1", 9988); OutputStream out = s.getOutputStream()) {
            out.write(BoilerStub.frame((byte) 0, (byte) 2, 0x23, new byte[]{1, 2}));
            s.getInputStream().read();
        }
        pull(R.id.ptr_temperature);
        waitFor("the reload (23)", () -> view(R.id.temperature_main_layout).getVisibility() == View.VISIBLE);
        // The reload shows the indicator module again, with the value from register 5.
        assertEquals(List.of("Модуль індикації", "За середньою", "5°C", "1.0°C"), shown6().subList(2, 6));
    }

    /** Opens the first boiler or module, then the temperature screen from the drawer. */
    private void open() {
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        waitFor("the list", () -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        waitForScreen(FragmentParams.class);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_temperature, 0);
        waitForScreen(FragmentTemperature.class);
        // The pull view becoming visible is taken as the sign that the sensor data has loaded.
        waitFor("the sensor", () -> view(R.id.ptr_temperature).getVisibility() == View.VISIBLE);
    }

    /** Name, serial, mode, logic, module temperature, module hysteresis. */
    private List<String> shown6() {
        return List.of(text(R.id.temperature_data_name_tv), text(R.id.temperature_data_serial_tv),
                text(R.id.temperature_data_mode_tv), text(R.id.temperature_data_logic_tv),
                text(R.id.temperature_data_temperature_tv), text(R.id.temperature_data_hysteresis_tv));
    }

    /** Visibility of the mode, logic and temperature RMS rows. */
    private List<Integer> rmsRows() {
        return List.of(view(R.id.temperature_layout_data_rms_mode).getVisibility(),
                view(R.id.temperature_layout_data_rms_logic).getVisibility(),
                view(R.id.temperature_layout_data_rms_temperature).getVisibility());
    }

    /**
     * The count rises once for each request whose query contains "typeget=" followed by the given
     * type.
     */
    private long loads(String type) {
        return web.requests.stream().filter(r -> r.contains("typeget=" + type)).count();
    }
}
