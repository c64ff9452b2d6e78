/*
 * Robolectric tests that drive the library list screens, pickers and art screens against the
 * service the tests share, checking what each screen lists and what a tap, dialog or button does.
 * The helpers find the screen's visible adapter view, build each row through its adapter and read
 * the row's first text. They tap a row and read the next started intent, answer chooser dialogs,
 * and poll until the storage scan and the reload after it end. Tests that create playlists or read
 * scanned files call settle first, so the library is not still loading when they act or check.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.model.Playlist2;
import app.model.Song;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.StandardArtwork;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** Jobs of the library list screens, pickers and art screens. */
public class ListScreensTest extends ProgramTest {

    // ---- helpers shared with DetailScreensTest ----

    /** The shown list or grid of the screen (the visible adapter view with the most rows). */
    static AdapterView<?> list(Activity a) {
        // Gathers every visible adapter view that has an adapter and keeps the one with the most
        // rows; a later view must have strictly more rows to replace the current one, so a tie
        // keeps the first one found, and a screen with none gives null.
        List<AdapterView<?>> found = new ArrayList<>();
        lists(a.getWindow().getDecorView(), found);
        AdapterView<?> best = null;
        for (AdapterView<?> l : found) {
            if (best == null || l.getCount() > best.getCount()) {
                best = l;
            }
        }
        return best;
    }

