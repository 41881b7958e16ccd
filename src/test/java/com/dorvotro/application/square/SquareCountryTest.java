package com.dorvotro.application.square;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.SquareCountryActivity;
import com.dorvotro.application.ui.SquareCountrySelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Content by country, and choosing another country. */
@RunWith(RobolectricTestRunner.class)
public class SquareCountryTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue7-data.json");
    }

    @Test
    public void countryContentAndChoosingAnotherCountry() {
        // as the square's country row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareCountryActivity.class)
                .putExtra("key_id", 3).putExtra("key_name", "泰国");
        SquareCountryActivity country = Robolectric.buildActivity(SquareCountryActivity.class, intent).setup().get();
        TestBackend.settle();
        TextView title = country.findViewById(R.id.toolbar_title);
        assertEquals("泰国", title.getText().toString());
        RecyclerView list = Screens.list(country.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("求泰国旅行路线", "曼谷街头美食"), Screens.column(list, R.id.tvTitle));

        title.performClick();
        SquareCountrySelectActivity select = TestBackend.next(country, SquareCountrySelectActivity.class);
        RecyclerView countries = Screens.list(select.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("中国", "日本", "泰国"), Screens.column(countries, R.id.tvCountry));
        assertNull(tick(countries, 1));
        assertNotNull("the current country is ticked", tick(countries, 2));

        Screens.clickRow(countries, 1);
        assertEquals(true, select.isFinishing());
        Intent started = shadowOf(country).getNextStartedActivityForResult().intent;
        shadowOf(country).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestBackend.settle();
        assertEquals("日本", title.getText().toString());
        assertEquals(Arrays.asList("求推荐东京的语言学校", "王五的日本留学咨询"), Screens.column(Screens.list(country.findViewById(R.id.pullRecycler)), R.id.tvTitle));
    }

    private static Drawable tick(RecyclerView countries, int position) {
        Screens.row(countries, position);
        TextView row = countries.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCountry);
        return row.getCompoundDrawables()[2];
    }
}
