/*
 * Lists the Wi-Fi networks that MainActivity reports and lets the user pick one for the device to
 * join. onCreateView registers on the default EventBus and asks MainActivity for networks, and the
 * list comes back as an ArrayList event in onEvent. A tap sends an open network straight to
 * connectDeviceTo, or asks for a password first. Either path sets needReconnect, so the next list
 * event runs connectTo instead of redrawing the list. connectTo joins the same network on the
 * phone and restarts the device connection through MainActivity. A list that is empty or holds no
 * networks becomes an ErrorPacketTCPModel posted on the bus.
 */
package ua.elrerex.termitweb.features.gui.connection;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.common.models.WifiNetworkModel;
import ua.elrerex.termitweb.features.adapters.WifiRecyclerNetworkAdapter;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.listeners.RecyclerViewItemClickListener;
import ua.elrerex.termitweb.features.utils.AppUtils;

public class WifiNetworkFragment extends Fragment implements RecyclerViewItemClickListener {

    private View rootView;
    private RecyclerView mRecyclerView;
    private WifiRecyclerNetworkAdapter wifiRecyclerNetworkAdapter;
    private RelativeLayout rlLoader;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Backs the adapter, and click positions index into it, so it is only replaced while
     * needReconnect is false.
     */
    private ArrayList<Object> wifiNetworkList = new ArrayList<>();
    /**
     * The chosen network and its password are remembered so that connectTo can join the same
     * network on the phone; the password stays "" for open networks.
     */
    private WifiNetworkModel networkNeedToConnect = new WifiNetworkModel();
    private String networkPasswordToConnect = "";
    /**
     * It is set when a network is chosen and not reset in this class, so every later list event
     * goes to connectTo.
     */
    private boolean needReconnect = false;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wifi_network, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvWifiName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlLoader = (RelativeLayout) rootView.findViewById(R.id.rlLoader);
        // Pairs with the unregister in onDestroyView.
        eventBus.register(this);
        ((MainActivity) getActivity()).getWifiNetworks();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView so that events arriving after the view is gone
        // do not touch released views.
        eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof ArrayList) {
            // Only the first element is type-checked; the rest of the list is assumed to hold the
            // same type.
            if (((ArrayList) event).size() > 0 && ((ArrayList) event).get(0) instanceof WifiNetworkModel) {
                showData((ArrayList<Object>) event);
            } else {
                makeErrorMessage(getString(R.string.error_message_empty_list));
            }
        }
    }


    @Override
    public void onRecyclerViewItemClick(View view, int position) {
        // The loader is shown after the call, so for a secured network it sits behind the password
        // dialog until OK, Cancel or dismissal.
        connectKotelTo((WifiNetworkModel) wifiNetworkList.get(position));
        isLoading(true);
    }

    private void connectKotelTo(WifiNetworkModel network) {
        // A typeCoding of 0 is handled as an open network: it connects with an empty password and
        // skips the dialog.
        if (network.getTypeCoding() == 0) {
            needReconnect = true;
            networkNeedToConnect = network;
            ((MainActivity) getActivity()).connectDeviceTo(network.getSsid(), "");
        } else {
            showGetPasswordialog(network);
        }
    }

    private void showGetPasswordialog(final WifiNetworkModel network) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_wifi_password, null);
        dialogBuilder.setView(dialogView);
        final EditText edt = (EditText) dialogView.findViewById(R.id.etWifiPassword);
        dialogBuilder.setTitle(getString(R.string.dialog_wifi_title));
        dialogBuilder.setMessage(getString(R.string.dialog_wifi_msg));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                needReconnect = true;
                networkNeedToConnect = network;
                // The same entered text is both stored for connectTo and sent to the device.
                networkPasswordToConnect = edt.getText().toString();
                ((MainActivity) getActivity()).connectDeviceTo(network.getSsid(), edt.getText().toString());
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isLoading(false);
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Back or an outside touch cancels the dialog without pressing a button, so the
                // loader must be hidden here as well.
                isLoading(false);
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    private void showData(ArrayList<Object> networks) {
        if (!needReconnect) {
            this.wifiNetworkList = networks;
            // onEvent runs on the posting thread, so the view work is handed to a Handler created
            // with the fragment and bound to that thread's Looper.
            showData.sendMessage(showData.obtainMessage());
        } else {
            connectTo.sendMessage(connectTo.obtainMessage());
        }

    }

    public Handler showData = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            showNetworks();
        }
    };

    public Handler connectTo = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The phone joins the network first, then the old TCP link is closed before a new
            // check and a Wi-Fi connection to the device start.
            AppUtils.connectToWiFiThread(
                    getActivity(), networkNeedToConnect.getSsid(), networkPasswordToConnect);
            ((MainActivity) getActivity()).closeTCP();
            ((MainActivity) getActivity()).onStartCheck();
            ((MainActivity) getActivity()).connectToDeviceByWifi();
        }
    };

    private void showNetworks() {
        // A fresh adapter is built on every list instead of updating the old one.
        wifiRecyclerNetworkAdapter =
                new WifiRecyclerNetworkAdapter(wifiNetworkList);
        wifiRecyclerNetworkAdapter.setClickListener(this);
        mRecyclerView.setAdapter(wifiRecyclerNetworkAdapter);
        isLoading(false);
    }

    private void isLoading(boolean isLoading) {
        if (isLoading) {
            rlLoader.setVisibility(View.VISIBLE);
        } else {
            rlLoader.setVisibility(View.GONE);
        }
    }

    private void makeErrorMessage(String msg) {
        ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
        errorPacketTCP.setMessage(msg);
        // Posted on the default bus for other subscribers to report.
        eventBus.post(errorPacketTCP);
    }

}
