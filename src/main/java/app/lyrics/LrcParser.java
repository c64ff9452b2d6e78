package app.lyrics;

import com.lauzy.freedom.library.Lrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads synced lyrics in LRC form ("[mm:ss.xx]text", one or more time tags per line) into timed
 * lines sorted by time. Lines without a time tag, such as "[ar:...]" headers, are skipped.
 */
public class LrcParser {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public static List<Lrc> parse(File file) throws IOException {
        List<Lrc> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                parseLine(line, lines);
            }
        }
        Collections.sort(lines, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        return lines;
    }

    static void parseLine(String line, List<Lrc> out) {
        Matcher m = TIME_TAG.matcher(line);
        List<Long> times = new ArrayList<>();
        int textStart = 0;
        // The time tags lead the line; the text is what follows the last of them.
        while (m.find() && m.start() == textStart) {
            long minutes = Long.parseLong(m.group(1));
            long seconds = Long.parseLong(m.group(2));
            long millis = 0;
            if (m.group(3) != null) {
                String fraction = m.group(3);
                millis = Long.parseLong(fraction);
                if (fraction.length() == 1) millis *= 100;
                else if (fraction.length() == 2) millis *= 10;
            }
            times.add(minutes * 60000 + seconds * 1000 + millis);
            textStart = m.end();
        }
        String text = line.substring(textStart).trim();
        for (long time : times) {
            out.add(new Lrc(time, text));
        }
    }
}
