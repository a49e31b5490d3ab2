/*
 * Checks the web login flow: correct settings fill the device list with two boilers, and tapping
 * the second opens the parameters screen and makes it the chosen device. A wrong password leaves
 * the list empty once loading ends. The local text() reads a label inside a given row, whereas the
 * inherited helper reads a view by id from the screen.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentParams;

/** Web login, the list of boilers, choosing one. */
public class WebLoginTest extends AppTestBase {

    @Test
    public void loginListsTheBoilersAndATapOpensTheParameters() {
        settings(true, false, "demo", "demo", "192.168.4.1");
        launch();
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        waitFor("two boilers", () -> list.getChildCount() == 2);
        assertEquals("Boiler 1", text(list.getChildAt(0), R.id.tvBoilerName));
        assertEquals("House A", text(list.getChildAt(0), R.id.tvBoilerHouseName));
        assertEquals("100002", text(list.getChildAt(1), R.id.tvSerial));

        list.getChildAt(1).performClick();
        waitForScreen(FragmentParams.class);
        // The toast shown on choosing a boiler ends with that boiler's name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Котел 2"));
        // The activity keeps the chosen device, and its serial must match the tapped row.
        assertEquals("100002", activity.getChooseDevice().get_DeviceSerial());
    }

    @Test
    public void aWrongLoginGivesAnEmptyList() {
        settings(true, false, "demo", "wrong", "192.168.4.1");
        launch();
        waitForScreen(FragmentChangedevice.class);
        waitFor("the login request", () -> web.requests.stream().anyMatch(r -> r.startsWith("/login.php")));
        // The list is counted only after the progress view leaves, so an empty list is the result
        // and not a load still in progress.
        waitFor("the list shown", () -> view(R.id.changedevice_progress).getVisibility() != android.view.View.VISIBLE);
        assertEquals(0, ((LinearLayout) view(R.id.changeDevice_listview)).getChildCount());
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
