/*
 * STAND-IN for the LrcView library's lyric line (com.lauzy.freedom.library), which no Maven
 * registry serves: one timed line of synced lyrics, its start time in milliseconds and its text.
 */
package com.lauzy.freedom.library;

public class Lrc {

    private long time;
    private String text;

    public Lrc() {
    }

    public Lrc(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
