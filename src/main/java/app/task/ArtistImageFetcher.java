/*
 * Looks up pictures for the artists named in a set of songs and caches them as files.
 * collectUniqueValues gathers the names, and searchArtistMbid asks the MusicBrainz search service
 * for an artist id. fetchArtistImage reads that artist's URL relations and passes each candidate
 * to fetchImage, which sends Wikimedia Commons links to a redirect download and resolves Wikidata
 * links through their P18 image claim first. Downloaded bitmaps go through
 * MediaUtils.cropSquareFromTopLeft and, in fetchArtistImage, through MediaUtils.limitBitmapSize
 * according to imageSize. saveImage and hasCachedImage share one folder under the app's files
 * directory, and the base hosts can be overridden through the system properties commons.url,
 * wikidata.url and musicbrainz.url.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Song;
import app.ui.MediaUtils;

/**
 * Abstract Thread: a subclass supplies run() and decides the order of lookups, while the helpers
 * report failures as null, false or an empty string instead of throwing.
 */
public abstract class ArtistImageFetcher extends Thread
{
   public Context context;
   public ArrayList artistNames;
   public ArrayList songs;
   public String imageSize;
   /**
    * volatile so that a write from cancel() on another thread is seen by the checks inside
    * fetchArtistImage's relation loop.
    */
   public volatile boolean cancelled = false;

   public ArtistImageFetcher(Context c, ArrayList s, String imageSize)
   {
      context = c;
      this.imageSize = imageSize;
      // Copies the caller's song references into a new list, so later adds or removes on the
      // caller's list do not change what this thread iterates.
      songs = new ArrayList();
      songs.addAll(s);
   }

   public boolean hasCachedImage(Context context, String name)
   {
      try
      {
         // Same folder that saveImage writes to; each name is a file directly under it.
         String path = context.getFilesDir().getPath() + "/music_player/artist_images/";
         File file = new File(path + name);
         // An empty file counts as not cached, so it will be fetched again.
         if(file.exists() && file.isFile() && file.length() > 0)
         {
            return true;
         }
      }
      catch(Exception ex)
      {}
      return false;
   }

