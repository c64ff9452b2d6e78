package app.task;

import android.content.Context;

import java.io.InputStream;

/**
 * Thread holding a stream it neither opens nor closes, plus a context and a string.
 */
public abstract class StreamWriteTask extends Thread {
   public InputStream cover;
   public String daysOfWeek;
   public Context song;

   public StreamWriteTask(Context song, InputStream cover, String daysOfWeek) {
      this.cover = cover;
      this.daysOfWeek = daysOfWeek;
      this.song = song;
   }
}
