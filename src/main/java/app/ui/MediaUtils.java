/*
 * Utility methods for a media player's UI. Theme methods pick a day or night style from a saved
 * mode, a clock window or the system night setting, and report which look was applied. Artwork
 * helpers load a song or artist bitmap from a cache folder, the media store or the file's tags.
 * Further helpers blur, crop, round, tint or brighten that bitmap for backgrounds. Text helpers
 * turn counts and elapsed seconds into localized strings, and activity helpers apply text size,
 * font and locale. The methods are static and keep no shared state, apart from the JVM default
 * locale that setAppLocale replaces.
 */
package app.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.icu.util.Calendar;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;

import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Abstract and holding only static members, so it serves as a namespace and is never instantiated.
 */
public abstract class MediaUtils {

    /**
     * Returns the mode actually in effect. Mode 3 follows the clock window and mode 4 follows the
     * system night setting; each gives 1, or 0 when inverseThemed, for night and 2 for day. Mode 2
     * applies the day style and returns 2. Any other value applies the night style and comes back
     * unchanged. If a check throws, the input mode is returned as given.
     */
    public static int applyAutoTheme(
            Context context,
            int themeMode,
            float startHour,
            float endHour,
            int dayThemeStyle,
            int nightThemeStyle,
            boolean inverseThemed
    ) {
        try {
            // Scheduled mode: night applies outside the startHour..endHour window, day inside it.
            if (themeMode == 3) {
                if (isOutsideHours(context, startHour, endHour)) {
                    applyThemeStyleAlt(context, nightThemeStyle);
                    // inverseThemed only changes the reported number, not the style applied.
                    themeMode = !inverseThemed ? 1 : 0;
                    return themeMode;
                }
                // Falls through to the shared assignment below, so the day result is reported as
                // 2.
                applyThemeStyle(context, dayThemeStyle);
            } else {
                if (themeMode != 4) {
                    if (themeMode == 2) {
                        applyThemeStyle(context, dayThemeStyle);
                        return themeMode;
                    }
                    // Modes 0, 1 and any unknown value land here with the night style.
                    applyThemeStyleAlt(context, nightThemeStyle);
                    return themeMode;
                }
                // System-follow mode uses the same return values as the scheduled branch.
                if (isSystemNightMode(context)) {
                    applyThemeStyleAlt(context, nightThemeStyle);
                    themeMode = !inverseThemed ? 1 : 0;
                    return themeMode;
                }
                applyThemeStyle(context, dayThemeStyle);
            }
            themeMode = 2;
        } catch (Exception ignored) {
        }
        return themeMode;
    }

