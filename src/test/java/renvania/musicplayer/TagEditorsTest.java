/*
 * Drives the tag-editing screens as a user would. Each test opens a screen with the extras its
 * caller sends, fills fields, taps OK or Yes, grants the media store's write request, then waits
 * for the screen to finish itself. Checks then read each audio file's tags with jaudiotagger and
 * the library's Song objects, often after a reload, so the values must come from the edit store
 * rather than the stale media store. Failure tests delete a file before OK and only require that
 * no success toast appears. The order is okClicked, then yes() where a confirmation is shown, then
 * MediaStoreProvider.allow, then waitFor.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.model.Song;
import app.model.Track;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;
import stubs.MediaStoreProvider;

/** Jobs of the tag editors, find and replace, import and restore of tags. */
public class TagEditorsTest extends ProgramTest {

    /**
     * Before the edit, the test expects Bravo to read artist "Ben & Ann", composer Dora, album
     * artist Ann, album "First Album" and genre Rock.
     */
    @Test
    public void editOneSongSavesTagsAndCoverToFileAndEditStore() throws Exception {
        // song() finds Bravo by title, and its id goes to the screen as "sent_song_id".
        Song bravo = song("Bravo");
        ActivityEditTags screen = start(ActivityEditTags.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class).putExtra("sent_song_id", bravo.getId()));
        // each box shows its own field: artist text, composer, album artist
        assertEquals("Ben & Ann", text(screen, R.id.song_artist));
        assertEquals("Dora", text(screen, R.id.song_composer));
        assertEquals("Ann", text(screen, R.id.song_album_artist));
        assertEquals("First Album", text(screen, R.id.song_album));
        assertEquals("Rock", text(screen, R.id.song_genre));

        // Every editable field is replaced. Year 2005 is also checked as an int in the library,
        // and track number and lyrics only after the reload.
        type(screen, R.id.song_artist, "Anna");
        type(screen, R.id.song_composer, "Cole");
        type(screen, R.id.song_album_artist, "Abe");
        type(screen, R.id.song_album, "New Album");
        type(screen, R.id.song_genre, "Pop");
        type(screen, R.id.song_year, "2005");
        type(screen, R.id.song_track_number, "7");
        type(screen, R.id.song_lyrics, "La la");
        // a file that is no image is refused with an error, not taken as an empty picture
        pickImage(screen, notAnImage());
        assertEquals(screen.getString(R.string.error_opening_image), ShadowToast.getTextOfLatestToast());
        // With no file given, pickImage uses cover(), a real PNG, so the file's first artwork
        // checked below is not null.
        pickImage(screen);
        ((CheckBox) screen.findViewById(R.id.check_box_edit_file_also)).setChecked(true);
        // OK asks the media store for write access to the file; the user allows it
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        // waitFor fails the test if the screen has not finished after its polling rounds.
        waitFor(screen);
        assertEquals(screen.getString(R.string.edited_tags_successfully), ShadowToast.getTextOfLatestToast());
        // the library shows the edit at once (MainService.updateTrackInfo)
        assertFields(song("Bravo"), "Anna", "Cole", "Abe", "New Album", "Pop", 2005);

