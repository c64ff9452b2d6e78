/*
 * STAND-IN for the drag-sort library's controller (com.mobeta.android.dslv), which no Maven
 * registry serves. Set as a DragSortListView's touch listener and float-view manager: a touch on
 * a row's drag handle drags the row (on touch down or once the finger moves, by drag-init mode);
 * in click-remove mode a tap on the row's remove view removes the row, in fling-remove mode a
 * sideways swipe does. The dragged row shows the given background colour.
 */
package com.mobeta.android.dslv;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    /**
     * This stub has no long-press mode, which the library offers as ON_LONG_PRESS. Only ON_DOWN is
     * checked, so any other mode starts a drag once the finger moves past the touch slop.
     */
    public static final int ON_DRAG = 1;
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView list;
    private final int touchSlop;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private int removeMode = CLICK_REMOVE;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int backgroundColor;
    private Drawable savedBackground;

    private float downX;
    private float downY;
    private int downPosition = DragSortListView.INVALID_POSITION;
    private boolean onHandle;
    private boolean onRemove;
    private boolean removed;

    public DragSortController(DragSortListView list) {
        this.list = list;
        touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removed = false;
                downPosition = list.pointToPosition(x, y);
                onHandle = sortEnabled && hits(downPosition, dragHandleId, ev);
                onRemove = removeEnabled && removeMode == CLICK_REMOVE && hits(downPosition, clickRemoveId, ev);
                return onHandle && dragInitMode == ON_DOWN && list.startDrag(downPosition);
            case MotionEvent.ACTION_MOVE:
                if (list.isDragging()) {
                    list.dragTo(x, y);
                    return true;
                }
                if (removed) return true;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (onHandle && Math.abs(dy) > touchSlop && list.startDrag(downPosition)) {
                    list.dragTo(x, y);
                    return true;
                }
                if (removeEnabled && removeMode == FLING_REMOVE && downPosition != DragSortListView.INVALID_POSITION
                        && Math.abs(dx) > list.getWidth() / 3f && Math.abs(dx) > Math.abs(dy)) {
                    removed = true;
                    list.removeItem(downPosition);
                    return true;
                }
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) onRemove = false;
                return false;
            case MotionEvent.ACTION_UP:
                if (list.isDragging()) {
                    list.dragTo(x, y);
                    list.stopDrag(false);
                    return true;
                }
                if (removed) return true;
                if (onRemove && hits(downPosition, clickRemoveId, ev)) {
                    onRemove = false;
                    list.removeItem(downPosition);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (list.isDragging()) {
                    list.stopDrag(true);
                    return true;
                }
                return false;
            default:
                return list.isDragging();
        }
    }

    /** True when the event lies on the view with the given id inside the row at position. */
    private boolean hits(int position, int id, MotionEvent ev) {
        if (id == 0 || position == DragSortListView.INVALID_POSITION) return false;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View target = row == null ? null : row.findViewById(id);
        if (target == null || !target.isShown()) return false;
        int[] listOnScreen = new int[2];
        int[] targetOnScreen = new int[2];
        list.getLocationOnScreen(listOnScreen);
        target.getLocationOnScreen(targetOnScreen);
        float sx = listOnScreen[0] + ev.getX();
        float sy = listOnScreen[1] + ev.getY();
        return sx >= targetOnScreen[0] && sx < targetOnScreen[0] + target.getWidth()
                && sy >= targetOnScreen[1] && sy < targetOnScreen[1] + target.getHeight();
    }

    /**
     * The dragged row itself is recoloured and handed back as the float view, and its old
     * background is restored afterwards. The library's SimpleFloatViewManager instead draws the
     * row into a bitmap shown in a separate ImageView.
     */
    @Override
    public View onCreateFloatView(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row != null) {
            savedBackground = row.getBackground();
            row.setBackgroundColor(backgroundColor);
        }
        return row;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        floatView.setBackground(savedBackground);
        savedBackground = null;
    }
}
