/*
 * Keeps the row display options of every list in the private SharedPreferences file list_settings
 * and serves them to screens in the same process through a bound service. Nothing is stored until
 * a setter runs. A read builds its key from list, option and layout and falls back to a default:
 * from LINE_DEFAULTS for line texts, from the layout number for max lines, and from the option
 * name for flags. Every public accessor funnels into one of three private read/write pairs, and
 * getDisplaySettings reads all options of layouts 1 to 5 at once. onCreate opens the preferences
 * that every accessor then uses.
 */
package renvania.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import app.model.DisplaySettings;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Holds the display options of every list: for each row layout a list offers (1 small list,
 * 2 medium list, 3 large list, 4 medium grid, 5 large grid for album lists) the text of the first,
 * second and third line, the max lines, and whether the row shows its index and its image, lets
 * the image take clicks and extends the title. Each list's settings page (ActivitySettingsLists*)
 * sets them through the accessors of its own list; the list's screens read them all at once as the
 * DisplaySettings that their adapter takes. Every option is kept in SharedPreferences
 * "list_settings" under one key, "<list>_<option>_<layout>".
 *
 * Every screen starts it in the foreground and binds it before it binds MainService; MainService
 * stops it when the app exits (shutDown).
 */
public class PreferencesService extends Service {

    /**
     * Used both to register the notification channel and to build the notification on API 26 and
     * later. Because the id is the same on each start, registering it again does not add a second
     * channel to the system settings.
     */
    private static final String CHANNEL_ID = "preferences_service";
    /**
     * Passed to startForeground, where Android rejects an id of 0. Keeping one fixed id means
     * repeated starts replace the same notification instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID = 7067;
    private static final String[] LINE_NAMES = {"", "first", "second", "third"};
    // First, second and third line text of each list when none is stored.
    private static final Map<String, String[]> LINE_DEFAULTS = new HashMap<>();

    static {
        for (String list : new String[] {"songs", "add_to_playlist_songs", "album_artist_songs",
                "album_songs", "artist_songs", "composer_songs", "favorite_songs", "files", "folder_songs",
                "genre_songs", "most_played_songs", "playlist_songs", "queue_songs", "recently_added_songs",
                "recently_played_songs", "search_songs", "year_songs"})
            LINE_DEFAULTS.put(list, new String[] {"title", "artist", "extension_duration_year"});
        // Seven album lists default to album, artist and year. For example, year_albums with
        // nothing stored shows "year" on its third line in every layout.
        for (String list : new String[] {"album_artist_albums", "albums", "artist_albums", "composer_albums",
                "genre_albums", "search_albums", "year_albums"})
            LINE_DEFAULTS.put(list, new String[] {"album", "artist", "year"});
        // lineText finds a default with LINE_DEFAULTS.get(list)[line - 1]. A list name with no
        // entry here would therefore throw a NullPointerException on any line-text read. Every
        // list name passed by the accessors below has an entry, counting the 17 track lists, the 7
        // album lists and these 8 single entries.
        LINE_DEFAULTS.put("album_artists", new String[] {"album_artist", "tracks_albums", "duration"});
        LINE_DEFAULTS.put("artists", new String[] {"artist", "tracks_albums", "duration"});
        LINE_DEFAULTS.put("composers", new String[] {"composer", "tracks_albums", "duration"});
        // Folders are the only list whose third-line default is "tracks_albums"; their first two
        // lines default to "name" and "path".
        LINE_DEFAULTS.put("folders", new String[] {"name", "path", "tracks_albums"});
        LINE_DEFAULTS.put("genres", new String[] {"genre", "tracks_albums", "duration"});
        // Playlists default their second line to "tracks", not the "tracks_albums" used by the
        // other group lists.
        LINE_DEFAULTS.put("playlists", new String[] {"playlist", "tracks", "duration"});
        // Search artist results end with "genre" where the other artist list, "artists", ends with
        // "duration".
        LINE_DEFAULTS.put("search_artists", new String[] {"artist", "tracks_albums", "genre"});
        // With nothing stored, layout 3 of the years list shows year, tracks_albums and duration,
        // one on each of its three default lines.
        LINE_DEFAULTS.put("years", new String[] {"year", "tracks_albums", "duration"});
    }

    /**
     * A single binder per service instance, handed out to every client that binds. Clients then
     * reach this object directly, which only works inside the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Stays null until onCreate. Android runs onCreate before onStartCommand or onBind, so
     * accessors reached through the binder find it set.
     */
    private SharedPreferences preferences;

    /**
     * Plain Binder subclass, so the service works only for callers in this process. A client casts
     * the IBinder it receives back to LocalBinder and calls getService.
     */
    public class LocalBinder extends Binder {
        public PreferencesService getService() {
            // Returns the running instance itself, not a copy. Every bound screen therefore shares
            // the same preferences object and sees the other screens' writes.
            return PreferencesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in its own file, apart from "my_settings" that the theme screen reads. This lets
        // clearPreferences wipe only list options. MODE_PRIVATE limits access to this app.
        preferences = getSharedPreferences("list_settings", MODE_PRIVATE);
    }

    /**
     * The screens start this service with startForegroundService, so each start must put it in the
     * foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels and the two-argument Builder constructor exist only from API 26 (O). On older
        // versions the notification is built without a channel.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes the app label as its name and IMPORTANCE_MIN, so the ongoing
            // notification stays as quiet as the platform allows.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the one-argument constructor is the only
            // choice.
            builder = new Notification.Builder(this);
        }
        // A small icon is required for a notification to be shown. The title repeats the app
        // label, and nothing else is set because the notification carries no content of its own.
        Notification notification = builder.setSmallIcon(R.drawable.ticker_icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager())).build();
        // From API 29 (Q) startForeground also takes a service type, and the type passed must be
        // one declared for this service in the manifest. Below 29 the two-argument form is used,
        // with no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        else
            startForeground(NOTIFICATION_ID, notification);
        // If the system kills the process, it does not recreate this service by itself. It runs
        // again only when a screen starts it the next time.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder whatever the intent holds, so the intent's extras and
        // action are ignored.
        return binder;
    }

    /**
     * Called by MainService when the app exits: leaves the foreground and stops, so the service
     * ends once the screens have unbound.
     */
    public void shutDown() {
        // The argument true also removes the notification posted in onStartCommand.
        stopForeground(true);
        // After this the service stays alive only while clients are still bound. The last unbind
        // destroys it.
        stopSelf();
    }

    /**
     * "Restore list options": every list option returns to its default.
     */
    public void clearPreferences() {
        // clear() removes every key in list_settings, including any not written through these
        // accessors, and commit writes the empty state before returning. A DisplaySettings a
        // screen already holds keeps its old values until that screen calls a getter again.
        preferences.edit().clear().commit();
    }

    private String lineText(String list, int line, int layout) {
        return preferences.getString(list + "_" + LINE_NAMES[line] + "_line_text_" + layout, LINE_DEFAULTS.get(list)[line - 1]);
    }

    /**
     * commit writes synchronously and its boolean result is ignored. Passing null removes the key,
     * so the next read returns the default again.
     */
    private void setLineText(String list, int line, int layout, String value) {
        preferences.edit().putString(list + "_" + LINE_NAMES[line] + "_line_text_" + layout, value).commit();
    }

    // The small list shows 1 line, the large list 3, the medium list and the grids 2.
    private int maxLines(String list, int layout) {
        // Example: maxLines("albums", 3) reads albums_max_lines_3 and defaults to 3. Layout 4
        // skips both tests and defaults to 2. So does any layout number outside 1 to 5, such as 0.
        return preferences.getInt(list + "_max_lines_" + layout, layout == 1 ? 1 : layout == 3 ? 3 : 2);
    }

    /**
     * The value is stored as given, without a range check, so 0 or a negative count is kept and
     * read back unchanged.
     */
    private void setMaxLines(String list, int layout, int value) {
        preferences.edit().putInt(list + "_max_lines_" + layout, value).commit();
    }

    // Images are shown unless turned off; index, clickable image and extended title are off.
    private boolean flag(String list, String option, int layout) {
        // The default is true only when option equals exactly "show_image". Example:
        // flag("genres", "show_image", 5) reads genres_show_image_5 and returns true when unset,
        // while flag("genres", "show_index", 5) returns false.
        return preferences.getBoolean(list + "_" + option + "_" + layout, option.equals("show_image"));
    }

    /**
     * Writes a key of the same form that flag reads, so an option string spelled differently here
     * would be stored under a key that no getter reads.
     */
    private void setFlag(String list, String option, int layout, boolean value) {
        preferences.edit().putBoolean(list + "_" + option + "_" + layout, value).commit();
    }

    /**
     * Makes 40 reads, 8 options for each of layouts 1 to 5, all from the same preferences. It
     * returns a snapshot that later setters do not change.
     */
    private DisplaySettings getDisplaySettings(String list) {
        // Sized 6 so the layout number can index directly. Index 0 stays null, 0 or false, and
        // DisplaySettings receives it that way.
        String[] line1 = new String[6], line2 = new String[6], line3 = new String[6];
        // Filled by maxLines. Unless values are stored, the result reads {0, 1, 2, 3, 2, 2} by
        // index.
        int[] lineCounts = new int[6];
        // Unless values are stored, only showImage holds true, at indexes 1 to 5, and the other
        // three arrays stay all false.
        boolean[] showIndex = new boolean[6], showImage = new boolean[6], imageClickable = new boolean[6], extendedTitle = new boolean[6];
        // Layout 5 is read for every list, including those that have no grid, because the loop
        // does not depend on the list.
        for (int layout = 1; layout <= 5; layout++) {
            // Each line comes from the same lineText the single-line getters use, so the bulk read
            // and a single getter always agree for the same layout.
            line1[layout] = lineText(list, 1, layout);
            line2[layout] = lineText(list, 2, layout);
            line3[layout] = lineText(list, 3, layout);
            lineCounts[layout] = maxLines(list, layout);
            showIndex[layout] = flag(list, "show_index", layout);
            showImage[layout] = flag(list, "show_image", layout);
            imageClickable[layout] = flag(list, "image_clickable", layout);
            extendedTitle[layout] = flag(list, "extended_title", layout);
        }
        // Argument order matters: the three line arrays come first, then max lines, then the four
        // flags in the order index, image, image clickable, extended title.
        return new DisplaySettings(line1, line2, line3, lineCounts, showIndex, showImage, imageClickable, extendedTitle);
    }

