/*
 * Three steps run in order on the worker thread: file tags, then the app's stored artwork copy,
 * then the edit-store entry. Each has its own try, so a failure in one does not stop the next.
 * Only the first step decides the success flag sent back through the activity's Handler.
 */
package renvania.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import app.model.Album2;
import app.model.Track;

import app.task.AlbumLoadTask;

import app.ui.MusicFileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Background save of one song's edits. With writeToFile set and a positive song id, the file is copied
 * to app storage, tagged with jaudiotagger and copied back through the content resolver, which
 * needs the write grant asked for earlier. The artwork is stored under song_arts/<id> and the
 * edit-store entry is replaced.
 */
class SaveTagsTask extends AlbumLoadTask
{

    /**
     * Used by SaveTagsDoneTask to reach mainService and songId and to finish the screen.
     */
    final ActivityEditTags activity;
    final Handler handler;
    /**
     * Not cancelable and shown by saveTagsToLibrary; SaveTagsDoneTask cancels it.
     */
    final AlertDialog progressDialog;
    /**
     * Handed to mainService.updateTrackInfo once saving ends.
     */
    final Album2 updatedAlbum;
    /**
     * albums is passed straight to the superclass; the only caller shown passes null.
     */
    SaveTagsTask(final ActivityEditTags activity, final Context context, final boolean writeToFile, final Album2 album, final ArrayList<Album2> albums, final Handler handler, final AlertDialog progressDialog, final Album2 updatedAlbum)
    {
        super(context,writeToFile,album,albums);
        this.activity = activity;
        this.handler = handler;
        this.progressDialog = progressDialog;
        this.updatedAlbum = updatedAlbum;
    }

    @Override
    public void run()
    {
        // Stays true when no file write is attempted, e.g. when writeToFile is false or the id is
        // 0 or below.
        boolean success = true;
        try
        {

            String tempFolderPath = context.getFilesDir().getPath() + "/music_player/";
            File tempFile;
            File tempArtFile;
            // A fixed name per extension in the app's files dir, e.g. tmp.flac, overwritten on
            // each save.
            tempFile = new File(tempFolderPath + "tmp." + album.song.getFileExtension());
            tempArtFile = new File(tempFolderPath + "tmp_art.png");
            if(writeToFile)
            {
                // A song with no positive id has a null uri, so the file step is skipped.
                if(album.song.getId() > 0)
                {
                    // Both streams close at the end of this block, before jaudiotagger opens the
                    // temp file.
                    try (OutputStream outputStream = new FileOutputStream(tempFile);
                         InputStream in = context.getContentResolver().openInputStream(album.uri))
                    {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) > 0)
                        {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                    }
                    // Sets jaudiotagger's Android option before the read, as every other tag read
                    // in these files does.
                    TagOptionSingleton.getInstance().setAndroid(true);
                    AudioFile audioFile = AudioFileIO.read(tempFile);
                    Tag tag = audioFile.getTagOrCreateAndSetDefault();
                    // okClicked has already rejected empty fields and non-digit track or year
                    // text. Lyrics are kept only in the edit store and are not written to the
                    // file.
                    tag.setField(FieldKey.TITLE, album.title);//Title
                    tag.setField(FieldKey.ALBUM, album.albumName);//Album
                    tag.setField(FieldKey.ARTIST, album.artist);//Artist
                    tag.setField(FieldKey.TRACK, album.trackNumber);//Track
                    tag.setField(FieldKey.YEAR, album.year);//Year
                    tag.setField(FieldKey.GENRE, album.genre);//Genre
                    tag.setField(FieldKey.COMPOSER, album.composer);//Composer
                    tag.setField(FieldKey.ALBUM_ARTIST, album.albumArtist);//Album artist
                    try
                    {
                        if (album.artwork != null)
                        {
                            FileOutputStream fileOutputStream = new FileOutputStream(tempArtFile);
                            try
                            {
                                // Encoded as JPEG at quality 90 into tmp_art.png, then read back
                                // by ArtworkFactory as the picture to embed.
                                album.artwork.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                fileOutputStream.flush();
                            } finally
                            {
                                fileOutputStream.close();
                            }
                            Artwork artwork = ArtworkFactory.createArtworkFromFile(tempArtFile);
                            try
                            {
                                // Removing the old picture first makes the new one replace it
                                // instead of being added as a second picture. A failed delete is
                                // ignored.
                                tag.deleteArtworkField();
                            } catch (Exception E)
                            {
                            }
                            // Any failure in this artwork block is swallowed, and the text tags
                            // are still written below.
                            tag.addField(artwork);
                        }
                    } catch (Exception E)
                    {
                    }
                    audioFile.setTag(tag);
                    // Writes into the temp copy; the song itself changes only when the copy is
                    // streamed back.
                    AudioFileIO.write(audioFile);
                    // "wt" truncates the song before writing, which needs the write consent
                    // granted earlier.
                    try (InputStream inputStream = new FileInputStream(tempFile);
                         OutputStream fileOutputStream = context.getContentResolver().openOutputStream(album.uri, "wt"))
                    {
                        byte[] buff = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buff)) > 0)
                        {
                            fileOutputStream.write(buff, 0, len);
                        }
                        fileOutputStream.flush();
                    }
                }
            }
        } catch (Exception e)
        {
            // Set by any throw in the file step, including a refused write through the content
            // Uri.
            success = false;
        }
        try
        {
            // Runs even if the file step failed or was skipped, so the app keeps its own picture
            // copy either way.
            if(album.artwork != null)
            {
                String artworkFolderPath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                // Named by song id, e.g. song_arts/42 or song_arts/-5 for a song without a
                // MediaStore id; an existing file is overwritten.
                File artworkFile = new File(artworkFolderPath + Long.toString(album.song.getId()));
                FileOutputStream fileOutputStream = new FileOutputStream(artworkFile);
                try
                {
                    album.artwork.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                } finally
                {
                    fileOutputStream.close();
                }
            }
        } catch (Exception E)
        {
        }
        try
        {
            // Removes only the first entry with this id, then appends the new one, so the song's
            // entry moves to the end of the list.
            ArrayList<Track> tracks = MusicFileStore.readEditTags(context);
            for (int i = 0; i < tracks.size(); i++)
            {
                if (tracks.get(i).getId() == album.song.getId())
                {
                    tracks.remove(i);
                    break;
                }
            }
            tracks.add(new Track(album.song.getId(), album.title,album.artist,album.composer,album.albumArtist,album.albumName,album.trackNumber,album.genre,album.year,album.lyrics));
            MusicFileStore.writeEditTags(context, tracks);
        } catch (Exception E)
        {}
        // False only when the file step threw; the artwork and edit-store steps above don't change it.
        handler.post(new SaveTagsDoneTask(this,success));
    }
}
