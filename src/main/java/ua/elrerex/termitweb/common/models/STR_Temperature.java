/*
 * Mutable holder of temperature settings for two discrete modules, here called the power module
 * and the indicator module, plus an overall temperature state. Each module has a target
 * temperature, a hysteresis and a control mode, and every value has an RMS twin in its own field.
 * The twins do not all share a type: temperature and hysteresis twins are ints, while the state
 * and control-mode twins are Strings. Setters assign without checks and getters return what was
 * stored, so nothing converts between a value and its twin.
 */
package ua.elrerex.termitweb.common.models;

public class STR_Temperature {
    /**
     * Int state with a String RMS twin below; to set both, a caller must supply two separately
     * formed values.
     */
    private int _Temperature_State;//состояние температуры
    private String _Temperature_StateRMS;//состояние температуры для RMS
    /**
     * Power-module target and hysteresis; both the value and its RMS twin are ints.
     */
    private int _PowerModule_Temperature;//задаваемая температура для дискретного модуля 1
    private int _PowerModule_TemperatureRMS;//задаваемая температура для дискретного модуля 1 для RMS
    private int _PowerModule_Hysteresis;//гистерезис для дискретного модуля 1
    private int _PowerModule_HysteresisRMS;//гистерезис для дискретного модуля 1 для RMS
    /**
     * Indicator-module fields mirror the power-module ones, with the same int types.
     */
    private int _IndicatorModule_Temperature;//задаваемая температура для дискретного модуля 2
    private int _IndicatorModule_TemperatureRMS;//задаваемая температура для дискретного модуля 2 для RMS
    private int _IndicatorModule_Hysteresis;//гистерезис для дискретного модуля 2
    private int _IndicatorModule_HysteresisRMS;//гистерезис для дискретного модуля 2 для RMS
    /**
     * Control modes are ints, but their RMS twins are Strings.
     */
    private int _PowerModule_Control;//Режим работы дискретного модуля 1
    private String _PowerModule_ControlRMS;//Режим работы дискретного модуля 1 для RMS
    private int _IndicatorModule_Control;//Режим работы дискретного модуля 2
    private String _IndicatorModule_ControlRMS;//Режим работы дискретного модуля 2 для RMS
    /**
     * Every int starts at 0 and every String empty, so no getter returns null until a setter is
     * given null.
     */
    public STR_Temperature()
    {
        _Temperature_State = 0;
        _Temperature_StateRMS = "";
        _PowerModule_Temperature = 0;
        _PowerModule_TemperatureRMS = 0;
        _PowerModule_Hysteresis = 0;
        _PowerModule_HysteresisRMS = 0;
        _IndicatorModule_Temperature = 0;
        _IndicatorModule_TemperatureRMS = 0;
        _IndicatorModule_Hysteresis = 0;
        _IndicatorModule_HysteresisRMS = 0;
        _PowerModule_Control = 0;
        _PowerModule_ControlRMS = "";
        _IndicatorModule_Control = 0;
        _IndicatorModule_ControlRMS = "";
    }

    /**
     * Each setter's parameter type matches its field, so the state and control setters take int
     * while their RMS setters take String.
     */
    public void set_Temperature_State(int State){_Temperature_State = State;}
    public void set_Temperature_StateRMS(String StateRMS){_Temperature_StateRMS = StateRMS;}
    public void set_PowerModule_Temperature(int PowerTemperature){_PowerModule_Temperature = PowerTemperature;}
    public void set_PowerModule_TemperatureRMS(int PowerTemperatureRMS){_PowerModule_TemperatureRMS = PowerTemperatureRMS;}
    public void set_PowerModule_Hysteresis(int PowerHysteresis){_PowerModule_Hysteresis = PowerHysteresis;}
    public void set_PowerModule_HysteresisRMS(int PowerHysteresisRMS){_PowerModule_HysteresisRMS = PowerHysteresisRMS;}
    public void set_IndicatorModule_Temperature(int IndicatorTemperature){_IndicatorModule_Temperature = IndicatorTemperature;}
    public void set_IndicatorModule_TemperatureRMS(int IndicatorTemperatureRMS){_IndicatorModule_TemperatureRMS = IndicatorTemperatureRMS;}
    public void set_IndicatorModule_Hysteresis(int IndicatorHysteresis){_IndicatorModule_Hysteresis = IndicatorHysteresis;}
    public void set_IndicatorModule_HysteresisRMS(int IndicatorHysteresisRMS){_IndicatorModule_HysteresisRMS = IndicatorHysteresisRMS;}
    public void set_PowerModule_Control(int PowerControl){_PowerModule_Control = PowerControl;}
    public void set_PowerModule_ControlRMS(String PowerControlRMS){_PowerModule_ControlRMS = PowerControlRMS;}
    public void set_IndicatorModule_Control(int IndicatorControl){_IndicatorModule_Control = IndicatorControl;}
    public void set_IndicatorModule_ControlRMS(String IndicatorControlRMS ){_IndicatorModule_ControlRMS = IndicatorControlRMS;}

    /**
     * Getters return fields unchanged; no module setting is derived from another.
     */
    public int get_Temperature_State(){return _Temperature_State;}
    public String get_Temperature_StateRMS(){return _Temperature_StateRMS;}
    public int get_PowerModule_Temperature(){return _PowerModule_Temperature;}
    public int get_PowerModule_TemperatureRMS(){return _PowerModule_TemperatureRMS;}
    public int get_PowerModule_Hysteresis(){return _PowerModule_Hysteresis;}
    public int get_PowerModule_HysteresisRMS(){return _PowerModule_HysteresisRMS;}
    public int get_IndicatorModule_Temperature(){return _IndicatorModule_Temperature;}
    public int get_IndicatorModule_TemperatureRMS(){return _IndicatorModule_TemperatureRMS;}
    public int get_IndicatorModule_Hysteresis(){return _IndicatorModule_Hysteresis;}
    public int get_IndicatorModule_HysteresisRMS(){return _IndicatorModule_HysteresisRMS;}
    public int get_PowerModule_Control(){return _PowerModule_Control;}
    public String get_PowerModule_ControlRMS(){return _PowerModule_ControlRMS;}
    public int get_IndicatorModule_Control(){return _IndicatorModule_Control;}
    public String get_IndicatorModule_ControlRMS(){return _IndicatorModule_ControlRMS;}
}
