/*
 * Finds audio files on storage and turns them into Song objects on a worker thread. scanDirectory
 * walks folders recursively and collects absolute paths by file extension. containsSong and
 * hasSongMetadata report whether a path, or its title and artist, already matches an entry in
 * songs, and readSongInfo reads one file's tags into a new Song. Tags come from jaudiotagger when
 * useTagLibrary is set and from Android's MediaMetadataRetriever otherwise. songs is a private
 * copy made in the constructor, and cancel sets a volatile flag that scanDirectory checks on each
 * directory it enters.
 */
package app.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.MainService;

import app.model.Song;
import app.ui.MediaUtils;

public abstract class MediaScanTask extends Thread{
    public boolean deep;
    public boolean useTagLibrary;
    public Context context;
    public ArrayList<Song> songs;
    public ArrayList foundSongs;
    public volatile boolean cancelled = false;
    /**
     * Copies songs so lookups run against a snapshot that the caller's later edits do not change.
     */
    public MediaScanTask(Context context, ArrayList<Song> songs, boolean usesDeepScan, boolean usesTagLibrary){
        this.context = context;
        this.deep = usesDeepScan;
        this.useTagLibrary = usesTagLibrary;
        this.songs = new ArrayList<Song>();
        this.songs.addAll(songs);
    }
    /**
     * Linear search by exact, case-sensitive path, returning the first match or null.
     */
    public Song findSongByPath(String path) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getFilePath().equals(path)) {
                return songs.get(i);
            }
        }
        return null;
    }
    /**
     * Title and artist must both be exactly equal, so a null title or artist read from a file
     * never matches an entry with non-null fields, since equals(null) is false.
     */
    public Song findSongByTitleAndArtist(String title, String artist) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getTitle().equals(title) &&
                    songs.get(i).getArtistNames().equals(artist)) {
                return songs.get(i);
            }
        }
        return null;
    }
    /**
     * Matching is case-sensitive, so callers pass a lower-cased name, as scanDirectory does. A
     * null path throws inside and gives false.
     */
    public boolean isAudioFile(String path) {
        try {
            return path.endsWith(".mp3") || path.endsWith(".m4a") ||
                    path.endsWith(".aac") || path.endsWith(".flac") ||
                    path.endsWith(".ogg") || path.endsWith(".wav") ||
                    path.endsWith(".amr") || path.endsWith(".wma");
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * True when findSongByPath finds the exact path in songs.
     */
    public boolean containsSong(String filePath) {
        try {
            Song s = findSongByPath(filePath);
            if (s == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            // a failed lookup counts as already known
            return true;
        }
    }
    /**
     * Reads only title and artist from the file and looks that pair up in songs. True means a song
     * with exactly that pair is already known.
     */
    public boolean hasSongMetadata(String filePath) {
        try {
            String title = null;
            String artist = null;
            if (useTagLibrary) {
                AudioFile af = null;
                File file = new File(filePath);
                // Sets jaudiotagger's Android option on its shared singleton before reading, as
                // readSongInfo also does.
                TagOptionSingleton.getInstance().setAndroid(true);
                af = AudioFileIO.read(file);
                Tag tag = af.getTagOrCreateAndSetDefault();
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
            } else {
                MediaMetadataRetriever retriever =
                        new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    title = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_TITLE);
                    artist = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_ARTIST);
                } finally {
                    // Closed in finally so the retriever is released even when setDataSource or
                    // extraction throws.
                    retriever.close();
                }
            }
            Song s = findSongByTitleAndArtist(title, artist);
            if (s == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            // unreadable files count as already known
            return true;
        }
    }
    /**
     * Builds a new Song from the file's tags, or returns null when any failure happens outside the
     * inner track and year parsers.
     */
    public Song readSongInfo(String filePath) {
        Song song = null;
        try {
            // The id is the negative of the current time in milliseconds, so a creationDate of
            // 5000 gives id -5000. creationDate / 1000 is later passed on in seconds.
            long albumId = -1;
            long creationDate = System.currentTimeMillis();
            long id = -1 * creationDate;
            long trackNumber = 0;
            long length = 0;
            long genreId = -1;
            long year = 0;
            String title = null;
            String album = null;
            String artist = null;
            String composer = null;
            String albumArtist = null;
            String genre = null;
            if (useTagLibrary) {
                TagOptionSingleton.getInstance().setAndroid(true);
                AudioFile af = AudioFileIO.read(new File(filePath));
                Tag tag = af.getTagOrCreateAndSetDefault();
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
                composer = tag.getFirst(FieldKey.COMPOSER);
                albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                genre = tag.getFirst(FieldKey.GENRE);
                // A track tag that is empty or not a plain integer, such as "3/12", makes
                // parseLong throw and leaves trackNumber at 0. The year parse below behaves the
                // same way.
                try {
                    trackNumber = Long.parseLong(tag.getFirst(FieldKey.TRACK));
                } catch (Exception ex) {
                }
                year = 0;
                try {
                    year = Long.parseLong(tag.getFirst(FieldKey.YEAR));
                } catch (Exception ex) {
                }
                // The audio header gives whole seconds, which are turned into milliseconds, so 215
                // becomes 215000.
                length = 1000L * af.getAudioHeader().getTrackLength();
            } else {
                MediaMetadataRetriever retriever =
                        new MediaMetadataRetriever();
                try {
                retriever.setDataSource(filePath);
                title = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_ARTIST);
                album = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_ALBUM);
                composer = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                albumArtist = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                genre = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_GENRE);
                try {
                    trackNumber = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                } catch (Exception ex) {
                }
                year = 0;
                try {
                    year = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_YEAR));
                } catch (Exception ex) {
                }
                // Unlike track and year, this parse has no inner catch, so a missing or
                // non-numeric duration makes the whole method return null.
                length = Long.parseLong(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    retriever.close();
                }
            }
            // A blank or missing title falls back to the file name from MediaUtils.getFileName.
            // The other blank text fields below fall back to the unknown string resource.
            if (title == null || title.trim().isEmpty()) {
                title = MediaUtils.getFileName(filePath);
            }
            if (artist == null || artist.trim().isEmpty()) {
                artist = context.getString(R.string.unknown);
            }
            if (composer == null || composer.trim().isEmpty()) {
                composer = context.getString(R.string.unknown);
            }
            if (albumArtist == null || albumArtist.trim().isEmpty()) {
                albumArtist = context.getString(R.string.unknown);
            }
            if (album == null || album.trim().isEmpty()) {
                album = context.getString(R.string.unknown);
            }
            if (genre == null || genre.trim().isEmpty()) {
                genre = context.getString(R.string.unknown);
            }
            // All text fields are trimmed, and the track number and year are narrowed to int by
            // casts.
            song = new Song(id, title.trim(), artist.trim(), composer.trim(),
                    albumArtist.trim(), album.trim(), albumId, length,
                    filePath, creationDate / 1000, (int) trackNumber,
                    0, genreId, genre.trim(),
                    "", (int) year);
        } catch (Exception ex) {
            song = null;
        }
        return song;
    }
    /**
     * Depth-first walk that appends to paths. The cancelled check at entry stops descent into any
     * further directory.
     */
    public void scanDirectory(File directory, ArrayList<String> paths) {
        try {
            if (cancelled){
                return;
            }
            // listFiles returns null for a missing or unreadable directory. The resulting
            // exception is caught below and the directory is skipped silently, as is the rest of
            // the loop whenever any entry throws.
            File[] fileList = directory.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Hidden directories are skipped, but hidden files are still tested by extension.
                // The name is lower-cased, so "Track.MP3" matches.
                if (fileList[i].isDirectory() && !fileList[i].isHidden()) {
                    scanDirectory(fileList[i], paths);
                } else if (isAudioFile(fileList[i].getName().toLowerCase())) {
                    paths.add(fileList[i].getAbsolutePath());
                }
                // The progress update needs context to be a MainService. Otherwise the cast throws
                // and is ignored, so the scan goes on.
                try {
                    ((MainService) context).setScanProgressText(context.getString(R.string.scanning) + fileList[i].getAbsolutePath());
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Sets the volatile flag read by scanDirectory.
     */
    public void cancel(){
        this.cancelled = true;
    }
}
