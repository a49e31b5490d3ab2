/*
 * Drives the navigation drawer and Back. drawer opens the drawer at once, fires a menu item as a
 * tap would, and then waits in drawerClosed until the drawer has settled shut. The cases check
 * that the parameters item refuses while no boiler is chosen, that each item opens its own screen
 * afterwards, and that Back unwinds the drawer, the QR screen, the settings and finally the
 * activity.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentParams;
import ua.elrerex.termitweb.features.gui.FragmentTemperature;
import ua.elrerex.termitweb.features.gui.SettingsFragment;
import ua.elrerex.termitweb.features.gui.connection.FragmentQRSettings;
import ua.elrerex.termitweb.features.gui.timezone.FragmentTimezone;

/** The drawer and Back. */
public class NavigationTest extends AppTestBase {

    private void drawer(int item) {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // false opens the drawer without animation, so the item can be fired at once.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        drawerClosed();
    }

    /** Robolectric draws no frames, so the closing drawer's settling runs as drawing would run it. */
    private void drawerClosed() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        waitFor("the drawer closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void theDrawerOpensEachScreenOnceABoilerIsChosen() {
        settings(true, false, "demo", "demo", "127.0.0.1");
        launch();
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        // The list fills from WebStub's reply, so its two rows are awaited before any drawer item
        // is used.
        waitFor("the boilers", () -> list.getChildCount() == 2);

        drawer(R.id.nav_params);
        // With no boiler chosen, the parameters item shows the no_choose_device toast and brings
        // the list screen back.
        assertEquals(string(R.string.no_choose_device), ShadowToast.getTextOfLatestToast());
        waitForScreen(FragmentChangedevice.class);

        // The list view is looked up again because the list screen has just been shown anew.
        LinearLayout chosen = view(R.id.changeDevice_listview);
        waitFor("the boilers", () -> chosen.getChildCount() == 2);
        // Choosing row 0 opens its parameters; after that, each drawer item opens its own screen.
        chosen.getChildAt(0).performClick();
        waitForScreen(FragmentParams.class);
        drawer(R.id.nav_temperature);
        waitForScreen(FragmentTemperature.class);
        drawer(R.id.nav_timezone);
        waitForScreen(FragmentTimezone.class);
        drawer(R.id.nav_params);
        waitForScreen(FragmentParams.class);
        drawer(R.id.nav_manage_options);
        waitForScreen(SettingsFragment.class);
    }

    @Test
    public void backClosesTheDrawerLeavesQrAndSettingsAndLastlyCloses() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        settings(false, true, "demo", "demo", "127.0.0.1");
        launch();
        waitForScreen(FragmentChangedevice.class);
        DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back while the drawer is open closes the drawer and leaves the list screen in place.
        activity.onBackPressed();
        drawerClosed();

        drawer(R.id.nav_manage_options);
        waitForScreen(SettingsFragment.class);
        view(R.id.btnSettingsQR).performClick();
        waitForScreen(FragmentQRSettings.class);
        activity.onBackPressed();
        waitForScreen(SettingsFragment.class);
        activity.onBackPressed();
        // Back on the settings returns to the list, which is then awaited with BoilerStub's two
        // modules.
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        waitFor("the modules", () -> list.getChildCount() == 2);

        activity.onBackPressed();
        // Back on the list itself finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
