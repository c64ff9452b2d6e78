/*
 * Abstract thread storing a context, a long http and two strings, version and then license, as
 * they are passed.
 */
package app.task;

import android.content.Context;

public abstract class TitleTask extends Thread {
   public Context context;
   public long http;
   public String license;
   public String version;

   public TitleTask(Context context, long http, String version, String license) {
      this.context = context;
      this.http = http;
      this.version = version;
      this.license = license;
   }
}
