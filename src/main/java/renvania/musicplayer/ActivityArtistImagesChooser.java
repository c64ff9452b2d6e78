/*
 * Lets the user pick an artist image from online search results and hands the chosen bitmap to
 * MainService. On resume the activity binds PreferencesService, whose connection starts and binds
 * MainService. Only after MainService connects is the query taken from the launching intent and
 * startSearch run, because the search reads its download settings from that service. startSearch
 * runs a WikiCoverArtTask on a worker thread that asks MusicBrainz for artist ids, then for each
 * artist's URL relations, fetches the image links and posts the growing thumbnail list back to the
 * main thread, where the grid adapter is rebuilt each time. Appearance settings are compared with
 * the values this instance was built with, and the activity recreates itself when they differ.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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

import app.model.AlbumArtViewHolder;
import app.model.PlaylistListener;
import app.model.Thumbnail;
import power.amp.musicplayer.pi.audioplayer.R;
import app.task.CountedListRunnable;
import app.task.WikiCoverArtTask;
import app.ui.ArtistImageAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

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

public class ActivityArtistImagesChooser extends BaseActivity implements PlaylistListener {

    /**
     * Set when the PreferencesService binding connects; that same connection then starts the
     * MainService binding.
     */
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    Intent preferencesServiceStartIntent;
    /**
     * Null until mainServiceConnection connects; startSearch reads the Wi-Fi-only and image size
     * settings from it, so a search is only started after that connection.
     */
    MainService mainService;


    /**
     * Checked so onResume starts the binding chain only while MainService is unbound, and so
     * onDestroy unbinds only what was bound.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;


    //----------------------------------------settings------------------------------------------


    boolean refreshPending = false;
    /**
     * Values read from shared preferences on each applySettings call.
     */
    String language;
    int appFont;
    int appTextSize;
    float dayStartTime;
    float dayEndTime;
    boolean amoledInDayNight;


    /**
     * Values this activity instance was built with; applySettings recreates the activity when any
     * of them differs from the freshly read ones.
     */
    String appliedLanguage;
    int appliedAppFont;
    int appliedAppTextSize;
    float appliedDayStartTime;
    float appliedDayEndTime;
    boolean appliedAmoledInDayNight;


    //----------------------------------------settings------------------------------------------


    long lastTrackId = -2;

    /**
     * Timer thread whose task posts a poll of the current track id to the main thread through
     * handler.
     */
    Timer timer;
    Handler handler;
    TimerTask timerTask;


    /**
     * Taken from the launching intent's sent_artist_name extra and trimmed into artistQuery once
     * MainService connects.
     */
    String initialArtistName = "";
    /**
     * Current search text; when it is empty, startSearch shows the empty-field message and starts
     * no task.
     */
    String artistQuery = "";


    /**
     * Worker for the running search; it is cancelled before a new search starts and when the
     * activity closes or is destroyed.
     */
    WikiCoverArtTask searchTask;

    int savedTheme = 0;
    int appliedTheme = 0;
    /**
     * Set by MediaUtils.applyAutoTheme in onCreate and used to index backgroundDrawables, so it
     * has to stay within 0 to 2.
     */
    int backgroundIndex = 0;

    int savedLightThemeColor = 0;
    int appliedLightThemeColor = 0;

    int savedDarkThemeColor = 0;
    int appliedDarkThemeColor = 0;


    LinearLayout rootLayout;
    SearchView searchView;
    TextView statusText;
    ProgressBar progressBar;

    SharedPreferences sharedPreferences;
    LayoutInflater layoutInflater;


    /**
     * Inflated on its own in onCreate, not found in the layout; ArtistImagesPagerAdapter places it
     * in the view pager as its only page.
     */
    GridView gridView;
    ArtistImageAdapter artistListAdapter;
    /**
     * Rebuilt from the task's thumbnail entries each time a result is posted.
     */
    ArrayList artistList;


    ViewPager viewPager;
    ArtistImagesPagerAdapter pagerAdapter;


    /**
     * Scroll state captured before the grid adapter is replaced and restored afterwards, so
     * incremental results keep the current scroll position.
     */
    Parcelable gridViewState = null;


    int[] backgroundDrawables = new int[] {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };


    /**
     * Re-reads the stored appearance settings and calls recreate when any of them differs from the
     * applied ones; the applied fields are updated before recreate. For example, a text size
     * changed from 100 to 120 in another screen makes appliedAppTextSize differ on the next
     * onResume, so the activity is rebuilt with the new size.
     */
    public void applySettings() {
        try {
            savedTheme = sharedPreferences.getInt("theme", 0);

            savedLightThemeColor = sharedPreferences.getInt("theme_color_light", 0);
            savedDarkThemeColor = sharedPreferences.getInt("theme_color_dark", 0);

            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0f);
            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs on every call, even when nothing changed, so the bar colours and background are
            // set again on each resume.
            applyWindowStyle(this);

            if (appliedTheme != savedTheme || appliedLightThemeColor != savedLightThemeColor || appliedAppFont != appFont || !appliedLanguage.equals(language) || appliedDarkThemeColor != savedDarkThemeColor || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize || appliedDayEndTime != dayEndTime || appliedAmoledInDayNight != amoledInDayNight) {
                appliedTheme = savedTheme;
                appliedLightThemeColor = savedLightThemeColor;
                appliedDarkThemeColor = savedDarkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNight = amoledInDayNight;

                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;

                recreate();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Cancels a search still running before finishing, so the worker's loops stop and it skips its
     * final post.
     */
    public void cancelSearchAndClose() {
        try {
            if (searchTask != null && searchTask.isAlive()) {
                searchTask.cancel();
            }

            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Only the artist_images_chooser_settings_changed action restarts the search, which rereads
     * the Wi-Fi-only and image size settings from mainService; any other action is ignored.
     */
    public void handleAction(String action) {
        try {
            if (action.equals("artist_images_chooser_settings_changed")) {
                startSearch();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Looks only at the active network, and returns false when there is none, when its
     * capabilities are null or when any call throws; with Wi-Fi-only downloads enabled, a false
     * result blocks the search.
     */
    public boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Resets the grid and pager to an empty result, cancels any search still running, then takes
     * one of three paths: empty query, Wi-Fi-only with no Wi-Fi, or a new WikiCoverArtTask.
     * mainService has to be connected, because the second check and the task's image size come
     * from it.
     */
    public void startSearch() {
        artistList = new ArrayList<>();

        artistListAdapter = new ArtistImageAdapter(this, artistList);
        gridView.setAdapter(artistListAdapter);

        pagerAdapter = new ArtistImagesPagerAdapter(1, new String[]{getString(R.string.artist_images)});
        viewPager.setAdapter(pagerAdapter);


        // Cancelling marks the old task so its loops stop and it makes no final post.
        if (searchTask != null && searchTask.isAlive()) {
            searchTask.cancel();
        }


        if (artistQuery.isEmpty()) {
            statusText.setText(getString(R.string.empty_field));
            progressBar.setVisibility(View.GONE);
        } else if (mainService.isDownloadArtistImageWifiOnly() && !isWifiConnected()) {
            statusText.setText(getString(R.string.wifi_not_connected_disable_wifi_only_in_settings));
            progressBar.setVisibility(View.GONE);
        } else {
            statusText.setText(getString(R.string.searching_artist_images_please_wait));
            progressBar.setVisibility(View.VISIBLE);

            // Created on the main thread, so the runnables posted from the worker update the grid
            // and status text on that thread.
            Handler handler = new Handler();

            searchTask = new WikiCoverArtTask(ActivityArtistImagesChooser.this, artistQuery, 1, mainService.getDownloadArtistImageSize()) {
                @Override
                public void run() {
                    String mbid;
                    // mbidList collects MusicBrainz artist ids from the first request.
                    // thumbnailList accumulates fetched images and is handed to every runnable
                    // posted from this task.
                    ArrayList mbidList = new ArrayList();
                    ArrayList thumbnailList = new ArrayList();
                    HttpURLConnection urlConnection = null;
                    InputStream inputStream;
                    int index = 0;

                    // Stays 0 unless the first request gets a response code, and the final post
                    // reports a zero code as a connection error.
                    int responseCode = 0;

                    // look up the ids of matching artists
                    try {
                        // The query is URL-encoded, and resultLimit from the task caps how many
                        // artists are returned.
                        urlConnection = (HttpURLConnection) new URL(System.getProperty("musicbrainz.url", "https://musicbrainz.org") + "/ws/2/artist/?query=" + URLEncoder.encode(artistQuery, "UTF-8") + "&limit=" + Integer.toString(resultLimit) + "&fmt=json").openConnection();

                        responseCode = urlConnection.getResponseCode();

                        inputStream = urlConnection.getInputStream();

                        int c;
                        StringBuilder text = new StringBuilder();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        // Reads the whole reply one character at a time with the platform default
                        // charset before parsing it.
                        while ((c = bufferedReader.read()) != -1) {
                            text.append((char) c);
                        }


                        JSONObject jsonObject = new JSONObject(text.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("artists");

                        for (index = 0; index < jsonArray.length(); index++) {

                            mbid = jsonArray.getJSONObject(index).getString("id");

                            // Android's org.json returns the text "null" for a JSON null id, so
                            // both that text and empty ids are skipped.
                            if (!mbid.isEmpty() && !mbid.equals("null")) {
                                mbidList.add(mbid);
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }


                    // load images linked from each artist's url relations, publishing partial results
                    try {
                        // Artists are handled in the order the search returned them, and the loop
                        // exits before the next id once cancelled is set.
                        for (index = 0; index < mbidList.size() && !cancelled; index++) {
                            // Each artist has its own try, so a failed request or a malformed
                            // reply skips only that artist and the loop moves on.
                            try {
                                urlConnection = (HttpURLConnection) new URL(System.getProperty("musicbrainz.url", "https://musicbrainz.org") + "/ws/2/artist/" + mbidList.get(index) + "?inc=url-rels&fmt=json").openConnection();

                                inputStream = urlConnection.getInputStream();

                                int c;
                                StringBuilder text = new StringBuilder();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                                while ((c = bufferedReader.read()) != -1) {
                                    text.append((char) c);
                                }


                                JSONObject jsonObject = new JSONObject(text.toString());
                                // getJSONArray throws when relations is missing, and the
                                // per-artist catch turns that into skipping the artist.
                                JSONArray jsonArray = jsonObject.getJSONArray("relations");

                                for (int i = 0; i < jsonArray.length() && !cancelled; i++) {

                                    String resource = jsonArray.getJSONObject(i).getJSONObject("url").getString("resource");


                                    // Keeps direct .jpg or .png links, plus any resource under the
                                    // Wikidata base URL (which the wikidata.url system property
                                    // can override), and passes each one to fetchBitmap as is.
                                    if (resource.endsWith(".jpg") || resource.endsWith(".png") || resource.startsWith(System.getProperty("wikidata.url", "https://www.wikidata.org"))) {
                                        Thumbnail thumbnail = new Thumbnail(resource, null);

                                        Bitmap bitmap = fetchBitmap(resource);

                                        // When the task's imageSize value is "500" or "1200", the
                                        // bitmap is capped to that size. Any other value keeps the
                                        // fetched size.
                                        if (imageSize.equals("500")) {
                                            bitmap = MediaUtils.limitBitmapSize(bitmap, 500);
                                        } else if (imageSize.equals("1200")) {
                                            bitmap = MediaUtils.limitBitmapSize(bitmap, 1200);
                                        }


                                        // A resource whose bitmap comes back null is dropped, but
                                        // the post below still runs and republishes the unchanged
                                        // list.
                                        if (bitmap != null) {
                                            thumbnail.setBitmap(bitmap);
                                            thumbnailList.add(thumbnail);
                                        }


                                        // Checked after the slow fetch, so a task cancelled during
                                        // it posts nothing more.
                                        if (cancelled) {
                                            break;
                                        }


                                        // Posted after every accepted resource, whether or not it
                                        // produced a bitmap. For example, three image links where
                                        // the second fails to load give three posts that show 1, 1
                                        // and 2 thumbnails.
                                        handler.post(new CountedListRunnable(responseCode, false, thumbnailList) {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Copies the entries into a new list, so the new
                                                    // adapter holds its own list rather than entries.
                                                    artistList = new ArrayList();
                                                    artistList.addAll(entries);


                                                    try {
                                                        gridViewState = gridView.onSaveInstanceState();
                                                    } catch (Exception ex) {
                                                    }


                                                    artistListAdapter = new ArtistImageAdapter(ActivityArtistImagesChooser.this, artistList);
                                                    gridView.setAdapter(artistListAdapter);


                                                    try {
                                                        gridView.onRestoreInstanceState(gridViewState);
                                                    } catch (Exception ex) {
                                                    }


                                                    // Partial posts keep the progress bar visible; only
                                                    // the final post hides it.
                                                    statusText.setText(getString(R.string.searching_artist_images_please_wait));
                                                    progressBar.setVisibility(View.VISIBLE);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }


                    // A cancelled task ends without the final post, so the status text is left as
                    // the replacing search or the closing activity set it.
                    if (cancelled) {
                        return;
                    }


                    // Final post, made once every artist has been handled, which sets the end
                    // status and hides the progress bar.
                    handler.post(new CountedListRunnable(responseCode, true, thumbnailList) {
                        @Override
                        public void run() {
                            try {
                                artistList = new ArrayList();
                                artistList.addAll(entries);


                                try {
                                    gridViewState = gridView.onSaveInstanceState();
                                } catch (Exception ex) {
                                }


                                artistListAdapter = new ArtistImageAdapter(ActivityArtistImagesChooser.this, artistList);
                                gridView.setAdapter(artistListAdapter);


                                try {
                                    gridView.onRestoreInstanceState(gridViewState);
                                } catch (Exception ex) {
                                }


                                // A zero code takes precedence over the result count, so when the
                                // first request got no response the message is the connection
                                // error. Otherwise an empty list shows no match, and any images
                                // show search completed.
                                if (statusCode == 0) {
                                    statusText.setText(getString(R.string.internet_connection_error));
                                    progressBar.setVisibility(View.GONE);
                                } else if (artistList.size() == 0) {
                                    statusText.setText(getString(R.string.no_match_found));
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    statusText.setText(getString(R.string.search_completed));
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            };
            searchTask.start();
        }
    }

    /**
     * First step of the binding chain: once PreferencesService connects, MainService is started as
     * a foreground service and bound, and the search waits for that second connection.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();

                preferencesServiceBound = true;
            } catch (Exception ex) {
            }


            // Runs even when the binder cast above failed, because the two steps are in separate
            // try blocks.
            try {
                // This intent targets MainService; it is bound through
                // mainServiceConnection.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);

                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; preferencesService keeps its last reference.
            preferencesServiceBound = false;
        }
    };

    /**
     * Draws the system bar backgrounds in fixed colours and sets the window background to the
     * drawable selected by backgroundIndex. An index outside backgroundDrawables throws, and the
     * catch then leaves the background as it was.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {
        }
    }

    /**
     * Each grid item view carries an AlbumArtViewHolder tag. Its bitmap becomes the service's
     * cover, the refresh_bitmap request is then sent to the service, and the chooser cancels its
     * search and closes.
     */
    public void artistImageItemClicked(View view) {
        try {
            Bitmap bitmap = ((AlbumArtViewHolder) view.getTag()).artBitmap;

            mainService.setCoverBitmap(bitmap);
            mainService.searchFor("refresh_bitmap");


            cancelSearchAndClose();
        } catch (Exception ex) {
        }
    }


    /**
     * The view argument is not read, so the popup menu calls this with null.
     */
    public void artistImagesSettingsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception ex) {
        }
    }

    /**
     * Any shuffle change reported by the service closes the chooser; repeat and loop changes are
     * ignored.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeatEnabled) {

    }

    @Override
    public void onLoopChanged(boolean isLoopEnabled) {

    }

    /**
     * Pager adapter with a fixed page count; startSearch creates it with one page, titled with the
     * artist images string, whose view is gridView.
     */
    public class ArtistImagesPagerAdapter extends PagerAdapter {

        int pageCount;
        String tabTitles[];

        public ArtistImagesPagerAdapter(int pageCount, String[] tabTitles) {
            this.pageCount = pageCount;
            this.tabTitles = tabTitles;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);

            ((ViewPager)container).addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }

        /**
         * Only position 0 has a page, so with a pageCount above 1 instantiateItem would be handed
         * a null view for the extra pages.
         */
        public View getPageView(int position) {
            if (position ==  0) {
                return gridView;
            }

            return null;
        }
    }

    /**
     * Both menu items call the button handlers with a null view, and the listener returns true for
     * every item, so each click counts as handled.
     */
    public void menuButtonClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main_artist_images_chooser, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if ((item.getItemId() == R.id.artist_images_settings)) {
                            artistImagesSettingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        }
                    } catch (Exception ex) {

                    }

                    return true;
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Sort notifications from the service are passed into handleAction, which reacts only to the
     * settings-changed action.
     */
    @Override
    public void onSortChanged(String sortBy) {
        handleAction(sortBy);
    }

    /**
     * Back goes through cancelSearchAndClose, so a running search is cancelled before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        cancelSearchAndClose();
    }

    /**
     * Second step of the binding chain: registers this activity as a listener, fills the search
     * view with the intent's artist name without submitting it, and starts the first search now
     * that mainService is set.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();

                mainServiceBound = true;
                mainService.addListener(ActivityArtistImagesChooser.this);
            } catch (Exception ex) {
            }


            try {
                // When the extra is missing, initialArtistName becomes null, the trim below
                // throws, and artistQuery stays empty, so startSearch shows the empty-field
                // message.
                initialArtistName = getIntent().getStringExtra("sent_artist_name");
            } catch (Exception ex) {
            }

            try {
                artistQuery = initialArtistName.trim();
                searchView.setQuery(artistQuery, false);
            } catch (Exception ex) {
            }

            startSearch();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads all appearance settings and records them as applied before super.onCreate. Theme,
        // locale, font and text size are therefore set before the layout inflates, and the first
        // applySettings in onResume finds no difference.
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);

            savedTheme = sharedPreferences.getInt("theme", 0);

            savedLightThemeColor = sharedPreferences.getInt("theme_color_light", 0);
            savedDarkThemeColor = sharedPreferences.getInt("theme_color_dark", 0);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0f);

            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);


            appliedLanguage = language;
            appliedAppFont = appFont;
            appliedAppTextSize = appTextSize;

            appliedTheme = savedTheme;
            appliedLightThemeColor = savedLightThemeColor;
            appliedDarkThemeColor = savedDarkThemeColor;
            appliedDayStartTime = dayStartTime;
            appliedDayEndTime = dayEndTime;
            appliedAmoledInDayNight = amoledInDayNight;
            // applyAutoTheme applies the theme for the stored day and night window and returns the
            // background index used by applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, savedTheme, dayStartTime, dayEndTime, savedLightThemeColor, savedDarkThemeColor, amoledInDayNight);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ex) {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_images_chooser);

        rootLayout = findViewById(R.id.root);
        searchView = findViewById(R.id.search_view);
        statusText = findViewById(R.id.search_status_txt);
        progressBar = findViewById(R.id.progress_bar);

        layoutInflater = LayoutInflater.from(this);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_2, null);

        viewPager = findViewById(R.id.viewpager);


        // Submitting stores the query and restarts the search; text changes are consumed without
        // searching.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                artistQuery = query;

                startSearch();

                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });


        timer = new Timer();

        handler = new Handler();

        // The poll runs on the main thread through handler and only records the service's current
        // track id in lastTrackId; while mainService is null the catch skips it.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (lastTrackId != mainService.getCurrentTrackId()) {
                                lastTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };

        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 100, 200);
    }

    /**
     * Removes this listener before unbinding MainService, unbinds only the services whose flags
     * are set, then stops the polling timer and any running search.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);

                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception ex) {
        }

        try {
            timer.cancel();

            if (searchTask != null && searchTask.isAlive()) {
                searchTask.cancel();
            }
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    /**
     * Stores the new intent so that getIntent returns it; the artist name extra is read from it
     * only when MainService connects.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ex) {
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts the binding chain only while mainServiceBound is false, so a resume after MainService
     * has connected does not bind again; applySettings then checks the appearance settings before
     * super.onResume.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceStartIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceStartIntent);

                // The flag records whether bindService accepted the request, before the connection
                // callback arrives.
                preferencesServiceBound = bindService(preferencesServiceStartIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }

        applySettings();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Trims the typed query before searching, then clears the search view's focus.
     */
    public void searchButtonClicked(View view) {
        try {
            artistQuery = searchView.getQuery().toString().trim();
            startSearch();

            searchView.clearFocus();
        } catch (Exception ex) {
        }
    }

    /**
     * The view argument is not read, so the popup menu calls this with null.
     */
    public void settingsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
        } catch (Exception ex) {
        }
    }
}
