package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import app.model.Playlist2;
import app.ui.MusicFileStore;

/**
 * Base thread that writes backup files. The constructor copies every list, so the caller can keep
 * changing its own lists while the writes run.
 */
public abstract class PlaylistBackupTask extends Thread{
    public Context context;
    ArrayList<Long> trackIds;
    ArrayList<Long> albumIds;
    ArrayList<Long> playlistIds;
    ArrayList<Playlist2> playlists;
    ArrayList<String> paths;
    ArrayList artists;
    ArrayList queueItems;
    ArrayList settingsItems;
    String trackAndAlbumIdsFile;
    String albumIdsFile;
    String playlistIdsFile;
    String playlistDir;
    String pathsFile;
    String artistsFile;
    String queueFile;
    String settingsFile;
    public PlaylistBackupTask(Context context, String trackAndArtistIdsFile,
                              String albumIdsFile, String playlistIdsFile,
                              String playlistDir, String pathsFile,
                              String artistsFile, String queueFile,
                              String settingsFile,
                              ArrayList<Long> trackIds, ArrayList<Long> albumIds,
                              ArrayList<Long> playlistIds, ArrayList<Playlist2> playlists,
                              ArrayList<String> paths, ArrayList artists,
                              ArrayList queueItems,
                              ArrayList settingsItems){
        this.context = context;
        // The argument trackAndArtistIdsFile is kept in trackAndAlbumIdsFile, which is where
        // saveTrackAndAlbumIds writes track ids.
        this.trackAndAlbumIdsFile = trackAndArtistIdsFile;
        this.albumIdsFile = albumIdsFile;
        this.playlistIdsFile = playlistIdsFile;
        this.playlistDir = playlistDir;
        this.pathsFile = pathsFile;
        this.artistsFile = artistsFile;
        this.queueFile = queueFile;
        this.settingsFile = settingsFile;
        this.trackIds = new ArrayList<Long>();
        this.trackIds.addAll(trackIds);
        this.albumIds = new ArrayList<Long>();
        this.albumIds.addAll(albumIds);
        this.playlistIds = new ArrayList<Long>();
        this.playlistIds.addAll(playlistIds);
        this.playlists = new ArrayList<Playlist2>();
        this.playlists.addAll(playlists);
        this.paths = new ArrayList<String>();
        this.paths.addAll(paths);
        this.artists = new ArrayList();
        this.artists.addAll(artists);
        this.queueItems = new ArrayList();
        this.queueItems.addAll(queueItems);
        this.settingsItems = new ArrayList();
        this.settingsItems.addAll(settingsItems);
    }
    /**
     * Deletes regular files whose names start with "tmp" in music_player under the app files
     * folder. Subfolders are kept. If the folder is missing, listFiles returns null and the catch
     * ends the method quietly.
     */
    public void deleteTempFiles() {
        try {
            String dirPath = context.getFilesDir().getPath() + "/music_player/";
            File dirFile = new File(dirPath);
            File[] fileList = dirFile.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().startsWith("tmp") &&
                        fileList[i].isFile()) {
                    fileList[i].delete();
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * The old file is deleted first, then written again with one id per line and the platform line
     * separator. Errors are swallowed, so callers cannot tell whether the write finished.
     */
    public void savePlaylistIds(){
        try {
            try {
                File f = new File(playlistIdsFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(playlistIdsFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < playlistIds.size(); i++) {
                fr.write(Long.toString(playlistIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    /**
     * Uses the same format as savePlaylistIds, with one path per line.
     */
    public void savePaths(){
        try {
            try {
                File f = new File(pathsFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(pathsFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < paths.size(); i++) {
                fr.write(paths.get(i) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    public void saveQueue(){
        MusicFileStore.writePlayCounts(context, queueItems, queueFile);
    }
    /**
     * Each playlist is written to the path returned by getDescription, with one song id per line.
     */
    public void savePlaylists(){
        try {
            // clear the playlist folder before writing every playlist again
            File dir = new File(playlistDir);
            // Every file in playlistDir is deleted first. A missing folder gives null here, and
            // the catch then skips all writing.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
            // The catch is outside the loop, so the first playlist that fails stops the writing of
            // all later ones.
            for (int i = 0; i < playlists.size(); i++) {
                ArrayList<Long> songIds = playlists.get(i).getSongIds();
                FileWriter fr = new FileWriter(playlists.get(i).getDescription());
                String sep = System.getProperty("line.separator");
                for (int j = 0; j < songIds.size(); j++) {
                    fr.write(Long.toString(songIds.get(j)) + sep);
                }
                fr.flush();
                fr.close();
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Track ids go to trackAndAlbumIdsFile and album ids to albumIdsFile, one per line. If the
     * first file throws, the second is not written.
     */
    public void saveTrackAndAlbumIds(){
        try {
            try {
                File f = new File(trackAndAlbumIdsFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(trackAndAlbumIdsFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < trackIds.size(); i++) {
                fr.write(Long.toString(trackIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
            try {
                File f = new File(albumIdsFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            fr = new FileWriter(albumIdsFile);
            for (int i = 0; i < albumIds.size(); i++) {
                fr.write(Long.toString(albumIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    public void saveArtists(){
        MusicFileStore.writePlayedDates(context, artists, artistsFile);
    }
    public void saveSettings(){
        MusicFileStore.writeEqualizerPresets(context, settingsItems, settingsFile);
    }
}
