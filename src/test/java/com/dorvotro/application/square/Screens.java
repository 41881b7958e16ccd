package com.dorvotro.application.square;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.TestBackend;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the square tests read off a screen: its list, the rows a person sees, a view by its text. */
final class Screens {

    private Screens() {
    }

    /** The first RecyclerView under the view, laid out on a phone-sized screen. */
    static RecyclerView list(View root) {
        RecyclerView rv = find(root);
        if (rv == null) {
            throw new AssertionError("no list on screen");
        }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The visible text of the row at that position (scrolled into view). */
    static List<String> row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new AssertionError("no row " + position);
        }
        return TestBackend.visibleText(h.itemView);
    }

    /** Clicks the row at that position. */
    static void clickRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the end of the list as a finger would, which asks for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.settle();
        rv.layout(0, 0, 1080, 1920);
    }

    /** The shown TextView under root whose text is exactly this. */
    static TextView text(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        if (out.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" on screen: " + TestBackend.visibleText(root));
        }
        return out.get(0);
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}
