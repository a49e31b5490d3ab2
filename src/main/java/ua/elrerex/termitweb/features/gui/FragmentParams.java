/*
 * Shows a boiler's settings and lets the user change them, over either a web request or a direct
 * TCP link, depending on the activity's connection type. onCreateView builds the view, wires the
 * listeners and pull-to-refresh, shows a spinner and asks the activity to load data. setData later
 * fills every control from an STR_Params snapshot and hides the spinner. Segment controls and
 * sliders send a new value through the sendData methods, write it into that same snapshot, then
 * rerun checkRMSData. Two flags order the traffic: _EnableWriteData blocks sends until data has
 * been shown, and _EnableReadData blocks refills while the temperature or hysteresis slider is
 * dragged.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.network.web.UrlGetRequest;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FragmentParams extends Fragment {
    /**
     * Root view inflated in onCreateView; initView looks up every widget from it, so it must be
     * assigned before initView runs.
     */
    private View v;

    private MainActivity _MA;

    /**
     * Rows holding the RMS counterpart of each setting; checkRMSData shows a row only while its
     * value differs from the selected one.
     */
    private LinearLayout StatusLayout, ModeRMS, PumpRMS, PowerRMS, UpdateRMS, TemperatureRMS, HysteresisRMS;
    /**
     * Hidden for the TCP connection type by detectTypeConnect, together with StatusLayout.
     */
    private LinearLayout OnlineLayout, SerialNumLayout;
    private TextView TV_NameBoiler, TV_Online, TV_Serial, TV_Stan, TV_Status;
    private TextView TV_CTemperature, TV_Temperature, TV_TemperatureRMS, TV_Hysteresis, TV_HysteresisRMS;
    private TextView TV_Pump, TV_PumpRMS, TV_Power, TV_PowerRMS, TV_Update, TV_UpdateRMS, TV_Mode, TV_ModeRMS;
    private Button Btn_SetTime;
    /**
     * setData passes the raw pump, power and mode codes to setSelectedIndex, and the click
     * listeners compare the index with Support constants, so segment position and code must line
     * up.
     */
    private SegmentControl scWater, scPower, scDataMode;
    /**
     * Each slider's progress is offset from the real value: temperature by 20, hysteresis by 5 and
     * update period by 15, so progress 0 means 20°C, 5°C and 15 s.
     */
    private SeekBar SB_Temperature, SB_Hysteresis, SB_Update;
    private LinearLayout llProgress;

    /**
     * Last snapshot passed to setData, null until then; the listeners overwrite its fields with
     * the user's choices, so a second tap on the same segment finds the value already set and
     * sends nothing.
     */
    private STR_Params _Parameters;
    /**
     * False before the first snapshot and while setData fills the controls; every segment listener
     * and the update slider's send check it, so early taps and callbacks during filling send
     * nothing.
     */
    private Boolean _EnableWriteData;
    /**
     * Set false by the temperature and hysteresis sliders while a finger is on them, so setData
     * drops incoming data instead of moving the slider under the user; set true again on release.
     */
    private Boolean _EnableReadData = true;

    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar mParametersProgressBar;

    private EventBus eventBus = EventBus.getDefault();

    // ------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        v = inflater.inflate(R.layout.fragment_params, null);

        // The cast requires the host activity to be MainActivity and throws ClassCastException
        // otherwise; every send and string lookup goes through this reference.
        _MA = (MainActivity) getActivity();

        // Writes stay blocked until setData has filled the controls at least once.
        _EnableWriteData = false;
        // initView must run before the next three calls, which all use the widget fields it
        // assigns.
        initView();
        detectTypeConnect();
        addListener();
        initPullRefresh();

        // Only setData hides the spinner again, so it stays up until the first snapshot arrives.
        ParametersProgressBarIsVisible(true);

        _MA.loadParams();
        return v;
    }

    // ------------------------------------------------------------------------------------------------
    @SuppressWarnings("ConstantConditions")
    private void initView() {
        // Each widget is found by id; a missing id leaves the field null and fails on its first
        // use.
        TV_NameBoiler = (TextView) v.findViewById(R.id.parameters_data_name_tv);
        SerialNumLayout = (LinearLayout) v.findViewById(R.id.parameters_data_serial_layout);
        TV_Serial = (TextView) v.findViewById(R.id.parameters_data_serial_tv);
        TV_Stan = (TextView) v.findViewById(R.id.parameters_data_stan);
        StatusLayout = (LinearLayout) v.findViewById(R.id.parameters_data_status_layout);
        TV_Status = (TextView) v.findViewById(R.id.parameters_data_status);
        OnlineLayout = (LinearLayout) v.findViewById(R.id.parameters_data_online_layout);
        TV_Online = (TextView) v.findViewById(R.id.parameters_data_online);
        TV_CTemperature = (TextView) v.findViewById(R.id.parameters_data_ctemperature);
        TV_Temperature = (TextView) v.findViewById(R.id.parameters_data_temperature);
        TV_TemperatureRMS = (TextView) v.findViewById(R.id.parameters_data_rms_temperature);
        SB_Temperature = (SeekBar) v.findViewById(R.id.parameters_data_set_temperature);
        TemperatureRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_temperature);
        TV_Hysteresis = (TextView) v.findViewById(R.id.parameters_data_hysteresis);
        TV_HysteresisRMS = (TextView) v.findViewById(R.id.parameters_data_rms_hysteresis);
        HysteresisRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_hysteresis);
        SB_Hysteresis = (SeekBar) v.findViewById(R.id.parameters_data_set_hysteresis);
        TV_Pump = (TextView) v.findViewById(R.id.parameters_data_pump);
        TV_PumpRMS = (TextView) v.findViewById(R.id.parameters_data_rms_speedpump);
        PumpRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_speedpump);
        TV_Power = (TextView) v.findViewById(R.id.parameters_data_power);
        PowerRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_power);
        TV_PowerRMS = (TextView) v.findViewById(R.id.parameters_data_rms_power);
        TV_Update = (TextView) v.findViewById(R.id.parameters_data_update);
        SB_Update = (SeekBar) v.findViewById(R.id.parameters_data_set_update);
        UpdateRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_update);
        TV_UpdateRMS = (TextView) v.findViewById(R.id.parameters_data_rms_update);
        TV_Mode = (TextView) v.findViewById(R.id.parameters_data_mode);
        TV_ModeRMS = (TextView) v.findViewById(R.id.parameters_data_rms_mode);
        ModeRMS = (LinearLayout) v.findViewById(R.id.parameters_layout_data_rms_mode);
        Btn_SetTime = (Button) v.findViewById(R.id.btn_settime);
        llProgress = (LinearLayout) v.findViewById(R.id.llProgress);

        scWater = (SegmentControl) v.findViewById(R.id.scWater);
        // Label order fixes each segment's index, and setSelectedIndex receives the raw pump code,
        // so label i must be the one for pump code i.
        String[] WaterTexts = {getString(R.string.parameters_button_pump_off),
                getString(R.string.parameters_button_pump_min),
                getString(R.string.parameters_button_pump_midle),
                getString(R.string.parameters_button_pump_max)};
        scWater.setText(WaterTexts);
        scPower = (SegmentControl) v.findViewById(R.id.scPower);
        // Six labels, one per power code handled in getPowerString, in the same index order.
        String[] PowerTexts = {getString(R.string.parameters_button_power_off),
                getString(R.string.parameters_button_power_summer),
                getString(R.string.parameters_button_power_min),
                getString(R.string.parameters_button_power_midle),
                getString(R.string.parameters_button_power_max),
                getString(R.string.parameters_button_power_auto)};
        scPower.setText(PowerTexts);
        scDataMode = (SegmentControl) v.findViewById(R.id.scDataMode);
        // Three mode labels, indexed like the KOTEL_MODE constants used by
        // onDataModeClickListener.
        String[] DataTexts = {getString(R.string.parameters_button_mode_off),
                getString(R.string.parameters_button_mode_straight),
                getString(R.string.parameters_button_mode_revers)};
        scDataMode.setText(DataTexts);

        mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_params);
        mParametersProgressBar = (ProgressBar) v.findViewById(R.id.params_progress);
    }

    // ------------------------------------------------------------------
    private void addListener() {
        // The listeners are fields initialised when the fragment is constructed, so they already
        // exist when attached here.
        scWater.setOnSegmentControlClickListener(onPumpClickListener);
        scPower.setOnSegmentControlClickListener(onPowerClickListener);
        SB_Temperature.setOnSeekBarChangeListener(onChangeTemperature);
        SB_Hysteresis.setOnSeekBarChangeListener(onChangeHysteresis);
        SB_Update.setOnSeekBarChangeListener(onChangeUpdate);
        scDataMode.setOnSegmentControlClickListener(onDataModeClickListener);
        Btn_SetTime.setOnClickListener(setTimeListener);
    }

    // Устанавливаем данные только тогда когда не активен ни один из элементов управления
    /**
     * Обновляет данные на фрагменте
     */
    public synchronized void setData(STR_Params Parameters) {
        // While a slider is being dragged, the whole snapshot is dropped, not queued; the next
        // call after release fills the view.
        if (_EnableReadData) {
            _Parameters = Parameters;
            // Kept false while the controls are set, so any listener callback fired by the setters
            // below cannot send values back.
            _EnableWriteData = false;

            TV_NameBoiler.setText(_Parameters.get_Name());
            // The serial number comes from the device chosen on the activity, not from the
            // snapshot.
            TV_Serial.setText(_MA.getChooseDevice().get_DeviceSerial());
            TV_Stan.setText(Parameters.get_Status());
            TV_Status.setText(Parameters.get_Stan());
            // An empty online string shows N/A instead of a blank field.
            if (Parameters.get_Online().length() != 0) {
                TV_Online.setText(Parameters.get_Online());
            } else {
                TV_Online.setText("N/A");
            }
            TV_CTemperature.setText(String.valueOf(Parameters.get_CurrentTemperature()) + "°C");

            // Converted to slider progress: a stored 65 becomes progress 45, and the label adds
            // the 20 back to show 65°C.
            int temperature = Parameters.get_Temperature() - 20;
            TV_Temperature.setText((temperature + 20) + "°C");
            SB_Temperature.setProgress(temperature);
            TV_TemperatureRMS.setText(Parameters.get_TemperatureRMS() + "°C");

            // Same scheme with an offset of 5: hysteresis 8 gives progress 3 and the label 8°C.
            int hysteresis = Parameters.get_Hysteresis() - 5;
            TV_Hysteresis.setText((hysteresis + 5) + "°C");
            SB_Hysteresis.setProgress(hysteresis);
            TV_HysteresisRMS.setText(Parameters.get_HysteresisRMS() + "°C");

            TV_Pump.setText(getPumpSpeedString(Parameters.get_SpeedPomp()));
            TV_PumpRMS.setText(getPumpSpeedString(Parameters.get_SpeedPompRMS()));
            // The raw pump code is used directly as the segment index.
            scWater.setSelectedIndex(Parameters.get_SpeedPomp());

            TV_Power.setText(getPowerString(Parameters.get_Power()));
            TV_PowerRMS.setText(getPowerString(Parameters.get_PowerRMS()));
            scPower.setSelectedIndex(Parameters.get_Power());

            TV_Update.setText(String.valueOf(Parameters.get_Update()) + " сек.");
            // Update 30 gives progress 15; if the progress changes,
            // onChangeUpdate.onProgressChanged runs and stores progress + 15, the same 30, back
            // into _Parameters.
            SB_Update.setProgress(Parameters.get_Update() - 15);
            TV_UpdateRMS.setText(String.valueOf(Parameters.get_UpdateRMS()) + " сек.");

            TV_Mode.setText(getModeString(Parameters.get_Device_Discret_Mode()));
            TV_ModeRMS.setText(getModeString(Parameters.get_Device_Discret_ModeRMS()));
            scDataMode.setSelectedIndex(Parameters.get_Device_Discret_Mode());

            // Runs after all fields are set, so each RMS row reflects this snapshot.
            checkRMSData();

            // Ends a pull-to-refresh gesture and swaps the spinner for the content; both are
            // needed whether the load came from onCreateView or from a pull.
            mPullToRefreshLayout.setRefreshComplete();
            ParametersProgressBarIsVisible(false);
            // Re-enabled only at the end, so writes stay off if any setter above throws.
            _EnableWriteData = true;
        }
    }
    // ------------------------------------------------------------------

    /**
     * Проверяет данные на совпадение с rms данными
     */
    private void checkRMSData() {
        // Each pair is compared by value: equal hides the RMS row, different shows it. For
        // example, power 2 with PowerRMS 4 shows the power row, whose text setData set to the
        // label for 4.
        if (_Parameters.get_Power() != _Parameters.get_PowerRMS()) {
            PowerRMS.setVisibility(View.VISIBLE);
        } else {
            PowerRMS.setVisibility(View.GONE);
        }
        if (_Parameters.get_Update() != _Parameters.get_UpdateRMS()) {
            UpdateRMS.setVisibility(View.VISIBLE);
        } else {
            UpdateRMS.setVisibility(View.GONE);
        }
        if (_Parameters.get_SpeedPomp() != _Parameters.get_SpeedPompRMS()) {
            PumpRMS.setVisibility(View.VISIBLE);
        } else {
            PumpRMS.setVisibility(View.GONE);
        }
        if (_Parameters.get_Hysteresis() != _Parameters.get_HysteresisRMS()) {
            HysteresisRMS.setVisibility(View.VISIBLE);
        } else {
            HysteresisRMS.setVisibility(View.GONE);
        }
        if (_Parameters.get_Temperature() != _Parameters.get_TemperatureRMS()) {
            TemperatureRMS.setVisibility(View.VISIBLE);
        } else {
            TemperatureRMS.setVisibility(View.GONE);
        }
        if (_Parameters.get_Device_Discret_Mode() != _Parameters.get_Device_Discret_ModeRMS()) {
            ModeRMS.setVisibility(View.VISIBLE);
        } else {
            ModeRMS.setVisibility(View.GONE);
        }
    }

    /**
     * Слушатель кнопок управления водяным насосом
     */
    private SegmentControl.OnSegmentControlClickListener onPumpClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            // Taps are ignored until setData has run, which also means _Parameters is set. A tap
            // on the value already selected does nothing; otherwise the label, the device and the
            // snapshot are updated in that order.
            if (_EnableWriteData) {
                switch (index) {
                    case Support.PUMP_MODE_OFF:
                        if (_Parameters.get_SpeedPomp() != Support.PUMP_MODE_OFF) {
                            TV_Pump.setText(getPumpSpeedString(Support.PUMP_MODE_OFF));
                            // On a TCP connection this also sets SpeedPompRMS to the same code, so
                            // checkRMSData below hides the pump RMS row; over the web the row
                            // stays visible until a snapshot brings a matching value.
                            sendDataPump(Support.PUMP_MODE_OFF);
                            // Чтобы ничего не отправлять лишний раз
                            _Parameters.set_SpeedPomp(Support.PUMP_MODE_OFF);
                        }
                        break;
                    case Support.PUMP_MODE_MIN:
                        if (_Parameters.get_SpeedPomp() != Support.PUMP_MODE_MIN) {
                            TV_Pump.setText(getPumpSpeedString(Support.PUMP_MODE_MIN));
                            sendDataPump(Support.PUMP_MODE_MIN);
                            _Parameters.set_SpeedPomp(Support.PUMP_MODE_MIN);
                        }
                        break;
                    case Support.PUMP_MODE_MIDLE:
                        if (_Parameters.get_SpeedPomp() != Support.PUMP_MODE_MIDLE) {
                            TV_Pump.setText(getPumpSpeedString(Support.PUMP_MODE_MIDLE));
                            sendDataPump(Support.PUMP_MODE_MIDLE);
                            _Parameters.set_SpeedPomp(Support.PUMP_MODE_MIDLE);
                        }
                        break;
                    case Support.PUMP_MODE_MAX:
                        if (_Parameters.get_SpeedPomp() != Support.PUMP_MODE_MAX) {
                            TV_Pump.setText(getPumpSpeedString(Support.PUMP_MODE_MAX));
                            sendDataPump(Support.PUMP_MODE_MAX);
                            _Parameters.set_SpeedPomp(Support.PUMP_MODE_MAX);
                        }
                        break;
                    // Indexes outside the four pump codes change nothing, but checkRMSData still
                    // runs.
                    default:
                        break;
                }
                checkRMSData();
            }
        }
    };

    /**
     * Слушатель для кнопок в фрагменте отображения мощности
     */
    private SegmentControl.OnSegmentControlClickListener onPowerClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            // Same flow as the pump listener across the six power codes: skip if already selected,
            // else update the label, send, then store in the snapshot.
            if (_EnableWriteData) {
                switch (index) {
                    case Support.POWER_MODE_OFF:
                        if (_Parameters.get_Power() != Support.POWER_MODE_OFF) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_OFF));
                            sendDataPower(Support.POWER_MODE_OFF);
                            _Parameters.set_Power(Support.POWER_MODE_OFF);
                        }
                        break;
                    case Support.POWER_MODE_SUMMER:
                        if (_Parameters.get_Power() != Support.POWER_MODE_SUMMER) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_SUMMER));
                            sendDataPower(Support.POWER_MODE_SUMMER);
                            _Parameters.set_Power(Support.POWER_MODE_SUMMER);
                        }
                        break;
                    case Support.POWER_MODE_MIN:
                        if (_Parameters.get_Power() != Support.POWER_MODE_MIN) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_MIN));
                            sendDataPower(Support.POWER_MODE_MIN);
                            _Parameters.set_Power(Support.POWER_MODE_MIN);
                        }
                        break;
                    case Support.POWER_MODE_MIDLE:
                        if (_Parameters.get_Power() != Support.POWER_MODE_MIDLE) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_MIDLE));
                            sendDataPower(Support.POWER_MODE_MIDLE);
                            _Parameters.set_Power(Support.POWER_MODE_MIDLE);
                        }
                        break;
                    case Support.POWER_MODE_MAX:
                        if (_Parameters.get_Power() != Support.POWER_MODE_MAX) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_MAX));
                            sendDataPower(Support.POWER_MODE_MAX);
                            _Parameters.set_Power(Support.POWER_MODE_MAX);
                        }
                        break;
                    case Support.POWER_MODE_AUTO:
                        if (_Parameters.get_Power() != Support.POWER_MODE_AUTO) {
                            TV_Power.setText(getPowerString(Support.POWER_MODE_AUTO));
                            sendDataPower(Support.POWER_MODE_AUTO);
                            _Parameters.set_Power(Support.POWER_MODE_AUTO);
                        }
                        break;
                    default:
                        break;
                }
                checkRMSData();
            }
        }
    };

    /**
     * Слушатель кнопок переключения режимов котла
     */
    private SegmentControl.OnSegmentControlClickListener onDataModeClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            // Same pattern for the three boiler mode codes, sent through sendDataMode.
            if (_EnableWriteData) {
                switch (index) {
                    case Support.KOTEL_MODE_OFF:
                        if (_Parameters.get_Device_Discret_Mode() != Support.KOTEL_MODE_OFF) {
                            TV_Mode.setText(getModeString(Support.KOTEL_MODE_OFF));
                            sendDataMode(Support.KOTEL_MODE_OFF);
                            _Parameters.set_Device_Discret_Mode(Support.KOTEL_MODE_OFF);
                        }
                        break;
                    case Support.KOTEL_MODE_STRAIGHT:
                        if (_Parameters.get_Device_Discret_Mode() != Support.KOTEL_MODE_STRAIGHT) {
                            TV_Mode.setText(getModeString(Support.KOTEL_MODE_STRAIGHT));
                            sendDataMode(Support.KOTEL_MODE_STRAIGHT);
                            _Parameters.set_Device_Discret_Mode(Support.KOTEL_MODE_STRAIGHT);
                        }
                        break;
                    case Support.KOTEL_MODE_REVERS:
                        if (_Parameters.get_Device_Discret_Mode() != Support.KOTEL_MODE_REVERS) {
                            TV_Mode.setText(getModeString(Support.KOTEL_MODE_REVERS));
                            sendDataMode(Support.KOTEL_MODE_REVERS);
                            _Parameters.set_Device_Discret_Mode(Support.KOTEL_MODE_REVERS);
                        }
                        break;
                    default:
                        break;
                }
                checkRMSData();
            }
        }
    };

    /**
     * Opens the time dialog, which writes only to the TCP link; detectTypeConnect shows the button
     * only for that connection type.
     */
    private View.OnClickListener setTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTimeDialog();
        }
    };

    /**
     * Обработчик перемещения ползунка SeekBar
     * Позволяет установить температуру нагрева котла
     */
    SeekBar.OnSeekBarChangeListener onChangeTemperature = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public synchronized void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label; setProgress from setData passes fromUser false and
            // is ignored here, since setData already wrote the label.
            if (fromUser) {
                // Progress 45 shows 65°C.
                int temperature = progress + 20;
                TV_Temperature.setText(temperature + "°C");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks setData for the duration of the drag.
            _EnableReadData = false;
        }

        @Override
        public synchronized void onStopTrackingTouch(SeekBar seekBar) {
            // The final position is sent once, on release, not on every step of the drag.
            int temperature = seekBar.getProgress() + 20;
            sendDataTemperature(temperature);
            // Over TCP, sendDataTemperature has already stored the value as both setpoint and RMS,
            // so the row hides; over the web _Parameters is not updated, so the row still reflects
            // the last snapshot.
            checkRMSData();
            // Restored after sending, so the next snapshot can refill the slider.
            _EnableReadData = true;
        }
    };

    /**
     * Обработчик перемещения ползунка SeekBar
     * Позволяет установить температуру гистерезиса
     */
    SeekBar.OnSeekBarChangeListener onChangeHysteresis = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 5: progress 3 shows 8°C; programmatic changes are skipped as with the
            // temperature slider.
            if (fromUser) {
                int hysteresis = progress + 5;
                TV_Hysteresis.setText(hysteresis + "°C");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            _EnableReadData = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sent once on release, after which setData may refill the controls again.
            int hysteresis = seekBar.getProgress() + 5;
            sendDataHysteresis(hysteresis);
            checkRMSData();
            _EnableReadData = true;
        }
    };

    /**
     * Обработчик перемещения ползунка SeekBar
     * Позволяет установить время обновления информации на экране
     */
    SeekBar.OnSeekBarChangeListener onChangeUpdate = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for both programmatic and user changes and stores the value straight into
            // _Parameters, which onStopTrackingTouch later sends; progress 15 means 30 s.
            TV_Update.setText(String.valueOf(progress + 15) + " сек.");
            _Parameters.set_Update(progress + 15);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            checkRMSData();
            // Goes through the web request for either connection type, and only after a snapshot
            // has been shown.
            if (_EnableWriteData) {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_UPDATE, String.valueOf(_Parameters.get_Update()));
            }
        }
    };

    /**
     * Возвращает строку разновидности режима мощности по значению полученному от котла в виде числа в диапазоне 0-5
     */
    private String getPowerString(int data) {
        // An unknown code falls through to the default and returns an empty string, so the label
        // goes blank instead of failing.
        String Power = "";
        switch (data) {
            case Support.POWER_MODE_OFF:
                Power = _MA.getString(R.string.parameters_button_power_off);
                break;
            case Support.POWER_MODE_SUMMER:
                Power = _MA.getString(R.string.parameters_button_power_summer);
                break;
            case Support.POWER_MODE_MIN:
                Power = _MA.getString(R.string.parameters_button_power_min);
                break;
            case Support.POWER_MODE_MIDLE:
                Power = _MA.getString(R.string.parameters_button_power_midle);
                break;
            case Support.POWER_MODE_MAX:
                Power = _MA.getString(R.string.parameters_button_power_max);
                break;
            case Support.POWER_MODE_AUTO:
                Power = _MA.getString(R.string.parameters_button_power_auto);
                break;
            default:
                break;
        }
        return Power;
    }

    /**
     * Возвращает строку режима котла по значению полученному от котла
     */
    private String getModeString(int data) {
        // Any code outside the three boiler modes yields an empty string.
        String Mode = "";
        switch (data) {
            case Support.KOTEL_MODE_OFF:
                Mode = _MA.getString(R.string.parameters_button_mode_off);
                break;
            case Support.KOTEL_MODE_STRAIGHT:
                Mode = _MA.getString(R.string.parameters_button_mode_straight);
                break;
            case Support.KOTEL_MODE_REVERS:
                Mode = _MA.getString(R.string.parameters_button_mode_revers);
                break;
            default:
                break;
        }
        return Mode;
    }

    /**
     * Maps a pump code to the same labels shown on scWater; any other code yields an empty string.
     */
    private String getPumpSpeedString(int data) {
        String PumpSpeed = "";
        switch (data) {
            case Support.PUMP_MODE_OFF:
                PumpSpeed = _MA.getString(R.string.parameters_button_pump_off);
                break;
            case Support.PUMP_MODE_MIN:
                PumpSpeed = _MA.getString(R.string.parameters_button_pump_min);
                break;
            case Support.PUMP_MODE_MIDLE:
                PumpSpeed = _MA.getString(R.string.parameters_button_pump_midle);
                break;
            case Support.PUMP_MODE_MAX:
                PumpSpeed = _MA.getString(R.string.parameters_button_pump_max);
                break;
            default:
                break;
        }
        return PumpSpeed;
    }

    /**
     * Задает видимость прогресс бара на фрагменте
     */
    private void ParametersProgressBarIsVisible(boolean state) {
        // The spinner and llProgress replace the pull-to-refresh content rather than overlay it,
        // so the three visibilities are switched together in both branches.
        if (state) {
            mParametersProgressBar.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.setVisibility(View.GONE);
        } else {
            mParametersProgressBar.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Инициализирует PullToRefreshLayout
     */
    private void initPullRefresh() {
        // Any child of the layout can start the pull gesture, which triggers the listener below.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Asks the activity for a forced reload and hides the content behind the
                        // spinner; setData later ends the refresh and shows it again.
                        MainActivity MA = (MainActivity) getActivity();
                        MA.paramsForceLoad();
                        ParametersProgressBarIsVisible(true);
                    }
                })
                .options(Options.create()
                        .scrollDistance(.3f)
                        .build())
                .setup(mPullToRefreshLayout);
    }

    /**
     * Отправляет данные в контрол для установки режима работы насоса
     */
    private void sendDataPump(int Pump) {
        // The web path sends the code as a request parameter and leaves the RMS field alone; the
        // TCP path writes a one-byte frame and sets the RMS field to the sent code. Any other
        // connection type sends nothing.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_PUMPSPEED, String.valueOf(Pump));
                break;
            }
            case Support.APP_TYPE_CONNECT_WIFI: {
                // Byte.parseByte throws NumberFormatException for values outside -128 to 127; the
                // same holds in every sendData method below.
                byte[] data = {Byte.parseByte(String.valueOf(Pump))};
                _MA.writeTCP((byte) 21, data);
                _Parameters.set_SpeedPompRMS(Pump);
                break;
            }

        }
    }

    /**
     * Отправляет данные в контрол для установки режима работы котла
     */
    private void sendDataMode(int Mode) {
        // Same split as sendDataPump, with the mode code, its own command byte and its RMS field.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_MODE, String.valueOf(Mode));
                break;
            }
            case Support.APP_TYPE_CONNECT_WIFI: {
                byte[] data = {Byte.parseByte(String.valueOf(Mode))};
                _MA.writeTCP((byte) 33, data);
                _Parameters.set_Device_Discret_ModeRMS(Mode);
                break;
            }
        }
    }

    /**
     * Отправляет данные в контрол для установки режима мощности котла
     */
    private void sendDataPower(int Power) {
        // Same split as sendDataPump for the power code and PowerRMS.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_POWER, String.valueOf(Power));
                break;
            }
            case Support.APP_TYPE_CONNECT_WIFI: {
                byte[] data = {Byte.parseByte(String.valueOf(Power))};
                _MA.writeTCP((byte) 23, data);
                _Parameters.set_PowerRMS(Power);
                break;
            }
        }
    }

    /**
     * Отправляет данные в контрол для установки температуры котла
     */
    private synchronized void sendDataTemperature(int Temperature) {
        // Over TCP both the setpoint and its RMS copy take the sent value; over the web neither
        // field changes here. A temperature above 127 would make Byte.parseByte throw.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TEMPERATURE, String.valueOf(Temperature));
                break;
            }
            case Support.APP_TYPE_CONNECT_WIFI: {
                byte[] data = {Byte.parseByte(String.valueOf(Temperature))};
                _MA.writeTCP((byte) 41, data);
                _Parameters.set_TemperatureRMS(Temperature);
                _Parameters.set_Temperature(Temperature);
                break;
            }
        }
    }

    /**
     * Отправляет данные в контрол для установки температуры гистерезиса котла
     */
    private synchronized void sendDataHysteresis(int Hysteresis) {
        // Same as sendDataTemperature for hysteresis, with its own command byte.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: {
                new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_HYSTERESIS, String.valueOf(Hysteresis));
                break;
            }
            case Support.APP_TYPE_CONNECT_WIFI: {
                byte[] data = {Byte.parseByte(String.valueOf(Hysteresis))};
                _MA.writeTCP((byte) 19, data);
                _Parameters.set_HysteresisRMS(Hysteresis);
                _Parameters.set_Hysteresis(Hysteresis);
                break;
            }
        }
    }

    /**
     * Показывает диалоговое окно в котором устанавливается время для котла
     * Время берется из диалога, дата - из локального времени смартфона
     */
    private void setTimeDialog() {
        // Inflated again on each click, so the dialog never keeps a previous selection.
        View dialogView = View.inflate(_MA, R.layout.date_time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(_MA).create();

        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // Shows a 24-hour picker; getCurrentHour returns 0 to 23 either way.
        timePicker.setIs24HourView(true);

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken at the moment of the click, so the date parts are current even if the
                // dialog stayed open for a long time.
                Date CurrentDate = new Date();

                int dayNom = Support.getWeekDay(CurrentDate);

                // Payload order is a first byte that is always 0, then minute,
                // hour, the weekday number from Support.getWeekDay, day of month, month and year.
                // Date.getMonth() is zero-based (January is 0) and Date.getYear() counts years
                // since 1900, sent as an unsigned byte. Only the time comes from the picker; the date
                // parts come from the phone's clock at the moment of the click.
                byte[] data = {0,
                        Byte.parseByte(String.valueOf(timePicker.getCurrentMinute())),
                        Byte.parseByte(String.valueOf(timePicker.getCurrentHour())),
                        Byte.parseByte(String.valueOf(dayNom)),
                        Byte.parseByte(String.valueOf(CurrentDate.getDate())),
                        Byte.parseByte(String.valueOf(CurrentDate.getMonth())),
                        (byte) CurrentDate.getYear()};

                // Written only to the TCP link; detectTypeConnect hides the button for a web
                // connection.
                _MA.writeTCP((byte) 0x1D, data);
                // The dialog closes only after the write call returns.
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Проверяет каким образом происходит подключение к котлу
     * и делает видимыми определеные элементы lauout'a на фрагменте
     */
    private void detectTypeConnect() {
        // Connection types other than the two handled here leave every row and the button as
        // inflated.
        switch (_MA.get_TypeConnect()) {
            case Support.APP_TYPE_CONNECT_WEB: //WEB
                Btn_SetTime.setVisibility(View.GONE);
                break;
            case Support.APP_TYPE_CONNECT_WIFI: //TCP
                SerialNumLayout.setVisibility(View.GONE);
                OnlineLayout.setVisibility(View.GONE);
                StatusLayout.setVisibility(View.GONE);
                Btn_SetTime.setVisibility(View.VISIBLE);
                break;
        }
    }
}
