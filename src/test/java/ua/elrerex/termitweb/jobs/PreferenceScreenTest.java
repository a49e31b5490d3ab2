/*
 * Checks the Settings preference activity on Back under Robolectric. back() writes five preference
 * values, clears earlier dialogs and presses Back, and alert() reads the message of the newest
 * alert dialog. The single test first walks through invalid inputs, each of which must raise its
 * own error dialog, and checks that the activity then is still open and has started nothing. It
 * then enters a valid set, which must raise no dialog, finish the activity, start MainActivity and
 * leave the values in the "koteltermitweb" shared preferences.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Settings;
import ua.elrerex.termitweb.features.gui.MainActivity;

/** The preference screen checks its values on Back, stores them and relaunches the app. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly built and
     * set-up activity with no state left from another test.
     */
    private Settings screen = Robolectric.buildActivity(Settings.class).setup().get();

    @SuppressWarnings("deprecation")
    private void back(boolean useWeb, String login, String password, boolean useWifi, String ip) {
        ((CheckBoxPreference) screen.findPreference("typeconnect_key_web")).setChecked(useWeb);
        ((CheckBoxPreference) screen.findPreference("typeconnect_key_wifi")).setChecked(useWifi);
        ((EditTextPreference) screen.findPreference("Login")).setText(login);
        ((EditTextPreference) screen.findPreference("Password")).setText(password);
        ((EditTextPreference) screen.findPreference("IP")).setText(ip);
        // Clearing the dialog record means alert() sees only a dialog raised by this Back press,
        // so a valid press yields null rather than the previous error.
        ShadowAlertDialog.reset();
        screen.onBackPressed();
    }

    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null result means no dialog was shown, which is how the valid case proves that no rule
        // failed.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private String message(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void backChecksEachRuleAndOnlyThenStoresAndRelaunches() {
        // With web checked, an empty login fails first, even though the password is filled.
        back(true, "", "demo", false, "");
        assertEquals(message(R.string.toast_preference_title_error_login), alert());
        // A password of a single space counts as missing, so blank input is not accepted as a
        // value.
        back(true, "demo", " ", false, "");
        assertEquals(message(R.string.toast_preference_title_error_password), alert());
        // With Wi-Fi checked, an empty address gets its own message, separate from the one for a
        // malformed address.
        back(false, "", "", true, "");
        assertEquals(message(R.string.toast_preference_title_error_ip_empty), alert());
        // An octet above 255, five parts and a non-digit part all give the same malformed-address
        // message.
        back(false, "", "", true, "192.168.4.256");
        assertEquals(message(R.string.toast_preference_title_error_ip), alert());
        back(false, "", "", true, "192.168.4.1.5");
        assertEquals(message(R.string.toast_preference_title_error_ip), alert());
        back(false, "", "", true, "192.x.4.1");
        assertEquals(message(R.string.toast_preference_title_error_ip), alert());
        // After every failed Back the screen must still be open and no relaunch may have been
        // queued.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Both connection types are checked here, so the web and the Wi-Fi rules must both pass at
        // once.
        back(true, "user", "secret", true, "10.1.0.7");
        assertNull(alert());
        assertTrue(screen.isFinishing());
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The address is read back under "IPAddress", a different key from the "IP" key of the
        // preference it was typed into.
        SharedPreferences stored = screen.getSharedPreferences("koteltermitweb", Context.MODE_PRIVATE);
        assertEquals("user", stored.getString("Login", null));
        assertEquals("secret", stored.getString("Password", null));
        assertEquals("10.1.0.7", stored.getString("IPAddress", null));
        assertTrue(stored.getBoolean("Bool_Web", false) && stored.getBoolean("Bool_WIFI", false));
    }
}