    /**
     * Night counterpart of applyThemeStyle; the style-to-theme mapping is identical and only the
     * forced night mode differs.
     */
    public static void applyThemeStyleAlt(
            Context context,
            int style
    ) {
        try {
            // 2 is AppCompatDelegate.MODE_NIGHT_YES, forcing night resources regardless of the
            // system setting.
            AppCompatDelegate.setDefaultNightMode(2);
            context.setTheme(
                    style == 1 ? R.style.Theme2 :
                            style == 2 ? R.style.Theme3 :
                                    style == 3 ? R.style.Theme4 :
                                            style == 4 ? R.style.Theme5 :
                                                    R.style.Theme1
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the day night mode, then the theme resource chosen by style: 1 to 4 map to
     * Theme2..Theme5, and any other value to Theme1.
     */
    public static void applyThemeStyle(
            Context context,
            int style
    ) {
        try {
            // 1 is AppCompatDelegate.MODE_NIGHT_NO, forcing day resources.
            AppCompatDelegate.setDefaultNightMode(1);
            context.setTheme(
                    style == 1 ? R.style.Theme2 :
                            style == 2 ? R.style.Theme3 :
                                    style == 3 ? R.style.Theme4 :
                                            style == 4 ? R.style.Theme5 :
                                                    R.style.Theme1
            );
        } catch (Exception ignored) {
        }
    }

    // Stack blur applied to a copy downscaled to 25 px on the shorter side.
    public static Bitmap blurBitmap(
            Bitmap bitmap,
            int radius
    ) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        int scaledWidth;
        int scaledHeight;

        // Integer scaling keeps the aspect ratio. A 300×500 bitmap becomes 25×41, because
        // 500*25/300 truncates to 41.
        if (srcWidth < srcHeight) {
            scaledWidth = 25;
            scaledHeight = bitmap.getHeight() * 25 / bitmap.getWidth();
        } else {
            scaledWidth = bitmap.getWidth() * 25 / bitmap.getHeight();
            scaledHeight = 25;
        }

        Bitmap scaled =
                Bitmap.createScaledBitmap(
                        bitmap,
                        scaledWidth,
                        scaledHeight,
                        false
                );

        int w = scaled.getWidth();
        int h = scaled.getHeight();
        int[] pixels = new int[w * h];

        scaled.getPixels(pixels, 0, w, 0, 0, w, h);

        // wm and hm are the last valid column and row, used to clamp sampling at the right and
        // bottom edges.
        int wm = w - 1;
        int hm = h - 1;
        // div is the window length. Radius 8 gives a window of 17 pixels centred on the current
        // one.
        int div = radius + radius + 1;

        int[] sr = new int[w * h];
        int[] sg = new int[w * h];
        int[] sb = new int[w * h];
        int[] sa = new int[w * h];

        // Caches the clamped index of the pixel entering the window. It is filled on the first
        // row, reused for every row, then refilled on the first column of the vertical pass, hence
        // the size max(w, h).
        int[] edgeRef = new int[Math.max(w, h)];

        // The triangular weights r+1-|i| over the window add up to (radius+1)², so divSquared is
        // the divisor that turns a weighted sum into an average. Radius 8 gives 81.
        int halfDiv = (div + 1) >> 1;
        int divSquared = halfDiv * halfDiv;
        int dvCount = divSquared << 8;

        int[] dv = new int[dvCount];

        // Lookup table replacing the division. The largest possible sum is 255*divSquared, so
        // 256*divSquared entries cover every index. For radius 8 that is 20736 entries.
        for (int i = 0; i < dvCount; i++) {
            dv[i] = i / divSquared;
        }

        // Circular buffer holding the RGBA of each pixel currently in the window. Its entries are
        // overwritten in place as the window slides.
        int[][] stack = new int[div][4];
        int stackPointer;
        int stackStart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;

        int sumR;
        int sumG;
        int sumB;
        int sumA;

        int outSumR;
        int outSumG;
        int outSumB;
        int outSumA;

        int inSumR;
        int inSumG;
        int inSumB;
        int inSumA;

        int pixel;
        int srcOffset;
        int dstOffset;
        int dstIndex;

        int[] srcRow = pixels;

        srcOffset = 0;
        dstOffset = 0;

        // Horizontal pass: blurs each row of pixels into the separate channel arrays sr, sg, sb
        // and sa.
        for (int y = 0; y < h; y++) {

            sumR = sumG = sumB = sumA = 0;

            outSumR = outSumG = outSumB = outSumA = 0;

            inSumR = inSumG = inSumB = inSumA = 0;

            // Primes the window for x = 0. Samples left of the row repeat the first pixel and
            // samples past the end repeat the last one.
            for (int i = -radius; i <= radius; i++) {

                pixel = srcRow[srcOffset + Math.min(wm, Math.max(i, 0))];

                sir = stack[i + radius];

                sir[0] = (pixel & 0x00ff0000) >> 16;
                sir[1] = (pixel & 0x0000ff00) >> 8;
                sir[2] = (pixel & 0x000000ff);
                sir[3] = (pixel >> 24) & 0xff;

                // Weight is highest at the centre (radius+1) and falls to 1 at the window ends.
                rbs = r1 - Math.abs(i);

                int sirR0 = sir[0];
                int sirG1 = sir[1];
                int sirB2 = sir[2];
                int sirA3 = sir[3];

                sumR += sirR0 * rbs;
                sumG += sirG1 * rbs;
                sumB += sirB2 * rbs;
                sumA += sirA3 * rbs;

                // outSum holds the left half including the centre and inSum the right half. Their
                // difference is what the weighted sum loses or gains on each one-pixel shift.
                if (i > 0) {
                    inSumR += sirR0;
                    inSumG += sirG1;
                    inSumB += sirB2;
                    inSumA += sirA3;
                } else {
                    outSumR += sirR0;
                    outSumG += sirG1;
                    outSumB += sirB2;
                    outSumA += sirA3;
                }
            }

            // The window centre sits at stack index radius.
            stackPointer = radius;

            for (int x = 0; x < w; x++) {

                // Writes the averaged value for the current pixel before the window moves.
                sr[srcOffset] = dv[sumR];
                sg[srcOffset] = dv[sumG];
                sb[srcOffset] = dv[sumB];
                sa[srcOffset] = dv[sumA];

                // Removing outSum lowers every weight in the window by one and drops the leftmost
                // pixel entirely.
                int tR = sumR - outSumR;
                int tG = sumG - outSumG;
                int tB = sumB - outSumB;
                int tA = sumA - outSumA;

                // Adding div before the modulo keeps the index non-negative. The slot found holds
                // the oldest pixel, which is then replaced by the incoming one.
                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                int sirR0 = sir[0];
                int sirG1 = sir[1];
                int sirB2 = sir[2];
                int sirA3 = sir[3];

                outSumR -= sirR0;
                outSumG -= sirG1;
                outSumB -= sirB2;
                outSumA -= sirA3;

                if (y == 0) {
                    edgeRef[x] = Math.min(x + radius + 1, wm);
                }

                // dstOffset - x is the start of the current row, so this reads the pixel radius+1
                // to the right, clamped to the last column.
                pixel = srcRow[dstOffset - x + edgeRef[x]];

                sir[0] = (pixel & 0x00ff0000) >> 16;
                sir[1] = (pixel & 0x0000ff00) >> 8;
                sir[2] = (pixel & 0x000000ff);
                sir[3] = (pixel >> 24) & 0xff;

                inSumR += sir[0];
                inSumG += sir[1];
                inSumB += sir[2];
                inSumA += sir[3];

                // Adding the new inSum raises every right-half weight by one, which completes the
                // shift to the next centre.
                sumR = tR + inSumR;
                sumG = tG + inSumG;
                sumB = tB + inSumB;
                sumA = tA + inSumA;

                // The entry that becomes the new centre moves from the right half to the left
                // half.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];

                outSumR += sir[0];
                outSumG += sir[1];
                outSumB += sir[2];
                outSumA += sir[3];

                inSumR -= sir[0];
                inSumG -= sir[1];
                inSumB -= sir[2];
                inSumA -= sir[3];

                srcOffset++;
                dstOffset++;
            }
        }

        // Vertical pass: blurs each column of the horizontal result and packs the channels back
        // into ARGB in pixels.
        for (int x = 0; x < w; x++) {

            sumR = sumG = sumB = sumA = 0;

            outSumR = outSumG = outSumB = outSumA = 0;

            inSumR = inSumG = inSumB = inSumA = 0;

            // Starts radius rows above the top. The Math.max below clamps those rows to row 0, so
            // the first row is repeated.
            dstOffset = -radius * w;

            for (int i = -radius; i <= radius; i++) {

                dstIndex = Math.max(0, dstOffset) + x;

                sir = stack[i + radius];

                sir[0] = sr[dstIndex];
                sir[1] = sg[dstIndex];
                sir[2] = sb[dstIndex];
                sir[3] = sa[dstIndex];

                rbs = r1 - Math.abs(i);

                sumR += sr[dstIndex] * rbs;
                sumG += sg[dstIndex] * rbs;
                sumB += sb[dstIndex] * rbs;
                sumA += sa[dstIndex] * rbs;

                if (i > 0) {
                    inSumR += sir[0];
                    inSumG += sir[1];
                    inSumB += sir[2];
                    inSumA += sir[3];
                } else {
                    outSumR += sir[0];
                    outSumG += sir[1];
                    outSumB += sir[2];
                    outSumA += sir[3];
                }

                if (i < hm) {
                    dstOffset += w;
                }
            }

            // srcOffset now walks down column x in steps of w.
            srcOffset = x;

            stackPointer = radius;

            for (int y = 0; y < h; y++) {

                // Alpha sits in the top byte and blue in the lowest, matching Android's packed
                // ARGB int layout.
                pixels[srcOffset] =
                        (dv[sumA] << 24) |
                                (dv[sumR] << 16) |
                                (dv[sumG] << 8) |
                                dv[sumB];

                int tR = sumR - outSumR;
                int tG = sumG - outSumG;
                int tB = sumB - outSumB;
                int tA = sumA - outSumA;

                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                int sirR0 = sir[0];
                int sirG1 = sir[1];
                int sirB2 = sir[2];
                int sirA3 = sir[3];

                outSumR -= sirR0;
                outSumG -= sirG1;
                outSumB -= sirB2;
                outSumA -= sirA3;

                // Stores the row offset (row times w) of the entering pixel, clamped to the last
                // row. It is filled once on column 0 and reused for every column.
                if (x == 0) {
                    edgeRef[y] = Math.min(y + r1, hm) * w;
                }

                dstIndex = edgeRef[y] + x;

                sir[0] = sr[dstIndex];
                sir[1] = sg[dstIndex];
                sir[2] = sb[dstIndex];
                sir[3] = sa[dstIndex];

                inSumR += sir[0];
                inSumG += sir[1];
                inSumB += sir[2];
                inSumA += sir[3];

                sumR = tR + inSumR;
                sumG = tG + inSumG;
                sumB = tB + inSumB;
                sumA = tA + inSumA;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];

                outSumR += sir[0];
                outSumG += sir[1];
                outSumB += sir[2];
                outSumA += sir[3];

                inSumR -= sir[0];
                inSumG -= sir[1];
                inSumB -= sir[2];
                inSumA -= sir[3];

                srcOffset += w;
            }
        }

        // The blurred pixels replace the content of the downscaled copy, so the result is 25 px on
        // its shorter side and not the input size.
        scaled.setPixels(pixels, 0, w, 0, 0, w, h);

        return scaled;
    }

    /**
     * halfHour counts half hours from midnight, 0..47. 13 gives "6:30 AM" and 27 gives "1:30 PM".
     * 24 and 25 are not reduced, so noon reads "12:00 PM", 25 reads "12:30 PM" and midnight reads
     * "0:00 AM".
     */
    public static String formatHalfHourTime(int halfHour) {
        // The suffix is decided before any reduction, so 24 and 25 stay PM even though they are
        // not reduced.
        String suffix = halfHour >= 24 ? " PM" : " AM";
        // Only values above 25 are shifted. For example 30 becomes 6, giving "3:00 PM".
        if (halfHour > 25) {
            halfHour -= 24;
        }
        int hours = halfHour / 2;
        int mod = halfHour % 2;
        return hours + ":" + (mod == 1 ? "30" : "00") + suffix;
    }



    /**
     * Uses the singular string only for exactly 1. Zero and negative counts go through the "many
     * times" format. Any failure, such as a missing resource or a bad format, yields an empty
     * string.
     */
    public static String formatPlayCount(
            Context context,
            int playCount
    ) {
        try {
            return
                    playCount == 1
                            ? context.getString(
                            R.string.played_one_time
                    )
                            :
                            String.format(
                                    Locale.getDefault(),
                                    context.getString(
                                            R.string.played_this_many_times
                                    ),
                                    playCount
                            );
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps elapsed seconds to buckets. Under 60 is "just now" and under 120 is one minute. Up to
     * an hour it shows whole minutes, so 150 gives 2. Up to a day it shows hours and up to a week
     * days. Under 14 days it is one week. Up to 30 days it shows weeks, so 1500000 gives 2. Under
     * 60 days it is one month, and beyond that it shows 30-day months. Negative input counts as
     * "just now". Any failure yields an empty string.
     */
    public static String formatAddedTimeAgo(
            Context context,
            long secondsAgo
    ) {
        try {
            if (secondsAgo < 60) {
                return context.getString(R.string.added_just_now);
            } else if (secondsAgo < 120) {
                return context.getString(R.string.added_one_minute_ago);
            } else if (secondsAgo < 3600) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.added_this_many_minutes_ago),
                        secondsAgo / 60);
            } else if (secondsAgo < 7200) {
                return context.getString(R.string.added_one_hour_ago);
            } else if (secondsAgo < 86400) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.added_this_many_hours_ago),
                        secondsAgo / 3600);
            } else if (secondsAgo < 172800) {
                return context.getString(R.string.added_one_day_ago);
            } else if (secondsAgo < 604800) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.added_this_many_days_ago),
                        secondsAgo / 86400);
            } else if (secondsAgo < 1209600) {
                return context.getString(R.string.added_one_week_ago);
            } else if (secondsAgo < 2592000) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.added_this_many_weeks_ago),
                        secondsAgo / 604800);
            } else if (secondsAgo < 5184000) {
                return context.getString(R.string.added_one_month_ago);
            } else {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.added_this_many_months_ago),
                        secondsAgo / 2592000);
            }
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Uses the same thresholds and integer division as formatAddedTimeAgo, with the last-played
     * strings. For example 90000 seconds lands in the one-day bucket, and 200000 gives 2 days.
     */
    public static String formatLastPlayedTimeAgo(
            Context context,
            long secondsAgo
    ) {
        try {
            if (secondsAgo < 60) {
                return context.getString(R.string.last_played_just_now);
            } else if (secondsAgo < 120) {
                return context.getString(R.string.last_played_one_minute_ago);
            } else if (secondsAgo < 3600) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.last_played_this_many_minutes_ago),
                        secondsAgo / 60);
            } else if (secondsAgo < 7200) {
                return context.getString(R.string.last_played_one_hour_ago);
            } else if (secondsAgo < 86400) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.last_played_this_many_hours_ago),
                        secondsAgo / 3600);
            } else if (secondsAgo < 172800) {
                return context.getString(R.string.last_played_one_day_ago);
            } else if (secondsAgo < 604800) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.last_played_this_many_days_ago),
                        secondsAgo / 86400);
            } else if (secondsAgo < 1209600) {
                return context.getString(R.string.last_played_one_week_ago);
            } else if (secondsAgo < 2592000) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.last_played_this_many_weeks_ago),
                        secondsAgo / 604800);
            } else if (secondsAgo < 5184000) {
                return context.getString(R.string.last_played_one_month_ago);
            } else {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.last_played_this_many_months_ago),
                        secondsAgo / 2592000);
            }
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Tries sources in order: a non-empty cached file named by the song id, then, unless full
     * quality is asked for, the media store album art for the album id. Next come the embedded
     * cover read through JAudioTagger, if enabled, and finally MediaMetadataRetriever. Once a
     * branch is entered, its result is returned. Any exception inside it, such as a missing album
     * art entry or no embedded picture, ends the method with null and does not try the next
     * source.
     */
    public static Bitmap loadSongArtwork(
            Context context,
            long artworkSize,
            Song song,
            boolean fullQuality,
            boolean useJAudioTagger,
            boolean shouldOverrideArtworkFromMetadata
    ) {
        try {
            String path = context.getFilesDir().getPath() + "/music_player/song_arts/";
            File tempMp3Artwork = new File(path + Long.toString(song.getId()));

            // A zero-length cache file is ignored, so an empty placeholder does not block the
            // other sources.
            if (tempMp3Artwork.exists() && tempMp3Artwork.length() > 0) {
                return BitmapFactory.decodeFile(tempMp3Artwork.getAbsolutePath());
            }

            // Negative ids skip the media store lookup, since that lookup needs a real album id.
            if (!fullQuality && song.getId() >= 0) {
                Uri uri = Uri.parse("content://media/external/audio/albumart");
                uri = ContentUris.withAppendedId(uri, song.getAlbumId());

                InputStream in = context.getContentResolver()
                        .openInputStream(uri);

                Bitmap bm = BitmapFactory.decodeStream(in, null, null);

                // The stream is closed only when decoding returns normally; an exception jumps
                // straight to the catch.
                in.close();

                return bm;
            }

            if (useJAudioTagger) {
                Artwork cover;
                File imgFile = new File(song.getFilePath());
                // Sets the library's Android option before AudioFileIO.read, which reads the file
                // at song.getFilePath().
                TagOptionSingleton.getInstance().setAndroid(true);
                AudioFile f = AudioFileIO.read(imgFile);
                // getFirstArtwork returns null when the tag has no picture. cover.getBinaryData
                // then throws and the method returns null.
                Tag tag = f.getTagOrCreateAndSetDefault();
                cover = tag.getFirstArtwork();

                byte[] imageData = cover.getBinaryData();

                return BitmapFactory.decodeByteArray(
                        imageData,
                        0,
                        imageData.length
                );
            }

            Uri albumPath;

            if (song.getId() > 0) {
                albumPath = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
            } else {
                albumPath = null;
            }

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            byte[] art;
            try {
                // The file path is used when metadata artwork should override the media store
                // entry, or when the song has no media store id. Otherwise the retriever reads
                // through the content URI built above.
                if (shouldOverrideArtworkFromMetadata || song.getId() < 0) {
                    mediaMetadataRetriever.setDataSource(song.getFilePath());
                } else {
                    mediaMetadataRetriever.setDataSource(context, albumPath);
                }
                art = mediaMetadataRetriever.getEmbeddedPicture();
            } finally {
                mediaMetadataRetriever.release();
            }
            // A song without an embedded picture leaves art null; the length access throws and the
            // catch returns null.
            return BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks only in the artist_images cache folder, using the artist string as the file name. It
     * returns null when that file is absent or empty, or when reading fails.
     */
    public static Bitmap loadArtistImage(
            Context context,
            String artist
    ) {
        try {
            String path = context.getFilesDir().getPath() + "/music_player/artist_images/";

            File tempArtistArtwork = new File(path + artist);

            if (tempArtistArtwork.exists() && tempArtistArtwork.length() > 0) {
                return BitmapFactory.decodeFile(tempArtistArtwork.getAbsolutePath());
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Shrinks the bitmap to one pixel and returns the mean of that pixel's red, green and blue, in
     * 0..255. It returns 128 when scaling fails, for example on a null bitmap.
     */
    public static int getAverageBrightness(Bitmap bitmap) {
        try {
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, false);
            int pixel = smallBitmap.getPixel(0, 0);
            return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
        } catch (Exception e) {
            return 128;
        }
    }

    /**
     * Reduces the bitmap to one pixel, then either stretches it toward a pale tint or scales it
     * down to a dark shade. On failure it returns dark grey for dark or white for light.
     */
    public static int getDominantColor(
            Bitmap bitmap,
            boolean dark
    ) {
        try {
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, false);

            int pixel = smallBitmap.getPixel(0, 0);

            if (!dark) {

                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);

                int x = 1;
                int y = 230;

                // Light mode divides by the smallest channel plus one, so that channel lands at
                // about 230 and the others grow above it. For (100, 50, 20) the divisor is 21,
                // giving (1106, 558, 230), then (255, 255, 230) after clamping.
                int minVal = Math.min(Math.min(R, G), B) + x;

                R += 1;
                G += 1;
                B += 1;

                R = (R * y / minVal);
                G = (G * y / minVal);
                B = (B * y / minVal);

                R = (R > 255) ? 255 : R;
                G = (G > 255) ? 255 : G;
                B = (B > 255) ? 255 : B;

                return Color.rgb(R, G, B);

            } else {

                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);

                int x = 1;
                int y = 64;

                // Dark mode scales so the largest channel lands just under 64. For (200, 100, 50)
                // the divisor is 201, giving (63, 31, 15).
                int maxVal = Math.max(Math.max(R, G), B) + x;

                R = (R * y / maxVal);
                G = (G * y / maxVal);
                B = (B * y / maxVal);

                R = (R > 255) ? 255 : R;
                G = (G > 255) ? 255 : G;
                B = (B > 255) ? 255 : B;

                return Color.rgb(R, G, B);

            }

        } catch (Exception e) {

            return dark
                    ? Color.rgb(40, 40, 40)
                    : Color.rgb(255, 255, 255);

        }
    }

    /**
     * Blurs the artwork, cuts out a central strip, then darkens it more for brighter sources. If
     * any step throws, the bundled blank bitmap is returned in place of an error.
     */
    public static Bitmap makeBlurredBackground(
            Context context,
            Bitmap artwork,
            int randomizer
    ) {

        try {
            // After blurBitmap the artwork is 25 px on its shorter side, so the strip and
            // brightness steps work on a tiny bitmap.
            artwork = blurBitmap(artwork, 8);

            int height;
            int width;

            height = artwork.getHeight();
            width = artwork.getWidth();
            // Randomizer 2 keeps the middle half of the rows. For 25×25 that is rows 6 to 17. Any
            // other value keeps the middle half of the columns.
            if (randomizer == 2) {
                artwork = Bitmap.createBitmap(artwork, 0, height / 4, width, height / 2);
            } else {
                artwork = Bitmap.createBitmap(artwork, width / 4, 0, width / 2, height);
            }

            int currentBrightness = MediaUtils.getAverageBrightness(artwork);

            int brightnessReductionFactor = -50;
            // Maps brightness 0..255 to a change of -25..-75 percent. A mid brightness of 128
            // gives -50*128/255 = -25, then -25 more, so -50. Channels are then halved by
            // adjustBrightness.
            int newBrightness =
                    brightnessReductionFactor * currentBrightness / 255 - 25;

            artwork = adjustBrightness(
                    artwork,
                    newBrightness
            );
        } catch (Exception e) {
            artwork =
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.blank_bitmap
                    );
        }
        return artwork;
    }

    /**
     * Returns the text after the last '/'. A path with no slash is returned whole, because
     * lastIndexOf gives -1. A null path gives an empty string.
     */
    public static String getFileName(String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits on commas or ampersands with any surrounding spaces and keeps the first name, so "A &
     * B, C" gives "A". Input starting with a separator gives an empty first name. Null input gives
     * an empty string.
     */
    public static String getPrimaryArtist(String artists) {
        try {
            String[] artistArr = artists.split("(\\s*,\\s*)|(\\s*&\\s*)");

            return artistArr[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a fixed-size gradient bitmap coloured from the artwork. Orientation 2 gives a wide
     * 800×400 canvas and any other value a tall 400×800 one. Returns null on failure.
     */
    public static Bitmap createGradientBackground(
            Context context,
            Bitmap originalImage,
            boolean isAppThemeDark,
            int orientation
    ) {
        try {

            int bottomColor = getDominantColor(
                    originalImage,
                    isAppThemeDark
            );

            int topColor;

            // On a dark theme the second colour is the first with each channel divided by 3. For
            // example (63, 31, 15) becomes (21, 10, 5). On a light theme it is plain white.
            if (isAppThemeDark) {

                int R = Color.red(bottomColor);
                int G = Color.green(bottomColor);
                int B = Color.blue(bottomColor);

                int x = 3;

                R = (R / x);
                G = (G / x);
                B = (B / x);

                topColor = Color.rgb(R, G, B);

            } else {

                topColor = Color.rgb(255, 255, 255);
            }

            Bitmap bitmap;
            if (orientation == 2) {
                bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            // The gradient runs vertically from y = 0 to y = 800, with bottomColor at the top edge
            // and topColor at y = 800. The 400-high canvas ends halfway along, so its lower edge
            // shows the midpoint blend.
            LinearGradient gradient = new LinearGradient(0, 0, 0, 800, bottomColor, topColor, android.graphics.Shader.TileMode.CLAMP);

            paint.setShader(gradient);
            if (orientation == 2) {
                canvas.drawRect(0, 0, 800, 400, paint);
            } else {
                canvas.drawRect(0, 0, 400, 800, paint);
            }

            return bitmap;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Maps 0 to 0 and 10 to 1 on a log curve that rises slowly at first. For 5 the argument is 5.5
     * and the result is about 0.26. Inputs at or above 100/9 make the log argument zero or
     * negative, giving infinity or NaN.
     */
    public static float toLogScale(float linearValue) {
        return (float) (1 - Math.log10(10 - (0.9f * linearValue)));
    }


    /**
     * Centre-crops to a square, then masks it with a rounded rectangle. radius is a percentage of
     * the width, so a 500 px square with radius 10 gets 50 px corners.
     */
    public static Bitmap makeRoundedBitmap(
            Context context,
            Bitmap originalImage,
            float radius
    ) {
        Bitmap curvedBitmap = cropToSquare(originalImage);
        Bitmap bitmap = Bitmap.createBitmap(
                curvedBitmap.getWidth(),
                curvedBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        Rect rect = new Rect(
                0,
                0,
                curvedBitmap.getWidth(),
                curvedBitmap.getHeight()
        );

        RectF rectF = new RectF(rect);

        float roundPix =
                curvedBitmap.getWidth() * radius / 100;

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so that everything outside the rounded shape stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPix, roundPix, paint);
        // SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn, so
        // the rectangle's grey never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(
                curvedBitmap,
                rect,
                rect,
                paint
        );

        return bitmap;

    }

    /**
     * Cuts out a square centred on the longer side. For 400×600, cropY is 100 and height drops to
     * 400, keeping rows 100 to 499. For 600×400, cropX is 100 and height stays 400.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(height, width);

        int cropX = (width - height) / 2 > 0 ? (width - height) / 2 : 0;
        int cropY = (height - width) / 2 > 0 ? (height - width) / 2 : 0;

        if (height > width) {
            height = height - (height - width);
        }

        // Center crop...
        return Bitmap.createBitmap(
                bitmap,
                cropX,
                cropY,
                size,
                height
        );
    }

    /**
     * Converts the current local time to fractional hours, so 18:45 becomes 18.75, and tests it
     * against an inclusive window. If openTime is greater than closeTime no time can fall inside,
     * so the result is always true.
     */
    public static boolean isOutsideHours(
            Context context,
            float openTime,
            float closeTime
    ) {
        Calendar calendar =
                Calendar.getInstance();

        float currentTime =
                calendar.get(Calendar.HOUR_OF_DAY)
                        + (calendar.get(Calendar.MINUTE) / 60f);

        return !(
                currentTime >= openTime
                        &&
                        currentTime <= closeTime
        );
    }

    /**
     * Only an explicit MODE_NIGHT_YES counts. Auto, custom or "no" modes all return false.
     */
    public static boolean isSystemNightMode(Context context) {
        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    /**
     * Keeps a square of the shorter side anchored at the top-left corner, so 600×400 keeps columns
     * 0 to 399. A square input is returned as the same object, and any failure returns the input.
     */
    public static Bitmap cropSquareFromTopLeft(Bitmap bitmap) {
        Bitmap finalBitmap;
        try {
            if (bitmap.getWidth() != bitmap.getHeight()) {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int squareLength = originalWidth > originalHeight ? originalHeight : originalWidth;

                int cropStartX = (originalWidth - squareLength) / 2;
                int cropStartY = (originalHeight - squareLength) / 2;

                finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, squareLength, squareLength);
            } else {
                finalBitmap = bitmap;
            }

            return finalBitmap;

        } catch (Exception e) {
            return bitmap;

        }
    }

    /**
     * Keeps the centred square of the shorter side. For 600×400 it starts at x = 100, y = 0 and
     * takes 400×400. A square input is returned as is, and the input is also returned on failure.
     */
    public static Bitmap cropToSquare(Bitmap originalBitmap) {
        Bitmap finalBitmap;
        try {
            if (originalBitmap.getWidth() != originalBitmap.getHeight()) {
                int originalWidth = originalBitmap.getWidth();
                int originalHeight = originalBitmap.getHeight();
                int squareLength = originalWidth > originalHeight ? originalHeight : originalWidth;

                int cropStartX = (originalWidth - squareLength) / 2;
                int cropStartY = (originalHeight - squareLength) / 2;

                finalBitmap = Bitmap.createBitmap(originalBitmap, cropStartX, cropStartY, squareLength, squareLength);
            } else {
                finalBitmap = originalBitmap;
            }

            return finalBitmap;

        } catch (Exception e) {
            return originalBitmap;

        }
    }

    /**
     * Builds a filtered, rotated copy. A 90 or 270 degree turn swaps width and height, and other
     * angles enlarge the bitmap to the rotated bounds.
     */
    public static Bitmap rotateBitmap(
            Bitmap originalBitmap,
            int rotationAngleDegree
    ) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                matrix,
                true
        );
    }

    /**
     * Only the width is compared. When it exceeds the limit, the result is maxDimension on both
     * sides. Otherwise, or on failure, the input is returned unchanged.
     */
    public static Bitmap limitBitmapSize(Bitmap originalBitmap, int maxDimension) {
        Bitmap finalBitmap;
        try {
            if (originalBitmap.getWidth() > maxDimension) {
                finalBitmap = Bitmap.createScaledBitmap(originalBitmap, maxDimension, maxDimension, false);
            } else {
                finalBitmap = originalBitmap;
            }
        } catch (Exception e) {
            return originalBitmap;

        }
        return finalBitmap;
    }

    /**
     * Only 80, 90, 110 and 120 select a size style; every other value uses the medium style. The
     * true flag lets the style override attributes already set on the theme.
     */
    public static void applyTextSizeStyle(Activity activity, int textSize) {
        try {
            if (textSize == 80) {
                activity.getTheme()
                        .applyStyle(R.style.smallerText, true);
            } else if (textSize == 90) {
                activity.getTheme()
                        .applyStyle(R.style.smallText, true);
            } else if (textSize == 110) {
                activity.getTheme()
                        .applyStyle(R.style.largeText, true);
            } else if (textSize == 120) {
                activity.getTheme()
                        .applyStyle(R.style.largerText, true);
            } else {
                activity.getTheme()
                        .applyStyle(R.style.mediumText, true);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Scales each colour channel by (100 + value) percent with integer math, clamps it to 0..255
     * and keeps alpha. With value -50 a channel of 200 becomes 100. With -25 a channel of 101
     * becomes 101 + (-2525/100) = 76, since division truncates toward zero. The result is always a
     * new ARGB_8888 bitmap.
     */
    public static Bitmap adjustBrightness(
            Bitmap src,
            int value
    ) {
        int width = src.getWidth();
        int height = src.getHeight();

        int[] pixels = new int[width * height];

        src.getPixels(
                pixels,
                0,
                width,
                0,
                0,
                width,
                height
        );

        int A, R, G, B;

        for (int i = 0; i < width * height; i++) {

            A = 255;

            try {
                A = Color.alpha(
                        pixels[i]
                );
            } catch (Exception e) {
            }

            R = Color.red(
                    pixels[i]
            );

            G = Color.green(
                    pixels[i]
            );

            B = Color.blue(
                    pixels[i]
            );

            // value is a percentage change: positive brightens and negative darkens.
            R += (R * value / 100);

            G += (G * value / 100);

            B += (B * value / 100);

            if (A > 255) {

                A = 255;

            } else if (A < 0) {

                A = 0;
            }

            if (R > 255) {

                R = 255;

            } else if (R < 0) {

                R = 0;
            }

            if (G > 255) {

                G = 255;

            } else if (G < 0) {

                G = 0;
            }

            if (B > 255) {

                B = 255;

            } else if (B < 0) {

                B = 0;
            }

            pixels[i] =
                    Color.argb(
                            A,
                            R,
                            G,
                            B
                    );
        }

        Bitmap outBitmap =
                Bitmap.createBitmap(
                        width,
                        height,
                        Bitmap.Config.ARGB_8888
                );

        outBitmap.setPixels(
                pixels,
                0,
                width,
                0,
                0,
                width,
                height
        );

        return outBitmap;
    }

    /**
     * Styles 1 to 4 select font_1 to font_4, and any other value falls back to font_0. Like the
     * text size, each style is applied with force so it overrides earlier theme values.
     */
    public static void applyFontStyle(Activity activity, int fontStyle) {
        try {
            if (fontStyle == 1) {
                activity.getTheme()
                        .applyStyle(R.style.font_1, true);
            } else if (fontStyle == 2) {
                activity.getTheme()
                        .applyStyle(R.style.font_2, true);
            } else if (fontStyle == 3) {
                activity.getTheme()
                        .applyStyle(R.style.font_3, true);
            } else if (fontStyle == 4) {
                activity.getTheme()
                        .applyStyle(R.style.font_4, true);
            } else {
                activity.getTheme()
                        .applyStyle(R.style.font_0, true);
            }
        } catch (Exception ignored) {

        }

    }

    public static void setAppLocale(Activity activity, String localeLanguage) {
        try {
            // "system" resolves to the JVM default language. The Locale.setDefault below replaces
            // that default, so a later "system" call reads the language set by the previous call.
            if (localeLanguage.equals("system")) {
                localeLanguage = Locale.getDefault().getLanguage();
            }

            Locale locale = new Locale(localeLanguage);
            Locale.setDefault(locale);
            Resources resources = activity.getResources();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            // Updating the activity's resource configuration makes later string lookups on it use
            // the new locale.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception ignored) {

        }
    }
}
