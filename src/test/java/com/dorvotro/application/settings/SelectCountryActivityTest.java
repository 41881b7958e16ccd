/*
 * Checks SelectCountryActivity's indexed list against TestBackend data in two ways. With no
 * key_type it chooses a country; with key_type 1 it picks an area in two levels, a region and then
 * a country inside it. Rows are read from the RecyclerView inside the indexable layout after
 * forcing a measure and layout. choose clicks the row whose text matches and settles the backend.
 * Results come back through the activity shadows, and the second level's result is handed to the
 * first by hand.
 */
package com.dorvotro.application.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.SelectCountryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SelectCountryActivity: the indexed country list, a country chosen, an area added by two levels. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset();
        token = TestBackend.signIn("13800000001", "123456");
    }

    private static SelectCountryActivity open(Intent intent) {
        SelectCountryActivity a = Robolectric.buildActivity(SelectCountryActivity.class, intent).setup().get();
        // The list is filled from the backend, so the request is settled before rows are read.
        TestBackend.settle();
        return a;
    }

    /** The list's rows as shown: index letters and names. */
    private static RecyclerView list(Activity a) {
        // The RecyclerView is the first child of the indexable layout. It is measured and laid out
        // at 1080×1920 so that it creates child rows; getChildCount then counts only the rows that
        // fit in that height.
        RecyclerView rv = (RecyclerView) ((android.view.ViewGroup) a.findViewById(R.id.indexableLayout)).getChildAt(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Index letters and names are separate rows, each a TextView, read in display order.
     */
    private static List<String> rows(Activity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static void choose(Activity a, String name) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(name)) {
                rv.getChildAt(i).performClick();
                TestBackend.settle();
                return;
            }
        }
        // Fails with the rows actually shown, so a missing or renamed entry is plain in the test
        // output.
        throw new AssertionError(name + " not in " + rows(a));
    }

    @Test
    public void countryChosenFromIndexedList() {
        SelectCountryActivity a = open(new Intent());
        // Each index letter row comes just before the names filed under it, with the letters in
        // order.
        assertEquals(Arrays.asList("R", "日本", "T", "泰国", "Z", "中国"), rows(a));

        choose(a, "日本");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("日本", shadowOf(a).getResultIntent().getStringExtra("key_value"));
        // A plain country choice returns RESULT_OK with the name as key_value and key_type 3.
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("key_type", 0));
        boolean shown = false;
        // The choice is also saved: some entry in square/kol must now give it as kolCountry.
        for (JsonElement k : TestBackend.call("square/kol", token).getAsJsonArray("data")) {
            shown |= k.getAsJsonObject().get("kolCountry").getAsString().equals("日本");
        }
        assertTrue(shown);
    }

    @Test
    public void areaAddedThroughItsSubRegion() {
        SelectCountryActivity top = open(new Intent().putExtra("key_type", 1));
        // With key_type 1 the list holds regions, and a region row opens a second list of the
        // countries in it.
        assertEquals(Arrays.asList("O", "欧洲", "Y", "亚洲"), rows(top));
        choose(top, "亚洲");
        // Peeked rather than taken, so TestBackend.next can still open the sub-list, and kept to
        // route its result back to the top list.
        Intent toSub = shadowOf(top).peekNextStartedActivityForResult().intent;
        SelectCountryActivity sub = TestBackend.next(top, SelectCountryActivity.class);
        assertEquals(Arrays.asList("R", "日本", "Z", "中国"), rows(sub));

        choose(sub, "中国");
        Intent picked = shadowOf(sub).getResultIntent();
        // The sub-list's result code and intent are passed to the top list as its activity result.
        // The top list then finishes with key_type 1 and a serialized bean.
        shadowOf(top).receiveResult(toSub, shadowOf(sub).getResultCode(), picked);
        assertTrue(top.isFinishing());
        Intent result = shadowOf(top).getResultIntent();
        assertEquals(1, result.getIntExtra("key_type", 0));
        // Gson turns the bean into JSON so its fields can be checked without naming its class: the
        // region's name, the country's name and the country's id.
        JsonObject bean = new Gson().toJsonTree(result.getSerializableExtra("key_bean")).getAsJsonObject();
        assertEquals("亚洲", bean.get("name").getAsString());
        assertEquals("中国", bean.get("provinceName").getAsString());
        assertEquals(3, bean.get("provinceId").getAsInt());
    }
}
