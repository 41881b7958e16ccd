package com.dorvotro.application.feeds;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotro.application.TestBackend;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test support for issue 8's screens: a test-only activity that hosts the fragments no screen of
 * the app hosts, and reading a list's rows the way they are laid out on a phone screen.
 */
final class Feeds {

    /** Test-only host for a fragment (the app has no screen for it). */
    public static class Host extends AppCompatActivity {
    }

    private Feeds() {
    }

    /** Hosts the fragment in a new Host and lets its first calls come back. */
    static <F extends Fragment> F host(F fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestBackend.settle();
        return fragment;
    }

    /** The first RecyclerView under the view, laid out on a 1080x1920 screen. */
    static RecyclerView list(View root) {
        RecyclerView rv = find(root, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920 * 4);
        return rv;
    }

    /** Scrolls the list to its end on a short screen, as a person does to see more. */
    static void scrollToEnd(View root) {
        RecyclerView rv = find(root, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 600);
        rv.scrollBy(0, 100000);
        TestBackend.settle();
    }

    /** The text shown in the list's rows. */
    static List<String> rows(View root) {
        return TestBackend.visibleText(list(root));
    }

    /** The row at that adapter position, laid out. */
    static View row(View root, int position) {
        RecyclerView.ViewHolder h = list(root).findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new AssertionError("no row at " + position);
        }
        return h.itemView;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return (V) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
