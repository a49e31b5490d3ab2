/*
 * Mutable record of one device: boilerhouse name, device name, serial, UID, a byte-array network
 * address and an integer status, each reached through a plain setter and getter without checks.
 */
package ua.elrerex.termitweb.common.models;

public class STR_Device {
    private String _BoilerhouseName;//имя котельной
    private String _DeviceName;//наименование
    private String _DeviceSerial;//серийный номер устройства
    private String _DeviceUID;//уникальный номер устройства
    private byte[] _NetAddress;//сетевой адрес устройства
    private int _Status;//Статус устройства
    /**
     * Defaults keep every getter non-null until a setter is passed null: strings start empty, the
     * address as the two-byte array {127, 0}, and the status as 0.
     */
    public STR_Device()
    {
        _BoilerhouseName = "";
        _DeviceName = "";
        _DeviceSerial = "";
        _DeviceUID = "";
        _NetAddress = new byte[]{127,0};
        _Status = 0;
    }
    public void set_BoilerhouseName(String BoilerhouseName){ _BoilerhouseName = BoilerhouseName;}
    public void set_DeviceName(String DeviceName){_DeviceName = DeviceName;}
    public void set_DeviceSerial(String Serial){_DeviceSerial = Serial;}
    public void set_DeviceUID(String UID){_DeviceUID = UID;}
    /**
     * Stores the given array by reference, so get_NetAddress returns that same array and later
     * edits to it show through.
     */
    public void set_NetAddress(byte[] arr){_NetAddress = arr;}
    public void set_Status(int status){_Status = status;}

    public String get_BoilerhouseName(){ return _BoilerhouseName;}
    public String get_DeviceName(){return _DeviceName;}
    public String get_DeviceSerial(){return _DeviceSerial;}
    public String get_DeviceUID(){return _DeviceUID;}
    public byte[] get_NetAddress(){return _NetAddress;}
    public int get_Status(){return _Status;}
}
