/*
 * Collects Song items under an id, label and tag, and keeps a parallel record of distinct albums
 * for counting. addItem appends every item. Only when containsEntry finds no matching album does
 * it add the album name to uniqueNames and an Album to entries, so those two lists stay the same
 * length. The min, max and duration methods scan items on each call, and getFormattedDuration
 * builds its text from getTotalDuration.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LabeledSession {

    long id;
    String label;
    String tag;
    ArrayList items;
    ArrayList uniqueNames;
    ArrayList entries;


    public LabeledSession(long id, String label, String tag) {
        this.id = id;
        this.label = label;
        this.tag = tag;
        items = new ArrayList();
        uniqueNames = new ArrayList();
        entries = new ArrayList();
    }

    /**
     * useArtist is read on each call, so a session should be filled with one consistent value. Two
     * songs with the same album name but different artists count as one album when it is false and
     * as two when it is true.
     */
    public void addItem(Song item, boolean useArtist) {
        this.items.add(item);

        if (!this.containsEntry(item.getAlbum(), item.getArtistNames(), useArtist)) {
            uniqueNames.add(item.getAlbum());
            // New entries get id 0; containsEntry uses only their name and artist.
            entries.add(new Album(0, item.getAlbum(), item.getArtistNames()));
        }
    }

    public long getId() {
        return id;
    }

    public int getUniqueCount() {
        return this.uniqueNames.size();
    }

    public long getMaxTime() {
        // Seeded from the first item, so an empty session throws IndexOutOfBoundsException. This
        // also applies to getMaxYear, getMinTime and getMinYear.
        long max = ((Song) this.items.get(0)).getDateAdded();
        for (int i = 0; i < this.items.size(); i++) {
            if (((Song) this.items.get(i)).getDateAdded() > max) {
                max = ((Song) this.items.get(i)).getDateAdded();
            }
        }
        return max;
    }

    public int getMaxYear() {
        int max = ((Song) this.items.get(0)).getYear();
        for (int i = 0; i < this.items.size(); i++) {
            if (((Song) this.items.get(i)).getYear() > max) {
                max = ((Song) this.items.get(i)).getYear();
            }
        }
        return max;
    }

    public String getName() {
        return this.label;
    }

    public long getMinTime() {
        long min = ((Song) this.items.get(0)).getDateAdded();
        for (int i = 0; i < this.items.size(); i++) {
            if (((Song) this.items.get(i)).getDateAdded() < min) {
                min = ((Song) this.items.get(i)).getDateAdded();
            }
        }
        return min;
    }

    public int getMinYear() {
        int min = ((Song) this.items.get(0)).getYear();
        for (int i = 0; i < this.items.size(); i++) {
            if (((Song) this.items.get(i)).getYear() < min) {
                min = ((Song) this.items.get(i)).getYear();
            }
        }
        return min;
    }

    public String getTag() {
        return this.tag;
    }

    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Sums getDuration over all items and returns 0 for an empty session; getFormattedDuration
     * treats this total as milliseconds.
     */
    public long getTotalDuration() {
        long duration = 0;
        for (int i = 0; i < this.items.size(); i++) {
            duration += ((Song) this.items.get(i)).getDuration();
        }
        return duration;
    }


    public String getFormattedDuration() {

        long duration = this.getTotalDuration();
        String time = "";

        // 3,725,000 ms reaches the hour branch and gives 01:02:05 (1 hour, 62 % 60 = 2 minutes,
        // 3725 % 60 = 5 seconds); 125,000 ms gives 02:05.
        if (duration >= 3600000) {
            time = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            // Minutes here cannot exceed 59 because the total is under an hour, and the digits
            // follow Locale.getDefault().
            time = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }
        return time;
    }


    // Matches on the name alone, or on name and artist when useArtist is set.
    public boolean containsEntry(String key, String value, boolean useArtist) {

        // key.equals throws NullPointerException if key is null; value is dereferenced only after
        // a name has matched.
        if (useArtist) {
            for (int i = 0; i < this.entries.size(); i++) {
                if (key.equals(((Album) this.entries.get(i)).getName()) &&
                        value.equals(((Album) this.entries.get(i)).getArtist())) {
                    return true;
                }
            }
            return false;
        } else {
            for (int i = 0; i < this.entries.size(); i++) {
                if (key.equals(((Album) this.entries.get(i)).getName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
