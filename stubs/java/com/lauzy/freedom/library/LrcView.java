/*
 * STAND-IN for the LrcView library (com.lauzy.freedom.library), which no Maven registry serves.
 * Shows timed lyric lines (a list of Lrc, sorted by time) one under another, with the line of
 * the current playback time highlighted and scrolled to the middle; updateTime(ms) moves it
 * along. With no lines it shows the empty-content text instead.
 */
package com.lauzy.freedom.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Lrc> lines = new ArrayList<>();
    private String emptyContent = "";
    private int currentLine;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = 16 * getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(size);
        normalPaint.setColor(Color.GRAY);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(size);
        currentPaint.setColor(Color.BLACK);
    }

    /** Replaces the lines; null or an empty list shows the empty content. */
    public void setLrcData(List<Lrc> data) {
        lines.clear();
        if (data != null) lines.addAll(data);
        currentLine = 0;
        invalidate();
    }

    public void setEmptyContent(String text) {
        emptyContent = text == null ? "" : text;
        invalidate();
    }

    public void setLrcTextSize(float size) {
        normalPaint.setTextSize(size);
        currentPaint.setTextSize(size);
        invalidate();
    }

    /** The line shown as current: the last one whose time is not after the given time. */
    public int getCurrentLine() {
        return currentLine;
    }

    /** Moves the highlight to the line playing at time (milliseconds). */
    public void updateTime(long time) {
        int line = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getTime() <= time) line = i;
            else break;
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float lineHeight = normalPaint.getTextSize() * 2f;
        float middle = getHeight() / 2f;
        if (lines.isEmpty()) {
            canvas.drawText(emptyContent, x, middle, currentPaint);
            return;
        }
        // The current line sits in the middle; the others follow it up and down.
        for (int i = 0; i < lines.size(); i++) {
            float y = middle + (i - currentLine) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) continue;
            String text = lines.get(i).getText();
            canvas.drawText(text == null ? "" : text, x, y, i == currentLine ? currentPaint : normalPaint);
        }
    }
}
