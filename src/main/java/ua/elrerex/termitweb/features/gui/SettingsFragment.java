/*
 * Lets the user edit and save connection settings through Preferences. onCreateView inflates the
 * layout, binds the widgets and loads stored values into them, and only after that attaches the
 * listeners. Save runs checkParams, which copies the trimmed field texts into the ip, login and
 * password fields and validates them. savePreferences then writes those copied values, so the two
 * must run in that order. Other buttons hand off to MainActivity for the network list and QR code,
 * or build a Wi-Fi SSID from a serial number and start a connection through AppUtils.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.utils.AppUtils;
import ua.elrerex.termitweb.features.utils.Preferences;

/**
 * Fragment for changing and saving settings
 */

public class SettingsFragment extends Fragment {

    private View v;

    /* User settings */
    private CheckBox cbConnectWifi;
    private CheckBox cbConnectWeb;
    private CheckBox cbNotification;
    private EditText etLogin;
    private EditText etPassword;
    private EditText etIp;
    private Button btnSave;
    private Button btnSettingsNetworks;
    private Button btnSettingsQR;
    private Button btnSettingsSerial;
    private TextView tvSite;

    private Preferences preferences;

    /* Values of settings */
    private String ip = "";
    private String login = "";
    private String password = "";

    private EventBus eventBus = EventBus.getDefault();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings, container, false);
        // A new Preferences instance is created each time the view is built, and both
        // readPreferences and savePreferences use it.
        preferences = new Preferences(getActivity());

        initView();
        // readPreferences must run before addListeners: its setChecked calls then fire no
        // listener, which is why it sets the fields' enabled states itself.
        readPreferences();
        addListeners();

        return v;
    }

    /**
     * Init UI
     */
    private void initView() {
        cbConnectWifi = (CheckBox) v.findViewById(R.id.cbConnectWifi);
        cbConnectWeb = (CheckBox) v.findViewById(R.id.cbConnectWeb);
        cbNotification = (CheckBox) v.findViewById(R.id.cbNotification);
        etLogin = (EditText) v.findViewById(R.id.etLogin);
        etPassword = (EditText) v.findViewById(R.id.etPassword);
        etIp = (EditText) v.findViewById(R.id.etIp);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        tvSite = (TextView) v.findViewById(R.id.tvSite);
        btnSettingsQR = (Button) v.findViewById(R.id.btnSettingsQR);
        btnSettingsSerial = (Button) v.findViewById(R.id.btnSettingsSerial);
        btnSettingsNetworks = (Button) v.findViewById(R.id.btnSettingsNetworks);
        // The Networks button is enabled only when the current SSID contains one of the substrings
        // SMI, SMART or ESP. The click handler repeats this test when pressed, so a change of
        // network after the view was built is still caught.
        if (AppUtils.getSSIDName(getActivity()).contains("SMI")
                || AppUtils.getSSIDName(getActivity()).contains("SMART")
                || AppUtils.getSSIDName(getActivity()).contains("ESP")) {
            btnSettingsNetworks.setEnabled(true);
        } else {
            btnSettingsNetworks.setEnabled(false);
        }

    }

    /**
     * Set listeners for buttons
     */
    private void addListeners() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkParams()) {
                    savePreferences();
                }
            }
        });

        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.domain_name_www)));
                startActivity(browserIntent);
            }
        });

        // Login, password and notification are editable only while Web is checked. These listeners
        // react only to changes made after loading, because they are attached after
        // readPreferences.
        cbConnectWeb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etLogin.setEnabled(isChecked);
                etPassword.setEnabled(isChecked);
                cbNotification.setEnabled(isChecked);
            }
        });

        cbConnectWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etIp.setEnabled(isChecked);
            }
        });

        btnSettingsNetworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.getSSIDName(getActivity()).contains("SMI")
                        && !AppUtils.getSSIDName(getActivity()).contains("SMART")
                        && !AppUtils.getSSIDName(getActivity()).contains("ESP")) {
                    // Shown when the current SSID contains none of the three substrings. This
                    // message is a fixed literal rather than a string resource.
                    Toast.makeText(getActivity(), "Відсутнє пряме підключення до точки доступу котла", Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) getActivity()).showNetworks();
                }
            }
        });

        btnSettingsQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isWifiAvailable(getActivity())) {
                    ((MainActivity) getActivity()).showQRCode();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_message_no_wifi_enabled), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSettingsSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isWifiAvailable(getActivity())) {
                    // A one-element array, so that the anonymous OK listener can assign to it;
                    // locals captured by an inner class must be effectively final.
                    final String[] serial = {""};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_wifi_serial, null);
                    dialogBuilder.setView(dialogView);

                    final EditText edt = (EditText) dialogView.findViewById(R.id.etWifiSerial);
                    final RadioButton rbKotel = (RadioButton) dialogView.findViewById(R.id.rbKotel);

                    dialogBuilder.setTitle(getString(R.string.dialog_wifi_title_serial));
                    dialogBuilder.setMessage(getString(R.string.dialog_wifi_msg_serial));
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            serial[0] = edt.getText().toString();

                            /* Check if serial has at least 6 chars */
                            if (serial[0].length() >= 6) {
                                /* Last 6 chars of serial */
                                String suffix = serial[0].substring(serial[0].length() - 6, serial[0].length());
                                String ssid;
                                if (rbKotel.isChecked()) {
                                    ssid = "SMART-";
                                } else {
                                    ssid = "SMI-";
                                }
                                ssid += suffix;

                                /* Connect to WiFi */
                                AppUtils.connectToWiFiThread(getActivity(), ssid, "12345678");
                                /* After connect */
                                AppUtils.checkConnected((MainActivity) getActivity(), suffix);
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.settings_message_short_serial), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Cancel does nothing further. AlertDialog dismisses itself when either button
                    // is pressed.
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelled
                        }
                    });
                    AlertDialog b = dialogBuilder.create();
                    b.show();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_message_no_wifi_enabled), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Check settings parameters for empty or invalid values
     */
    private boolean checkParams() {
        // Returns true only when stateCode is still 0 after both checks. -1 means Web is checked
        // but login or password is empty; -2 means Wi-Fi is checked and the IP is invalid; -3
        // means both. Example: Web checked with an empty password gives -1, and Wi-Fi checked with
        // "192.168.1" then turns it into -3. A connection type that is unchecked is not validated.
        boolean check = false;
        int stateCode = 0;

        // The trimmed texts are stored before any check, so a failed validation still overwrites
        // ip, login and password. They reach Preferences only when savePreferences follows a
        // successful check.
        ip = etIp.getText().toString().trim();
        login = etLogin.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        if (cbConnectWeb.isChecked()) {
            if (login.length() > 0 && password.length() > 0) {
                stateCode = 0;
            } else {
                /* Login\Password is empty */
                stateCode = -1;
            }
        }
        if (cbConnectWifi.isChecked()) {
            if (!(ip.length() > 0 && isValidIP(ip))) {
                // -3 is reached only when the Web check has already set -1. A stateCode of 0 here
                // means either that Web passed or that it was unchecked.
                if (stateCode == -1) {
                    /* Login\Password and IP are wrong */
                    stateCode = -3;
                } else {
                    /* IP is wrong */
                    stateCode = -2;
                }
            }
        }

        if (stateCode == 0) {
            check = true;
        } else {
            showErrorMessage(stateCode);
        }

        return check;
    }

    /**
     * Show errors according to checking settings
     */
    private void showErrorMessage(int state) {
        // Maps the codes from checkParams to toasts. 0 and any other value show nothing.
        switch (state) {
            case -1:
                Toast.makeText(getActivity(), getString(R.string.toast_preference_error_login_password), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(getActivity(), getString(R.string.toast_preference_title_error_ip), Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(getActivity(), getString(R.string.toast_preference_error_login_password_ip), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Check entered IP for valid
     */
    private boolean isValidIP(String ip) {
        boolean isValidIP = false;
        String[] paramsIP = ip.split("\\.");
        if (paramsIP.length == 4) {
            for (int i = 0; i < paramsIP.length; i++) {
                int part;
                try {
                    part = Integer.parseInt(paramsIP[i]);
                } catch (NumberFormatException e) {
                    /* Part of IP is not a number */
                    return false;
                }
                // Any part out of range returns at once, so reaching the end of the loop with
                // isValidIP true means all four parts passed.
                if (part > 255 || part < 0) {
                    return false;
                } else isValidIP = true;
            }
        }
        return isValidIP;
    }

    /**
     * Save settings
     */
    private void savePreferences() {
        // The checkbox states are read from the views at save time, while the text values come
        // from the fields set in checkParams.
        preferences.setBoolWeb(cbConnectWeb.isChecked());
        preferences.setBoolWifi(cbConnectWifi.isChecked());
        preferences.setBoolNotification(cbNotification.isChecked());
        preferences.setIP(ip);
        preferences.setLogin(login);
        preferences.setPassword(password);
        // Each save also sets the start count to 1.
        preferences.setCountStart(1);

        Toast.makeText(getActivity(), getString(R.string.toast_preference_save), Toast.LENGTH_SHORT).show();
    }

    /**
     * Read and show settings
     */
    private void readPreferences() {
        // Enabled states are set here from the stored Web and Wi-Fi flags, matching what the
        // checkbox listeners would set, because those listeners are not attached yet.
        cbConnectWeb.setChecked(preferences.getBoolWeb());
        cbConnectWifi.setChecked(preferences.getBoolWifi());
        cbNotification.setChecked(preferences.getBoolNotification());
        etLogin.setText(preferences.getLogin());
        etLogin.setEnabled(preferences.getBoolWeb());
        etPassword.setText(preferences.getPassword());
        etPassword.setEnabled(preferences.getBoolWeb());
        cbNotification.setEnabled(preferences.getBoolWeb());
        // etIp is filled and enabled from stored values in the same way as the Web fields,
        // following the Wi-Fi flag.
        etIp.setText(preferences.getIP());
        etIp.setEnabled(preferences.getBoolWifi());
    }
}