        // Reading the file directly, not through the app, proves the file itself was rewritten.
        // Year and track come back as the strings stored in the tag.
        Tag tag = AudioFileIO.read(new File(bravo.getFilePath())).getTag();
        assertEquals("Anna", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Cole", tag.getFirst(FieldKey.COMPOSER));
        assertEquals("Abe", tag.getFirst(FieldKey.ALBUM_ARTIST));
        assertEquals("New Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Pop", tag.getFirst(FieldKey.GENRE));
        assertEquals("2005", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        assertNotNull(tag.getFirstArtwork());

        // the media store still has the old tags: a reload shows the edit through the edit store
        reload();
        assertFields(song("Bravo"), "Anna", "Cole", "Abe", "New Album", "Pop", 2005);
        // Track number and lyrics are not part of assertFields, so they are checked on their own
        // after the reload.
        assertEquals(7, song("Bravo").getTrackNumber());
        assertEquals("La la", song("Bravo").getLyrics());
    }

    @Test
    public void editOneSongWhoseFileCannotBeWrittenShowsNoSuccessButKeepsTheEdit() throws Exception {
        Song bravo = song("Bravo");
        ActivityEditTags screen = start(ActivityEditTags.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class).putExtra("sent_song_id", bravo.getId()));
        type(screen, R.id.song_artist, "Anna");
        ((CheckBox) screen.findViewById(R.id.check_box_edit_file_also)).setChecked(true);
        // the file is gone (card taken out) after the library was read: the file step fails
        assertTrue(new File(bravo.getFilePath()).delete());
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        // Only the absence of the success toast is required; the text shown instead is left open.
        assertFalse(screen.getString(R.string.edited_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // the app's own edit is still stored and shown
        assertEquals("Anna", song("Bravo").getArtistNames());
        // The edit store holds exactly one entry, for Bravo, with the new artist, although the
        // file write failed.
        ArrayList<Track> edits = MusicFileStore.readEditTags(screen);
        assertEquals(1, edits.size());
        assertEquals("Anna", edits.get(0).getArtist());
    }

    @Test
    public void restoreOneSongWhoseFileCannotBeWrittenShowsNoSuccess() throws Exception {
        Song bravo = song("Bravo");
        ActivityEditTags screen = start(ActivityEditTags.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class).putExtra("sent_song_id", bravo.getId()));
        // The restore checkbox lives in the dialog this call opens, not in the screen, so it is
        // looked up on the latest dialog.
        screen.restoreTagsClicked(null);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.check_box_restore_tags_in_file_also)).setChecked(true);
        assertTrue(new File(bravo.getFilePath()).delete());
        yes();
        MediaStoreProvider.allow(screen);
        // Instead of waitFor, the test joins restoreTagsTask, then Host.idle() runs what the task
        // posted back, such as the toast.
        screen.restoreTagsTask.join();
        Host.idle();
        assertFalse(screen.getString(R.string.restored_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameArtistAcrossSongs() throws Exception {
        // as ActivityAllArtists.renameArtist("Ann") hands the artist's songs over
        service.setTracksToEdit(service.songsToIds(service.getArtistSongs("Ann")));
        // ActivityEditTags2 gets its command and the old artist through extras. Its edit box
        // starts with that old text.
        ActivityEditTags2 screen = start(ActivityEditTags2.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags2.class)
                .putExtra("edit_tags_command", "rename_artist").putExtra("old_text", "Ann"));
        assertEquals("Ann", text(screen, R.id.edit_text));
        type(screen, R.id.edit_text, "Anne");
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertEquals(screen.getString(R.string.edited_tags_successfully), ShadowToast.getTextOfLatestToast());

        // Alpha's artist is exactly "Ann", so the whole value becomes "Anne".
        assertEquals("Anne", fileTag("Alpha", FieldKey.ARTIST));
        String bravo = fileTag("Bravo", FieldKey.ARTIST);
        // Bravo's joint artist keeps "Ben" and gains "Anne". Only containment is checked, so the
        // joining form is left open.
        assertTrue(bravo, bravo.contains("Ben") && bravo.contains("Anne"));
        // Album artist stays "Ann", showing that the rename touches the artist field only.
        assertEquals("Ann", fileTag("Alpha", FieldKey.ALBUM_ARTIST));
        // Charlie is not among Ann's songs, so its file is untouched.
        assertEquals("Cleo", fileTag("Charlie", FieldKey.ARTIST));
        reload();
        assertFields(song("Alpha"), "Anne", "Carl", "Ann", "First Album", "Rock", 2001);
        // Bravo's expected library artist is whatever string was written into its file.
        assertFields(song("Bravo"), bravo, "Dora", "Ann", "First Album", "Rock", 2001);
        assertFields(song("Charlie"), "Cleo", "Carl", "Cleo", "Second Album", "Jazz", 1999);
    }

    @Test
    public void renameArtistAcrossSongsOneOfWhoseFilesCannotBeWrittenShowsNoSuccess() throws Exception {
        service.setTracksToEdit(service.songsToIds(service.getArtistSongs("Ann")));
        ActivityEditTags2 screen = start(ActivityEditTags2.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags2.class)
                .putExtra("edit_tags_command", "rename_artist").putExtra("old_text", "Ann"));
        type(screen, R.id.edit_text, "Anne");
        assertTrue(new File(song("Alpha").getFilePath()).delete());
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertFalse(screen.getString(R.string.edited_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // With Alpha's file gone, Bravo is still rewritten: one failed file does not stop the
        // others.
        assertTrue(fileTag("Bravo", FieldKey.ARTIST).contains("Anne"));
    }

    @Test
    public void findAndReplaceChangesOnlyTheTickedField() throws Exception {
        // "Ann" stands in the artist and the album artist of Alpha and Bravo: only album artist is ticked
        ActivityEditTagsAdvanced screen = start(ActivityEditTagsAdvanced.class);
        type(screen, R.id.target_str, "Ann");
        type(screen, R.id.replacement_str, "Annie");
        // Clearing these five boxes leaves album artist as the one field replaced, as the comment
        // above states.
        for (int box : new int[]{R.id.check_box_replace_in_title, R.id.check_box_replace_in_artist, R.id.check_box_replace_in_album,
                R.id.check_box_replace_in_composer, R.id.check_box_replace_in_genre}) {
            ((CheckBox) screen.findViewById(box)).setChecked(false);
        }
        screen.okClicked(null);
        // OK first shows a confirmation, so yes() must come before the write request is granted.
        yes();
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertEquals(screen.getString(R.string.edited_tags_successfully), ShadowToast.getTextOfLatestToast());

        assertEquals("Annie", fileTag("Bravo", FieldKey.ALBUM_ARTIST));
        // "Ben & Ann" keeps its "Ann" in the unticked artist field.
        assertEquals("Ben & Ann", fileTag("Bravo", FieldKey.ARTIST));
        reload();
        assertFields(song("Alpha"), "Ann", "Carl", "Annie", "First Album", "Rock", 2001);
        assertFields(song("Bravo"), "Ben & Ann", "Dora", "Annie", "First Album", "Rock", 2001);
        // Charlie holds no "Ann" in any field, so nothing changes.
        assertFields(song("Charlie"), "Cleo", "Carl", "Cleo", "Second Album", "Jazz", 1999);
    }

    @Test
    public void findAndReplaceWithOneFileThatCannotBeWrittenShowsNoSuccess() throws Exception {
        // Here the boxes keep their initial states. Alpha's file is deleted, and Bravo's album
        // artist is still replaced.
        ActivityEditTagsAdvanced screen = start(ActivityEditTagsAdvanced.class);
        type(screen, R.id.target_str, "Ann");
        type(screen, R.id.replacement_str, "Annie");
        assertTrue(new File(song("Alpha").getFilePath()).delete());
        screen.okClicked(null);
        yes();
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertFalse(screen.getString(R.string.edited_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Annie", fileTag("Bravo", FieldKey.ALBUM_ARTIST));
    }

    @Test
    public void importTagsFromFilesShowsEachFileTagInItsField() throws Exception {
        // another tagger changed Bravo's file; the media store still lists the old tags
        retag("Bravo");
        // the screen asks at once; Yes imports every song's file tags into the edit store and reloads
        ActivityImportTagsFromFiles screen = start(ActivityImportTagsFromFiles.class);
        // The test answers no write request here. awaitLibrary then lets the reload that follows
        // the import post its lists.
        yes();
        waitFor(screen);
        awaitLibrary();
        // Bravo shows the values retag wrote into its file. Alpha keeps its own, as its file was
        // not changed.
        assertFields(song("Bravo"), "Bea", "Dan", "Abe", "Third Album", "Funk", 2010);
        assertFields(song("Alpha"), "Ann", "Carl", "Ann", "First Album", "Rock", 2001);
    }

    @Test
    public void restoreOriginalTagsPutsEachValueBackInItsField() throws Exception {
        // Bravo was edited in the file and in the edit store after the first load kept its originals
        Song bravo = song("Bravo");
        retag("Bravo");
        // The edit-store entry carries the same values retag wrote, so file and library both show
        // the edit before the restore.
        ArrayList<Track> edits = new ArrayList<>();
        edits.add(new Track(bravo.getId(), "Bravo", "Bea", "Dan", "Abe", "Third Album", "2", "Funk", "2010", ""));
        MusicFileStore.writeEditTags(RuntimeEnvironment.getApplication(), edits);
        reload();
        assertFields(song("Bravo"), "Bea", "Dan", "Abe", "Third Album", "Funk", 2010);

        ActivityRestoreOriginalTags screen = start(ActivityRestoreOriginalTags.class);
        // the screen asks at once: "also in the files", Yes, and the user allows the write request
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.check_box_restore_tags_in_file_also)).setChecked(true);
        yes();
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertEquals(screen.getString(R.string.restored_tags_successfully), ShadowToast.getTextOfLatestToast());

        // The file gets back the values the library showed at the first load.
        assertEquals("Ben & Ann", fileTag("Bravo", FieldKey.ARTIST));
        assertEquals("Dora", fileTag("Bravo", FieldKey.COMPOSER));
        assertEquals("Ann", fileTag("Bravo", FieldKey.ALBUM_ARTIST));
        assertEquals("First Album", fileTag("Bravo", FieldKey.ALBUM));
        assertEquals("Rock", fileTag("Bravo", FieldKey.GENRE));
        assertEquals("2001", fileTag("Bravo", FieldKey.YEAR));
        // The restore reloads the library in the background, so the test waits before reading it.
        awaitLibrary();
        assertFields(song("Bravo"), "Ben & Ann", "Dora", "Ann", "First Album", "Rock", 2001);
    }

    @Test
    public void restoreOriginalTagsWithOneFileThatCannotBeWrittenShowsNoSuccess() throws Exception {
        ActivityRestoreOriginalTags screen = start(ActivityRestoreOriginalTags.class);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.check_box_restore_tags_in_file_also)).setChecked(true);
        // Deleting Bravo's file before Yes makes the file step of the restore fail.
        assertTrue(new File(song("Bravo").getFilePath()).delete());
        yes();
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertFalse(screen.getString(R.string.restored_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeAlbumCoverOfItsSongs() throws Exception {
        // as ActivityAllAlbums hands the album's songs over
        service.setTracksToEdit(service.songsToIds(service.findTracks("First Album", "Ann")));
        ActivityEditTags3 screen = start(ActivityEditTags3.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags3.class)
                .putExtra("edit_tags_command", "change_cover"));
        // An undecodable file is refused with the error toast before the real cover is picked.
        pickImage(screen, notAnImage());
        assertEquals(screen.getString(R.string.error_opening_image), ShadowToast.getTextOfLatestToast());
        pickImage(screen);
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertEquals(screen.getString(R.string.edited_tags_successfully), ShadowToast.getTextOfLatestToast());

        // Song art files sit in this folder, each named by the song's id.
        File songArts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music_player/song_arts");
        for (String title : new String[]{"Alpha", "Bravo"}) {
            assertNotNull(title, AudioFileIO.read(new File(song(title).getFilePath())).getTag().getFirstArtwork());
            assertTrue(title, new File(songArts, Long.toString(song(title).getId())).exists());
        }
        // Charlie is not on the album, so its file still has no artwork.
        assertEquals(null, AudioFileIO.read(new File(song("Charlie").getFilePath())).getTag().getFirstArtwork());
    }

    @Test
    public void changeAlbumCoverWithOneFileThatCannotBeWrittenShowsNoSuccess() throws Exception {
        service.setTracksToEdit(service.songsToIds(service.findTracks("First Album", "Ann")));
        ActivityEditTags3 screen = start(ActivityEditTags3.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags3.class)
                .putExtra("edit_tags_command", "change_cover"));
        pickImage(screen);
        // Alpha's file is deleted after the image is picked but before OK. Bravo still gets its
        // artwork below.
        assertTrue(new File(song("Alpha").getFilePath()).delete());
        screen.okClicked(null);
        MediaStoreProvider.allow(screen);
        waitFor(screen);
        assertFalse(screen.getString(R.string.edited_tags_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AudioFileIO.read(new File(song("Bravo").getFilePath())).getTag().getFirstArtwork());
    }

    @Test
    public void importEmbeddedCoversFromFiles() throws Exception {
        AudioFile audio = AudioFileIO.read(new File(song("Alpha").getFilePath()));
        // Only Alpha's file gets an embedded cover. Bravo's file stays without one, so the import
        // has one song to take art from.
        audio.getTag().setField(ArtworkFactory.createArtworkFromFile(cover()));
        audio.commit();
        service.setTracksToEdit(service.songsToIds(service.findTracks("First Album", "Ann")));
        ActivityEditTags3 screen = start(ActivityEditTags3.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags3.class)
                .putExtra("edit_tags_command", "change_cover"));
        // This path waits on the importing dialog, not on the screen finishing, so the loop below
        // polls the dialog instead of calling waitFor.
        screen.importAlbumArtsClicked(null);
        yes();
        // the "importing" dialog closes when the task is done
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Host.idle(20);
        }
        assertEquals(screen.getString(R.string.imported_album_arts_successfully), ShadowToast.getTextOfLatestToast());
        File songArts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music_player/song_arts");
        // Alpha's art file must exist and hold data. Bravo gets none, as its file has no artwork.
        assertTrue(new File(songArts, Long.toString(song("Alpha").getId())).length() > 0);
        assertFalse(new File(songArts, Long.toString(song("Bravo").getId())).exists());
    }

