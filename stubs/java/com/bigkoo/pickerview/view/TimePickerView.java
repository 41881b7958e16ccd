/*
 * Stand-in for the Android-PickerView library, written for this project from the app's calls.
 * A time picker: one wheel for each of year, month, day, hour, minute, second that the type
 * turns on, limited to the range; fields without a wheel keep the value of setDate.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final Calendar startDate;
    private final Calendar endDate;
    private Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          String[] labels, Calendar startDate, Calendar endDate) {
        super(context);
        this.listener = listener;
        this.type = type;
        this.labels = labels;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** The time the wheels start on; null means now. */
    public void setDate(Calendar date) {
        this.date = date != null ? (Calendar) date.clone() : Calendar.getInstance();
    }

    @Override
    protected void buildWheels() {
        Calendar start = date;
        if (startDate != null && start.before(startDate)) {
            start = startDate;
        }
        if (endDate != null && start.after(endDate)) {
            start = endDate;
        }
        for (int i = 0; i < 6; i++) {
            wheels[i] = null;
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            final NumberPicker wheel = addWheel();
            final String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : "";
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            int value = start.get(FIELDS[i]);
            switch (i) {
                case 0:
                    wheel.setMinValue(startDate != null ? startDate.get(Calendar.YEAR) : 1900);
                    wheel.setMaxValue(endDate != null ? endDate.get(Calendar.YEAR) : 2100);
                    break;
                case 1:
                    wheel.setMinValue(1);
                    wheel.setMaxValue(12);
                    value = value + 1;
                    break;
                case 2:
                    wheel.setMinValue(1);
                    wheel.setMaxValue(start.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
                case 3:
                    wheel.setMinValue(0);
                    wheel.setMaxValue(23);
                    break;
                default:
                    wheel.setMinValue(0);
                    wheel.setMaxValue(59);
                    break;
            }
            wheel.setValue(value);
            wheels[i] = wheel;
        }
        NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        if (wheels[0] != null) {
            wheels[0].setOnValueChangedListener(dayLimit);
        }
        if (wheels[1] != null) {
            wheels[1].setOnValueChangedListener(dayLimit);
        }
    }

    /** Keeps the day wheel within the length of the chosen month. */
    private void updateDayRange() {
        if (wheels[2] == null) {
            return;
        }
        Calendar month = selected();
        month.set(Calendar.DAY_OF_MONTH, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar selected() {
        Calendar result = (Calendar) date.clone();
        result.set(Calendar.DAY_OF_MONTH, 1);
        if (wheels[0] != null) {
            result.set(Calendar.YEAR, wheels[0].getValue());
        }
        if (wheels[1] != null) {
            result.set(Calendar.MONTH, wheels[1].getValue() - 1);
        }
        int day = wheels[2] != null ? wheels[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
        result.set(Calendar.DAY_OF_MONTH, Math.min(day, result.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            if (wheels[i] != null) {
                result.set(FIELDS[i], wheels[i].getValue());
            }
        }
        return result;
    }

    @Override
    protected void onConfirm() {
        Calendar result = selected();
        if (startDate != null && result.before(startDate)) {
            result = (Calendar) startDate.clone();
        }
        if (endDate != null && result.after(endDate)) {
            result = (Calendar) endDate.clone();
        }
        if (listener != null) {
            listener.onTimeSelect(result.getTime(), content);
        }
    }
}
