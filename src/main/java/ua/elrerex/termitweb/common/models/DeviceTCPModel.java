package ua.elrerex.termitweb.common.models;

/**
 * A boiler found by UDP discovery (the B2 reply).
 */
public class DeviceTCPModel {
    private String mac;//MAC-адрес
    private String ip;//IP-адрес
    private String mask;//маска сети
    private String gaitway;//шлюз
    private boolean connectedToWeb;//подключен к серверу
    private String ssid;//имя сети

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setGaitway(String gaitway) {
        this.gaitway = gaitway;
    }

    public void setConnectedToWeb(boolean connectedToWeb) {
        this.connectedToWeb = connectedToWeb;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
