/*
 * Fills a RecyclerView with Wi-Fi networks. Each row shows the SSID and an icon chosen from the
 * signal strength and from whether the network uses encryption. Elements of the list are stored as
 * Object and cast to WifiNetworkModel at bind time, so any other element type fails with
 * ClassCastException. Row taps are passed, with the row's adapter position, to the listener given
 * to setClickListener.
 */
package ua.elrerex.termitweb.features.adapters;

import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.common.models.WifiNetworkModel;
import ua.elrerex.termitweb.features.listeners.RecyclerViewItemClickListener;

public class WifiRecyclerNetworkAdapter extends RecyclerView.Adapter<WifiRecyclerNetworkAdapter.ViewHolder> {


    /**
     * The holder is an inner class, so onClick reads the adapter's current clickListener. A
     * listener set after rows exist still receives their taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView ivLevel;
        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.tv_recycler_item_wifi);
            ivLevel = (ImageView)  v.findViewById(R.id.ivLevel);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and that
            // value is passed on unchanged.
            if (clickListener != null) clickListener.onRecyclerViewItemClick(v, this.getAdapterPosition());
        }
    }


    /**
     * This is the caller's list itself. Changes to it appear only after the caller notifies the
     * adapter.
     */
    private List<Object> listWifiNetworks;

    private RecyclerViewItemClickListener clickListener;

    public WifiRecyclerNetworkAdapter(List<Object> listWifiNetworks) {
        this.listWifiNetworks = listWifiNetworks;
    }

    @Override
    public WifiRecyclerNetworkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(((WifiNetworkModel)listWifiNetworks.get(position)).getSsid());
        int levelDigit = ((WifiNetworkModel)listWifiNetworks.get(position)).getLevel();
        // Converts the raw RSSI reading (dBm) into one of five buckets, 0 through 4. The switch
        // below covers only 1 to 4.
        levelDigit = WifiManager.calculateSignalLevel(levelDigit, 5);
        System.out.println("Level digit = " + levelDigit);

        // Level 0 has no case, so no background is set for it and the image keeps whatever it
        // showed before.
        switch (levelDigit) {
            case 1:
                // A coding type of 0 selects the open-network icon. Any other value selects the
                // padlock variant of the same bar count.
                if (((WifiNetworkModel)listWifiNetworks.get(position)).getTypeCoding() == 0) {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_1_bar_32dp);
                } else {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_1_bar_lock_32dp);
                }
                break;
            case 2:
                if (((WifiNetworkModel)listWifiNetworks.get(position)).getTypeCoding() == 0) {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_2_bar_32dp);
                } else {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_2_bar_lock_32dp);
                }
                break;
            case 3:
                if (((WifiNetworkModel)listWifiNetworks.get(position)).getTypeCoding() == 0) {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_3_bar_32dp);
                } else {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_3_bar_lock_32dp);
                }
                break;
            case 4:
                if (((WifiNetworkModel)listWifiNetworks.get(position)).getTypeCoding() == 0) {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_4_bar_32dp);
                } else {
                    holder.ivLevel.setBackgroundResource(R.drawable.ic_signal_wifi_4_bar_lock_32dp);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listWifiNetworks.size();
    }


    /**
     * Null is allowed; onClick checks for it before forwarding.
     */
    public void setClickListener(RecyclerViewItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;

    }
}
