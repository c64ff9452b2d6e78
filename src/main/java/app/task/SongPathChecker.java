/*
 * Thread base that keeps its own copy of a song list and checks whether a given name appears among
 * the artists of those songs.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Song;

public abstract class SongPathChecker extends Thread
{
   public Context context;
   ArrayList songs;

   public SongPathChecker(Context c, ArrayList songs2)
   {
      context = c;
      songs = new ArrayList();
      songs.addAll(songs2);
   }

   /**
    * Exact, case-sensitive match against each song's getArtistList(true); it stops at the first
    * hit and returns false for an empty list.
    */
   public boolean containsArtist(String name)
   {
      for(int i = 0; i < songs.size(); i++)
      {
         ArrayList artists = ((Song)songs.get(i)).getArtistList(true);
         for(int j = 0; j < artists.size(); j++)
         {
            if(((String)artists.get(j)).equals(name))
            {
               return true;
            }
         }
      }
      return false;
   }
}
