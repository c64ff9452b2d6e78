/*
 * STAND-IN for the waveform seek bar library (com.frolo.waveformseekbar), which no Maven registry
 * serves. Draws a waveform (the given samples as bars), coloured up to the progress; dragging
 * along it moves the progress (0..1) and reports start, changes and stop to its Callback.
 */
package com.frolo.waveformseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {

    /** Told when the user starts, moves and stops dragging; percent is the progress 0..1. */
    public interface Callback {
        void onProgressChanged(WaveformSeekBar seekBar, float percent, boolean fromUser);

        void onStartTrackingTouch(WaveformSeekBar seekBar);

        void onStopTrackingTouch(WaveformSeekBar seekBar);
    }

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] waveform = new int[0];
    private int maxSample = 1;
    private float progress;
    private Callback callback;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(Color.DKGRAY);
        restPaint.setColor(Color.LTGRAY);
    }

    /** Sets the bar heights; animate is accepted for the callers and the bars are shown at once. */
    public void setWaveform(int[] samples, boolean animate) {
        waveform = samples == null ? new int[0] : samples.clone();
        maxSample = 1;
        for (int s : waveform) maxSample = Math.max(maxSample, s);
        invalidate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public float getProgressPercent() {
        return progress;
    }

    public void setProgressInPercentage(float percent) {
        setProgress(percent, false);
    }

    private void setProgress(float percent, boolean fromUser) {
        float p = Math.max(0f, Math.min(1f, percent));
        if (p != progress) {
            progress = p;
            invalidate();
            if (callback != null) callback.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveform.length == 0) return;
        float barWidth = (float) getWidth() / waveform.length;
        float middle = getHeight() / 2f;
        for (int i = 0; i < waveform.length; i++) {
            float half = middle * waveform[i] / maxSample;
            float left = i * barWidth;
            Paint paint = (i + 0.5f) / waveform.length <= progress ? playedPaint : restPaint;
            canvas.drawRect(left + barWidth * 0.15f, middle - half, left + barWidth * 0.85f, middle + half, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (callback != null) callback.onStartTrackingTouch(this);
                setProgress(event.getX() / getWidth(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(event.getX() / getWidth(), true);
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(event.getX() / getWidth(), true);
                if (callback != null) callback.onStopTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) callback.onStopTrackingTouch(this);
                return true;
            default:
                return true;
        }
    }
}
