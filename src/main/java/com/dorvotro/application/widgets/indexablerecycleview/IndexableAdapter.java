package com.dorvotro.application.widgets.indexablerecycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotro.application.widgets.indexablerecycleview.database.DataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of an IndexableLayout: a title row per index letter and a content row per
 * item. The layout groups and sorts the items given to setDatas by the letter of their
 * getFieldIndexBy() (A–Z, "#" for the rest).
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    private final List<DataObserver> mObservers = new ArrayList<>();
    private List<T> mDatas;
    private IndexCallback<T> mIndexCallback;
    private OnItemContentClickListener<T> mContentClickListener;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Sets the items. Once the layout has sorted them, callback.onFinished gets them in their
     * shown order.
     */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        mDatas = datas;
        mIndexCallback = callback;
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onInited();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        mContentClickListener = listener;
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onSetListener(getItems().size());
        }
    }

    List<T> getItems() {
        return mDatas == null ? new ArrayList<T>() : mDatas;
    }

    IndexCallback<T> getIndexCallback() {
        return mIndexCallback;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return mContentClickListener;
    }

    void registerDataSetObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    void unregisterDataSetObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public interface IndexCallback<T> {
        void onFinished(List<T> datas);
    }

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition the item's position in the list given to setDatas
         * @param currentPosition  its position in the sorted list
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
