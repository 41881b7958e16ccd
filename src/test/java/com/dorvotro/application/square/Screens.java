package com.dorvotro.application.square;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.TestBackend;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the square tests read off a screen: its list, the rows a person sees, a view by its text. */
final class Screens {

    /** The size of the test device's screen (Robolectric's default display, in pixels). */
    private static final int W = 320, H = 470;

    private Screens() {
    }

    /** The first RecyclerView under the view, laid out on the screen. */
    static RecyclerView list(View root) {
        RecyclerView rv = find(root);
        if (rv == null) {
            throw new AssertionError("no list on screen");
        }
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, W, H);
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
        layout(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new AssertionError("no row " + position);
        }
        return TestBackend.visibleText(h.itemView);
    }

    /** The text of that view in each row, in order (the list's column of titles, names...). */
    static List<String> column(RecyclerView rv, int viewId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            row(rv, i);
            TextView v = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId);
            out.add(v.getText().toString());
        }
        return out;
    }

    /** Clicks the row at that position. */
    static void clickRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the end of the list as a finger would, which asks for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.settle();
        layout(rv);
    }

    /** Types the keyword into the box and presses the keyboard's search key. */
    static void typeAndSearch(EditText box, String keyword) {
        box.requestFocus();
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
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
