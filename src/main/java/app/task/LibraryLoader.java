/*
 * Builds the music library in memory and loads the user lists that refer to it. loadSongs queries
 * MediaStore for audio, adds songs from MusicFileStore.readUnfoundFiles, overlays stored tag
 * edits, fills visibleSongs and sorts allSongs by title. The favorites, queue and playlist files
 * hold one song id per line and are resolved or pruned against allSongs through findById.
 * loadSongs must therefore run before them, and loadExcludedFolders must run before loadSongs for
 * folder exclusion to apply. Most methods swallow their own exceptions and leave a field empty,
 * partial or null rather than ending the thread.
 */
package app.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

import app.model.Playlist2;
import app.model.Song;
import app.model.Track;
import app.model.TrackMetadata;
import app.ui.MusicFileStore;
import power.amp.musicplayer.pi.audioplayer.R;

public abstract class LibraryLoader extends Thread
{
   public Context context;
   public boolean checkFileExists;
   public String excludedFoldersPath;
   public ArrayList excludedFolders;
   public int minDuration;
   public boolean useMinDuration;
   public String playlistsDirPath;
   public String favoritesPath;
   public String shuffleQueuePath;
   public String unshuffleQueuePath;
   public ArrayList favoriteIds;
   public ArrayList shuffleQueueIds;
   public ArrayList unshuffleQueueIds;
   /**
    * Every song that passed the duplicate and file checks, sorted by title at the end of
    * loadSongs; findById, findByPath and findByTitleAndArtist scan it linearly and return the
    * first match.
    */
   public ArrayList allSongs;
   /**
    * Subset of allSongs outside excluded folders and longer than the minimum duration, built by
    * filterVisible.
    */
   public ArrayList visibleSongs;
   public ArrayList playlists;
   public ArrayList mostPlayed;
   public ArrayList savedPresets;
   public ArrayList recentlyPlayed;
   public String mostPlayedPath;
   public String savedPresetsPath;
   public String recentlyPlayedPath;
   /**
    * Tag entries matched by file path, read and rewritten by saveLibraryEntries.
    */
   public ArrayList libraryEntries;
   /**
    * When true, a song whose title and artist text equal those of an earlier song is dropped.
    */
   public boolean skipDuplicates;

   /**
    * folders is the excluded-folders file, minDuration is in seconds and playlists is the directory
    * of id-list files.
    */
   public LibraryLoader(Context c, String folders, boolean useMinDuration, int minDuration, String playlists, String favorites, String shuffleQueue, String unshuffleQueue, String recentlyPlayed, String mostPlayed, String savedPresets, boolean skipDuplicates, boolean checkFileExists)
   {
      context = c;
      excludedFoldersPath = folders;
      this.useMinDuration = useMinDuration;
      this.minDuration = minDuration;
      playlistsDirPath = playlists;
      favoritesPath = favorites;
      shuffleQueuePath = shuffleQueue;
      unshuffleQueuePath = unshuffleQueue;
      recentlyPlayedPath = recentlyPlayed;
      mostPlayedPath = mostPlayed;
      savedPresetsPath = savedPresets;
      this.skipDuplicates = skipDuplicates;
      this.checkFileExists = checkFileExists;
   }

