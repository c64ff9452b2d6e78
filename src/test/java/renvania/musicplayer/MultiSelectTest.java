/*
 * Opens each multi-select screen with the intent its parent screen sends, then taps and
 * long-presses rows and uses the Menu dialog and the popup menu. It checks the selection count
 * text, the rows shown, the service state each action leaves, and the intent that goes back to the
 * parent. The helpers walk the view tree: list finds the first shown AbsListView, row and find
 * locate views by their text, and press, menu and popup click them. open and shows hold the checks
 * every screen shares, and assertReturned checks the way back to the parent. Taps and menu entries
 * that reach MainService go through later first, to pass the service's 100 ms command guard.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.ContentUris;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import app.model.Song;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** Jobs of the multi-select screens: the shared actions on the all-tracks screen, then each screen's own list. */
@Config(qualifiers = "w360dp-h1600dp")
public class MultiSelectTest extends ProgramTest {

    /** Waits for the storage scan the service runs after its first load, and the reload that ends it. */
    @Before
    public void settle() throws Exception {
        // Capped at 250 rounds. Tests that run scanStorageForMusic call it again to wait for that
        // scan.
        for (int i = 0; i < 250 && (service.scanInProgress || service.isLoading); i++) {
            Host.idle(20);
        }
    }

    /** The intent ActivityAllTracks.openMultiSelect sends for a long press on the song. */
    private Intent allTracks(String title) {
        // The pressed song goes in as its long id under tmp3, with all_songs as the source.
        return intent(ActivityMultiSelect.class, "all_songs", id(title));
    }

