/*
 * Drives the main screens on the ProgramTest host and checks what each action produces: the screen
 * a tap starts, the state the bound MainService reports, the lyrics files the app stores and the
 * tags written into the test WAV files. Most tests first play a track through the service and
 * idle, then start the screen with a reorder-to-front intent and idle again so it can bind and
 * load. Tests that need lyrics call lyricsService, which writes "artist - title.ext" files into a
 * temporary folder and starts a local web server on it. stopWeb shuts that server down after each
 * test.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import app.model.PlaylistListener;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;
import stubs.WebServicesServer;

/** Home, search, player, queue, equalizer, lyrics and about screens, each started as its caller starts it. */
public class ScreensMainTest extends ProgramTest {

    /**
     * Set only by lyricsService, so it stays null in every test that serves no lyrics; stopWeb
     * depends on that null check.
     */
    WebServicesServer web;

    @After
    public void stopWeb() {
        if (web != null) {
            web.stop();
        }
    }

    /**
     * Linear scan of the service's loaded tracks, cast to Song, returning the first exact title
     * match. An unknown title fails the test at once instead of handing back some id.
     */
    long songId(String title) {
        for (Object o : service.getTracks()) {
            if (((Song) o).getTitle().equals(title)) {
                return ((Song) o).getId();
            }
        }
        throw new AssertionError("no song " + title);
    }

    /**
     * The reorder-to-front flag brings an already running instance of the screen forward instead
     * of stacking a second one.
     */
    Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /** Serves the given "artist - title.ext" lyrics files as the lyrics search. */
    void lyricsService(String... nameAndText) throws Exception {
        // The lyrics files go into a "lyrics" folder inside a fresh "web" folder, and the server
        // is given the "web" folder, one level above them.
        File lyrics = new File(tmp.newFolder("web"), "lyrics");
        lyrics.mkdirs();
        // Arguments are read as name/text pairs, so i steps by 2. ("Ann - Alpha.lrc",
        // "[00:01.00]first line") writes one file, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.write(new File(lyrics, nameAndText[i]).toPath(), nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        web = new WebServicesServer(lyrics.getParentFile());
        web.start();
    }

