/*
 * Tests the country content screen. It is opened with a country id and name, the way the square's
 * country row opens it, and lists that country's posts; its title opens a country picker whose
 * answer reloads the list for the chosen country. Both tests reload the backend from the same
 * fixture, build the screen with Robolectric, and hand the picker's result back through
 * receiveResult. The second test deletes posts after the picker opens, to show that a country with
 * no posts ends up with an empty list rather than stale rows.
 */
package com.dorvotro.application.square;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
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
        // setup() takes the screen through create, start and resume; settle then lets the first
        // load finish before the list is read.
        SquareCountryActivity country = Robolectric.buildActivity(SquareCountryActivity.class, intent).setup().get();
        TestBackend.settle();
        TextView title = country.findViewById(R.id.toolbar_title);
        assertEquals("泰国", title.getText().toString());
        RecyclerView list = Screens.list(country.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("求泰国旅行路线", "曼谷街头美食"), Screens.column(list, R.id.tvTitle));
        // Position 1 is 曼谷街头美食, and its image grid's adapter holds all three of its images.
        GridView images = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gvImages);
        assertEquals("a post with three images shows them", 3, images.getAdapter().getCount());

        title.performClick();
        SquareCountrySelectActivity select = TestBackend.next(country, SquareCountrySelectActivity.class);
        RecyclerView countries = Screens.list(select.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("中国", "日本", "泰国"), Screens.column(countries, R.id.tvCountry));
        // tick reads the drawable to the right of the country name; only the current country, 泰国
        // at position 2, has one.
        assertNull(tick(countries, 1));
        assertNotNull("the current country is ticked", tick(countries, 2));

        Screens.clickRow(countries, 1);
        // Choosing a row finishes the picker at once, with the choice as its result.
        assertEquals(true, select.isFinishing());
        Intent started = shadowOf(country).getNextStartedActivityForResult().intent;
        shadowOf(country).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestBackend.settle();
        // The title takes the chosen name, and the list reloads with 日本's posts.
        assertEquals("日本", title.getText().toString());
        assertEquals(Arrays.asList("求推荐东京的语言学校", "王五的日本留学咨询"), Screens.column(Screens.list(country.findViewById(R.id.pullRecycler)), R.id.tvTitle));
    }

    @Test
    public void choosingACountryWithNoEntriesShowsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareCountryActivity.class)
                .putExtra("key_id", 3).putExtra("key_name", "泰国");
        SquareCountryActivity country = Robolectric.buildActivity(SquareCountryActivity.class, intent).setup().get();
        TestBackend.settle();
        country.findViewById(R.id.toolbar_title).performClick();
        SquareCountrySelectActivity select = TestBackend.next(country, SquareCountrySelectActivity.class);
        // meanwhile 王五 takes down both of his posts about Japan
        String owner = TestBackend.call("mine/login", null, "name", "13800000003", "password", "111111").get("data").getAsString();
        TestBackend.call("content/deletecontent", owner, "contentId", "2");
        TestBackend.call("content/deletecontent", owner, "contentId", "5");
        // Row 1 is 日本. It is chosen only after the deletions, so the reload finds nothing.
        Screens.clickRow(Screens.list(select.findViewById(R.id.pullRecycler)), 1);
        Intent started = shadowOf(country).getNextStartedActivityForResult().intent;
        shadowOf(country).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestBackend.settle();
        assertEquals("日本", ((TextView) country.findViewById(R.id.toolbar_title)).getText().toString());
        // An empty answer leaves the adapter with no items, while the title still changes to the
        // new country.
        assertEquals(0, Screens.list(country.findViewById(R.id.pullRecycler)).getAdapter().getItemCount());
    }

    private static Drawable tick(RecyclerView countries, int position) {
        // Screens.row is called first for its effect on the list, before the holder at this
        // position is read; its return value is ignored.
        Screens.row(countries, position);
        TextView row = countries.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCountry);
        // Compound drawables come in the order left, top, right, bottom, so index 2 is the one to
        // the right of the text.
        return row.getCompoundDrawables()[2];
    }
}