   public Bitmap fetchImage(String url)
   {
      try
      {
         // Commons is tested before Wikidata; a URL matching neither prefix ends with null, and a
         // null URL throws and also ends with null.
         if(url.startsWith(System.getProperty("commons.url", "https://commons.wikimedia.org")))
         {
            return fetchWikimediaImage(url);
         }
         if(url.startsWith(System.getProperty("wikidata.url", "https://www.wikidata.org")))
         {
            return fetchWikidataImage(url);
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   public Bitmap downloadBitmap(String url)
   {
      try
      {
         URL url2 = new URL(url);
         HttpURLConnection connection = (HttpURLConnection)url2.openConnection();
         try
         {
            InputStream in = connection.getInputStream();
            // decodeStream gives null for data it cannot decode; that result goes to
            // MediaUtils.cropSquareFromTopLeft as is, and any exception there also ends in null.
            return MediaUtils.cropSquareFromTopLeft(BitmapFactory.decodeStream(in));
         }
         finally
         {
            // Runs even when decoding throws, so the connection is released on every path.
            connection.disconnect();
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   public Bitmap fetchWikidataImage(String url)
   {
      try
      {
         String id = lastPathSegment(url);
         // Asks the wbgetclaims API only for property P18, which on Wikidata holds an item's image
         // file name.
         String apiUrl = System.getProperty("wikidata.url", "https://www.wikidata.org") + "/w/api.php?action=wbgetclaims&property=P18&entity=" + id + "&format=json";
         URL url2 = new URL(apiUrl);
         HttpURLConnection connection = (HttpURLConnection)url2.openConnection();
         StringBuilder builder = new StringBuilder();
         try
         {
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while(true)
            {
               // Reads one char at a time; InputStreamReader decodes with the platform default
               // charset.
               int c = reader.read();
               if(c == -1)
               {
                  break;
               }
               builder.append((char)c);
            }
            reader.close();
         }
         finally
         {
            connection.disconnect();
         }
         JSONObject json = new JSONObject(builder.toString());
         JSONObject claims = json.getJSONObject("claims");
         JSONArray p18 = claims.getJSONArray("P18");
         // Only the first P18 claim is used; a missing claims, P18, mainsnak or datavalue key
         // throws and the method returns null.
         JSONObject p18_1 = p18.getJSONObject(0);
         JSONObject mainsnak = p18_1.getJSONObject("mainsnak");
         JSONObject datavalue = mainsnak.getJSONObject("datavalue");
         String filename = datavalue.getString("value");
         // Spaces become underscores before URL encoding, so a value My File.jpg becomes
         // My_File.jpg, and any other reserved characters are percent-encoded.
         filename = URLEncoder.encode(filename.replaceAll(" ", "_"), "UTF-8");
         // Special:Redirect/file answers with a redirect to the file itself; HttpURLConnection
         // follows redirects by default as long as the protocol stays the same.
         String fileUrl = System.getProperty("commons.url", "https://commons.wikimedia.org") + "/w/index.php?title=Special:Redirect/file/" + filename;
         return downloadBitmap(fileUrl);
      }
      catch(Exception ex)
      {}
      return null;
   }

   public Bitmap fetchWikimediaImage(String url)
   {
      try
      {
         // For a Commons page URL ending in File:Some_name.jpg this gives Some_name.jpg, which is
         // used without the encoding fetchWikidataImage applies.
         String fileName = lastColonSegment(url);
         String wikidataUrl = System.getProperty("commons.url", "https://commons.wikimedia.org") + "/w/index.php?title=Special:Redirect/file/" + fileName;
         return downloadBitmap(wikidataUrl);
      }
      catch(Exception ex)
      {}
      return null;
   }

   /**
    * Returns names in first-seen order across all songs, taking each song's artists, then
    * composers, then album artists, and keeping a name once even if it appears in several roles:
    * song A with artists [X], composers [Y], album artists [X] and song B with artists [Y, Z] give
    * [X, Y, Z]. The parameter shadows the field of the same name. ArrayList.contains makes the
    * cost grow with the square of the name count, and any exception, including a null list,
    * returns null rather than a partial list.
    */
   public ArrayList collectUniqueValues(ArrayList songs)
   {
      try
      {
         ArrayList names = new ArrayList();
         for(int i = 0; i < songs.size(); i++)
         {
            ArrayList artists = ((Song)songs.get(i)).getArtistList(true);
            ArrayList composers = ((Song)songs.get(i)).getComposers(true);
            ArrayList albumArtists = ((Song)songs.get(i)).getAlbumArtists(true);
            for(int j1 = 0; j1 < artists.size(); j1++)
            {
               if(!names.contains(artists.get(j1)))
               {
                  names.add((String)artists.get(j1));
               }
            }
            for(int j1 = 0; j1 < composers.size(); j1++)
            {
               if(!names.contains(composers.get(j1)))
               {
                  names.add((String)composers.get(j1));
               }
            }
            for(int j1 = 0; j1 < albumArtists.size(); j1++)
            {
               if(!names.contains(albumArtists.get(j1)))
               {
                  names.add((String)albumArtists.get(j1));
               }
            }
         }
         return names;
      }
      catch(Exception e)
      {
         return null;
      }
   }

   /**
    * Sends the URL-encoded name to the MusicBrainz artist search with a limit of 10 and returns
    * the first result id, in the service's order, that is neither empty nor the text null. No
    * match and any failure both give the empty string, which fetchArtistImage treats as nothing to
    * fetch.
    */
   public String searchArtistMbid(String name)
   {
      try
      {
         ArrayList ids = new ArrayList();
         String encoded = URLEncoder.encode(name, "UTF-8");
         int limit = 10;
         String searchUrl = System.getProperty("musicbrainz.url", "https://musicbrainz.org") + "/ws/2/artist/?query=" + encoded + "&limit=" + Integer.toString(limit) + "&fmt=json";
         URL url = new URL(searchUrl);
         HttpURLConnection connection = (HttpURLConnection)url.openConnection();
         StringBuilder builder = new StringBuilder();
         try
         {
            connection.getResponseCode();
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while(true)
            {
               int c = reader.read();
               if(c == -1)
               {
                  break;
               }
               builder.append((char)c);
            }
            reader.close();
         }
         finally
         {
            connection.disconnect();
         }
         String data = builder.toString();
         JSONObject json = new JSONObject(data);
         JSONArray artists = json.getJSONArray("artists");
         for(int i = 0; i < artists.length(); i++)
         {
            JSONObject obj = artists.getJSONObject(i);
            String id = obj.getString("id");
            if(!id.isEmpty() && !id.equals("null"))
            {
               ids.add(id);
            }
         }
         if(ids.size() > 0)
         {
            return (String)ids.get(0);
         }
         return "";
      }
      catch(Exception ex)
      {}
      return "";
   }

   /**
    * Reads the artist's url-rels from MusicBrainz and tries the relation URLs in order until one
    * yields a bitmap. URLs ending in .jpg or .png go straight to fetchImage; other URLs are tried
    * only when they start with the Wikidata base, and the rest are skipped. Because fetchImage
    * handles only the Commons and Wikidata prefixes, an image URL on any other host gives null and
    * the loop moves on.
    */
   public Bitmap fetchArtistImage(String mbid)
   {
      try
      {
         if(mbid.equals(""))
         {
            return null;
         }
         String urlString = System.getProperty("musicbrainz.url", "https://musicbrainz.org") + "/ws/2/artist/" + mbid + "?inc=url-rels&fmt=json";
         URL url = new URL(urlString);
         HttpURLConnection connection = (HttpURLConnection)url.openConnection();
         StringBuilder builder = new StringBuilder();
         try
         {
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while(true)
            {
               int c = reader.read();
               if(c == -1)
               {
                  break;
               }
               builder.append((char)c);
            }
            reader.close();
         }
         finally
         {
            connection.disconnect();
         }
         String data = builder.toString();
         JSONObject json = new JSONObject(data);
         JSONArray relations = json.getJSONArray("relations");
         int i = 0;
         while(i < relations.length())
         {
            // Checked before every relation and again after each failed attempt below, so cancel()
            // takes effect between downloads but not during one.
            if(cancelled)
            {
               return null;
            }
            JSONObject relation = relations.getJSONObject(i);
            JSONObject target = relation.getJSONObject("url");
            String resource = target.getString("resource");
            if(!resource.endsWith(".jpg") && !resource.endsWith(".png"))
            {
               if(resource.startsWith(System.getProperty("wikidata.url", "https://www.wikidata.org")))
               {
                  Bitmap bitmap = fetchImage(resource);
                  // imageSize "500" or "1200" picks the size cap; any other value leaves the size
                  // unchanged.
                  if(imageSize.equals("500"))
                  {
                     bitmap = MediaUtils.limitBitmapSize(bitmap, 500);
                  }
                  else if(imageSize.equals("1200"))
                  {
                     bitmap = MediaUtils.limitBitmapSize(bitmap, 1200);
                  }
                  if(bitmap != null)
                  {
                     return bitmap;
                  }
                  if(cancelled)
                  {
                     return null;
                  }
               }
               i++;
               continue;
            }
            Bitmap bitmap = fetchImage(resource);
            if(imageSize.equals("500"))
            {
               bitmap = MediaUtils.limitBitmapSize(bitmap, 500);
            }
            else if(imageSize.equals("1200"))
            {
               bitmap = MediaUtils.limitBitmapSize(bitmap, 1200);
            }
            if(bitmap != null)
            {
               return bitmap;
            }
            if(cancelled)
            {
               return null;
            }

            i++;
         }
         // Reached when no relation gave a bitmap, including an artist whose relations array is
         // empty.
         return null;
      }
      catch(Exception ex)
      {}
      return null;
   }

   public String lastPathSegment(String url)
   {
      try
      {
         // lastIndexOf gives -1 when there is no slash, so the whole string comes back; only a
         // null url reaches the catch.
         return url.substring(url.lastIndexOf("/") + 1);
      }
      catch(Exception ex)
      {}
      return "";
   }

   public String lastColonSegment(String url)
   {
      try
      {
         // Same rule with a colon: without a colon the whole string is returned.
         return url.substring(url.lastIndexOf(":") + 1);
      }
      catch(Exception ex)
      {}
      return "";
   }

   public void cancel()
   {
      cancelled = true;
   }

   /**
    * Writes the bitmap as JPEG at quality 90 under the given name in the cache folder, replacing
    * any older file. A null bitmap writes nothing, and any exception is swallowed, so the caller
    * cannot tell whether the file was written.
    */
   public void saveImage(Context context, String name, Bitmap bitmap)
   {
      if(bitmap == null)
      {
         return;
      }
      try
      {
         String path = context.getFilesDir().getPath() + "/music_player/artist_images/";
         File file = new File(path + name);
         try
         {
            if(file.exists())
            {
               file.delete();
            }
         }
         catch(Exception ex)
         {}
         // FileOutputStream does not create missing parent folders, so the artist_images folder
         // must already exist or nothing is saved.
         FileOutputStream fos = new FileOutputStream(file);
         try
         {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
         }
         finally
         {
            // Closed in finally so the file handle is released even when compress throws.
            fos.close();
         }
      }
      catch(Exception ex)
      {}
   }
}
