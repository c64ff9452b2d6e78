/*
 * Holds one display row for a Song: title and subtitle text, the Song itself, a selection flag,
 * rank, count, a duration in milliseconds and a position. All values come from the constructor and
 * are only read back, and getFormattedDuration turns durationMs into clock text.
 */
package app.model;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TrackRow {


    String title;
    String subtitle;
    Song track;
    boolean selected;
    int rank;
    int count;
    long durationMs;
    int position;

    /**
     * The row keeps its own durationMs rather than reading it from track, so the formatted time is
     * whatever the caller passed here.
     */
    public TrackRow(String title, String subtitle, Song track, boolean selected, int rank, int count, long durationMs, int position) {

        this.title = title;
        this.subtitle = subtitle;
        this.track = track;
        this.selected = selected;
        this.rank = rank;
        this.count = count;
        this.durationMs = durationMs;
        this.position = position;
    }


    public int getCount() {
        return this.count;
    }

    public long getDuration() {
        return this.durationMs;
    }


    public int getPosition() {
        return this.position;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Song getTrack() {
        return this.track;
    }


    public String getFormattedDuration() {
        long duration = this.getDuration();
        String time = "";

        // Exactly 3,600,000 ms prints as 01:00:00, while 3,599,999 ms prints as 59:59. Hours are
        // not wrapped, so 25 hours prints as 25:00:00.
        if (duration >= 3600000) {
            time = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            time = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }
        return time;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
