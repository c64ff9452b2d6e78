/*
 * Saves and loads app data as JSON text files: equalizer presets, play counts, played dates,
 * original and edited tag sets, and a list of songs whose files were not found. Each writer
 * deletes the old file, builds a root object whose "array" holds one object per item, and writes
 * it out in one piece. Each matching reader loads the whole file, walks that "array" and rebuilds
 * the model objects, so the key names on both sides must stay in step. Tag and not-found data live
 * at fixed paths under the app's files directory; the other kinds use a path the caller passes.
 * Readers turn any failure into an empty list and delete the file, while writers and clear methods
 * ignore failures.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.IntSeries;
import app.model.Song;
import app.model.TimeCounter;
import app.model.TimeSpan;
import app.model.Track;
import app.model.TrackMetadata;

public abstract class MusicFileStore
{
    /**
     * Removes the file at the fixed org_tags path; readOrgTags calls this when that file cannot be
     * read or parsed.
     */
    public static void clearOrgTags(Context context)
    {
        try
        {
            String filePath = context.getFilesDir().getPath()+ "/music_player/org_tags";
            deleteFile(filePath);
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Removes the file at the fixed edit_tags path; readEditTags calls this when that file cannot
     * be read or parsed.
     */
    public static void clearEditTags(Context context)
    {
        try
        {
            String filePath = context.getFilesDir().getPath()+ "/music_player/edit_tags";
            deleteFile(filePath);
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Deletes only a regular file: a missing path or a directory is skipped. The result of delete
     * and any exception are ignored.
     */
    public static void deleteFile(String filePath)
    {
        try
        {
            File file = new File(filePath);
            if (file.exists() && file.isFile())
            {
                file.delete();
            }
        }
        catch(Exception e)
        {}
    }
    /**
     * Removes the file at the fixed un_found_files path; readUnfoundFiles calls this when that
     * file cannot be read or parsed.
     */
    public static void clearUnfoundFiles(Context context)
    {
        try
        {
            String filePath = context.getFilesDir().getPath()+ "/music_player/un_found_files";
            deleteFile(filePath);
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Reads presets written by writeEqualizerPresets from the given path. A missing file gives an
     * empty list and nothing is deleted. Any read or parse error, including a preset that lacks
     * one of its bandLevel_ keys, deletes the file and gives an empty list.
     */
    public static ArrayList<IntSeries> readEqualizerPresets(Context context, String filePath)
    {
        try
        {
            ArrayList<IntSeries> intSeriesItems = new ArrayList<IntSeries>();
            File file = new File(filePath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    // The writers emit the JSON on a single line, so the separator added here only
                    // trails the text as whitespace, which the parser accepts.
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    String name =jo.getString("name");
                    // bandsCount says how many bandLevel_ keys follow; e.g. 5 means bandLevel_0 to
                    // bandLevel_4 are read in that order into the level list.
                    int bandsCount =jo.getInt("bandsCount");
                    ArrayList<Integer> bandLevels = new ArrayList<Integer>();
                    for(int i=0; i<bandsCount;i++)
                    {
                        bandLevels.add(jo.getInt("bandLevel_"+i));
                    }
                    intSeriesItems.add(new IntSeries(name, bandsCount, bandLevels));
                }
            }
            return intSeriesItems;
        }
        catch(Exception e)
        {
            // A file that fails to read or parse is removed, so the next call finds no file and
            // returns an empty list instead of failing again.
            deleteFile(filePath);
            return new ArrayList<IntSeries>();
        }
    }
    /**
     * Reads entries written by writePlayCounts from the given path. Each entry's "id" and
     * "playCount" become one TimeCounter, in file order.
     */
    public static ArrayList<TimeCounter> readPlayCounts(Context context, String filePath)
    {
        try
        {
            ArrayList<TimeCounter> playCountItems = new ArrayList<TimeCounter>();
            File file = new File(filePath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    // "id" holds what writePlayCounts took from getTimeMillis, and it goes back in
                    // as the first TimeCounter argument.
                    long id =jo.getLong("id");
                    int playCount =jo.getInt("playCount");
                    playCountItems.add(new TimeCounter(id, playCount));
                }
            }
            return playCountItems;
        }
        catch(Exception e)
        {
            deleteFile(filePath);
            return new ArrayList<TimeCounter>();
        }
    }
    /**
     * Reads the original tag set from the fixed org_tags path, with every field read as a string.
     * An entry missing any key fails the whole read, which clears the file and returns an empty
     * list.
     */
    public static ArrayList<TrackMetadata> readOrgTags(Context context)
    {
        try
        {
            ArrayList<TrackMetadata> orgTagItems = new ArrayList<TrackMetadata>();
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/org_tags";
            File file = new File(tagsPath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    long id =jo.getLong("id");
                    String title=jo.getString("title");
                    String artist=jo.getString("artist");
                    String composer=jo.getString("composer");
                    String albumArtist=jo.getString("albumArtist");
                    String album=jo.getString("album");
                    String genre=jo.getString("genre");
                    String lyrics=jo.getString("lyrics");
                    String trackNo=jo.getString("track");
                    String year=jo.getString("year");
                    String filePath=jo.getString("filePath");
                    // The constructor takes filePath second and trackNo before genre, which is not
                    // the order the keys are read in above.
                    orgTagItems.add(new TrackMetadata(id, filePath, title, artist, composer, albumArtist, album, trackNo, genre, year, lyrics));
                }
            }
            return orgTagItems;
        }
        catch(Exception e)
        {
            clearOrgTags(context);
            return new ArrayList<TrackMetadata>();
        }
    }
    /**
     * Reads entries written by writePlayedDates from the given path; "id" and "playedDate" become
     * the two values of a TimeSpan.
     */
    public static ArrayList<TimeSpan> readPlayedDates(Context context, String filePath)
    {
        try
        {
            ArrayList<TimeSpan> playedDateItems = new ArrayList<TimeSpan>();
            File file = new File(filePath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    long id =jo.getLong("id");
                    // "id" holds the TimeSpan start and "playedDate" its end, as writePlayedDates
                    // stores them.
                    long playedDate =jo.getLong("playedDate");
                    playedDateItems.add(new TimeSpan(id, playedDate));
                }
            }
            return playedDateItems;
        }
        catch(Exception e)
        {
            deleteFile(filePath);
            return new ArrayList<TimeSpan>();
        }
    }
    /**
     * Reads edited tags from the fixed edit_tags path. Unlike readOrgTags it expects no filePath
     * key, and it builds Track objects.
     */
    public static ArrayList<Track> readEditTags(Context context)
    {
        try
        {
            ArrayList<Track> editTagItems = new ArrayList<Track>();
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/edit_tags";
            File file = new File(tagsPath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    long id =jo.getLong("id");
                    String title=jo.getString("title");
                    String artist=jo.getString("artist");
                    String composer=jo.getString("composer");
                    String albumArtist=jo.getString("albumArtist");
                    String album=jo.getString("album");
                    String genre=jo.getString("genre");
                    String lyrics=jo.getString("lyrics");
                    String trackNo=jo.getString("track");
                    String year=jo.getString("year");
                    editTagItems.add(new Track(id, title, artist, composer, albumArtist, album, trackNo, genre, year, lyrics));
                }
            }
            return editTagItems;
        }
        catch(Exception e)
        {
            clearEditTags(context);
            return new ArrayList<Track>();
        }
    }
    /**
     * Reads the songs flagged as not found from the fixed un_found_files path. Any missing key or
     * unconvertible value fails the whole read, which clears the file and returns an empty list.
     */
    public static ArrayList<Song> readUnfoundFiles(Context context)
    {
        try
        {
            ArrayList<Song> unFoundItems = new ArrayList<Song>();
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/un_found_files";
            File file = new File(tagsPath);
            String jsonTxt="";
            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.isFile())
            {
                Scanner scanner = new Scanner(file);
                while (scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    sb.append(line).append(System.lineSeparator());
                }
                scanner.close();
                jsonTxt = sb.toString();
                JSONObject obj = new JSONObject(jsonTxt);
                JSONArray items = obj.getJSONArray("array");
                for(int count=0; count < items.length(); count++)
                {
                    JSONObject jo = items.getJSONObject(count);
                    long id =jo.getLong("id");
                    long albumID =jo.getLong("albumID");
                    long songDuration =jo.getLong("songDuration");
                    long date =jo.getLong("date");
                    long genreID =jo.getLong("genreID");
                    // The "track" and "year" keys are read here as ints, whereas readOrgTags and
                    // readEditTags read keys of the same names with getString.
                    int trackNo=jo.getInt("track");
                    int year=jo.getInt("year");
                    int playOrder=jo.getInt("playOrder");
                    String title=jo.getString("title");
                    String artist=jo.getString("artist");
                    String composer=jo.getString("composer");
                    String albumArtist=jo.getString("albumArtist");
                    String album=jo.getString("album");
                    String genre=jo.getString("genre");
                    String lyrics=jo.getString("lyrics");
                    String filePath=jo.getString("filePath");
                    // The Song constructor takes albumID and songDuration before filePath, and
                    // date, trackNo, playOrder and genreID before genre, so the argument order
                    // differs from the key order.
                    unFoundItems.add(new Song(id, title, artist, composer, albumArtist, album, albumID, songDuration, filePath, date, trackNo, playOrder, genreID, genre, lyrics, year));
                }
            }
            return unFoundItems;
        }
        catch(Exception e)
        {
            clearUnfoundFiles(context);
            return new ArrayList<Song>();
        }
    }
    /**
     * Writes the presets to the given path, replacing any existing file, in the layout
     * readEqualizerPresets expects.
     */
    public static void writeEqualizerPresets(Context context, ArrayList<IntSeries> intSeriesItems, String filePath)
    {
        try
        {
            File file = new File(filePath);
            try
            {
                if (file.exists())
                {
                    // The old file is removed before the new text is built, so if a later step
                    // throws, the path is left with no file at all.
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            // The root "name" key is written, but no reader in this class looks at it; only
            // "array" is read back.
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < intSeriesItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                obj.put("name", intSeriesItems.get(count).getName());
                obj.put("bandsCount", intSeriesItems.get(count).getCount());
                // Each band level gets its own key; e.g. a preset whose getCount() is 3 writes
                // bandLevel_0, bandLevel_1 and bandLevel_2, matching the loop in
                // readEqualizerPresets.
                for(int i=0; i<intSeriesItems.get(count).getCount(); i++)
                {
                    obj.put("bandLevel_"+i, intSeriesItems.get(count).getValue(i));
                }
                array.put(obj);
            }
            rootObj.put("array", array);
            // FileWriter creates the file, or truncates an existing one, and the whole JSON text
            // goes out in one write; flush and close are reached only if that write succeeds.
            FileWriter fileWriter =new FileWriter(filePath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Writes one object with "id" and "playCount" keys per TimeCounter to the given path,
     * replacing any existing file.
     */
    public static void writePlayCounts(Context context, ArrayList<TimeCounter> timeCounterItems, String filePath)
    {
        try
        {
            File file = new File(filePath);
            try
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < timeCounterItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                // The value of getTimeMillis is stored under "id", which readPlayCounts hands back
                // as the first TimeCounter argument.
                obj.put("id", timeCounterItems.get(count).getTimeMillis());
                obj.put("playCount", timeCounterItems.get(count).getCount());
                array.put(obj);
            }
            rootObj.put("array", array);
            FileWriter fileWriter =new FileWriter(filePath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Writes the original tag set to the fixed org_tags path with the keys readOrgTags expects,
     * filePath included.
     */
    public static void writeOrgTags(Context context, ArrayList<TrackMetadata> orgTagItems)
    {
        try
        {
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/org_tags";
            File file = new File(tagsPath);
            try
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < orgTagItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                obj.put("id", orgTagItems.get(count).getId());
                obj.put("title",orgTagItems.get(count).getTitle());
                obj.put("artist",orgTagItems.get(count).getArtist());
                obj.put("composer",orgTagItems.get(count).getComposer());
                obj.put("albumArtist",orgTagItems.get(count).getAlbumArtist());
                obj.put("album",orgTagItems.get(count).getAlbum());
                obj.put("genre",orgTagItems.get(count).getGenre());
                obj.put("lyrics",orgTagItems.get(count).getLyrics());
                obj.put("track",orgTagItems.get(count).getTrackNumber());
                obj.put("year",orgTagItems.get(count).getYear());
                obj.put("filePath",orgTagItems.get(count).getFilePath());
                array.put(obj);
            }
            rootObj.put("array", array);
            FileWriter fileWriter =new FileWriter(tagsPath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Writes each TimeSpan to the given path, its start under "id" and its end under "playedDate",
     * the pair that readPlayedDates rebuilds.
     */
    public static void writePlayedDates(Context context, ArrayList<TimeSpan> playedDateItems, String filePath)
    {
        try
        {
            File file = new File(filePath);
            try
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < playedDateItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                obj.put("id", playedDateItems.get(count).getStart());
                obj.put("playedDate", playedDateItems.get(count).getEnd());
                array.put(obj);
            }
            rootObj.put("array", array);
            FileWriter fileWriter =new FileWriter(filePath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Writes edited tags to the fixed edit_tags path. The keys match writeOrgTags except that no
     * filePath is stored.
     */
    public static void writeEditTags(Context context, ArrayList<Track> editTagItems)
    {
        try
        {
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/edit_tags";
            File file = new File(tagsPath);
            try
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < editTagItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                obj.put("id", editTagItems.get(count).getId());
                obj.put("title",editTagItems.get(count).getTitle());
                obj.put("artist",editTagItems.get(count).getArtist());
                obj.put("composer",editTagItems.get(count).getComposer());
                obj.put("albumArtist",editTagItems.get(count).getAlbumArtist());
                obj.put("album",editTagItems.get(count).getAlbum());
                obj.put("genre",editTagItems.get(count).getGenre());
                obj.put("lyrics",editTagItems.get(count).getLyrics());
                obj.put("track",editTagItems.get(count).getTrackNumber());
                obj.put("year",editTagItems.get(count).getYear());
                array.put(obj);
            }
            rootObj.put("array", array);
            FileWriter fileWriter =new FileWriter(tagsPath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Writes the not-found song list to the fixed un_found_files path, one object per Song
     * carrying every key readUnfoundFiles reads.
     */
    public static void writeUnfoundFiles(Context context, ArrayList<Song> unFoundItems)
    {
        try
        {
            String tagsPath = context.getFilesDir().getPath()+ "/music_player/un_found_files";
            File file = new File(tagsPath);
            try
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
            JSONObject rootObj =new JSONObject();
            rootObj.put("name", "file");
            JSONArray array =new JSONArray();
            for(int count=0; count < unFoundItems.size(); count++)
            {
                JSONObject obj =new JSONObject();
                obj.put("id", unFoundItems.get(count).getId());
                obj.put("albumID", unFoundItems.get(count).getAlbumId());
                obj.put("songDuration",unFoundItems.get(count).getDuration());
                // The added date is stored under "date", and readUnfoundFiles passes it back
                // into the same constructor slot.
                obj.put("date",unFoundItems.get(count).getDateAdded());
                obj.put("genreID",unFoundItems.get(count).getGenreId());
                obj.put("track",unFoundItems.get(count).getTrackNumber());
                obj.put("year",unFoundItems.get(count).getYear());
                obj.put("playOrder",unFoundItems.get(count).getPlayOrder());
                obj.put("title",unFoundItems.get(count).getTitle());
                // getArtistNames is stored under "artist", and readUnfoundFiles passes it back as
                // the artist argument.
                obj.put("artist",unFoundItems.get(count).getArtistNames());
                obj.put("composer",unFoundItems.get(count).getComposer());
                obj.put("albumArtist",unFoundItems.get(count).getAlbumArtist());
                obj.put("album",unFoundItems.get(count).getAlbum());
                obj.put("genre",unFoundItems.get(count).getGenre());
                obj.put("lyrics",unFoundItems.get(count).getLyrics());
                obj.put("filePath",unFoundItems.get(count).getFilePath());
                array.put(obj);
            }
            rootObj.put("array", array);
            FileWriter fileWriter =new FileWriter(tagsPath);
            fileWriter.write(rootObj.toString());
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e)
        {
        }
    }
}
