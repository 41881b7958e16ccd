/*
 * Stand-in for the Android-PickerView library, written for this project from the app's calls.
 * Told the chosen positions when the user confirms an options picker.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** Positions in the first, second and third level; unused levels are 0. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
