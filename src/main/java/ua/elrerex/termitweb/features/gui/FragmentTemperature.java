/*
 * Shows and edits a temperature sensor's settings for the device chosen in MainActivity: a mode,
 * and for the active module a logic choice, a target temperature and a hysteresis, each shown
 * beside its RMS counterpart. Data comes in through setData, which stores it in _Temperature and
 * fills every view while sending is switched off. User input then changes _Temperature, and the
 * send methods push each change as a URL GET request or a two-byte TCP payload, depending on the
 * activity's connection type. _EnableWriteData blocks sending during a refill, and _EnableReadData
 * drops incoming data while a seek bar is being dragged. checkRMSData runs after each change and
 * shows an RMS row only where it differs from the set value.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.network.web.UrlGetRequest;
import ua.elrerex.termitweb.features.utils.AppUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The hosting activity must be MainActivity, because onCreateView casts getActivity() to it and
 * every load, send and string lookup goes through that instance.
 */
public class FragmentTemperature extends Fragment {

    private TextView TV_BoilerName, TV_Serial, TV_Mode, TV_ModeRMS;
    private TextView TV_Logic, TV_LogicRMS;
    private TextView TV_Temperature, TV_TemperatureRMS;
    private SeekBar SB_Temperature;
    private SeekBar SB_Hysteresis;
    private TextView TV_Hysteresis, TV_HysteresisRMS;
    /**
     * These are rows wrapping the RMS values, whose visibility checkRMSData switches per value,
     * while SerialLayout is hidden for Wi-Fi connections.
     */
    private LinearLayout SerialLayout, ModeRMS, LogicRMS, TemperatureRMS, HysteresisRMS;
    /**
     * Holds the module controls and is hidden whenever the mode is off, both on refill and on a
     * user click.
     */
    private LinearLayout MainLayout;

    private MainActivity _MA;
    /**
     * Stays null until the first setData call that is accepted; after that the listeners edit this
     * object directly, so it, not the views, holds the current edited values that the send methods
     * read.
     */
    private STR_Temperature _Temperature;
    /**
     * When false, segment clicks and seek bar releases change nothing remotely; it is false from
     * onCreateView until setData finishes, and again during each later refill.
     */
    private Boolean _EnableWriteData;
    /**
     * Cleared while a seek bar is being dragged so that a setData arriving mid-drag is dropped
     * instead of overwriting the value under the user's finger; such data is not queued.
     */
    private Boolean _EnableReadData = true;
    private SegmentControl scTemperatureDataMode;
    private SegmentControl scTemperatureDataModeLogic;
    private PullToRefreshLayout mPullToRefreshLayout;