    // The options of each list, by layout (1-5).

    // All tracks
    public DisplaySettings getSongsDisplaySettings() { return getDisplaySettings("songs"); }
    /**
     * Reads songs_first_line_text_<layout>, for example songs_first_line_text_2, and falls back to
     * "title" for every layout. The settings page and getSongsDisplaySettings share this path, so
     * a value set here appears the next time a screen fetches the bundle.
     */
    public String getSongsFirstLineText(int layout) { return lineText("songs", 1, layout); }
    public void setSongsFirstLineText(int layout, String value) { setLineText("songs", 1, layout, value); }
    public String getSongsSecondLineText(int layout) { return lineText("songs", 2, layout); }
    public void setSongsSecondLineText(int layout, String value) { setLineText("songs", 2, layout, value); }
    public String getSongsThirdLineText(int layout) { return lineText("songs", 3, layout); }
    public void setSongsThirdLineText(int layout, String value) { setLineText("songs", 3, layout, value); }
    /**
     * Unless values are stored, layout 1 gives 1 line, layout 3 gives 3, and layouts 2, 4 and 5
     * give 2. The key for layout 4 is songs_max_lines_4.
     */
    public int getSongsMaxLines(int layout) { return maxLines("songs", layout); }
    public void setSongsMaxLines(int layout, int value) { setMaxLines("songs", layout, value); }
    public boolean isSongsShowIndex(int layout) { return flag("songs", "show_index", layout); }
    public void setSongsShowIndex(int layout, boolean value) { setFlag("songs", "show_index", layout, value); }
    /**
     * Returns true when unset, unlike the index, clickable-image and extended-title flags. flag
     * decides this by comparing the option name with "show_image".
     */
    public boolean isSongsShowImage(int layout) { return flag("songs", "show_image", layout); }
    public void setSongsShowImage(int layout, boolean value) { setFlag("songs", "show_image", layout, value); }
    public boolean isSongsImageClickable(int layout) { return flag("songs", "image_clickable", layout); }
    public void setSongsImageClickable(int layout, boolean value) { setFlag("songs", "image_clickable", layout, value); }
    public boolean isSongsExtendedTitle(int layout) { return flag("songs", "extended_title", layout); }
    public void setSongsExtendedTitle(int layout, boolean value) { setFlag("songs", "extended_title", layout, value); }

    // Tracks offered by the add-to-playlist screen
    public DisplaySettings getAddToPlaylistSongsDisplaySettings() { return getDisplaySettings("add_to_playlist_songs"); }
    /**
     * Key for layout 2: add_to_playlist_songs_first_line_text_2, with default "title". The default
     * is shared with the other track lists, but the stored value is separate, so changing it
     * leaves the main songs list alone.
     */
    public String getAddToPlaylistSongsFirstLineText(int layout) { return lineText("add_to_playlist_songs", 1, layout); }
    public void setAddToPlaylistSongsFirstLineText(int layout, String value) { setLineText("add_to_playlist_songs", 1, layout, value); }
    public String getAddToPlaylistSongsSecondLineText(int layout) { return lineText("add_to_playlist_songs", 2, layout); }
    public void setAddToPlaylistSongsSecondLineText(int layout, String value) { setLineText("add_to_playlist_songs", 2, layout, value); }
    public String getAddToPlaylistSongsThirdLineText(int layout) { return lineText("add_to_playlist_songs", 3, layout); }
    public void setAddToPlaylistSongsThirdLineText(int layout, String value) { setLineText("add_to_playlist_songs", 3, layout, value); }
    public int getAddToPlaylistSongsMaxLines(int layout) { return maxLines("add_to_playlist_songs", layout); }
    public void setAddToPlaylistSongsMaxLines(int layout, int value) { setMaxLines("add_to_playlist_songs", layout, value); }
    public boolean isAddToPlaylistSongsShowIndex(int layout) { return flag("add_to_playlist_songs", "show_index", layout); }
    public void setAddToPlaylistSongsShowIndex(int layout, boolean value) { setFlag("add_to_playlist_songs", "show_index", layout, value); }
    /**
     * Each of the five layouts has its own key, for example add_to_playlist_songs_show_image_1.
     * Turning the image off in one layout leaves the other four showing it.
     */
    public boolean isAddToPlaylistSongsShowImage(int layout) { return flag("add_to_playlist_songs", "show_image", layout); }
    public void setAddToPlaylistSongsShowImage(int layout, boolean value) { setFlag("add_to_playlist_songs", "show_image", layout, value); }
    public boolean isAddToPlaylistSongsImageClickable(int layout) { return flag("add_to_playlist_songs", "image_clickable", layout); }
    public void setAddToPlaylistSongsImageClickable(int layout, boolean value) { setFlag("add_to_playlist_songs", "image_clickable", layout, value); }
    public boolean isAddToPlaylistSongsExtendedTitle(int layout) { return flag("add_to_playlist_songs", "extended_title", layout); }
    public void setAddToPlaylistSongsExtendedTitle(int layout, boolean value) { setFlag("add_to_playlist_songs", "extended_title", layout, value); }

    // Tracks of an album artist
    public DisplaySettings getAlbumArtistSongsDisplaySettings() { return getDisplaySettings("album_artist_songs"); }
    public String getAlbumArtistSongsFirstLineText(int layout) { return lineText("album_artist_songs", 1, layout); }
    public void setAlbumArtistSongsFirstLineText(int layout, String value) { setLineText("album_artist_songs", 1, layout, value); }
    public String getAlbumArtistSongsSecondLineText(int layout) { return lineText("album_artist_songs", 2, layout); }
    public void setAlbumArtistSongsSecondLineText(int layout, String value) { setLineText("album_artist_songs", 2, layout, value); }
    /**
     * Unless a value is stored, album_artist_songs_third_line_text_<layout> gives
     * "extension_duration_year" in all five layouts, the third entry of the track defaults.
     */
    public String getAlbumArtistSongsThirdLineText(int layout) { return lineText("album_artist_songs", 3, layout); }
    public void setAlbumArtistSongsThirdLineText(int layout, String value) { setLineText("album_artist_songs", 3, layout, value); }
    public int getAlbumArtistSongsMaxLines(int layout) { return maxLines("album_artist_songs", layout); }
    public void setAlbumArtistSongsMaxLines(int layout, int value) { setMaxLines("album_artist_songs", layout, value); }
    /**
     * Default false. Setting it for layout 3 only writes album_artist_songs_show_index_3, and the
     * other layouts keep reading false.
     */
    public boolean isAlbumArtistSongsShowIndex(int layout) { return flag("album_artist_songs", "show_index", layout); }
    public void setAlbumArtistSongsShowIndex(int layout, boolean value) { setFlag("album_artist_songs", "show_index", layout, value); }
    public boolean isAlbumArtistSongsShowImage(int layout) { return flag("album_artist_songs", "show_image", layout); }
    public void setAlbumArtistSongsShowImage(int layout, boolean value) { setFlag("album_artist_songs", "show_image", layout, value); }
    public boolean isAlbumArtistSongsImageClickable(int layout) { return flag("album_artist_songs", "image_clickable", layout); }
    public void setAlbumArtistSongsImageClickable(int layout, boolean value) { setFlag("album_artist_songs", "image_clickable", layout, value); }
    public boolean isAlbumArtistSongsExtendedTitle(int layout) { return flag("album_artist_songs", "extended_title", layout); }
    public void setAlbumArtistSongsExtendedTitle(int layout, boolean value) { setFlag("album_artist_songs", "extended_title", layout, value); }

    // Albums of an album artist
    public DisplaySettings getAlbumArtistAlbumsDisplaySettings() { return getDisplaySettings("album_artist_albums"); }
    /**
     * Key album_artist_albums_first_line_text_<layout>, with default "album" taken from the
     * album-list loop of the static block.
     */
    public String getAlbumArtistAlbumsFirstLineText(int layout) { return lineText("album_artist_albums", 1, layout); }
    public void setAlbumArtistAlbumsFirstLineText(int layout, String value) { setLineText("album_artist_albums", 1, layout, value); }
    public String getAlbumArtistAlbumsSecondLineText(int layout) { return lineText("album_artist_albums", 2, layout); }
    public void setAlbumArtistAlbumsSecondLineText(int layout, String value) { setLineText("album_artist_albums", 2, layout, value); }
    /**
     * Falls back to "year", the third album default, for example for key
     * album_artist_albums_third_line_text_5.
     */
    public String getAlbumArtistAlbumsThirdLineText(int layout) { return lineText("album_artist_albums", 3, layout); }
    public void setAlbumArtistAlbumsThirdLineText(int layout, String value) { setLineText("album_artist_albums", 3, layout, value); }
    public int getAlbumArtistAlbumsMaxLines(int layout) { return maxLines("album_artist_albums", layout); }
    public void setAlbumArtistAlbumsMaxLines(int layout, int value) { setMaxLines("album_artist_albums", layout, value); }
    public boolean isAlbumArtistAlbumsShowIndex(int layout) { return flag("album_artist_albums", "show_index", layout); }
    public void setAlbumArtistAlbumsShowIndex(int layout, boolean value) { setFlag("album_artist_albums", "show_index", layout, value); }
    public boolean isAlbumArtistAlbumsShowImage(int layout) { return flag("album_artist_albums", "show_image", layout); }
    public void setAlbumArtistAlbumsShowImage(int layout, boolean value) { setFlag("album_artist_albums", "show_image", layout, value); }
    public boolean isAlbumArtistAlbumsImageClickable(int layout) { return flag("album_artist_albums", "image_clickable", layout); }
    public void setAlbumArtistAlbumsImageClickable(int layout, boolean value) { setFlag("album_artist_albums", "image_clickable", layout, value); }
    public boolean isAlbumArtistAlbumsExtendedTitle(int layout) { return flag("album_artist_albums", "extended_title", layout); }
    public void setAlbumArtistAlbumsExtendedTitle(int layout, boolean value) { setFlag("album_artist_albums", "extended_title", layout, value); }

