package app.task;

/**
 * Runnable posted to the UI thread when an online lyrics search ends: whether it succeeded, the
 * HTTP response code, the synced and plain lyrics found, and the error text.
 */
public abstract class LyricsFetchResult implements Runnable {
   public boolean success;
   public int responseCode;
   public String lyrics;
   public String plainLyrics;
   public String error;

   public LyricsFetchResult(boolean success, int responseCode, String lyrics, String plainLyrics, String error) {
      this.success = success;
      this.responseCode = responseCode;
      this.lyrics = lyrics;
      this.plainLyrics = plainLyrics;
      this.error = error;
   }
}
