/*
 * Summarises a group of Song items under an id and label: how many there are, how many distinct
 * albums, the earliest and latest date added and year, and the total duration. addItem stores
 * every song. It records the album in uniqueNames and entries only when containsEntry finds no
 * match, which keeps those lists equal in length, so getUniqueCount is the number of distinct
 * albums. Each statistic is recomputed by scanning items on every call.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SessionStats {

    long id;
    String label;
    ArrayList items;
    ArrayList uniqueNames;
    ArrayList entries;


    public SessionStats(long id, String label) {
        this.id = id;
        this.label = label;
        items = new ArrayList();
        uniqueNames = new ArrayList();
        entries = new ArrayList();
    }

    /**
     * useArtist is applied per call, so passing false for one song and true for another mixes the
     * two matching rules in one instance. With false, an album name shared by two artists is
     * counted once; with true, twice.
     */
    public void addItem(Song item, boolean useArtist) {
        this.items.add(item);

        if (!this.containsEntry(item.getAlbum(), item.getArtistNames(), useArtist)) {
            uniqueNames.add(item.getAlbum());
            // The Album gets id 0; only its name and artist matter to containsEntry.
            entries.add(new Album(0, item.getAlbum(), item.getArtistNames()));
        }
    }

    public int getUniqueCount() {
        return this.uniqueNames.size();
    }

    public long getId() {
        return id;
    }

    public long getMaxTime() {
        // The first item seeds the result, so an empty list throws IndexOutOfBoundsException. The
        // min and year methods behave the same way.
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

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * An empty session sums to 0 here, unlike the min and max methods.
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

        // 3,600,000 ms is one hour. At or above it the text is HH:MM:SS, so 3,725,000 ms gives
        // 01:02:05. Below it the text is MM:SS, so 125,000 ms gives 02:05, with minutes never
        // above 59. Digits follow Locale.getDefault().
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


    // Matches on the name alone, or on name and artist when useArtist is set.
    public boolean containsEntry(String key, String value, boolean useArtist) {

        // A null key throws NullPointerException. value is dereferenced only after a name match,
        // so it may be null when no names match.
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