   /**
    * Overwrites the fields of each library song whose id matches an edit from
    * MusicFileStore.readEditTags; edits for ids not in allSongs are ignored. It runs after
    * addNewSongs, so those songs receive edits too.
    */
   public void applyStoredMetadata()
   {
      try
      {
         ArrayList stored = MusicFileStore.readEditTags(context);
         for(int i = 0; i < stored.size(); i++)
         {
            Song song = findById(((Track)stored.get(i)).getId());
            if(song != null)
            {
               song.setTitle(((Track)stored.get(i)).getTitle());
               song.setArtistNames(((Track)stored.get(i)).getArtist());
               song.setAlbum(((Track)stored.get(i)).getAlbum());
               song.setGenre(((Track)stored.get(i)).getGenre());
               song.setLyrics(((Track)stored.get(i)).getLyrics());
               song.setComposer(((Track)stored.get(i)).getComposer());
               song.setAlbumArtist(((Track)stored.get(i)).getAlbumArtist());
               // A year or track number that is not an integer, such as an empty string, leaves
               // the song's current value in place while the other fields are still applied.
               try
               {
                  song.setYear(Integer.parseInt(((Track)stored.get(i)).getYear()));
               }
               catch(Exception ex)
               {}
               try
               {
                  song.setTrackNumber(Integer.parseInt(((Track)stored.get(i)).getTrackNumber()));
               }
               catch(Exception ex)
               {}
            }
         }
      }
      catch(Exception ex)
      {}
   }

   public void filterVisible()
   {
      try
      {
         visibleSongs = new ArrayList();
         for(int i = 0; i < allSongs.size(); i++)
         {
            // A null excludedFolders list excludes nothing, because isExcludedFolder catches the
            // failure and returns false.
            boolean exclude = isInExcludedFolder(((Song)allSongs.get(i)).getFilePath());
            // Duration is in milliseconds and is truncated to whole seconds, and the test below is
            // strict: with minDuration 30, a 30999 ms song gives sec 30 and is hidden while 31000
            // ms is shown. With the limit off, min is 0, so only songs under one second are
            // hidden.
            long sec = ((Song)allSongs.get(i)).getDuration() / 1000L;
            int min = useMinDuration ? minDuration : 0;
            if(!exclude && sec > min)
            {
               visibleSongs.add((Song)allSongs.get(i));
            }
         }
      }
      catch(Exception ex)
      {}
   }

