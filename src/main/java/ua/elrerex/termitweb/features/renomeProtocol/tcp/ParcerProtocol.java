/*
 * Reassembles framed binary messages from a TCP byte stream, decodes them by command code, and
 * builds outgoing frames in the same format. A frame is 0x55 0xAA, a two-byte network address, a
 * command byte, a big-endian 16-bit data length, the data, and two CRC bytes. appendData collects
 * bytes until a frame is complete, analisePacket filters it by address and strips header and CRC,
 * and analiseData posts every payload to the default EventBus before turning known commands into
 * models that are stored in MainActivity and announced through its handlers. getQuery works the
 * other way, addressing a frame to the device currently chosen in MainActivity; it reads the
 * static activity reference, so a ParcerProtocol must have been constructed first.
 */
package ua.elrerex.termitweb.features.renomeProtocol.tcp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.DataPacketTCPModel;
import ua.elrerex.termitweb.common.models.DeviceTCPModel;
import ua.elrerex.termitweb.common.models.STR_Device;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.common.models.WifiNetworkModel;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.AppUtils;

public class ParcerProtocol {

    /**
     * Static, so the most recently constructed parser's activity is the one used by every instance
     * and by the static getQuery; until an instance exists it is null and getQuery throws
     * NullPointerException.
     */
    private static MainActivity _MA;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Holds the frame being assembled: it is empty, begins with 0x55 0xAA, or holds bytes received
     * before any start marker, which are discarded once a marker arrives.
     */
    ArrayList<Byte> byteBuffer = new ArrayList<>();

    /**
     * Only stores the activity in the shared static field; the buffer of this instance starts
     * empty.
     */
    public ParcerProtocol(MainActivity MA) {
        _MA = MA;
    }

    //Получаем пакет и добавляем в буфер
    //разбираем и сохраняем в лист байты с префиксом 0x55AA
    //после складываем байты в буфер для дальнейшего разбора на анализ
    public void appendData(byte[] packet) {
        // Bytes are examined one at a time, so a single call may complete several frames and may
        // also leave a partial frame buffered for the next call.
        for (Byte b : packet) {
            byteBuffer.add(b);
            if (byteBuffer.size() >= 2) {
                if (byteBuffer.get(0).equals((byte) 0x55) && byteBuffer.get(1).equals((byte) 0xAA)) {
                    //Start packet
                    if (byteBuffer.size() > 7) {
                        // The length is read only once at least eight bytes are buffered; bytes 5
                        // and 6 hold it big-endian, so 0x01 0x2C gives 300.
                        int sizeData = ((byteBuffer.get(5) & 0xFF) << 8) | (byteBuffer.get(6) & 0xFF);
                        // A frame is complete at 7 header bytes plus the data plus 2 CRC bytes;
                        // with length 3 that is 12 bytes, and because this check runs after every
                        // added byte, dispatch happens exactly on the twelfth byte and the buffer
                        // never holds more than one frame.
                        if (byteBuffer.size() >= sizeData + 7 + 2) {
                            //Full packet message received
                            analisePacket(AppUtils.toPrimitives(byteBuffer.toArray(new Byte[byteBuffer.size()])));
                            // Clearing here lets the next byte, even from the same input array,
                            // start a new frame.
                            byteBuffer.clear();
                        }
                    }
                } else {
                    //Not start packet
                    if (byteBuffer.get(byteBuffer.size() - 2).equals((byte) 0x55) && byteBuffer.get(byteBuffer.size() - 1).equals((byte) 0xAA)) {
                        //Find start package
                        int badMsgSize = byteBuffer.size() - 2;
                        // Reached when the buffer does not begin with the marker: as soon as its
                        // last two bytes are 0x55 0xAA, everything before them is discarded so the
                        // buffer starts with a marker again, e.g. 12 34 55 AA becomes 55 AA.
                        ArrayList<Byte> temp = new ArrayList<>();
                        temp.addAll(byteBuffer.subList(badMsgSize, byteBuffer.size()));

                        // The tail is copied into temp first because subList is a view of
                        // byteBuffer and would not survive clear().
                        byteBuffer.clear();
                        byteBuffer.addAll(temp);
                    }
                }
            }
        }
    }

