/*
 * Turns a Wikimedia Commons or Wikidata page link into a square-cropped Bitmap. fetchBitmap picks
 * the route by URL prefix. Commons links go straight to the Special:Redirect/file endpoint, while
 * Wikidata links first call the wbgetclaims API for the entity's image claim and then download
 * that file from Commons. Both base addresses can be overridden through the system properties
 * commons.url and wikidata.url. Failures end as null rather than as exceptions.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.MediaUtils;

/**
 * Fetches cover images from Wikimedia Commons or Wikidata links.
 */
public abstract class WikiCoverArtTask extends Thread{
    public String query;
    public int resultLimit;
    public String imageSize;
    public volatile boolean cancelled = false;
    public Context context;
    public WikiCoverArtTask(Context context, String query, int resultLimit,
                            String imageSize){
        this.context = context;
        this.query = query;
        this.resultLimit = resultLimit;
        this.imageSize = imageSize;
    }
    /**
     * A URL with neither prefix returns null, and so does a null URL, whose exception is caught.
     */
    public Bitmap fetchBitmap(String url){
        try{
            if (url.startsWith(System.getProperty("commons.url", "https://commons.wikimedia.org"))){
                return fetchFromCommons(url);
            }
            else if (url.startsWith(System.getProperty("wikidata.url", "https://www.wikidata.org"))){
                return fetchFromWikidata(url);
            }
        }
        catch (Exception ex){
        }
        return null;
    }
    /**
     * The stream is closed before the bitmap is cropped from its top-left corner, and any
     * exception gives null.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap b = null;
        HttpURLConnection conn = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)
                    imageUrl.openConnection();
            InputStream is = conn.getInputStream();
            try {
                b = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            b = MediaUtils.cropSquareFromTopLeft(b);
        }
        catch (Exception ex){
            return null;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return b;
    }
    public Bitmap fetchFromWikidata(String url){
        HttpURLConnection conn = null;
        try{
            // look up the entity's image (P18) claim, then load that file from Commons
            String P18 = System.getProperty("wikidata.url", "https://www.wikidata.org") + "/w/api.php?action=wbgetclaims&property=P18&entity=";
            // For example, ".../wiki/Q42" gives the entity "Q42".
            String wikiDataEntity = extractEntityId(url);
            String apiUrl = P18 + wikiDataEntity +
                    "&format=json";
            URL imageUrl = new URL(apiUrl);
            conn = (HttpURLConnection)
                    imageUrl.openConnection();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            try {
            // Reads the whole response into sb one char at a time before parsing.
            while (true) {
                int read = reader.read();
                if (read == -1) {
                    break;
                }
                sb.append((char) read);
            }
            } finally {
                reader.close();
            }
            String res = sb.toString();
            // Takes the file name at claims.P18[0].mainsnak.datavalue.value. A missing key or an
            // empty array throws JSONException, which is caught below, so the result is null.
            JSONObject json = new JSONObject(res);
            JSONObject claims = json.getJSONObject("claims");
            JSONArray arr = claims.getJSONArray("P18");
            JSONObject item1 = arr.getJSONObject(0);
            JSONObject mainsnak = item1.getJSONObject("mainsnak");
            JSONObject datavalue = mainsnak.getJSONObject("datavalue");
            String value = datavalue.getString("value");
            String commonsUrl = System.getProperty("commons.url", "https://commons.wikimedia.org") + "/w/index.php?title=Special:Redirect/file/";
            // Spaces become underscores before URL encoding, so "Cover art.jpg" is requested as
            // "Cover_art.jpg".
            return downloadBitmap(commonsUrl + URLEncoder.encode(value.replaceAll(" ", "_"), "UTF-8"));
        }
        catch (Exception ex){
        }
        finally {
            // This disconnect closes only the API connection, because downloadBitmap opened and
            // closed its own.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    public Bitmap fetchFromCommons(String url){
        try{
            String commonsUrl = System.getProperty("commons.url", "https://commons.wikimedia.org") + "/w/index.php?title=Special:Redirect/file/";
            // The file name is appended exactly as extractFileName returns it.
            return downloadBitmap(commonsUrl + extractFileName(url));
        }
        catch (Exception ex){
        }
        return null;
    }
    /**
     * Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
     * string comes back, and a null url gives "".
     */
    public String extractEntityId(String url){
        try{
            url = url.substring(url.lastIndexOf("/") + 1);
            return url;
        }
        catch (Exception ex){
        }
        return "";
    }
    /**
     * Returns the text after the last colon, so ".../wiki/File:Cover.jpg" gives "Cover.jpg".
     * Without a colon the whole string is returned.
     */
    public String extractFileName(String url){
        try{
            url = url.substring(url.lastIndexOf(":") + 1);
            return url;
        }
        catch (Exception ex){
        }
        return "";
    }
    /**
     * Sets the volatile flag so a request from another thread is visible to this one.
     */
    public void cancel(){
        this.cancelled = true;
    }
}
