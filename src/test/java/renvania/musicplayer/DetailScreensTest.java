/*
 * Robolectric tests that start each detail screen with its intent extras and read row texts
 * straight from the screen's adapters. They tap, long-press, sort or drag rows, then check the
 * shared service's current track, queue, favorites and lists, and the next activity started. The
 * later tests change sort and view-as choices through the dialogs, then start a second instance of
 * the same screen to show that the choice was stored. The expected rows rest on the songs Alpha,
 * Bravo and Charlie that the shared service holds.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renvania.musicplayer.ListScreensTest.assertStarted;
import static renvania.musicplayer.ListScreensTest.id;
import static renvania.musicplayer.ListScreensTest.intent;
import static renvania.musicplayer.ListScreensTest.rows;
import static renvania.musicplayer.ListScreensTest.tap;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import app.model.Song;
import com.mobeta.android.dslv.DragSortListView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import stubs.Host;

/** Jobs of the per-list song screens and the genre screen. */
public class DetailScreensTest extends ProgramTest {

    /** The first texts of the rows of the shown list whose adapter's class name holds the word. */
    static List<String> tabRows(Activity a, String adapter) {
        // Picks the first AdapterView found under the window whose adapter matches, so "Song" and
        // "Album" tell the two tabs apart. Each row view is built from the adapter with no
        // recycled view, so rows off screen count without layout. Null comes back when no list
        // matches, which then fails the caller's assertEquals.
        List<AdapterView<?>> found = new ArrayList<>();
        ListScreensTest.lists(a.getWindow().getDecorView(), found);
        for (AdapterView<?> l : found) {
            if (l.getAdapter().getClass().getSimpleName().contains(adapter)) {
                List<String> out = new ArrayList<>();
                for (int i = 0; i < l.getCount(); i++) {
                    out.add(texts(l.getAdapter().getView(i, null, l)).get(0));
                }
                return out;
            }
        }
        return null;
    }

    static View albumRow(Activity a, String album) {
        List<AdapterView<?>> found = new ArrayList<>();
        ListScreensTest.lists(a.getWindow().getDecorView(), found);
        for (AdapterView<?> l : found) {
            // The adapter-name check sits in the loop condition, so lists that are not album lists
            // run zero passes. The row returned is not attached to a list, so a click on it
            // reaches only listeners set on the row itself.
            for (int i = 0; l.getAdapter().getClass().getSimpleName().contains("Album") && i < l.getCount(); i++) {
                View v = l.getAdapter().getView(i, null, l);
                if (texts(v).get(0).equals(album)) {
                    return v;
                }
            }
        }
        throw new AssertionError(album);
    }

    /**
     * Gives library ids in the order of the titles given; that order matters wherever a list of
     * ids is compared.
     */
    List<Long> ids(String... titles) {
        List<Long> out = new ArrayList<>();
        for (String t : titles) {
            out.add(id(service, t));
        }
        return out;
    }

    @Test
    public void albumSongsListsTheAlbumAndPlaysItAsTheQueue() throws Exception {
        ActivityAlbumSongs a = start(ActivityAlbumSongs.class, intent(ActivityAlbumSongs.class)
                .putExtra("album_name", "First Album").putExtra("artist_name", "Ann").putExtra("album_id", 1L));
        assertEquals(Arrays.asList("Alpha", "Bravo"), rows(a));
        tap(a, "Bravo");
        assertEquals(id(service, "Bravo"), service.getCurrentTrackId());
        // The queue is exactly the album's two songs; containsAll leaves their order unchecked.
        assertEquals(2, service.queueIds.size());
        assertTrue(service.queueIds.containsAll(ids("Alpha", "Bravo")));
    }

    @Test
    public void artistSongsShowsTheArtistsTracksAndAlbums() throws Exception {
        ActivityArtistSongs a = start(ActivityArtistSongs.class, intent(ActivityArtistSongs.class).putExtra("artist_name", "Ann"));
        assertEquals(Arrays.asList("Alpha", "Bravo"), tabRows(a, "Song"));
        assertEquals(Arrays.asList("First Album"), tabRows(a, "Album"));
        albumRow(a, "First Album").performClick();
        assertStarted(shadowOf(a).getNextStartedActivity(), ActivityAlbumSongs.class, "album_name", "First Album");
    }

