/*
 * Turns one day's stored schedule dump into display strings such as "08:00 - 12:30 25°C". The
 * constructor keeps the STR_Timezone, and getListDumpDay picks that day's dump and splits it into
 * 6-character lines. Each line becomes an interval from the previous line's time, or 00:00 for the
 * first line, to its own time, followed by its temperature decoded from hex.
 */
package ua.elrerex.termitweb.features.gui.timezone;

import java.util.ArrayList;

import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Timezone;

public class TimezoneListCreator {

    private STR_Timezone _Timezone;

    public TimezoneListCreator(STR_Timezone Timezone){
        this._Timezone = Timezone;
    }

    public ArrayList<String> getListDumpDay(int dayNum){

        ArrayList<String> list = new ArrayList<>();
        // An unmatched dayNum keeps this default, which shows as "00:00 - 00:00 20°C".
        String DumpString = "000014";

        switch (dayNum) {
            case Support.TIMEZONE_TIMEZONE_DAY_1:
                DumpString = _Timezone.get_TZ_Day_1();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_2:
                DumpString = _Timezone.get_TZ_Day_2();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_3:
                DumpString = _Timezone.get_TZ_Day_3();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
                DumpString = _Timezone.get_TZ_Monday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
                DumpString = _Timezone.get_TZ_Tuesday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
                DumpString = _Timezone.get_TZ_Wednesday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
                DumpString = _Timezone.get_TZ_Thursday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
                DumpString = _Timezone.get_TZ_Friday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
                DumpString = _Timezone.get_TZ_Saturday();
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
                DumpString = _Timezone.get_TZ_Sunday();
                break;
        }

        // Split the dump into 6-char lines: HH MM TT (hex)
        String[] lines = DumpString.replaceAll("(.{6})", "$1|").split("\\|");

        // The regex adds "|" after every 6 characters before splitting, so a trailing partial line
        // stays as a last element shorter than 6.
        for (int i = 0; i < lines.length; i++ ) {

            String line = "";

            // The first interval always starts at 00:00.
            if (i == 0) {

                line = line.concat("00:00 - ")
                        .concat(getTimeFromHexString(lines[i].substring(0,2)))
                        .concat(":")
                        .concat(getTimeFromHexString(lines[i].substring(2,4)))
                        .concat(" ")
                        .concat(getTimeFromHexString(lines[i].substring(4)))
                        .concat("°C");

                list.add(line);
            } else {

                // Each later interval starts at the previous line's time.
                line = line.concat(getTimeFromHexString(lines[i-1].substring(0,2)))
                        .concat(":")
                        .concat(getTimeFromHexString(lines[i-1].substring(2,4)))
                        .concat(" - ")
                        .concat(getTimeFromHexString(lines[i].substring(0,2)))
                        .concat(":")
                        .concat(getTimeFromHexString(lines[i].substring(2,4)))
                        .concat(" ")
                        .concat(getTimeFromHexString(lines[i].substring(4)))
                        .concat("°C");

                list.add(line);
            }

        }

        return list;
    }

    /**
     * Parses hex and pads to two decimal digits, e.g. "1e" to "30" and "05" to "05"; non-hex text
     * throws NumberFormatException.
     */
    public static String getTimeFromHexString(String time){
        String data = String.valueOf(Integer.parseInt(time, 16));
        if (data.length() == 1){
            data = "0".concat(data);
        }
        return data;
    }
}
