/*
 * Covers the settings screen's ways of putting the boiler on Wi-Fi. A serial typed into a dialog,
 * or a code read on the QR screen, makes the phone save a network in Robolectric's WifiManager,
 * and joined looks that network up by name. The network list shows the networks that BoilerStub
 * reports, sends the chosen one with its password to the boiler, and the phone then follows to
 * that network. RealSignalLevel replaces the shadow's signal rating with the framework's own
 * formula, so the level icons differ from row to row.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.MenuConnectFragment;
import ua.elrerex.termitweb.features.gui.SettingsFragment;
import ua.elrerex.termitweb.features.gui.connection.FragmentQRSettings;
import ua.elrerex.termitweb.features.gui.connection.WifiNetworkFragment;

/** The boiler's Wi-Fi setup from the settings screen: by serial, by QR, the boiler's network list. */
@Config(shadows = BoilerWifiSetupTest.RealSignalLevel.class)
public class BoilerWifiSetupTest extends AppTestBase {
    /**
     * The shadowed WifiManager keeps the saved networks and the connection info that the cases set
     * and then read back.
     */
    private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);

    @Test
    public void aSerialJoinsTheBoilerNetworkAndAShortOneIsRefused() {
        openSettings();
        // A five-character serial must be refused with the short-serial toast and must leave no
        // saved network behind.
        enterSerial("12345");
        assertEquals(string(R.string.settings_message_short_serial), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        // From serial AB123456789 the expected network is SMART-456789, named by its last six
        // characters, saved with the key 12345678 wrapped in quotes the way WifiConfiguration
        // stores it.
        enterSerial("AB123456789");
        waitForScreen(WifiNetworkFragment.class);
        assertEquals("\"12345678\"", joined("SMART-456789").preSharedKey);
    }

    @Test
    public void aScannedCodeNamesTheNetworkToJoin() {
        // With a camera feature and the camera permission in place, the QR button is expected to
        // open FragmentQRSettings.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
        openSettings();
        view(R.id.btnSettingsQR).performClick();
        waitForScreen(FragmentQRSettings.class);
        // what the reader hands its listener when the camera sees a code
        ((FragmentQRSettings) shown()).onQRCodeRead("SMART-654321", new PointF[0]);
        activity.onBackPressed(); // left before the 8 s check: nothing more happens
        waitForScreen(SettingsFragment.class);
        // Advancing the looper clock 8 s runs anything posted for after the code was read; the
        // settings screen must still be shown afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(shown() instanceof SettingsFragment);

        view(R.id.btnSettingsQR).performClick();
        waitForScreen(FragmentQRSettings.class);
        ((FragmentQRSettings) shown()).onQRCodeRead("SMART-654321", new PointF[0]);
        waitForScreen(WifiNetworkFragment.class);
        assertEquals("\"12345678\"", joined("SMART-654321").preSharedKey);
    }

    @Test
    public void onTheBoilerAccessPointThePickedNetworkAndPasswordGoToTheBoiler() {
        // Connection info naming SMART-123456 places the phone on the boiler's own network before
        // the settings open.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("SMART-123456");
        shadowOf(info).setBSSID("02:00:00:12:34:56");
        shadowOf(wifi).setConnectionInfo(info);
        openSettings();
        view(R.id.btnSettingsNetworks).performClick();
        waitForScreen(WifiNetworkFragment.class);
        RecyclerView list = view(R.id.rvWifiName);
        // The rows arrive asynchronously from the boiler's reply, so the count of three is awaited
        // before the names are read in list order.
        waitFor("the networks", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("HomeNet", "CafeFree", "Neighbour"), texts(list));
        // The bar counts differ between rows only because RealSignalLevel rates each signal with
        // the framework's formula rather than the shadow's.
        assertEquals(R.drawable.ic_signal_wifi_4_bar_lock_32dp, icon(list, 0));
        assertEquals(R.drawable.ic_signal_wifi_1_bar_32dp, icon(list, 1));
        assertEquals(R.drawable.ic_signal_wifi_2_bar_lock_32dp, icon(list, 2));

        list.getChildAt(0).performClick(); // a protected network; Cancel leaves the list usable
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After Cancel the loader overlay must be GONE, or it would cover the list for the next
        // tap.
        assertEquals(View.GONE, view(R.id.rlLoader).getVisibility());
        // Row 2 is Neighbour; confirming with secret12 sends the name and password to BoilerStub,
        // which records both.
        list.getChildAt(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etWifiPassword)).setText("secret12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the boiler to join", () -> "Neighbour".equals(boiler.joinedSsid));
        assertEquals("secret12", boiler.joinedPassword);
        // The phone then saves Neighbour with the same password and returns to the connection
        // menu.
        waitFor("the phone to follow", () -> joined("Neighbour") != null && shown() instanceof MenuConnectFragment);
        assertEquals("\"secret12\"", joined("Neighbour").preSharedKey);
        shadowOf(info).setSSID("Neighbour"); // the phone is on that network now: the app reconnects to the boiler
        shadowOf(wifi).setConnectionInfo(info);
        // Once the phone is on Neighbour, reaching FragmentChangedevice with two rows shows that
        // the boiler was found again.
        waitForScreen(FragmentChangedevice.class);
        waitFor("the modules", () -> ((ViewGroup) view(R.id.changeDevice_listview)).getChildCount() == 2);
    }

    @Test
    public void leavingTheMenuBeforeItsReconnectLeavesTheAppRunning() {
        openSettings();
        // what the boiler's network list does once the boiler has joined another network
        activity.onStartCheck();
        activity.connectToDeviceByWifi();
        waitForScreen(MenuConnectFragment.class);
        // The loader stays shown while the menu waits to reconnect.
        assertEquals(View.VISIBLE, view(R.id.rlLoaderMenuConnect).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.nav_manage_options);
        waitForScreen(SettingsFragment.class);
        // Ten seconds on the looper clock cover any delayed reconnect; the settings screen must
        // remain on screen afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shown() instanceof SettingsFragment);
    }

    /** Web and Wi-Fi both on, so the start waits on the connection menu; the toolbar menu opens the settings. */
    private void openSettings() {
        settings(true, true, "demo", "demo", "127.0.0.1");
        launch();
        waitForScreen(MenuConnectFragment.class);
        shadowOf(activity).clickMenuItem(R.id.nav_manage_options);
        waitForScreen(SettingsFragment.class);
    }

    private void enterSerial(String serial) {
        view(R.id.btnSettingsSerial).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etWifiSerial)).setText(serial);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The phone's saved network of that name, or null. */
    private WifiConfiguration joined(String ssid) {
        // WifiConfiguration keeps SSIDs in double quotes, so the name is wrapped before comparing;
        // when nothing matches, the result is null.
        return wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals("\"" + ssid + "\"")).findFirst().orElse(null);
    }

    private static int icon(RecyclerView list, int row) {
        // getCreatedFromResId, read through the drawable's Robolectric shadow, gives the resource
        // the row's background was created from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.ivLevel)).getBackground()).getCreatedFromResId();
    }

    /** Robolectric's WifiManager rates every signal alike; this one rates it by Android's own formula. */
    @Implements(WifiManager.class)
    public static class RealSignalLevel extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // The reflector call reaches WifiManager's own static method underneath this shadow,
            // so the shadow does not call itself again.
            return reflector(Real.class).calculateSignalLevel(rssi, numLevels);
        }
    }

    @ForType(WifiManager.class)
    interface Real {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }
}
