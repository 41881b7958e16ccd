/*
 * Stand-in for the VerticalRollingTextView library, written for this project from the app's
 * calls. A TextView that shows its adapter's items one after another, moving to the next item
 * every few seconds while running; a click reports the index of the item on show.
 */
package com.xiaosu.view.text;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class VerticalRollingTextView extends TextView {

    private static final long ROLL_INTERVAL_MS = 3000;

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView view, int index);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataSetAdapter<?> adapter;
    private int currentIndex;
    private boolean running;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (!running || adapter == null || adapter.getItemCount() == 0) {
                return;
            }
            currentIndex = (currentIndex + 1) % adapter.getItemCount();
            setText(adapter.getText(currentIndex));
            handler.postDelayed(this, ROLL_INTERVAL_MS);
        }
    };

    public VerticalRollingTextView(Context context) {
        super(context);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the adapter's first item; rolling starts with run(). */
    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        currentIndex = 0;
        setText(adapter != null && adapter.getItemCount() > 0 ? adapter.getText(0) : "");
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && currentIndex < adapter.getItemCount()) {
                    listener.onItemClick(VerticalRollingTextView.this, currentIndex);
                }
            }
        });
    }

    /** Starts rolling through the items; a second call while running changes nothing. */
    public void run() {
        if (running || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        running = true;
        handler.postDelayed(rollTask, ROLL_INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(rollTask);
    }

    public boolean isRunning() {
        return running;
    }
}