   public Song findByPath(String path)
   {
      try
      {
         for(int i = 0; i < allSongs.size(); i++)
         {
            if(((Song)allSongs.get(i)).getFilePath().equals(path))
            {
               return (Song)allSongs.get(i);
            }
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   public Song findById(long id)
   {
      try
      {
         for(int i = 0; i < allSongs.size(); i++)
         {
            if(((Song)allSongs.get(i)).getId() == id)
            {
               return (Song)allSongs.get(i);
            }
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   /**
    * Exact, case-sensitive match on both strings; the first song in list order wins.
    */
   public Song findByTitleAndArtist(String title, String artists)
   {
      try
      {
         for(int i = 0; i < allSongs.size(); i++)
         {
            if(((Song)allSongs.get(i)).getTitle().equals(title) && ((Song)allSongs.get(i)).getArtistNames().equals(artists))
            {
               return (Song)allSongs.get(i);
            }
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   /**
    * Compares each entry's getFilePath() with the given path. This method has no catch of its own, so
    * a null list throws to the caller.
    */
   public TrackMetadata findEntry(String filePath)
   {
      for(int i = 0; i < libraryEntries.size(); i++)
      {
         if(((TrackMetadata)libraryEntries.get(i)).getFilePath().equals(filePath))
         {
            return (TrackMetadata)libraryEntries.get(i);
         }
      }
      return null;
   }

   /**
    * For /music/a.mp3 this gives /music; a path without a slash makes substring(0, -1) throw, so
    * the result is the empty string.
    */
   public String parentPath(String path)
   {
      try
      {
         return path.substring(0, path.lastIndexOf("/"));
      }
      catch(Exception ex)
      {
         return "";
      }
   }

   /**
    * For /music/a.mp3 this gives a.mp3; a path without a slash is returned whole, and only a null
    * path gives the empty string.
    */
   public String fileName(String path)
   {
      try
      {
         return path.substring(path.lastIndexOf("/") + 1);
      }
      catch(Exception ex)
      {
         return "";
      }
   }

   /**
    * Only the direct parent folder is compared, so excluding /music hides /music/a.mp3 but not
    * /music/live/b.mp3.
    */
   public boolean isInExcludedFolder(String path)
   {
      return isExcludedFolder(parentPath(path));
   }

   public boolean isExcludedFolder(String folder)
   {
      try
      {
         for(int i = 0; i < excludedFolders.size(); i++)
         {
            if(((String)excludedFolders.get(i)).equals(folder))
            {
               return true;
            }
         }
      }
      catch(Exception ex)
      {}
      return false;
   }

   /**
    * Returns true, meaning keep the song, when duplicate skipping is off, when no song in allSongs
    * yet has this exact title and artist, or when the lookup throws. Because allSongs grows while
    * loadSongs runs, the first occurrence in cursor order is the one kept.
    */
   public boolean isNotDuplicate(String title, String artist)
   {
      try
      {
         if(!skipDuplicates)
         {
            return true;
         }
         return findByTitleAndArtist(title, artist) == null;
      }
      catch(Exception ex)
      {
         return true;
      }
   }

   /**
    * Returns true without touching the file system when checkFileExists is off; otherwise the path
    * must be an existing, non-empty regular file. An exception counts as valid.
    */
   public boolean isValidFile(String path)
   {
      try
      {
         if(!checkFileExists)
         {
            return true;
         }
         File file = new File(path);
         return file.exists() && file.isFile() && file.length() > 0L;
      }
      catch(Exception ex)
      {
         return true;
      }
   }

   /**
    * Appends songs from MusicFileStore.readUnfoundFiles whose exact file path is not yet present
    * and that pass the duplicate and file checks. Title and artist are passed untrimmed here,
    * unlike in loadSongs.
    */
   public void addNewSongs()
   {
      try
      {
         ArrayList newSongs = MusicFileStore.readUnfoundFiles(context);
         for(int i = 0; i < newSongs.size(); i++)
         {
            Song already = findByPath(((Song)newSongs.get(i)).getFilePath());
            if(already == null && isNotDuplicate(((Song)newSongs.get(i)).getTitle(), ((Song)newSongs.get(i)).getArtistNames()) && isValidFile(((Song)newSongs.get(i)).getFilePath()))
            {
               allSongs.add((Song)newSongs.get(i));
            }
         }
      }
      catch(Exception ex)
      {}
   }

   /**
    * Reads one id per line and creates the file empty when it is missing. A line that is not a
    * long throws, which keeps the ids read so far and skips pruneFavoriteIds.
    */
   public void loadFavoriteIds()
   {
      try
      {
         favoriteIds = new ArrayList();
         File file = new File(favoritesPath);
         if(file.exists())
         {
            Scanner sc = new Scanner(file);
            try
            {
               while(sc.hasNextLine())
               {
                  favoriteIds.add(Long.parseLong(sc.nextLine()));
               }
            }
            finally
            {
               sc.close();
            }
         }
         else
         {
            file.createNewFile();
         }
         // Drops ids whose songs are not in allSongs, so loadSongs has to have run first.
         pruneFavoriteIds();
      }
      catch(Exception ex)
      {}
   }

   /**
    * Each line is one folder path, compared exactly against a song's parent folder; parentPath
    * never ends with a slash, so a line such as /music/ never matches.
    */
   public void loadExcludedFolders()
   {
      try
      {
         excludedFolders = new ArrayList();
         File file = new File(excludedFoldersPath);
         if(file.exists())
         {
            Scanner sc = new Scanner(file);
            while(sc.hasNextLine())
            {
               excludedFolders.add(sc.nextLine());
            }
            sc.close();
         }
         else
         {
            file.createNewFile();
         }
      }
      catch(Exception ex)
      {}
   }

   public void loadMostPlayed()
   {
      // No catch here, so an exception from MusicFileStore.readPlayCounts reaches the caller.
      mostPlayed = MusicFileStore.readPlayCounts(context, mostPlayedPath);
   }

   /**
    * Each file in the playlists folder becomes one Playlist2 named after the file, holding in file
    * order the songs whose ids are still in allSongs; ids with no song are dropped.
    */
   public void loadPlaylists()
   {
      try
      {
         playlists = new ArrayList();
         File rootDir = new File(playlistsDirPath);
         // A missing directory gives null here, and the resulting exception leaves playlists empty.
         // A bad line or an unreadable child also ends the loop and skips the sort.
         File[] children = rootDir.listFiles();
         for(int i = 0; i < children.length; i++)
         {
            ArrayList ids = new ArrayList();
            ArrayList list = new ArrayList();
            Scanner sc = new Scanner(children[i]);
            try
            {
               while(sc.hasNextLine())
               {
                  ids.add(Long.parseLong(sc.nextLine()));
               }
            }
            finally
            {
               sc.close();
            }
            for(int j = 0; j < ids.size(); j++)
            {
               Song song = findById((Long)ids.get(j));
               if(song != null)
               {
                  list.add(song);
               }
            }
            playlists.add(new Playlist2(children[i].getName(), children[i].getAbsolutePath(), list));
         }
         // Case-insensitive by name through toUpperCase; names such as rock and Rock compare equal
         // and keep their relative order, since Collections.sort is stable.
         Collections.sort(playlists, new Comparator() {
            @Override
            public int compare(Object obja, Object objb)
            {
               Playlist2 a = (Playlist2)obja;
               Playlist2 b = (Playlist2)objb;
               return a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
            }
         });
      }
      catch(Exception ex)
      {}
   }

   /**
    * If the shuffle queue file fails to parse, unshuffleQueueIds stays null and no pruning runs.
    */
   public void loadQueues()
   {
      try
      {
         shuffleQueueIds = new ArrayList();
         File shuffleQueueFile = new File(shuffleQueuePath);
         if(shuffleQueueFile.exists() && shuffleQueueFile.isFile())
         {
            Scanner sc = new Scanner(shuffleQueueFile);
            try
            {
               while(sc.hasNextLine())
               {
                  shuffleQueueIds.add(Long.parseLong(sc.nextLine()));
               }
            }
            finally
            {
               sc.close();
            }
         }
         else
         {
            shuffleQueueFile.createNewFile();
         }
         unshuffleQueueIds = new ArrayList();
         File unshuffleQueueFile = new File(unshuffleQueuePath);
         if(unshuffleQueueFile.exists() && unshuffleQueueFile.isFile())
         {
            Scanner sc = new Scanner(unshuffleQueueFile);
            try
            {
               while(sc.hasNextLine())
               {
                  unshuffleQueueIds.add(Long.parseLong(sc.nextLine()));
               }
            }
            finally
            {
               sc.close();
            }
         }
         else
         {
            unshuffleQueueFile.createNewFile();
         }
         // Pruning and then removing duplicates leaves each queue with only ids present in
         // allSongs, each once.
         pruneQueueIds();
         removeDuplicateIds();
      }
      catch(Exception ex)
      {}
   }

   public void loadRecentlyPlayed()
   {
      recentlyPlayed = MusicFileStore.readPlayedDates(context, recentlyPlayedPath);
   }

   public void loadSavedPresets()
   {
      savedPresets = MusicFileStore.readEqualizerPresets(context, savedPresetsPath);
   }

   /**
    * Queries every audio row on MediaStore's external volume, with no filter or sort order, and
    * builds a Song for each row that passes isNotDuplicate and isValidFile.
    */
   public void loadSongs()
   {
      try
      {
         allSongs = new ArrayList();
         String[] columns = new String[] { "title", "_id", "artist", "album", "album_id", "duration", "_data", "date_added", "cd_track_number", "genre", "genre_id", "year", "composer", "album_artist" };
         ContentResolver resolver = context.getContentResolver();
         Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
         if(cursor != null && cursor.moveToFirst())
         {
            int titleCol = cursor.getColumnIndex("title");
            int idCol = cursor.getColumnIndex("_id");
            int artistCol = cursor.getColumnIndex("artist");
            int albumCol = cursor.getColumnIndex("album");
            int albumIdCol = cursor.getColumnIndex("album_id");
            int durationCol = cursor.getColumnIndex("duration");
            int dataCol = cursor.getColumnIndex("_data");
            int dateCol = cursor.getColumnIndex("date_added");
            int trackCol = cursor.getColumnIndex("cd_track_number");
            int yearCol = cursor.getColumnIndex("year");
            int composerCol = cursor.getColumnIndex("composer");
            int albumArtistCol = cursor.getColumnIndex("album_artist");
            int genreIdCol = cursor.getColumnIndex("genre_id");
            int genreCol = cursor.getColumnIndex("genre");
            do
            {
               long id = cursor.getLong(idCol);
               String title = cursor.getString(titleCol);
               String artist = cursor.getString(artistCol);
               String album = cursor.getString(albumCol);
               long albumId = cursor.getLong(albumIdCol);
               long duration = cursor.getLong(durationCol);
               String path = cursor.getString(dataCol);
               long date = cursor.getLong(dateCol);
               int trackNumber = cursor.getInt(trackCol);
               int year = cursor.getInt(yearCol);
               String composer = cursor.getString(composerCol);
               String albumArtist = cursor.getString(albumArtistCol);
               long genreId = cursor.getLong(genreIdCol);
               String genre = cursor.getString(genreCol);
               // Blank or missing text is replaced: the title by the file name from the path, the
               // other text fields by the localized unknown string. The title check runs before
               // the path check, so a null path leaves an empty title, because fileName catches
               // the failure and returns the empty string.
               if(title == null || title.trim().isEmpty())
               {
                  title = fileName(path);
               }
               if(artist == null || artist.trim().isEmpty())
               {
                  artist = context.getString(R.string.unknown);
               }
               if(composer == null || composer.trim().isEmpty())
               {
                  composer = context.getString(R.string.unknown);
               }
               if(albumArtist == null || albumArtist.trim().isEmpty())
               {
                  albumArtist = context.getString(R.string.unknown);
               }
               if(album == null || album.trim().isEmpty())
               {
                  album = context.getString(R.string.unknown);
               }
               if(path == null || path.trim().isEmpty())
               {
                  path = context.getString(R.string.unknown);
               }
               if(genre == null || genre.trim().isEmpty())
               {
                  genre = context.getString(R.string.unknown);
               }
               // Values are trimmed both for the checks and for the Song, so a title with stray
               // spaces still matches an earlier song with the same trimmed title.
               if(isNotDuplicate(title.trim(), artist.trim()) && isValidFile(path.trim()))
               {
                  allSongs.add(new Song(id, title.trim(), artist.trim(), composer.trim(), albumArtist.trim(), album.trim(), albumId, duration, path.trim(), date, trackNumber, 0, genreId, genre.trim(), "", year));
               }
            }
            while(cursor.moveToNext());
         }
         if(cursor != null)
         {
            cursor.close();
         }
      }
      catch(Exception ex)
      {}
      // These steps sit outside the try, so they still run when the query fails or a row throws,
      // working on whatever allSongs holds by then. New songs are added before stored edits are
      // applied, and filterVisible sees the complete list.
      addNewSongs();
      applyStoredMetadata();
      filterVisible();
      try
      {
         // visibleSongs was filled before this sort, so it keeps cursor order rather than title
         // order.
         Collections.sort(allSongs, new Comparator() {
            public int compare(Object obja, Object objb)
            {
               Song a = (Song)obja;
               Song b = (Song)objb;
               return a.getTitle().toUpperCase().compareTo(b.getTitle().toUpperCase());
            }
         });
      }
      catch(Exception ex)
      {}
   }

   /**
    * Keeps the first occurrence of each id in both queues, in place: [5, 3, 5, 7] becomes [5, 3,
    * 7]. contains compares Long values with equals, not by reference.
    */
   public void removeDuplicateIds()
   {
      try
      {
         ArrayList tmp = new ArrayList();
         for(int i = 0; i < unshuffleQueueIds.size(); i++)
         {
            if(!tmp.contains(unshuffleQueueIds.get(i)))
            {
               tmp.add((Long)unshuffleQueueIds.get(i));
            }
         }
         unshuffleQueueIds.clear();
         unshuffleQueueIds.addAll(tmp);
         tmp = new ArrayList();
         for(int i = 0; i < shuffleQueueIds.size(); i++)
         {
            if(!tmp.contains(shuffleQueueIds.get(i)))
            {
               tmp.add((Long)shuffleQueueIds.get(i));
            }
         }
         shuffleQueueIds.clear();
         shuffleQueueIds.addAll(tmp);
      }
      catch(Exception ex)
      {}
   }

   /**
    * Loads the stored tag entries, appends one entry for each song whose file path has none yet,
    * and writes the whole list back; existing entries are never overwritten. Track number and year
    * are stored as decimal strings. If readOrgTags returns null and allSongs is not empty,
    * findEntry throws and nothing is written.
    */
   public void saveLibraryEntries()
   {
      try
      {
         libraryEntries = MusicFileStore.readOrgTags(context);
         for(int i = 0; i < allSongs.size(); i++)
         {
            if(findEntry(((Song)allSongs.get(i)).getFilePath()) == null)
            {
               TrackMetadata entry = new TrackMetadata(((Song)allSongs.get(i)).getId(), ((Song)allSongs.get(i)).getFilePath(), ((Song)allSongs.get(i)).getTitle(), ((Song)allSongs.get(i)).getArtistNames(), ((Song)allSongs.get(i)).getComposer(), ((Song)allSongs.get(i)).getAlbumArtist(), ((Song)allSongs.get(i)).getAlbum(), Integer.toString(((Song)allSongs.get(i)).getTrackNumber()), ((Song)allSongs.get(i)).getGenre(), Integer.toString(((Song)allSongs.get(i)).getYear()), "");
               libraryEntries.add(entry);
            }
         }
         MusicFileStore.writeOrgTags(context, libraryEntries);
      }
      catch(Exception ex)
      {}
   }

   /**
    * Removes ids that have no song in allSongs. Because i is an int, remove(i) removes by index,
    * and i advances only when an id is kept, since a removal shifts later ids down: [1, 9, 2] with
    * 9 missing is checked at indices 0, 1, 1 and ends as [1, 2].
    */
   public void pruneFavoriteIds()
   {
      try
      {
         int i = 0;
         while(i < favoriteIds.size())
         {
            Song song = findById((Long)favoriteIds.get(i));
            if(song == null)
            {
               favoriteIds.remove(i);
            }
            else
            {
               i++;
            }
         }
      }
      catch(Exception ex)
      {}
   }

   /**
    * Prunes unshuffleQueueIds as well as shuffleQueueIds, by the same index rule as pruneFavoriteIds.
    */
   public void pruneQueueIds()
   {
      try
      {
         int i = 0;
         while(i < shuffleQueueIds.size())
         {
            Song song = findById((Long)shuffleQueueIds.get(i));
            if(song == null)
            {
               shuffleQueueIds.remove(i);
            }
            else
            {
               i++;
            }
         }
         // Reset so the second queue is scanned from its start.
         i = 0;
         while(i < unshuffleQueueIds.size())
         {
            Song song = findById((Long)unshuffleQueueIds.get(i));
            if(song == null)
            {
               unshuffleQueueIds.remove(i);
            }
            else
            {
               i++;
            }
         }
      }
      catch(Exception ex)
      {}
   }
}