    private View rootView;
    private EventBus eventBus = EventBus.getDefault();
    private ProgressBar mTemperatureProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_temperature, null);

        _MA = (MainActivity) getActivity();
        // Writes are disabled before the listeners are attached, so no click can send anything
        // before the first data has been shown.
        _EnableWriteData = false;

        initView();//Инициализация View
        // The serial row is only hidden for Wi-Fi; web connections keep it and setData fills it
        // from the chosen device.
        if (_MA.get_TypeConnect() == Support.APP_TYPE_CONNECT_WIFI)
            SerialLayout.setVisibility(View.GONE);

        addListener();//Инициализация слушателей
        initPullRefresh();
        // The spinner replaces the pull-to-refresh layout until setData hides it again, so the
        // first load starts with only the spinner visible.
        TemperatureProgressBarIsVisible(true);
        _MA.loadTemperature();

        return rootView;
    }

    private void initView() {
        TV_BoilerName = (TextView) rootView.findViewById(R.id.temperature_data_name_tv);
        TV_Serial = (TextView) rootView.findViewById(R.id.temperature_data_serial_tv);
        MainLayout = (LinearLayout) rootView.findViewById(R.id.temperature_main_layout);
        TV_Mode = (TextView) rootView.findViewById(R.id.temperature_data_mode_tv);
        TV_ModeRMS = (TextView) rootView.findViewById(R.id.temperature_data_rms_mode_tv);
        ModeRMS = (LinearLayout) rootView.findViewById(R.id.temperature_layout_data_rms_mode);
        TV_Logic = (TextView) rootView.findViewById(R.id.temperature_data_logic_tv);
        LogicRMS = (LinearLayout) rootView.findViewById(R.id.temperature_layout_data_rms_logic);
        TV_LogicRMS = (TextView) rootView.findViewById(R.id.temperature_data_rms_logic_tv);
        TV_Temperature = (TextView) rootView.findViewById(R.id.temperature_data_temperature_tv);
        TV_TemperatureRMS = (TextView) rootView.findViewById(R.id.temperature_data_rms_temperature_tv);
        TemperatureRMS = (LinearLayout) rootView.findViewById(R.id.temperature_layout_data_rms_temperature);
        SB_Temperature = (SeekBar) rootView.findViewById(R.id.temperature_data_set_temperature);
        TV_Hysteresis = (TextView) rootView.findViewById(R.id.temperature_data_hysteresis_tv);
        TV_HysteresisRMS = (TextView) rootView.findViewById(R.id.temperature_data_rms_hysteresis_tv);
        HysteresisRMS = (LinearLayout) rootView.findViewById(R.id.temperature_layout_data_rms_hysteresis);
        SB_Hysteresis = (SeekBar) rootView.findViewById(R.id.temperature_data_set_hysteresis);

        SerialLayout = (LinearLayout) rootView.findViewById(R.id.temperature_data_serial_layout);
        scTemperatureDataMode = (SegmentControl) rootView.findViewById(R.id.scTemperatureDataMode);
        // The segment index is used directly as the mode code in setTemperatureDataMode and
        // setData, so this label order must match the Support mode constants.
        String[] temperatureDataTexts = new String[]{getString(R.string.temperature_mode_off), getString(R.string.temperature_mode_power), getString(R.string.temperature_mode_indicator)};
        scTemperatureDataMode.setText(temperatureDataTexts);

        scTemperatureDataModeLogic = (SegmentControl) rootView.findViewById(R.id.scTemperatureDataModeLogic);
        // Likewise the logic segment index is stored unchanged as the module's logic code, so
        // these labels must follow the order of the Support logic constants.
        String[] logicTexts = new String[]{getString(R.string.temperature_logic_min_button), getString(R.string.temperature_logic_max_button), getString(R.string.temperature_logic_midle_button)};
        scTemperatureDataModeLogic.setText(logicTexts);

        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_temperature);
        mTemperatureProgressBar = (ProgressBar) rootView.findViewById(R.id.temperature_progress);
}

    private void addListener() {
        scTemperatureDataMode.setOnSegmentControlClickListener(onTemperatureDataModeClickListener);
        scTemperatureDataModeLogic.setOnSegmentControlClickListener(onTemperatureDataModeLogicClickListener);

        SB_Temperature.setOnSeekBarChangeListener(onChangeTemperature);

        SB_Hysteresis.setOnSeekBarChangeListener(onChangeHysteresis);
    }

    /**
     * Ignored until setData has run; otherwise it switches the mode, which in turn sends it and
     * reloads the module rows, and then recomputes the RMS rows.
     */
    private SegmentControl.OnSegmentControlClickListener onTemperatureDataModeClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            if (_EnableWriteData) {
                AppUtils.toLog("_EnableWriteData", _EnableWriteData);
                setTemperatureDataMode(index);
                checkRMSData();
            }
        }
    };

    /**
     * The chosen index is written into whichever module the current mode selects; with the mode
     * off, nothing is stored, and the switch below still updates the label and calls
     * sendLogicMode.
     */
    private SegmentControl.OnSegmentControlClickListener onTemperatureDataModeLogicClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            if (_EnableWriteData) {
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    _Temperature.set_PowerModule_Control(index);
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    _Temperature.set_IndicatorModule_Control(index);
                // An index that matches none of the three logic codes updates no label and sends
                // nothing, though checkRMSData still runs.
                switch (index) {
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                        TV_Logic.setText(getLogicString(Support.TEMPERATURE_SENSOR_LOGIC_MIN));
                        sendLogicMode(Support.TEMPERATURE_SENSOR_LOGIC_MIN);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                        TV_Logic.setText(getLogicString(Support.TEMPERATURE_SENSOR_LOGIC_MAX));
                        sendLogicMode(Support.TEMPERATURE_SENSOR_LOGIC_MAX);
                        break;
                    case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                        TV_Logic.setText(getLogicString(Support.TEMPERATURE_SENSOR_LOGIC_MIDLE));
                        sendLogicMode(Support.TEMPERATURE_SENSOR_LOGIC_MIDLE);
                        break;
                }
                checkRMSData();
            }
        }
    };

    /**
     * Called with fresh data for the screen; when a seek bar drag is in progress the call does
     * nothing at all, including leaving the refresh indicator and spinner as they were.
     */
    public void setData(STR_Temperature Temperature) {
            AppUtils.toLog("_EnableReadData", _EnableReadData);
        if (_EnableReadData) {

            _Temperature = Temperature;

            // Sending is off for the whole refill, because selecting segments and moving seek bars
            // below fire the same listeners as user input.
            _EnableWriteData = false;
            TV_BoilerName.setText(_MA.getChooseDevice().get_DeviceName());
            TV_Serial.setText(_MA.getChooseDevice().get_DeviceSerial());
            TV_Mode.setText(getModeString(_Temperature.get_Temperature_State()));
            TV_ModeRMS.setText(_Temperature.get_Temperature_StateRMS());
            // Selecting the segment by the mode code relies on the segment order set in initView.
            scTemperatureDataMode.setSelectedIndex(_Temperature.get_Temperature_State());
            if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_OFF)
                MainLayout.setVisibility(View.GONE);
            // This goes through the same path as a user click, which fills the module rows;
            // sendDataMode sends nothing here.
            setTemperatureDataMode(_Temperature.get_Temperature_State());
            checkRMSData();
            // Ends any pull-to-refresh gesture and swaps the spinner back for the content, which
            // also undoes what onRefreshStarted shows.
            mPullToRefreshLayout.setRefreshComplete();
            TemperatureProgressBarIsVisible(false);
            // Writes are re-enabled only after every view holds the new data, so later user input
            // is the first thing sent.
            _EnableWriteData = true;

        }
    }

    /**
     * Copies the power module's values from _Temperature into the shared logic, temperature and
     * hysteresis controls; the indicator module uses the same controls through
     * loadIndicatorModuleData.
     */
    private void loadPowerModuleData() {
        TV_Logic.setText(getLogicString(_Temperature.get_PowerModule_Control()));
        setLogicButton(_Temperature.get_PowerModule_Control());
        TV_LogicRMS.setText(_Temperature.get_PowerModule_ControlRMS());

        TV_Temperature.setText(String.valueOf(_Temperature.get_PowerModule_Temperature()) + "°C");
        TV_TemperatureRMS.setText(String.valueOf(_Temperature.get_PowerModule_TemperatureRMS()) + "°C");
        // The temperature seek bar counts from 5 °C, so a stored 25 gives progress 20; moving the
        // bar makes onChangeTemperature write progress + 5 back into the module the current mode
        // selects.
        SB_Temperature.setProgress(_Temperature.get_PowerModule_Temperature() - 5);
        // Hysteresis is stored in tenths of a degree, so a stored 15 is shown as 1.5°C.
        TV_Hysteresis.setText(String.valueOf(_Temperature.get_PowerModule_Hysteresis() * 1D / 10D) + "°C");
        TV_HysteresisRMS.setText(String.valueOf(_Temperature.get_PowerModule_HysteresisRMS() * 1D / 10D) + "°C");
        // the hysteresis seek bar is offset by one (progress + 1 = hysteresis)
        SB_Hysteresis.setProgress(_Temperature.get_PowerModule_Hysteresis() - 1);
    }

    /**
     * This mirrors loadPowerModuleData for the indicator module, using the same views, offsets and
     * tenths scaling.
     */
    private void loadIndicatorModuleData() {
        TV_Logic.setText(getLogicString(_Temperature.get_IndicatorModule_Control()));
        setLogicButton(_Temperature.get_IndicatorModule_Control());
        TV_LogicRMS.setText(_Temperature.get_IndicatorModule_ControlRMS());

        TV_Temperature.setText(String.valueOf(_Temperature.get_IndicatorModule_Temperature()) + "°C");
        TV_TemperatureRMS.setText(String.valueOf(_Temperature.get_IndicatorModule_TemperatureRMS()) + "°C");

        SB_Temperature.setProgress(_Temperature.get_IndicatorModule_Temperature() - 5);

        TV_Hysteresis.setText(String.valueOf(_Temperature.get_IndicatorModule_Hysteresis() * 1D / 10D) + "°C");
        TV_HysteresisRMS.setText(String.valueOf(_Temperature.get_IndicatorModule_HysteresisRMS() * 1D / 10D) + "°C");
        // the hysteresis seek bar is offset by one (progress + 1 = hysteresis)
        SB_Hysteresis.setProgress(_Temperature.get_IndicatorModule_Hysteresis() - 1);

    }

    private void setLogicButton(int data) {
        scTemperatureDataModeLogic.setSelectedIndex(data);
    }

    /**
     * An unknown mode code yields an empty string; the result is both displayed and compared
     * against the RMS text in checkRMSData.
     */
    private String getModeString(int data) {
        String Mode = "";
        switch (data) {
            case Support.TEMPERATURE_SENSOR_MODE_OFF:
                Mode = _MA.getString(R.string.temperature_state_off);
                break;
            case Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE:
                Mode = _MA.getString(R.string.temperature_state_power_module);
                break;
            case Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE:
                Mode = _MA.getString(R.string.temperature_state_indicator_module);
                break;
        }
        return Mode;
    }

    /**
     * Returns the localized label for a logic code, or an empty string for an unknown code, and
     * this label is also what checkRMSData compares against the module's RMS text.
     */
    private String getLogicString(int data) {
        String Mode = "";
        switch (data) {
            case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                Mode = _MA.getString(R.string.temperature_logic_min);
                break;
            case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                Mode = _MA.getString(R.string.temperature_logic_max);
                break;
            case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                Mode = _MA.getString(R.string.temperature_logic_midle);
                break;
        }
        return Mode;
    }

    /**
     * Exactly one of the spinner and the pull-to-refresh content is visible at a time.
     */
    private void TemperatureProgressBarIsVisible(boolean state) {
        if (state) {
            mTemperatureProgressBar.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.setVisibility(View.GONE);

        } else {
            mTemperatureProgressBar.setVisibility(View.GONE);
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes every child of the refresh layout pullable, with a pull distance of 0.3; a pull
     * requests a forced reload and shows the spinner until setData arrives.
     */
    private void initPullRefresh() {
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        System.out.println("DEBUG: Refresh fragment");
                        MainActivity MA = (MainActivity) getActivity();
                        // The result comes back through setData, which completes the refresh and
                        // hides the spinner again.
                        MA.temperatureForceLoad();
                        TemperatureProgressBarIsVisible(true);
                    }
                })
                .options(Options.create()
                        .scrollDistance(.3f)
                        .build())
                .setup(mPullToRefreshLayout);
    }

    /**
     * Each RMS row is shown only when the set value and its RMS counterpart differ; module rows
     * are checked only for the module the current mode selects, so with the mode off they keep
     * their last visibility.
     */
    private void checkRMSData() {
        // The mode is compared as text, so StateRMS must hold the same localized string that
        // getModeString returns for a match.
        if (!getModeString(_Temperature.get_Temperature_State()).equals(_Temperature.get_Temperature_StateRMS()))
            ModeRMS.setVisibility(View.VISIBLE);
        else
            ModeRMS.setVisibility(View.GONE);

        if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE) {
            // A logic mismatch shows the temperature row as well, but the temperature comparison
            // just below decides that row's final visibility.
            if (!getLogicString(_Temperature.get_PowerModule_Control()).equals(_Temperature.get_PowerModule_ControlRMS())) {
                LogicRMS.setVisibility(View.VISIBLE);
                TemperatureRMS.setVisibility(View.VISIBLE);
            } else {
                LogicRMS.setVisibility(View.GONE);
                TemperatureRMS.setVisibility(View.GONE);
            }
            // Temperatures are compared as numbers; for example a set 45 against an RMS 40 shows
            // the row.
            if (_Temperature.get_PowerModule_Temperature() != _Temperature.get_PowerModule_TemperatureRMS())
                TemperatureRMS.setVisibility(View.VISIBLE);
            else
                TemperatureRMS.setVisibility(View.GONE);
            // In this mode the hysteresis RMS row is hidden whatever the two hysteresis values
            // are.
            HysteresisRMS.setVisibility(View.GONE);
        }

        // The indicator module is checked with the same steps, using its own logic and temperature
        // fields.
        if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE) {
            if (!getLogicString(_Temperature.get_IndicatorModule_Control()).equals(_Temperature.get_IndicatorModule_ControlRMS())) {
                LogicRMS.setVisibility(View.VISIBLE);
                TemperatureRMS.setVisibility(View.VISIBLE);
            } else {
                LogicRMS.setVisibility(View.GONE);
                TemperatureRMS.setVisibility(View.GONE);
            }
            if (_Temperature.get_IndicatorModule_Temperature() != _Temperature.get_IndicatorModule_TemperatureRMS())
                TemperatureRMS.setVisibility(View.VISIBLE);
            else
                TemperatureRMS.setVisibility(View.GONE);
            HysteresisRMS.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************************
     *                                           Функции отправки данных
     ******************************************************************************************************************/


    private void sendDataMode(int Mode) {
        // Type 0 sends a key and value as a URL GET request, and type 1 writes to the TCP link.
        // Any other type sends nothing, and nothing is sent while setData refills the screen.
        if (!_EnableWriteData)
            return;
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB:
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_MODE, String.valueOf(Mode));
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                String TemperatureStateRms = "";
                switch (Mode) {
                    case Support.TEMPERATURE_SENSOR_MODE_OFF:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_off);
                        break;
                    case Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_power_module);
                        break;
                    case Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE:
                        TemperatureStateRms = _MA.getString(R.string.temperature_state_indicator_module);
                        break;
                }
                // On Wi-Fi the RMS mode text is set to the sent mode's label locally, so the
                // checkRMSData call that follows a click hides the mode row; the web path leaves
                // it unchanged until new data arrives.
                _Temperature.set_Temperature_StateRMS(TemperatureStateRms);

                // The payload is a sub-code followed by the value; Byte.parseByte throws
                // NumberFormatException for any value outside -128 to 127.
                byte[] data_mode = {1, Byte.parseByte(String.valueOf(Mode))};
                _MA.writeTCP((byte) 35, data_mode);

                break;
        }
    }


    /**
     * Has no write-flag check of its own and relies on the logic listener's guard; with the mode
     * off neither connection type sends anything.
     */
    private void sendLogicMode(int Logic) {
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_POWER_LOGIC, String.valueOf(Logic));
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_INDICATOR_LOGIC, String.valueOf(Logic));
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE) {
                    // On Wi-Fi the power module uses sub-code 4, and the RMS logic text is then
                    // set to the sent label so checkRMSData sees a match.
                    byte[] data_mode = {4, Byte.parseByte(String.valueOf(Logic))};
                    _MA.writeTCP((byte) 35, data_mode);
                    String PowerControlRMS = "";
                    switch (Logic) {
                        case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                            PowerControlRMS = _MA.getString(R.string.temperature_logic_min);
                            break;
                        case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                            PowerControlRMS = _MA.getString(R.string.temperature_logic_max);
                            break;
                        case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                            PowerControlRMS = _MA.getString(R.string.temperature_logic_midle);
                            break;

                    }
                    _Temperature.set_PowerModule_ControlRMS(PowerControlRMS);
                }
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE) {
                    // The indicator module uses sub-code 7 for logic, with the same local update
                    // of its RMS text.
                    byte[] data_mode = {7, Byte.parseByte(String.valueOf(Logic))};
                    _MA.writeTCP((byte) 35, data_mode);
                    String IndicatorControlRMS = "";
                    switch (Logic) {
                        case Support.TEMPERATURE_SENSOR_LOGIC_MIN:
                            IndicatorControlRMS = _MA.getString(R.string.temperature_logic_min);
                            break;
                        case Support.TEMPERATURE_SENSOR_LOGIC_MAX:
                            IndicatorControlRMS = _MA.getString(R.string.temperature_logic_max);
                            break;
                        case Support.TEMPERATURE_SENSOR_LOGIC_MIDLE:
                            IndicatorControlRMS = _MA.getString(R.string.temperature_logic_midle);
                            break;
                    }
                    _Temperature.set_IndicatorModule_ControlRMS(IndicatorControlRMS);
                }
                break;
        }
    }

    /**
     * Sends the target temperature in degrees for the module the current mode selects; it is
     * reached only from onChangeTemperature after a drag ends, with writes enabled.
     */
    private void sendTempTemperature(int Temperature) {
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_POWER_TEMPERATURE, String.valueOf(Temperature));
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_INDICATOR_TEMPERATURE, String.valueOf(Temperature));
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE) {
                    // Sub-code 2 carries the power module's degrees, for example 45 gives the
                    // payload {2, 45}; the RMS temperature is then copied from the model, which
                    // holds the same value the caller passed.
                    byte[] data_mode = {2, Byte.parseByte(String.valueOf(Temperature))};
                    _MA.writeTCP((byte) 35, data_mode);
                    _Temperature.set_PowerModule_TemperatureRMS(_Temperature.get_PowerModule_Temperature());
                }
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE) {
                    // The indicator module uses sub-code 5 for temperature, with the same local
                    // copy into its RMS field.
                    byte[] data_mode = {5, Byte.parseByte(String.valueOf(Temperature))};
                    _MA.writeTCP((byte) 35, data_mode);
                    _Temperature.set_IndicatorModule_TemperatureRMS(_Temperature.get_IndicatorModule_Temperature());
                }
                break;
        }
    }

    /**
     * Sends the hysteresis in tenths of a degree, exactly as stored, for the module the current
     * mode selects.
     */
    private void sendHysteresisTemperature(int Hysteresis) {
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_POWER_HYSTERESIS, String.valueOf(Hysteresis));
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE_INDICATOR_HYSTERESIS, String.valueOf(Hysteresis));
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE) {
                    // Sub-code 3 carries the power module's hysteresis, for example 1.5°C is sent
                    // as {3, 15}; the indicator module uses sub-code 6.
                    byte[] data_mode = {3, Byte.parseByte(String.valueOf(Hysteresis))};
                    _MA.writeTCP((byte) 35, data_mode);
                    _Temperature.set_PowerModule_HysteresisRMS(_Temperature.get_PowerModule_Hysteresis());
                }
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE) {
                    byte[] data_mode = {6, Byte.parseByte(String.valueOf(Hysteresis))};
                    _MA.writeTCP((byte) 35, data_mode);
                    _Temperature.set_IndicatorModule_HysteresisRMS(_Temperature.get_IndicatorModule_Hysteresis());
                }
                break;
        }
    }


    /**
     * Handles both user clicks and refills from setData: it updates the label, calls sendDataMode
     * (a no-op during refills), stores the mode, and for a module mode loads that module's values
     * into the controls.
     */
    private void setTemperatureDataMode(int index) {
        AppUtils.toLog("setTemperatureDataMode", index);
        switch (index) {
            case Support.TEMPERATURE_SENSOR_MODE_OFF:
                TV_Mode.setText(getModeString(Support.TEMPERATURE_SENSOR_MODE_OFF));
                sendDataMode(Support.TEMPERATURE_SENSOR_MODE_OFF);
                _Temperature.set_Temperature_State(Support.TEMPERATURE_SENSOR_MODE_OFF);
                MainLayout.setVisibility(View.GONE);
                break;
            case Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE:
                TV_Mode.setText(getModeString(Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE));
                sendDataMode(Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE);
                // The state is stored before loading the module data because moving the seek bars
                // there fires their listeners, which pick the module to write by the current
                // state.
                _Temperature.set_Temperature_State(Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE);
                MainLayout.setVisibility(View.VISIBLE);
                loadPowerModuleData();
                break;
            case Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE:
                TV_Mode.setText(getModeString(Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE));
                sendDataMode(Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE);
                _Temperature.set_Temperature_State(Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE);
                MainLayout.setVisibility(View.VISIBLE);
                loadIndicatorModuleData();
                break;
        }
    }

    /**
     * While the user drags, only the label and model change; the value is sent once, on release.
     */
    SeekBar.OnSeekBarChangeListener onChangeTemperature = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress 40, for example, shows 45°C and stores 45 in the active module; with the
            // mode off, only the label changes.
            TV_Temperature.setText(String.valueOf(progress + 5) + "°C");
            if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                _Temperature.set_PowerModule_Temperature(progress + 5);
            if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                _Temperature.set_IndicatorModule_Temperature(progress + 5);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks setData for the duration of the drag so that a refresh cannot jump the bar
            // away from the user.
            _EnableReadData = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value sent is read back from the model, which onProgressChanged has kept in step
            // with the bar.
            if (_EnableWriteData) {
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    sendTempTemperature(_Temperature.get_PowerModule_Temperature());
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    sendTempTemperature(_Temperature.get_IndicatorModule_Temperature());
            }
            checkRMSData();
            // Reading is re-enabled only after the send and RMS check, and any data dropped during
            // the drag is not replayed.
            _EnableReadData = true;
        }
    };

    /**
     * Works like onChangeTemperature, but with a one-step offset and values in tenths of a degree.
     */
    SeekBar.OnSeekBarChangeListener onChangeHysteresis = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress 14 becomes 15, which is 1.5°C.
            progress = progress + 1;
            // The label is only rewritten for user moves, because for programmatic moves
            // loadPowerModuleData and loadIndicatorModuleData already set it from the stored
            // value.
            if (fromUser)
                TV_Hysteresis.setText(progress / 10D + "°C");
            if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                _Temperature.set_PowerModule_Hysteresis(progress);
            if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                _Temperature.set_IndicatorModule_Hysteresis(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            _EnableReadData = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The stored tenths value is sent as is; checkRMSData then hides the hysteresis row,
            // whichever module is active.
            if (_EnableWriteData) {
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_POWER_MODULE)
                    sendHysteresisTemperature(_Temperature.get_PowerModule_Hysteresis());
                if (_Temperature.get_Temperature_State() == Support.TEMPERATURE_SENSOR_MODE_INDICATOR_MODULE)
                    sendHysteresisTemperature(_Temperature.get_IndicatorModule_Hysteresis());
            }
            checkRMSData();
            _EnableReadData = true;
        }
    };
}
