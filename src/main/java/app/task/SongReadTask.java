/*
 * Base thread holding a song and its id, with a helper that reads a whole text file into one
 * string.
 */
package app.task;

import android.content.Context;

import java.io.File;
import java.util.Scanner;

import app.model.Song;

public abstract class SongReadTask extends Thread {
   public Context context;
   public Song song;
   public long id;

   public SongReadTask(Context context, long id, Song song) {
      this.context = context;
      this.id = id;
      this.song = song;
   }

   public String readFile(File file) {
      try {
         String separator = System.getProperty("line.separator");
         StringBuilder builder = new StringBuilder();
         // Each line is followed by the platform separator, so a file with no final newline gains
         // one.
         Scanner scanner = new Scanner(file);

         while(scanner.hasNextLine()) {
            builder.append(scanner.nextLine());
            builder.append(separator);
         }

         scanner.close();
         return builder.toString();
      } catch (Exception e) {
         // A missing or unreadable file gives an empty string instead of an exception.
         return "";
      }
   }
}
