/*
 * Writes the player's saved lists to disk on a worker thread. The constructor copies every list it
 * receives, so each save method writes the snapshot taken at construction while the caller goes on
 * changing its own lists. Favorites, excluded folders, queues and playlists are plain text with
 * one value per line, each ended by the platform line separator. Recently played, most played and
 * equalizer presets are written by MusicFileStore. Each save method stands alone and swallows its
 * own exceptions, so one failing file does not stop the others.
 */
package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import app.model.Playlist2;
import app.ui.MusicFileStore;

public abstract class PlaylistBackupTask extends Thread{
    public Context context;
    /**
     * These package-private fields hold the copied data and the destination paths, and only
     * context is public.
     */
    ArrayList<Long> shuffleQueueIds;
    ArrayList<Long> unshuffleQueueIds;
    ArrayList<Long> favoriteIds;
    ArrayList<Playlist2> playlists;
    ArrayList<String> excludedFolders;
    ArrayList recentlyPlayed;
    ArrayList mostPlayed;
    ArrayList savedPresets;
    String shuffleQueueFile;
    String unshuffleQueueFile;
    String favoritesFile;
    String playlistDir;
    String excludedFoldersFile;
    String recentlyPlayedFile;
    String mostPlayedFile;
    String savedPresetsFile;
    public PlaylistBackupTask(Context context, String shuffleQueueFile,
                              String unshuffleQueueFile, String favoritesFile,
                              String playlistDir, String excludedFoldersFile,
                              String recentlyPlayedFile, String mostPlayedFile,
                              String savedPresetsFile,
                              ArrayList<Long> shuffleQueueIds, ArrayList<Long> unshuffleQueueIds,
                              ArrayList<Long> favoriteIds, ArrayList<Playlist2> playlists,
                              ArrayList<String> excludedFolders, ArrayList recentlyPlayed,
                              ArrayList mostPlayed,
                              ArrayList savedPresets){
        this.context = context;
        this.shuffleQueueFile = shuffleQueueFile;
        this.unshuffleQueueFile = unshuffleQueueFile;
        this.favoritesFile = favoritesFile;
        this.playlistDir = playlistDir;
        this.excludedFoldersFile = excludedFoldersFile;
        this.recentlyPlayedFile = recentlyPlayedFile;
        this.mostPlayedFile = mostPlayedFile;
        this.savedPresetsFile = savedPresetsFile;
        // Each list is copied into a new ArrayList, so a null argument makes addAll throw and the
        // task is never built.
        this.shuffleQueueIds = new ArrayList<Long>();
        this.shuffleQueueIds.addAll(shuffleQueueIds);
        this.unshuffleQueueIds = new ArrayList<Long>();
        this.unshuffleQueueIds.addAll(unshuffleQueueIds);
        this.favoriteIds = new ArrayList<Long>();
        this.favoriteIds.addAll(favoriteIds);
        this.playlists = new ArrayList<Playlist2>();
        this.playlists.addAll(playlists);
        this.excludedFolders = new ArrayList<String>();
        this.excludedFolders.addAll(excludedFolders);
        this.recentlyPlayed = new ArrayList();
        this.recentlyPlayed.addAll(recentlyPlayed);
        this.mostPlayed = new ArrayList();
        this.mostPlayed.addAll(mostPlayed);
        this.savedPresets = new ArrayList();
        this.savedPresets.addAll(savedPresets);
    }
    /**
     * Deletes regular files whose names start with "tmp" in the music_player folder under the app
     * files directory, and leaves subfolders alone. A missing folder makes listFiles return null,
     * and the resulting exception is caught, so nothing happens.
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
     * Writes one favorite id per line and replaces any earlier file, so ids 12 and 40 give "12",
     * separator, "40", separator. An empty list leaves an empty file.
     */
    public void saveFavoriteIds(){
        try {
            try {
                File f = new File(favoritesFile);
                // A failed delete is ignored, because the FileWriter below creates the file anew
                // either way.
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(favoritesFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < favoriteIds.size(); i++) {
                fr.write(Long.toString(favoriteIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    /**
     * Uses the same format as saveFavoriteIds, with one folder per line.
     */
    public void saveExcludedFolders(){
        try {
            try {
                File f = new File(excludedFoldersFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(excludedFoldersFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < excludedFolders.size(); i++) {
                fr.write(excludedFolders.get(i) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    /**
     * Formatting and file handling are left to MusicFileStore.writePlayCounts.
     */
    public void saveMostPlayed(){
        MusicFileStore.writePlayCounts(context, mostPlayed, mostPlayedFile);
    }
    /**
     * Each playlist is written to the path returned by its getDescription, one song id per line.
     */
    public void savePlaylists(){
        try {
            // clear the playlist folder before writing every playlist again
            File dir = new File(playlistDir);
            // A missing playlistDir makes listFiles return null and the loop throw, so no playlist
            // is written. A playlist that fails also stops the ones after it, since one try covers
            // both loops.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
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
     * Shuffle queue ids go to shuffleQueueFile and unshuffle queue ids to unshuffleQueueFile, one per line. If the
     * first file throws, the second is not written.
     */
    public void saveQueues(){
        try {
            try {
                File f = new File(shuffleQueueFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            FileWriter fr = new FileWriter(shuffleQueueFile);
            String sep = System.getProperty("line.separator");
            for (int i = 0; i < shuffleQueueIds.size(); i++) {
                fr.write(Long.toString(shuffleQueueIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
            try {
                File f = new File(unshuffleQueueFile);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
            // Reuses fr and sep from the shuffle file, and an empty unshuffle list still recreates
            // the file, empty.
            fr = new FileWriter(unshuffleQueueFile);
            for (int i = 0; i < unshuffleQueueIds.size(); i++) {
                fr.write(Long.toString(unshuffleQueueIds.get(i)) + sep);
            }
            fr.flush();
            fr.close();
        } catch (Exception ex) {
        }
    }
    /**
     * Delegates to MusicFileStore.writePlayedDates with the copied list.
     */
    public void saveRecentlyPlayed(){
        MusicFileStore.writePlayedDates(context, recentlyPlayed, recentlyPlayedFile);
    }
    /**
     * Delegates to MusicFileStore.writeEqualizerPresets with the copied presets.
     */
    public void savePresets(){
        MusicFileStore.writeEqualizerPresets(context, savedPresets, savedPresetsFile);
    }
}
