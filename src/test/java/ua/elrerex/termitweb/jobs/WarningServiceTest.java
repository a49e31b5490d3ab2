/*
 * Starts the warning service over the web with notifications turned on, then checks three things:
 * it shows exactly one notification naming the second boiler's serial with the water-error status
 * text, it made exactly one status request for the login, and after destroy an alarm is scheduled,
 * so the service runs again.
 */
package ua.elrerex.termitweb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import ua.elrerex.termitweb.AppTestBase;
import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.notification.checkWarningService;
import ua.elrerex.termitweb.features.utils.Preferences;

/** The warning service reports the first boiler in an error status and schedules itself again. */
public class WarningServiceTest extends AppTestBase {

    @Test
    public void theServiceNotifiesTheBoilerInErrorAndSchedulesItselfAgain() {
        settings(true, false, "demo", "demo", "127.0.0.1");
        // Notifications are turned on in the app preferences before the service starts.
        new Preferences(app()).setBoolNotification(true);
        ServiceController<checkWarningService> service =
                Robolectric.buildService(checkWarningService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("100002 - " + string(R.string.status_mode_error_water),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly one status request starts with this login and password query.
        assertEquals(1, web.requests.stream().filter(r -> r.startsWith("/getstatus.php?login=demo&password=fe9d483299598c8a8a7727714d57daa4")).count());

        // The next alarm is checked only after destroy(), and it must not be null.
        service.destroy();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
