package ua.elrerex.termitweb.common.models;

/**
 * A Wi-Fi network that the boiler sees (the B6 reply). level is in dBm; typeCoding 0 is an open
 * network.
 */
public class WifiNetworkModel {
    private String ssid;//имя сети
    private int level;//уровень сигнала
    private int typeCoding;//тип шифрования

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTypeCoding() {
        return typeCoding;
    }

    public void setTypeCoding(int typeCoding) {
        this.typeCoding = typeCoding;
    }
}
