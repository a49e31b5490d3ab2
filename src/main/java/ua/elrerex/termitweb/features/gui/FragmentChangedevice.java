/*
 * Shows the devices as clickable rows inside a pull-to-refresh container, and swaps that container
 * for a progress bar while a load is pending. onCreateView builds the views, shows the progress
 * bar and asks the hosting MainActivity to load devices. setDataList later inflates one row per
 * device, re-highlights the device the activity already has chosen, and hides the progress bar. A
 * pull gesture calls the activity's forced reload and shows the progress bar again until the next
 * setDataList.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Device;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FragmentChangedevice extends Fragment {
    /**
     * This field is static, so it holds the last list passed to setDataList across instances; the
     * click listener indexes it with each row's tag.
     */
    private static ArrayList<STR_Device> _List;
    private View v;
    private MainActivity _MA;
    private ProgressBar mChangeDeviceProgressBar;
    private PullToRefreshLayout mPullToRefreshLayout;
    private LinearLayout linLayout;

    public FragmentChangedevice() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_changedevice, null);
        _MA = (MainActivity) getActivity();
        initView();
        initPullRefresh();
        // The list stays hidden behind the progress bar until setDataList runs.
        ChangeDeviceProgressBarIsVisible(true);
        _MA.loadDevice();
        return v;
    }

    private void initView() {
        mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_changedevice);
        mChangeDeviceProgressBar = (ProgressBar) v.findViewById(R.id.changedevice_progress);
        linLayout = (LinearLayout) v.findViewById(R.id.changeDevice_listview);
    }

    /**
     * Every row is reset to the normal background first, so only the given row ends up
     * highlighted.
     */
    private void selectElevent(View v1) {
        int childcount = linLayout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View view = linLayout.getChildAt(i);
            unSelectElevent(view);
        }
        // API levels below 16 lack View.setBackground, so the older setBackgroundDrawable is used
        // there.
        if (Build.VERSION.SDK_INT < 16) {
            v1.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.my_list_item_shape_selected));
        } else {
            v1.setBackground(getResources().getDrawable(
                    R.drawable.my_list_item_shape_selected));
        }
    }

    private void unSelectElevent(View v1) {
        if (Build.VERSION.SDK_INT < 16) {
            v1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.my_list_item_shape));
        } else {
            v1.setBackground(getResources().getDrawable(
                    R.drawable.my_list_item_shape));
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // Нажали на устр-во
            // The tag is the row's index in _List, set in setDataList, so tag 2 picks the third
            // device.
            int position = (Integer) v.getTag();
            _MA.setChooseDevice(_List.get(position));
            _MA.changeMenuItem(R.id.nav_params);
            selectElevent(v);
        }
    };

    public void setDataList(ArrayList<STR_Device> list) {
        _List = list;
        // Old rows are removed first so that repeated loads don't stack duplicate rows.
        linLayout.removeAllViews();

        // создаем новый view из шаблона
        LayoutInflater ltInflater = getActivity().getLayoutInflater();
        for (int i = 0; i < list.size(); i++) {
            // Passing linLayout as parent without attaching gives the row layout params, which are
            // then read and adjusted below.
            View item = ltInflater.inflate(R.layout.my_list_item, linLayout, false);
            TextView tvBoilerName = (TextView) item.findViewById(R.id.tvBoilerName);
            TextView tvBoilerHouseName = (TextView) item.findViewById(R.id.tvBoilerHouseName);
            TextView tvSerial = (TextView) item.findViewById(R.id.tvSerial);
            // A boiler house name of "N/A" is shown as blank.
            if (!list.get(i).get_BoilerhouseName().equals("N/A")) {
                tvBoilerHouseName.setText(list.get(i).get_BoilerhouseName());
            } else {
                tvBoilerHouseName.setText("");
            }
            tvSerial.setText(list.get(i).get_DeviceSerial());
            tvBoilerName.setText(list.get(i).get_DeviceName());
            item.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
            // Any nonzero status disables the row and appends an inactive marker to its name.
            if (list.get(i).get_Status() != 0) {
                item.setEnabled(false);
                tvBoilerName.setText(list.get(i).get_DeviceName() + " (Не активний)");
            }
            linLayout.addView(item);
            item.setTag(i);
            item.setOnClickListener(onClickListener);
            // Restores the earlier choice. Over a web connection it matches by serial number; over
            // WiFi it matches by device name, ignoring case, so a chosen "boiler1" matches a row
            // "BOILER1". The matching device from the new list then becomes the activity's chosen
            // device.
            if ((_MA.get_TypeConnect() == Support.APP_TYPE_CONNECT_WEB && _MA.getChooseDevice() != null // Серийный номер - если есть соединение в интернете
                    && list.get(i).get_DeviceSerial().equals(_MA.getChooseDevice().get_DeviceSerial()))
                    ||
                    ((_MA.get_TypeConnect() == Support.APP_TYPE_CONNECT_WIFI && _MA.getChooseDevice().get_DeviceName().length() > 0 // Имя устр-ва используется для локальной активации
                            && (_MA.getChooseDevice().get_DeviceName().toUpperCase()).equals(_List.get(i).get_DeviceName().toUpperCase())))) {
                _MA.setChooseDevice(_List.get(i));
                selectElevent(item);
            }
        }
        // Stops the pull animation and shows the list in place of the progress bar.
        mPullToRefreshLayout.setRefreshComplete();
        ChangeDeviceProgressBarIsVisible(false);
    }

    private void ChangeDeviceProgressBarIsVisible(boolean state) {
        if (state) {
            mChangeDeviceProgressBar.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.setVisibility(View.GONE);
        } else {
            mChangeDeviceProgressBar.setVisibility(View.GONE);
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initPullRefresh() {
        // Every child of the layout reacts to the pull gesture, and a refresh hands loading back
        // to the activity.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        _MA.changeDeviceForceLoad();
                        ChangeDeviceProgressBarIsVisible(true);
                    }
                })
                .options(Options.create()
                        .scrollDistance(.3f)
                        .build()).setup(mPullToRefreshLayout);
    }
}
