/*
 * Writes a small LRC file with mixed lines and checks that LrcParser.parse turns it into
 * millisecond-stamped lines, sorted by time.
 */
package renvania.musicplayer;

import static org.junit.Assert.assertEquals;

import app.lyrics.LrcParser;
import com.lauzy.freedom.library.Lrc;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the shared classes' jobs rest on: the synced-lyrics file the lyrics screens show. */
public class SharedRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lrcFileGivesTimedLinesInTimeOrder() throws Exception {
        File file = tmp.newFile("lyrics.lrc");
        // The lines cover several cases: a tag line, a line with two stamps, a stamp with no
        // fraction, trailing spaces, a line with no stamp, a malformed stamp and a stamp with
        // empty text.
        Files.write(file.toPath(), String.join("\n",
                "[ar:Ann]",
                "[00:10.50]second",
                "[00:02.1][01:00.250]chorus",
                "[00:05]first  ",
                "no stamp here",
                "[xx:10.00]bad stamp",
                "[00:20.00]").getBytes(StandardCharsets.UTF_8));

        List<String> lines = new ArrayList<>();
        for (Lrc lrc : LrcParser.parse(file)) {
            lines.add(lrc.getTime() + " " + lrc.getText());
        }

        // The test expects these results. "[00:02.1]" gives 2100 and "[01:00.250]" gives 60250, so
        // "chorus" appears twice, sorted apart. "[00:05]" gives 5000 and "first" loses its
        // trailing spaces. The unstamped, "ar" and "xx" lines give nothing. "[00:20.00]" keeps its
        // empty text.
        assertEquals(java.util.Arrays.asList("2100 chorus", "5000 first", "10500 second", "20000 ", "60250 chorus"), lines);
    }
}
