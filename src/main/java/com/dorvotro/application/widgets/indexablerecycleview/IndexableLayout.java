/*
 * Shows the items of an IndexableAdapter as a RecyclerView list of letter title rows and item
 * rows, with a tappable letter bar drawn over its right edge. When the adapter's setDatas runs,
 * the registered DataObserver calls processData, which indexes and sorts the items and hands the
 * same result to RealAdapter (the rows) and IndexBar (the letters). Touching the bar maps the
 * touch to a letter, finds that letter's title row in RealAdapter's rows and scrolls to it,
 * showing the optional center overlay until the touch ends. setAdapter must be called for setDatas
 * to reach this layout, and setCompareMode only takes effect at the next processData.
 */
package com.dorvotro.application.widgets.indexablerecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.AlphabeticIndex;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvotro.application.widgets.indexablerecycleview.database.DataObserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list indexed by letter: the adapter's items grouped under title rows A–Z (then "#"), with a
 * bar of the letters in use along the right edge. Touching the bar jumps to that letter; with
 * setOverlayStyle_Center the touched letter is also shown large in the middle.
 * <p>
 * An item's letter is the first letter of its getFieldIndexBy(): a Latin letter as it is, a
 * Chinese character by its pinyin (through the system's Chinese collation index, Android 7 and
 * up), anything else "#". The letter is given back to the item through setFieldPinyinIndexBy.
 */
public class IndexableLayout extends FrameLayout {

    /**
     * Compare mode 0 (the default) sorts the items of a letter by their whole index field, in
     * Chinese (pinyin) order; any other mode keeps their original order within the letter.
     */
    private static final int MODE_ALL_LETTERS = 0;

    private static final String INDEX_OTHER = "#";

    /**
     * Built lazily on the first non-Latin field seen on Android 7 and up, then shared by every
     * instance, since it is static.
     */
    private static AlphabeticIndex.ImmutableIndex<Object> sChineseIndex;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private IndexBar mIndexBar;
    private TextView mCenterOverlay;

    private IndexableAdapter mAdapter;
    /**
     * Set on the RecyclerView once in the constructor; processData swaps its row list instead of
     * replacing the adapter.
     */
    private final RealAdapter mRealAdapter = new RealAdapter();
    private int mCompareMode = MODE_ALL_LETTERS;

    /**
     * onInited rebuilds every row from the adapter's items; onSetListener only rebinds, because
     * the click listener is read from the adapter at click time.
     */
    private final DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onInited() {
            processData();
        }

