/*
 * Mutable bag of values for one device's parameters: its name, current temperature and two display
 * strings. It also holds a set of settings (temperature, hysteresis, pump speed, power, discrete
 * mode, polling period), each kept twice, once plain and once with an RMS suffix. The class never
 * copies, compares or derives one twin from the other, so code that fills it must set both where
 * both are needed. Every setter assigns its argument as is, and every getter returns the stored
 * value, with no range or null checks.
 */
package ua.elrerex.termitweb.common.models;

public class STR_Params {
    private String _Name;//имя
    private int _CurrentTemperature;//текущая температура
    private String _Stan;//строка, состояние системы связи для вывода в UI
    private String _Status;//строка статуса устройства для вывода в UI
    /**
     * From here the settings come in plain/RMS pairs held in separate fields; changing one leaves
     * its twin untouched.
     */
    private int _Temperature;//задаваемая температура
    private int _TemperatureRMS;//задаваемая температура для RMS
    private int _Hysteresis;//гистерезис
    private int _HysteresisRMS;//гистерезис для RMS
    private int _SpeedPomp;//скорость вращения насоса
    private int _SpeedPompRMS;//скорость вращения насоса для RMS
    private int _Power;//мощность
    private int _PowerRMS;//мощность для RMS
    /**
     * A plain integer; nothing here checks it against a range of timezone numbers.
     */
    private int _LineTimezoneUse;//номер таймзоны
    private int _Update;//период опроса устройств
    private int _UpdateRMS;//период опроса устройств для RMS
    private String _Online; //текущий онлайн
    private int _Device_Discret_Mode;//режим работы дискретный - модуля дискретных сигналов
    private int _Device_Discret_ModeRMS;//режим работы дискретный - модуля дискретных сигналов для RMS
    private String _TypeDeviceUpdate;//тип обновления параметров
    private String _Comment;//комментарий к параметрам
    /**
     * Defaults differ by field: the name starts as "-", the display strings _Stan and _Status as a
     * single space, all other strings as empty, and every int as 0, so no getter returns null on a
     * fresh object.
     */
    public STR_Params()
    {
        _Name = "-";
        _CurrentTemperature = 0;
        _Stan = " ";
        _Status = " ";
        _Temperature = 0;
        _TemperatureRMS = 0;
        _Hysteresis = 0;
        _HysteresisRMS = 0;
        _SpeedPomp = 0;
        _SpeedPompRMS = 0;
        _Power = 0;
        _PowerRMS = 0;
        _LineTimezoneUse = 0;
        _Update = 0;
        _UpdateRMS = 0;
        _Online = "";
        _Device_Discret_Mode = 0;
        _Device_Discret_ModeRMS = 0;
        _TypeDeviceUpdate = "";
        _Comment = "";
    }
    /**
     * Setters store without validation; passing null replaces the non-null default, and later
     * getters then return null.
     */
    public void set_Name(String Name){ _Name = Name;}
    public void set_CurrentTemperature(int CurrentTemp){_CurrentTemperature = CurrentTemp;}
    public void set_Stan(String Stan){_Stan = Stan;}
    public void set_Status(String Status){_Status = Status;}
    public void set_Temperature(int Temperature){_Temperature = Temperature;}
    public void set_TemperatureRMS(int TemperatureRMS){_TemperatureRMS = TemperatureRMS;}
    public void set_Hysteresis(int Hysteresis){_Hysteresis = Hysteresis;}
    public void set_HysteresisRMS(int HysteresisRMS){_HysteresisRMS = HysteresisRMS;}
    public void set_SpeedPomp(int SpeedPomp){_SpeedPomp = SpeedPomp;}
    public void set_SpeedPompRMS(int SpeedPompRMS){_SpeedPompRMS = SpeedPompRMS;}
    public void set_Power(int Power){_Power = Power;}
    public void set_PowerRMS(int PowerRMS){_PowerRMS = PowerRMS;}
    public void set_LineTimezoneUse(int LineTimezoneUse){_LineTimezoneUse = LineTimezoneUse;}
    public void set_Update(int Update){_Update = Update;}
    public void set_UpdateRMS(int UpdateRMS){_UpdateRMS = UpdateRMS;}
    public void set_Online(String Online){_Online = Online;}
    public void set_Device_Discret_Mode(int Device_Discret_Mode){_Device_Discret_Mode = Device_Discret_Mode;}
    public void set_Device_Discret_ModeRMS(int Device_Discret_ModeRMS){_Device_Discret_ModeRMS = Device_Discret_ModeRMS;}
    public void set_TypeDeviceUpdate(String TypeDeviceUpdate){_TypeDeviceUpdate = TypeDeviceUpdate;}
    public void set_Comment(String Comment){_Comment = Comment;}

    /**
     * Getters return the stored value unchanged, with no conversion between a setting and its RMS
     * twin.
     */
    public String get_Name(){return _Name;}
    public int get_CurrentTemperature(){return _CurrentTemperature;}
    public String get_Stan(){return _Stan;}
    public String get_Status(){return _Status;}
    public int get_Temperature(){return _Temperature;}
    public int get_TemperatureRMS(){return _TemperatureRMS;}
    public int get_Hysteresis(){return _Hysteresis;}
    public int get_HysteresisRMS(){return _HysteresisRMS;}
    public int get_SpeedPomp(){return _SpeedPomp;}
    public int get_SpeedPompRMS(){return _SpeedPompRMS;}
    public int get_Power(){return _Power;}
    public int get_PowerRMS(){return _PowerRMS;}
    public int get_LineTimezoneUse(){return _LineTimezoneUse;}
    public int get_Update(){return _Update;}
    public int get_UpdateRMS(){return _UpdateRMS;}
    public String get_Online(){return _Online;}
    public int get_Device_Discret_Mode(){return _Device_Discret_Mode;}
    public int get_Device_Discret_ModeRMS(){return _Device_Discret_ModeRMS;}
    public String get_TypeDeviceUpdate(){return _TypeDeviceUpdate;}
    public String get_Comment(){return _Comment;}
}
