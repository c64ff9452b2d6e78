/*
 * Lets the user pick a new cover image for one song by searching online release records and
 * showing the matching cover images in a grid. On resume the activity binds the preferences
 * service, and that connection callback then starts and binds the main service. Once the main
 * service connects, the song id from the launching intent builds the default query and a search
 * runs. A background task looks up release ids, fetches each release's image list, downloads one
 * thumbnail per image and posts growing result lists to the main thread, which rebuilds the grid
 * adapter. Tapping a cell either uses its thumbnail directly or downloads a larger image behind a
 * modal dialog, then hands the bitmap to the main service and closes.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.MediaItem;
import app.model.PlaylistListener;
import app.model.SongItemViewHolder;
import app.task.BitmapDownloadTask;
import app.task.BitmapDownloader;
import app.task.BitmapTask;
import app.task.IndexedListRunnable;
import app.ui.AlbumArtAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;

/**
 * Registered as a PlaylistListener on the main service once bound. Of these callbacks, a shuffle
 * change closes the screen and a sort change is routed to handleSettingsChange.
 */
public class ActivityAlbumArtsChooser extends BaseActivity implements PlaylistListener {
    Intent serviceIntent,preferencesIntent;
    /**
     * Null until mainServiceConnection connects, which happens only after the preferences service
     * has connected.
     */
    MainService mainService;
    PreferencesService preferencesService;
    LinearLayout rootLayout;
    /**
     * Guard the unbind calls in onDestroy. Each flag is set true in its own connection callback
     * (preferencesBound also takes bindService's return value) and false on disconnect or unbind.
     */
    boolean mainBound = false,preferencesBound = false;
    AlbumArtAdapter adapter;
    AlbumArtsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView statusText;
    ProgressBar progressBar;
    SearchView searchView;
    boolean stateFlag = false;
    LayoutInflater layoutInflater;
    GridView gridView;
    SharedPreferences preferences;
    /**
     * Each last* field holds the value this instance was built with; applySettings compares fresh
     * reads against them to decide whether to recreate.
     */
    String language,lastLanguage;
    int appFont,lastAppFont,appTextSize,lastAppTextSize;
    boolean amoledEnabled,lastAmoledEnabled;
    Handler handler;
    Timer timer;
    TimerTask timerTask;
    /**
     * Main-thread list that backs the grid. Each posted result replaces it rather than mutating
     * it, and handleSettingsChange starts a new search only while it is empty.
     */
    ArrayList albumArts;
    /**
     * songId stays -1 when the launching intent has no "sent_song_id" extra; currentTrackId is
     * refreshed by the timer in onCreate.
     */
    long currentTrackId = -2,songId = -1;
    /**
     * An empty query makes searchAlbumArts stop early with the empty-field message.
     */
    String searchQuery = "";
    int theme = 0,lastTheme = 0,backgroundIndex = 0,themeColorLight = 0,lastThemeColorLight = 0,themeColorDark = 0,lastThemeColorDark = 0;
    /**
     * The running search, if any. It is cancelled before a new search starts and when the activity
     * is left through stopSearchAndFinish.
     */
    BitmapDownloadTask searchThread;
    /**
     * The single full-size download started by a cell tap; the dialog's Cancel button cancels it.
     */
    BitmapDownloader downloadThread;
    float dayStartHour = 0,lastDayStartHour = 0,dayEndHour = 0,lastDayEndHour = 0;
    /**
     * Scroll state of the grid, saved before each adapter swap and restored after it.
     */
    Parcelable gridState = null;

