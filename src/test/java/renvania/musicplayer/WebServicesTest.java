/*
 * Runs the app's online lyrics, artist-image and album-cover screens against a local HTTPS server:
 * startWeb writes a data folder in the server's formats and starts it, which points the service
 * addresses at it, and each test drives the screens and then checks what the app saved under its
 * files folder. Background work reaches the main thread only through Host.idle, so tests poll with
 * waitUntil instead of asserting at once. Songs are found by title through id, since the tests
 * need the ids the service assigned.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import app.model.Song;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;
import stubs.WebServicesServer;

/** Online lyrics, artist images and album covers, fetched from the web services' stand-in. */
public class WebServicesTest extends ProgramTest {

    /**
     * Both synced texts share one timestamp and differ only in wording, so reading a saved file
     * shows which result was picked.
     */
    static final String STUDIO = "[00:01.00]Alpha in the studio", LIVE = "[00:01.00]Alpha on the stage";

    WebServicesServer web;
    File files;

    @Before
    public void startWeb() throws Exception {
        // The folder is tmp/web; artistImagesWhoseFileNamesHoldQueryCharacters rewrites files in
        // it later, which takes effect because the server reads its tables on every request.
        File data = tmp.newFolder("web");
        write(data, "lyrics/Ann - Alpha.lrc", STUDIO);
        write(data, "lyrics/Ann - Alpha.txt", "Alpha in the studio");
        write(data, "lyrics/Ann - Alpha (Live).lrc", LIVE);
        write(data, "lyrics/Ann - Alpha (Live).txt", "Alpha on the stage");
        write(data, "lyrics/Cleo - Charlie.lrc", "[00:01.00]Charlie");
        // Columns are MusicBrainz id, name, Wikidata id and image file; Cleo's image name holds a
        // space, which the Commons lookup has to carry through.
        write(data, "artists.tsv", "mb-ann\tAnn\tQ1\tann.png\nmb-cleo\tCleo\tQ2\tcleo portrait.png\n");
        write(data, "releases.tsv", "mb-first\tFirst Album\tAnn\tfirst.png\nmb-second\tSecond Album\tCleo\tsecond.png\n");
        for (String image : new String[]{"ann.png", "cleo portrait.png", "first.png", "second.png"}) {
            png(new File(data, "images/" + image));
        }
        web = new WebServicesServer(data);
        web.start();
        // Lyrics are expected here under the song id, and artist images under the artist name.
        files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music_player");
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    @Test
    public void fetchAndPickOnlineLyricsOfThePlayingSong() throws Exception {
        // the storage scan's reload after start would replace the playing state
        for (int i = 0; i < 250 && (service.scanInProgress || service.isLoading); i++) {
            Host.idle(20);
        }
        long alpha = id("Alpha");
        service.playTrackNow(alpha);
        Host.idle(200);
        // as the player's lyrics button starts it
        ActivityLyricsOnline online = start(ActivityLyricsOnline.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityLyricsOnline.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        File synced = new File(files, "lyrics/" + alpha), plain = new File(files, "plain_lyrics/" + alpha);
        // The synced file appearing is taken as the end of the save; the plain file is read right
        // after, so both are expected to be written together.
        waitUntil(synced::exists);
        // The server lists results sorted by name, so "Ann - Alpha" comes before "Ann - Alpha
        // (Live)", and the studio lyrics are the ones expected at first.
        assertEquals(STUDIO, read(synced));
        assertEquals("Alpha in the studio", read(plain));

        online.chooseLyricsClicked(null);
        Intent sent = shadowOf(online).getNextStartedActivity();
        assertEquals(alpha, sent.getLongExtra("sent_song_id", -1));
        ActivityLyricsChooser chooser = start(ActivityLyricsChooser.class, sent);
        ListView list = chooser.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> shown = texts(list);
        // Each result shows three texts (title, artist and plain lyrics), so two results give six;
        // Cleo's lyrics are not among them.
        assertEquals(Arrays.asList("Title : Alpha", "Artist : Ann", "Alpha in the studio",
                "Title : Alpha (Live)", "Artist : Ann", "Alpha on the stage"), shown);
        // Position 1 is the second result, the live version; picking it replaces both saved files
        // and closes the chooser.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(LIVE, read(synced));
        assertEquals("Alpha on the stage", read(plain));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void pickAnArtistImageThenDownloadTheLibrarysArtistImages() throws Exception {
        // as ActivityAllArtists opens the artist image editor
        ActivityEditTags4 editor = start(ActivityEditTags4.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityEditTags4.class).putExtra("sent_artist_name", "Cleo"));
        editor.webSearchButtonClicked(null);
        ActivityArtistImagesChooser chooser = start(ActivityArtistImagesChooser.class, shadowOf(editor).getNextStartedActivity());
        // The progress bar is hidden when the search ends, so the status and results are checked
        // only after that.
        waitUntil(() -> chooser.progressBar.getVisibility() == View.GONE);
        assertEquals(chooser.getString(R.string.search_completed), chooser.statusText.getText().toString());
        // Cleo's Wikidata id Q2 names one image, so one tile is expected.
        assertEquals(1, chooser.gridView.getAdapter().getCount());
        chooser.gridView.getAdapter().getView(0, null, chooser.gridView).performClick();
        assertTrue(chooser.isFinishing());
        editor.okClicked(null);
        waitUntil(editor::isFinishing);
        File images = new File(files, "artist_images");
        assertTrue(new File(images, "Cleo").length() > 0);
        // The editor saves only the chosen artist's image; Ann has none yet.
        assertFalse(new File(images, "Ann").exists());

        service.downloadArtistImages();
        waitUntil(() -> !service.artistDownloadInProgress);
        // only the artists the catalogue holds get an image; Cleo's was there already
        List<String> saved = Arrays.asList(images.list());
        // File.list gives no set order, so the names are sorted before comparing.
        saved.sort(null);
        assertEquals(Arrays.asList("Ann", "Cleo"), saved);
        assertTrue(new File(images, "Ann").length() > 0);
    }

    @Test
    public void artistImagesWhoseFileNamesHoldQueryCharacters() throws Exception {
        // the Wikidata image claims name files with '&' and '#', which the Commons query must encode
        File data = new File(tmp.getRoot(), "web");
        // The server splits query parameters on '&' and gets no fragment after '#', so if these
        // names were not encoded they would be cut short and the images not found.
        write(data, "artists.tsv", "mb-ann\tAnn\tQ1\tann & co.png\nmb-cleo\tCleo\tQ2\tcleo #1.png\n");
        png(new File(data, "images/ann & co.png"));
        png(new File(data, "images/cleo #1.png"));
        ActivityArtistImagesChooser chooser = start(ActivityArtistImagesChooser.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityArtistImagesChooser.class).putExtra("sent_artist_name", "Cleo"));
        waitUntil(() -> chooser.progressBar.getVisibility() == View.GONE);
        // One tile for Cleo means "cleo #1.png" was fetched by its full name.
        assertEquals(1, chooser.gridView.getAdapter().getCount());

        service.downloadArtistImages();
        waitUntil(() -> !service.artistDownloadInProgress);
        assertTrue(new File(files, "artist_images/Ann").length() > 0);
        assertTrue(new File(files, "artist_images/Cleo").length() > 0);
    }

    @Test
    public void searchAndPickAnAlbumCover() throws Exception {
        // as ActivityAllAlbums hands the album's songs to the cover editor
        service.setTracksToEdit(service.songsToIds(service.findTracks("First Album", "Ann")));
        ActivityEditTags3 editor = start(ActivityEditTags3.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityEditTags3.class).putExtra("edit_tags_command", "change_cover"));
        editor.webSearchButtonClicked(null);
        ActivityAlbumArtsChooser chooser = start(ActivityAlbumArtsChooser.class, shadowOf(editor).getNextStartedActivity());
        waitUntil(() -> chooser.progressBar.getVisibility() == View.GONE);
        assertEquals(chooser.getString(R.string.search_completed), chooser.statusText.getText().toString());
        // The release search matches words against the title and artist together, so this query
        // finds First Album.
        assertEquals("First Album Ann", chooser.searchView.getQuery().toString());
        assertEquals(1, chooser.gridView.getAdapter().getCount());
        chooser.gridView.getAdapter().getView(0, null, chooser.gridView).performClick();
        waitUntil(chooser::isFinishing);
        // the user grants the media store write request that saving asks for
        editor.onActivityResult(1240, Activity.RESULT_OK, null);
        waitUntil(editor::isFinishing);
        for (String title : new String[]{"Alpha", "Bravo"}) {
            // Each song of the album gets its own cover file, named by its id.
            assertTrue(title, new File(files, "song_arts/" + id(title)).length() > 0);
        }
        // Charlie is on another album, so it gets no cover file.
        assertFalse(new File(files, "song_arts/" + id("Charlie")).exists());
    }

    /**
     * Searches the service's songs by title, one by one; a missing title fails the test with the
     * title as its message, and titles are unique in the fixtures.
     */
    long id(String title) {
        for (Object song : service.getSongList()) {
            if (((Song) song).getTitle().equals(title)) {
                return ((Song) song).getId();
            }
        }
        throw new AssertionError(title);
    }

    /** Lets background work post back to the main thread until the condition holds (at most 5 s). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round runs the main looper and sleeps at least 20 ms; the condition is checked once
        // more after the loop, so running out of time fails with "timed out".
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Host.idle(20);
        }
        assertTrue("timed out", condition.call());
    }

    static void write(File data, String name, String text) throws Exception {
        File file = new File(data, name);
        // Creates the parent folders so names with sub-folders work; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A small one-colour PNG, in a colour of its own for each name. */
    static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        // The low 24 bits of the name's hash give the RGB colour, so images with different names
        // usually differ.
        int rgb = file.getName().hashCode() & 0xFFFFFF;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }
}
