/*
 * Checks BaseListFragment's paging with PagedFragment, a minimal subclass that records each action
 * passed to onRefresh and adds 20 rows per call. The test hosts it in a plain FragmentActivity and
 * idles the main looper so the first refresh runs. It then scrolls to the end before and after
 * enableLoadMore, refreshes again, and clicks a row to reach onItemClick.
 */
package com.dorvotro.application.core;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.widgets.pull.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** BaseListFragment's rules: action 1 refreshes from the start, 2 loads more at the end when enabled. */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /**
     * Must be public and static so the fragment can be created without an outer test instance.
     */
    public static class PagedFragment extends BaseListFragment<String> {
        /**
         * Actions in call order: 1 for a refresh, 2 for a load-more, as the assertions below
         * expect.
         */
        final List<Integer> actions = new ArrayList<>();
        String clicked;

        @Override
        protected void initToolBar() {
        }

        @Override
        public void setUpData() {
            // Creates the list and starts a refresh only when there is no list yet; the first
            // assertion expects exactly one action 1 after hosting.
            if (mDataList == null) {
                mDataList = new ArrayList<>();
                recycler.setRefreshing();
            }
        }

        @Override
        public void onRefresh(int action) {
            actions.add(action);
            // Action 1 starts over from an empty list and action 2 keeps the rows: 1 then 2 gives
            // 40 rows, and a later 1 gives 20 again.
            if (action == 1) {
                mDataList.clear();
            }
            for (int i = 0; i < 20; i++) {
                // Names come from the current size, so they run row0 to row19 on the first page
                // and row20 to row39 on the next.
                mDataList.add("row" + mDataList.size());
            }
            adapter.notifyDataSetChanged();
            // The recycler is told the load finished only after the adapter has been told about
            // the new rows.
            recycler.onRefreshCompleted();
        }

        @Override
        protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            // A fixed 100-pixel height makes 20 rows (2000 pixels) taller than the 1500-pixel
            // viewport, so scrolling has an end to reach.
            tv.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
            return new BaseViewHolder(tv) {
                @Override
                public void onBindViewHolder(int position) {
                    ((TextView) itemView).setText(mDataList.get(position));
                }

                @Override
                public void onItemClick(View view, int position) {
                    clicked = mDataList.get(position);
                }
            };
        }
    }

    /**
     * Depth-first search returning the first RecyclerView under the view, or null if there is
     * none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Gives the list an exact 1080x1500 size, then scrolls 100000 pixels, far past any end here;
     * idling the main looper runs the callbacks the scroll posted, such as a load-more.
     */
    private static void scrollToEnd(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1500);
        // Back to the top, with a second layout that applies the jump before scrolling, so each
        // call starts from the same place.
        rv.scrollToPosition(0);
        rv.layout(0, 0, 1080, 1500);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshLoadsFromStartAndLoadMoreAppendsOnlyWhenEnabled() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PagedFragment f = new PagedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), f.actions);
        RecyclerView rv = list(f.getView());

        scrollToEnd(rv);
        // With load more not enabled, reaching the end adds no action.
        assertEquals("load more is off until enabled", Arrays.asList(1), f.actions);

        f.recycler.enableLoadMore(true);
        scrollToEnd(rv);
        assertEquals(Arrays.asList(1, 2), f.actions);
        assertEquals(40, f.mDataList.size());

        // A second refresh sends action 1 again, so the list drops from 40 rows back to 20.
        f.recycler.setRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 1), f.actions);
        assertEquals(20, f.mDataList.size());

        // Back at the top and laid out, so a view holder exists for position 3; its click reaches
        // onItemClick and records row3.
        rv.scrollToPosition(0);
        rv.layout(0, 0, 1080, 1500);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("row3", f.clicked);
    }
}
