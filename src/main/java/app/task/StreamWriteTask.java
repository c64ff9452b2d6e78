package app.task;

import android.content.Context;

import java.io.InputStream;

/**
 * Thread holding a stream it neither opens nor closes, plus a context and a string.
 */
public abstract class StreamWriteTask extends Thread {
   public InputStream stream;
   public String daysOfWeek;
   public Context song;

   public StreamWriteTask(Context song, InputStream stream, String daysOfWeek) {
      this.stream = stream;
      this.daysOfWeek = daysOfWeek;
      this.song = song;
   }
}