    @Test
    public void setArtistImage() throws Exception {
        // as ActivityAllArtists.openArtistImageEditor("Ann") sends it
        ActivityEditTags4 screen = start(ActivityEditTags4.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags4.class)
                .putExtra("sent_artist_name", "Ann"));
        // Ann has no image at the start, so the non-null check at the end shows this screen stored
        // one.
        assertEquals(null, MediaUtils.loadArtistImage(screen, "Ann"));
        pickImage(screen, notAnImage());
        assertEquals(screen.getString(R.string.error_opening_image), ShadowToast.getTextOfLatestToast());
        pickImage(screen);
        // No media-store write is granted here. The result is read back through
        // MediaUtils.loadArtistImage, not from an audio file.
        screen.okClicked(null);
        waitFor(screen);
        assertNotNull(MediaUtils.loadArtistImage(screen, "Ann"));
    }

    /**
     * Year is compared as an int, so a stored tag such as "2005" must come back parsed as 2005.
     */
    static void assertFields(Song song, String artist, String composer, String albumArtist, String album, String genre, int year) {
        assertEquals(artist, song.getArtistNames());
        assertEquals(composer, song.getComposer());
        assertEquals(albumArtist, song.getAlbumArtist());
        assertEquals(album, song.getAlbum());
        assertEquals(genre, song.getGenre());
        assertEquals(year, song.getYear());
    }

    /**
     * The lookup scans service.getSongList() on every call, so after a reload it returns the new
     * Song objects. It returns the first title match, and fails the test with the title if there
     * is none.
     */
    Song song(String title) {
        for (Object song : service.getSongList()) {
            if (((Song) song).getTitle().equals(title)) {
                return (Song) song;
            }
        }
        throw new AssertionError("no song " + title);
    }

    /**
     * The file is read again on every call, bypassing the app's library and edit store.
     */
    String fileTag(String title, FieldKey key) throws Exception {
        return AudioFileIO.read(new File(song(title).getFilePath())).getTag().getFirst(key);
    }

    /** Tags the song's file as another tagger would, behind the media store's back. */
    void retag(String title) throws Exception {
        AudioFile audio = AudioFileIO.read(new File(song(title).getFilePath()));
        Tag tag = audio.getTag();
        tag.setField(FieldKey.ARTIST, "Bea");
        tag.setField(FieldKey.COMPOSER, "Dan");
        tag.setField(FieldKey.ALBUM_ARTIST, "Abe");
        tag.setField(FieldKey.ALBUM, "Third Album");
        tag.setField(FieldKey.GENRE, "Funk");
        tag.setField(FieldKey.YEAR, "2010");
        // commit writes the changed tag into the file; nothing in this method tells the media
        // store.
        audio.commit();
    }

    /** Taps the screen's edit (image) button and answers its picker with a red image. */
    void pickImage(Activity screen) throws Exception {
        pickImage(screen, cover());
    }

    void pickImage(Activity screen, File image) throws Exception {
        // getMethod finds only public methods, so each screen passed in must declare a public
        // editButtonClicked(View). Otherwise NoSuchMethodException fails the test.
        screen.getClass().getMethod("editButtonClicked", android.view.View.class).invoke(screen, (Object) null);
        // The tap must start an ACTION_GET_CONTENT picker. Its result is delivered as RESULT_OK
        // with a file Uri for the chosen image.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // the "opening image" dialog closes once the image is decoded and shown
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Host.idle(20);
        }
    }

    /** Taps Yes on the dialog the screen shows. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    void reload() throws Exception {
        // reloadLibrary only starts the load; awaitLibrary waits for it.
        service.reloadLibrary();
        awaitLibrary();
    }

    /** Lets the library load that a screen or the test started post its lists back. */
    void awaitLibrary() throws Exception {
        // The loop polls service.isLoading up to 500 times. The further Host.idle(100) lets work
        // posted as the load ends run before the test reads the lists.
        for (int i = 0; i < 500 && service.isLoading; i++) {
            Host.idle(20);
        }
        Host.idle(100);
    }

    static String text(Activity screen, int id) {
        // The id must name an EditText, or the cast throws.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lets the background save post back until the screen closes itself. */
    static void waitFor(Activity screen) throws Exception {
        // The wait is bounded so a screen that never finishes fails with the message below instead
        // of hanging the run.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Host.idle(20);
        }
        assertTrue("the screen closes after saving", screen.isFinishing());
    }

    /** A file with an image's name but no picture in it; the decoder gives nothing, as on a phone. */
    File notAnImage() throws Exception {
        // With invalid data disallowed, the shadow BitmapFactory yields no bitmap for this text
        // file, so the screen must report an error. A real PNG picked afterwards still decodes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // TemporaryFolder.newFile throws if the name already exists, so notAnImage and cover can
        // each run at most once per test.
        File file = tmp.newFile("notes.png");
        java.nio.file.Files.write(file.toPath(), "no picture here".getBytes());
        return file;
    }

    File cover() throws Exception {
        File file = tmp.newFile("cover.png");
        // A 40 by 30 RGB image, filled pixel by pixel with one colour, is written by ImageIO as a
        // real PNG that decodes on the device side and embeds as artwork.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, 0xCC2222);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }
}
