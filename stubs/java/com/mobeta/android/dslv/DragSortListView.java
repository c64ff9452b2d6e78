/*
 * STAND-IN for the drag-sort ListView library (com.mobeta.android.dslv), which no Maven registry
 * serves. A ListView whose rows can be dragged to a new place or removed: a DragSortController
 * set as its touch listener decides when a gesture starts a drag or a removal, and the list
 * reports the result to its DropListener (drop(from, to)) and RemoveListener (remove(which)).
 * Only the members the app calls are here.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped; both are adapter positions. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told which row the user removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Marks the row being dragged while the drag lasts. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private OnTouchListener touchListener;
    private boolean dragEnabled;
    private float maxScrollSpeed = 1f;
    private int dragFrom = -1;
    private int dragTo = -1;
    private View floatView;
    private boolean intercepting;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setMaxScrollSpeed(float speed) {
        maxScrollSpeed = speed;
    }

    /** The touch listener sees every event before the rows do, so it can take over a gesture. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            if (!intercepting) {
                // The rows and the list itself drop the press they may have started.
                intercepting = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (end) intercepting = false;
            return true;
        }
        if (end) intercepting = false;
        return intercepting || super.dispatchTouchEvent(ev);
    }

    public boolean isDragging() {
        return dragFrom != -1;
    }

    /** Starts dragging the row at position; false when dragging is off or the position is not a row. */
    public boolean startDrag(int position) {
        if (!dragEnabled || isDragging() || position < 0 || position >= getCount()) return false;
        dragFrom = position;
        dragTo = position;
        if (floatViewManager != null) floatView = floatViewManager.onCreateFloatView(position);
        return true;
    }

    /** Follows the finger (list coordinates): the row under it is the drop place; near an edge the list scrolls. */
    public void dragTo(int x, int y) {
        if (!isDragging()) return;
        int position = pointToPosition(x, y);
        if (position != INVALID_POSITION) {
            dragTo = position;
        } else if (y < 0) {
            dragTo = getFirstVisiblePosition();
        } else if (y >= getHeight()) {
            dragTo = getLastVisiblePosition();
        }
        int edge = getHeight() / 6;
        int step = Math.max(1, (int) (maxScrollSpeed * 10));
        if (y < edge) {
            smoothScrollBy(-step, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(step, 0);
        }
    }

    /** Ends the drag; unless cancelled, a row moved to another place is reported to the DropListener. */
    public void stopDrag(boolean cancel) {
        if (!isDragging()) return;
        int from = dragFrom;
        int to = dragTo;
        if (floatViewManager != null && floatView != null) floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        dragFrom = -1;
        dragTo = -1;
        if (!cancel && from != to && dropListener != null) dropListener.drop(from, to);
    }

    /** Reports the removal of the row at position to the RemoveListener. */
    public void removeItem(int position) {
        if (removeListener != null && position >= 0 && position < getCount()) removeListener.remove(position);
    }
}