    //Проверка адреса
    private void analisePacket(byte[] message) {
        // Receives one complete frame from appendData, marker and CRC bytes included; the two
        // trailing CRC bytes are left out of the payload passed on.
        AppUtils.toLog("analisePacket", message);
        // Bytes 2 and 3 of the frame are its network address.
        byte[] netAdress = new byte[2];
        netAdress[0] = message[2];
        netAdress[1] = message[3];
        byte defaultByte[] = {(byte) 0x7F, (byte) 0x00};
        byte miByte[] = {(byte) 0x00, (byte) 0x00};
        byte wifiByte[] = {(byte) 0x00, (byte) 0x01};
        // The frame is accepted when its address equals the chosen device's address or one of the
        // fixed addresses 7F 00, 00 00 and 00 01; any other frame is dropped without a log entry
        // beyond the one above. MainActivity must have a chosen device here.
        if ((_MA.getChooseDevice().get_NetAddress()[0] == netAdress[0] && _MA.getChooseDevice().get_NetAddress()[1] == netAdress[1])
                || (netAdress[0] == defaultByte[0] && netAdress[1] == defaultByte[1])
                || (netAdress[0] == miByte[0] && netAdress[1] == miByte[1])
                || (netAdress[0] == wifiByte[0] && netAdress[1] == wifiByte[1])) {
            byte commnd = message[4];
            // The length is decoded again from the header, but the payload is cut using the frame
            // length; the two agree because appendData cuts frames at exactly length plus nine
            // bytes.
            int sizeData = ((message[5] & 0xFF) << 8) | (message[6] & 0xFF);
            if (sizeData > 0) {
                // Copies from byte 7 up to the CRC bytes; for a 12-byte frame that is bytes 7 to
                // 9, so dataByte.length equals sizeData and is at least 1.
                byte arrData[] = Arrays.copyOfRange(message, 7, message.length - 2);
                analiseData(commnd, arrData);
                AppUtils.toLog("DATA", arrData);
                System.out.println("=============================================================");
            } else {
                // A frame with zero data length is only logged and never reaches analiseData, so
                // nothing is posted to the EventBus for it.
                AppUtils.toLog("DATA", "EMPTY");
            }
        }
    }

