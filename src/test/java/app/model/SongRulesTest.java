/*
 * Unit tests for Song's artist splitting, duration text and field codes, and for Playlist2 sorting
 * and moving, all built on songs made by one helper.
 */
package app.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class SongRulesTest {

    /**
     * Every other field is derived from the id or title, so tests vary only the id, title, artists
     * and duration.
     */
    static Song song(long id, String title, String artists, long duration) {
        return new Song(id, title, artists, "Composer " + id, "Album artist " + id, "Album " + id,
                id, duration, "/music/" + title + ".mp3", 0L, 1, 1, 0L, "Genre", "", 2000);
    }

    @Test
    public void artistNamesSplitOnCommasAndAmpersands() {
        Song s = song(1, "t", "A, B & C", 1000);
        assertEquals(Arrays.asList("A", "B", "C"), s.getArtistList(true));
        assertTrue(s.containsArtist("B", true));
        // With false the test expects no split, so B alone is not found.
        assertFalse(s.containsArtist("B", false));
        s.setArtistNames("D & E");
        assertTrue(s.containsArtist("E", true));
        assertFalse(s.containsArtist("B", true));
    }

    @Test
    public void durationTextPadsMinutesFromTenMinutesAndAddsHours() {
        // 65,000 ms is 65 s, shown as 1:05; 754,000 ms is 12 min 34 s; 3,725,000 ms is 1 h 2 min 5
        // s, with the minutes padded once hours appear.
        assertEquals("1:05", song(1, "t", "A", 65_000).getDurationText());
        assertEquals("12:34", song(1, "t", "A", 754_000).getDurationText());
        assertEquals("1:02:05", song(1, "t", "A", 3_725_000).getDurationText());
    }

    @Test
    public void fieldCodesReadAndWriteTheSameField() {
        Song s = song(1, "t", "A", 1000);
        for (int code = 0; code <= 5; code++) {
            s.setField(code, "value " + code);
            assertEquals("value " + code, s.getField(code));
        }
        assertEquals("value 3", s.getComposer());
        // An unknown code reads as null.
        assertNull(s.getField(9));
    }

    @Test
    public void playlistSortsByKeyAndMovesSongs() {
        ArrayList songs = new ArrayList(Arrays.asList(song(1, "b", "Y", 1), song(2, "A", "Z", 1), song(3, "c", "X", 1)));
        Playlist2 playlist = new Playlist2("p", "", songs);
        playlist.sortSongs("name");
        assertEquals(Arrays.asList(2L, 1L, 3L), playlist.getSongIds());
        playlist.sortSongs("artist_inverse");
        // Artists are Y, Z, X for ids 1, 2, 3; reverse artist order Z, Y, X happens to match the
        // name order.
        assertEquals(Arrays.asList(2L, 1L, 3L), playlist.getSongIds());
        playlist.sortSongs("no such key");
        assertEquals(Arrays.asList(2L, 1L, 3L), playlist.getSongIds());
        playlist.moveSong(0, 2);
        // Removing index 0 leaves 1, 3; inserting id 2 at index 2 gives 1, 3, 2.
        assertEquals(Arrays.asList(1L, 3L, 2L), playlist.getSongIds());
        // a target past the end of the list after removal keeps the song where it was
        playlist.moveSong(0, 3);
        assertEquals(Arrays.asList(1L, 3L, 2L), playlist.getSongIds());
        assertTrue(playlist.containsSongId(3));
        assertFalse(playlist.containsSongId(4));
    }
}