    /**
     * Reads files/music_player/<folder>/<id> as UTF-8; stored("lyrics", 7) reads
     * music_player/lyrics/7. A missing file throws, which fails the test.
     */
    String stored(String folder, long id) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music_player/" + folder + "/" + id);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void launcherOpensTheStartScreenThenTheTappedCategory() throws Exception {
        // The default tab is stored before launch, so home is expected to forward straight to the
        // albums screen.
        service.setDefaultTab("albums");
        ActivityController<?> controller = host.launch();
        Host.idle(500);
        ActivityMain home = (ActivityMain) controller.get();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent started by the following click.
        assertEquals(ActivityAllAlbums.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.all_tracks_tab).performClick();
        assertEquals(ActivityAllTracks.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the "All files" tab opens the file browser
        assertTrue(home.findViewById(R.id.all_files_tab).isShown());
        home.findViewById(R.id.all_files_tab).performClick();
        assertEquals(ActivityHFiles.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The launch controller is not in ProgramTest's screen list, so this test tears it down
        // itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void searchListsTheMatchingTracksAlbumsAndArtists() throws Exception {
        ActivitySearch search = start(ActivitySearch.class, intent(ActivitySearch.class));
        // the screen opens its search box 100 ms after it shows
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // submit=false only sets the text; the matches appear after the idle. "first" should find
        // two of TestMusic's tracks and one album.
        search.searchView.setQuery("first", false);
        Host.idle(1000);
        assertEquals(2, search.foundTracks.size());
        assertEquals(1, search.foundAlbums.size());
        // a tap on a found track plays it; a tap on its image opens its album
        View row = search.songsListView.getAdapter().getView(1, null, search.songsListView);
        row.performClick();
        Host.idle(300);
        assertEquals(((Song) search.foundTracks.get(1)).getId(), service.getCurrentTrackId());
        row.findViewById(R.id.circle_img1).performClick();
        assertEquals("First Album", shadowOf(search).getNextStartedActivity().getStringExtra("album_name"));
        // "ann" should match exactly one artist.
        search.searchView.setQuery("ann", false);
        Host.idle(1000);
        assertEquals(1, search.foundArtists.size());
    }

    @Test
    public void searchAlbumMenuGoesToTheAlbumsComposer() throws Exception {
        ActivitySearch search = start(ActivitySearch.class, intent(ActivitySearch.class));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        search.searchView.setQuery("second", false);
        Host.idle(1000);
        // the album row's menu, then "go to composer": Second Album's song Charlie is by Carl
        search.albumsListView.getAdapter().getView(0, null, search.albumsListView).findViewById(R.id.menu_button).performClick();
        // The album menu opens as a dialog, so the latest dialog is the one just shown.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.go_to_composer).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityComposerSongs.class.getName(), started.getComponent().getClassName());
        assertEquals("Carl", started.getStringExtra("composer_name"));
    }

    @Test
    public void playerPausesThePlayingTrack() throws Exception {
        // Playback is started before the player opens, so the screen reads a playing track when it
        // binds.
        service.playTrackNow(songId("Alpha"));
        Host.idle(300);
        ActivityPlayer player = start(ActivityPlayer.class, intent(ActivityPlayer.class));
        // the artist line shows the song's artist, not its composer
        assertTrue(texts(player.getWindow().getDecorView()).contains("Ann - First Album"));
        assertTrue(service.isPlaybackActive());
        player.findViewById(R.id.play_pause).performClick();
        Host.idle(300);
        assertFalse(service.isPlaybackActive());
    }

    @Test
    public void queueListsTheQueuedTracks() throws Exception {
        service.playTrackNow(songId("Alpha"));
        // The whole library becomes the queue, so the queue screen should list all three songs.
        service.setPlaylistSource(service.toIdArray(service.getTracks()), "", "all tracks", false, false);
        Host.idle(300);
        ActivityPlayingQueue queue = start(ActivityPlayingQueue.class, intent(ActivityPlayingQueue.class));
        Host.idle(300);
        assertEquals(3, queue.queueSongs.size());
    }

    @Test
    public void onlineLyricsAreFetchedAndStoredForTheCurrentTrack() throws Exception {
        // A synced .lrc and a plain .txt are both served for Ann - Alpha; the stored lyrics file
        // must hold the synced text.
        lyricsService("Ann - Alpha.lrc", "[00:01.00]first line", "Ann - Alpha.txt", "first line");
        long id = songId("Alpha");
        service.playTrackNow(id);
        Host.idle(300);
        start(ActivityLyricsOnline.class, intent(ActivityLyricsOnline.class));
        // The long idle covers the HTTP fetch and the write to the files directory.
        Host.idle(1500);
        assertEquals("[00:01.00]first line", stored("lyrics", id));
    }

    @Test
    public void onlineLyricsWithoutPlainTextAreNotReportedSavedIntoTheFile() throws Exception {
        // the service has only synced lyrics, and only plain lyrics go into the file
        lyricsService("Ann - Alpha.lrc", "[00:01.00]first line");
        // The tag is committed into the real WAV in the temp music folder, so re-reading it
        // afterwards shows whether saving overwrote it.
        File alpha = new File(tmp.getRoot(), "music/Alpha.wav");
        AudioFile file = AudioFileIO.read(alpha);
        file.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "la la la");
        file.commit();
        service.playTrackNow(songId("Alpha"));
        Host.idle(300);
        ActivityLyricsOnline online = start(ActivityLyricsOnline.class, intent(ActivityLyricsOnline.class));
        Host.idle(1500);
        // The handler is called with a null view, as from a click. The result call then feeds back
        // an OK for the write request the screen waits on.
        online.saveToAudioFileClicked(null);
        online.onActivityResult(1240, android.app.Activity.RESULT_OK, null);
        Host.idle(1000);
        // With only synced lyrics on offer, no success toast may appear, and the file keeps its
        // earlier "la la la".
        assertNotEquals(online.getString(R.string.lyrics_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("la la la", AudioFileIO.read(alpha).getTag().getFirst(FieldKey.LYRICS));
    }

    @Test
    public void embeddedLyricsShowTheLyricsTagOfTheCurrentTrack() throws Exception {
        // The lyrics tag is written before playback starts, so the embedded screen reads it from
        // the file when it loads.
        AudioFile file = AudioFileIO.read(new File(tmp.getRoot(), "music/Alpha.wav"));
        file.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "la la la");
        file.commit();
        service.playTrackNow(songId("Alpha"));
        Host.idle(300);
        ActivityLyricsEmbedded lyrics = start(ActivityLyricsEmbedded.class, intent(ActivityLyricsEmbedded.class));
        Host.idle(1000);
        assertEquals("la la la", ((TextView) lyrics.findViewById(R.id.lyrics_text_view)).getText().toString().trim());
    }

    @Test
    public void lyricsEditorWritesTheLyricsTagIntoTheFile() throws Exception {
        long id = songId("Bravo");
        // sent_song_id tells the editor which song's file to edit.
        ActivityLyricsEdit editor = start(ActivityLyricsEdit.class, intent(ActivityLyricsEdit.class).putExtra("sent_song_id", id));
        Host.idle(500);
        ((TextView) editor.findViewById(R.id.lyrics_edit_text)).setText("new words");
        editor.okClicked(null);
        // the user allows the system's write request
        editor.onActivityResult(1240, android.app.Activity.RESULT_OK, null);
        Host.idle(1000);
        AudioFile file = AudioFileIO.read(new File(tmp.getRoot(), "music/Bravo.wav"));
        assertEquals("new words", file.getTag().getFirst(FieldKey.LYRICS));
    }

    @Test
    public void lyricsChooserSavesThePickedEntryAndTellsTheLyricsScreens() throws Exception {
        // Two plain entries and one synced entry are served for Ann - Alpha; the chooser is
        // expected to list two rows.
        lyricsService("Ann - Alpha.lrc", "[00:01.00]first line", "Ann - Alpha.txt", "first line", "Ann - Alpha live.txt", "live line");
        long id = songId("Alpha");
        final ArrayList<String> signals = new ArrayList<>();
        // Only onSortChanged records anything; the chooser's "refresh_lyrics" signal reaches the
        // lyrics screens through this callback.
        service.addListener(new PlaylistListener() {
            public void onShuffleChanged(boolean b) {}
            public void onRepeatChanged(boolean b) {}
            public void onLoopChanged(boolean b) {}
            public void onSortChanged(String s) { signals.add(s); }
        });
        ActivityLyricsChooser chooser = start(ActivityLyricsChooser.class, intent(ActivityLyricsChooser.class).putExtra("sent_song_id", id));
        Host.idle(1500);
        ListView list = chooser.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 picks the second entry, whose plain text "live line" must be stored under
        // plain_lyrics before the chooser finishes.
        list.performItemClick(null, 1, 1);
        assertEquals("live line", stored("plain_lyrics", id));
        assertTrue(signals.contains("refresh_lyrics"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void equalizerSwitchTurnsTheEqualizerOnAndOff() throws Exception {
        ActivityEqualizer equalizer = start(ActivityEqualizer.class, intent(ActivityEqualizer.class));
        // one slider a band of the service's equalizer
        assertEquals(5, equalizer.eqFrame.getChildCount());
        boolean enabled = service.isEqualizerEnabled();
        ((CompoundButton) equalizer.findViewById(R.id.eq_switch)).setChecked(!enabled);
        assertEquals(!enabled, service.isEqualizerEnabled());
        ((CompoundButton) equalizer.findViewById(R.id.eq_switch)).setChecked(enabled);
        assertEquals(enabled, service.isEqualizerEnabled());

        // a knob turned before the screen has bound the service only moves its own value
        ActivityController<ActivityEqualizer> early = Robolectric.buildActivity(ActivityEqualizer.class, intent(ActivityEqualizer.class)).create();
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): a lone ACTION_UP at
        // x=10, y=0 on the bass knob.
        early.get().bassKnob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        // The knob's value label must show the knob's own state, even with no service to pass it
        // on to.
        assertEquals(String.valueOf(early.get().bassKnob.getState()), early.get().bassValue.getText().toString());
        early.destroy();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        ActivityAbout about = start(ActivityAbout.class, intent(ActivityAbout.class));
        // The About screen must show the version as "Version 1.0".
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_ver_txt)).getText().toString());
    }
}