    // Album artists
    public DisplaySettings getAlbumArtistsDisplaySettings() { return getDisplaySettings("album_artists"); }
    /**
     * Defaults to "album_artist" on the first line, a value only this list uses.
     */
    public String getAlbumArtistsFirstLineText(int layout) { return lineText("album_artists", 1, layout); }
    public void setAlbumArtistsFirstLineText(int layout, String value) { setLineText("album_artists", 1, layout, value); }
    /**
     * Second-line default "tracks_albums", shared by most group lists. The key for layout 1 is
     * album_artists_second_line_text_1.
     */
    public String getAlbumArtistsSecondLineText(int layout) { return lineText("album_artists", 2, layout); }
    public void setAlbumArtistsSecondLineText(int layout, String value) { setLineText("album_artists", 2, layout, value); }
    public String getAlbumArtistsThirdLineText(int layout) { return lineText("album_artists", 3, layout); }
    public void setAlbumArtistsThirdLineText(int layout, String value) { setLineText("album_artists", 3, layout, value); }
    public int getAlbumArtistsMaxLines(int layout) { return maxLines("album_artists", layout); }
    public void setAlbumArtistsMaxLines(int layout, int value) { setMaxLines("album_artists", layout, value); }
    public boolean isAlbumArtistsShowIndex(int layout) { return flag("album_artists", "show_index", layout); }
    public void setAlbumArtistsShowIndex(int layout, boolean value) { setFlag("album_artists", "show_index", layout, value); }
    public boolean isAlbumArtistsShowImage(int layout) { return flag("album_artists", "show_image", layout); }
    public void setAlbumArtistsShowImage(int layout, boolean value) { setFlag("album_artists", "show_image", layout, value); }
    public boolean isAlbumArtistsImageClickable(int layout) { return flag("album_artists", "image_clickable", layout); }
    public void setAlbumArtistsImageClickable(int layout, boolean value) { setFlag("album_artists", "image_clickable", layout, value); }
    public boolean isAlbumArtistsExtendedTitle(int layout) { return flag("album_artists", "extended_title", layout); }
    public void setAlbumArtistsExtendedTitle(int layout, boolean value) { setFlag("album_artists", "extended_title", layout, value); }

    // Tracks of an album
    public DisplaySettings getAlbumSongsDisplaySettings() { return getDisplaySettings("album_songs"); }
    /**
     * Key album_songs_first_line_text_<layout>, default "title". Its arrays come from the same
     * static-block loop as the songs list, but it has separate stored values.
     */
    public String getAlbumSongsFirstLineText(int layout) { return lineText("album_songs", 1, layout); }
    public void setAlbumSongsFirstLineText(int layout, String value) { setLineText("album_songs", 1, layout, value); }
    public String getAlbumSongsSecondLineText(int layout) { return lineText("album_songs", 2, layout); }
    public void setAlbumSongsSecondLineText(int layout, String value) { setLineText("album_songs", 2, layout, value); }
    public String getAlbumSongsThirdLineText(int layout) { return lineText("album_songs", 3, layout); }
    public void setAlbumSongsThirdLineText(int layout, String value) { setLineText("album_songs", 3, layout, value); }
    /**
     * Example: with nothing stored, layout 1 returns 1, because the default depends only on the
     * layout number and not on the list.
     */
    public int getAlbumSongsMaxLines(int layout) { return maxLines("album_songs", layout); }
    public void setAlbumSongsMaxLines(int layout, int value) { setMaxLines("album_songs", layout, value); }
    public boolean isAlbumSongsShowIndex(int layout) { return flag("album_songs", "show_index", layout); }
    public void setAlbumSongsShowIndex(int layout, boolean value) { setFlag("album_songs", "show_index", layout, value); }
    public boolean isAlbumSongsShowImage(int layout) { return flag("album_songs", "show_image", layout); }
    public void setAlbumSongsShowImage(int layout, boolean value) { setFlag("album_songs", "show_image", layout, value); }
    public boolean isAlbumSongsImageClickable(int layout) { return flag("album_songs", "image_clickable", layout); }
    public void setAlbumSongsImageClickable(int layout, boolean value) { setFlag("album_songs", "image_clickable", layout, value); }
    public boolean isAlbumSongsExtendedTitle(int layout) { return flag("album_songs", "extended_title", layout); }
    public void setAlbumSongsExtendedTitle(int layout, boolean value) { setFlag("album_songs", "extended_title", layout, value); }

    // All albums
    public DisplaySettings getAlbumsDisplaySettings() { return getDisplaySettings("albums"); }
    /**
     * For layout 5 the key is albums_first_line_text_5. Unless a value is stored it returns
     * "album".
     */
    public String getAlbumsFirstLineText(int layout) { return lineText("albums", 1, layout); }
    public void setAlbumsFirstLineText(int layout, String value) { setLineText("albums", 1, layout, value); }
    public String getAlbumsSecondLineText(int layout) { return lineText("albums", 2, layout); }
    public void setAlbumsSecondLineText(int layout, String value) { setLineText("albums", 2, layout, value); }
    public String getAlbumsThirdLineText(int layout) { return lineText("albums", 3, layout); }
    public void setAlbumsThirdLineText(int layout, String value) { setLineText("albums", 3, layout, value); }
    /**
     * Layouts 4 and 5 both default to 2 lines, the same as the medium list, because only layouts 1
     * and 3 have their own defaults.
     */
    public int getAlbumsMaxLines(int layout) { return maxLines("albums", layout); }
    public void setAlbumsMaxLines(int layout, int value) { setMaxLines("albums", layout, value); }
    public boolean isAlbumsShowIndex(int layout) { return flag("albums", "show_index", layout); }
    public void setAlbumsShowIndex(int layout, boolean value) { setFlag("albums", "show_index", layout, value); }
    public boolean isAlbumsShowImage(int layout) { return flag("albums", "show_image", layout); }
    public void setAlbumsShowImage(int layout, boolean value) { setFlag("albums", "show_image", layout, value); }
    public boolean isAlbumsImageClickable(int layout) { return flag("albums", "image_clickable", layout); }
    public void setAlbumsImageClickable(int layout, boolean value) { setFlag("albums", "image_clickable", layout, value); }
    public boolean isAlbumsExtendedTitle(int layout) { return flag("albums", "extended_title", layout); }
    public void setAlbumsExtendedTitle(int layout, boolean value) { setFlag("albums", "extended_title", layout, value); }

    // Tracks of an artist
    public DisplaySettings getArtistSongsDisplaySettings() { return getDisplaySettings("artist_songs"); }
    /**
     * Key artist_songs_first_line_text_<layout>, falling back to "title" like every track list.
     */
    public String getArtistSongsFirstLineText(int layout) { return lineText("artist_songs", 1, layout); }
    public void setArtistSongsFirstLineText(int layout, String value) { setLineText("artist_songs", 1, layout, value); }
    public String getArtistSongsSecondLineText(int layout) { return lineText("artist_songs", 2, layout); }
    public void setArtistSongsSecondLineText(int layout, String value) { setLineText("artist_songs", 2, layout, value); }
    public String getArtistSongsThirdLineText(int layout) { return lineText("artist_songs", 3, layout); }
    public void setArtistSongsThirdLineText(int layout, String value) { setLineText("artist_songs", 3, layout, value); }
    /**
     * Stored as an int under artist_songs_max_lines_<layout>. The setter accepts any int and this
     * getter returns it unchanged.
     */
    public int getArtistSongsMaxLines(int layout) { return maxLines("artist_songs", layout); }
    public void setArtistSongsMaxLines(int layout, int value) { setMaxLines("artist_songs", layout, value); }
    public boolean isArtistSongsShowIndex(int layout) { return flag("artist_songs", "show_index", layout); }
    public void setArtistSongsShowIndex(int layout, boolean value) { setFlag("artist_songs", "show_index", layout, value); }
    public boolean isArtistSongsShowImage(int layout) { return flag("artist_songs", "show_image", layout); }
    public void setArtistSongsShowImage(int layout, boolean value) { setFlag("artist_songs", "show_image", layout, value); }
    public boolean isArtistSongsImageClickable(int layout) { return flag("artist_songs", "image_clickable", layout); }
    public void setArtistSongsImageClickable(int layout, boolean value) { setFlag("artist_songs", "image_clickable", layout, value); }
    public boolean isArtistSongsExtendedTitle(int layout) { return flag("artist_songs", "extended_title", layout); }
    public void setArtistSongsExtendedTitle(int layout, boolean value) { setFlag("artist_songs", "extended_title", layout, value); }

