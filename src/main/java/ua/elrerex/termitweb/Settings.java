/*
 * Shows the app's settings screen and keeps the saved connection settings in the app's private
 * preference file, whose name and keys come from Support. On creation the fields get defaults and
 * are then overwritten by any values already stored there. While the screen is open, any change to
 * a preference widget re-reads all widgets into the same fields. On back press the fields are
 * re-read and validated: login and password when web access is checked, and the address when WiFi
 * is checked. Only if validation passes are the fields written to the file, the screen closed and
 * the app's launch activity started again with FLAG_ACTIVITY_CLEAR_TOP.
 */
package ua.elrerex.termitweb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Mirror the two connection-type checkboxes and decide which checks onBackPressed runs; both
     * can be on at once.
     */
    private boolean _Bool_WiFi = false,
            _Bool_Web = false;
    /**
     * Loaded from the file, raised by one on every back press (failed ones too) and written back
     * only on a successful save.
     */
    private int _CounterStart = 0;
    /**
     * The defaults given in onCreate survive only for keys the file does not yet contain.
     */
    private String _IPAddress, _Login, _Password, _PLang;
    private Support _Support;
    private SharedPreferences mSettings;

    /**
     * Result of the latest validation; reset to true at the start of each back press, and any
     * failed check clears it.
     */
    private boolean _EnableWrite = true;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any findPreference call, because the widgets that
        // onSharedPreferenceChanged reads come from this XML.
        this.addPreferencesFromResource(R.xml.settings);

        _PLang = "";
        _IPAddress = "192.168.4.1";
        _Login = "";
        _Password = "";

        _Support = new Support();

        mSettings = this.getSharedPreferences(_Support.APP_PREFERENCES, Context.MODE_PRIVATE);

        // Runs after the defaults above, so stored values replace them; on first run it seeds the
        // file with these defaults instead.
        getPreference();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Closes the screen only when validation passes; otherwise the screen stays open with one or
     * more error dialogs showing.
     */
    public synchronized void onBackPressed() {
        //Read the current values from the preference screen
        onSharedPreferenceChanged(null, null);

        _EnableWrite = true;

        // Login is checked before password, so at most one of these two errors is reported per
        // press.
        if (_Bool_Web) {
            if (_Login.trim().length() <= 0) {
                _EnableWrite = false;
                _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_login));
            } else if (_Password.trim().length() <= 0) {
                _EnableWrite = false;
                _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_password));
            }
        }

        if (_Bool_WiFi) {
            if (_IPAddress.trim().length() > 0) {
                // split takes a regex, so the dot is escaped; trailing empty parts are dropped, so
                // "1.2.3.4." still yields four parts, while "1..2.3" gives an empty part that
                // fails parsing.
                String[] paramsIP = _IPAddress.split("\\.");
                int part;

                _IPAddress = "";
                for (int i = 0; i < paramsIP.length; i++) {
                    try {
                        part = Integer.parseInt(paramsIP[i]);
                        // Each part must be 0..255.
                        if (part <= 255 && part >= 0) {
                            if (i != paramsIP.length - 1) {
                                _IPAddress = _IPAddress.concat(String.valueOf(part)).concat(".");
                            } else {
                                _IPAddress = _IPAddress.concat(String.valueOf(part));
                            }
                        } else {
                            _EnableWrite = false;
                            _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_ip));
                        }
                    } catch (Exception ex) {
                        _EnableWrite = false;
                        _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_ip));
                    }
                }

                // The part count is checked only if every part was valid, which avoids a second
                // dialog; "10.0.0" has 3 parts and fails here.
                if (_EnableWrite && paramsIP.length != 4) {
                    _EnableWrite = false;
                    _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_ip));
                }
            } else {
                _EnableWrite = false;
                _Support.showAlertDialog(Settings.this, getString(R.string.toast_preference_title_error), getString(R.string.toast_preference_title_error_ip_empty));
            }
        }

        _CounterStart++;

        if (_EnableWrite) {
            writeSettings();
            super.onBackPressed();
            // CLEAR_TOP removes activities above an existing instance of the launch activity, so
            // the app returns to it and picks up the new values.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Re-reads every value from the screen's widgets and ignores both arguments. Texts are
     * trimmed, and a null or blank text becomes "". Any exception, such as a missing key or a
     * widget of another type, is caught and printed, leaving the fields partly updated.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        System.out.println("Change PREFERENCE!");

        try {
            ListPreference PListLang = (ListPreference) findPreference("language");
            _PLang = PListLang.getValue();

            EditTextPreference Login = (EditTextPreference) findPreference("Login");
            if (Login.getText() != null && Login.getText().trim().length() > 0) {
                _Login = Login.getText().trim();
            } else {
                _Login = "";
            }

            EditTextPreference Password = (EditTextPreference) findPreference("Password");
            if (Password.getText() != null && Password.getText().trim().length() > 0) {
                _Password = Password.getText().trim();
            } else {
                _Password = "";
            }

            EditTextPreference IP = (EditTextPreference) findPreference("IP");
            if (IP.getText() != null && IP.getText().trim().length() > 0) {
                _IPAddress = IP.getText().trim();
            } else {
                _IPAddress = "";
            }

            CheckBoxPreference CHBox_Web = (CheckBoxPreference) findPreference("typeconnect_key_web");
            _Bool_Web = CHBox_Web.isChecked();

            CheckBoxPreference CHBox_WiFi = (CheckBoxPreference) findPreference("typeconnect_key_wifi");
            _Bool_WiFi = CHBox_WiFi.isChecked();
        } catch (Exception ex) {
            System.out.println("Error save settings: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Copies all seven fields into the private file in one edit; apply updates the in-memory
     * values at once and writes to disk in the background. With no file handle nothing is written.
     */
    private void writeSettings() {
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();

            if (!_PLang.isEmpty()) {
                editor.putString(_Support.APP_PREFERENCES_Languege, _PLang);
            } else {
                editor.putString(_Support.APP_PREFERENCES_Languege, "");
            }
            editor.putString(_Support.APP_PREFERENCES_login, _Login);
            editor.putString(_Support.APP_PREFERENCES_Password, _Password);
            editor.putString(_Support.APP_PREFERENCES_IPAddress, _IPAddress);
            editor.putInt(_Support.APP_PREFERENCES_COUNT_START, _CounterStart);
            editor.putBoolean(_Support.APP_PREFERENCES_BOOL_WEB, _Bool_Web);
            editor.putBoolean(_Support.APP_PREFERENCES_BOOL_WIFI, _Bool_WiFi);
            editor.apply();

            System.out.println("DEBUG: writeSettings");
        }
    }

    /**
     * Reads each key only when the file contains it, so the absence of any key keeps that field's
     * current value. The language key serves as the first-run marker: when it is absent, the
     * current defaults are written and reading goes on.
     */
    protected void getPreference() {

        System.out.println("Get Preference Settings!");

        try {
            if (mSettings.contains(_Support.APP_PREFERENCES_Languege)) {
                _PLang = mSettings.getString(_Support.APP_PREFERENCES_Languege, "");
                System.out.println("DEBUG: _Pref_Lang: " + _PLang);
            } else {
                writeSettings();
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_login)) {
                _Login = mSettings.getString(_Support.APP_PREFERENCES_login, "");
                System.out.println("DEBUG: _Pref_Login: " + _Login);
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_Password)) {
                _Password = mSettings.getString(_Support.APP_PREFERENCES_Password, "");
                System.out.println("DEBUG: _Pref_Password loaded");
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_COUNT_START)) {
                _CounterStart = mSettings.getInt(_Support.APP_PREFERENCES_COUNT_START, _CounterStart);
                System.out.println("DEBUG: _CounterStart: " + _CounterStart);
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_BOOL_WIFI)) {
                _Bool_WiFi = mSettings.getBoolean(_Support.APP_PREFERENCES_BOOL_WIFI, _Bool_WiFi);
                System.out.println("DEBUG: _Bool_WiFi: " + _Bool_WiFi);
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_BOOL_WEB)) {
                _Bool_Web = mSettings.getBoolean(_Support.APP_PREFERENCES_BOOL_WEB, _Bool_Web);
                System.out.println("DEBUG: _Bool_Web: " + _Bool_Web);
            }

            if (mSettings.contains(_Support.APP_PREFERENCES_IPAddress)) {
                // The fallback here never takes effect, because the key is known to exist at this
                // point.
                _IPAddress = mSettings.getString(_Support.APP_PREFERENCES_IPAddress, "192.168.4.1");
                System.out.println("DEBUG: _IPAddress: " + _IPAddress);
            }
        } catch (Exception ex) {
            System.out.println("Error read preference: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
