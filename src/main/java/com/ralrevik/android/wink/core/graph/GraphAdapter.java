package com.ralrevik.android.wink.core.graph;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Data for VerticalBarGraphView: one bar per position, with its value, x label and selection
 * callback, plus the y axis format and maximum. notifyDataSetChanged redraws the graph.
 */
public abstract class GraphAdapter {
    public final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Double getValue(int position);

    public abstract String getXLabel(int position);

    public abstract boolean isSelectable(int position);

    /**
     * A String.format pattern for one integer, such as "$%d".
     */
    public abstract String getYLabelFormat();

    public abstract double getYMaximum();

    public abstract void onItemSelected(int position);

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