    /**
     * Indexed by backgroundIndex from applyAutoTheme. An index outside 0 to 2 throws inside
     * applyWindowStyle's try, so no background gets set.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    /**
     * Re-reads the same keys with the same defaults as onCreate and reapplies the window style. If
     * any value differs from its last* copy, the copies are updated and the activity is recreated.
     * For example, a theme changed from 0 to 1 in the settings screen makes the onResume on return
     * see lastTheme 0 against theme 1 and recreate. The copies are updated first, so a second call
     * on this instance does not recreate again.
     */
    public void applySettings(){
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font",0);
            appTextSize = preferences.getInt("app_text_size",100);
            dayStartHour = preferences.getFloat("day_start_time",8);
            dayEndHour = preferences.getFloat("day_end_time",20);
            amoledEnabled = preferences.getBoolean("use_amoled_in_day_night_mode", false);


            //activity window settings
            applyWindowStyle(this);

            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartHour != dayStartHour || lastAppTextSize != appTextSize || lastDayEndHour != dayEndHour || lastAmoledEnabled != amoledEnabled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartHour = dayStartHour;
                lastDayEndHour = dayEndHour;
                lastAmoledEnabled = amoledEnabled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }

        }catch (Exception ex){
        }

    }

    /**
     * Shared by back press and both successful pick paths, so a running search is told to stop
     * before the activity closes. A search that has already finished is left alone.
     */
    public void stopSearchAndFinish(){
        try {
            if (searchThread != null && searchThread.isAlive()) {
                searchThread.cancel();
            }
            finish();
        }catch (Exception ex){
        }
    }

    /**
     * Only the chooser-settings mode reacts, and only while the grid is empty. Changing an album
     * art option after a blocked or empty search therefore retries it, while a grid that already
     * has results is kept.
     */
    public void handleSettingsChange(String mode){
        try {
            if (mode.equals("album_arts_chooser_settings_changed")) {
                //search again
                if(albumArts.size() == 0) {
                    searchAlbumArts();
                }
            }
        }catch (Exception ex){
        }
    }

    /**
     * Reads the capabilities of the active network. No active network gives null capabilities and
     * so false, and any exception also gives false, so a device on mobile data alone counts as not
     * connected.
     */
    public boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * Shows a modal waiting dialog, fetches the image at path on a BitmapDownloader thread, crops
     * it to a square, and posts the result back to the main thread. Must be called on the main
     * thread, because the Handler created below binds to the calling thread's looper.
     */
    public void downloadAlbumArt(String path){
        try{
            LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_download_album_art_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(mainLayout);
            // Back press and outside taps cannot dismiss the dialog, so the Cancel button is the
            // only way out, and it also cancels the download thread.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(downloadThread != null && downloadThread.isAlive()) {
                                downloadThread.cancel();
                            }
                        }
                    });

            // Kept so the posted result runnable can close this same dialog.
            AlertDialog alert11 = alertDialog.show();


            // UI handler
            Handler resultHandler = new Handler();
            // create bitmap downloader
            downloadThread = new BitmapDownloader(this,path) {
                @Override
                public void run() {
                    // The full download and the crop finish before cancellation is checked, so a
                    // cancel during the fetch does not interrupt it.
                    Bitmap b = MediaUtils.cropToSquare(loadBitmapFromUrl(url));
                    // A cancelled download posts nothing, so the dialog that Cancel already closed
                    // is not touched again and no cover is set.
                    if(cancelled){
                        return;
                    }
                    // create runnable for updating ui
                    resultHandler.post(new BitmapTask(false,0,b) {
                        @Override
                        public void run() {
                            try {
                                alert11.cancel();
                                // A failed download (null bitmap) shows a toast and leaves the
                                // chooser open so another image can be picked.
                                if(bitmap == null) {
                                    mainService.showToastMessage(getString(R.string.download_failed));
                                }else {
                                    // The main service gets the new cover and a "refresh_bitmap"
                                    // request, and the chooser then closes.
                                    mainService.setCoverBitmap(bitmap);
                                    mainService.searchFor("refresh_bitmap");
                                    stopSearchAndFinish();
                                }
                            }catch (Exception ex){
                            }
                        }
                    });
                }
            };
            downloadThread.start();
        }catch (Exception ex){
        }
    }

    /**
     * Clears the grid and pager, cancels any older search, and checks the query and the Wi-Fi
     * rule. Only then does it start a new background search. It touches views and creates a
     * Handler, so it must run on the main thread.
     */
    public void searchAlbumArts(){
        // clear the album art list
        albumArts = new ArrayList<>();
        adapter = new AlbumArtAdapter(this,albumArts);
        gridView.setAdapter(adapter);
        // A fresh one-page pager adapter places gridView as page 0 of the view pager.
        pagerAdapter = new AlbumArtsPagerAdapter(1,new String[]{getString(R.string.album_arts)});
        viewPager.setAdapter(pagerAdapter);

        // A cancelled older task returns before its final post, so its completion status cannot
        // overwrite the new search's status.
        if(searchThread != null && searchThread.isAlive()) {
            searchThread.cancel();
        }

        // An empty query leaves the grid empty, shows the empty-field message and makes no
        // request.
        if(searchQuery.isEmpty()){
            statusText.setText(getString(R.string.empty_field));
            progressBar.setVisibility(View.GONE);
            return;
        }

        // When isDownloadAlbumArtWifiOnly() is true and the active network has no Wi-Fi transport, no request is
        // made.
        if(mainService.isDownloadAlbumArtWifiOnly() && !isWifiConnected()) {
            statusText.setText(getString(R.string.wifi_not_connected_disable_wifi_only_in_settings));
            progressBar.setVisibility(View.GONE);
            return;
        }

        statusText.setText(getString(R.string.searching_album_arts_please_wait));
        progressBar.setVisibility(View.VISIBLE);


        // UI handler
        Handler resultHandler = new Handler();
        // create search thread
        searchThread = new BitmapDownloadTask(this,searchQuery,mainService.getAlbumArtSearchLimit()) {
            @Override
            public void run() {
                ArrayList<String> results = new ArrayList<>();
                ArrayList<String> albumIds = new ArrayList<>();
                // This local list shadows the activity field. It grows on this thread, and each
                // post hands it over for the main thread to copy.
                ArrayList<MediaItem> albumArts = new ArrayList<>();
                // Stays 0 if no response code is read. The final runnable reads 0 as a connection
                // error.
                int responseCode = 0;
                HttpURLConnection conn = null;
                try { // https://musicbrainz.org/ws/2/release/?query=Nevermind&limit=3
                    // The limit parameter takes resultLimit from this task, so it caps how many
                    // releases come back. The response code is read before the body so that status
                    // stays nonzero whenever the server answered. If getInputStream then throws,
                    // for example on an error status, the catch leaves albumIds empty and the
                    // search ends as "no match found".
                    String url = System.getProperty("musicbrainz.url", "https://musicbrainz.org") + "/ws/2/release/?query="+ URLEncoder.encode(ActivityAlbumArtsChooser.this.searchQuery, "UTF-8") + "&limit=" + Integer.toString(resultLimit) + "&fmt=json";
                    // The base address can be overridden through the "musicbrainz.url" system
                    // property. The query is URL-encoded as UTF-8, so "Nevermind Nirvana" is sent
                    // as "Nevermind+Nirvana", and fmt=json requests a JSON body.
                    URL urlObj = new URL(url);
                    // Open a connection to the URL
                    conn = (HttpURLConnection) urlObj.openConnection();
                    // get response code
                    responseCode = conn.getResponseCode();
                    // Read the response from the URL
                    InputStream in = conn.getInputStream();
                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    InputStreamReader reader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuilder builder = new StringBuilder();
                    int c;
                    // Reads one char at a time until end of stream, buffering the whole body in
                    // memory before parsing.
                    while ((c = bufferedReader.read()) != -1) {
                        builder.append((char) c);
                    }
                    String response = builder.toString();

                    // Parse the JSON response
                    JSONObject jsonData = new JSONObject(response);
                    // A body without a "releases" array throws here, which leaves albumIds empty.
                    JSONArray releases = jsonData.getJSONArray("releases");
                    // Loop through the results and collect the release ids
                    for (int i = 0; i < releases.length(); i++) {
                        JSONObject release = releases.getJSONObject(i);
                        String albumId = release.getString("id");
                        // Skips ids that are empty or the text "null", which is what getString
                        // yields for a JSON null.
                        if(!albumId.isEmpty() && !albumId.equals("null")) {
                            albumIds.add(albumId);
                        }
                    }
                }catch (Exception ex){
                }finally {
                    // The finally block disconnects even when reading or parsing fails.
                    if(conn != null){
                        conn.disconnect();
                    }
                }

                // Each release is fetched separately. A release whose request or parse throws, for
                // example one with no cover art, is skipped by the inner catch and the loop moves
                // on.
                for(int i=0;i<albumIds.size();i++){
                    conn = null;
                    try {
                        // Cancellation is checked before each release's request.
                        if(cancelled){
                            break;
                        }

                        // cover art url
                        String url = System.getProperty("coverartarchive.url", "https://coverartarchive.org") + "/release/" + albumIds.get(i) + "/";
                        // The base address can be overridden through the "coverartarchive.url"
                        // system property. The path /release/<id>/ returns that release's image
                        // list as JSON.
                        URL urlObj = new URL(url);
                        // Open a connection to the URL
                        conn = (HttpURLConnection) urlObj.openConnection();
                        // Read the response from the URL
                        InputStream in = conn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(in);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        StringBuilder builder = new StringBuilder();
                        int c;
                        while ((c = bufferedReader.read()) != -1) {
                            builder.append((char) c);
                        }
                        String response = builder.toString();

                        // Parse the JSON response
                        JSONObject jsonData = new JSONObject(response);
                        // A body without an "images" array throws and skips this release.
                        JSONArray images = jsonData.getJSONArray("images");
                        // Loop through the results and download the large thumbnail
                        for (int j = 0; j < images.length(); j++) {
                            // A cancel between images stops the scan of this release.
                            if(j >= images.length() || cancelled){
                                break;
                            }
                            // "image" and the "small" and "large" thumbnails are required. If any
                            // is missing, the exception leaves this loop and drops the release's
                            // remaining images.
                            String imageUrl = images.getJSONObject(j).getString("image");
                            String smallUrl = images.getJSONObject(j).getJSONObject("thumbnails").getString("small");
                            String largeUrl = images.getJSONObject(j).getJSONObject("thumbnails").getString("large");
                            String xxlUrl = "";
                            try {
                                // The "1200" thumbnail is optional and stays empty when absent.
                                // The 1200 branch of albumArtItemClicked then falls back to the
                                // full image.
                                xxlUrl = images.getJSONObject(j).getJSONObject("thumbnails").getString("1200");
                            }catch (Exception ex){
                            }
                            //convert to https
                            imageUrl = imageUrl.replace("http:","https:");
                            smallUrl = smallUrl.replace("http:","https:");
                            largeUrl = largeUrl.replace("http:","https:");
                            xxlUrl = xxlUrl.replace("http:","https:");

                            MediaItem mediaItem = new MediaItem(albumIds.get(i),imageUrl,smallUrl,largeUrl,xxlUrl,null);
                            Bitmap b = null;
                            // Only the large thumbnail is downloaded for the grid. An item whose
                            // download returns null never joins the list.
                            b = downloadBitmap(largeUrl);
                            if(b != null){
                                mediaItem.setCover(b);
                                albumArts.add(mediaItem);
                            }

                            // on interrupted
                            if(cancelled){
                                break;
                            }

                            //update ui
                            resultHandler.post(new IndexedListRunnable(responseCode,false,albumArts) {
                                @Override
                                public void run() {
                                    try {
                                        // Copies items into a fresh field list, so the adapter
                                        // built below never holds the worker's list.
                                        ActivityAlbumArtsChooser.this.albumArts = new ArrayList<>();
                                        ActivityAlbumArtsChooser.this.albumArts.addAll(items);
                                        try {
                                            // Saving the scroll state before replacing the adapter
                                            // and restoring it after keeps the grid from jumping
                                            // back to the top as each result arrives.
                                            gridState = gridView.onSaveInstanceState();
                                        }catch (Exception ex){
                                        }
                                        adapter = new AlbumArtAdapter(ActivityAlbumArtsChooser.this, ActivityAlbumArtsChooser.this.albumArts);
                                        gridView.setAdapter(adapter);
                                        try {
                                            gridView.onRestoreInstanceState(gridState);
                                        }catch (Exception ex){
                                        }
                                        statusText.setText(getString(R.string.searching_album_arts_please_wait));
                                        progressBar.setVisibility(View.VISIBLE);
                                    }catch (Exception ex){
                                    }
                                }
                            });
                        }
                    }catch (Exception ex){
                    }finally {
                        if(conn != null){
                            conn.disconnect();
                        }
                    }
                }

                // A cancelled search posts no final update, so it cannot overwrite a newer
                // search's results or status.
                if(cancelled){
                    return;
                }

                // create runnable for updating ui
                resultHandler.post(new IndexedListRunnable(responseCode,true,albumArts) {
                    @Override
                    public void run() {
                        try {
                            //stop refreshing
                            ActivityAlbumArtsChooser.this.albumArts = new ArrayList<>();
                            ActivityAlbumArtsChooser.this.albumArts.addAll(items);
                            try {
                                gridState = gridView.onSaveInstanceState();
                            }catch (Exception ex){
                            }
                            adapter = new AlbumArtAdapter(ActivityAlbumArtsChooser.this, ActivityAlbumArtsChooser.this.albumArts);
                            gridView.setAdapter(adapter);
                            try {
                                gridView.onRestoreInstanceState(gridState);
                            }catch (Exception ex){
                            }
                            // no response code means the search request failed
                            if (status == 0) {
                                statusText.setText(getString(R.string.internet_connection_error));
                                progressBar.setVisibility(View.GONE);
                            } else if(ActivityAlbumArtsChooser.this.albumArts.size() == 0) {
                                statusText.setText(getString(R.string.no_match_found));
                                progressBar.setVisibility(View.GONE);
                            }else {
                                statusText.setText(getString(R.string.search_completed));
                                progressBar.setVisibility(View.GONE);
                            }
                        }catch (Exception ex){
                        }
                    }
                });
            }
        };
        searchThread.start();
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors set
     * next to take effect. The window background comes from backgroundDrawables.
     */
    public void applyWindowStyle(Activity activity){
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }catch (Exception ex){
        }
    }

    /**
     * Each grid cell's tag must be a SongItemViewHolder. Any other tag throws a
     * ClassCastException, which is caught, so the tap does nothing.
     */
    public void albumArtItemClicked(View view){
        try{
            // The getDownloadAlbumArtSize() value picks the branch. "500" uses the thumbnail bitmap
            // already held by the view holder, with no further download. The other branches fetch
            // an image by address.
            if(mainService.getDownloadAlbumArtSize().equals("500")) {
                //get tag
                SongItemViewHolder holder = (SongItemViewHolder) view.getTag();
                // The thumbnail already shown in the cell becomes the cover, so no dialog appears.
                Bitmap coverBitmap = holder.artBitmap;
                mainService.setCoverBitmap(coverBitmap);
                mainService.searchFor("refresh_bitmap");
                stopSearchAndFinish();
            }else if(mainService.getDownloadAlbumArtSize().equals("1200")) {
                //get tag
                SongItemViewHolder holder = (SongItemViewHolder) view.getTag();
                String path = holder.xxlUrl;
                // When xxlUrl is empty, the download falls back to holder.imageUrl.
                downloadAlbumArt(path.isEmpty() ? holder.imageUrl : path);
            }else{
                //get tag
                SongItemViewHolder holder = (SongItemViewHolder) view.getTag();
                // Any size value other than "500" or "1200" downloads the full original image
                // address.
                String imageUrl = holder.imageUrl;
                downloadAlbumArt(imageUrl);
            }
        }catch (Exception ex){
        }
    }

    /**
     * Also called from the popup menu with a null view, since the view is not used.
     */
    public void albumArtsSettingsButtonClicked(View view){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        }catch (Exception ex){
        }
    }

    /**
     * Any shuffle change reported by the main service closes the chooser.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onLoopChanged(boolean loop) {
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    public void menuButtonClicked(View view){
        try {
            // The popup is anchored to the tapped view. The listener is set after show(), which
            // still works because item clicks arrive later.
            PopupMenu popup = new PopupMenu(ActivityAlbumArtsChooser.this, view);
            getMenuInflater().inflate(R.menu.menu_main_album_arts_chooser, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if(menuItem.getItemId() == R.id.album_arts_settings){
                            albumArtsSettingsButtonClicked(null);
                        }else if(menuItem.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        }
                    }catch (Exception ex){
                    }
                    // Every item click is reported as handled, including ids that match neither
                    // branch.
                    return true;
                }
            });
        }catch (Exception ex){
        }
    }

    @Override
    public void onSortChanged(String item) {
        // The incoming string is treated as a mode name, and only the chooser-settings mode has an
        // effect.
        handleSettingsChange(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior so a running search is cancelled before the activity
        // finishes.
        stopSearchAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read and theme, locale, font and text size are applied before
        // super.onCreate and setContentView, so the views inflated below pick them up.
        try{
            //get shared preferences
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            //get saved settings
            language = preferences.getString("language", "system");
            // Each last* copy is seeded equal to its current value, so applySettings in the first
            // onResume finds no change and does not recreate.
            lastLanguage = language;
            appFont = preferences.getInt("app_font",0);
            lastAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size",100);
            lastAppTextSize = appTextSize;
            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartHour = preferences.getFloat("day_start_time",8);
            lastDayStartHour = dayStartHour;
            dayEndHour = preferences.getFloat("day_end_time",20);
            lastDayEndHour = dayEndHour;
            amoledEnabled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledEnabled = amoledEnabled;

            // The returned index selects the window background in applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartHour, dayEndHour, themeColorLight, themeColorDark, amoledEnabled);

            //set language
            MediaUtils.setAppLocale(this, language);
            // Apply font
            MediaUtils.applyFontStyle(this, appFont);
            // apply text size
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }catch (Exception ex){
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_arts_chooser);

        rootLayout = findViewById(R.id.root);

        searchView = findViewById(R.id.search_view);
        statusText = findViewById(R.id.search_status_txt);
        progressBar = findViewById(R.id.progress_bar);

        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent. It appears on screen only through AlbumArtsPagerAdapter, not
        // through findViewById.
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_2, null);
        // main's view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);


        //configure search view
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing does not search; only submitting the query does.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                //search
                searchQuery = query;
                searchAlbumArts();
                searchView.clearFocus();
                return true;
            }
        });

        //create a timer for updating from another thread
        timer = new Timer();
        // Created on the main thread, so the Runnable posted from the timer thread updates state
        // on the UI thread.
        handler = new Handler();
        timerTask = new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            //track the current song id
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                //update last seen
                                currentTrackId = mainService.getCurrentTrackId();
                            }
                        }catch (Exception ex){
                        }
                    }
                });
            }
        };
        // The first tick runs after 100 ms and then every 200 ms until onDestroy cancels the
        // timer. Ticks before the main service binds throw and are ignored.
        timer.schedule(timerTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        // The activity is removed as a listener before unbinding, so the main service stops
        // calling back into it.
        try {
            // Each service is unbound when its own binding is in place.
            if (mainBound) {
                // remove activity from mainService
                mainService.removeListener(this);
                //** unbind service
                unbindService(mainServiceConnection);
                mainBound = false;
            }
            if (preferencesBound) {
                //** unbind service
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        }catch (Exception ex){
        }

        try{
            // Stops the timer thread, so no more ticks are posted to the handler.
            timer.cancel();
        }catch (Exception ex){
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // getIntent() in mainServiceConnection then reads the newest intent's "sent_song_id"
            // if the connection is made after this call.
            setIntent(intent);
        }catch (Exception ex){
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Starts the preferences service as a foreground service and binds it. Its connection
        // callback starts and binds the main service, so the main service always connects after
        // the preferences service.
        try {
            //start and bind to the preferencesService service
            if (!mainBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                preferencesBound = bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception ex){
        }

        //apply settings
        applySettings();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void searchButtonClicked(View view){
        try {
            //search
            searchQuery = searchView.getQuery().toString().trim();
            searchAlbumArts();
            searchView.clearFocus();
        }catch (Exception ex){
        }
    }

    public void settingsButtonClicked(View view){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            startActivity(intent);
        }catch (Exception ex){
        }
    }

    /**
     * On connect this stores the service, registers the activity as a listener, builds the default
     * query from the song and starts the first search.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainBound = true;
                //add activity from mainService
                mainService.addListener(ActivityAlbumArtsChooser.this);
            }catch (Exception ex){
            }

            try {
                //get intent
                songId = getIntent().getLongExtra("sent_song_id",-1);
            }catch (Exception ex){
            }
            try {
                // The query is the song's album name, plus the album artist or composer
                // depending on the album art second-text setting. For example, "X" with artist "Y" gives "X Y".
                // The artist is left off when it is empty or equals the "unknown" string.
                searchQuery = mainService.findSongById(songId).getAlbum();
                String artistName = "";
                if(mainService.getAlbumArtSecondText().equals("artist")){
                    artistName = mainService.findSongById(songId).getAlbumArtist();
                }else if(mainService.getAlbumArtSecondText().equals("composer")){
                    artistName = mainService.findSongById(songId).getComposer();
                }
                if(!artistName.isEmpty() && !artistName.equals(getString(R.string.unknown))) {
                    searchQuery +=  " " + artistName;
                }
                //trim
                searchQuery = searchQuery.trim();
                //set query on search view
                searchView.setQuery(searchQuery, false);
            }catch (Exception ex){
            }
            //get album arts
            searchAlbumArts();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes onDestroy skip removeListener and unbindService for this
            // connection.
            mainBound = false;
        }
    };

    /**
     * After connecting, this starts and binds the main service, which chains the startup order.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            }catch (Exception ex){
            }
            try {
                //start and bind to the mainService service
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                // The bind result is not stored, so mainBound becomes true only in the connection
                // callback.
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception ex){
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };

    /**
     * Holds pageCount pages and their titles. Only index 0 has a view (gridView), and the chooser
     * always builds it with one page.
     */
    public class AlbumArtsPagerAdapter extends PagerAdapter {

        int pageCount = 1;
        String[] titles;

        public AlbumArtsPagerAdapter(int page,String[] tt) {
            pageCount = page;
            titles = tt;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself serves as the page key, which isViewFromObject checks by
            // identity.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        /**
         * Any index other than 0 yields null.
         */
        public View getPageView(int pageIndex) {
            //albums tab
            if (pageIndex == 0) {
                return gridView;
            }
            return null;
        }
    }


}
