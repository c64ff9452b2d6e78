/*
 * Abstract thread storing a context, an input stream and a text string; it does not open, read or
 * close the stream.
 */
package app.task;

import android.content.Context;

import java.io.InputStream;

public abstract class StreamWriteTask extends Thread {
   public InputStream stream;
   public String text;
   public Context context;

   public StreamWriteTask(Context context, InputStream stream, String text) {
      this.stream = stream;
      this.text = text;
      this.context = context;
   }
}
