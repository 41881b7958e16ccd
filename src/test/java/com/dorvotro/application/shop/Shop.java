package com.dorvotro.application.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the shopping tests share: the main screen on a tab, the rows of a list, the pickers. */
final class Shop {

    static final String DATA = "/issue4-data.json";
    /** A small phone screen, so that a page of ten rows needs scrolling. */
    private static final int W = 480;
    private static final int H = 800;

    private Shop() {
    }

    /** MainActivity as the launcher leaves it, then switched as HomeNewFragment's grid does. */
    static MainActivity main(int tab, int categoryId) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.settle();
        if (tab > 0) {
            open(c, tab, categoryId);
        }
        return c.get();
    }

    /** What the system hands the running MainActivity (singleTask) when the grid starts it again. */
    static void open(ActivityController<MainActivity> main, int tab, int categoryId) {
        main.newIntent(new Intent().putExtra("key_id", tab).putExtra("key_categoryid", categoryId));
        TestBackend.settle();
    }

    static Fragment tab(MainActivity main, Class<?> type) {
        return main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** The RecyclerView inside a view tree, laid out on a phone-sized screen. */
    static RecyclerView list(View root) {
        RecyclerView rv = find(root, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, W, H);
        return rv;
    }

    /** The row view showing the adapter position. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, W, H);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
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

    /** Turns the open picker to the given row and presses 确定. */
    static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(index);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
    }
}
