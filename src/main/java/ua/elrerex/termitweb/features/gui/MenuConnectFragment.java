package ua.elrerex.termitweb.features.gui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.common.models.STR_Preference;
import ua.elrerex.termitweb.features.utils.AppUtils;

/**
 * Fragment for show menu of connection types
 */

public class MenuConnectFragment extends Fragment {

    private View v;

    /* UI */
    private Button btnWiFi;
    private Button btnWeb;
    private RelativeLayout rlLoaderMenuConnect;
    private RelativeLayout rlButtonsMenuConnect;

    private boolean needReconnect = false;

    private EventBus eventBus = EventBus.getDefault();

    /* Settings of user */
    private STR_Preference strPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        v = inflater.inflate(R.layout.fragment_menu_connect, container, false);

        btnWiFi = (Button) v.findViewById(R.id.btnWiFi);
        btnWeb = (Button) v.findViewById(R.id.btnWeb);
        rlLoaderMenuConnect = (RelativeLayout) v.findViewById(R.id.rlLoaderMenuConnect);
        rlButtonsMenuConnect = (RelativeLayout) v.findViewById(R.id.rlButtonsMenuConnect);

        /* Read user settings */
        strPreference = ((MainActivity) getActivity()).readPreference();
        addListeners();

        // setEnabled must run after addListeners. Its performClick calls fire the listeners set
        // there, so the automatic start goes through the same Wi-Fi or network check as a manual
        // tap.
        setEnabled();

        if (needReconnect) {
            showLoader();
            detectReconnection();
        }
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Displays loader
     */
    private void showLoader() {
        rlLoaderMenuConnect.setVisibility(View.VISIBLE);
        rlButtonsMenuConnect.setVisibility(View.GONE);
    }

    /**
     * Hides loader
     */
    private void hideLoader() {
        rlLoaderMenuConnect.setVisibility(View.GONE);
        rlButtonsMenuConnect.setVisibility(View.VISIBLE);
    }

    /**
     * Sets listeners for regular buttons
     */
    private void addListeners() {
        btnWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isWifiAvailable(getActivity())) {
                    ((MainActivity) getActivity()).checkBroadkast();
                } else {
                    ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
                    errorPacketTCP.setMessage(getString(R.string.error_message_no_wifi_enabled));
                    // The error is posted on the EventBus instead of being shown here. It is
                    // displayed by whichever subscriber receives ErrorPacketTCPModel.
                    eventBus.post(errorPacketTCP);
                }
            }
        });

        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    ((MainActivity) getActivity()).startWEB();
                } else {
                    ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
                    errorPacketTCP.setMessage(getString(R.string.no_internet_connection));
                    eventBus.post(errorPacketTCP);
                }
            }
        });
    }

    /**
     * Checks which types of connections user has choosen and click on buttons
     */
    private void setEnabled() {
        // These are bit flags: Web adds 1 and Wi-Fi adds 2. With both enabled the state is 3 and
        // the choice is left to the user. With only Web it is 1 and Web starts at once.
        int state = 0;

        if (!strPreference.get_EnableWeb()) {
            btnWeb.setVisibility(View.GONE);
        } else {
            state += 1;
        }
        if (!strPreference.get_EnableWiFi()) {
            btnWiFi.setVisibility(View.GONE);
        } else {
            state += 2;
        }

        switch (state) {
            case 0:
                /* User didn't choose any types of connections */
                ErrorPacketTCPModel errorPacketTCPModel = new ErrorPacketTCPModel();
                errorPacketTCPModel.setMessage(getString(R.string.error_message_no_choose_type_connect));
                eventBus.post(errorPacketTCPModel);
                break;
            case 1:
                /* If user choosed only Web, then start Web automatically */
                btnWeb.performClick();
                break;
            case 2:
                /* If user choosed only WiFi, then start WiFi automatically */
                btnWiFi.performClick();
                break;
            case 3:
                /* If user choosed Web and WiFi, then don't click on button */
                break;
            default:
                break;
        }
    }

    /**
     * Sets parameter for open loader and try to reconnect to device
     */
    public void connectToDeviceByWifi() {
        // The flag is read only in onCreateView, so it takes effect the next time the view is
        // created. The retry clears it.
        needReconnect = true;
    }

    /**
     * Try to reconnect to lossed connection
     */
    private void detectReconnection() {
        /* Wait 10 sec */
        Handler handler = new Handler();
        // The delay is 10000 ms, which is 10 s. The Handler is created on the main thread in
        // onCreateView, so the retry runs there too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needReconnect = false;
                hideLoader();
                // The Wi-Fi button is GONE when Wi-Fi is disabled in settings, and then no
                // reconnect is tried; nor is one once the menu has been left.
                if (isAdded() && btnWiFi.getVisibility() == View.VISIBLE) {
                    /* Try to reconnect */
                    btnWiFi.performClick();
                }
            }
        }, 10000);
    }

}
