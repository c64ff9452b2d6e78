/*
 * Builds small tagged WAV files for tests: write creates the folder and one file for each SONGS
 * row, and writeWav gives each a silent PCM body, then has jaudiotagger add the tags and commit
 * them to disk.
 */
package renvania.musicplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/** Test fixtures: small tagged audio files for the media store stand-in. */
public class TestMusic {

    /**
     * Held in a static field because the logging manager keeps loggers only weakly, so a level set
     * on a logger nothing references could be lost; OFF silences jaudiotagger's output.
     */
    static final java.util.logging.Logger TAG_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAG_LOG.setLevel(java.util.logging.Level.OFF);
    }

    /** title, artist, album, album artist, genre, composer, year, track, seconds */
    static final String[][] SONGS = {
            {"Alpha", "Ann", "First Album", "Ann", "Rock", "Carl", "2001", "1", "3"},
            {"Bravo", "Ben & Ann", "First Album", "Ann", "Rock", "Dora", "2001", "2", "2"},
            {"Charlie", "Cleo", "Second Album", "Cleo", "Jazz", "Carl", "1999", "1", "4"},
    };

    /** Writes the three songs into the folder. */
    public static File write(File folder) throws Exception {
        folder.mkdirs();
        for (String[] song : SONGS) {
            // Each file is named after its title, so titles must stay distinct or a later row
            // would overwrite an earlier file.
            writeWav(new File(folder, song[0] + ".wav"), song);
        }
        return folder;
    }

    static void writeWav(File file, String[] song) throws Exception {
        int rate = 8000;
        // Mono 16-bit at 8000 Hz: a seconds value of 3 gives 24000 samples and 48000 data bytes,
        // so the buffer is 48044 bytes and the RIFF size field 48036; the buffer starts zeroed, so
        // the audio is silence.
        int samples = rate * Integer.parseInt(song[8]);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        // Keys follow the first eight SONGS columns in order; the ninth column, seconds, only sets
        // the length.
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.ALBUM_ARTIST,
                FieldKey.GENRE, FieldKey.COMPOSER, FieldKey.YEAR, FieldKey.TRACK};
        for (int i = 0; i < keys.length; i++) {
            tag.setField(keys[i], song[i]);
        }
        audio.commit();
    }
}
