/* Stand-in for EcoGallery's EcoGalleryAdapterView (us.feras.ecogallery): a view group showing an adapter's items, telling a listener about item clicks. */
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Tells the listener, if any, that the item at the position was clicked. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
