/*
 * Checks how the start check picks the first screen from the stored web and Wi-Fi flags. Both
 * flags on open the connection menu, where Web leads to the web boiler list. Neither flag on opens
 * the error screen, and Retry reads the settings again.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.FragmentChangedevice;
import ua.elrerex.termitweb.features.gui.FragmentError;
import ua.elrerex.termitweb.features.gui.MenuConnectFragment;

/** The start check chooses the connection. */
public class ConnectionChoiceTest extends AppTestBase {

    @Test
    public void withBothTheMenuOffersTwoButtonsAndWebStartsTheWebList() {
        settings(true, true, "demo", "demo", "127.0.0.1");
        launch();
        waitForScreen(MenuConnectFragment.class);
        // Both buttons show only when both connection kinds are enabled.
        assertEquals(View.VISIBLE, view(R.id.btnWiFi).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnWeb).getVisibility());

        view(R.id.btnWeb).performClick();
        waitForScreen(FragmentChangedevice.class);
        LinearLayout list = view(R.id.changeDevice_listview);
        // Two rows are expected, taken from WebStub's boiler list.
        waitFor("the web boilers", () -> list.getChildCount() == 2);
    }

    @Test
    public void withNoneTheErrorScreenShowsAndRetryRunsTheCheckAgain() {
        settings(false, false, "demo", "demo", "127.0.0.1");
        launch();
        waitForScreen(FragmentError.class);
        assertEquals(string(R.string.error_message_no_choose_type_connect), text(R.id.tvErrorTextMessage));

        // The settings change before Retry, so the repeated check sees web only and opens the
        // list.
        settings(true, false, "demo", "demo", "127.0.0.1");
        view(R.id.btnRetry).performClick();
        waitForScreen(FragmentChangedevice.class);
    }
}
