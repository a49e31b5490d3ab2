/*
 * Variant of the time-window view in which the start time is fixed and shown as text, and only the
 * end time is picked. setMinMaxTime stores the window and configures the end pickers. The
 * six-argument form also fills the start labels and preselects an end time. Each end-hour change
 * rebuilds the minute range from the window edges.
 */
package ua.elrerex.termitweb.features.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.elrerex.termitweb.R;

public class TimezoneCustomDialogViewNew extends RelativeLayout {
    private NumberPicker npHourEnd, npMinuteEnd;
    private TextView tvHourStart, tvMinuteStart;

    private int minHour = 0;
    private int minMinutes = 0;
    private int maxHour = 23;
    private int maxMinutes = 59;

    private static int LAYOUT = R.layout.view_timezone_custom_dialog_new;

    public TimezoneCustomDialogViewNew(Context context) { super(context); init(); }

    public TimezoneCustomDialogViewNew(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public TimezoneCustomDialogViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getHourEnd() { return npHourEnd.getValue(); }

    public int getMinutesEnd() {
        return npMinuteEnd.getValue();
    }

    /**
     * Preselects the window's latest time as the end and leaves the start labels untouched.
     */
    public void setMinMaxTime(int minHour, int minMinutes, int maxHour, int maxMinutes) {
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;

        npHourEnd.setMinValue(minHour);
        npHourEnd.setMaxValue(maxHour);
        // The end hour starts at maxHour, so the minute floor is raised only when the whole window
        // lies in one hour. Example: 10:20 to 10:50 gives minutes 20..50, while 10:20 to 12:50
        // gives 0..50.
        npMinuteEnd.setMinValue(maxHour == minHour ? minMinutes : 0);
        npMinuteEnd.setMaxValue(maxMinutes);

        npHourEnd.setValue(maxHour);
        npMinuteEnd.setValue(maxMinutes);
    }

    public void setMinMaxTime(int minHour, int minMinutes, int maxHour, int maxMinutes, int curHour, int curMinute) {
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;

        npHourEnd.setMinValue(minHour);
        npHourEnd.setMaxValue(maxHour);
        // The minute range is derived from the preselected hour. Example: window 8:30 to 17:15
        // gives minutes 30..59 for hour 8, 0..15 for hour 17, and 0..59 for hour 12. setValue then
        // clamps curMinute into that range.
        npMinuteEnd.setMinValue(curHour == minHour ? minMinutes : 0);
        npMinuteEnd.setMaxValue(curHour == maxHour ? maxMinutes : 59);
        // String.valueOf adds no zero padding, so 5 minutes shows as "5".
        tvHourStart.setText(String.valueOf(minHour));
        tvMinuteStart.setText(String.valueOf(minMinutes));
        npHourEnd.setValue(curHour);
        npMinuteEnd.setValue(curMinute);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LAYOUT, this, true);

        tvHourStart = (TextView) v.findViewById(R.id.tvHourStart);
        tvMinuteStart = (TextView) v.findViewById(R.id.tvMinuteStart);
        npHourEnd = (NumberPicker) v.findViewById(R.id.npHourEnd);
        npMinuteEnd = (NumberPicker) v.findViewById(R.id.npMinuteEnd);
        npMinuteEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        addListener();
    }

    private void addListener() {
        npHourEnd.setWrapSelectorWheel(false);
        npMinuteEnd.setWrapSelectorWheel(false);

        npHourEnd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Widens the range to the full hour, then narrows it at either window edge. When
                // minHour equals maxHour, the hour picker holds a single value and this listener
                // does not fire.
                npMinuteEnd.setMinValue(0);
                npMinuteEnd.setMaxValue(59);
                if (newVal == minHour) {
                    npMinuteEnd.setMaxValue(59);
                    npMinuteEnd.setMinValue(minMinutes);
                }

                if (newVal == maxHour) {
                    npMinuteEnd.setMinValue(0);
                    npMinuteEnd.setMaxValue(maxMinutes);
                }
            }
        });

        npMinuteEnd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
    }
}
