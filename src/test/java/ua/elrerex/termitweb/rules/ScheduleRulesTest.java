/*
 * Checks the string rules for a day's schedule without an Android runtime. Support converts
 * between the web form, which holds end hour, end minute and temperature as six hex digits a line,
 * and the TCP form, which adds each line's start time. TimezoneEditor adds, edits and deletes
 * lines in the web form, and TimezoneListCreator turns a chosen day into display rows. Every case
 * is a literal input with its expected output.
 */
package ua.elrerex.termitweb.rules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.features.gui.timezone.TimezoneEditor;
import ua.elrerex.termitweb.features.gui.timezone.TimezoneListCreator;

/** A day's schedule: lines HHMMTT (hex), the last ending at 00:00; its TCP form, its edits, its rows. */
public class ScheduleRulesTest {
    private static final String DAY = "080014120016000014"; // to 08:00 20°C, to 18:00 22°C, to 00:00 20°C

    @Test
    public void webAndTcpFormsConvertBothWaysAndTheTcpDayEndsAt0000() {
        // Each TCP line starts where the one before ended: 00:00 to 08:00, 08:00 to 0x12 (18:00),
        // 0x12 to 00:00.
        String tcp = "0000080014" + "0800120016" + "1200000014";
        assertEquals(tcp, Support.convertTimezoneFromWebToTCP(DAY));
        assertEquals(DAY, Support.convertTimezoneFromTCPToWeb(tcp));
        // Going back, lines after the first one ending 00:00 are dropped, and the lower-case "1e"
        // survives the round trip.
        assertEquals("081e16000019", Support.convertTimezoneFromTCPToWeb(
                Support.convertTimezoneFromWebToTCP("081e16000019") + "1234567890" + "0000000014"));
        assertEquals("0000", Support.convertTimezoneFromWebToTCP(""));

        StringBuilder full = new StringBuilder();
        StringBuilder web = new StringBuilder();
        // Twelve one-hour lines at 0x16 (22°C), none ending 00:00; all twelve still come back in
        // web form.
        for (int hour = 1; hour <= 12; hour++) {
            full.append(String.format("%02X00%02X0016", hour - 1, hour));
            web.append(String.format("%02X0016", hour));
        }
        assertEquals(web.toString(), Support.convertTimezoneFromTCPToWeb(full.toString()));
    }

    @Test
    public void addPutsTheLineBeforeTheDayEndAndKeepsOneLinePerTime() {
        // In these cases the temperature argument is offset by 20: 2 gives 16 (22°C), 3 gives 17
        // and 5 gives 19. The new line lands before the 00:00 end.
        assertEquals("081e16000014", TimezoneEditor.addTimezoneLine("000014", 8, 30, 2));
        assertEquals("0800140c0017000016", TimezoneEditor.addTimezoneLine("080014000016", 12, 0, 3));
        // A line already at 08:30 is left as it is, and adding at 00:00 replaces the end line's
        // temperature instead.
        assertEquals("081e16000014", TimezoneEditor.addTimezoneLine("081e16000014", 8, 30, 5));
        assertEquals("081e16000019", TimezoneEditor.addTimezoneLine("081e16000014", 0, 0, 5));
        // The upper-case "1E" line is matched too, and its case is kept.
        assertEquals("081E16000014", TimezoneEditor.addTimezoneLine("081E16000014", 8, 30, 5));
    }

    @Test
    public void editChangesOneLineAndKeepsTheDayEnd() {
        // The 08:30 line moves to 19:00 (13) with 25°C (19), and the 00:00 end stays in place.
        assertEquals("130019000014", TimezoneEditor.editTimezoneLine("081e16000014", 8, 30, 19, 0, 22, 5));
        assertEquals("080014000019", TimezoneEditor.editTimezoneLine(DAY, 18, 0, 23, 59, 22, 5));
        // Moving the 00:00 end to 20:00 keeps it as a 14 15 line and appends a new 000014 end.
        assertEquals("080014120016140015000014", TimezoneEditor.editTimezoneLine(DAY, 0, 0, 20, 0, 20, 1));
        // Moving the 18:00 line onto 08:00, where a line already exists, removes the moved line.
        assertEquals("080014000014", TimezoneEditor.editTimezoneLine(DAY, 18, 0, 8, 0, 22, 5));
    }

    @Test
    public void deleteRemovesOneLineAndKeepsADayEnd() {
        assertEquals("080014000014", TimezoneEditor.deleteTimezoneLine(DAY, 18, 0, 22));
        assertEquals("120016000014", TimezoneEditor.deleteTimezoneLine(DAY, 8, 0, 20));
        // Deleting the 00:00 end makes the 18:00 line's temperature (16) the new end.
        assertEquals("080014000016", TimezoneEditor.deleteTimezoneLine(DAY, 0, 0, 20));
        assertEquals("000014", TimezoneEditor.deleteTimezoneLine("00001E", 0, 0, 30));
    }

    @Test
    public void rowsRunFromThePreviousLineToThisOneForTheChosenDay() {
        STR_Timezone tz = new STR_Timezone();
        tz.set_TZ_Day_2("081e16120017000014");
        // Each row runs from the previous line's end, the first from 00:00, and shows the
        // temperature in decimal: 16 becomes 22.
        assertEquals(Arrays.asList("00:00 - 08:30 22°C", "08:30 - 18:00 23°C", "18:00 - 00:00 20°C"),
                new TimezoneListCreator(tz).getListDumpDay(2));

        tz.set_TZ_Day_1("000015");
        tz.set_TZ_Day_2("000016");
        tz.set_TZ_Day_3("000017");
        tz.set_TZ_Monday("000018");
        tz.set_TZ_Tuesday("000019");
        tz.set_TZ_Wednesday("00001A");
        tz.set_TZ_Thursday("00001B");
        tz.set_TZ_Friday("00001C");
        tz.set_TZ_Saturday("00001D");
        tz.set_TZ_Sunday("00001E");
        // Days 1 to 10 read day 1 to 3 and then Monday to Sunday, in that order.
        for (int day = 1; day <= 10; day++) {
            assertEquals(Collections.singletonList("00:00 - 00:00 " + (20 + day) + "°C"),
                    new TimezoneListCreator(tz).getListDumpDay(day));
        }
        // Day 11 maps to none of the ten and gives a single 20°C row.
        assertEquals(Collections.singletonList("00:00 - 00:00 20°C"), new TimezoneListCreator(tz).getListDumpDay(11));
    }
}
