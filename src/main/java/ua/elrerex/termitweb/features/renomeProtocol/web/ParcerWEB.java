/*
 * Turns the text replies of a web service into model objects for the app. In each reply, records
 * are separated by the "<br>" marker and each record is a "key:value" pair. Each static method
 * splits the reply on "<br>", splits each record on ":", and passes the value to a setter chosen
 * by the key. Numeric codes for state, mode, update source and sensor logic become localized text
 * through the activity's string resources. No fields are kept, so every call builds and returns a
 * new object from its argument alone.
 */
package ua.elrerex.termitweb.features.renomeProtocol.web;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.common.models.STR_Device;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.common.models.STR_User;
import ua.elrerex.termitweb.features.gui.MainActivity;

/**
 * All methods are static and the class keeps no fields, so the parsers can be called in any order
 * and need no instance.
 */
public class ParcerWEB {


    /**
     * Builds the device list from a login reply. In that reply, records are read by position: two
     * user records come first, then blocks of four device records.
     */
    public static ArrayList<STR_Device> parceLoginDevice(Context context, String Data) {
        ArrayList<STR_Device> DeviceSTRList = new ArrayList<>();
        try {
            // The literal reply "No user" skips all parsing and returns the empty list without
            // posting any error event.
            if (!Data.equals("No user")){
                // Example reply
                // "UserName:bob<br>UserID:5<br>BoilerhouseName:A<br>DeviceName:B<br>DeviceSerial:C<br>DeviceUID:D"
                // splits into six records: two for the user and one device block.
                String[] lineRecords = Data.split("<br>");
                STR_User UserSTR = new STR_User();
                // Only the first two records are read as user fields; a reply with fewer than two
                // records throws here and ends in the catch block below.
                for (int i = 0; i < 2; i++){
                    String line = lineRecords[i];
                    line.replaceAll("<br>","");
                    // "UserName:bob" becomes ["UserName", "bob"]; if a value itself holds a colon,
                    // only the text up to that colon reaches the setter.
                    String[] DataLine = line.split(":");
                    switch (DataLine[0]){
                        case "UserName":{
                            UserSTR.set_UserName(DataLine[1]);
                        }
                        break;
                        case "UserID":{
                            // A non-numeric user id makes parseInt throw, which ends the whole
                            // parse in the catch block.
                            UserSTR.set_UserID(Integer.parseInt(DataLine[1]));
                        }
                        break;
                    }
                }


                // Steps through the device records four at a time from index 2. With the
                // six-record example, i takes only the value 2 and reads records 2 to 5.
                for (int i = 2; i < lineRecords.length; i+=4){
                    STR_Device DeviceSTR = new STR_Device();
                    // If the last block has fewer than four records, lineRecords[i+j] throws. The
                    // catch then returns the devices already added, and the incomplete device is
                    // dropped.
                    for (int j = 0; j < 4; j++){
                        String line = lineRecords[i+j];
                        line.replaceAll("<br>","");
                        String[] DataLine = line.split(":");
                        // Within a block the four keys may come in any order. An unknown key is
                        // ignored, and that device field keeps whatever value STR_Device starts
                        // with.
                        switch (DataLine[0]){
                            case "BoilerhouseName":{
                                DeviceSTR.set_BoilerhouseName(DataLine[1]);
                            }
                            break;
                            case "DeviceName":{
                                DeviceSTR.set_DeviceName(DataLine[1]);
                            }
                            break;
                            case "DeviceSerial":{
                                DeviceSTR.set_DeviceSerial(DataLine[1]);
                            }
                            break;
                            case "DeviceUID":{
                                DeviceSTR.set_DeviceUID(DataLine[1]);
                            }
                            break;
                        }
                    }
                    // The device is added even when none of its four records matched a known key.
                    DeviceSTRList.add(DeviceSTR);
                    // Prints each parsed device to standard output after it is added.
                    System.out.println("DEBUG: ListSize = " + DeviceSTRList.size());
                    System.out.println("DEBUG: DeviceSTR.BoilerhouseName = " + DeviceSTR.get_BoilerhouseName());
                    System.out.println("DEBUG: DeviceSTR.DeviceName = " + DeviceSTR.get_DeviceName());
                    System.out.println("DEBUG: DeviceSTR.DeviceSerial = " + DeviceSTR.get_DeviceSerial());
                    System.out.println("DEBUG: DeviceSTR.DeviceUID = " + DeviceSTR.get_DeviceUID());
                }

            }
        } catch (Exception e) {
            // Any exception during parsing, such as a bad index or a failed number conversion,
            // posts an error event on the default EventBus.
            EventBus eventBus = EventBus.getDefault();
            ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
            // The context is used only here, to look up the error text carried by the event.
            errorPacketTCP.setMessage(context.getString(R.string.error_message_wrong_wifi_connection));
            eventBus.post(errorPacketTCP);
        }
        // Returns an empty list for "No user", the full list on success, or the devices added
        // before a failure.
        return DeviceSTRList;
    }

