/*
 * Shows a web search for the lyrics of the song playing in the bound MainService, alongside
 * play/pause, previous, next and a seek bar that drive that service. onResume starts and binds the
 * service, and the connection callback stores it and registers this activity as a PlaylistListener
 * so onServiceStopped can close the screen. A Timer created in onCreate posts a tick to the main
 * thread every 200 ms. The tick syncs the play icon, title lines and seek bar, and loads a new
 * search whenever the song id changes. The "theme" value in the shared preferences picks the
 * window background and night mode and is reread on every resume.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;
import app.model.PlaylistListener;

public class ActivityLyrics extends BaseActivity implements PlaylistListener {

    Intent serviceIntent;
    /**
     * Null until onServiceConnected runs. Every call made before then throws, and the surrounding
     * catch blocks swallow it, so buttons and ticks do nothing until the binding completes.
     */
    MainService service;
    /**
     * Set true only in onServiceConnected, and cleared on disconnect or in onDestroy. onResume
     * binds only while it is false, and onDestroy unregisters the listener only while it is true.
     */
    boolean bound = false;

    SharedPreferences settings;

    ImageView playPauseButton;

    TextView artistNameView;
    TextView songNameView;

    SeekBar seekBar;

    Timer timer;
    Handler handler;
    TimerTask updateTask;

    WebView lyricsWebView;

    /**
     * Cached by the tick so the play icon is swapped only when the service state flips.
     * playPauseButtonClicked also reads it, so a click acts on a state up to one tick old.
     */
    boolean playing = false;
    /**
     * Starts at -2 so that the first tick which reads a different id from the service fills the
     * title lines and loads a search.
     */
    long lastSongId = -2;
    /**
     * True while the user's finger is on the seek bar, so the tick does not move the thumb out
     * from under the drag.
     */
    boolean seeking = false;

    /**
     * The loaded address is searchUrl + encodedQuery + searchSuffix, and the suffix is empty here.
     */
    String encodedQuery = "";
    String searchUrl = "https://www.google.com/search?q=";
    String searchSuffix = "";

    /**
     * theme is the value last read from the preferences; lastTheme is the value this activity was
     * built with, and a difference between them triggers recreate().
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Indexed directly by theme, so valid built-in values are 0 and 1.
     */
    int[] backgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2};

    @Override
    public void onServiceStopped(boolean stopService) {
        // The service calls this through the registered PlaylistListener, and the screen closes
        // with it.
        finish();
    }

    /**
     * Pauses when the last tick saw the service playing and plays otherwise; the icon itself
     * changes only on the next tick.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (playing) {
                service.pause();
            }
            else {
                service.play();
            }
        } catch(Exception ex) { }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    public void prevButtonClicked(View v) {
        try {
            service.playPrevious();
        }
        catch (Exception ex) { }
    }

    public void nextButtonClicked(View v) {
        try {
            service.playNext();
        }
        catch (Exception ex) { }
    }

    /**
     * Joins artist and album with a padded bullet; "A" and "B" give "A  •  B". An empty artist
     * blanks the whole line even if an album is present.
     */
    public String formatSubtitle(String artist, String album) {
        if (artist.isEmpty()) return "";
        return artist + "  •  " + album;
    }

    /**
     * Colours both system bars, then sets the background. A theme of 0 or 1 uses that drawable, -1
     * loads the custom wallpaper bitmap for the current orientation and returns early, and any
     * other value, such as 5, falls back to backgrounds[0].
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            int background = backgrounds[0];
            if (theme >= 0 && theme < backgrounds.length) {
                background = backgrounds[theme];
            }
            else if (theme == -1) {
                Bitmap bitmap = WallpaperUtils.getCustomWallpaper(getApplicationContext(), getResources().getConfiguration().orientation);
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                window.setBackgroundDrawable(drawable);
                return;
            }
            window.setBackgroundDrawableResource(background);

        }
        catch (Exception ex) { }
    }

    /**
     * Rereads the stored theme so that a change made on another screen shows on return. Theme 1
     * passes one night-mode value and every other theme passes the other. A value that differs
     * from lastTheme updates lastTheme before recreate(), so the rebuilt activity does not
     * recreate again.
     */
    public void applyTheme() {
        try {

            theme = settings.getInt("theme", 0);

            applyWindowTheme(this);

            if (theme == 1) {
                AppCompatDelegate.setDefaultNightMode(1);

            } else {
                AppCompatDelegate.setDefaultNightMode(2);
            }

            if (lastTheme != theme) {
                lastTheme = theme;
                recreate();
            }

        } catch (Exception ex) { }
    }

    @Override
    public void onResume() {
        try {
            // Each resume that still sees bound as false starts the service in the foreground and
            // binds it. BIND_AUTO_CREATE creates the service if it is not running.
            if (!bound) {
                serviceIntent = new Intent(this, MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ex) { }

        applyTheme();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first walks the WebView's own history and only leaves the screen when there is
            // none. Any failure, such as a missing view, also falls back to leaving.
            if (lyricsWebView.canGoBack()){
                lyricsWebView.goBack();
            }
            else {
                super.onBackPressed();
            }
        }
        catch (Exception ex) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lyrics);

        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", 0);
            theme = settings.getInt("theme", 0);
            // lastTheme matches the stored value from the start, so the applyTheme call in the
            // first onResume does not recreate the activity.
            lastTheme = theme;
        }
        catch (Exception ex) { }

        LinearLayout rootLinearLayout = findViewById(R.id.root);
        LinearLayout linearLayoutHeader = findViewById(R.id.header);

        lyricsWebView = findViewById(R.id.lyrics_web_view);
        ProgressBar loadProgressBar = findViewById(R.id.load_progress_bar);

        lyricsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    service.showToast(getApplicationContext(),
                            getString(R.string.internet_connection_error),
                            Toast.LENGTH_SHORT);
                } catch (Exception ex) { }
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Opens followed links inside this WebView; returning true tells the WebView the
                // host has handled the URL.
                view.loadUrl(url);
                return true;
            }
        });
        lyricsWebView.getSettings().setLoadsImagesAutomatically(true);
        lyricsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        playPauseButton = findViewById(R.id.play_pause);

        artistNameView = (TextView) findViewById(R.id.artist_name);
        songNameView = (TextView) findViewById(R.id.song_name);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        try {
            songNameView.setSelected(true);
            artistNameView.setSelected(true);
        } catch (Exception ex) {
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seeking is cleared before the seek so that the next tick resumes moving the
                // thumb. The progress is read as a fraction of 1000: progress 250 on a duration of
                // 120000 seeks to 30000.
                try {
                    seeking = false;
                    service.seekTo((int) (seekBar.getProgress() * service.getDuration() / 1000L));
                } catch (Exception ex) {
                }
            }
        });

        timer = new Timer();
        handler = new Handler();

        // Runs on the Timer's thread and only posts the work to the main-thread handler created
        // above, because views may only be touched on that thread. Each of the three steps has its
        // own try, so a failure in one does not skip the others.
        updateTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {
                            if (playing != service.isPlaying()) {
                                playing = service.isPlaying();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ex) { }

                        try {
                            // A new song id refreshes the title lines and loads a fresh search;
                            // the subtitle may still blank itself through formatSubtitle.
                            if(lastSongId != service.getCurrentSongId()) {
                                lastSongId = service.getCurrentSongId();
                                artistNameView.setText(formatSubtitle(service.getArtistName(), service.getAlbumName()));
                                songNameView.setText(service.getSongName());

                                // The query is "<artist> <song> lyrics" encoded as UTF-8 for the
                                // URL, so spaces become '+' and symbols become percent escapes.
                                encodedQuery = URLEncoder.encode(service.getArtistName() + " " + service.getSongName() + " lyrics", "utf-8");
                                lyricsWebView.loadUrl(searchUrl + encodedQuery + searchSuffix);
                                // Clears the back stack right after the new search is queued,
                                // which trims the history that onBackPressed steps through.
                                lyricsWebView.clearHistory();

                            }
                        } catch (Exception ex) { }

                        try {
                            if (!seeking) {
                                // Scales the position to the bar's range: position 30000 of
                                // duration 120000 on a bar max of 1000 gives 250. A zero duration
                                // throws and leaves the bar unchanged.
                                long progress = service.getCurrentPosition() * seekBar.getMax() / service.getDuration();
                                seekBar.setProgress((int) progress);
                            }
                        } catch (Exception ex) { }

                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms until onDestroy cancels the timer.
        timer.schedule(updateTask, 100, 200);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The binder must be MainService's LocalBinder; any other binder throws here, and
                // then service stays null and bound stays false.
                MainService.LocalBinder serviceBinder = (MainService.LocalBinder) binder;
                service = serviceBinder.getService();
                bound = true;
                // Registration lets the service reach onServiceStopped on this activity.
                service.registerListener((PlaylistListener)ActivityLyrics.this);
            } catch (Exception ex) {
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes later getIntent calls return the newest intent rather than the one that
            // created the activity.
            setIntent(intent);
        }
        catch (Exception ex) { }
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is unregistered only after a completed connection, because only then is
            // service non-null.
            if (bound) {
                service.unregisterListener(this);
                bound = false;
            }
        } catch (Exception ex) {
        }

        try {
            // Unbinds even when the connection has not been made yet or was lost.
            unbindService(serviceConnection);
        } catch (Exception ex) {
        }

        try {
            // Stops further ticks, so none is queued after the activity is gone.
            timer.cancel();
        } catch (Exception ex) {
        }

        super.onDestroy();
    }
}
