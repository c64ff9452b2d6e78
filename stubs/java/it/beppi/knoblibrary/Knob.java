/*
 * STAND-IN for the Knob view library (it.beppi.knoblibrary), which no Maven registry serves.
 * A round knob with a number of states (app:kNumberOfStates in the layout, default 101) laid
 * out over a 300-degree turn; turning it with a finger moves to the nearest state and reports
 * each new state to its OnStateChanged listener. setState moves it without reporting.
 */
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {

    /** Told the knob's new state each time the user turns it to another one. */
    public interface OnStateChanged {
        void onState(int state);
    }

    private static final float SWEEP = 300f;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStates = 101;
    private int state;
    private OnStateChanged listener;

    public Knob(Context context) {
        this(context, null);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("kNumberOfStates".equals(attrs.getAttributeName(i))) {
                    numberOfStates = Math.max(2, attrs.getAttributeIntValue(i, numberOfStates));
                }
            }
        }
        bodyPaint.setColor(Color.GRAY);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(6f);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnStateChanged(OnStateChanged listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = Math.max(0, Math.min(numberOfStates - 1, state));
        invalidate();
    }

    /** Angle of the state, in degrees clockwise from straight up. */
    private float angleOf(int state) {
        return -SWEEP / 2 + SWEEP * state / (numberOfStates - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        canvas.drawCircle(cx, cy, r, bodyPaint);
        double a = Math.toRadians(angleOf(state));
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(a) * r * 0.8), cy - (float) (Math.cos(a) * r * 0.8), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
                int newState = Math.round((float) ((angle + SWEEP / 2) / SWEEP * (numberOfStates - 1)));
                if (newState != state) {
                    state = newState;
                    invalidate();
                    if (listener != null) listener.onState(state);
                }
                return true;
            default:
                return true;
        }
    }
}