    static void lists(View v, List<AdapterView<?>> out) {
        // A view that is not visible cuts off its whole subtree, so a hidden grid beside a shown
        // list is never picked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The search stops at an adapter view that has an adapter, because its children are rows,
        // not lists. An AdapterView without an adapter falls through to the ViewGroup branch and
        // is searched like any layout.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            out.add((AdapterView<?>) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first text of each row of the shown list. */
    static List<String> rows(Activity a) {
        AdapterView<?> l = list(a);
        List<String> out = new ArrayList<>();
        // The null check in the loop condition makes a screen with no list give an empty result
        // instead of throwing.
        for (int i = 0; l != null && i < l.getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, so rows that
            // would be off screen are read too, with no layout pass needed.
            List<String> t = texts(l.getAdapter().getView(i, null, l));
            // A row without text adds an empty string, so the result keeps one entry per adapter
            // position.
            out.add(t.isEmpty() ? "" : t.get(0));
        }
        return out;
    }

    /** The row of the shown list whose first text is the given one, as the adapter makes it. */
    static View row(Activity a, String first) {
        AdapterView<?> l = list(a);
        for (int i = 0; i < l.getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            // Only the first text is compared, and it must match exactly; each row must have at
            // least one text for get(0).
            if (texts(v).get(0).equals(first)) {
                return v;
            }
        }
        // The message lists every row's first text, so a failure shows what the screen held.
        throw new AssertionError("no row " + first + " in " + rows(a));
    }

    /** Taps the row (its layout's onClick handler) and returns the screen it started, if any. */
    static Intent tap(Activity a, String first) throws Exception {
        // Clicking the freshly built row fires the click handler the adapter set on it. The idle
        // lets the work the click queued run, and getNextStartedActivity returns the next intent
        // the activity started, or null if it started none.
        row(a, first).performClick();
        Host.idle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    /** In the open chooser dialog, checks the radio button at the child index and presses the button. */
    static void choose(int index, int button) throws Exception {
        // The index counts the children of the chooser group, so every child up to it must be a
        // RadioButton or the cast throws.
        Dialog d = ShadowDialog.getLatestDialog();
        RadioGroup group = d.findViewById(R.id.chooser);
        ((RadioButton) group.getChildAt(index)).setChecked(true);
        ((AlertDialog) d).getButton(button).performClick();
        Host.idle(100);
    }

    /** Waits for the storage scan that follows the first load, and the reload it starts, to end. */
    static void settle(MainService service) throws Exception {
        // Gives up after 250 rounds without failing, so a scan that never ends shows up as a
        // failed assertion in the caller.
        for (int i = 0; i < 250 && (service.scanInProgress || service.isLoading()); i++) {
            Host.idle(20);
        }
    }

    static long id(MainService service, String title) {
        // Returns the id of the first song whose title matches exactly, and fails with the missing
        // title if none does.
        for (Object o : service.getSongList()) {
            if (((Song) o).getTitle().equals(title)) {
                return ((Song) o).getId();
            }
        }
        throw new AssertionError(title);
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static void assertStarted(Intent started, Class<?> type, String extra, Object value) {
        // The extra is compared with equals, so its type matters: the years test passes the int
        // 2001, not the string "2001".
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getExtras().get(extra));
    }

    // ---- one test a job ----

    @Test
    public void allTracksListsTheLibraryAndATapPlaysFromIt() throws Exception {
        ActivityAllTracks a = start(ActivityAllTracks.class);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(a));

        tap(a, "Bravo");
        // Tapping Bravo makes it the current track, and the other two rows of the list go into the
        // queue with it.
        assertEquals(id(service, "Bravo"), service.getCurrentTrackId());
        assertTrue(service.queueIds.containsAll(Arrays.asList(id(service, "Alpha"), id(service, "Charlie"))));
    }

    @Test
    public void allAlbumsListsAlbumsAndOpensOne() throws Exception {
        ActivityAllAlbums a = start(ActivityAllAlbums.class);
        assertEquals(Arrays.asList("First Album", "Second Album"), rows(a));
        Intent open = tap(a, "Second Album");
        assertStarted(open, ActivityAlbumSongs.class, "album_name", "Second Album");
        // The album's intent also carries its artist, Cleo, beside the album name.
        assertEquals("Cleo", open.getStringExtra("artist_name"));
    }

    @Test
    public void allArtistsSplitsArtistNamesAndOpensOne() throws Exception {
        ActivityAllArtists a = start(ActivityAllArtists.class);
        assertEquals(Arrays.asList("Ann", "Ben", "Cleo"), rows(a));
        // The second text of Ann's row begins with her track count, 2, though the list shows her
        // only once.
        assertTrue(texts(row(a, "Ann")).toString(), texts(row(a, "Ann")).get(1).startsWith("2 tracks"));
        assertStarted(tap(a, "Ben"), ActivityArtistSongs.class, "artist_name", "Ben");
    }

    @Test
    public void allAlbumArtistsListsAndOpens() throws Exception {
        ActivityAllAlbumArtists a = start(ActivityAllAlbumArtists.class);
        assertEquals(Arrays.asList("Ann", "Cleo"), rows(a));
        assertStarted(tap(a, "Cleo"), ActivityAlbumArtistSongs.class, "album_artist_name", "Cleo");
    }

    @Test
    public void allGenresListsAndOpensTheGenreScreen() throws Exception {
        ActivityAllGenres a = start(ActivityAllGenres.class);
        assertEquals(Arrays.asList("Jazz", "Rock"), rows(a));
        assertStarted(tap(a, "Rock"), ActivityGenreSongs.class, "genre_name", "Rock");
    }

    @Test
    public void allComposersListsAndOpens() throws Exception {
        ActivityAllComposers a = start(ActivityAllComposers.class);
        assertEquals(Arrays.asList("Carl", "Dora"), rows(a));
        assertStarted(tap(a, "Dora"), ActivityComposerSongs.class, "composer_name", "Dora");
    }

    @Test
    public void allYearsListsAndOpens() throws Exception {
        ActivityAllYears a = start(ActivityAllYears.class);
        assertEquals(Arrays.asList("1999", "2001"), rows(a));
        // The year goes in the intent as a number, so it is checked with the boxed int 2001.
        assertStarted(tap(a, "2001"), ActivityYearSongs.class, "year", 2001);
    }

    @Test
    public void allFoldersListsTheMusicFolderAndOpensIt() throws Exception {
        String folder = new File(((Song) service.getSongList().get(0)).getFilePath()).getParent();
        ActivityAllFolders a = start(ActivityAllFolders.class);
        // The row shows only the folder's last name, while the intent below carries the full path
        // of the first song's parent directory.
        assertEquals(Arrays.asList("music"), rows(a));
        assertStarted(tap(a, "music"), ActivityFolderSongs.class, "folder_path", folder);
    }

    @Test
    public void allPlaylistsCreatesAPlaylistAndOpensIt() throws Exception {
        // The library is settled first so the playlist is created and read back after the scan's
        // reload has ended.
        settle(service);
        ActivityAllPlaylists a = start(ActivityAllPlaylists.class);
        a.createPlaylistButtonClicked(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(" Road ");
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name was typed as " Road " with spaces; the checks below expect "Road", so the name
        // is stored trimmed.
        Host.idle(300);
        assertEquals("Road", ((Playlist2) service.getSortedPlaylists().get(0)).getName());
        assertEquals(Arrays.asList("Road"), rows(a));
        assertStarted(tap(a, "Road"), ActivityPlaylistSongs.class, "playlist_name", "Road");
    }

    @Test
    public void fileBrowserWalksDownToTheSongsAndPlaysOne() throws Exception {
        File music = new File(((Song) service.getSongList().get(0)).getFilePath()).getParentFile();
        ActivityHFiles a = start(ActivityHFiles.class);
        List<String> path = new ArrayList<>();
        // Builds the folder names from the top down by putting each ancestor in front, stopping
        // before the root, whose parent is null; for a path /a/b/music this gives [a, b, music].
        // The browser is then tapped through them in that order.
        for (File f = music; f.getParentFile() != null; f = f.getParentFile()) {
            path.add(0, f.getName());
        }
        for (String folder : path) {
            if (folder.equals(music.getName())) {
                // the music folder's row counts its tracks and its albums
                assertTrue(texts(row(a, folder)).toString(), String.join(" ", texts(row(a, folder))).contains("3 tracks \u2022 2 albums"));
            }
            tap(a, folder);
        }
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(a));
        // Charlie's row shows its file type, length and year joined by bullets.
        assertTrue(texts(row(a, "Charlie")).toString(), texts(row(a, "Charlie")).contains("wav \u2022 0:04 \u2022 1999"));
        tap(a, "Charlie");
        assertEquals(id(service, "Charlie"), service.getCurrentTrackId());
    }

    @Test
    public void chooseFoldersExcludesTheUncheckedFolder() throws Exception {
        String folder = new File(((Song) service.getSongList().get(0)).getFilePath()).getParent();
        ActivityChooseFolders a = start(ActivityChooseFolders.class);
        assertEquals(Arrays.asList("music"), rows(a));
        // Clicking the only folder's row unchecks it. After OK, the service reports the folder
        // through hasFolder, the screen finishes, and no tracks remain.
        row(a, "music").performClick();
        a.okClicked(null);
        Host.idle(200);
        assertTrue(service.hasFolder(folder));
        assertTrue(a.isFinishing());
        assertEquals(0, service.getTracks().size());
    }

    @Test
    public void addToPlaylistAddsTheTickedSongs() throws Exception {
        settle(service);
        service.createPlaylist("Road");
        // intent_extra set to playlist_songs with playlist_name picks the playlist the ticked
        // songs go into.
        ActivityAddToPlaylist a = start(ActivityAddToPlaylist.class, intent(ActivityAddToPlaylist.class)
                .putExtra("intent_extra", "playlist_songs").putExtra("playlist_name", "Road"));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(a));
        // Charlie is ticked before Alpha, yet the playlist below holds Alpha then Charlie, so
        // songs are added in list order, not in tick order.
        row(a, "Charlie").performClick();
        row(a, "Alpha").performClick();
        // The counter reads ticked over total, 2 of the 3 songs.
        assertTrue(texts(a.getWindow().getDecorView()).contains("2 / 3"));
        a.okClicked(null);
        Host.idle(200);
        List<Long> ids = new ArrayList<>();
        for (Object s : service.findPlaylist("Road").getSongs()) {
            // A playlist entry may be a Song or a bare Long id, so both are turned into ids for
            // the comparison.
            ids.add(s instanceof Song ? ((Song) s).getId() : (Long) s);
        }
        assertEquals(Arrays.asList(id(service, "Alpha"), id(service, "Charlie")), ids);

        // opened while the library loads, the counter is set once it is loaded; a request for
        // another playlist then fills that one
        service.createPlaylist("Home");
        // isLoading is set by hand so the screen opens as if the library were still loading; it is
        // cleared and a real reload run so the screen gets the loaded library.
        service.isLoading = true;
        a = start(ActivityAddToPlaylist.class, intent(ActivityAddToPlaylist.class)
                .putExtra("intent_extra", "playlist_songs").putExtra("playlist_name", "Road"));
        service.isLoading = false;
        service.reloadLibrary();
        settle(service);
        Host.idle(100);
        assertTrue(texts(a.getWindow().getDecorView()).toString(), texts(a.getWindow().getDecorView()).contains("0 / 3"));
        // A new intent for Home retargets the open screen: Bravo goes into Home, and Road keeps
        // the two songs it got earlier.
        a.onNewIntent(intent(ActivityAddToPlaylist.class).putExtra("intent_extra", "playlist_songs").putExtra("playlist_name", "Home"));
        row(a, "Bravo").performClick();
        a.okClicked(null);
        Host.idle(200);
        assertEquals(1, service.findPlaylist("Home").getSongs().size());
        assertEquals(2, service.findPlaylist("Road").getSongs().size());
    }

