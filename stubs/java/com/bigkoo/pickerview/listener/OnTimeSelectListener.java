/*
 * Stand-in for the Android-PickerView library, written for this project from the app's calls.
 * Told the chosen time when the user confirms a time picker.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