    // Albums of an artist
    public DisplaySettings getArtistAlbumsDisplaySettings() { return getDisplaySettings("artist_albums"); }
    /**
     * Falls back to "album" under key artist_albums_first_line_text_<layout>.
     */
    public String getArtistAlbumsFirstLineText(int layout) { return lineText("artist_albums", 1, layout); }
    public void setArtistAlbumsFirstLineText(int layout, String value) { setLineText("artist_albums", 1, layout, value); }
    public String getArtistAlbumsSecondLineText(int layout) { return lineText("artist_albums", 2, layout); }
    public void setArtistAlbumsSecondLineText(int layout, String value) { setLineText("artist_albums", 2, layout, value); }
    public String getArtistAlbumsThirdLineText(int layout) { return lineText("artist_albums", 3, layout); }
    public void setArtistAlbumsThirdLineText(int layout, String value) { setLineText("artist_albums", 3, layout, value); }
    public int getArtistAlbumsMaxLines(int layout) { return maxLines("artist_albums", layout); }
    public void setArtistAlbumsMaxLines(int layout, int value) { setMaxLines("artist_albums", layout, value); }
    public boolean isArtistAlbumsShowIndex(int layout) { return flag("artist_albums", "show_index", layout); }
    public void setArtistAlbumsShowIndex(int layout, boolean value) { setFlag("artist_albums", "show_index", layout, value); }
    /**
     * Returns true until false is stored under artist_albums_show_image_<layout>, and true again
     * after clearPreferences.
     */
    public boolean isArtistAlbumsShowImage(int layout) { return flag("artist_albums", "show_image", layout); }
    public void setArtistAlbumsShowImage(int layout, boolean value) { setFlag("artist_albums", "show_image", layout, value); }
    public boolean isArtistAlbumsImageClickable(int layout) { return flag("artist_albums", "image_clickable", layout); }
    public void setArtistAlbumsImageClickable(int layout, boolean value) { setFlag("artist_albums", "image_clickable", layout, value); }
    public boolean isArtistAlbumsExtendedTitle(int layout) { return flag("artist_albums", "extended_title", layout); }
    public void setArtistAlbumsExtendedTitle(int layout, boolean value) { setFlag("artist_albums", "extended_title", layout, value); }

    // Artists
    public DisplaySettings getArtistsDisplaySettings() { return getDisplaySettings("artists"); }
    /**
     * Key artists_first_line_text_<layout>, default "artist". The third line of this list falls
     * back to "duration".
     */
    public String getArtistsFirstLineText(int layout) { return lineText("artists", 1, layout); }
    public void setArtistsFirstLineText(int layout, String value) { setLineText("artists", 1, layout, value); }
    public String getArtistsSecondLineText(int layout) { return lineText("artists", 2, layout); }
    public void setArtistsSecondLineText(int layout, String value) { setLineText("artists", 2, layout, value); }
    public String getArtistsThirdLineText(int layout) { return lineText("artists", 3, layout); }
    public void setArtistsThirdLineText(int layout, String value) { setLineText("artists", 3, layout, value); }
    public int getArtistsMaxLines(int layout) { return maxLines("artists", layout); }
    public void setArtistsMaxLines(int layout, int value) { setMaxLines("artists", layout, value); }
    public boolean isArtistsShowIndex(int layout) { return flag("artists", "show_index", layout); }
    public void setArtistsShowIndex(int layout, boolean value) { setFlag("artists", "show_index", layout, value); }
    public boolean isArtistsShowImage(int layout) { return flag("artists", "show_image", layout); }
    public void setArtistsShowImage(int layout, boolean value) { setFlag("artists", "show_image", layout, value); }
    public boolean isArtistsImageClickable(int layout) { return flag("artists", "image_clickable", layout); }
    public void setArtistsImageClickable(int layout, boolean value) { setFlag("artists", "image_clickable", layout, value); }
    public boolean isArtistsExtendedTitle(int layout) { return flag("artists", "extended_title", layout); }
    public void setArtistsExtendedTitle(int layout, boolean value) { setFlag("artists", "extended_title", layout, value); }

    // Tracks of a composer
    public DisplaySettings getComposerSongsDisplaySettings() { return getDisplaySettings("composer_songs"); }
    public String getComposerSongsFirstLineText(int layout) { return lineText("composer_songs", 1, layout); }
    /**
     * A null value removes composer_songs_first_line_text_<layout>, so the next read returns
     * "title" again.
     */
    public void setComposerSongsFirstLineText(int layout, String value) { setLineText("composer_songs", 1, layout, value); }
    public String getComposerSongsSecondLineText(int layout) { return lineText("composer_songs", 2, layout); }
    public void setComposerSongsSecondLineText(int layout, String value) { setLineText("composer_songs", 2, layout, value); }
    public String getComposerSongsThirdLineText(int layout) { return lineText("composer_songs", 3, layout); }
    public void setComposerSongsThirdLineText(int layout, String value) { setLineText("composer_songs", 3, layout, value); }
    public int getComposerSongsMaxLines(int layout) { return maxLines("composer_songs", layout); }
    public void setComposerSongsMaxLines(int layout, int value) { setMaxLines("composer_songs", layout, value); }
    public boolean isComposerSongsShowIndex(int layout) { return flag("composer_songs", "show_index", layout); }
    public void setComposerSongsShowIndex(int layout, boolean value) { setFlag("composer_songs", "show_index", layout, value); }
    public boolean isComposerSongsShowImage(int layout) { return flag("composer_songs", "show_image", layout); }
    public void setComposerSongsShowImage(int layout, boolean value) { setFlag("composer_songs", "show_image", layout, value); }
    public boolean isComposerSongsImageClickable(int layout) { return flag("composer_songs", "image_clickable", layout); }
    public void setComposerSongsImageClickable(int layout, boolean value) { setFlag("composer_songs", "image_clickable", layout, value); }
    public boolean isComposerSongsExtendedTitle(int layout) { return flag("composer_songs", "extended_title", layout); }
    public void setComposerSongsExtendedTitle(int layout, boolean value) { setFlag("composer_songs", "extended_title", layout, value); }

    // Albums of a composer
    public DisplaySettings getComposerAlbumsDisplaySettings() { return getDisplaySettings("composer_albums"); }
    /**
     * Key composer_albums_first_line_text_<layout>, default "album".
     */
    public String getComposerAlbumsFirstLineText(int layout) { return lineText("composer_albums", 1, layout); }
    public void setComposerAlbumsFirstLineText(int layout, String value) { setLineText("composer_albums", 1, layout, value); }
    public String getComposerAlbumsSecondLineText(int layout) { return lineText("composer_albums", 2, layout); }
    public void setComposerAlbumsSecondLineText(int layout, String value) { setLineText("composer_albums", 2, layout, value); }
    public String getComposerAlbumsThirdLineText(int layout) { return lineText("composer_albums", 3, layout); }
    public void setComposerAlbumsThirdLineText(int layout, String value) { setLineText("composer_albums", 3, layout, value); }
    public int getComposerAlbumsMaxLines(int layout) { return maxLines("composer_albums", layout); }
    public void setComposerAlbumsMaxLines(int layout, int value) { setMaxLines("composer_albums", layout, value); }
    public boolean isComposerAlbumsShowIndex(int layout) { return flag("composer_albums", "show_index", layout); }
    public void setComposerAlbumsShowIndex(int layout, boolean value) { setFlag("composer_albums", "show_index", layout, value); }
    public boolean isComposerAlbumsShowImage(int layout) { return flag("composer_albums", "show_image", layout); }
    public void setComposerAlbumsShowImage(int layout, boolean value) { setFlag("composer_albums", "show_image", layout, value); }
    public boolean isComposerAlbumsImageClickable(int layout) { return flag("composer_albums", "image_clickable", layout); }
    public void setComposerAlbumsImageClickable(int layout, boolean value) { setFlag("composer_albums", "image_clickable", layout, value); }
    public boolean isComposerAlbumsExtendedTitle(int layout) { return flag("composer_albums", "extended_title", layout); }
    public void setComposerAlbumsExtendedTitle(int layout, boolean value) { setFlag("composer_albums", "extended_title", layout, value); }

    // Composers
    public DisplaySettings getComposersDisplaySettings() { return getDisplaySettings("composers"); }
    /**
     * Default "composer", from the static block entry that only this list uses.
     */
    public String getComposersFirstLineText(int layout) { return lineText("composers", 1, layout); }
    public void setComposersFirstLineText(int layout, String value) { setLineText("composers", 1, layout, value); }
    public String getComposersSecondLineText(int layout) { return lineText("composers", 2, layout); }
    public void setComposersSecondLineText(int layout, String value) { setLineText("composers", 2, layout, value); }
    /**
     * Falls back to "duration" under key composers_third_line_text_<layout>.
     */
    public String getComposersThirdLineText(int layout) { return lineText("composers", 3, layout); }
    public void setComposersThirdLineText(int layout, String value) { setLineText("composers", 3, layout, value); }
    public int getComposersMaxLines(int layout) { return maxLines("composers", layout); }
    public void setComposersMaxLines(int layout, int value) { setMaxLines("composers", layout, value); }
    public boolean isComposersShowIndex(int layout) { return flag("composers", "show_index", layout); }
    public void setComposersShowIndex(int layout, boolean value) { setFlag("composers", "show_index", layout, value); }
    public boolean isComposersShowImage(int layout) { return flag("composers", "show_image", layout); }
    public void setComposersShowImage(int layout, boolean value) { setFlag("composers", "show_image", layout, value); }
    public boolean isComposersImageClickable(int layout) { return flag("composers", "image_clickable", layout); }
    public void setComposersImageClickable(int layout, boolean value) { setFlag("composers", "image_clickable", layout, value); }
    public boolean isComposersExtendedTitle(int layout) { return flag("composers", "extended_title", layout); }
    public void setComposersExtendedTitle(int layout, boolean value) { setFlag("composers", "extended_title", layout, value); }

