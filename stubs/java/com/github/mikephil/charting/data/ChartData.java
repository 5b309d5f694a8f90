/* Stand-in for MPAndroidChart (data.ChartData): the data sets a chart shows, with their value bounds. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps data sets in a list and recomputes the x and y bounds over nonempty sets after each
 * change.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets = new ArrayList<>();
    private float xMin, xMax, yMin, yMax;

    /**
     * Unlike MPAndroidChart, which ignores null, a null set is added here and breaks the bounds
     * pass.
     */
    public void addDataSet(T set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The set at the index, or null when there is none. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public T getDataSetByLabel(String label, boolean ignoreCase) {
        for (T set : dataSets) {
            if (ignoreCase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel())) {
                return set;
            }
        }
        return null;
    }

    public int getIndexOfDataSet(T set) {
        return dataSets.indexOf(set);
    }

    @SuppressWarnings("unchecked")
    public void addEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            ((DataSet<Entry>) (DataSet<?>) set).addEntry(e);
            notifyDataChanged();
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Works out the bounds again after entries changed. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) {
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
