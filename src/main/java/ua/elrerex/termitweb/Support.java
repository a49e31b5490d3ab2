/*
 * Collects shared helpers and constants: the preference file name and keys, fixed network command
 * frames, short HTTP parameter names, numeric mode codes, alert dialogs, a weekday conversion, hex
 * conversions, and conversions of time-zone strings between 6-character web records and
 * 10-character TCP records. Almost every member is static; only showAlertDialog and getPreference
 * need an instance, which is why Settings creates a Support object. getPreference gathers the
 * stored settings into an STR_Preference through Preferences, and getStringFromInputStream reads a
 * whole stream into one string.
 */
package ua.elrerex.termitweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import ua.elrerex.termitweb.common.models.STR_Preference;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.Preferences;

public class Support {
    /* just preference variables */
    public static final String APP_PREFERENCES = "koteltermitweb";
    /**
     * These key names are the keys under which Settings writes into the file named by
     * APP_PREFERENCES.
     */
    public static final String APP_PREFERENCES_login = "Login";
    public static final String APP_PREFERENCES_Password = "Password";
    public static final String APP_PREFERENCES_Languege = "Lang";
    public static final String APP_PREFERENCES_IPAddress = "IPAddress";
    public static final String APP_PREFERENCES_COUNT_START = "Count_Start";
    public static final String APP_CountStart = "_CounterStart";
    public static final String APP_PREFERENCES_BOOL_WEB = "Bool_Web";
    public static final String APP_PREFERENCES_BOOL_WIFI = "Bool_WIFI";