    // Favourite tracks
    public DisplaySettings getFavoriteSongsDisplaySettings() { return getDisplaySettings("favorite_songs"); }
    /**
     * Key favorite_songs_first_line_text_<layout>, default "title".
     */
    public String getFavoriteSongsFirstLineText(int layout) { return lineText("favorite_songs", 1, layout); }
    public void setFavoriteSongsFirstLineText(int layout, String value) { setLineText("favorite_songs", 1, layout, value); }
    public String getFavoriteSongsSecondLineText(int layout) { return lineText("favorite_songs", 2, layout); }
    public void setFavoriteSongsSecondLineText(int layout, String value) { setLineText("favorite_songs", 2, layout, value); }
    public String getFavoriteSongsThirdLineText(int layout) { return lineText("favorite_songs", 3, layout); }
    public void setFavoriteSongsThirdLineText(int layout, String value) { setLineText("favorite_songs", 3, layout, value); }
    public int getFavoriteSongsMaxLines(int layout) { return maxLines("favorite_songs", layout); }
    public void setFavoriteSongsMaxLines(int layout, int value) { setMaxLines("favorite_songs", layout, value); }
    /**
     * Off unless true has been stored under favorite_songs_show_index_<layout>.
     */
    public boolean isFavoriteSongsShowIndex(int layout) { return flag("favorite_songs", "show_index", layout); }
    public void setFavoriteSongsShowIndex(int layout, boolean value) { setFlag("favorite_songs", "show_index", layout, value); }
    public boolean isFavoriteSongsShowImage(int layout) { return flag("favorite_songs", "show_image", layout); }
    public void setFavoriteSongsShowImage(int layout, boolean value) { setFlag("favorite_songs", "show_image", layout, value); }
    public boolean isFavoriteSongsImageClickable(int layout) { return flag("favorite_songs", "image_clickable", layout); }
    public void setFavoriteSongsImageClickable(int layout, boolean value) { setFlag("favorite_songs", "image_clickable", layout, value); }
    public boolean isFavoriteSongsExtendedTitle(int layout) { return flag("favorite_songs", "extended_title", layout); }
    public void setFavoriteSongsExtendedTitle(int layout, boolean value) { setFlag("favorite_songs", "extended_title", layout, value); }

    // Tracks in the files screen
    public DisplaySettings getFilesDisplaySettings() { return getDisplaySettings("files"); }
    /**
     * The files list is in the track group of the static block, so its first line defaults to
     * "title". The folders shown beside it read the separate "folders" keys.
     */
    public String getFilesFirstLineText(int layout) { return lineText("files", 1, layout); }
    public void setFilesFirstLineText(int layout, String value) { setLineText("files", 1, layout, value); }
    public String getFilesSecondLineText(int layout) { return lineText("files", 2, layout); }
    public void setFilesSecondLineText(int layout, String value) { setLineText("files", 2, layout, value); }
    public String getFilesThirdLineText(int layout) { return lineText("files", 3, layout); }
    public void setFilesThirdLineText(int layout, String value) { setLineText("files", 3, layout, value); }
    public int getFilesMaxLines(int layout) { return maxLines("files", layout); }
    public void setFilesMaxLines(int layout, int value) { setMaxLines("files", layout, value); }
    public boolean isFilesShowIndex(int layout) { return flag("files", "show_index", layout); }
    public void setFilesShowIndex(int layout, boolean value) { setFlag("files", "show_index", layout, value); }
    public boolean isFilesShowImage(int layout) { return flag("files", "show_image", layout); }
    public void setFilesShowImage(int layout, boolean value) { setFlag("files", "show_image", layout, value); }
    public boolean isFilesImageClickable(int layout) { return flag("files", "image_clickable", layout); }
    public void setFilesImageClickable(int layout, boolean value) { setFlag("files", "image_clickable", layout, value); }
    public boolean isFilesExtendedTitle(int layout) { return flag("files", "extended_title", layout); }
    public void setFilesExtendedTitle(int layout, boolean value) { setFlag("files", "extended_title", layout, value); }

    // Tracks of a folder
    public String getFolderSongsFirstLineText(int layout) { return lineText("folder_songs", 1, layout); }
    public void setFolderSongsFirstLineText(int layout, String value) { setLineText("folder_songs", 1, layout, value); }
    public String getFolderSongsSecondLineText(int layout) { return lineText("folder_songs", 2, layout); }
    public void setFolderSongsSecondLineText(int layout, String value) { setLineText("folder_songs", 2, layout, value); }
    public String getFolderSongsThirdLineText(int layout) { return lineText("folder_songs", 3, layout); }
    public void setFolderSongsThirdLineText(int layout, String value) { setLineText("folder_songs", 3, layout, value); }
    public int getFolderSongsMaxLines(int layout) { return maxLines("folder_songs", layout); }
    public void setFolderSongsMaxLines(int layout, int value) { setMaxLines("folder_songs", layout, value); }
    public boolean isFolderSongsShowIndex(int layout) { return flag("folder_songs", "show_index", layout); }
    public void setFolderSongsShowIndex(int layout, boolean value) { setFlag("folder_songs", "show_index", layout, value); }
    public boolean isFolderSongsShowImage(int layout) { return flag("folder_songs", "show_image", layout); }
    public void setFolderSongsShowImage(int layout, boolean value) { setFlag("folder_songs", "show_image", layout, value); }
    public boolean isFolderSongsImageClickable(int layout) { return flag("folder_songs", "image_clickable", layout); }
    public void setFolderSongsImageClickable(int layout, boolean value) { setFlag("folder_songs", "image_clickable", layout, value); }
    public boolean isFolderSongsExtendedTitle(int layout) { return flag("folder_songs", "extended_title", layout); }
    public void setFolderSongsExtendedTitle(int layout, boolean value) { setFlag("folder_songs", "extended_title", layout, value); }

    // Folders (also in the files screen)
    public DisplaySettings getFoldersDisplaySettings() { return getDisplaySettings("folders"); }
    public String getFoldersFirstLineText(int layout) { return lineText("folders", 1, layout); }
    public void setFoldersFirstLineText(int layout, String value) { setLineText("folders", 1, layout, value); }
    public String getFoldersSecondLineText(int layout) { return lineText("folders", 2, layout); }
    public void setFoldersSecondLineText(int layout, String value) { setLineText("folders", 2, layout, value); }
    /**
     * For folders the third line defaults to "tracks_albums", not to the "duration" of the other
     * group lists.
     */
    public String getFoldersThirdLineText(int layout) { return lineText("folders", 3, layout); }
    public void setFoldersThirdLineText(int layout, String value) { setLineText("folders", 3, layout, value); }
    public int getFoldersMaxLines(int layout) { return maxLines("folders", layout); }
    public void setFoldersMaxLines(int layout, int value) { setMaxLines("folders", layout, value); }
    public boolean isFoldersShowIndex(int layout) { return flag("folders", "show_index", layout); }
    public void setFoldersShowIndex(int layout, boolean value) { setFlag("folders", "show_index", layout, value); }
    public boolean isFoldersShowImage(int layout) { return flag("folders", "show_image", layout); }
    public void setFoldersShowImage(int layout, boolean value) { setFlag("folders", "show_image", layout, value); }
    public boolean isFoldersImageClickable(int layout) { return flag("folders", "image_clickable", layout); }
    public void setFoldersImageClickable(int layout, boolean value) { setFlag("folders", "image_clickable", layout, value); }
    public boolean isFoldersExtendedTitle(int layout) { return flag("folders", "extended_title", layout); }
    public void setFoldersExtendedTitle(int layout, boolean value) { setFlag("folders", "extended_title", layout, value); }

    // Tracks of a genre
    public DisplaySettings getGenreSongsDisplaySettings() { return getDisplaySettings("genre_songs"); }
    /**
     * Key genre_songs_first_line_text_<layout>, default "title".
     */
    public String getGenreSongsFirstLineText(int layout) { return lineText("genre_songs", 1, layout); }
    public void setGenreSongsFirstLineText(int layout, String value) { setLineText("genre_songs", 1, layout, value); }
    public String getGenreSongsSecondLineText(int layout) { return lineText("genre_songs", 2, layout); }
    public void setGenreSongsSecondLineText(int layout, String value) { setLineText("genre_songs", 2, layout, value); }
    public String getGenreSongsThirdLineText(int layout) { return lineText("genre_songs", 3, layout); }
    public void setGenreSongsThirdLineText(int layout, String value) { setLineText("genre_songs", 3, layout, value); }
    public int getGenreSongsMaxLines(int layout) { return maxLines("genre_songs", layout); }
    public void setGenreSongsMaxLines(int layout, int value) { setMaxLines("genre_songs", layout, value); }
    public boolean isGenreSongsShowIndex(int layout) { return flag("genre_songs", "show_index", layout); }
    public void setGenreSongsShowIndex(int layout, boolean value) { setFlag("genre_songs", "show_index", layout, value); }
    public boolean isGenreSongsShowImage(int layout) { return flag("genre_songs", "show_image", layout); }
    public void setGenreSongsShowImage(int layout, boolean value) { setFlag("genre_songs", "show_image", layout, value); }
    public boolean isGenreSongsImageClickable(int layout) { return flag("genre_songs", "image_clickable", layout); }
    public void setGenreSongsImageClickable(int layout, boolean value) { setFlag("genre_songs", "image_clickable", layout, value); }
    public boolean isGenreSongsExtendedTitle(int layout) { return flag("genre_songs", "extended_title", layout); }
    public void setGenreSongsExtendedTitle(int layout, boolean value) { setFlag("genre_songs", "extended_title", layout, value); }

