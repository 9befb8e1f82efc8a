/*
 * Lays out every adapter item as a square child as tall as the view, side by side and shifted left
 * by one shared scroll offset. Touches go to a gesture detector. Drags add to the offset and ask
 * for a new layout, which clamps the offset and places the children again. Taps look for the child
 * under the finger. setAdapter resets the offset and drops the old children, so the next layout
 * builds them afresh.
 */
package cocktail.background.changer.video.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows the adapter's item views side by side, left to right, each a square as high as the list.
 * A sideways drag scrolls it, stopping at either end; a tap on an item calls the item-click
 * listener with that item's view and position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is moved left. onScroll may push it out of range, and only onLayout brings it
     * back inside.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets onTouchEvent claim the down event. Without that the view
                // would get no more events of the gesture, so no scroll or tap would be seen.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so dragging to the left grows the offset
                // and shows later items.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index is also the adapter position, because onLayout adds
                        // exactly one child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int size = bottom - top;
        if (adapter == null || size == 0) {
            return;
        }
        // Every item has its view; the lists are short.
        if (getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // addViewInLayout adds the child without asking for another layout from inside
                // this one. Each item view is made new, since no convert view is passed.
                addViewInLayout(adapter.getView(i, null, this), -1, new LayoutParams(size, size), true);
            }
        }
        // Keeps the offset between 0 and the total width minus the view width. For example, 5
        // items of 100 px in a 300 px view allow 0 to 200. If the items are narrower than the
        // view, the upper bound goes negative and max pins the offset at 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, adapter.getCount() * size - (right - left)));
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
            child.layout(i * size - scrollOffset, 0, (i + 1) * size - scrollOffset, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
