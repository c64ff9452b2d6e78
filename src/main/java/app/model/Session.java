/*
 * Groups Song items under an id and label and tracks the distinct albums among them. addItem
 * always appends the song. It adds the album name to uniqueNames and an Album to entries only when
 * containsEntry reports no match, so both lists grow together and getUniqueCount counts distinct
 * albums. The genre, min, max and duration methods read items on every call, and
 * getFormattedDuration renders getTotalDuration.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Session {

    long id;
    String label;
    ArrayList items;
    ArrayList uniqueNames;
    ArrayList entries;


    public Session(long id, String label) {
        this.id = id;
        this.label = label;
        items = new ArrayList();
        uniqueNames = new ArrayList();
        entries = new ArrayList();
    }

    /**
     * The match rule depends on the useArtist passed at each call: with false, an album name
     * shared by two artists counts once, and with true it counts twice.
     */
    public void addItem(Song item, boolean useArtist) {
        this.items.add(item);

        if (!this.containsEntry(item.getAlbum(), item.getArtistNames(), useArtist)) {
            uniqueNames.add(item.getAlbum());
            // The Album id is 0 here; containsEntry compares only name and artist.
            entries.add(new Album(0, item.getAlbum(), item.getArtistNames()));
        }
    }

    public long getId() {
        return id;
    }

    public int getUniqueCount() {
        return this.uniqueNames.size();
    }

    /**
     * Returns the genre of the earliest added item. Like the min and max methods, it throws
     * IndexOutOfBoundsException when no item has been added.
     */
    public String getFirstGenre() {
        return ((Song) this.items.get(0)).getGenre();
    }

    public long getMaxTime() {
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

    public String getName() {
        return this.label;
    }

    /**
     * Returns 0 when items is empty; getFormattedDuration reads the total as milliseconds.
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

        // Totals of at least one hour print as HH:MM:SS and the rest as MM:SS, so 3,725,000 ms
        // gives 01:02:05 and 125,000 ms gives 02:05. Digits follow Locale.getDefault().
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

        // A null key throws NullPointerException from key.equals; value is dereferenced only once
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