    // Albums of a genre
    public DisplaySettings getGenreAlbumsDisplaySettings() { return getDisplaySettings("genre_albums"); }
    /**
     * Key genre_albums_first_line_text_<layout>, default "album".
     */
    public String getGenreAlbumsFirstLineText(int layout) { return lineText("genre_albums", 1, layout); }
    public void setGenreAlbumsFirstLineText(int layout, String value) { setLineText("genre_albums", 1, layout, value); }
    public String getGenreAlbumsSecondLineText(int layout) { return lineText("genre_albums", 2, layout); }
    public void setGenreAlbumsSecondLineText(int layout, String value) { setLineText("genre_albums", 2, layout, value); }
    public String getGenreAlbumsThirdLineText(int layout) { return lineText("genre_albums", 3, layout); }
    public void setGenreAlbumsThirdLineText(int layout, String value) { setLineText("genre_albums", 3, layout, value); }
    public int getGenreAlbumsMaxLines(int layout) { return maxLines("genre_albums", layout); }
    public void setGenreAlbumsMaxLines(int layout, int value) { setMaxLines("genre_albums", layout, value); }
    public boolean isGenreAlbumsShowIndex(int layout) { return flag("genre_albums", "show_index", layout); }
    public void setGenreAlbumsShowIndex(int layout, boolean value) { setFlag("genre_albums", "show_index", layout, value); }
    public boolean isGenreAlbumsShowImage(int layout) { return flag("genre_albums", "show_image", layout); }
    public void setGenreAlbumsShowImage(int layout, boolean value) { setFlag("genre_albums", "show_image", layout, value); }
    public boolean isGenreAlbumsImageClickable(int layout) { return flag("genre_albums", "image_clickable", layout); }
    public void setGenreAlbumsImageClickable(int layout, boolean value) { setFlag("genre_albums", "image_clickable", layout, value); }
    public boolean isGenreAlbumsExtendedTitle(int layout) { return flag("genre_albums", "extended_title", layout); }
    public void setGenreAlbumsExtendedTitle(int layout, boolean value) { setFlag("genre_albums", "extended_title", layout, value); }

    // Genres
    public DisplaySettings getGenresDisplaySettings() { return getDisplaySettings("genres"); }
    public String getGenresFirstLineText(int layout) { return lineText("genres", 1, layout); }
    public void setGenresFirstLineText(int layout, String value) { setLineText("genres", 1, layout, value); }
    public String getGenresSecondLineText(int layout) { return lineText("genres", 2, layout); }
    public void setGenresSecondLineText(int layout, String value) { setLineText("genres", 2, layout, value); }
    public String getGenresThirdLineText(int layout) { return lineText("genres", 3, layout); }
    public void setGenresThirdLineText(int layout, String value) { setLineText("genres", 3, layout, value); }
    public int getGenresMaxLines(int layout) { return maxLines("genres", layout); }
    public void setGenresMaxLines(int layout, int value) { setMaxLines("genres", layout, value); }
    public boolean isGenresShowIndex(int layout) { return flag("genres", "show_index", layout); }
    public void setGenresShowIndex(int layout, boolean value) { setFlag("genres", "show_index", layout, value); }
    public boolean isGenresShowImage(int layout) { return flag("genres", "show_image", layout); }
    public void setGenresShowImage(int layout, boolean value) { setFlag("genres", "show_image", layout, value); }
    public boolean isGenresImageClickable(int layout) { return flag("genres", "image_clickable", layout); }
    public void setGenresImageClickable(int layout, boolean value) { setFlag("genres", "image_clickable", layout, value); }
    public boolean isGenresExtendedTitle(int layout) { return flag("genres", "extended_title", layout); }
    public void setGenresExtendedTitle(int layout, boolean value) { setFlag("genres", "extended_title", layout, value); }

    // Most played tracks
    public DisplaySettings getMostPlayedSongsDisplaySettings() { return getDisplaySettings("most_played_songs"); }
    /**
     * Key most_played_songs_first_line_text_<layout>, default "title".
     */
    public String getMostPlayedSongsFirstLineText(int layout) { return lineText("most_played_songs", 1, layout); }
    public void setMostPlayedSongsFirstLineText(int layout, String value) { setLineText("most_played_songs", 1, layout, value); }
    public String getMostPlayedSongsSecondLineText(int layout) { return lineText("most_played_songs", 2, layout); }
    public void setMostPlayedSongsSecondLineText(int layout, String value) { setLineText("most_played_songs", 2, layout, value); }
    public String getMostPlayedSongsThirdLineText(int layout) { return lineText("most_played_songs", 3, layout); }
    public void setMostPlayedSongsThirdLineText(int layout, String value) { setLineText("most_played_songs", 3, layout, value); }
    public int getMostPlayedSongsMaxLines(int layout) { return maxLines("most_played_songs", layout); }
    public void setMostPlayedSongsMaxLines(int layout, int value) { setMaxLines("most_played_songs", layout, value); }
    public boolean isMostPlayedSongsShowIndex(int layout) { return flag("most_played_songs", "show_index", layout); }
    public void setMostPlayedSongsShowIndex(int layout, boolean value) { setFlag("most_played_songs", "show_index", layout, value); }
    public boolean isMostPlayedSongsShowImage(int layout) { return flag("most_played_songs", "show_image", layout); }
    public void setMostPlayedSongsShowImage(int layout, boolean value) { setFlag("most_played_songs", "show_image", layout, value); }
    /**
     * Off until true is stored under most_played_songs_image_clickable_<layout>, one key for each
     * layout.
     */
    public boolean isMostPlayedSongsImageClickable(int layout) { return flag("most_played_songs", "image_clickable", layout); }
    public void setMostPlayedSongsImageClickable(int layout, boolean value) { setFlag("most_played_songs", "image_clickable", layout, value); }
    public boolean isMostPlayedSongsExtendedTitle(int layout) { return flag("most_played_songs", "extended_title", layout); }
    public void setMostPlayedSongsExtendedTitle(int layout, boolean value) { setFlag("most_played_songs", "extended_title", layout, value); }

    // Tracks of a playlist
    public DisplaySettings getPlaylistSongsDisplaySettings() { return getDisplaySettings("playlist_songs"); }
    /**
     * Key playlist_songs_first_line_text_<layout>, default "title", and separate from the
     * "playlists" list keys.
     */
    public String getPlaylistSongsFirstLineText(int layout) { return lineText("playlist_songs", 1, layout); }
    public void setPlaylistSongsFirstLineText(int layout, String value) { setLineText("playlist_songs", 1, layout, value); }
    public String getPlaylistSongsSecondLineText(int layout) { return lineText("playlist_songs", 2, layout); }
    public void setPlaylistSongsSecondLineText(int layout, String value) { setLineText("playlist_songs", 2, layout, value); }
    public String getPlaylistSongsThirdLineText(int layout) { return lineText("playlist_songs", 3, layout); }
    public void setPlaylistSongsThirdLineText(int layout, String value) { setLineText("playlist_songs", 3, layout, value); }
    public int getPlaylistSongsMaxLines(int layout) { return maxLines("playlist_songs", layout); }
    public void setPlaylistSongsMaxLines(int layout, int value) { setMaxLines("playlist_songs", layout, value); }
    public boolean isPlaylistSongsShowIndex(int layout) { return flag("playlist_songs", "show_index", layout); }
    public void setPlaylistSongsShowIndex(int layout, boolean value) { setFlag("playlist_songs", "show_index", layout, value); }
    public boolean isPlaylistSongsShowImage(int layout) { return flag("playlist_songs", "show_image", layout); }
    public void setPlaylistSongsShowImage(int layout, boolean value) { setFlag("playlist_songs", "show_image", layout, value); }
    public boolean isPlaylistSongsImageClickable(int layout) { return flag("playlist_songs", "image_clickable", layout); }
    public void setPlaylistSongsImageClickable(int layout, boolean value) { setFlag("playlist_songs", "image_clickable", layout, value); }
    public boolean isPlaylistSongsExtendedTitle(int layout) { return flag("playlist_songs", "extended_title", layout); }
    public void setPlaylistSongsExtendedTitle(int layout, boolean value) { setFlag("playlist_songs", "extended_title", layout, value); }

    // Playlists
    public DisplaySettings getPlaylistsDisplaySettings() { return getDisplaySettings("playlists"); }
    /**
     * Key playlists_first_line_text_<layout>, default "playlist".
     */
    public String getPlaylistsFirstLineText(int layout) { return lineText("playlists", 1, layout); }
    public void setPlaylistsFirstLineText(int layout, String value) { setLineText("playlists", 1, layout, value); }
    /**
     * Falls back to "tracks", unlike the "tracks_albums" of the other group lists.
     */
    public String getPlaylistsSecondLineText(int layout) { return lineText("playlists", 2, layout); }
    public void setPlaylistsSecondLineText(int layout, String value) { setLineText("playlists", 2, layout, value); }
    public String getPlaylistsThirdLineText(int layout) { return lineText("playlists", 3, layout); }
    public void setPlaylistsThirdLineText(int layout, String value) { setLineText("playlists", 3, layout, value); }
    public int getPlaylistsMaxLines(int layout) { return maxLines("playlists", layout); }
    public void setPlaylistsMaxLines(int layout, int value) { setMaxLines("playlists", layout, value); }
    public boolean isPlaylistsShowIndex(int layout) { return flag("playlists", "show_index", layout); }
    public void setPlaylistsShowIndex(int layout, boolean value) { setFlag("playlists", "show_index", layout, value); }
    public boolean isPlaylistsShowImage(int layout) { return flag("playlists", "show_image", layout); }
    public void setPlaylistsShowImage(int layout, boolean value) { setFlag("playlists", "show_image", layout, value); }
    public boolean isPlaylistsImageClickable(int layout) { return flag("playlists", "image_clickable", layout); }
    public void setPlaylistsImageClickable(int layout, boolean value) { setFlag("playlists", "image_clickable", layout, value); }
    public boolean isPlaylistsExtendedTitle(int layout) { return flag("playlists", "extended_title", layout); }
    public void setPlaylistsExtendedTitle(int layout, boolean value) { setFlag("playlists", "extended_title", layout, value); }

