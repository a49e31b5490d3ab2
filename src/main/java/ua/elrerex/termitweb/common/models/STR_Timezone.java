/*
 * Mutable set of timezone schedule strings: three numbered day slots, seven weekday slots and a
 * template, plus an integer timezone number. get_TZ_ByNumber selects one of the ten day or weekday
 * strings by a constant defined in Support. The template is reachable only through its own getter,
 * and the stored timezone number plays no part in the lookup.
 */
package ua.elrerex.termitweb.common.models;

import ua.elrerex.termitweb.Support;

public class STR_Timezone {
    /**
     * Stored as given and not consulted by get_TZ_ByNumber.
     */
    private int _TimezoneUse;//номер таймзоны
    private String _Day_1;//группа значений для таймзоны день 1
    private String _Day_2;//группа значений для таймзоны день 2
    private String _Day_3;//группа значений для таймзоны день 3
    private String _Monday;//группа значений для таймзоны Понедельник
    private String _Tuesday;//группа значений для таймзоны вторник
    private String _Wednesday;//группа значений для таймзоны среда
    private String _Thursday;//группа значений для таймзоны четверг
    private String _Friday;//группа значений для таймзоны пятница
    private String _Saturday;//группа значений для таймзоны суббота
    private String _Sunday;//группа значений для таймзоны воскресенье
    private String _Template;//группа значений для стандартной таймзоны
    /**
     * All strings start empty and the number at 0, so a fresh object answers every lookup with an
     * empty string.
     */
    public STR_Timezone()
    {
        _TimezoneUse = 0;
        _Day_1 = "";
        _Day_2 = "";
        _Day_3 = "";
        _Monday = "";
        _Tuesday = "";
        _Wednesday = "";
        _Thursday = "";
        _Friday = "";
        _Saturday = "";
        _Sunday = "";
        _Template = "";
    }

    public void set_TimezoneUse(int TimezoneUse){_TimezoneUse = TimezoneUse;}
    public void set_TZ_Day_1(String TZ){_Day_1 = TZ;}
    public void set_TZ_Day_2(String TZ){_Day_2 = TZ;}
    public void set_TZ_Day_3(String TZ){_Day_3 = TZ;}
    public void set_TZ_Monday(String TZ){_Monday = TZ;}
    public void set_TZ_Tuesday(String TZ){_Tuesday = TZ;}
    public void set_TZ_Wednesday(String TZ){_Wednesday = TZ;}
    public void set_TZ_Thursday(String TZ){_Thursday = TZ;}
    public void set_TZ_Friday(String TZ){_Friday = TZ;}
    public void set_TZ_Saturday(String TZ){_Saturday = TZ;}
    public void set_TZ_Sunday(String TZ){_Sunday = TZ;}
    public void set_TZ_Template(String TZ){_Template = TZ;}

    public int get_TimezoneUse(){return _TimezoneUse;}
    public String get_TZ_Day_1(){return _Day_1;}
    public String get_TZ_Day_2(){return _Day_2;}
    public String get_TZ_Day_3(){return _Day_3;}
    public String get_TZ_Monday(){return _Monday;}
    public String get_TZ_Tuesday(){return _Tuesday;}
    public String get_TZ_Wednesday(){return _Wednesday;}
    public String get_TZ_Thursday(){return _Thursday;}
    public String get_TZ_Friday(){return _Friday;}
    public String get_TZ_Saturday(){return _Saturday;}
    public String get_TZ_Sunday(){return _Sunday;}
    public String get_TZ_Template(){return _Template;}

    /**
     * Maps a number to its slot by switching on the Support constants; Java requires those case
     * labels to be distinct compile-time constants. For example, passing
     * Support.TIMEZONE_TIMEZONE_DAY_FRIDAY returns the current _Friday value, while a number
     * matching none of the ten cases falls through to the initial empty string rather than
     * throwing.
     */
    public String get_TZ_ByNumber(int nom)
    {
        // Result when no case matches; the switch has no default branch.
        String TZ = "";
        switch (nom)
        {
            // Each case only picks a field, and its break stops fall-through into the next slot's
            // assignment.
            case Support.TIMEZONE_TIMEZONE_DAY_1:
                TZ = _Day_1;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_2:
                TZ = _Day_2;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_3:
                TZ = _Day_3;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
                TZ = _Monday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
                TZ = _Tuesday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
                TZ = _Wednesday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
                TZ = _Thursday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
                TZ = _Friday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
                TZ = _Saturday;
                break;
            case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
                TZ = _Sunday;
                break;
        }

        return TZ;
    }
}