        @Override
        public void onSetListener(int size) {
            mRealAdapter.notifyDataSetChanged();
        }
    };

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRealAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndexBar = new IndexBar(context);
        // Added after the list, so it is drawn above it and receives touches on the right 24dp
        // first.
        addView(mIndexBar, new LayoutParams(dp2px(24), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        // Unregistering the old adapter stops its later setDatas calls from rebuilding this
        // layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Runs at once, so items already set on the adapter are shown; a null adapter clears the
        // list and the bar.
        processData();
    }

    /**
     * See MODE_ALL_LETTERS. Applies to the next data set by setDatas.
     */
    public void setCompareMode(int mode) {
        mCompareMode = mode;
    }

    /**
     * Shows the touched letter of the index bar large in the middle of the list.
     */
    public void setOverlayStyle_Center() {
        // A second call returns early, so only one overlay is ever added.
        if (mCenterOverlay != null) {
            return;
        }
        mCenterOverlay = new TextView(getContext());
        mCenterOverlay.setTextColor(0xFFFFFFFF);
        mCenterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mCenterOverlay.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp2px(8));
        mCenterOverlay.setBackground(background);
        // Hidden until the index bar is touched; added last, so it lies above both the list and
        // the bar.
        mCenterOverlay.setVisibility(GONE);
        int size = dp2px(70);
        addView(mCenterOverlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    @SuppressWarnings("unchecked")
    private void processData() {
        List<Row> rows = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        if (mAdapter == null) {
            mRealAdapter.setRows(rows);
            mIndexBar.setLetters(letters);
            return;
        }
        List<IndexableEntity> items = mAdapter.getItems();
        List<Row> contents = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndexableEntity item = items.get(i);
            Row row = new Row();
            row.entity = item;
            row.originalPosition = i;
            // A null field is treated as empty, which indexOf maps to "#".
            row.field = item.getFieldIndexBy() == null ? "" : item.getFieldIndexBy();
            row.index = indexOf(row.field);
            // The letter is written back to the item before sorting, so it is set even on items
            // the caller never sees in sorted order.
            item.setFieldPinyinIndexBy(row.index);
            contents.add(row);
        }

        final boolean byField = mCompareMode == MODE_ALL_LETTERS;
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(contents, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                // Letter first, then, in mode 0, the whole field by Chinese collation, then input
                // order. Example: "Beta" (0), "alpha" (1), "3x" (2) get B, A and #, and sort as
                // alpha, Beta, 3x.
                int result = compareIndex(a.index, b.index);
                if (result == 0 && byField) {
                    result = collator.compare(a.field, b.field);
                }
                if (result == 0) {
                    result = a.originalPosition - b.originalPosition;
                }
                return result;
            }
        });

        // The sorted items of a letter are contiguous, so a title row is added each time the
        // letter changes. For alpha, Beta, 3x the rows are A, alpha, B, Beta, #, 3x, and the
        // letters are A, B, #. currentPosition counts items only, so those three get 0, 1 and 2.
        List<IndexableEntity> sorted = new ArrayList<>();
        String lastIndex = null;
        for (Row row : contents) {
            if (!row.index.equals(lastIndex)) {
                Row title = new Row();
                title.index = row.index;
                title.isTitle = true;
                rows.add(title);
                letters.add(row.index);
                lastIndex = row.index;
            }
            row.currentPosition = sorted.size();
            sorted.add(row.entity);
            rows.add(row);
        }

        mRealAdapter.setRows(rows);
        mIndexBar.setLetters(letters);
        // The callback runs after the rows and letters are in place and gets the items in their
        // shown order.
        IndexableAdapter.IndexCallback callback = mAdapter.getIndexCallback();
        if (callback != null) {
            callback.onFinished(sorted);
        }
    }

    /**
     * A to Z first, then "#".
     */
    private static int compareIndex(String a, String b) {
        // Exactly one side being "#" puts that side last; otherwise the single uppercase letters
        // compare by character.
        boolean aOther = INDEX_OTHER.equals(a);
        boolean bOther = INDEX_OTHER.equals(b);
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.compareTo(b);
    }

    private static String indexOf(String field) {
        if (field.length() == 0) {
            return INDEX_OTHER;
        }
        char first = field.charAt(0);
        // Only ASCII letters take this path, uppercased; for example "banana" gives "B".
        if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        // Below Android 7 every non-Latin first character falls through to "#". Any bucket label
        // other than one letter A–Z also becomes "#".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (sChineseIndex == null) {
                sChineseIndex = new AlphabeticIndex<Object>(Locale.CHINA).buildImmutableIndex();
            }
            String label = sChineseIndex.getBucket(sChineseIndex.getBucketIndex(field)).getLabel();
            if (label != null && label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z') {
                return label;
            }
        }
        return INDEX_OTHER;
    }

    private void scrollToLetter(String letter) {
        // -1 when no title row has that letter; the list then stays put, but the overlay still
        // shows the letter.
        int position = mRealAdapter.getTitlePosition(letter);
        if (position >= 0) {
            // Offset 0 puts the title row at the top of the list.
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
        if (mCenterOverlay != null) {
            mCenterOverlay.setText(letter);
            mCenterOverlay.setVisibility(VISIBLE);
        }
    }

    private void onIndexBarReleased() {
        if (mCenterOverlay != null) {
            mCenterOverlay.setVisibility(GONE);
        }
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * One row of the list: a title (isTitle, index) or an item.
     */
    private static class Row {
        boolean isTitle;
        String index;
        String field;
        IndexableEntity entity;
        int originalPosition;
        int currentPosition;
    }

    private class RealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_CONTENT = 2;

        private List<Row> mRows = new ArrayList<>();

        void setRows(List<Row> rows) {
            mRows = rows;
            notifyDataSetChanged();
        }

        int getTitlePosition(String letter) {
            // A linear scan of the rows, returning the first title row with that letter.
            for (int i = 0; i < mRows.size(); i++) {
                Row row = mRows.get(i);
                if (row.isTitle && row.index.equals(letter)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).isTitle ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return mAdapter.onCreateTitleViewHolder(parent);
            }
            // The click listener is set once, when the holder is created; the row is looked up
            // from getAdapterPosition at click time, so a recycled holder reports the row it shows
            // now. NO_POSITION occurs while a data change has not been laid out yet.
            final RecyclerView.ViewHolder holder = mAdapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || mAdapter == null) {
                        return;
                    }
                    IndexableAdapter.OnItemContentClickListener listener = mAdapter.getOnItemContentClickListener();
                    if (listener != null) {
                        // Only content holders get this listener, so the row found here is an item
                        // row carrying both positions and its entity.
                        Row row = mRows.get(position);
                        listener.onItemClick(v, row.originalPosition, row.currentPosition, row.entity);
                    }
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = mRows.get(position);
            if (row.isTitle) {
                mAdapter.onBindTitleViewHolder(holder, row.index);
            } else {
                mAdapter.onBindContentViewHolder(holder, row.entity);
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }

    /**
     * The column of letters along the right edge.
     */
    private class IndexBar extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> mLetters = new ArrayList<>();
        private final int mLetterHeight;

        IndexBar(Context context) {
            super(context);
            mPaint.setColor(0xFF666666);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mLetterHeight = dp2px(18);
        }

        void setLetters(List<String> letters) {
            mLetters = letters;
            invalidate();
        }

        private float firstTop() {
            // Centers the letters vertically. For example, a height of 600px with 5 letters of
            // 54px each (18dp at density 3) gives a first top of (600 − 270) / 2 = 165.
            return (getHeight() - mLetters.size() * mLetterHeight) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float top = firstTop();
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // fm.top is negative and fm.bottom positive, so this places the baseline to center the
            // text within its slot of mLetterHeight.
            float baselineOffset = (mLetterHeight - fm.bottom - fm.top) / 2f;
            for (int i = 0; i < mLetters.size(); i++) {
                canvas.drawText(mLetters.get(i), getWidth() / 2f, top + i * mLetterHeight + baselineOffset, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // An empty bar does not consume the touch, so it goes on to the list beneath.
            if (mLetters.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setBackgroundColor(0x22000000);
                    // Maps the touch to a slot: with a first top of 165 and slots of 54, y = 300
                    // gives (300 − 165) / 54 = 2, the third letter. The clamp makes drags above or
                    // below the letters pick the first or last letter.
                    int i = (int) ((event.getY() - firstTop()) / mLetterHeight);
                    i = Math.max(0, Math.min(mLetters.size() - 1, i));
                    scrollToLetter(mLetters.get(i));
                    return true;
                case MotionEvent.ACTION_UP:
                // Release or cancel clears the tint and hides the overlay.
                case MotionEvent.ACTION_CANCEL:
                    setBackgroundColor(0x00000000);
                    onIndexBarReleased();
                    return true;
                default:
                    // Other actions are consumed as well, so the bar keeps the rest of the
                    // gesture.
                    return true;
            }
        }
    }
}
