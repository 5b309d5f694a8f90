package com.ralrevik.android.wink.core.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;

/**
 * DragSortController for a {@link WinkDragSortListView} backed by a {@link SectionedBaseAdapter}.
 *
 * Specifically, this allows for reordering of subsections within a Sections. It does not
 * allow for moving whole sections or moving subsections between sections
 */
public class SectionDragSortController extends DragSortController {
    public WinkDragSortListView mDslv;
    public SectionedBaseAdapter mAdapter;
    /**
     * Section being dragged, or -1 before any drag. It is set in startDragPosition and used to
     * clamp the float view.
     */
    public int mDraggingSection = -1;

    /**
     * Constructor with drag handle id.
     *
     * @param dslv            The DragSortListView upon which to listen for
     *                        touch events.
     * @param dragHandleId    The resource id of the View that represents
     *                        the drag handle in a list item.
     * @param adapter         The {@link SectionedBaseAdapter} which is backing the list view
     */
    public SectionDragSortController(WinkDragSortListView dslv, int dragHandleId,
            SectionedBaseAdapter adapter) {

        super(dslv, dragHandleId, ON_DRAG, CLICK_REMOVE);

        // Rows can be reordered only, never removed.
        setRemoveEnabled(false);

        mDslv = dslv;
        mAdapter = adapter;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        // Clamps the dragged row between its own section header and the next section's header, so
        // it cannot leave its section.
        final int firstPos = mDslv.getFirstVisiblePosition();
        final int divHeight = mDslv.getDividerHeight();

        SectionedBaseAdapter.SectionRowIndex indexThisSection = new SectionedBaseAdapter.SectionRowIndex(mDraggingSection, -1);

        // Adapter position minus the first visible position gives the child index. getChildAt
        // returns null when the header is off screen, and then that side is not clamped.
        View sv = mDslv.getChildAt(mAdapter.getPosition(indexThisSection) - firstPos);
        if (sv != null) {
            int limit = sv.getBottom() + divHeight;

            if (floatPoint.y < limit) {
                floatPoint.y = limit;
            }
        }

        //check the top of the next section
        if (mAdapter.getSectionCount() > mDraggingSection + 1) {
            SectionedBaseAdapter.SectionRowIndex indexNextSection = new SectionedBaseAdapter.SectionRowIndex(mDraggingSection + 1, -1);
            sv = mDslv.getChildAt(mAdapter.getPosition(indexNextSection) - firstPos);

            if (sv != null) {
                // The float view's height is subtracted so its bottom edge, not its top, stays
                // above the next header.
                int limit = sv.getTop() - divHeight - floatView.getHeight();

                if (floatPoint.y > limit) {
                    floatPoint.y = limit;
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }

    /**
     * Overriding {@link DragSortController#startDragPosition(MotionEvent)}
     * in order to retrieve the section and subsection that the dragging view
     * is in.
     *
     * @param e    The down motion event.
     *
     * @return    The hit position, or -1 if the row can't be dragged
     */
    @Override
    public int startDragPosition(MotionEvent e) {
        int res = super.dragHandleHitPosition(e);
        SectionedBaseAdapter.SectionRowIndex subsection = mAdapter.getSectionRowIndex(res);

        //if subsection is the header or it is not draggable - do not allow it to be dragged
        if (subsection.isSectionHeader() || !mAdapter.draggingEnabled(subsection.getSection())) {
            return MISS;
        }

        // Recorded only when the drag is accepted, so clamping uses the section the drag started
        // in.
        mDraggingSection = subsection.getSection();

        return res;
    }
}