    // Playing queue
    public DisplaySettings getQueueSongsDisplaySettings() { return getDisplaySettings("queue_songs"); }
    /**
     * Key queue_songs_first_line_text_<layout>, default "title".
     */
    public String getQueueSongsFirstLineText(int layout) { return lineText("queue_songs", 1, layout); }
    public void setQueueSongsFirstLineText(int layout, String value) { setLineText("queue_songs", 1, layout, value); }
    public String getQueueSongsSecondLineText(int layout) { return lineText("queue_songs", 2, layout); }
    public void setQueueSongsSecondLineText(int layout, String value) { setLineText("queue_songs", 2, layout, value); }
    public String getQueueSongsThirdLineText(int layout) { return lineText("queue_songs", 3, layout); }
    public void setQueueSongsThirdLineText(int layout, String value) { setLineText("queue_songs", 3, layout, value); }
    public int getQueueSongsMaxLines(int layout) { return maxLines("queue_songs", layout); }
    public void setQueueSongsMaxLines(int layout, int value) { setMaxLines("queue_songs", layout, value); }
    /**
     * Off unless stored. For example, setting layout 2 to true affects only
     * queue_songs_show_index_2.
     */
    public boolean isQueueSongsShowIndex(int layout) { return flag("queue_songs", "show_index", layout); }
    public void setQueueSongsShowIndex(int layout, boolean value) { setFlag("queue_songs", "show_index", layout, value); }
    public boolean isQueueSongsShowImage(int layout) { return flag("queue_songs", "show_image", layout); }
    public void setQueueSongsShowImage(int layout, boolean value) { setFlag("queue_songs", "show_image", layout, value); }
    public boolean isQueueSongsImageClickable(int layout) { return flag("queue_songs", "image_clickable", layout); }
    public void setQueueSongsImageClickable(int layout, boolean value) { setFlag("queue_songs", "image_clickable", layout, value); }
    public boolean isQueueSongsExtendedTitle(int layout) { return flag("queue_songs", "extended_title", layout); }
    public void setQueueSongsExtendedTitle(int layout, boolean value) { setFlag("queue_songs", "extended_title", layout, value); }

    // Recently added tracks
    public DisplaySettings getRecentlyAddedSongsDisplaySettings() { return getDisplaySettings("recently_added_songs"); }
    /**
     * Key recently_added_songs_first_line_text_<layout>, default "title".
     */
    public String getRecentlyAddedSongsFirstLineText(int layout) { return lineText("recently_added_songs", 1, layout); }
    public void setRecentlyAddedSongsFirstLineText(int layout, String value) { setLineText("recently_added_songs", 1, layout, value); }
    public String getRecentlyAddedSongsSecondLineText(int layout) { return lineText("recently_added_songs", 2, layout); }
    public void setRecentlyAddedSongsSecondLineText(int layout, String value) { setLineText("recently_added_songs", 2, layout, value); }
    public String getRecentlyAddedSongsThirdLineText(int layout) { return lineText("recently_added_songs", 3, layout); }
    public void setRecentlyAddedSongsThirdLineText(int layout, String value) { setLineText("recently_added_songs", 3, layout, value); }
    public int getRecentlyAddedSongsMaxLines(int layout) { return maxLines("recently_added_songs", layout); }
    public void setRecentlyAddedSongsMaxLines(int layout, int value) { setMaxLines("recently_added_songs", layout, value); }
    public boolean isRecentlyAddedSongsShowIndex(int layout) { return flag("recently_added_songs", "show_index", layout); }
    public void setRecentlyAddedSongsShowIndex(int layout, boolean value) { setFlag("recently_added_songs", "show_index", layout, value); }
    public boolean isRecentlyAddedSongsShowImage(int layout) { return flag("recently_added_songs", "show_image", layout); }
    public void setRecentlyAddedSongsShowImage(int layout, boolean value) { setFlag("recently_added_songs", "show_image", layout, value); }
    public boolean isRecentlyAddedSongsImageClickable(int layout) { return flag("recently_added_songs", "image_clickable", layout); }
    public void setRecentlyAddedSongsImageClickable(int layout, boolean value) { setFlag("recently_added_songs", "image_clickable", layout, value); }
    public boolean isRecentlyAddedSongsExtendedTitle(int layout) { return flag("recently_added_songs", "extended_title", layout); }
    public void setRecentlyAddedSongsExtendedTitle(int layout, boolean value) { setFlag("recently_added_songs", "extended_title", layout, value); }

    // Recently played tracks
    public DisplaySettings getRecentlyPlayedSongsDisplaySettings() { return getDisplaySettings("recently_played_songs"); }
    /**
     * Key recently_played_songs_first_line_text_<layout>, default "title".
     */
    public String getRecentlyPlayedSongsFirstLineText(int layout) { return lineText("recently_played_songs", 1, layout); }
    public void setRecentlyPlayedSongsFirstLineText(int layout, String value) { setLineText("recently_played_songs", 1, layout, value); }
    public String getRecentlyPlayedSongsSecondLineText(int layout) { return lineText("recently_played_songs", 2, layout); }
    public void setRecentlyPlayedSongsSecondLineText(int layout, String value) { setLineText("recently_played_songs", 2, layout, value); }
    public String getRecentlyPlayedSongsThirdLineText(int layout) { return lineText("recently_played_songs", 3, layout); }
    public void setRecentlyPlayedSongsThirdLineText(int layout, String value) { setLineText("recently_played_songs", 3, layout, value); }
    public int getRecentlyPlayedSongsMaxLines(int layout) { return maxLines("recently_played_songs", layout); }
    public void setRecentlyPlayedSongsMaxLines(int layout, int value) { setMaxLines("recently_played_songs", layout, value); }
    public boolean isRecentlyPlayedSongsShowIndex(int layout) { return flag("recently_played_songs", "show_index", layout); }
    public void setRecentlyPlayedSongsShowIndex(int layout, boolean value) { setFlag("recently_played_songs", "show_index", layout, value); }
    public boolean isRecentlyPlayedSongsShowImage(int layout) { return flag("recently_played_songs", "show_image", layout); }
    public void setRecentlyPlayedSongsShowImage(int layout, boolean value) { setFlag("recently_played_songs", "show_image", layout, value); }
    public boolean isRecentlyPlayedSongsImageClickable(int layout) { return flag("recently_played_songs", "image_clickable", layout); }
    public void setRecentlyPlayedSongsImageClickable(int layout, boolean value) { setFlag("recently_played_songs", "image_clickable", layout, value); }
    public boolean isRecentlyPlayedSongsExtendedTitle(int layout) { return flag("recently_played_songs", "extended_title", layout); }
    public void setRecentlyPlayedSongsExtendedTitle(int layout, boolean value) { setFlag("recently_played_songs", "extended_title", layout, value); }

    // Track results of the search screen
    public DisplaySettings getSearchSongsDisplaySettings() { return getDisplaySettings("search_songs"); }
    /**
     * Key search_songs_first_line_text_<layout>, default "title", and stored apart from the main
     * songs list.
     */
    public String getSearchSongsFirstLineText(int layout) { return lineText("search_songs", 1, layout); }
    public void setSearchSongsFirstLineText(int layout, String value) { setLineText("search_songs", 1, layout, value); }
    public String getSearchSongsSecondLineText(int layout) { return lineText("search_songs", 2, layout); }
    public void setSearchSongsSecondLineText(int layout, String value) { setLineText("search_songs", 2, layout, value); }
    public String getSearchSongsThirdLineText(int layout) { return lineText("search_songs", 3, layout); }
    public void setSearchSongsThirdLineText(int layout, String value) { setLineText("search_songs", 3, layout, value); }
    public int getSearchSongsMaxLines(int layout) { return maxLines("search_songs", layout); }
    public void setSearchSongsMaxLines(int layout, int value) { setMaxLines("search_songs", layout, value); }
    public boolean isSearchSongsShowIndex(int layout) { return flag("search_songs", "show_index", layout); }
    public void setSearchSongsShowIndex(int layout, boolean value) { setFlag("search_songs", "show_index", layout, value); }
    public boolean isSearchSongsShowImage(int layout) { return flag("search_songs", "show_image", layout); }
    public void setSearchSongsShowImage(int layout, boolean value) { setFlag("search_songs", "show_image", layout, value); }
    public boolean isSearchSongsImageClickable(int layout) { return flag("search_songs", "image_clickable", layout); }
    public void setSearchSongsImageClickable(int layout, boolean value) { setFlag("search_songs", "image_clickable", layout, value); }
    public boolean isSearchSongsExtendedTitle(int layout) { return flag("search_songs", "extended_title", layout); }
    public void setSearchSongsExtendedTitle(int layout, boolean value) { setFlag("search_songs", "extended_title", layout, value); }

