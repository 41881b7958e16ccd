package com.dorvotro.application.widgets.pull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row: binds itself by adapter position and turns a tap on the whole row into
 * onItemClick. Positions are adapter positions, so a list with a header view gets its rows from 1.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * For the adapter's own header and footer rows: the view keeps whatever click listener it
     * already has.
     */
    BaseViewHolder(View itemView, boolean rowClick) {
        super(itemView);
        if (rowClick) {
            itemView.setOnClickListener(this);
        }
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View view, int position);

    @Override
    public void onClick(View v) {
        // A row that is being removed has no position any more; its tap is dropped.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(v, position);
        }
    }
}
