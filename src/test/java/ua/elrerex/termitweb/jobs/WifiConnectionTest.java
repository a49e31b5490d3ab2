/*
 * Checks the Wi-Fi connection. With no discovery reply the app connects to the saved address and
 * lists two modules. Several discovery replies are offered in a dialog, a refused connection leads
 * to the error screen with a retry, and a connection lost later does the same. A pause and resume
 * reconnects. modules() waits for the two-module list, and found() builds a discovery reply frame
 * for a chosen last octet. The boiler stub records command codes, and counting 0xA0 among them
 * shows when a module list was requested.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.DatagramSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.BoilerStub;
import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentError;
import ua.elrerex.termitweb.features.gui.FragmentParams;
import ua.elrerex.termitweb.features.gui.FragmentTemperature;
import ua.elrerex.termitweb.features.gui.MainActivity;

/** Wi-Fi discovery, the connection and the module list. */
public class WifiConnectionTest extends AppTestBase {

    private LinearLayout modules() {
        // Every path that should end connected is confirmed by the two rows this helper waits for.
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        waitFor("the two modules", () -> list.getChildCount() == 2);
        return list;
    }

    /** A B2 reply of a boiler at 192.168.4.d. */
    private static byte[] found(int d) {
        // The address sits in bytes 22 to 25 of a 40-byte payload, sent with command 0xB2.
        byte[] data = new byte[40];
        data[22] = (byte) 192;
        data[23] = (byte) 168;
        data[24] = 4;
        data[25] = (byte) d;
        data[34] = 1;
        return BoilerStub.frame((byte) 0, (byte) 1, 0xB2, data);
    }

    @Test
    public void withNoBoilerFoundItConnectsToTheSavedAddressAndListsTheModules() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        LinearLayout list = modules();
        assertEquals("Модуль 1", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tvBoilerName)).getText());
        // The stub must have received command 0xA0 while the list was built.
        assertTrue(boiler.commands.contains(0xA0));

        list.getChildAt(1).performClick();
        waitForScreen(FragmentParams.class);
        waitFor("the parameters", () -> text(R.id.parameters_data_temperature).equals("60°C"));
        assertEquals("Модуль 2", text(R.id.parameters_data_name_tv));
    }

    @Test
    public void severalBoilersFoundAreOfferedInADialog() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        // Passing the two replies straight to parceTCPData skips the network; two different
        // addresses lead to a choice dialog listing both in the order they arrived.
        activity.parceTCPData(found(1));
        activity.parceTCPData(found(7));
        waitFor("the choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView ips = choice.getListView();
        assertEquals(2, ips.getCount());
        assertEquals("192.168.4.7", ips.getItemAtPosition(1));

        // Choosing an address in the dialog must lead on to the module list.
        ips.performItemClick(ips.getChildAt(0), 0, 0);
        modules();
    }

    @Test
    public void aRefusedConnectionShowsTheErrorScreenAndRetryConnects() throws Exception {
        settings(false, true, "demo", "demo", "127.0.0.1");
        // The stub is stopped before launch, so the first connection attempt is refused.
        boiler.stop();
        launch();
        waitForScreen(FragmentError.class);
        assertEquals(string(R.string.error_message_connectLost), text(R.id.tvErrorTextMessage));

        // A new stub on the same port lets Retry succeed.
        boiler = new BoilerStub(9988, 0).start();
        view(R.id.btnRetry).performClick();
        modules();
    }

    @Test
    public void aLostConnectionShowsTheErrorScreen() {
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        LinearLayout list = modules();
        // Stopping the stub after the list has loaded makes the next request fail.
        boiler.stop();
        list.getChildAt(0).performClick();
        waitForScreen(FragmentError.class);
        // Either error message is accepted, since the failure may show up as a lost connection or
        // as no response.
        assertTrue(text(R.id.tvErrorTextMessage).equals(string(R.string.error_message_connectLost))
                || text(R.id.tvErrorTextMessage).equals(string(R.string.error_message_notResponse)));

        // With no connection left, a screen from the drawer opens and loads nothing.
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_temperature, 0);
        waitForScreen(FragmentTemperature.class);
    }

    @Test
    public void aPauseClosesTheConnectionAndTheResumeConnectsAgain() throws Exception {
        settings(false, true, "demo", "demo", "127.0.0.1");
        // The controller is built here instead of through launch() so that pause and resume can be
        // driven directly.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        modules();
        long lists = boiler.commands.stream().filter(c -> c == 0xA0).count();

        app.pause();
        // Binding and closing the discovery port shows it was released on pause; if it were still
        // bound, this line would throw and fail the test.
        new DatagramSocket(29955).close(); // the discovery port is free again
        app.resume();
        // Resume must send more 0xA0 commands than before the pause, so the module list is
        // requested again.
        waitFor("a new module list", () -> boiler.commands.stream().filter(c -> c == 0xA0).count() > lists);
        modules().getChildAt(1).performClick();
        waitForScreen(FragmentParams.class);
        waitFor("the parameters", () -> text(R.id.parameters_data_temperature).equals("60°C"));
    }
}
