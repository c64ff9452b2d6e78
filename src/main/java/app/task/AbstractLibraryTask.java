package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Track;
import app.model.TrackMetadata;

/**
 * Worker thread base for library tasks. artists and albums are not set here, so they must be
 * assigned before any find method runs.
 */
public abstract class AbstractLibraryTask extends Thread{
    public boolean enabled;
    public Context context;
    public volatile boolean cancelled = false;
    public ArrayList<Track> artists;
    public ArrayList<TrackMetadata> albums;
    public ArrayList paths;
    /**
     * paths gets a copy of filePaths, so later changes to the caller's list are not seen.
     */
    public AbstractLibraryTask(Context context, boolean useAlbumArt, ArrayList filePaths){
        this.context = context;
        this.enabled = useAlbumArt;
        this.paths = new ArrayList();
        this.paths.addAll(filePaths);
    }
    /**
     * Linear search by exact title. Returns the first match, or null when none matches.
     */
    public TrackMetadata findAlbumByName(String albumName) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getTitle().equals(albumName)) {
                return albums.get(i);
            }
        }
        return null;
    }
    public TrackMetadata findAlbumById(long albumId) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getId() == albumId) {
                return albums.get(i);
            }
        }
        return null;
    }
    public Track findArtistById(long artistId) {
        for (int i = 0; i < artists.size(); i++) {
            if (artists.get(i).getId() == artistId) {
                return artists.get(i);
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
