/*
 * Makes SeekBar stand upright. Measuring and resizing pass SeekBar the width and height swapped,
 * and drawing rotates the canvas so the track runs bottom to top. Touches turn the finger's height
 * into progress. Touch handling is replaced, so the class calls the listener's start, change and
 * stop callbacks itself.
 */
package renvania.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The equalizer's band bar: a SeekBar standing upright, its minimum at the bottom. It is drawn
 * turned a quarter to the left, and a touch sets the progress from its height.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept because the replaced touch code must call the listener directly.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar along the height spec, then reports the result swapped.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After the -90 degree turn, x runs upward; shifting by -height puts x = 0 at the bottom
        // edge, so the minimum is drawn there.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) return;
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        // Example: a height of 220 with 10 padding on each side gives 200. A touch at y 60 is 150
        // above the bottom padding, and 150 / 200 = 0.75, so a max of 100 gives 75. Touches past
        // either end clamp to 0 or max.
        int progress = Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / height)));
        if (progress != getProgress()) {
            // setProgress reports fromUser false; the band change must reach the listener as a user change.
            super.setProgress(progress);
            if (changeListener != null) changeListener.onProgressChanged(this, progress, true);
        }
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