    @Test
    public void albumArtsChooserSearchesByTheSongsAlbum() throws Exception {
        ActivityAlbumArtsChooser a = start(ActivityAlbumArtsChooser.class, intent(ActivityAlbumArtsChooser.class)
                .putExtra("sent_song_id", id(service, "Charlie")));
        String query = ((SearchView) a.findViewById(R.id.search_view)).getQuery().toString();
        // Charlie's album is Second Album, and the query begins with it.
        assertTrue(query, query.startsWith("Second Album"));
    }

    @Test
    public void artistImagesChooserSearchesByTheArtist() throws Exception {
        ActivityArtistImagesChooser a = start(ActivityArtistImagesChooser.class, intent(ActivityArtistImagesChooser.class)
                .putExtra("sent_artist_name", "Cleo"));
        assertEquals("Cleo", ((SearchView) a.findViewById(R.id.search_view)).getQuery().toString());
    }

    @Test
    public void importAlbumArtsCopiesEmbeddedCovers() throws Exception {
        Song alpha = (Song) service.getSongList().get(0);
        File image = tmp.newFile("cover.png");
        // Writes an 11-byte image; the length check below expects the same 11 bytes, so the cover
        // is copied unchanged.
        java.nio.file.Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        AudioFile audio = AudioFileIO.read(new File(alpha.getFilePath()));
        audio.getTagOrCreateAndSetDefault().setField(StandardArtwork.createArtworkFromFile(image));
        // commit writes the new artwork tag back into Alpha's audio file, where the import reads
        // it.
        audio.commit();

        ActivityImportAlbumArts a = start(ActivityImportAlbumArts.class);
        a.importAlbumArtsButtonClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 100 rounds for the import to finish the activity.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Host.idle(50);
        }
        // Imported covers are stored under music_player/song_arts with the song id as the file
        // name; Bravo has no embedded art, so no file is made for it.
        File art = new File(a.getFilesDir(), "music_player/song_arts/" + alpha.getId());
        assertTrue(art.exists());
        assertEquals(11, art.length());
        assertFalse(new File(a.getFilesDir(), "music_player/song_arts/" + id(service, "Bravo")).exists());
    }

    /** A delete keeps the tracks left out of the system's request (files found by the storage scan). */
    @Test
    public void deleteKeepsTheTracksItCouldNotDelete() throws Exception {
        // Puts a fifth file in the storage root, found only by the scan below, with its tag values
        // in order.
        TestMusic.writeWav(new File(android.os.Environment.getExternalStorageDirectory(), "Delta.wav"),
                new String[]{"Delta", "Dan", "Third Album", "Dan", "Pop", "Eve", "2005", "1", "2"});
        service.scanStorageForMusic();
        settle(service);
        long delta = id(service, "Delta");
        // The track found by the scan has a negative id.
        assertTrue(delta < 0);
        Object[][] screens = {{ActivityAllYears.class, "deleteSongs", "Alpha"},
                {ActivityAllAlbumArtists.class, "deleteAlbumArtists", "Bravo"},
                {ActivityAlbumArtistSongs.class, "deleteSongs", "Charlie"}};
        for (Object[] screen : screens) {
            Class<?> type = (Class<?>) screen[0];
            Activity a = start(type.asSubclass(Activity.class));
            // Each screen's delete method gets one library track and the scanned Delta, through
            // reflection since the screens share no type here.
            type.getMethod((String) screen[1], ArrayList.class).invoke(a, new ArrayList<>(Arrays.asList(id(service, (String) screen[2]), delta)));
            stubs.MediaStoreProvider.allow(a);
            Host.idle(100);
            List<String> shown = rows(start(ActivityAllTracks.class));
            // After each delete, All tracks no longer shows the named track but still shows Delta;
            // the message names the screen that failed.
            assertTrue(type.getSimpleName(), shown.contains("Delta") && !shown.contains(screen[2]));
        }
    }

    // ---- the rules the jobs rest on ----

    /** Each list keeps its own sort and view-as choice: the list follows it, and so does a new screen. */
    @Test
    public void listsKeepTheirSortAndViewAs() throws Exception {
        settle(service);
        service.createPlaylist("Avenue");
        service.createPlaylist("Road");
        Class<?>[] screens = {ActivityAllTracks.class, ActivityAllArtists.class, ActivityAllAlbumArtists.class, ActivityAllComposers.class,
                ActivityAllPlaylists.class};
        for (Class<?> type : screens) {
            Activity a = start(type.asSubclass(Activity.class));
            List<String> names = rows(a);
            List<String> reversed = new ArrayList<>(names);
            java.util.Collections.reverse(reversed);
            // Choosing the first sort option with the negative button must turn the current order
            // around exactly.
            type.getMethod("sortButtonClicked", View.class).invoke(a, (View) null);
            choose(0, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(type.getSimpleName(), reversed, rows(a));
            type.getMethod("viewAsButtonClicked", View.class).invoke(a, (View) null);
            // Child 6 of the view-as chooser with the positive button switches the screen to a
            // grid.
            choose(6, DialogInterface.BUTTON_POSITIVE);
            assertTrue(type.getSimpleName(), list(a) instanceof GridView);

            // A fresh screen must show the same reversed order and the grid, so both choices are
            // kept outside the screen.
            Activity again = start(type.asSubclass(Activity.class));
            assertEquals(type.getSimpleName(), reversed, rows(again));
            assertTrue(type.getSimpleName(), list(again) instanceof GridView);
        }
    }

    /** The albums tab's view-as choice is its own: the artist screen's albums keep theirs. */
    @Test
    public void albumsViewAsIsKeptApartFromTheArtistsAlbums() throws Exception {
        // The artist screen's album view type is read before the albums tab changes its own, and
        // must be the same afterwards.
        int artistAlbums = service.getArtistAlbumsListType();
        ActivityAllAlbums a = start(ActivityAllAlbums.class);
        a.viewAsButtonClicked(null);
        choose(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(list(a) instanceof GridView);
        assertFalse(list(start(ActivityAllAlbums.class)) instanceof GridView);
        assertEquals(artistAlbums, service.getArtistAlbumsListType());
    }

    /** A refresh shows the loading dialog; the library's "ready" call closes it and rebuilds the list. */
    @Test
    public void refreshClosesTheLoadingDialogWhenTheLibraryIsReady() throws Exception {
        settle(service);
        Class<?>[] screens = {ActivityAllGenres.class, ActivityHFiles.class, ActivityAllTracks.class};
        for (Class<?> type : screens) {
            Activity a = start(type.asSubclass(Activity.class));
            List<String> shown = rows(a);
            type.getMethod("refreshButtonClicked", View.class).invoke(a, (View) null);
            // The latest dialog after the refresh click is the loading dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(type.getSimpleName(), loading.isShowing());
            settle(service);
            Host.idle(100);
            assertFalse(type.getSimpleName(), loading.isShowing());
            // Once the library is ready the dialog is closed and the rebuilt list shows the same
            // rows as before.
            assertEquals(type.getSimpleName(), shown, rows(a));
        }
    }

    /** The sleep timer is set from a list screen in five-minute steps, then shows its countdown and turns off. */
    @Test
    public void sleepTimerIsSetShownAndTurnedOff() throws Exception {
        ActivityAllTracks a = start(ActivityAllTracks.class);
        a.sleepTimerButtonClicked(null);
        Dialog set = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) set.findViewById(R.id.seek_bar)).setProgress(6);
        ((AlertDialog) set).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertTrue(service.getSleepTimerRemaining() > 29 * 60000L);

        a.sleepTimerButtonClicked(null);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // A second click while the timer runs opens a different dialog, the countdown, not the
        // setter.
        assertTrue(countdown != set && countdown.isShowing());
        String left = ((TextView) countdown.findViewById(R.id.sleep_timer_txt_2)).getText().toString();
        // The countdown reads 00:30:00 or, if a second has passed, 00:29 and some seconds.
        assertTrue(left, left.startsWith("00:30:00") || left.startsWith("00:29:"));
        ((AlertDialog) countdown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        // The negative button turns the timer off, leaving no time remaining.
        assertEquals(0, service.getSleepTimerRemaining());
    }
}