    /**
     * tmp1 and tmp2 are always 0. tmp3 carries the pressed item in the type the caller passes, and
     * source goes into intent_extra, which the screens compare with.
     */
    private Intent intent(Class<?> type, String source, Object pressed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("tmp1", 0);
        intent.putExtra("tmp2", 0);
        // Checked by runtime type because putExtra is overloaded. Song ids come as Long, the year
        // as Integer, and group names or folder paths as String. For null, tmp3 is left out.
        if (pressed instanceof Long) {
            intent.putExtra("tmp3", (Long) pressed);
        } else if (pressed instanceof Integer) {
            intent.putExtra("tmp3", (Integer) pressed);
        } else if (pressed != null) {
            intent.putExtra("tmp3", (String) pressed);
        }
        intent.putExtra("intent_extra", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    private long id(String title) {
        // Reads getSongList and picks the first song whose title matches exactly. A missing title
        // fails with an AssertionError.
        for (Object song : service.getSongList()) {
            if (((Song) song).getTitle().equals(title)) {
                return ((Song) song).getId();
            }
        }
        throw new AssertionError("no song " + title);
    }

    private static List<String> titles(List<?> songs) {
        List<String> titles = new ArrayList<>();
        for (Object song : songs) {
            titles.add(((Song) song).getTitle());
        }
        return titles;
    }

    /** The shown list (list or grid) of the screen. */
    private static AbsListView list(View view) {
        // Depth-first search where the first shown AbsListView wins. A screen that holds both a
        // list and a grid yields whichever one is visible, and the result is null when neither is
        // shown.
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text of each row the screen shows. */
    private static List<String> rows(Activity screen) {
        // Only laid-out children count, so rows holds what the list shows, not the whole adapter.
        // The first text of each row is taken, and a screen with no shown list gives an empty
        // result.
        AbsListView list = list(screen.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    private static View row(Activity screen, String text) {
        AbsListView list = list(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches a row that shows the text anywhere among its texts, not only as its first.
            // The failure message lists the rows on screen.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(screen));
    }

    /** Long-presses the row showing the text in the first of the lists that shows it; returns the intent sent. */
    private static Intent longPress(Activity parent, String text, AbsListView... lists) throws Exception {
        // Polls up to 150 rounds of Host.idle(20), so rows filled in late are still found. Lists
        // that are not shown are skipped, so passing both the list and the grid covers either
        // layout.
        for (int wait = 0; wait < 150; wait++) {
            for (AbsListView list : lists) {
                for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        // The listener is called directly with the row's position and id 0. The
                        // parent's next started activity is then the multi-select intent it sent.
                        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
                        return shadowOf(parent).getNextStartedActivity();
                    }
                }
            }
            Host.idle(20);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Starts the screen with the intent its parent sends and checks that it shows the names, the pressed one
     * (not the last) selected; the popup menu and the dialog menu each invert the selection; a tap on the last
     * row adds it, or takes the only one away, which leaves.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent, String... names) throws Exception {
        T screen = start(type, intent);
        int n = names.length;
        // The count text reads selected / total, so a fresh screen with n names and only the
        // pressed one selected reads 1 / n.
        assertEquals(type.getSimpleName(), "1 / " + n, count(screen));
        List<String> shown = texts(list(screen.getWindow().getDecorView()));
        for (String name : names) {
            assertTrue(type.getSimpleName() + " shows " + name + " in " + shown, shown.contains(name));
        }
        // Inverting 1 of n gives n - 1 of n, and inverting again gives back 1 of n. Checking both
        // paths from one state covers the popup and the dialog.
        popup(screen, R.id.select_inverse);
        assertEquals(type.getSimpleName(), (n - 1) + " / " + n, count(screen));
        menu(screen, R.id.select_inverse);
        assertEquals(type.getSimpleName(), "1 / " + n, count(screen));
        // The last name is unselected when n > 1, so the tap gives 2 of n. With n = 1 it is the
        // pressed, selected name, so the tap empties the selection and no count is checked.
        tap(screen, names[n - 1]);
        if (n > 1) {
            assertEquals(type.getSimpleName(), "2 / " + n, count(screen));
        }
        return screen;
    }

    /** As open, then Back (or the emptied selection) returns to the parent. */
    private <T extends Activity> T shows(Class<T> type, Intent intent, Class<?> parent, String... names)
            throws Exception {
        T screen = open(type, intent, names);
        // With one name, the tap in open has already emptied the selection and finished the
        // screen, so Back is pressed only when more names are listed.
        if (names.length > 1) {
            screen.onBackPressed();
        }
        assertTrue(type.getSimpleName(), screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(parent.getName(), back.getComponent().getClassName());
        // Only the prefix is checked, because group screens return longer tags such as
        // multiselect_albums.
        assertTrue(back.getStringExtra("intent_extra").startsWith("multiselect"));
        return screen;
    }

    /** A later tap on the row: lets the clock pass the service's command spacing, then taps. */
    private static void tap(Activity screen, String text) throws Exception {
        later();
        row(screen, text).performClick();
        Host.idle();
    }

    /** Past MainService's 100 ms guard against repeated commands, which reads the real clock. */
    private static void later() throws InterruptedException {
        // The looper is advanced first and the real 110 ms sleep comes after, just past the 100 ms
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(110);
    }

    /** Opens the screen, then brings it to the front again with the same intent (REORDER_TO_FRONT); its count. */
    private <T extends Activity> String reopened(Class<T> type, Intent intent) throws Exception {
        // Each delivery gets its own copy of the intent, so the second delivery does not hand over
        // the same object the screen already got.
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(intent)).setup();
        Host.idle(200);
        // Pause, newIntent, resume is the order in which a running activity gets onNewIntent. The
        // count is read after that, and the controller is then torn down so it does not run on
        // into later checks.
        screen.pause().newIntent(new Intent(intent)).resume();
        Host.idle();
        String count = count(screen.get());
        screen.pause().stop().destroy();
        return count;
    }

    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.select_count_txt)).getText().toString();
    }

    /** Taps the screen's Menu control and the entry of the dialog it opens. */
    private static void menu(Activity screen, int entry) throws InterruptedException {
        later();
        press(screen, "Menu");
        // The entry is looked up in the latest dialog, so the Menu press must have opened one.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Host.idle();
    }

    /** Taps the screen's popup menu control and the item of the popup it shows. */
    private static void popup(Activity screen, int item) {
        press(screen, "Menu button popup");
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(shown).isShowing());
        // The popup's listener is called with the item found by id, the path a tap on the item
        // takes. The isShowing check first shows that the press opened this popup.
        shadowOf(shown).getOnMenuItemClickListener().onMenuItemClick(shown.getMenu().findItem(item));
        Host.idle();
    }

    /** Taps the view of the screen's layout that shows the text, as the user does. */
    private static void press(Activity screen, String text) {
        View control = find(screen.getWindow().getDecorView(), text);
        assertNotNull(text + " on " + screen.getClass().getSimpleName(), control);
        control.performClick();
        Host.idle();
    }

    private static View find(View view, String text) {
        // Depth-first, the first TextView whose text equals the string exactly. Buttons extend
        // TextView, so control labels match as well, and the result is null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertReturned(Activity screen, Class<?> parent, String tag) {
        // The screen must have finished and started the parent with the tag. tmp1 must be 0, where
        // the -1 default would mean the extra is missing, and tmp2 only has to be present.
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(parent.getName(), back.getComponent().getClassName());
        assertEquals(tag, back.getStringExtra("intent_extra"));
        assertEquals(0, back.getIntExtra("tmp1", -1));
        assertTrue(back.hasExtra("tmp2"));
    }

    @Test
    public void selectsRowsAndHelpersChangeTheSelection() throws Exception {
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(screen));
        assertEquals("1 / 3", count(screen));

        // songClicked gets the row view directly. Bravo's check box turns visible once it is
        // selected.
        screen.songClicked(row(screen, "Bravo"));
        assertEquals("2 / 3", count(screen));
        assertEquals(View.VISIBLE, row(screen, "Bravo").findViewById(R.id.check_box_img).getVisibility());
        menu(screen, R.id.select_inverse);
        assertEquals("1 / 3", count(screen));
        screen.songClicked(row(screen, "Alpha"));
        // The selection before this step is Charlie (after the inverse) plus Alpha. The range from
        // Alpha to Charlie takes in Bravo, which gives 3 / 3.
        menu(screen, R.id.select_range);
        assertEquals("3 / 3", count(screen));
        popup(screen, R.id.deselect_all);
        assertEquals("0 / 3", count(screen));
        menu(screen, R.id.select_all);
        assertEquals("3 / 3", count(screen));
        assertTrue(!screen.isFinishing());
        // Delivering the same intent again to a running screen leaves the pressed song selected
        // once, 1 / 3, instead of toggling it off.
        assertEquals("1 / 3", reopened(ActivityMultiSelect.class, allTracks("Alpha")));
    }