    /**
     * Parses a device parameter reply by key, so records may come in any order. If a key repeats,
     * the last value wins. This method has no try block, so parse errors reach the caller.
     */
    public static STR_Params parceParametersDevice(MainActivity MA, String Data){
        STR_Params ParamsSTR = new STR_Params();
        // An empty reply returns a parameter object with only its initial values.
        if (Data.length() > 0){

            String[] lineRecords = Data.split("<br>");
            for (String line : lineRecords) {
                line.replaceAll("<br>","");
                String[] DataLine = line.split(":");
                // Keys that match no case are skipped silently.
                switch (DataLine[0]){
                    case "name":{
                        // A record such as "name:" splits to a single element, because split drops
                        // trailing empty strings, so reading DataLine[1] throws.
                        ParamsSTR.set_Name(DataLine[1]);
                    }
                    break;
                    case "ct":{
                        ParamsSTR.set_CurrentTemperature(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "st":{
                        String Stan = "";
                        // State codes 0, 1 and 2 map to the active, repair and timeout texts. Any
                        // other code stores an empty string.
                        switch (Integer.parseInt(DataLine[1])){
                            case 0:{
                                Stan = MA.getString(R.string.stan_device_active);
                            }
                            break;
                            case 1:{
                                Stan = MA.getString(R.string.stan_device_repair);
                            }
                            break;
                            case 2:{
                                Stan = MA.getString(R.string.stan_device_timeout);
                            }
                            break;
                        }
                        ParamsSTR.set_Stan(Stan);
                    }
                    break;
                    case "sta":{
                        String Status = "";
                        // Several mode codes share one text. For example, "sta:6" falls through
                        // case 5 to the temperature-sensor error text, and "sta:12" gives the
                        // external-control text. Codes 14 to 18, and any code above 22, store an
                        // empty string.
                        switch (Integer.parseInt(DataLine[1])){
                            case 0:
                            case 1:{
                                Status = MA.getString(R.string.status_mode_heat_off);
                            }
                            break;
                            case 2:
                            case 3:{
                                Status = MA.getString(R.string.status_mode_summer);
                            }
                            break;
                            case 4:{
                                Status = MA.getString(R.string.status_mode_heat_on);
                            }
                            break;
                            case 5:
                            case 6:{
                                Status = MA.getString(R.string.status_mode_error_temp_sensor);
                            }
                            break;
                            case 7:
                            case 8:{
                                Status = MA.getString(R.string.status_mode_error_water);
                            }
                            break;
                            case 9:
                            case 10:{
                                Status = MA.getString(R.string.status_mode_error_heat);
                            }
                            break;
                            case 11:
                            case 12:
                            case 13:{
                                Status = MA.getString(R.string.status_mode_external_control);
                            }
                            break;
                            case 19:
                            case 20:
                            case 21:
                            case 22:{
                                Status = MA.getString(R.string.status_mode_antifrize);
                            }
                            break;
                        }
                        ParamsSTR.set_Status(Status);
                    }
                    break;
                    case "t":{
                        ParamsSTR.set_Temperature(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "trms":{
                        ParamsSTR.set_TemperatureRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "h":{
                        ParamsSTR.set_Hysteresis(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "hrms":{
                        ParamsSTR.set_HysteresisRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "sp":{
                        ParamsSTR.set_SpeedPomp(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "sprms":{
                        ParamsSTR.set_SpeedPompRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "p":{
                        ParamsSTR.set_Power(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "prms":{
                        ParamsSTR.set_PowerRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "ltzu":{
                        ParamsSTR.set_LineTimezoneUse(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "upd":{
                        ParamsSTR.set_Update(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "updrms":{
                        ParamsSTR.set_UpdateRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "online":{
                        // A value such as "online:12:30" splits into ["online", "12", "30"], and
                        // its two parts are joined back into "12:30". A value without a second
                        // colon leaves the field unset, and any text after a third colon is
                        // dropped.
                        if (DataLine.length > 2){
                            ParamsSTR.set_Online(DataLine[1] + ":" + DataLine[2]);
                        }
                    }
                    break;
                    case "device_mode":{
                        ParamsSTR.set_Device_Discret_Mode(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "device_mode_rms":{
                        ParamsSTR.set_Device_Discret_ModeRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "device_typedeviceupdate":{
                        String TypeDevice = "";
                        // Update-source codes 0 to 3 each map to one text. Any other code stores
                        // an empty string.
                        switch (Integer.parseInt(DataLine[1])){
                            case 0:{
                                TypeDevice = MA.getString(R.string.type_device_update_kotel);
                            }
                            break;
                            case 1:{
                                TypeDevice = MA.getString(R.string.type_device_update_mobile);
                            }
                            break;
                            case 2:{
                                TypeDevice = MA.getString(R.string.type_device_update_web);
                            }
                            break;
                            case 3:{
                                TypeDevice = MA.getString(R.string.type_device_update_panel);
                            }
                            break;
                        }
                        ParamsSTR.set_TypeDeviceUpdate(TypeDevice);
                    }
                    break;
                    case "device_comment":{
                        // Unlike most keys, an empty comment ("device_comment:") is guarded: it
                        // splits to one element, so the comment is left as it was and nothing is
                        // thrown.
                        if (DataLine.length > 1){
                            ParamsSTR.set_Comment(DataLine[1]);
                        }
                    }
                    break;
                }
            }
        }
        return ParamsSTR;
    }

    /**
     * Parses the temperature-sensor reply the same way, by key, with errors reaching the caller.
     * State and control are kept both as raw numbers and, for their "rms" keys, as localized text,
     * while temperatures and hystereses stay numeric.
     */
    public static STR_Temperature parceTemperature(MainActivity MA, String Data){
        STR_Temperature TemperatureSTR = new STR_Temperature();

        // An empty reply returns the object with only its initial values.
        if (Data.length() > 0){
            String[] lineRecords = Data.split("<br>");
            for (String line : lineRecords) {
                line.replaceAll("<br>","");
                String[] DataLine = line.split(":");
                switch (DataLine[0]){
                    case "tmpst":{
                        TemperatureSTR.set_Temperature_State(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpstrms":{
                        String TemperatureStateRms = "";
                        // The sensor-mode codes come from Support constants. A code matching none
                        // of them stores an empty string.
                        switch (Integer.parseInt(DataLine[1])){
                            case Support.TEMPERATURE_SENSOR_MODE_OFF:{
                                TemperatureStateRms = MA.getString(R.string.temperature_state_off);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE:{
                                TemperatureStateRms = MA.getString(R.string.temperature_state_power_module);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE:{
                                TemperatureStateRms = MA.getString(R.string.temperature_state_indicator_module);
                            }
                            break;
                        }
                        TemperatureSTR.set_Temperature_StateRMS(TemperatureStateRms);
                    }
                    break;
                    case "tmppwrtemp":{
                        // Like every numeric key here, a missing or non-numeric value makes
                        // parseInt or the index throw, and that exception is not caught in this
                        // method.
                        TemperatureSTR.set_PowerModule_Temperature(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmppwrtemprms":{
                        TemperatureSTR.set_PowerModule_TemperatureRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmppwrhyst":{
                        TemperatureSTR.set_PowerModule_Hysteresis(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmppwrhystrms":{
                        TemperatureSTR.set_PowerModule_HysteresisRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpmitemp":{
                        TemperatureSTR.set_IndicatorModule_Temperature(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpmitemprms":{
                        TemperatureSTR.set_IndicatorModule_TemperatureRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpmihyst":{
                        TemperatureSTR.set_IndicatorModule_Hysteresis(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpmihystrms":{
                        TemperatureSTR.set_IndicatorModule_HysteresisRMS(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmppwrcontrol":{
                        TemperatureSTR.set_PowerModule_Control(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmppwrcontrolrms":{
                        String PowerControlRMS = "";
                        // Power-module logic codes are matched against the shared Support min, max
                        // and middle constants. An unmatched code leaves the text empty.
                        switch (Integer.parseInt(DataLine[1])){
                            case Support.TEMPERATURE_SENSOR_LOGIC_MIN:{
                                PowerControlRMS = MA.getString(R.string.temperature_logic_min);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_LOGIC_MAX:{
                                PowerControlRMS = MA.getString(R.string.temperature_logic_max);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:{
                                PowerControlRMS = MA.getString(R.string.temperature_logic_midle);
                            }
                            break;
                        }
                        TemperatureSTR.set_PowerModule_ControlRMS(PowerControlRMS);
                    }
                    break;
                    case "tmpmicontrol":{
                        TemperatureSTR.set_IndicatorModule_Control(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    case "tmpmicontrolrms":{
                        String IndicatorControlRMS = "";
                        // Uses the same three logic constants and texts as the power-module
                        // branch, applied to the indicator module.
                        switch (Integer.parseInt(DataLine[1])){
                            case Support.TEMPERATURE_SENSOR_LOGIC_MIN:{
                                IndicatorControlRMS = MA.getString(R.string.temperature_logic_min);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_LOGIC_MAX:{
                                IndicatorControlRMS = MA.getString(R.string.temperature_logic_max);
                            }
                            break;
                            case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:{
                                IndicatorControlRMS = MA.getString(R.string.temperature_logic_midle);
                            }
                            break;
                        }
                        TemperatureSTR.set_IndicatorModule_ControlRMS(IndicatorControlRMS);
                    }
                    break;
                }
            }
        }
        return TemperatureSTR;
    }

    /**
     * Parses the schedule reply. It needs no activity or context because no values are turned into
     * text.
     */
    public static STR_Timezone parceTimezone(String Data){
        STR_Timezone TimezoneSTR = new STR_Timezone();

        // An empty reply returns the timezone object with only its initial values.
        if (Data.length() > 0){

            String[] lineRecords = Data.split("<br>");
            for (String line : lineRecords) {
                line.replaceAll("<br>","");
                String[] DataLine = line.split(":");
                switch (DataLine[0]){
                    case "utz":{
                        // Only the usage flag is numeric, and a non-numeric value throws to the
                        // caller.
                        TimezoneSTR.set_TimezoneUse(Integer.parseInt(DataLine[1]));
                    }
                    break;
                    // Keys tz1 to tz3 fill the three numbered day slots, and tz4 to tz10 fill
                    // Monday through Sunday in order.
                    case "tz1":{
                        // Schedule values are stored as raw strings, holding only the text between
                        // the first and second colon of the record.
                        TimezoneSTR.set_TZ_Day_1(DataLine[1]);
                    }
                    break;
                    case "tz2":{
                        TimezoneSTR.set_TZ_Day_2(DataLine[1]);
                    }
                    break;
                    case "tz3":{
                        TimezoneSTR.set_TZ_Day_3(DataLine[1]);
                    }
                    break;
                    case "tz4":{
                        TimezoneSTR.set_TZ_Monday(DataLine[1]);
                    }
                    break;
                    case "tz5":{
                        TimezoneSTR.set_TZ_Tuesday(DataLine[1]);
                    }
                    break;
                    case "tz6":{
                        TimezoneSTR.set_TZ_Wednesday(DataLine[1]);
                    }
                    break;
                    case "tz7":{
                        TimezoneSTR.set_TZ_Thursday(DataLine[1]);
                    }
                    break;
                    case "tz8":{
                        TimezoneSTR.set_TZ_Friday(DataLine[1]);
                    }
                    break;
                    case "tz9":{
                        TimezoneSTR.set_TZ_Saturday(DataLine[1]);
                    }
                    break;
                    case "tz10":{
                        TimezoneSTR.set_TZ_Sunday(DataLine[1]);
                    }
                    break;
                }
            }
        }
        return TimezoneSTR;
    }
}