    @Test
    public void albumArtistSongsShowsTheAlbumArtistsTracksAndAlbums() throws Exception {
        ActivityAlbumArtistSongs a = start(ActivityAlbumArtistSongs.class, intent(ActivityAlbumArtistSongs.class)
                .putExtra("album_artist_name", "Cleo"));
        assertEquals(Arrays.asList("Charlie"), tabRows(a, "Song"));
        assertEquals(Arrays.asList("Second Album"), tabRows(a, "Album"));
    }

    @Test
    public void composerSongsShowsTheComposersTracksAndAlbums() throws Exception {
        ActivityComposerSongs a = start(ActivityComposerSongs.class, intent(ActivityComposerSongs.class).putExtra("composer_name", "Carl"));
        assertEquals(Arrays.asList("Alpha", "Charlie"), tabRows(a, "Song"));
        assertEquals(Arrays.asList("First Album", "Second Album"), tabRows(a, "Album"));
    }

    @Test
    public void yearSongsShowsTheYearsTracksAndAlbums() throws Exception {
        ActivityYearSongs a = start(ActivityYearSongs.class, intent(ActivityYearSongs.class).putExtra("year", 1999));
        assertEquals(Arrays.asList("Charlie"), tabRows(a, "Song"));
        assertEquals(Arrays.asList("Second Album"), tabRows(a, "Album"));
    }

