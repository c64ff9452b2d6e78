package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Track;
import app.model.TrackMetadata;

/**
 * Worker thread base for library tasks. editedTags and originalTags are not set here, so they must be
 * assigned before any find method runs.
 */
public abstract class AbstractLibraryTask extends Thread{
    public boolean restoreInFile;
    public Context context;
    public volatile boolean cancelled = false;
    public ArrayList<Track> editedTags;
    public ArrayList<TrackMetadata> originalTags;
    public ArrayList songs;
    /**
     * songs gets a copy of the given list, so later changes to the caller's list are not seen.
     */
    public AbstractLibraryTask(Context context, boolean restoreInFile, ArrayList songs){
        this.context = context;
        this.restoreInFile = restoreInFile;
        this.songs = new ArrayList();
        this.songs.addAll(songs);
    }
    /**
     * Linear search by exact file path. Returns the first match, or null when none matches.
     */
    public TrackMetadata findOriginalTagsByPath(String path) {
        for (int i = 0; i < originalTags.size(); i++) {
            if (originalTags.get(i).getFilePath().equals(path)) {
                return originalTags.get(i);
            }
        }
        return null;
    }
    public TrackMetadata findOriginalTagsById(long songId) {
        for (int i = 0; i < originalTags.size(); i++) {
            if (originalTags.get(i).getId() == songId) {
                return originalTags.get(i);
            }
        }
        return null;
    }
    public Track findEditedTagsById(long songId) {
        for (int i = 0; i < editedTags.size(); i++) {
            if (editedTags.get(i).getId() == songId) {
                return editedTags.get(i);
            }
        }
        return null;
    }
    /**
     * Only sets the flag. The running thread has to check cancelled itself to stop.
     */
    public void cancel(){
        this.cancelled = true;
    }
}
