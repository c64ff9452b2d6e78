/*
 * Drives MainService the way screens, notification and widget buttons, media buttons and system
 * broadcasts do, and checks playback, queue order, play counts, saved lists, excluded folders and
 * settings. Before each test, settle waits for the storage scan and reload, then looks up the ids
 * of the three songs Alpha, Bravo and Charlie by title. Commands pass through later, because the
 * service drops a command that comes within 100 ms of the previous one by the real clock. So each
 * command helper sleeps real time and then runs the main looper. restart swaps the running service
 * for a new instance in the same controller slot, so tests can check that state comes back from
 * storage.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import app.model.Playlist2;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** The playback, queue, library-list and settings jobs of MainService, driven as the screens and the system drive it. */
public class MainServiceTest extends ProgramTest {

    /**
     * Ids of the three songs, read again before every test from the settled track list, so they
     * match what the service holds once its scan is over.
     */
    long alpha, bravo, charlie;

    /**
     * The wait is capped at 250 rounds of Host.idle(20), so a scan that never ends makes the id
     * lookups fail instead of hanging the run.
     */
    @Before
    public void settle() throws Exception {
        // the storage scan and the reload after it replace what is set before they end
        for (int i = 0; i < 250 && (service.scanInProgress || service.isLoading); i++) {
            Host.idle(20);
        }
        alpha = id("Alpha");
        bravo = id("Bravo");
        charlie = id("Charlie");
    }

    /**
     * Linear search of getTracks by exact title, where the first match wins. A title that is not
     * there fails the test with an AssertionError naming it, instead of returning some id.
     */
    long id(String title) {
        for (Object o : service.getTracks()) {
            if (((Song) o).getTitle().equals(title)) {
                return ((Song) o).getId();
            }
        }
        throw new AssertionError("no song " + title);
    }

    /**
     * Keeps the order of the songs, so queues and library lists compare against a plain list of
     * strings. Each element is cast to Song, so any other element throws ClassCastException.
     */
    static List<String> titles(List<?> songs) {
        List<String> titles = new ArrayList<>();
        for (Object o : songs) {
            titles.add(((Song) o).getTitle());
        }
        return titles;
    }

