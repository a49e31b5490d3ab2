/*
 * Stores app settings in one private SharedPreferences file: address, login, password, a start
 * counter and three on/off flags. Each getter reads a fresh SharedPreferences with a fixed default
 * for a missing key; each setter gets its own Editor and applies one value asynchronously, while
 * clear commits synchronously.
 */
package ua.elrerex.termitweb.features.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final static String PREFERENCES_NAME = "koteltermitweb";

    private static final String KEY_IP = "IPAddress";
    private static final String KEY_LOGIN = "Login";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_COUNT_START = "Count_Start";
    private static final String KEY_BOOL_WEB = "Bool_Web";
    private static final String KEY_BOOL_WIFI = "Bool_WIFI";
    private static final String KEY_BOOL_NOTIFICATION = "Bool_NOTIFICATION";

    /**
     * Held for the life of this object and used on each read and write to open the preferences
     * file.
     */
    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    public SharedPreferences getReader() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new Editor, so edits made through separate calls are applied separately.
     */
    public SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    public String getIP() {
        // A saved value replaces the fixed default; after clear the default is returned again.
        return getReader().getString(KEY_IP, "192.168.4.1");
    }

    public void setIP(String IP) {
        getEditor().putString(KEY_IP, IP).apply();
    }

    public void setLogin(String login) {
        getEditor().putString(KEY_LOGIN, login).apply();
    }

    public String getLogin() {
        return getReader().getString(KEY_LOGIN, "demo");
    }

    public void setPassword(String password) {
        getEditor().putString(KEY_PASSWORD, password).apply();
    }

    public String getPassword() {
        return getReader().getString(KEY_PASSWORD, "demo");
    }

    public void setCountStart(int count) {
        getEditor().putInt(KEY_COUNT_START, count).apply();
    }

    public int getCountStart() {
        // The counter starts at 0; the caller reads it, changes it and writes it back through
        // setCountStart.
        return getReader().getInt(KEY_COUNT_START, 0);
    }

    public void setBoolWeb(boolean state) {
        getEditor().putBoolean(KEY_BOOL_WEB, state).apply();
    }

    public boolean getBoolWeb() {
        return getReader().getBoolean(KEY_BOOL_WEB, false);
    }

    public void setBoolWifi(boolean state) {
        getEditor().putBoolean(KEY_BOOL_WIFI, state).apply();
    }

    public boolean getBoolWifi() {
        // The three flags all default to false until a value has been saved.
        return getReader().getBoolean(KEY_BOOL_WIFI, false);
    }

    public void setBoolNotification(boolean state) {
        getEditor().putBoolean(KEY_BOOL_NOTIFICATION, state).apply();
    }

    public boolean getBoolNotification() {
        return getReader().getBoolean(KEY_BOOL_NOTIFICATION, false);
    }

    public void clear() {
        // commit writes at once and blocks until done, unlike the setters' apply; every key is
        // removed, so all getters return their defaults afterwards.
        getEditor().clear().commit();
    }
}
