/*
 * Compound view with four NumberPickers for a start hour and minute and an end hour and minute,
 * all kept inside a window set by setMinMaxTime. Value-change listeners on each picker narrow the
 * ranges of the others. This keeps the start at or before the end, and keeps the minutes inside
 * the window when an hour sits at its edge. setMinMaxTime must be called after construction to
 * apply the window. Only the end time is readable through getters.
 */
package ua.elrerex.termitweb.features.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import ua.elrerex.termitweb.R;

public class TimezoneCustomDialogView extends RelativeLayout {
    private NumberPicker npHourStart, npMinuteStart, npHourEnd, npMinuteEnd;

    /**
     * Window bounds that the listeners compare against. Defaults span a whole day.
     */
    private int minHour = 0;
    private int maxHour = 23;
    private int minMinutes = 0;
    private int maxMinutes = 59;
    private int minHourTemp = 0;
    private int maxHourTemp = 23;
    private int minMinutesTemp = 0;
    private int maxMinutesTemp = 59;

    private static int LAYOUT = R.layout.view_timezone_custom_dialog;

    public TimezoneCustomDialogView(Context context) { super(context); init(); }
    
    public TimezoneCustomDialogView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    
    public TimezoneCustomDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only ever disables the start pickers. Passing true does nothing, so they cannot be
     * re-enabled through this method.
     */
    public void setEnableStartTime(boolean isEnable) {
        if (!isEnable) {
            npHourStart.setEnabled(isEnable);
            npMinuteStart.setEnabled(isEnable);
        }
    }

    public int getHourEnd() { return npHourEnd.getValue(); }

    public int getMinutesEnd() {
        return npMinuteEnd.getValue();
    }

    /**
     * Puts the start at the earliest allowed time and the end at the latest. Example: window 8:30
     * to 17:15 gives start hours 8..17, start minutes 30..59, end hours 8..17, end minutes 0..15,
     * with values 8:30 and 17:15.
     */
    public void setMinMaxTime(int minHour, int minMinutes, int maxHour, int maxMinutes) {
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;

        // Ranges are set before values because NumberPicker clamps setValue into its current
        // range.
        npHourStart.setMinValue(minHour);
        npHourStart.setMaxValue(maxHour);
        npMinuteStart.setMinValue(minMinutes);
        npMinuteStart.setMaxValue(59);
        npHourEnd.setMinValue(minHour);
        npHourEnd.setMaxValue(maxHour);
        npMinuteEnd.setMinValue(0);
        npMinuteEnd.setMaxValue(maxMinutes);
        npHourStart.setValue(minHour);
        npMinuteStart.setValue(minMinutes);
        npHourEnd.setValue(maxHour);
        npMinuteEnd.setValue(maxMinutes);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LAYOUT, this, true);

        npHourStart = (NumberPicker) v.findViewById(R.id.npHourStart);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change through the wheel instead of a keyboard.
        npHourStart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMinuteStart = (NumberPicker) v.findViewById(R.id.npMinuteStart);
        npMinuteStart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npHourEnd = (NumberPicker) v.findViewById(R.id.npHourEnd);
        npHourEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMinuteEnd = (NumberPicker) v.findViewById(R.id.npMinuteEnd);
        npMinuteEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        addListener();
    }

    private void addListener() {
        // Without wrapping, scrolling past an end cannot jump, for example from 0 to 23, which
        // would break the ordering the listeners keep.
        npHourStart.setWrapSelectorWheel(false);
        npMinuteStart.setWrapSelectorWheel(false);
        npHourEnd.setWrapSelectorWheel(false);
        npMinuteEnd.setWrapSelectorWheel(false);

        npHourStart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minHourTemp = newVal;
                // The end hour can never be set below the chosen start hour.
                npHourEnd.setMinValue(newVal);

                // Resets the start minutes to the full hour, then narrows them. At the window's
                // first hour they start at minMinutes. If the start hour equals the end hour, they
                // are capped at the end minute. Example: end at 9:40, start hour moved to 9, so
                // start minutes become 0..40.
                npMinuteStart.setMinValue(0);
                npMinuteStart.setMaxValue(59);

                // The end hour is at least the start hour, so once the start reaches maxHour the
                // end is at maxHour too and its minutes are capped at maxMinutes.
                if (newVal == maxHour) {
                    npMinuteEnd.setMinValue(0);
                    npMinuteEnd.setMaxValue(maxMinutes);
                }

                if (newVal == minHour) {
                    npMinuteStart.setMinValue(minMinutes);
                    npMinuteStart.setMaxValue(59);
                }

                if (newVal == npHourEnd.getValue()) {
                    npMinuteStart.setMaxValue(npMinuteEnd.getValue());
                } else if (newVal != minHour){
                    npMinuteStart.setMinValue(0);
                    npMinuteStart.setMaxValue(59);
                }
            }
        });

        npHourEnd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Mirrors the start listener. The start hour cannot exceed the end hour, the end
                // minutes are narrowed at the window edges, and when the end hour meets the start
                // hour the end minutes cannot go below the start minute.
                maxHourTemp = newVal;
                npHourStart.setMaxValue(newVal);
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

                if (newVal == npHourStart.getValue()) {
                    npMinuteEnd.setMinValue(npMinuteStart.getValue());
                } else {
                    if (newVal != maxHour) {
                        npMinuteEnd.setMinValue(0);
                        npMinuteEnd.setMaxValue(59);
                    }
                    // Once the hours differ, the start minutes regain the whole hour, unless the
                    // start sits at the window's first hour, where minMinutes still applies.
                    if (npHourStart.getValue() != minHour) {
                        npMinuteStart.setMinValue(0);
                        npMinuteStart.setMaxValue(59);
                    }
                }
            }
        });

        npMinuteStart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // When both hours match, each minute picker bounds the other. Example: 9:20 to
                // 9:40 gives start minutes capped at 40 and end minutes floored at 20.
                if (npHourStart.getValue() == npHourEnd.getValue()) {
                    npMinuteStart.setMaxValue(npMinuteEnd.getValue());
                    npMinuteEnd.setMinValue(npMinuteStart.getValue());
                }
            }
        });

        npMinuteEnd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (npHourStart.getValue() == npHourEnd.getValue()) {
                    npMinuteStart.setMaxValue(npMinuteEnd.getValue());
                    npMinuteEnd.setMinValue(npMinuteStart.getValue());
                }
            }
        });
    }
}
