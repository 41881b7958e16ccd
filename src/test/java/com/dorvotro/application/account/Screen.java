package com.dorvotro.application.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a person does on the account screens: reads list rows, taps them, turns a picker. */
final class Screen {

    private Screen() {
    }

    /** The list of a BaseListActivity, laid out so that its rows exist. */
    static RecyclerView list(Activity a) {
        RecyclerView rv = find(a.findViewById(R.id.pullRecycler), RecyclerView.class);
        assertNotNull(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Swipes the list (shown 400 px high) down to its end, as a person scrolls for more. */
    static void scrollToEnd(Activity a) {
        RecyclerView rv = find(a.findViewById(R.id.pullRecycler), RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        rv.scrollBy(0, 100000);
        TestBackend.settle();
    }

    static View row(Activity a, int position) {
        RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void click(View v) {
        v.performClick();
        TestBackend.settle();
    }

    /** Turns the shown picker's wheel (wheel 0) to the value and presses 确定. */
    static void pick(int value) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no picker shown", d != null && d.isShowing());
        NumberPicker wheel = find(d.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(value);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
    }

    /** The texts the shown picker offers. */
    static String[] offered() {
        Dialog d = ShadowDialog.getLatestDialog();
        return find(d.getWindow().getDecorView(), NumberPicker.class).getDisplayedValues();
    }

    /** Taps the shown text, such as an entry of an action sheet. */
    static void clickText(View root, String text) {
        for (TextView t : all(root, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <T extends View> java.util.List<T> all(View v, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        java.util.List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
