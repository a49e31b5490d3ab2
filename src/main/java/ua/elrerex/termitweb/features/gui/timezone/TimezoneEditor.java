/*
 * Edits one day's schedule, stored as a hex string of 6-character lines: two hex digits each for
 * hour, minute and temperature. Add, edit and delete each encode a line from the given values and
 * splice it into the dump. Add and edit then pass the result through deleteDuplicate, so only the
 * first line for each time remains. New temperatures are encoded as value plus 20, while
 * temperatures used to find an existing line are converted as given, so they must already be in
 * stored form to match.
 */
package ua.elrerex.termitweb.features.gui.timezone;

import java.util.ArrayList;
import java.util.List;

public class TimezoneEditor {

    /**
     * Inserts the new line just before the last line. Example: "08001E000014" with 12:30 and 5
     * gives "08001E" + "0c1e19" + "000014", which is then deduplicated.
     */
    public static String addTimezoneLine(String DumpOfDay, int Hour, int Minute, int Temperature) {

        String sHour = getTimeHexFromInt(Hour);
        String sMinute = getTimeHexFromInt(Minute);
        // Not zero-padded, so this gives two digits only while Temperature + 20 is between 16 and
        // 255.
        String sTemperature = Integer.toString(Temperature + 20, 16);

        String s = DumpOfDay
                .substring(0, DumpOfDay.length() - 6)
                .concat(sHour)
                .concat(sMinute)
                .concat(sTemperature)
                .concat(DumpOfDay.substring(DumpOfDay.length() - 6));

        System.out.println("DEBUG: Day dump add line - " + s);

        return deleteDuplicate(s);
    }

    // Keeps only the first 6-char line for each HHMM time prefix
    private static String deleteDuplicate(String str) {

        int i = 0;
        String line;
        List<String> list = new ArrayList();

        // substring throws once fewer than 6 characters remain; the catch ends the loop, so a
        // trailing partial line is dropped.
        try {
            while (i < str.length()) {

                line = str.substring(i, i + 6);
                boolean canAdd = true;

                // Each new line is checked against every kept line, so an earlier line always wins
                // for its time.
                for (int j = 0; j < list.size(); j++) {
                    // The time-prefix comparison ignores case, as dumps may be upper- or lowercase.
                    if (list.get(j).substring(0, 4).equalsIgnoreCase(line.substring(0, 4)))
                        canAdd = false;
                }

                if (canAdd) list.add(line);

                i = i + 6;
            }
        } catch (Exception e) { }

        String Dump = "";
        for (i = 0; i < list.size(); i++) {
            Dump = Dump.concat(list.get(i));
        }

        System.out.println("DEBUG: without duplicate = " + Dump);

        return Dump;
    }


    public static String editTimezoneLine(String DumpOfDay, int OldHour, int OldMinute, int newHour, int newMinute, int oldTemperature, int newTemperature) {

        // Uppercasing here and on find lets hex produced in either case match.
        String tempDumpOfDay = DumpOfDay.toUpperCase();

        // A new time of 23:59 is stored as 00:00.
        if (newHour == 23 && newMinute == 59) {
            newHour = 0;
            newMinute = 0;
        }

        String sOldHour = getTimeHexFromInt(OldHour);
        String sOldMinute = getTimeHexFromInt(OldMinute);
        String sNewHour = getTimeHexFromInt(newHour);
        String sNewMinute = getTimeHexFromInt(newMinute);

        System.out.println("DEBUG: OldHour = " + OldHour + " newHour = " + newHour+ " OldMinute = " + OldMinute + " newMinute = " + newMinute);

        // The old temperature is used as given for matching, while the new one gets the +20
        // offset.
        String sOldTemperature = Integer.toString(oldTemperature, 16);
        String sNewTemperature = Integer.toString(newTemperature + 20, 16);

        String find = sOldHour.concat(sOldMinute).concat(sOldTemperature);
        String newdata = sNewHour.concat(sNewMinute).concat(sNewTemperature);

        // Moving the 00:00 line to a non-zero time also appends a fresh 00:00 line with the old
        // temperature. Example: old 0:00 at 20 moved to 6:00 at 21 gives "060029" + "000014".
        if (OldHour == 0 && OldMinute == 0 && (newHour != 0 || newMinute != 0)) {
            newdata = newdata.concat("0000").concat(sOldTemperature);
        }

        // Every match is replaced; deduplication afterwards keeps the first line for each time.
        String newDump = tempDumpOfDay.replaceAll(find.toUpperCase(), newdata.toUpperCase());

        return deleteDuplicate(newDump);
    }

    public static String deleteTimezoneLine(String DumpOfDay, int Hour, int Minute, int Temperature) {

        String sHour = getTimeHexFromInt(Hour);
        String sMinute = getTimeHexFromInt(Minute);
        String sTemperature = Integer.toString(Temperature, 16);

        String find = sHour.concat(sMinute).concat(sTemperature);
        String tempDumpOfDay = DumpOfDay.toUpperCase();
        String newDumpOfDay = "";

        // A dump of one line or less is reset to the single default line "000014".
        if (tempDumpOfDay.length() <= 6) {
            newDumpOfDay = "000014";
        } else {
            System.out.println("DEBUG: Delete line  = " + tempDumpOfDay);
            System.out.println("DEBUG: Delete line position = " + tempDumpOfDay.indexOf(find.toUpperCase()));

            // When the match is the first line, that line is dropped.
            if (tempDumpOfDay.indexOf(find.toUpperCase()) == 0) {
                newDumpOfDay = tempDumpOfDay.substring(6);
            }

            // When the match is the last line, the line before it is rewritten to time 0000 and
            // keeps its temperature. Example: "0800190C1E20000014" minus 00:00 at 20 gives
            // "080019" + "0000" + "20".
            if (tempDumpOfDay.indexOf(find.toUpperCase()) == tempDumpOfDay.length() - 6) {
                newDumpOfDay = tempDumpOfDay
                        .substring(0, DumpOfDay.length() - 12)
                        .concat("0000")
                        .concat(DumpOfDay.substring(DumpOfDay.length() - 8, DumpOfDay.length() - 6));
            }

            // Any other match, including not found (-1), goes through replace; if nothing is
            // found, the dump comes back only uppercased.
            if (tempDumpOfDay.indexOf(find.toUpperCase()) != 0 && tempDumpOfDay.indexOf(find.toUpperCase()) != DumpOfDay.length() - 6) {
                newDumpOfDay = tempDumpOfDay.replace(find.toUpperCase(), "");
            }
        }

        return newDumpOfDay;
    }

    /**
     * Pads to two hex digits, e.g. 9 to "09" and 30 to "1e"; values of 256 or more give three
     * digits.
     */
    private static String getTimeHexFromInt(int time){
        String data = Integer.toString(time, 16);
        if (data.length() == 1) {
            data = "0".concat(data);
        }
        return data;
    }

}
