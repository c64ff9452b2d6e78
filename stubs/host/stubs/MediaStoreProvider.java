/*
 * STAND-IN for the device's media store (the "media" content provider), for Robolectric runs of the
 * program: the start command and the tests register it. It is not part of the app.
 *
 * It fills an in-memory SQLite table from a folder of audio files, reading their tags with
 * jaudiotagger, and answers queries on MediaStore.Audio.Media with the columns the app asks for and
 * any selection. A row's content URI opens its file for reading and writing; deleting a row deletes
 * its file. Each file is also given to Robolectric's ShadowMediaPlayer (its real duration) under the
 * content URI and the file path, so the service can play it. MediaStore.createDeleteRequest and
 * createWriteRequest get a PendingIntent standing for the system's confirmation; allow() is the
 * user's "Allow" on it.
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaStoreProvider extends ContentProvider {

    static final java.util.logging.Logger TAG_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAG_LOG.setLevel(java.util.logging.Level.OFF);
    }

    static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "flac", "ogg", "wav", "amr", "wma"};

    SQLiteDatabase db;
    /** The confirmation asked for last: its method and the rows it names. */
    static String requestMethod;
    static ClipData requestRows;

    /** Registers the stand-in for the authority "media", filled from the audio files in the folder. */
    public static MediaStoreProvider register(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.scan(folder);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " duration INTEGER, _data TEXT, date_added INTEGER, cd_track_number TEXT, genre TEXT, genre_id INTEGER,"
                + " year INTEGER, composer TEXT, album_artist TEXT)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** Adds a row for each audio file in the folder and its sub-folders, in name order. */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (Arrays.asList(AUDIO_EXTENSIONS).contains(extension(file))) {
                add(file);
            }
        }
    }

    void add(File file) {
        ContentValues row = new ContentValues();
        long durationMs = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            durationMs = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                row.put("title", tag.getFirst(FieldKey.TITLE));
                row.put("artist", tag.getFirst(FieldKey.ARTIST));
                row.put("album", tag.getFirst(FieldKey.ALBUM));
                row.put("cd_track_number", tag.getFirst(FieldKey.TRACK));
                row.put("genre", tag.getFirst(FieldKey.GENRE));
                row.put("year", parseInt(tag.getFirst(FieldKey.YEAR)));
                row.put("composer", tag.getFirst(FieldKey.COMPOSER));
                row.put("album_artist", tag.getFirst(FieldKey.ALBUM_ARTIST));
            }
        } catch (Exception unreadable) {
            // a file whose tags can't be read is listed with its path alone, as the media store does
        }
        if (row.getAsString("title") == null || row.getAsString("title").isEmpty()) {
            String name = file.getName();
            row.put("title", name.substring(0, name.lastIndexOf('.')));
        }
        row.put("album_id", idOf("album", row.getAsString("album")));
        row.put("genre_id", idOf("genre", row.getAsString("genre")));
        row.put("duration", durationMs);
        row.put("_data", file.getAbsolutePath());
        row.put("date_added", file.lastModified() / 1000);
        long id = db.insert("audio", null, row);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
    }

    /** The id of an album or genre name: the one its first row got, else a new one. */
    long idOf(String column, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        try (Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?", new String[]{name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(DISTINCT " + column + ") FROM audio", null)) {
            c.moveToFirst();
            return c.getLong(0) + 1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, Object> where = byId(uri, selection, selectionArgs);
        return db.query("audio", projection, (String) where.get("selection"), (String[]) where.get("args"), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<String, Object> where = byId(uri, selection, selectionArgs);
        int count = 0;
        try (Cursor c = db.query("audio", new String[]{"_id", "_data"}, (String) where.get("selection"), (String[]) where.get("args"), null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(1)).delete();
                count += db.delete("audio", "_id = ?", new String[]{c.getString(0)});
            }
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("audio", new String[]{"_data"}, "_id = ?", new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Answers MediaStore.createDeleteRequest / createWriteRequest with the system's confirmation screen. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        requestMethod = method;
        requestRows = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
        Intent confirmation = new Intent(method).setPackage(getContext().getPackageName());
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, confirmation, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The user's "Allow" on the confirmation the activity started last: the rows of a delete request
     * are deleted (a write request grants access only), then the activity gets RESULT_OK.
     */
    public static void allow(Activity activity) {
        if ("create_delete_request".equals(requestMethod)) {
            for (int i = 0; i < requestRows.getItemCount(); i++) {
                activity.getContentResolver().delete(requestRows.getItemAt(i).getUri(), null, null);
            }
        }
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
    }

    /** A URI that ends in an id narrows the selection to that row. */
    static Map<String, Object> byId(Uri uri, String selection, String[] selectionArgs) {
        Map<String, Object> where = new HashMap<>();
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            selection = selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = last;
        }
        where.put("selection", selection);
        where.put("args", selectionArgs);
        return where;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app adds no media rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception notANumber) {
            return 0;
        }
    }
}