    /**
     * Decodes one payload by command code: it posts the raw command and data, then for known codes
     * updates the models held by MainActivity and sends an empty message to the matching handler
     * so the screen can refresh; unknown codes stop after the post.
     */
    private void analiseData(byte commnd, byte[] dataByte) {
        //Упаковываем команду и данные и отправляем в Event Bus
        DataPacketTCPModel dataPacketTCPModel = new DataPacketTCPModel();
        dataPacketTCPModel.setCommand(commnd);
        dataPacketTCPModel.setMsg(dataByte);
        AppUtils.toLog("analiseData Comand", commnd);

        // Posted before the switch, so subscribers receive every accepted payload, including those
        // the switch rejects as too short or returns early from.
        eventBus.post(dataPacketTCPModel);

        // Reuses MainActivity's parameter object when it exists, so a reply that changes one field
        // keeps the fields filled by earlier replies.
        STR_Params mParams;
        if (_MA.get_ParamSTR() == null) {
            mParams = new STR_Params();
        } else {
            mParams = _MA.get_ParamSTR();
        }
        StringBuffer DataBuf;
        // Hex text of the payload; the character offsets used below count two characters per byte,
        // so offset 8 is byte 4.
        DataBuf = new StringBuffer(AppUtils.byteArrayToHexString(dataByte));

        switch (commnd) {

            case (byte) 0xA2: //Answer Question 162 Все устройства в сети
                // Device list: each record is 32 hex characters (16 bytes): 24 of UID, 4 of
                // network address, 2 whose value numbers the device name, and 2 of status. A
                // trailing incomplete record is ignored, e.g. 70 characters yield two devices.
                ArrayList<STR_Device> DeviceList = new ArrayList();
                STR_Device Module;
                while (DataBuf.length() >= 32) {
                    Module = new STR_Device();
                    //  Заполняем параметры Модуля
                    Module.set_DeviceUID(DataBuf.substring(0, 24));
                    DataBuf.delete(0, 24);
                    Module.set_NetAddress(Support.HexStringToByteArray(DataBuf.substring(0, 4)));
                    DataBuf.delete(0, 4);
                    // The name prefix depends on the SSID the phone is connected to, not on the
                    // payload; the record byte is shown in decimal, so 0x0C becomes 12.
                    if (AppUtils.getSSIDName(_MA).contains("SMART")) {
                        Module.set_DeviceName("SMART " + Integer.parseInt(DataBuf.substring(0, 2), 16));
                    } else {
                        Module.set_DeviceName("Модуль " + Integer.parseInt(DataBuf.substring(0, 2), 16));
                    }
                    DataBuf.delete(0, 2);
                    Module.set_Status(Integer.parseInt(DataBuf.substring(0, 2), 16));
                    DataBuf.delete(0, 2);
                    Module.set_BoilerhouseName("N/A");
                    DeviceList.add(Module);
                }
                // The new list is handed to MainActivity before the handler message is sent, so
                // the handler finds it in place.
                _MA.FChangedeviceSetData(DeviceList);
                _MA.myHandleSendDataChangeDevice.sendMessage(_MA.myHandleSendDataChangeDevice.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            case (byte) 0xB2: //Сетевые параметры устройства
                // Needs at least 35 bytes: bytes 16 to 21 MAC, 22 to 25 IP, 26 to 29 mask, 30 to
                // 33 gateway, 34 web flag, and the SSID from byte 35 on; bytes 0 to 15 are not
                // read, and exactly 35 bytes gives an empty SSID.
                if (dataByte.length < 35)
                    break;
                DeviceTCPModel deviceTCPModel = new DeviceTCPModel();
                deviceTCPModel.setMac(AppUtils.byteArrayToHexString(Arrays.copyOfRange(dataByte, 16, 22)));
                // Each address byte is masked with 0xFF so 0xC0 prints as 192 rather than -64.
                deviceTCPModel.setIp((dataByte[22] & 0xFF) + "." + (dataByte[23] & 0xFF) + "."
                        + (dataByte[24] & 0xFF) + "." + (dataByte[25] & 0xFF));
                deviceTCPModel.setMask((dataByte[26] & 0xFF) + "." + (dataByte[27] & 0xFF) + "."
                        + (dataByte[28] & 0xFF) + "." + (dataByte[29] & 0xFF));
                deviceTCPModel.setGaitway((dataByte[30] & 0xFF) + "." + (dataByte[31] & 0xFF) + "."
                        + (dataByte[32] & 0xFF) + "." + (dataByte[33] & 0xFF));
                // Only the value 1 counts as connected; every other value is stored as not
                // connected.
                if (dataByte[34] == 1) {
                    deviceTCPModel.setConnectedToWeb(true);
                } else {
                    deviceTCPModel.setConnectedToWeb(false);
                }
                // Decoded with the platform default charset, unlike the UTF-8 decoding used for
                // the Wi-Fi list below.
                deviceTCPModel.setSsid(new String(Arrays.copyOfRange(dataByte, 35, dataByte.length)));
                eventBus.post(deviceTCPModel);
                break;

            case (byte) 0xB6: //Список Wi-Fi сетей: "ssid>level>typeCoding,..."
                // Text such as Home>-60>3,Office>-75>4 followed by one extra character, which is
                // dropped before splitting.
                String dataString = new String(dataByte, StandardCharsets.UTF_8);
                //Отбрасываем последний символ
                dataString = dataString.substring(0, dataString.length() - 1);
                System.out.println("dataString = " + dataString);
                System.out.println("dataString length = " + dataString.length());
                String[] networks = dataString.split(",");
                ArrayList<WifiNetworkModel> wifiNetworkList = new ArrayList<>();
                for (int i = 0; i < networks.length; i++) {
                    String[] dataNetwork = networks[i].split(">");
                    // Entries with fewer than three fields separated by '>' are skipped, including
                    // the single empty string that split returns for empty text.
                    if (dataNetwork.length < 3)
                        continue;
                    WifiNetworkModel wifiNetworkModel = new WifiNetworkModel();
                    wifiNetworkModel.setSsid(dataNetwork[0]);
                    // A non-numeric level or type code drops only that entry; the SSID text is
                    // taken as is.
                    try {
                        wifiNetworkModel.setLevel(Integer.parseInt(dataNetwork[1]));
                        wifiNetworkModel.setTypeCoding(Integer.parseInt(dataNetwork[2]));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    AppUtils.toLog("ssid", wifiNetworkModel.getSsid());
                    AppUtils.toLog("level", wifiNetworkModel.getLevel());
                    AppUtils.toLog("typeCoding", wifiNetworkModel.getTypeCoding());
                    wifiNetworkList.add(wifiNetworkModel);
                }
                // The list is posted even when no entry survived.
                eventBus.post(wifiNetworkList);
                break;

            case (byte) 0x0A: //Answer Question 10 Все параметры и временные зоны
                // Requires all 1240 hex characters (620 bytes) because the last weekday zone ends
                // exactly at character 1240; a shorter reply changes nothing beyond the earlier
                // EventBus post.
                if (DataBuf.length() < 1240)
                    break;
                String sModeOperationTime = DataBuf.substring(8, 10);
                String sStatus = DataBuf.substring(10, 12);
                String sError = DataBuf.substring(12, 14);
                String sErrorRMS = DataBuf.substring(14, 16);
                String sWarning = DataBuf.substring(16, 18);
                String sWarningRMS = DataBuf.substring(18, 20);
                String sSpool_Pressure = DataBuf.substring(20, 22);

                // The name comes from the currently chosen device, not from the payload.
                mParams.set_Name(_MA.getChooseDevice().get_DeviceName());
                // Bytes 0 to 3 set target temperature, hysteresis, power and pump speed, each
                // written to both the value and its RMS copy; they are signed Java bytes, so a
                // byte 0xC8 arrives as -56.
                mParams.set_Temperature(dataByte[0]);
                mParams.set_TemperatureRMS(dataByte[0]);
                mParams.set_Hysteresis(dataByte[1]);
                mParams.set_HysteresisRMS(dataByte[1]);
                mParams.set_Power(dataByte[2]);
                mParams.set_PowerRMS(dataByte[2]);
                mParams.set_SpeedPomp(dataByte[3]);
                mParams.set_SpeedPompRMS(dataByte[3]);
                _MA.FParametersSetData(mParams);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                STR_Timezone mTimezone;
                if (_MA.get_TimezoneSTR() == null) {
                    mTimezone = new STR_Timezone();
                } else {
                    mTimezone = _MA.get_TimezoneSTR();
                }
                // Characters 38 to 40 are byte 19, the active zone number in hex, so 02 gives 2.
                String sActiveTZ = DataBuf.substring(38, 40); //Номер активной TZ
                // Characters 40 to 400 hold three day zones of 120 characters (60 bytes) each,
                // converted by Support into the web format.
                String TZDays = DataBuf.substring(40, 400);
                mTimezone.set_TimezoneUse(Integer.parseInt(sActiveTZ, 16));
                mTimezone.set_TZ_Day_1(Support.convertTimezoneFromTCPToWeb(TZDays.substring(0, 120)));
                mTimezone.set_TZ_Day_2(Support.convertTimezoneFromTCPToWeb(TZDays.substring(120, 240)));
                mTimezone.set_TZ_Day_3(Support.convertTimezoneFromTCPToWeb(TZDays.substring(240, 360)));
                // Characters 400 to 1240 hold seven 120-character zones, Monday first, in the same
                // layout as the day zones.
                String TZWeek = DataBuf.substring(400, 1240);
                mTimezone.set_TZ_Monday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(0, 120)));
                mTimezone.set_TZ_Tuesday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(120, 240)));
                mTimezone.set_TZ_Wednesday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(240, 360)));
                mTimezone.set_TZ_Thursday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(360, 480)));
                mTimezone.set_TZ_Friday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(480, 600)));
                mTimezone.set_TZ_Saturday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(600, 720)));
                mTimezone.set_TZ_Sunday(Support.convertTimezoneFromTCPToWeb(TZWeek.substring(720, 840)));
                _MA.FTimezoneSetData(mTimezone);
                _MA.myHandleSendDataTimezone.sendMessage(_MA.myHandleSendDataTimezone.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            // Byte 0 selects the subtype: 0 carries a temperature, 1 a status code; any other
            // value changes nothing but the parameters are still republished below.
            case 0x34: //Текущая температура или статус
                STR_Params mParamsMode;
                if (_MA.get_ParamSTR() == null) {
                    mParamsMode = new STR_Params();
                } else {
                    mParamsMode = _MA.get_ParamSTR();
                }
                switch (dataByte[0]) {
                    case 0:
                        //TEMPERATURE
                        if (dataByte.length < 3)
                            break;
                        // Little-endian, unlike the frame header: bytes E7 00 give 231, stored as
                        // 23 because integer division by 10 drops the tenths.
                        int t = ((dataByte[2] & 0xFF) << 8) | (dataByte[1] & 0xFF);
                        mParamsMode.set_CurrentTemperature(t / 10);
                        break;
                    case 1:
                        //STATUS
                        if (dataByte.length < 2)
                            break;
                        String Status = "";
                        // Codes map in pairs or triples to one label; an unknown code leaves an
                        // empty string, which overwrites the previous status.
                        switch (dataByte[1]) {
                            case 0: //HEATING OFF
                            case 1:
                                Status = _MA.getString(R.string.status_mode_heat_off);
                                break;
                            case 2: // SUMMER MODE
                            case 3:
                                Status = _MA.getString(R.string.status_mode_summer);
                                break;
                            case 4: // HEATING
                                Status = _MA.getString(R.string.status_mode_heat_on);
                                break;
                            case 5: //TEMPERATURE SENSOR ERROR
                            case 6:
                                Status = _MA.getString(R.string.status_mode_error_temp_sensor);
                                break;
                            case 7: //WATER ERROR
                            case 8:
                                Status = _MA.getString(R.string.status_mode_error_water);
                                break;
                            case 9: //HEATING ERROR
                            case 10:
                                Status = _MA.getString(R.string.status_mode_error_heat);
                                break;
                            case 11: //EXTERNAL CONTROL
                            case 12:
                            case 13:
                                Status = _MA.getString(R.string.status_mode_external_control);
                                break;
                            case 19: //STATUS MODE ANTIFRIZE
                            case 20:
                            case 21:
                                Status = _MA.getString(R.string.status_mode_antifrize);
                                break;
                            default:
                                break;
                        }
                        mParamsMode.set_Status(Status);
                        break;
                    default:
                        break;
                }

                _MA.FParametersSetData(mParamsMode);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            // The pattern (..)* lets 55AA match only at an even character offset, i.e. a real 0x55
            // byte followed by 0xAA rather than hex digits spanning two bytes; such a payload ends
            // the method without touching the parameters.
            case 0x32: //50 Текущая температура и состояние
                //Если в ответе есть 55AA, ответ не разбираем
                if (DataBuf.toString().matches("(..)*55AA.*"))
                    return;

                // At least 24 characters (12 bytes) are required; this and the check above return
                // rather than break, with the same effect since the switch is the last statement.
                if (DataBuf.length() < 24)
                    return;

                //Минимальная из четырёх температур
                int mintemperature = Integer.parseInt(DataBuf.substring(0, 4), 16);

                // Four big-endian 16-bit readings sit at bytes 0 to 7 and the smallest is kept:
                // 00E6, 00DC, 0104, 00F0 give 230, 220, 260, 240, so 220 and a stored current
                // temperature of 22.
                if (mintemperature > Integer.parseInt(DataBuf.substring(4, 8), 16))
                    mintemperature = Integer.parseInt(DataBuf.substring(4, 8), 16);

                if (mintemperature > Integer.parseInt(DataBuf.substring(8, 12), 16))
                    mintemperature = Integer.parseInt(DataBuf.substring(8, 12), 16);

                if (mintemperature > Integer.parseInt(DataBuf.substring(12, 16), 16))
                    mintemperature = Integer.parseInt(DataBuf.substring(12, 16), 16);

                // Byte 9 is the status code; byte 8 is not read.
                int stan = Integer.parseInt(DataBuf.substring(18, 20), 16);

                // Byte 10 is only logged; it does not change the stored target temperature.
                int settemperature = Integer.parseInt(DataBuf.substring(20, 22), 16);

                STR_Params mParamsCurrent;
                if (_MA.get_ParamSTR() == null) {
                    mParamsCurrent = new STR_Params();
                } else {
                    mParamsCurrent = _MA.get_ParamSTR();
                }

                mParamsCurrent.set_CurrentTemperature(mintemperature / 10);
                AppUtils.toLog("CurrentTemperature32", mintemperature / 10);
                AppUtils.toLog("Temperature32", settemperature);
                String Status = "";
                // Same mapping as command 0x34 except codes 19 to 21, which here leave the status
                // empty.
                switch (stan) {
                    case 0: //HEATING OFF
                    case 1:
                        Status = _MA.getString(R.string.status_mode_heat_off);
                        break;
                    case 2: // SUMMER MODE
                    case 3:
                        Status = _MA.getString(R.string.status_mode_summer);
                        break;
                    case 4: // HEATING ON
                        Status = _MA.getString(R.string.status_mode_heat_on);
                        break;
                    case 5: //TEMPERATURE SENSOR ERROR
                    case 6:
                        Status = _MA.getString(R.string.status_mode_error_temp_sensor);
                        break;
                    case 7: //WATER ERROR
                    case 8:
                        Status = _MA.getString(R.string.status_mode_error_water);
                        break;
                    case 9: //HEATING ERROR
                    case 10:
                        Status = _MA.getString(R.string.status_mode_error_heat);
                        break;
                    case 11: //EXTERNAL CONTROL
                    case 12:
                    case 13:
                        Status = _MA.getString(R.string.status_mode_external_control);
                        break;
                    default:
                        break;
                }
                mParamsCurrent.set_Status(Status);
                _MA.FParametersSetData(mParamsCurrent);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            // Commands 24, 20, 18 and 22 echo one setting from byte 0 into the parameter object
            // fetched before the switch, writing value and RMS copy; byte 0 exists because empty
            // payloads never reach this method, and any further bytes are ignored.
            case 24: //Answer Command_Set_Power
                int power = dataByte[0];
                mParams.set_Power(power);
                mParams.set_PowerRMS(power);

                _MA.FParametersSetData(mParams);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;
            case 20: //Answer Command_Set_Hysteresis
                int hysteresis = dataByte[0];
                mParams.set_Hysteresis(hysteresis);
                mParams.set_HysteresisRMS(hysteresis);
                _MA.FParametersSetData(mParams);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;
            case 18: //Answer Command_Set_Temperature
                int temperature = dataByte[0];
                mParams.set_Temperature(temperature);
                mParams.set_TemperatureRMS(temperature);

                _MA.FParametersSetData(mParams);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;
            // Discrete mode from byte 0, fetched and stored the same way as the other single-byte
            // settings.
            case 34: //Answer Command_Set_Discret_Mode
                STR_Params mParamsDigit2;
                if (_MA.get_ParamSTR() == null) {
                    mParamsDigit2 = new STR_Params();
                } else {
                    mParamsDigit2 = _MA.get_ParamSTR();
                }
                mParamsDigit2.set_Device_Discret_Mode(dataByte[0]);
                mParamsDigit2.set_Device_Discret_ModeRMS(dataByte[0]);

                _MA.FParametersSetData(mParamsDigit2);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;
            case 22: //Answer Command_Set_SpeedPomp
                int pumpspeed = dataByte[0];
                mParams.set_SpeedPomp(pumpspeed);
                mParams.set_SpeedPompRMS(pumpspeed);

                _MA.FParametersSetData(mParams);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            case 36: //Параметры температурного режима модулей
                // Needs 7 bytes: byte 0 sensor mode, bytes 1 to 3 the power module's temperature,
                // hysteresis and control logic, bytes 4 to 6 the same three for the indicator
                // module.
                if (dataByte.length < 7)
                    break;
                STR_Temperature TemperatureSTR;
                if (_MA.get_TempSTR() == null) {
                    TemperatureSTR = new STR_Temperature();
                } else {
                    TemperatureSTR = _MA.get_TempSTR();
                }
                TemperatureSTR.set_Temperature_State(dataByte[0]);
                String TemperatureStateRms = "";
                // A mode that matches none of the Support constants gets an empty label; the two
                // logic switches below behave the same way.
                switch (TemperatureSTR.get_Temperature_State()) {
                    case Support.TEMPERATURE_SENSOR_MODE_OFF:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_off);
                        break;
                    case Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_power_module);
                        break;
                    case Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_indicator_module);
                        break;
                    default:
                        break;
                }
                TemperatureSTR.set_Temperature_StateRMS(TemperatureStateRms);
                TemperatureSTR.set_PowerModule_Temperature(dataByte[1]);
                TemperatureSTR.set_PowerModule_TemperatureRMS(dataByte[1]);
                TemperatureSTR.set_PowerModule_Hysteresis(dataByte[2]);
                TemperatureSTR.set_PowerModule_HysteresisRMS(dataByte[2]);
                TemperatureSTR.set_PowerModule_Control(dataByte[3]);
                String PowerControlRMS = "";
                switch (TemperatureSTR.get_PowerModule_Control()) {
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                        PowerControlRMS = _MA.getString(R.string.temperature_logic_min);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                        PowerControlRMS = _MA.getString(R.string.temperature_logic_max);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                        PowerControlRMS = _MA.getString(R.string.temperature_logic_midle);
                        break;
                    default:
                        break;
                }
                TemperatureSTR.set_PowerModule_ControlRMS(PowerControlRMS);
                // Bytes 4 to 6 are parsed from the hex text, so they come out as 0 to 255, whereas
                // bytes 1 to 3 are read as signed bytes; 0xC8 is 200 here but -56 above.
                TemperatureSTR.set_IndicatorModule_Temperature(Integer.parseInt(DataBuf.substring(8, 10), 16));
                TemperatureSTR.set_IndicatorModule_TemperatureRMS(Integer.parseInt(DataBuf.substring(8, 10), 16));
                TemperatureSTR.set_IndicatorModule_Hysteresis(Integer.parseInt(DataBuf.substring(10, 12), 16));
                TemperatureSTR.set_IndicatorModule_HysteresisRMS(Integer.parseInt(DataBuf.substring(10, 12), 16));
                TemperatureSTR.set_IndicatorModule_Control(Integer.parseInt(DataBuf.substring(12, 14), 16));
                String IndicatorControlRMS = "";
                switch (TemperatureSTR.get_IndicatorModule_Control()) {
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                        IndicatorControlRMS = _MA.getString(R.string.temperature_logic_min);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                        IndicatorControlRMS = _MA.getString(R.string.temperature_logic_max);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                        IndicatorControlRMS = _MA.getString(R.string.temperature_logic_midle);
                        break;
                    default:
                        break;
                }
                TemperatureSTR.set_IndicatorModule_ControlRMS(IndicatorControlRMS);
                _MA.FTemperatureSetData(TemperatureSTR);
                _MA.myHandleSendDataTemperature.sendMessage(_MA.myHandleSendDataTemperature.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            // Target temperature from byte 0, written to value and RMS copy just as for command
            // 18.
            case 42: //Заданная температура
                STR_Params mParams2A;
                if (_MA.get_ParamSTR() == null) {
                    mParams2A = new STR_Params();
                } else {
                    mParams2A = _MA.get_ParamSTR();
                }
                mParams2A.set_Temperature(dataByte[0]);
                mParams2A.set_TemperatureRMS(dataByte[0]);
                _MA.FParametersSetData(mParams2A);
                _MA.myHandleSendDataParameters.sendMessage(_MA.myHandleSendDataParameters.obtainMessage()); //Через хэндлер отправляем сообщение
                break;

            // Unknown codes only get the EventBus post made before the switch.
            default:
                //Функция не опознана
                break;
        }

    }

    //Функция подсчёта СRC
    private static int getCRC(byte[] bytearr) {
        // Starts from 0xFFFF and feeds CRC16.CalcCRC one byte at a time with the running value,
        // starting at index 2 to skip the 0x55 0xAA marker, so the sum covers address, command,
        // length and data.
        int crc = 0xFFFF;

        for (int i = 2; i < bytearr.length; i++) {
            crc = CRC16.CalcCRC(bytearr[i], crc);


        }

        return crc;
    }

    //Функция формирования сообщения
    public static byte[] getQuery(byte commandQ, byte[] Data) {

        System.out.println("//======================Prepare Out Message===========================");
        // Builds 55 AA, address, command, big-endian data length, data and CRC; command 0x0A with
        // null data gives the 9-byte frame 55 AA a0 a1 0A 00 00 hi lo.
        ArrayList<Byte> MyBuffer = new ArrayList<>();
        byte[] DataSizeArr = new byte[2];
        // The frame is addressed to whichever device MainActivity has chosen at the moment of the
        // call.
        byte[] byteAddr = _MA.getChooseDevice().get_NetAddress();

        MyBuffer.add((byte) 0x55);
        MyBuffer.add((byte) 0xAA);
        MyBuffer.add(byteAddr[0]);
        MyBuffer.add(byteAddr[1]);

        MyBuffer.add(commandQ);

        // Null data is sent as length 0 with no data bytes, the same frame an empty array
        // produces.
        if (Data == null) {
            int DS = 0;
            DataSizeArr[0] = (byte) ((DS >> 8) & 0xFF);
            DataSizeArr[1] = (byte) (DS & 0xFF);
        } else {
            // Only the low 16 bits of the length are written, so 300 becomes 01 2C.
            DataSizeArr[0] = (byte) ((Data.length >> 8) & 0xFF);
            DataSizeArr[1] = (byte) (Data.length & 0xFF);
        }

        MyBuffer.add(DataSizeArr[0]);
        MyBuffer.add(DataSizeArr[1]);
        //==========================================================
        if (Data != null)
            for (byte Byte : Data)
                MyBuffer.add(Byte);

        // The CRC covers everything added so far, before the CRC bytes themselves exist, and
        // getCRC skips the marker.
        int crc = getCRC(toByteArray(MyBuffer));
        byte[] CRC = new byte[2];
        // Appended high byte first, so 0x1234 becomes 12 34.
        CRC[1] = (byte) (crc & 0xff);
        CRC[0] = (byte) ((crc >> 8) & 0xff);

        MyBuffer.add(CRC[0]);
        MyBuffer.add(CRC[1]);

        return toByteArray(MyBuffer);
    }

    /**
     * Unboxes each element in order into a new array of the same size; a null element throws
     * NullPointerException.
     */
    public static byte[] toByteArray(List<Byte> in) {
        final int n = in.size();
        byte ret[] = new byte[n];
        for (int i = 0; i < n; i++) {
            ret[i] = in.get(i);
        }
        return ret;
    }
}