    @Test
    public void genreSongsShowsTheGenresTracksAndAlbumsAndItsOwnListOptions() throws Exception {
        ActivityGenreSongs a = start(ActivityGenreSongs.class, intent(ActivityGenreSongs.class)
                .putExtra("genre_id", -1L).putExtra("genre_name", "Rock"));
        assertEquals(Arrays.asList("Alpha", "Bravo"), tabRows(a, "Song"));
        assertEquals(Arrays.asList("First Album"), tabRows(a, "Album"));
        tap(a, "Alpha");
        assertEquals(id(service, "Alpha"), service.getCurrentTrackId());
        a.listOptionsButtonClicked(null);
        assertEquals(ActivitySettingsListsGenreSongs.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        albumRow(a, "First Album").performClick();
        assertStarted(shadowOf(a).getNextStartedActivity(), ActivityAlbumSongs.class, "album_name", "First Album");

        AdapterView<?> songs = tabList(a, "Song");
        // The list must be measured and laid out at 720 by 1280 so getChildAt(1) returns a real
        // row to long-press.
        songs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 720, 1280);
        songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getChildAt(1), 1, 0);
        android.content.Intent select = shadowOf(a).getNextStartedActivity();
        assertStarted(select, ActivityMultiSelectGenreSongs.class, "genre_name", "Rock");
        // Position 1 is Bravo, and its id travels in the tmp3 extra.
        assertEquals(id(service, "Bravo"), select.getLongExtra("tmp3", 0));
    }

    @Test
    public void folderSongsListsTheFolderAndOpensItsOwnListOptions() throws Exception {
        // The folder is the parent directory of the first song's file; all three songs are
        // expected there.
        String folder = new File(((Song) service.getSongList().get(0)).getFilePath()).getParent();
        ActivityFolderSongs a = start(ActivityFolderSongs.class, intent(ActivityFolderSongs.class).putExtra("folder_path", folder));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(a));
        tap(a, "Charlie");
        assertEquals(id(service, "Charlie"), service.getCurrentTrackId());
        a.listOptionsButtonClicked(null);
        assertEquals(ActivitySettingsListsFolderSongs.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playlistSongsListsThePlaylistAndSortsIt() throws Exception {
        // settle runs before the service's data is changed directly, as in each such test here.
        ListScreensTest.settle(service);
        service.createPlaylist("Road");
        service.addToPlaylist("Road", id(service, "Charlie"));
        service.addToPlaylist("Road", id(service, "Alpha"));
        ActivityPlaylistSongs a = start(ActivityPlaylistSongs.class, intent(ActivityPlaylistSongs.class).putExtra("playlist_name", "Road"));
        // The playlist keeps the order in which songs were added, not name order.
        assertEquals(Arrays.asList("Charlie", "Alpha"), rows(a));
        a.sortButtonClicked(null);
        ListScreensTest.choose(0, android.content.DialogInterface.BUTTON_POSITIVE);
        // Choosing the first option with the positive button puts the songs in name order.
        assertEquals(Arrays.asList("Alpha", "Charlie"), rows(a));
        // Sorting keeps the playlist under its name.
        assertEquals("Road", service.findPlaylist("Road").getName());
        a.addSongsButtonClicked(null);
        assertStarted(shadowOf(a).getNextStartedActivity(), ActivityAddToPlaylist.class, "playlist_name", "Road");
    }

    @Test
    public void favoritesListsTheFavouritesAndADragReordersThem() throws Exception {
        ListScreensTest.settle(service);
        service.addFavorite(id(service, "Charlie"));
        service.addFavorite(id(service, "Alpha"));
        ActivityFavoriteSongs a = start(ActivityFavoriteSongs.class);
        assertEquals(Arrays.asList("Charlie", "Alpha"), rows(a));
        DragSortListView list = (DragSortListView) ListScreensTest.list(a);
        // Measuring and laying out creates the child rows whose tops the drag needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertTrue(list.startDrag(0));
        // Dragging the first row to just below the top of the second row moves Charlie into slot
        // 1; stopDrag(false) drops it rather than removing it.
        list.dragTo(1, list.getChildAt(1).getTop() + 1);
        list.stopDrag(false);
        // The reorder is checked only after this idle, both in the service's ids and in the shown
        // rows.
        Host.idle(100);
        assertEquals(ids("Alpha", "Charlie"), service.getFavoriteIds());
        assertEquals(Arrays.asList("Alpha", "Charlie"), rows(a));
    }

    @Test
    public void recentlyAddedListsNewSongs() throws Exception {
        ActivityRecentlyAdded a = start(ActivityRecentlyAdded.class);
        // All three library songs count as recently added.
        assertEquals(3, rows(a).size());
        assertTrue(texts(a.getWindow().getDecorView()).contains("Added just now"));
    }

    @Test
    public void recentlyPlayedAndMostPlayedListWhatWasPlayed() throws Exception {
        ListScreensTest.settle(service);
        // One play of Charlie, followed by the idle, makes it the only song in both the recently
        // played and the most played lists.
        service.playTrackNow(id(service, "Charlie"));
        Host.idle(200);
        ActivityRecentlyPlayed played = start(ActivityRecentlyPlayed.class);
        assertEquals(Arrays.asList("Charlie"), rows(played));
        ActivityMostPlayed most = start(ActivityMostPlayed.class);
        assertEquals(Arrays.asList("Charlie"), rows(most));
    }

    /** Newest play first, also for plays more than 24 days apart (a 30-day span kept). */
    @Test
    public void recentlyPlayedPutsTheNewestPlayFirst() throws Exception {
        ListScreensTest.settle(service);
        // A 30-day span keeps the 26-day-old play in the list.
        service.setMaxSpanRecentlyPlayed(30);
        long now = System.currentTimeMillis();
        // 26 days is 2,246,400,000 ms, above the int maximum of 2,147,483,647 (about 24.86 days),
        // so the order must hold for a gap too big for an int.
        service.updateRecentPlay(id(service, "Alpha"), now - 26 * 86400000L);
        service.updateRecentPlay(id(service, "Charlie"), now - 3600000L);
        assertEquals(Arrays.asList("Charlie", "Alpha"), rows(start(ActivityRecentlyPlayed.class)));
    }

    // ---- the rules the jobs rest on ----

    static AdapterView<?> tabList(Activity a, String adapter) {
        // Same search as tabRows, but it returns the list itself, or null. instanceof on null is
        // false, so the view-as checks then fail.
        List<AdapterView<?>> found = new ArrayList<>();
        ListScreensTest.lists(a.getWindow().getDecorView(), found);
        for (AdapterView<?> l : found) {
            if (l.getAdapter().getClass().getSimpleName().contains(adapter)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Each two-tab screen keeps the tracks tab's sort and the albums tab's view-as under its own
     * settings: the lists follow the choice, a new screen shows it, and the main Albums tab keeps its type.
     */
    @Test
    public void twoTabScreensKeepEachTabsSortAndViewAs() throws Exception {
        // Kept to show at the end that the per-screen view-as choices leave the main Albums tab's
        // type alone.
        int mainAlbums = service.getAlbumsListType();
        // Each row gives the screen class, the extra's key and its value; year is the only int.
        Object[][] screens = {
                {ActivityArtistSongs.class, "artist_name", "Ann"},
                {ActivityAlbumArtistSongs.class, "album_artist_name", "Ann"},
                {ActivityComposerSongs.class, "composer_name", "Carl"},
                {ActivityYearSongs.class, "year", 2001},
                {ActivityGenreSongs.class, "genre_name", "Rock"},
        };
        for (Object[] screen : screens) {
            Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
            android.content.Intent open = intent(type);
            if (screen[2] instanceof Integer) {
                // Unboxing to int picks the int overload of putExtra, so the year goes in as an
                // int extra rather than a serializable Integer.
                open.putExtra((String) screen[1], (int) (Integer) screen[2]);
            } else {
                open.putExtra((String) screen[1], (String) screen[2]);
            }
            Activity a = start(type, open);
            List<String> songs = tabRows(a, "Song");
            // The sort below is expected to reverse the shown track order.
            java.util.Collections.reverse(songs);
            // Activity declares no sortButtonClicked, so the handler is found by reflection on
            // each screen class.
            type.getMethod("sortButtonClicked", View.class).invoke(a, (View) null);
            ListScreensTest.choose(0, android.content.DialogInterface.BUTTON_NEGATIVE);
            assertEquals(type.getSimpleName(), songs, tabRows(a, "Song"));

            ((androidx.viewpager.widget.ViewPager) a.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.viewpager)).setCurrentItem(1, false);
            type.getMethod("viewAsButtonClicked", View.class).invoke(a, (View) null);
            // The first view-as option with the positive button shows albums as a plain ListView.
            ListScreensTest.choose(0, android.content.DialogInterface.BUTTON_POSITIVE);
            assertTrue(type.getSimpleName(), tabList(a, "Album") instanceof android.widget.ListView);

            // A fresh instance from the same intent must show the same track order and list kind,
            // so both choices were stored per screen.
            Activity again = start(type, open);
            assertEquals(type.getSimpleName(), songs, tabRows(again, "Song"));
            assertTrue(type.getSimpleName(), tabList(again, "Album") instanceof android.widget.ListView);
        }
        assertEquals(mainAlbums, service.getAlbumsListType());
    }

    /** The composer screen's albums tab sorts under its own key. */
    @Test
    public void composerAlbumsSortIsKept() throws Exception {
        android.content.Intent open = intent(ActivityComposerSongs.class).putExtra("composer_name", "Carl");
        ActivityComposerSongs a = start(ActivityComposerSongs.class, open);
        // Page 1 is the albums tab, so the sort applies to albums.
        a.viewPager.setCurrentItem(1, false);
        a.sortButtonClicked(null);
        ListScreensTest.choose(0, android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Second Album", "First Album"), tabRows(a, "Album"));
        assertEquals(Arrays.asList("Second Album", "First Album"), tabRows(start(ActivityComposerSongs.class, open), "Album"));
        // The songs tab keeps its own order, Alpha then Charlie, untouched by the albums sort.
        assertEquals(Arrays.asList("Alpha", "Charlie"), tabRows(start(ActivityComposerSongs.class, open), "Song"));
    }

    /** The automatic and folder lists keep their own view-as; the All tracks tab keeps its list. */
    @Test
    public void songListsKeepTheirOwnViewAs() throws Exception {
        ListScreensTest.settle(service);
        // A favorite and a play make the favorites, recently played and most played screens show
        // rows.
        service.addFavorite(id(service, "Alpha"));
        service.playTrackNow(id(service, "Alpha"));
        Host.idle(200);
        String folder = new File(((Song) service.getSongList().get(0)).getFilePath()).getParent();
        android.content.Intent[] screens = {intent(ActivityRecentlyAdded.class), intent(ActivityRecentlyPlayed.class),
                intent(ActivityMostPlayed.class), intent(ActivityFavoriteSongs.class),
                intent(ActivityFolderSongs.class).putExtra("folder_path", folder)};
        for (android.content.Intent open : screens) {
            Class<? extends Activity> type = Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = start(type, open);
            type.getMethod("viewAsButtonClicked", View.class).invoke(a, (View) null);
            // The seventh view-as option with the positive button turns the list into a GridView.
            ListScreensTest.choose(6, android.content.DialogInterface.BUTTON_POSITIVE);
            assertTrue(type.getSimpleName(), ListScreensTest.list(a) instanceof android.widget.GridView);
            assertTrue(type.getSimpleName(), ListScreensTest.list(start(type, open)) instanceof android.widget.GridView);
        }
        // All tracks and ActivityHFiles keep a non-grid list, so the choices did not spread to
        // them.
        assertFalse(ListScreensTest.list(start(ActivityAllTracks.class)) instanceof android.widget.GridView);
        assertFalse(ListScreensTest.list(start(ActivityHFiles.class)) instanceof android.widget.GridView);
    }
}
