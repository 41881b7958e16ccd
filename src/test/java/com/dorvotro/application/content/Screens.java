package com.dorvotro.application.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.TestBackend;
import com.dorvotro.application.core.CustomApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the issue-6 tests share: starting a screen as its caller does, and finding what it shows. */
final class Screens {

    private Screens() {
    }

    /** Starts the screen with the extras its caller puts (name, value pairs) and waits for its calls. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(CustomApplication.getInstance(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestBackend.settle();
        return activity;
    }

    /** Lays the view out on a 1080x1920 screen, so that lists bind their rows. */
    static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** The text shown on the screen, laid out. */
    static List<String> text(Activity a) {
        return TestBackend.visibleText(layout(a.getWindow().getDecorView()));
    }

    /** The shown view whose text is exactly the given one. */
    static View find(View root, String text) {
        View v = search(layout(root), text);
        assertNotNull("nothing shows " + text + " in " + TestBackend.visibleText(root), v);
        return v;
    }

    private static View search(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing that text and waits for the calls it makes. */
    static void tap(View root, String text) {
        find(root, text).performClick();
        TestBackend.settle();
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The screen's list (the RecyclerView inside its PullRecycler), laid out. */
    static RecyclerView list(Activity a) {
        RecyclerView rv = first(a.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(rv);
        layout(a.getWindow().getDecorView());
        return rv;
    }

    /** Scrolls the list down to its end, in a short window, as a person does to load the next page. */
    static void scrollToEnd(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        rv.scrollBy(0, 100000);
        TestBackend.settle();
    }

    /** The row view at that adapter position (laid out on screen). */
    static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static <V> V first(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The content of the popup shown last (BasePopupWindow), laid out. */
    static View popup() {
        return layout(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