    // Album results of the search screen
    public DisplaySettings getSearchAlbumsDisplaySettings() { return getDisplaySettings("search_albums"); }
    /**
     * Key search_albums_first_line_text_<layout>, default "album".
     */
    public String getSearchAlbumsFirstLineText(int layout) { return lineText("search_albums", 1, layout); }
    public void setSearchAlbumsFirstLineText(int layout, String value) { setLineText("search_albums", 1, layout, value); }
    public String getSearchAlbumsSecondLineText(int layout) { return lineText("search_albums", 2, layout); }
    public void setSearchAlbumsSecondLineText(int layout, String value) { setLineText("search_albums", 2, layout, value); }
    public String getSearchAlbumsThirdLineText(int layout) { return lineText("search_albums", 3, layout); }
    public void setSearchAlbumsThirdLineText(int layout, String value) { setLineText("search_albums", 3, layout, value); }
    public int getSearchAlbumsMaxLines(int layout) { return maxLines("search_albums", layout); }
    public void setSearchAlbumsMaxLines(int layout, int value) { setMaxLines("search_albums", layout, value); }
    public boolean isSearchAlbumsShowIndex(int layout) { return flag("search_albums", "show_index", layout); }
    public void setSearchAlbumsShowIndex(int layout, boolean value) { setFlag("search_albums", "show_index", layout, value); }
    public boolean isSearchAlbumsShowImage(int layout) { return flag("search_albums", "show_image", layout); }
    public void setSearchAlbumsShowImage(int layout, boolean value) { setFlag("search_albums", "show_image", layout, value); }
    public boolean isSearchAlbumsImageClickable(int layout) { return flag("search_albums", "image_clickable", layout); }
    public void setSearchAlbumsImageClickable(int layout, boolean value) { setFlag("search_albums", "image_clickable", layout, value); }
    public boolean isSearchAlbumsExtendedTitle(int layout) { return flag("search_albums", "extended_title", layout); }
    public void setSearchAlbumsExtendedTitle(int layout, boolean value) { setFlag("search_albums", "extended_title", layout, value); }

    // Artist results of the search screen
    public DisplaySettings getSearchArtistsDisplaySettings() { return getDisplaySettings("search_artists"); }
    /**
     * Key search_artists_first_line_text_<layout>, default "artist".
     */
    public String getSearchArtistsFirstLineText(int layout) { return lineText("search_artists", 1, layout); }
    public void setSearchArtistsFirstLineText(int layout, String value) { setLineText("search_artists", 1, layout, value); }
    public String getSearchArtistsSecondLineText(int layout) { return lineText("search_artists", 2, layout); }
    public void setSearchArtistsSecondLineText(int layout, String value) { setLineText("search_artists", 2, layout, value); }
    /**
     * Falls back to "genre" on the third line, where the "artists" list falls back to "duration".
     */
    public String getSearchArtistsThirdLineText(int layout) { return lineText("search_artists", 3, layout); }
    public void setSearchArtistsThirdLineText(int layout, String value) { setLineText("search_artists", 3, layout, value); }
    public int getSearchArtistsMaxLines(int layout) { return maxLines("search_artists", layout); }
    public void setSearchArtistsMaxLines(int layout, int value) { setMaxLines("search_artists", layout, value); }
    public boolean isSearchArtistsShowIndex(int layout) { return flag("search_artists", "show_index", layout); }
    public void setSearchArtistsShowIndex(int layout, boolean value) { setFlag("search_artists", "show_index", layout, value); }
    public boolean isSearchArtistsShowImage(int layout) { return flag("search_artists", "show_image", layout); }
    public void setSearchArtistsShowImage(int layout, boolean value) { setFlag("search_artists", "show_image", layout, value); }
    public boolean isSearchArtistsImageClickable(int layout) { return flag("search_artists", "image_clickable", layout); }
    public void setSearchArtistsImageClickable(int layout, boolean value) { setFlag("search_artists", "image_clickable", layout, value); }
    public boolean isSearchArtistsExtendedTitle(int layout) { return flag("search_artists", "extended_title", layout); }
    public void setSearchArtistsExtendedTitle(int layout, boolean value) { setFlag("search_artists", "extended_title", layout, value); }

    // Tracks of a year
    public DisplaySettings getYearSongsDisplaySettings() { return getDisplaySettings("year_songs"); }
    /**
     * Key year_songs_first_line_text_<layout>, default "title".
     */
    public String getYearSongsFirstLineText(int layout) { return lineText("year_songs", 1, layout); }
    public void setYearSongsFirstLineText(int layout, String value) { setLineText("year_songs", 1, layout, value); }
    public String getYearSongsSecondLineText(int layout) { return lineText("year_songs", 2, layout); }
    public void setYearSongsSecondLineText(int layout, String value) { setLineText("year_songs", 2, layout, value); }
    public String getYearSongsThirdLineText(int layout) { return lineText("year_songs", 3, layout); }
    public void setYearSongsThirdLineText(int layout, String value) { setLineText("year_songs", 3, layout, value); }
    public int getYearSongsMaxLines(int layout) { return maxLines("year_songs", layout); }
    public void setYearSongsMaxLines(int layout, int value) { setMaxLines("year_songs", layout, value); }
    public boolean isYearSongsShowIndex(int layout) { return flag("year_songs", "show_index", layout); }
    public void setYearSongsShowIndex(int layout, boolean value) { setFlag("year_songs", "show_index", layout, value); }
    public boolean isYearSongsShowImage(int layout) { return flag("year_songs", "show_image", layout); }
    public void setYearSongsShowImage(int layout, boolean value) { setFlag("year_songs", "show_image", layout, value); }
    public boolean isYearSongsImageClickable(int layout) { return flag("year_songs", "image_clickable", layout); }
    public void setYearSongsImageClickable(int layout, boolean value) { setFlag("year_songs", "image_clickable", layout, value); }
    public boolean isYearSongsExtendedTitle(int layout) { return flag("year_songs", "extended_title", layout); }
    public void setYearSongsExtendedTitle(int layout, boolean value) { setFlag("year_songs", "extended_title", layout, value); }

    // Albums of a year
    public DisplaySettings getYearAlbumsDisplaySettings() { return getDisplaySettings("year_albums"); }
    /**
     * Key year_albums_first_line_text_<layout>, default "album".
     */
    public String getYearAlbumsFirstLineText(int layout) { return lineText("year_albums", 1, layout); }
    public void setYearAlbumsFirstLineText(int layout, String value) { setLineText("year_albums", 1, layout, value); }
    public String getYearAlbumsSecondLineText(int layout) { return lineText("year_albums", 2, layout); }
    public void setYearAlbumsSecondLineText(int layout, String value) { setLineText("year_albums", 2, layout, value); }
    public String getYearAlbumsThirdLineText(int layout) { return lineText("year_albums", 3, layout); }
    public void setYearAlbumsThirdLineText(int layout, String value) { setLineText("year_albums", 3, layout, value); }
    public int getYearAlbumsMaxLines(int layout) { return maxLines("year_albums", layout); }
    public void setYearAlbumsMaxLines(int layout, int value) { setMaxLines("year_albums", layout, value); }
    public boolean isYearAlbumsShowIndex(int layout) { return flag("year_albums", "show_index", layout); }
    public void setYearAlbumsShowIndex(int layout, boolean value) { setFlag("year_albums", "show_index", layout, value); }
    public boolean isYearAlbumsShowImage(int layout) { return flag("year_albums", "show_image", layout); }
    public void setYearAlbumsShowImage(int layout, boolean value) { setFlag("year_albums", "show_image", layout, value); }
    public boolean isYearAlbumsImageClickable(int layout) { return flag("year_albums", "image_clickable", layout); }
    public void setYearAlbumsImageClickable(int layout, boolean value) { setFlag("year_albums", "image_clickable", layout, value); }
    public boolean isYearAlbumsExtendedTitle(int layout) { return flag("year_albums", "extended_title", layout); }
    public void setYearAlbumsExtendedTitle(int layout, boolean value) { setFlag("year_albums", "extended_title", layout, value); }

    // Years
    public DisplaySettings getYearsDisplaySettings() { return getDisplaySettings("years"); }
    /**
     * Key years_first_line_text_<layout>, default "year".
     */
    public String getYearsFirstLineText(int layout) { return lineText("years", 1, layout); }
    public void setYearsFirstLineText(int layout, String value) { setLineText("years", 1, layout, value); }
    public String getYearsSecondLineText(int layout) { return lineText("years", 2, layout); }
    public void setYearsSecondLineText(int layout, String value) { setLineText("years", 2, layout, value); }
    public String getYearsThirdLineText(int layout) { return lineText("years", 3, layout); }
    public void setYearsThirdLineText(int layout, String value) { setLineText("years", 3, layout, value); }
    /**
     * Example: layout 3 with nothing stored gives 3 lines, enough for all three default lines
     * year, tracks_albums and duration.
     */
    public int getYearsMaxLines(int layout) { return maxLines("years", layout); }
    public void setYearsMaxLines(int layout, int value) { setMaxLines("years", layout, value); }
    public boolean isYearsShowIndex(int layout) { return flag("years", "show_index", layout); }
    public void setYearsShowIndex(int layout, boolean value) { setFlag("years", "show_index", layout, value); }
    public boolean isYearsShowImage(int layout) { return flag("years", "show_image", layout); }
    public void setYearsShowImage(int layout, boolean value) { setFlag("years", "show_image", layout, value); }
    public boolean isYearsImageClickable(int layout) { return flag("years", "image_clickable", layout); }
    public void setYearsImageClickable(int layout, boolean value) { setFlag("years", "image_clickable", layout, value); }
    /**
     * Off until true is stored under years_extended_title_<layout>. clearPreferences turns it off
     * again.
     */
    public boolean isYearsExtendedTitle(int layout) { return flag("years", "extended_title", layout); }
    /**
     * Stored with commit like every setter, so the value is on disk before the call returns and
     * the next getYearsDisplaySettings reads it.
     */
    public void setYearsExtendedTitle(int layout, boolean value) { setFlag("years", "extended_title", layout, value); }
}