    //SUPPORT COMMANDS for tcp network
    public static final byte[] APP_Select_NetMap = {(byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x00, (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x2C, (byte) 0x80};
    /**
     * Two fixed nine-byte frames, used whole as they stand.
     */
    public static final byte[] APP_Select_Wifi_Networks = {(byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x01, (byte) 0xB4, (byte) 0x00, (byte) 0x00, (byte) 0xB9, (byte) 0x93};

    /**
     * Integer codes for the two kinds of connection that Settings offers as checkboxes.
     */
    public static final int APP_TYPE_CONNECT_WEB = 0,
            APP_TYPE_CONNECT_WIFI = 1;

    //HTTP SUPPORT COMMANDS
    public static final String GET_TYPEDATA_UPDATE = "upd",
            GET_TYPEDATA_HYSTERESIS = "h",
            GET_TYPEDATA_POWER = "p",
            GET_TYPEDATA_TEMPERATURE = "t",
            GET_TYPEDATA_PUMPSPEED = "sp",
            GET_TYPEDATA_TIMEZONE_USE = "utz",
            GET_TYPEDATA_TIMEZONE_DAY = "tz",
            GET_TYPEDATA_TEMPERATURE_INDICATOR_HYSTERESIS = "tmpmihyst",//Гистерезис вкл/выкл
            GET_TYPEDATA_TEMPERATURE_INDICATOR_TEMPERATURE = "tmpmitemp", //temperature
            GET_TYPEDATA_TEMPERATURE_INDICATOR_LOGIC = "tmpmicontrol", //Логіка 0-к 1-плюс
            GET_TYPEDATA_TEMPERATURE_POWER_HYSTERESIS = "tmppwrhyst", //Гистерезис вкл/выкл
            GET_TYPEDATA_TEMPERATURE_POWER_TEMPERATURE = "tmppwrtemp", //temperature
            GET_TYPEDATA_TEMPERATURE_POWER_LOGIC = "tmppwrcontrol", //Логіка 0-к 1-плюс
            GET_TYPEDATA_MODE = "mode", //Уровень мощности
            GET_TYPEDATA_TEMPERATURE_MODE = "tmpst"; //Режим работы датчика

    //MODE POWER
    public static final int POWER_MODE_OFF = 0,
            POWER_MODE_SUMMER = 1,
            POWER_MODE_MIN = 2,
            POWER_MODE_MIDLE = 3,
            POWER_MODE_MAX = 4,
            POWER_MODE_AUTO = 5;

    //MODE PUMP SPEED
    public static final int PUMP_MODE_OFF = 0,
            PUMP_MODE_MIN = 1,
            PUMP_MODE_MIDLE = 2,
            PUMP_MODE_MAX = 3;

    //MODE KOTEL
    public static final int KOTEL_MODE_OFF = 0,
            KOTEL_MODE_STRAIGHT = 1,
            KOTEL_MODE_REVERS = 2;

    //LOGIC TEMPERATURE SENSOR
    public static final int TEMPERATURE_SENSOR_LOGIC_MIN = 0,
            TEMPERATURE_SENSOR_LOGIC_MAX = 1,
            TEMPERATURE_SENSOR_LOGIC_MIDLE = 2;

    //MODE TEMPERATURE SENSOR
    public static final int TEMPERATURE_SENSOR_MODE_OFF = 0,
            TEMPERATURE_SENSOR_MODE_POWER_MODULE = 1,
            TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE = 2;

    //MODE TIMEZONE
    public static final int TIMEZONE_MODE_OFF = 0,
            TIMEZONE_MODE_DAY_1 = 1,
            TIMEZONE_MODE_DAY_2 = 2,
            TIMEZONE_MODE_DAY_3 = 3,
            TIMEZONE_MODE_WEEK = 4;

    //timezone DAY
    public static final int TIMEZONE_TIMEZONE_DAY_1 = 1,
            TIMEZONE_TIMEZONE_DAY_2 = 2,
            TIMEZONE_TIMEZONE_DAY_3 = 3,
            TIMEZONE_TIMEZONE_DAY_MONDAY = 4,
            TIMEZONE_TIMEZONE_DAY_TUESDAY = 5,
            TIMEZONE_TIMEZONE_DAY_WEDNESDAY = 6,
            TIMEZONE_TIMEZONE_DAY_THURSDAY = 7,
            TIMEZONE_TIMEZONE_DAY_FRIDAY = 8,
            TIMEZONE_TIMEZONE_DAY_SATURDAY = 9,
            TIMEZONE_TIMEZONE_DAY_SUNDAY = 10,
            TIMEZONE_TIMEZONE_DAY_TEMPLATE = 11;

    //dialog alert
    public synchronized void showAlertDialog(Context context,
                                             String title, String message) {

        // The OK listener is empty because an AlertDialog button closes the dialog on its own; the
        // call returns at once and does not wait for the user.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * Same dialog shape as showAlertDialog, but pressing OK calls onStartCheck on the given
     * MainActivity. Any exception while building or showing the dialog is printed and swallowed.
     * Being static and synchronized, it locks on the Support class.
     */
    public static synchronized void showAlertDialogCloseConn(final MainActivity MA, String title, String message) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(MA).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MA.onStartCheck();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7; after the decrement Monday is 1 and
     * Saturday is 6, and Sunday's 0 becomes 7, giving a 1 (Monday) to 7 (Sunday) week.
     */
    public static int getWeekDay(Date date) {
        int day;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        day = calendar.get(Calendar.DAY_OF_WEEK);
        day--;
        if (day == 0) {
            day = 7;
        }
        return day;
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two uppercase hex digits per byte, high nibble first: {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String ByteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension; byte -1 would otherwise stay -1 and index
            // the table out of range.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads consecutive two-character pairs; an odd trailing character is ignored, and a non-hex
     * pair throws NumberFormatException. "0AFF" gives {10, -1}, since 255 cast to byte is -1.
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] b = new byte[len / 2];
        int v;
        for (int i = 0; i < b.length; i++) {
            v = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Turns 6-character web groups into 10-character TCP records: the first record is "0000" plus
     * group 0, and each later record is the first 4 characters of the previous group plus the
     * current group. "111122333344" gives "0000111122" + "1111333344". Characters beyond a
     * multiple of 6 are dropped, and empty input returns "0000".
     */
    public static String convertTimezoneFromWebToTCP(String data) {

        //Convert TimeZone TO save
        String ValidDataString = "0000";

        for (int i = 0; i < data.length() / 6; i++) {
            if (i == 0) {
                ValidDataString = ValidDataString.concat(data.substring(i * 6, i * 6 + 6));
            } else {
                ValidDataString = ValidDataString.concat(data.substring((i - 1) * 6, (i - 1) * 6 + 4)).concat(data.substring((i) * 6, (i) * 6 + 6));
            }
        }

        System.out.println("DEBUG: TimezoneDumpToSave = " + ValidDataString);
        return ValidDataString;
    }

    /**
     * Inverse of convertTimezoneFromWebToTCP: from each 10-character record it keeps characters 4
     * to 9, so "00001111221111333344" gives "111122333344". A kept line starting with "0000" is
     * appended before the loop stops, and a partial record at the end is ignored.
     */
    public static String convertTimezoneFromTCPToWeb(String data) {

        //Convert TCP TO web
        String ValidDataString = "";
        String line;

        for (int i = 0; i < data.length() / 10; i++) {
            //check for valid lines
            line = data.substring(i * 10 + 4, i * 10 + 10);
            ValidDataString = ValidDataString.concat(line);

            if (line.startsWith("0000"))
                break;
        }

        return ValidDataString;
    }

    /**
     * Builds a snapshot of the stored settings from Preferences, with the language always set to
     * "". If reading throws, the error is printed and a partly filled object is returned.
     */
    public STR_Preference getPreference(Context context) {

        System.out.println("Get Preference!");
        STR_Preference PreferenceSTR = new STR_Preference();

        Preferences preferences = new Preferences(context);

        try {
            PreferenceSTR.set_Languege("");  //Выбор языка не используется

            PreferenceSTR.set_Login(preferences.getLogin());
            PreferenceSTR.set_Password(preferences.getPassword());
            PreferenceSTR.set_CountStart(preferences.getCountStart());

            // On a stored count of 0, the value 1 is written back, while the returned object still
            // carries 0.
            if (PreferenceSTR.get_CountStart() == 0) {
                preferences.setCountStart(PreferenceSTR.get_CountStart() + 1);
            }
            PreferenceSTR.set_Enable_Web(preferences.getBoolWeb());
            PreferenceSTR.set_Enable_WiFi(preferences.getBoolWifi());
            PreferenceSTR.set_IPAddress(preferences.getIP());
            PreferenceSTR.set_Enable_Notification(preferences.getBoolNotification());

        } catch (Exception ex) {
            System.out.println("Error read preference: " + ex.getMessage());
            ex.printStackTrace();
        }
        return PreferenceSTR;
    }

    /**
     * Joins all lines with their line breaks removed, decoding with the windows-1251 charset. On
     * an IOException it returns whatever was read up to that point. The reader, and with it the
     * stream, is closed in every case where it was created.
     */
    public static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is, "windows-1251"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
