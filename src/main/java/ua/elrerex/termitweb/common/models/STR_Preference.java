/*
 * Mutable store of application preferences: a start counter, login, password, language string,
 * server IP address string and three on/off flags for WiFi, web and notifications, with plain
 * accessors.
 */
package ua.elrerex.termitweb.common.models;

public class STR_Preference {
    private int _CountStart;//количество запусков приложения
    private String _Login;//логин
    private String _Password;//пароль
    private String _Languege;//индекс выбранного языка
    private String _IPAddress;//строка ip-адрес сервера
    private boolean _Bool_WiFi;//флаг включения режима WiFi
    private boolean _Bool_Web;//флаг включения режима web
    private boolean _Bool_Notification;//флаг включения режима уведомлений
    /**
     * Fresh objects have a count of 0, every string empty and every flag false.
     */
    public STR_Preference()
    {
        _CountStart = 0;
        _Login = "";
        _Password = "";
        _Languege = "";
        _IPAddress = "";
        _Bool_WiFi = false;
        _Bool_Web = false;
        _Bool_Notification = false;
    }
    /**
     * The counter is stored as given; nothing here increments it.
     */
    public void set_CountStart(int CountStart){_CountStart = CountStart;}
    public void set_Login(String Login){_Login = Login;}
    public void set_Password(String Password){_Password = Password;}
    public void set_Languege(String Languege){_Languege = Languege;}
    public void set_IPAddress(String IPAddress){_IPAddress = IPAddress;}
    /**
     * Flag setters are named set_Enable_X while their getters are get_EnableX, for example
     * set_Enable_WiFi pairs with get_EnableWiFi.
     */
    public void set_Enable_WiFi(boolean Bool_WiFi){_Bool_WiFi = Bool_WiFi;}
    public void set_Enable_Web(boolean Bool_Web){_Bool_Web = Bool_Web;}
    public void set_Enable_Notification(boolean Bool_Notification){_Bool_Notification = Bool_Notification;}

    public int get_CountStart(){return _CountStart;}
    public String get_Login(){return _Login;}
    public String get_Password(){return _Password;}
    public String get_Languege(){return _Languege;}
    /**
     * Returns the raw string that was set; no address parsing happens here.
     */
    public String get_IPAddress(){return _IPAddress;}
    public boolean get_EnableWiFi(){return _Bool_WiFi;}
    public boolean get_EnableWeb(){return _Bool_Web;}
    public boolean get_EnableNotification(){return _Bool_Notification;}
}