    /** The service drops commands that come within 100 ms of the last one: let time pass first. */
    static void later(long millis) {
        // The argument only sets how far the main looper's virtual clock advances. The real sleep
        // is always 150 ms, 50 ms past the guard. For example, later(1000) sleeps 150 ms and then
        // runs the looper tasks due within the next 1000 ms.
        try {
            Thread.sleep(150); // the service reads the real clock for that
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What ActivityAllTracks does on a tap: play the song, then hand the list over as the queue. */
    void playFromList(long song, long... list) {
        // The 1000 ms lead-in clears the guard and runs earlier scheduled work. The 300 ms at the
        // end runs what the two calls posted before the test asserts.
        later(1000);
        service.playTrackNow(song);
        // Runs after playTrackNow, so the queue is set while the chosen song is already current.
        // For example, playFromList(bravo, alpha, bravo, charlie) leaves Bravo current with the
        // queue Alpha, Bravo, Charlie.
        service.setPlaylistSource(list, "", "All tracks", false, false);
        later(300);
    }

    /** A button of the notification, the widgets or a media button: the intent onStartCommand gets. */
    void command(String extra) {
        later(1000);
        // An explicit intent to MainService with the named boolean extra set to true, passed
        // straight to onStartCommand with flags 0 and start id 1. Names such as media_next,
        // notify_next and notify_play_pause reach the service's command handling this way.
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), MainService.class).putExtra(extra, true), 0, 1);
        later(300);
    }

    /** Ends this service as the system does and creates a new one over the same files, as on the next start. */
    MainService restart() throws Exception {
        // Finds the controller that holds the current service, so the new one takes the same slot
        // in host.services. findFirst().get() throws if the service was never registered there.
        int i = host.services.indexOf(host.services.stream().filter(c -> c.get() == service).findFirst().get());
        // destroy drives onDestroy on the old instance before the new one is created, so the two
        // instances never run at the same time.
        host.services.get(i).destroy();
        ServiceController<MainService> next = Robolectric.buildService(MainService.class,
                new Intent(RuntimeEnvironment.getApplication(), MainService.class)).create();
        host.services.set(i, next);
        service = next.get();
        // Waits up to 500 rounds until the new instance lists at least the three songs and has no
        // scan or reload running. Only then does the test read the state it loaded back.
        for (int n = 0; n < 500 && (service.getSongList() == null || service.getSongList().size() < 3
                || service.scanInProgress || service.isLoading); n++) {
            Host.idle(20);
        }
        return service;
    }

    @Test
    public void playASongFromAListThenPauseAndResume() {
        playFromList(bravo, alpha, bravo, charlie);
        assertEquals(bravo, service.getCurrentTrackId());
        assertTrue(service.isPlaying());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(service.getPlayOrderSongs()));

        command("media_pause");
        assertFalse(service.isPlaybackActive());
        command("notify_play_pause");
        assertTrue(service.isPlaybackActive());
        assertTrue(service.isPlaying());
        assertEquals(bravo, service.getCurrentTrackId());
    }

    @Test
    public void nextAndPreviousFollowTheQueueAndRepeatAndShuffleModes() {
        playFromList(alpha, alpha, bravo, charlie);
        command("media_next");
        assertEquals(bravo, service.getCurrentTrackId());
        command("notify_next");
        assertEquals(charlie, service.getCurrentTrackId());
        command("media_next"); // last song, no repeat: stays
        assertEquals(charlie, service.getCurrentTrackId());
        command("media_prev");
        assertEquals(bravo, service.getCurrentTrackId());

        service.setRepeatMode(2); // repeat the list: after the last comes the first
        command("media_next");
        command("media_next");
        assertEquals(alpha, service.getCurrentTrackId());

        service.setRepeatMode(3); // shuffle: the playing song leads the shuffled order, the others follow it
        List<String> shuffled = titles(service.getQueueSongs());
        assertEquals("Alpha", shuffled.get(0));
        assertEquals(3, shuffled.size());
        command("media_next");
        // findSongById turns the current id back into a title, to compare it with the shuffled
        // order read before the step.
        assertEquals(shuffled.get(1), service.findSongById(service.getCurrentTrackId()).getTitle());
    }

    @Test
    public void aButtonPressedWhileTheLibraryLoadsRunsOnceItIsLoaded() throws Exception {
        playFromList(alpha, alpha, bravo, charlie);
        command("media_pause");
        // reloadLibrary sets isLoading, and the media_next intent is sent while that is still
        // true, without the later spacing. The assertion after the wait shows the command was kept
        // and applied once loading ended.
        service.reloadLibrary();
        assertTrue(service.isLoading);
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), MainService.class).putExtra("media_next", true), 0, 1);
        for (int i = 0; i < 250 && service.isLoading; i++) {
            Host.idle(20);
        }
        assertEquals(bravo, service.getCurrentTrackId());
    }

    @Test
    public void enqueueLastAndNext() {
        playFromList(alpha, alpha);
        // With a queue of Alpha alone, enqueueLast appends Charlie and addToQueueNext puts Bravo
        // right after the current song, which gives Alpha, Bravo, Charlie.
        service.enqueueLast(charlie);
        service.addToQueueNext(bravo);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(service.getPlayOrderSongs()));
        command("media_next");
        assertEquals(bravo, service.getCurrentTrackId());
    }

    @Test
    public void playingCountsThePlayAndAddsItToRecentlyPlayed() throws Exception {
        playFromList(charlie, charlie);
        assertEquals(Arrays.asList("Charlie"), titles(service.getMostPlayedTracks()));
        assertEquals(Arrays.asList("Charlie"), titles(service.getRecentlyPlayedSongs()));
        // the song ends: what it counted is stored
        later(5000);
        // Waits for isUpdating and isLoading to clear, so the stored count is written before
        // restart reads it back.
        for (int i = 0; i < 250 && (service.isUpdating || service.isLoading); i++) {
            Host.idle(20);
        }
        assertEquals(Arrays.asList("Charlie"), titles(restart().getMostPlayedTracks()));
    }

    @Test
    public void favouritesPlaylistsQueueAndExcludedFoldersComeBackAfterARestart() throws Exception {
        playFromList(bravo, alpha, bravo, charlie);
        service.createPlaylist("Mix");
        service.addToPlaylist("Mix", charlie);
        service.addToPlaylist("Mix", alpha);
        service.addToPlaylist("Mix", bravo);
        service.removeFromPlaylist("Mix", alpha);
        service.renamePlaylist("Mix", "Evening");
        service.addFavorite(charlie);
        service.addFavorite(alpha);
        service.removeFavorite(charlie);
        // The folder of Alpha's file, taken while the song is still listed. It is excluded further
        // down, and the test expects all three songs to share it.
        String folder = new File(service.findSongById(alpha).getFilePath()).getParent();
        service.setLegacyMode(false); // fading on: the pause fades out, stops and stores the lists
        command("media_pause");
        // The restart has to follow that store, so the loop waits until isUpdating clears or 250
        // rounds pass.
        for (int i = 0; i < 250 && service.isUpdating; i++) {
            Host.idle(20);
        }

        restart();

        assertEquals(Arrays.asList("Alpha"), titles(service.getFavoriteSongs()));
        // Playlist order is the order songs were added, less removals. Charlie, Alpha, Bravo with
        // Alpha removed leaves Charlie, Bravo, and the rename carries those songs over to Evening.
        assertEquals(Arrays.asList("Charlie", "Bravo"), titles(service.getPlaylistSongs("Evening")));
        assertEquals(1, service.getSortedPlaylists().size());
        assertEquals("Evening", ((Playlist2) service.getSortedPlaylists().get(0)).getName());
        assertEquals(bravo, service.getCurrentTrackId());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(service.getPlayOrderSongs()));
        // Bravo is the only song that was played, so it alone shows in the play counts and in the
        // recent list.
        assertEquals(Arrays.asList("Bravo"), titles(service.getMostPlayedTracks()));
        assertEquals(Arrays.asList("Bravo"), titles(service.getRecentlyPlayedSongs()));

        // excluded folders (ActivityChooseFolders' save): their songs leave the lists, and stay out after a restart
        later(1000);
        service.setIgnoredFolders(new ArrayList<>(Arrays.asList(folder)));
        assertTrue(service.hasFolder(folder));
        // One excluded folder empties the whole track list at once, because the three songs share
        // it.
        assertEquals(0, service.getTracks().size());
        // notify_close and the waits that follow let the close run before the second restart.
        command("notify_close");
        later(1100);
        Host.idle(1000);
        restart();
        assertTrue(service.hasFolder(folder));
        assertEquals(0, service.getTracks().size());
    }

    @Test
    public void settingsAreSavedToMySettingsAndReadBackIntoTheSameField() throws Exception {
        service.setFadeInOut(false);
        service.setFadeInOutDuration(3000);
        service.setResumeWhenVolumeUnMuted(true); // resume when volume un-muted
        service.setReadAlbumArtsFromFilePaths(true);
        service.setShowFoldersCategory(false); // folders tile on the home screen
        service.setPausePlaybackOnAudioNoisy(true); // pause on "audio becoming noisy"
        service.saveSettings();
        // my_settings is read directly to show that saveSettings wrote to that preferences file.
        // The defaults true and 0 make the checks fail if the keys fade_in_out and
        // fade_in_out_duration were never written.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("fade_in_out", true));
        assertEquals(3000, prefs.getInt("fade_in_out_duration", 0));

        restart();

        assertFalse(service.isFadeInOut());
        assertEquals(3000, service.getFadeInOutDuration());
        assertTrue(service.isResumeWhenVolumeUnMuted());
        assertTrue(service.isReadAlbumArtsFromFilePaths());
        assertFalse(service.isShowFoldersCategory());
        assertTrue(service.isPausePlaybackOnAudioNoisy());
    }

    @Test
    public void noisyAndHeadsetBroadcastsPauseAndResumeAsSet() {
        Context app = RuntimeEnvironment.getApplication();
        service.setPausePlaybackOnAudioNoisy(true); // pause when audio becomes noisy
        playFromList(alpha, alpha, bravo);
        // Robolectric delivers the broadcast on the main looper, so later(1500) is what lets the
        // service's receiver run before the check.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        later(1500);
        assertFalse(service.isPlaying());

        service.setResumePlaybackOnHeadphoneIn(true);
        command("media_play");
        assertTrue(service.isPlaying());
        // The state extra of ACTION_HEADSET_PLUG is 0 for unplugged and 1 for plugged in.
        // Unplugging pauses, and plugging in resumes because setResumePlaybackOnHeadphoneIn was
        // turned on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        later(500);
        assertFalse(service.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        later(1500);
        assertTrue(service.isPlaying());
    }

    @Test
    public void sleepTimerCountsDownThenPausesOrQuits() throws Exception {
        playFromList(charlie, charlie);
        service.startSleepTimer(2000);
        later(1000);
        long left = service.getSleepTimerRemaining();
        // One second into a 2000 ms timer, the remaining time must lie strictly between 0 and
        // 2000. The assert message carries the value if it does not.
        assertTrue("remaining " + left, left > 0 && left < 2000);
        later(1500);
        assertEquals(0, service.getSleepTimerRemaining());
        assertFalse(service.isPlaybackActive());
        // With quitting off, the timer only pauses, and the service must not have called stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.setCloseAppOnSleepTimer(true);
        command("media_play");
        service.startSleepTimer(1000);
        later(1100); // the timer ends: pause (which saves) and the quit sequence
        Host.idle(500);
        later(1100);
        Host.idle(1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void widgetsShowTheSongAndTheirButtonsReachTheService() throws Exception {
        playFromList(alpha, alpha, bravo, charlie);
        Context app = RuntimeEnvironment.getApplication();
        // the launcher finds both providers with their widget info
        List<String> providers = new ArrayList<>();
        // Asks the package manager, with metadata, for the receivers in this package that take the
        // widget update action. Each one must point to a provider info resource.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            assertTrue(r.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0);
            providers.add(r.activityInfo.name);
        }
        assertEquals(Arrays.asList(Widget1.class.getName(), Widget2.class.getName()), providers);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget makes one widget of each provider with its layout. Its update runs in the
        // provider, and each pass of the loop below takes one of the service starts that follow.
        int[] ids = {widgets.createWidget(Widget1.class, R.layout.layout_widget_1), widgets.createWidget(Widget2.class, R.layout.layout_widget_2)};
        for (int id : ids) {
            // the provider's update asks the service to fill the widget
            service.onStartCommand(started("fill_widget_details"), 0, 1);
        }
        // the "next" button's intent (request code 103 in both widgets), as the launcher sends it on a tap
        PendingIntent button = PendingIntent.getForegroundService(app, 103, new Intent(app, MainService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Sending the PendingIntent starts the service as a tap would. started then finds that
        // start among the recorded service starts, and it is handed to onStartCommand.
        button.send();
        later(1000);
        service.onStartCommand(started("widget_next"), 0, 1);
        later(300);
        assertEquals(bravo, service.getCurrentTrackId());
    }

    /** The next service start that carries the extra (the service starts itself too, e.g. for its notification). */
    static Intent started(String extra) {
        // Takes recorded service starts in order until one carries the extra as true. Starts
        // passed over on the way are used up and are not there for later calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getBooleanExtra(extra, false)) {
                return i;
            }
        }
        throw new AssertionError("no service start with " + extra);
    }

    @Test
    public void deleteLyricsFilesEmptiesTheLyricsFolders() throws Exception {
        File files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music_player");
        // Each lyrics file is named by song id under lyrics or plain_lyrics in the app's
        // music_player files folder. Its content plays no part in the delete.
        File synced = new File(files, "lyrics/" + alpha);
        File plain = new File(files, "plain_lyrics/" + alpha);
        synced.getParentFile().mkdirs();
        plain.getParentFile().mkdirs();
        Files.write(synced.toPath(), "[00:01.00]la".getBytes());
        Files.write(plain.toPath(), "la".getBytes());
        // Host.idle(500) lets the background delete run before the files are checked.
        service.deleteFilesInBackground();
        Host.idle(500);
        assertFalse(synced.exists());
        assertFalse(plain.exists());
    }
}
