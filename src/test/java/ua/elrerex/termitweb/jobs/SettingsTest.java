/*
 * Checks the settings fragment inside the main activity: the first start, the validation rules of
 * Save, the return to the device list and the site link. fill() sets both checkboxes and the three
 * fields, then taps Save. Each result is observed only through the latest toast and through
 * stored(), which reads the same "koteltermitweb" preferences that the app writes.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.SettingsFragment;

/** The first start and the settings screen, the site link and the rules of Save. */
public class SettingsTest extends AppTestBase {

    /**
     * These are the preferences whose keys (Bool_Web, Login, IPAddress, Bool_WIFI) are asserted
     * below.
     */
    private SharedPreferences stored() {
        return app().getSharedPreferences("koteltermitweb", Context.MODE_PRIVATE);
    }

    private void fill(boolean useWeb, String login, String password, boolean useWifi, String ip) {
        ((CheckBox) view(R.id.cbConnectWeb)).setChecked(useWeb);
        ((EditText) view(R.id.etLogin)).setText(login);
        ((EditText) view(R.id.etPassword)).setText(password);
        ((CheckBox) view(R.id.cbConnectWifi)).setChecked(useWifi);
        ((EditText) view(R.id.etIp)).setText(ip);
        // Save runs the checks, so every fill() call leaves either an error toast or a save toast
        // behind.
        view(R.id.btnSave).performClick();
    }

    @Test
    public void firstStartOpensSettingsWhoseSaveAndBackStartTheWebConnection() {
        launch();
        waitForScreen(SettingsFragment.class);
        // On a first start the login field is already filled with "demo".
        assertEquals("demo", text(R.id.etLogin));

        fill(true, "demo", "demo", false, "192.168.4.1");
        assertEquals(string(R.string.toast_preference_save), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().getBoolean("Bool_Web", false));
        assertEquals("demo", stored().getString("Login", null));

        // Reopening settings from the menu and pressing Back must lead to the device list and to a
        // web request that carries the stored login.
        shadowOf(activity).clickMenuItem(R.id.nav_manage_options);
        waitForScreen(SettingsFragment.class);
        activity.onBackPressed();
        waitForScreen(FragmentChangedevice.class);
        waitFor("the boiler list", () -> web.requests.stream().anyMatch(r -> r.contains("login=demo")));
    }

    @Test
    public void saveStoresNothingWhileARuleFails() {
        launch();
        waitForScreen(SettingsFragment.class);

        // A failed web rule gives the login-and-password message, a failed address gives the
        // address message, and both failing together give a combined message.
        fill(true, "demo", " ", false, "192.168.4.1");
        assertEquals(string(R.string.toast_preference_error_login_password), ShadowToast.getTextOfLatestToast());
        fill(false, "", "", true, "192.168.4.256");
        assertEquals(string(R.string.toast_preference_title_error_ip), ShadowToast.getTextOfLatestToast());
        fill(false, "", "", true, "192.168.4");
        assertEquals(string(R.string.toast_preference_title_error_ip), ShadowToast.getTextOfLatestToast());
        fill(true, "", "demo", true, "a.1.1.1");
        assertEquals(string(R.string.toast_preference_error_login_password_ip), ShadowToast.getTextOfLatestToast());
        fill(true, "demo", "", true, "127.0.0.1");
        assertEquals(string(R.string.toast_preference_error_login_password), ShadowToast.getTextOfLatestToast());
        // After all these failed saves the Bool_Web key is absent altogether, not just false.
        assertFalse(stored().contains("Bool_Web"));

        // A Wi-Fi-only save with empty login and password passes the rules.
        fill(false, "", "", true, "127.0.0.1");
        assertEquals("127.0.0.1", stored().getString("IPAddress", null));
        assertTrue(stored().getBoolean("Bool_WIFI", false));
    }

    @Test
    public void theSiteLinkOpensABrowserAtTheSite() {
        launch();
        waitForScreen(SettingsFragment.class);
        view(R.id.tvSite).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + string(R.string.domain_name_www), browser.getDataString());
    }
}