    @Test
    public void playsTheSelectionAndReturnsToTheParent() throws Exception {
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        screen.songClicked(row(screen, "Charlie"));
        menu(screen, R.id.play);
        Host.idle(100);

        // Alpha and Charlie are selected. Play starts the first selected song and queues both in
        // list order.
        assertEquals(id("Alpha"), service.getCurrentTrackId());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(service.getPlayOrderSongs()));
        assertReturned(screen, ActivityAllTracks.class, "multiselect");
    }

    /**
     * Turns titles into ids in the same order, for the service calls that take long[] or
     * ArrayList<Long>.
     */
    private long[] ids(String... titles) {
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = id(titles[i]);
        }
        return ids;
    }

    private ArrayList<Long> idList(String... titles) {
        ArrayList<Long> ids = new ArrayList<>();
        for (long id : ids(titles)) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void queuesTheSelectionNextAndLast() throws Exception {
        // The queue starts as Alpha alone, and later passes the guard before playTrackNow.
        service.setPlaylistSource(ids("Alpha"), "", "tracks", false, true);
        later();
        service.playTrackNow(id("Alpha"));
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Charlie"));
        menu(screen, R.id.enqueue_last);
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(service.getPlayOrderSongs()));
        assertReturned(screen, ActivityAllTracks.class, "multiselect");

        screen = start(ActivityMultiSelect.class, allTracks("Bravo"));
        // Charlie was appended after Alpha. enqueue_next puts Bravo right after the current Alpha,
        // which gives Alpha, Bravo, Charlie.
        menu(screen, R.id.enqueue_next);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(service.getPlayOrderSongs()));
        assertReturned(screen, ActivityAllTracks.class, "multiselect");
    }

    @Test
    public void addsTheSelectionToAPlaylistOrANewOne() throws Exception {
        service.createPlaylist("Mix");
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        screen.songClicked(row(screen, "Bravo"));
        menu(screen, R.id.add_to_playlist);
        // The playlist dialog lists playlists by name. Clicking Mix adds Alpha and Bravo in list
        // order and closes the screen.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mix").performClick();
        Host.idle();
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(service.getPlaylistSongs("Mix")));
        assertTrue(screen.isFinishing());

        screen = start(ActivityMultiSelect.class, allTracks("Charlie"));
        menu(screen, R.id.add_to_playlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.new_playlist).performClick();
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edit_text)).setText("  ");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(screen.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        // Called directly to open the name dialog again after the refusal. A valid name makes the
        // playlist with Charlie and closes the screen.
        screen.showCreatePlaylistDialog();
        named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edit_text)).setText("Fresh");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Arrays.asList("Charlie"), titles(service.getPlaylistSongs("Fresh")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharesTheSelection() throws Exception {
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        screen.songClicked(row(screen, "Charlie"));
        menu(screen, R.id.share);

        // The chooser is read first, because assertReturned takes the next started activity, which
        // must be the parent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertReturned(screen, ActivityAllTracks.class, "multiselect");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Each selected song is shared as a media store audio URI built from its id, in list
        // order.
        assertEquals(Arrays.asList(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id("Alpha")),
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id("Charlie"))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shufflesTheSelection() throws Exception {
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        screen.songClicked(row(screen, "Charlie"));
        later();
        // The method takes a View and gets null here. The current song must be one of the two
        // selected and lead the shuffled queue, while the play order keeps list order.
        screen.shuffleButtonClicked(null);
        Host.idle(100);

        List<String> queue = titles(service.getQueueSongs());
        assertTrue(Arrays.asList(id("Alpha"), id("Charlie")).contains(service.getCurrentTrackId()));
        assertEquals(service.getCurrentTrackId(), ((Song) service.getQueueSongs().get(0)).getId());
        assertEquals(2, queue.size());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(service.getPlayOrderSongs()));
        assertReturned(screen, ActivityAllTracks.class, "multiselect");
    }

    private String folder() {
        // Directory of the first song's file, cut at the last slash. The folder screens below
        // expect all three songs in it.
        String path = ((Song) service.getSongList().get(0)).getFilePath();
        return path.substring(0, path.lastIndexOf('/'));
    }

    /** Each song screen started as its parent starts it shows the parent's songs. */
    @Test
    public void songScreensShowTheirParentsSongs() throws Exception {
        // Each block builds the parent's intent with the extras its screen reads, plus the names
        // it should list. The genre and year screens list one song, so shows leaves them by the
        // tap instead of Back.
        Intent intent = intent(ActivityMultiSelectAlbumSongs.class, "album_songs", id("Alpha"));
        intent.putExtra("album_name", "First Album").putExtra("artist_name", "Ann").putExtra("album_id", 1L);
        shows(ActivityMultiSelectAlbumSongs.class, intent, ActivityAlbumSongs.class, "Alpha", "Bravo");

        intent = intent(ActivityMultiSelectArtistSongs.class, "artist_songs", id("Alpha"));
        intent.putExtra("artist_name", "Ann");
        shows(ActivityMultiSelectArtistSongs.class, intent, ActivityArtistSongs.class, "Alpha", "Bravo");

        intent = intent(ActivityMultiSelectAlbumArtistSongs.class, "album_artist_songs", id("Alpha"));
        intent.putExtra("album_artist_name", "Ann");
        shows(ActivityMultiSelectAlbumArtistSongs.class, intent, ActivityAlbumArtistSongs.class, "Alpha", "Bravo");

        intent = intent(ActivityMultiSelectComposerSongs.class, "composer_songs", id("Alpha"));
        intent.putExtra("composer_name", "Carl");
        shows(ActivityMultiSelectComposerSongs.class, intent, ActivityComposerSongs.class, "Alpha", "Charlie");

        intent = intent(ActivityMultiSelectGenreSongs.class, "genre_songs", id("Charlie"));
        intent.putExtra("genre_name", "Jazz").putExtra("genre_id", 0L);
        shows(ActivityMultiSelectGenreSongs.class, intent, ActivityGenreSongs.class, "Charlie");

        intent = intent(ActivityMultiSelectYearSongs.class, "year_songs", id("Charlie"));
        shows(ActivityMultiSelectYearSongs.class, intent.putExtra("year", 1999), ActivityYearSongs.class, "Charlie");

        intent = intent(ActivityMultiSelectFolderSongs.class, "folder_songs", id("Alpha"));
        intent.putExtra("folder_path", folder());
        shows(ActivityMultiSelectFolderSongs.class, intent, ActivityFolderSongs.class, "Alpha", "Bravo", "Charlie");

        intent = intent(ActivityMultiSelectHFiles.class, "h_files", id("Alpha"));
        intent.putExtra("folder_path", folder());
        shows(ActivityMultiSelectHFiles.class, intent, ActivityHFiles.class, "Alpha", "Bravo", "Charlie");
    }

    /** Each group screen shows its parent's groups; the actions take the songs of the selected groups. */
    @Test
    public void groupScreensShowTheirParentsGroups() throws Exception {
        // Group screens get the pressed group's name as a String tmp3, with a further tmp4 extra.
        Intent intent = intent(ActivityMultiSelectAlbums.class, "albums", "First Album").putExtra("tmp4", "Ann");
        // reopened uses an activity of its own that it tears down, so the open that follows starts
        // from a fresh selection.
        assertEquals("1 / 2", reopened(ActivityMultiSelectAlbums.class, intent));
        ActivityMultiSelectAlbums albums = open(ActivityMultiSelectAlbums.class, intent, "First Album", "Second Album");
        menu(albums, R.id.enqueue_last);
        // Once open has run, both albums are selected, so enqueue_last queues their songs. The
        // play order ends up as Alpha, Bravo, Charlie.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(service.getPlayOrderSongs()));
        assertReturned(albums, ActivityAllAlbums.class, "multiselect_albums");

        intent = intent(ActivityMultiSelectAlbumArtistAlbums.class, "album_artist_songs", "Second Album");
        intent.putExtra("tmp4", "Cleo").putExtra("album_artist_name", "Cleo");
        shows(ActivityMultiSelectAlbumArtistAlbums.class, intent, ActivityAlbumArtistSongs.class, "Second Album");

        intent = intent(ActivityMultiSelectArtistAlbums.class, "artist_songs", "Second Album");
        intent.putExtra("tmp4", "Cleo").putExtra("artist_name", "Cleo");
        shows(ActivityMultiSelectArtistAlbums.class, intent, ActivityArtistSongs.class, "Second Album");

        intent = intent(ActivityMultiSelectComposerAlbums.class, "composer_songs", "First Album");
        intent.putExtra("tmp4", "Ann").putExtra("composer_name", "Dora");
        shows(ActivityMultiSelectComposerAlbums.class, intent, ActivityComposerSongs.class, "First Album");

        intent = intent(ActivityMultiSelectGenreAlbums.class, "genre_albums", "Second Album");
        intent.putExtra("tmp4", "Cleo").putExtra("genre_name", "Jazz");
        shows(ActivityMultiSelectGenreAlbums.class, intent, ActivityGenreSongs.class, "Second Album");

        intent = intent(ActivityMultiSelectYearAlbums.class, "year_albums", "Second Album");
        intent.putExtra("tmp4", "Cleo").putExtra("year", 1999);
        shows(ActivityMultiSelectYearAlbums.class, intent, ActivityYearSongs.class, "Second Album");

        shows(ActivityMultiSelectArtists.class, intent(ActivityMultiSelectArtists.class, "artists", "Ann"),
                ActivityAllArtists.class, "Ann", "Ben", "Cleo");
        shows(ActivityMultiSelectAlbumArtists.class, intent(ActivityMultiSelectAlbumArtists.class, "album_artists",
                "Ann"), ActivityAllAlbumArtists.class, "Ann", "Cleo");
        shows(ActivityMultiSelectComposers.class, intent(ActivityMultiSelectComposers.class, "composers", "Carl"),
                ActivityAllComposers.class, "Carl", "Dora");
        shows(ActivityMultiSelectFolders.class, intent(ActivityMultiSelectFolders.class, "folders", folder()),
                ActivityAllFolders.class, "music");
        shows(ActivityMultiSelectGenres.class, intent(ActivityMultiSelectGenres.class, "genres", "Jazz"),
                ActivityAllGenres.class, "Jazz", "Rock");
        // setFlags replaces the flags the intent helper added, on a copy of the years intent.
        intent = new Intent(intent(ActivityMultiSelectYears.class, "years", 1999)).setFlags(0x00020000);
        shows(ActivityMultiSelectYears.class, intent, ActivityAllYears.class, "1999", "2001");
    }

    /** The screens whose parents hand over the list they show (sorted, searched) show that list. */
    @Test
    public void showsTheListsItsParentsHandOver() throws Exception {
        // Play counts become Charlie 2, Alpha 1 and Bravo 1, and all three enter the recent list,
        // so both screens list every song.
        service.incrementPlayCount(id("Charlie"), 0);
        service.incrementPlayCount(id("Charlie"), 0);
        service.incrementPlayCount(id("Alpha"), 0);
        service.incrementPlayCount(id("Bravo"), 0);
        service.updateRecentPlay(id("Alpha"), System.currentTimeMillis());
        service.updateRecentPlay(id("Bravo"), System.currentTimeMillis());
        service.updateRecentPlay(id("Charlie"), System.currentTimeMillis());

        ActivityMostPlayed mostPlayed = start(ActivityMostPlayed.class);
        Intent intent = longPress(mostPlayed, "Charlie", mostPlayed.listView, mostPlayed.gridView);
        ActivityMultiSelectMostPlayed most = open(ActivityMultiSelectMostPlayed.class, intent, "Charlie", "Alpha",
                "Bravo");
        // open left Charlie, the pressed song, and Bravo, the last tapped, selected. Removing them
        // leaves Alpha in most played.
        popup(most, R.id.remove_selected_from_playlist);
        assertEquals(Arrays.asList("Alpha"), titles(service.getMostPlayedTracks()));
        assertTrue(most.isFinishing());

        ActivityRecentlyPlayed recentlyPlayed = start(ActivityRecentlyPlayed.class);
        intent = longPress(recentlyPlayed, "Bravo", recentlyPlayed.songListView, recentlyPlayed.songGridView);
        ActivityMultiSelectRecentlyPlayed recent = open(ActivityMultiSelectRecentlyPlayed.class, intent, "Bravo",
                "Alpha", "Charlie");
        // Bravo, the pressed song, and Charlie, the last tapped, are selected, so removing them
        // leaves Alpha in the recent list.
        recent.removeSelectedItemsFromRecentlyPlayed(null);
        assertEquals(Arrays.asList("Alpha"), titles(service.getRecentlyPlayedSongs()));
        assertTrue(recent.isFinishing());

        // With added time hidden, neither the recently added screen nor its multi-select shows the
        // text Added just now.
        service.setShowLibraryAddedTime(false);
        ActivityRecentlyAdded recentlyAdded = start(ActivityRecentlyAdded.class);
        assertFalse(texts(recentlyAdded.getWindow().getDecorView()).contains("Added just now"));
        intent = longPress(recentlyAdded, "Alpha", recentlyAdded.listView, recentlyAdded.gridView);
        assertFalse(texts(shows(ActivityMultiSelectRecentlyAdded.class, intent, ActivityRecentlyAdded.class, "Alpha", "Bravo",
                "Charlie").getWindow().getDecorView()).contains("Added just now"));

        ActivitySearch search = start(ActivitySearch.class);
        // setQuery with submit set to true runs the search. The pager is then switched to the
        // albums or artists page before each long press.
        search.searchView.setQuery("Ann", true);
        intent = longPress(search, "Alpha", search.songsListView, search.songsGridView);
        shows(ActivityMultiSelectSearchSongs.class, intent, ActivitySearch.class, "Alpha", "Bravo");
        search.searchView.setQuery("Second", true);
        search.viewPager.setCurrentItem(1, false);
        intent = longPress(search, "Second Album", search.albumsListView, search.albumsGridView, search.albumGrid);
        shows(ActivityMultiSelectSearchAlbums.class, intent, ActivitySearch.class, "Second Album");
        search.searchView.setQuery("Ann", true);
        search.viewPager.setCurrentItem(2, false);
        intent = longPress(search, "Ann", search.artistsListView, search.artistGridView);
        shows(ActivityMultiSelectSearchArtists.class, intent, ActivitySearch.class, "Ann");
    }

    /** The screens of kept lists remove the selection from their list. */
    @Test
    public void removesTheSelectionFromTheListsThatOfferIt() throws Exception {
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            service.addFavorite(id(title));
        }
        // Alpha, the pressed song, and Charlie, the last tapped, are selected, so remove leaves
        // Bravo among the favourites.
        ActivityMultiSelectFavoriteSongs favorites = open(ActivityMultiSelectFavoriteSongs.class,
                intent(ActivityMultiSelectFavoriteSongs.class, "fav_songs", id("Alpha")), "Alpha", "Bravo", "Charlie");
        menu(favorites, R.id.remove);
        assertEquals(Arrays.asList("Bravo"), titles(service.getFavoriteSongs()));
        assertTrue(favorites.isFinishing());

        service.createPlaylistWithSongs(idList("Charlie", "Alpha", "Bravo"), "Mix");
        Intent intent = intent(ActivityMultiSelectPlaylistSongs.class, "playlist_songs", id("Charlie"));
        ActivityMultiSelectPlaylistSongs playlist = open(ActivityMultiSelectPlaylistSongs.class,
                intent.putExtra("playlist_name", "Mix"), "Charlie", "Alpha", "Bravo");
        // Charlie and the last tapped Bravo are selected. Removing them from Mix, made as Charlie,
        // Alpha, Bravo, leaves Alpha.
        playlist.removeSelectedItemsFromPlaylist(null);
        assertEquals(Arrays.asList("Alpha"), titles(service.getPlaylistSongs("Mix")));
        assertTrue(playlist.isFinishing());

        service.setPlaylistSource(ids("Alpha", "Bravo", "Charlie"), "", "tracks", false, true);
        ActivityMultiSelectPlayingQueue queue = open(ActivityMultiSelectPlayingQueue.class,
                intent(ActivityMultiSelectPlayingQueue.class, "playing_queue", id("Alpha")), "Alpha", "Bravo", "Charlie");
        // Alpha and the last tapped Charlie leave the queue, so Bravo alone is left in the play
        // order.
        popup(queue, R.id.remove_from_queue);
        assertEquals(Arrays.asList("Bravo"), titles(service.getPlayOrderSongs()));
        assertTrue(queue.isFinishing());

        service.createPlaylist("Old");
        ActivityMultiSelectPlaylists playlists = open(ActivityMultiSelectPlaylists.class,
                intent(ActivityMultiSelectPlaylists.class, "playlists", "Mix"), "Mix", "Old");
        later();
        // Mix and Old are both selected, and deleting asks first. The positive button of the
        // latest AlertDialog confirms, which leaves no playlists.
        playlists.deleteSelectedItems(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, service.getSortedPlaylists().size());
        assertTrue(playlists.isFinishing());
    }

    @Test
    public void deletesTheSelectedFilesOnceTheUserAllows() throws Exception {
        ActivityMultiSelect screen = start(ActivityMultiSelect.class, allTracks("Alpha"));
        screen.songClicked(row(screen, "Charlie"));
        menu(screen, R.id.delete);
        // After the delete entry the screen stays open until the request is answered.
        // MediaStoreProvider.allow answers it for the screen.
        assertTrue(!screen.isFinishing());
        stubs.MediaStoreProvider.allow(screen);
        Host.idle(100);

        // Alpha and Charlie are deleted. Only Bravo stays listed, and Alpha's file is gone from
        // the music folder under tmp.
        assertEquals(Arrays.asList("Bravo"), titles(service.getSongList()));
        assertTrue(!new java.io.File(tmp.getRoot(), "music/Alpha.wav").exists());
        assertEquals(screen.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A file only the storage scan found (negative id) gets no delete request, so it stays listed.
        TestMusic.writeWav(new java.io.File(Environment.getExternalStorageDirectory(), "Delta.wav"),
                new String[]{"Delta", "Dan", "Third Album", "Dan", "Pop", "Dora", "2005", "1", "1"});
        service.scanStorageForMusic();
        // settle runs again to wait for this scan and the reload after it.
        settle();
        screen = start(ActivityMultiSelect.class, allTracks("Delta"));
        // select_all takes Bravo and Delta. Bravo has a media store id and is deleted, while Delta
        // stays.
        menu(screen, R.id.select_all);
        menu(screen, R.id.delete);
        stubs.MediaStoreProvider.allow(screen);
        Host.idle(100);
        assertEquals(Arrays.asList("Delta"), titles(service.getSongList()));
    }

    /** A file the storage scan found outside the media store gets no delete request and stays in the library. */
    @Test
    public void keepsTheFilesItCannotDelete() throws Exception {
        TestMusic.writeWav(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Delta.wav"),
                new String[]{"Delta", "Dan", "Third Album", "Dan", "Pop", "Eve", "2001", "1", "1"});
        service.scanStorageForMusic();
        settle();
        // A negative id marks a song found by the storage scan.
        assertTrue(id("Delta") < 0);

        Intent intent = intent(ActivityMultiSelectYearSongs.class, "year_songs", id("Alpha"));
        // The 2001 year screen lists Delta, which the tap adds to the pressed Alpha. After the
        // delete, Alpha is gone and Delta stays, which leaves Bravo, Charlie, Delta.
        ActivityMultiSelectYearSongs screen = start(ActivityMultiSelectYearSongs.class, intent.putExtra("year", 2001));
        tap(screen, "Delta");
        menu(screen, R.id.delete);
        stubs.MediaStoreProvider.allow(screen);
        Host.idle(100);

        assertEquals(Arrays.asList("Bravo", "Charlie", "Delta"), titles(service.getSongList()));
    }

    /** Brought to the front again for the genre it has selected, the screen keeps that genre selected once. */
    @Test
    public void selectsAGenreOnceWhenBroughtToTheFrontAgain() throws Exception {
        ActivityController<ActivityMultiSelectGenres> controller = Robolectric.buildActivity(
                ActivityMultiSelectGenres.class, intent(ActivityMultiSelectGenres.class, "genres", "Jazz")).setup();
        Host.idle(200);
        // The same genres intent is delivered again after setup. The count must stay 1 / 2, with
        // Jazz neither toggled off nor counted twice.
        controller.pause().newIntent(intent(ActivityMultiSelectGenres.class, "genres", "Jazz")).resume();
        Host.idle();

        assertEquals("1 / 2", count(controller.get()));
        controller.pause().stop().destroy();
    }

    /** Destroyed before its services connect (as a settings change recreates it), it unbinds the preferences. */
    @Test
    public void unbindsWhenDestroyedBeforeItsServicesConnect() throws Exception {
        // Only create, start and resume run before teardown. The screen's
        // preferencesServiceConnection must then be among the application's unbound connections.
        ActivityController<ActivityMultiSelectYears> years = Robolectric.buildActivity(ActivityMultiSelectYears.class,
                intent(ActivityMultiSelectYears.class, "years", 1999)).create().start().resume();
        years.pause().stop().destroy();
        Host.idle();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(years.get().preferencesServiceConnection));
    }

    /** Composers leaves on an emptied selection whether or not music plays; Years spaces rows by its own flag. */
    @Test
    public void followsTheExitAndSpacingSettings() throws Exception {
        service.setCancelSelectionModeOnZero(true);
        service.setExtraSpacingInListMenu(false);
        ActivityMultiSelectComposers composers = start(ActivityMultiSelectComposers.class,
                intent(ActivityMultiSelectComposers.class, "composers", "Dora"));
        // With cancel-on-zero set, the tap takes away Dora, the only selected composer. The
        // emptied selection finishes the screen, which starts the composers list.
        tap(composers, "Dora");
        assertTrue(composers.isFinishing());
        assertEquals(ActivityAllComposers.class.getName(),
                shadowOf(composers).getNextStartedActivity().getComponent().getClassName());

        ActivityMultiSelectYears years = start(ActivityMultiSelectYears.class,
                intent(ActivityMultiSelectYears.class, "years", 1999));
        // With extra spacing off, each row's extra_spacing_right view is GONE.
        assertEquals(View.GONE, row(years, "1999").findViewById(R.id.extra_spacing_right).getVisibility());
    }
}
