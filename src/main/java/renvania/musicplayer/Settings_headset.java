/*
 * Lets the user choose what a single, double and triple press of the headset button does (action 1
 * plays or pauses, 2 goes to the next song, 3 to the previous song) and whether headset controls
 * are on at all. onStart starts and binds MainService, and the connection callback copies the
 * service's current settings into the fields and value labels. Each chooser dialog sends a new
 * choice back through the matching setter, which updates the field, the label and the service in
 * that order. A Timer posts a poll to the UI thread that watches the service's song id and URI and
 * decodes album art for the current song. Theme preferences choose the background and header
 * images on every resume.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class Settings_headset extends AppCompatActivity {
    /**
     * Bitmap decoded by the poller for the current song; set to null whenever decoding throws.
     */
    Bitmap albumArt;
    /**
     * Indexed by the saved theme number and parallel to headerBackgrounds, so both arrays must
     * keep the same length for a theme index to be valid in each.
     */
    int[] backgroundImages = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    ImageView backImage;
    /**
     * Receives the bound MainService and fills this screen's state from it; bindService in onStart
     * is what makes the system call it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // The cast is kept in its own try so a failure here still lets the rest of the
            // callback run and mark the service as bound.
            try {
                Settings_headset.this.service = ((MainService.LocalBinder) iBinder).getService();
            } catch (Exception e) {
            }

            // Each label is set only for codes 1 to 3; any other code from the service leaves that
            // label's layout text in place.
            try {
                Settings_headset.this.singlePressAction = Settings_headset.this.service
                        .getSinglePressAction();
                Settings_headset.this.doublePressAction = Settings_headset.this.service
                        .getDoublePressAction();
                Settings_headset.this.triplePressAction = Settings_headset.this.service
                        .getTriplePressAction();
                Settings_headset.this.headsetControlsEnabled = Settings_headset.this.service
                        .isHeadsetControlsEnabled();
                Settings_headset.this.headsetControlsCheckBox.setChecked(
                        Settings_headset.this.headsetControlsEnabled);
                if (Settings_headset.this.singlePressAction == 1) {
                    Settings_headset.this.singlePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.play_pause));
                } else if (Settings_headset.this.singlePressAction == 2) {
                    Settings_headset.this.singlePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.next_song));
                } else if (Settings_headset.this.singlePressAction == 3) {
                    Settings_headset.this.singlePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.previous_song));
                }

                if (Settings_headset.this.doublePressAction == 1) {
                    Settings_headset.this.doublePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.play_pause));
                } else if (Settings_headset.this.doublePressAction == 2) {
                    Settings_headset.this.doublePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.next_song));
                } else if (Settings_headset.this.doublePressAction == 3) {
                    Settings_headset.this.doublePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.previous_song));
                }

                if (Settings_headset.this.triplePressAction == 1) {
                    Settings_headset.this.triplePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.play_pause));
                } else if (Settings_headset.this.triplePressAction == 2) {
                    Settings_headset.this.triplePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.next_song));
                } else if (Settings_headset.this.triplePressAction == 3) {
                    Settings_headset.this.triplePressValueText
                            .setText(Settings_headset.this.getResources()
                                             .getString(R.string.previous_song));
                }
            } catch (Exception e) {
            }

            // Set after both try blocks, so the poller starts reading the service even if loading
            // the settings above failed.
            Settings_headset.this.serviceBound = true;
        }

        // The system calls this only when the connection is lost unexpectedly, not after
        // unbindService, which is why onStop clears serviceBound itself.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Settings_headset.this.serviceBound = false;
        }
    };
    /**
     * True between a successful connection and an unbind or lost connection; the poller reads the
     * service only while this is true.
     */
    boolean serviceBound = false;
    /**
     * Records that bindService was called, so onStop unbinds only a connection this activity
     * actually requested.
     */
    private boolean bindRequested = false;
    ScrollView scrollView;
    TextView singlePressText;
    LinearLayout rootLayout;
    TextView triplePressValueText;
    /**
     * Press action codes start at 1, 2 and 3 for single, double and triple, and are replaced by
     * the service's values once it connects.
     */
    int triplePressAction = 3;
    Handler handler;
    boolean artLoaded = false;
    TextView singlePressValueText;
    TextView headsetControlsText;
    int theme = 0;
    boolean keepScreenOn = false;
    int mode = 0;
    TextView triplePressText;
    Uri currentUri;
    boolean headsetControlsEnabled = true;
    int doublePressAction = 2;
    TextView doublePressValueText;
    Intent serviceIntent;
    TextView doublePressText;
    LinearLayout headerLayout;
    CheckBox headsetControlsCheckBox;
    MainService service;
    Timer timer;
    TimerTask artTask;
    /**
     * -1 together with the placeholder URI in currentUri makes the first poll see a change
     * whenever the service reports a real song id or URI.
     */
    long lastSongId = -1L;
    Typeface typeface;
    /**
     * Header drawable for each theme index, matched position by position with backgroundImages.
     */
    int[] headerBackgrounds = {R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};
    TextView headerText;
    SharedPreferences themePrefs;
    int singlePressAction = 1;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;

    /**
     * Updates the stored code, shows its text and passes it to the service; for example n = 2
     * shows the next-song string and sends 2.
     */
    public void setSinglePressAction(int n) {
        try {
            this.singlePressAction = n;
            if (this.singlePressAction == 1) {
                this.singlePressValueText.setText(
                        this.getResources().getString(R.string.play_pause));
            } else if (this.singlePressAction == 2) {
                this.singlePressValueText.setText(
                        this.getResources().getString(R.string.next_song));
            } else if (this.singlePressAction == 3) {
                this.singlePressValueText.setText(
                        this.getResources().getString(R.string.previous_song));
            }
            // Runs after the label update, so if the service is not yet bound the label still
            // changes before the call throws and the exception is swallowed.
            this.service.setSinglePressAction(this.singlePressAction);
        } catch (Exception e) {
        }

    }

    public void backClicked(View view) {
        this.finish();
    }

    /**
     * Same flow as setSinglePressAction for the double press: the field, then the label for codes
     * 1 to 3, then the service.
     */
    public void setDoublePressAction(int n) {
        try {
            this.doublePressAction = n;
            if (this.doublePressAction == 1) {
                this.doublePressValueText.setText(
                        this.getResources().getString(R.string.play_pause));
            } else if (this.doublePressAction == 2) {
                this.doublePressValueText.setText(
                        this.getResources().getString(R.string.next_song));
            } else if (this.doublePressAction == 3) {
                this.doublePressValueText.setText(
                        this.getResources().getString(R.string.previous_song));
            }
            this.service.setDoublePressAction(this.doublePressAction);
        } catch (Exception e) {
        }

    }

    /**
     * Same flow as setSinglePressAction for the triple press; a code outside 1 to 3 is still
     * stored and sent but leaves the label unchanged.
     */
    public void setTriplePressAction(int n) {
        try {
            this.triplePressAction = n;
            if (this.triplePressAction == 1) {
                this.triplePressValueText.setText(this.getResources().getString(R.string.play_pause));
            } else if (this.triplePressAction == 2) {
                this.triplePressValueText.setText(
                        this.getResources().getString(R.string.next_song));
            } else if (this.triplePressAction == 3) {
                this.triplePressValueText.setText(
                        this.getResources().getString(R.string.previous_song));
            }
            this.service.setTriplePressAction(this.triplePressAction);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the theme number from "themesettings" (default 0) and selects the background and
     * header images for it.
     */
    public void applyTheme() {
        try {
            this.theme = this.themePrefs.getInt("theme", 0);
            // Themes 0 to 2 index both drawable arrays directly, so theme 1 uses z_bk_2 with
            // z_h_2.
            if (this.theme >= 0 && this.theme < this.backgroundImages.length) {
                this.backImage.setImageResource(this.backgroundImages[this.theme]);
                this.headerLayout.setBackgroundResource(this.headerBackgrounds[this.theme]);
            } else if (this.theme == -1) {
                // Theme -1 means a user-chosen wallpaper stored on external storage
                File file = new File(Environment.getExternalStorageDirectory()
                                             .toString() + "/.poweraudio/customwall.png");
                // When the custom wallpaper file is absent, neither the background nor the header
                // is changed, so they keep whatever they showed before.
                if (file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.backImage.setImageDrawable(new BitmapDrawable(bmp));
                    this.headerLayout.setBackgroundResource(this.headerBackgrounds[0]);
                }
            } else {
                // Any other value, such as 5 or -2, falls back to the first background and header.
                this.backImage.setImageResource(this.backgroundImages[0]);
                this.headerLayout.setBackgroundResource(this.headerBackgrounds[0]);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancelling the timer stops its background thread from posting more polls to the handler
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        try {
            this.timer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Sets up the views, preferences, fonts and the album-art poller; the service is bound later
     * in onStart, so the service fields stay unset here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_headset);
        try {
            // Placeholder URI meaning "no song loaded yet"
            this.currentUri = Uri.parse("one://one");
        } catch (Exception e) {
        }
        this.rootLayout = (LinearLayout) findViewById(R.id.root);
        this.headerLayout = (LinearLayout) findViewById(R.id.header);
        this.backImage = (ImageView) findViewById(R.id.back_img);
        this.headerText = (TextView) findViewById(R.id.headertxt);
        this.scrollView = (ScrollView) findViewById(R.id.scrollview);
        try {
            // Mode 0 is Context.MODE_PRIVATE; the theme and general settings are kept in two
            // separate preference files.
            this.themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            this.settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            this.settingsEditor = this.settingsPrefs.edit();
            this.keepScreenOn = this.settingsPrefs.getBoolean("keepscreenon", false);
        } catch (Exception e) {
        }
        try {
            // With "keepscreenon" saved as true, the window flag keeps the display awake while
            // this screen is visible.
            if (this.keepScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }
        try {
            this.headsetControlsText = (TextView) findViewById(R.id.headsetcontrolstxt);
            this.singlePressText = (TextView) findViewById(R.id.singlepresstxt);
            this.singlePressValueText = (TextView) findViewById(R.id.singlepresstxt2);
            this.doublePressText = (TextView) findViewById(R.id.doublepresstxt);
            this.doublePressValueText = (TextView) findViewById(R.id.doublepresstxt2);
            this.triplePressText = (TextView) findViewById(R.id.triplepresstxt);
            this.triplePressValueText = (TextView) findViewById(R.id.triplepresstxt2);
            this.headsetControlsCheckBox = (CheckBox) findViewById(R.id.headsetcontrolscheckbox);
            // Loads the bundled font once and applies it to the header and all six press labels; a
            // missing asset throws and skips the rest of this block.
            this.typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            this.headerText.setTypeface(this.typeface);
            this.headsetControlsText.setTypeface(this.typeface);
            this.singlePressText.setTypeface(this.typeface);
            this.singlePressValueText.setTypeface(this.typeface);
            this.doublePressText.setTypeface(this.typeface);
            this.doublePressValueText.setTypeface(this.typeface);
            this.triplePressText.setTypeface(this.typeface);
            this.triplePressValueText.setTypeface(this.typeface);
        } catch (Exception e) {
        }
        // The Handler is created on the main thread, so Runnables posted from the Timer's
        // background thread run on the UI thread.
        this.timer = new Timer();
        this.handler = new Handler();
        // Polls the service every 100 ms and reloads the album art when the song changes
        this.artTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask only posts work to the handler, so the service and views are read
                // on the UI thread.
                Settings_headset.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Until the connection callback has run, service may be null, so each poll
                        // does nothing until then.
                        if (Settings_headset.this.serviceBound) {
                            try {
                                // A change in either the song id or the URI string triggers a
                                // reload; for example id 7 to 8 with the same URI still reloads
                                // the art.
                                if (Settings_headset.this.lastSongId != Settings_headset.this.service
                                        .getLastSongId() || !Settings_headset.this.currentUri
                                        .toString().equals(Settings_headset.this.service
                                                                   .getCurrentUri().toString())) {
                                    Settings_headset.this.artLoaded = false;
                                    Settings_headset.this.lastSongId = Settings_headset.this.service
                                            .getLastSongId();
                                    Settings_headset.this.currentUri = Settings_headset.this.service
                                            .getCurrentUri();
                                    // A real URI is read by scheme; the placeholder instead loads
                                    // art for the service's default album id.
                                    if (!Settings_headset.this.currentUri.toString().equals("one://one")) {
                                        InputStream in;
                                        BitmapFactory.Options options;
                                        if (Settings_headset.this.currentUri.getScheme().equals("content")) {
                                            Uri sArtworkUri = Uri.parse(
                                                    "content://media/external/audio/albumart");
                                            ContentResolver res = Settings_headset.this
                                                    .getContentResolver();
                                            options = new BitmapFactory.Options();
                                            // A sample size of 1 decodes the image at full
                                            // resolution.
                                            options.inSampleSize = 1;
                                            Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                                                                 Settings_headset.this.service
                                                                                         .getAlbumId());

                                            try {
                                                in = res.openInputStream(uri);
                                                Settings_headset.this.albumArt = BitmapFactory
                                                        .decodeStream(in, null, options);
                                                in.close();
                                            } catch (Exception e) {
                                                Settings_headset.this.albumArt = null;
                                            }
                                        } else if (Settings_headset.this.currentUri.getScheme().equals("file")) {
                                            // For "file" URIs the picture embedded in the audio
                                            // file is read through MediaMetadataRetriever using
                                            // the URI's path.
                                            options = new BitmapFactory.Options();
                                            options.inSampleSize = 1;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                                            try {
                                                mmr.setDataSource(Settings_headset.this.currentUri.getPath());
                                            } catch (Exception e) {
                                            }

                                            byte[] embeddedPicture;
                                            // The finally block releases the retriever's resources
                                            // whether or not reading the picture throws.
                                            try {
                                                embeddedPicture = mmr.getEmbeddedPicture();
                                            } finally {
                                                mmr.release();
                                            }

                                            // A file with no embedded picture yields null here, so
                                            // reading its length throws and the catch sets
                                            // albumArt to null.
                                            try {
                                                Settings_headset.this.albumArt = BitmapFactory
                                                        .decodeByteArray(embeddedPicture, 0, embeddedPicture.length,
                                                                         options);
                                            } catch (Exception e) {
                                                Settings_headset.this.albumArt = null;
                                            }
                                        }
                                    } else {
                                        // Builds the media store album art URI from
                                        // getDefaultAlbumId and decodes it at full size.
                                        Uri artworkUri = Uri
                                                .parse("content://media/external/audio/albumart");
                                        ContentResolver resolver = Settings_headset.this
                                                .getContentResolver();
                                        BitmapFactory.Options artOptions = new BitmapFactory.Options();
                                        artOptions.inSampleSize = 1;
                                        Uri artUri = ContentUris.withAppendedId(artworkUri,
                                                                                Settings_headset.this.service
                                                                                        .getDefaultAlbumId());

                                        try {
                                            InputStream artStream = resolver.openInputStream(artUri);
                                            Settings_headset.this.albumArt = BitmapFactory
                                                    .decodeStream(artStream, null, artOptions);
                                            artStream.close();
                                        } catch (Exception e) {
                                            Settings_headset.this.albumArt = null;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });
            }
        };
        // The first run has no delay, so the poll starts as soon as onCreate finishes and then
        // repeats on the fixed period.
        this.timer.schedule(this.artTask, 0L, 100L);
    }


    /**
     * Shows a radio-button dialog for the double-press action, with buttons 0, 1 and 2 standing
     * for codes 1, 2 and 3.
     */
    public void onDoublePressClicked(View view) {
        try {
            LayoutInflater factory = LayoutInflater.from(this);
            final RadioGroup textEntryView = (RadioGroup) factory.inflate(R.layout.headsetcontrolschooser, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.double_press));
            builder.setView(textEntryView);
            final AlertDialog dialog = builder.show();

            // The current choice is checked before the listener is attached, so this programmatic
            // check does not fire the listener and close the dialog straight away.
            try {
                if (this.doublePressAction == 1) {
                    ((RadioButton) textEntryView
                            .getChildAt(0)).setChecked(true);
                } else if (this.doublePressAction == 2) {
                    ((RadioButton) textEntryView
                            .getChildAt(1)).setChecked(true);
                } else if (this.doublePressAction == 3) {
                    ((RadioButton) textEntryView
                            .getChildAt(2)).setChecked(true);
                }
            } catch (Exception e) {
            }

            // Maps the chosen button id to an action code, for example R.id.nextsong to 2, and
            // applies it through setDoublePressAction.
            textEntryView.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup,
                                                     int i) {
                            try {
                                if (i == R.id.playpause) {
                                    Settings_headset.this.setDoublePressAction(1);
                                } else if (i == R.id.nextsong) {
                                    Settings_headset.this.setDoublePressAction(2);
                                } else if (i == R.id.previoussong) {
                                    Settings_headset.this.setDoublePressAction(3);
                                }
                                // Closes the dialog after any change in selection, so one tap both
                                // picks and dismisses.
                                dialog.cancel();
                            } catch (Exception e) {
                            }

                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * Toggles the stored flag, mirrors it in the checkbox and sends the new value to the service,
     * so the checkbox follows the field rather than its own click state.
     */
    public void onHeadsetControlsClicked(View view) {
        try {
            this.headsetControlsEnabled = !this.headsetControlsEnabled;
            this.headsetControlsCheckBox.setChecked(this.headsetControlsEnabled);
            this.service.setHeadsetControlsEnabled(this.headsetControlsEnabled);
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Passing 0 for both animations turns off the transition animation when leaving this
            // screen.
            this.overridePendingTransition(0, 0);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        // Runs on every resume, so a theme changed on another screen shows up when the user comes
        // back here.
        this.applyTheme();
        super.onResume();
    }

    /**
     * Same dialog flow as onDoublePressClicked, but titled for a single press and applying the
     * choice through setSinglePressAction.
     */
    public void onSinglePressClicked(View view) {
        try {
            LayoutInflater factory = LayoutInflater.from(this);
            final RadioGroup textEntryView = (RadioGroup) factory.inflate(R.layout.headsetcontrolschooser, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.single_press));
            builder.setView(textEntryView);
            final AlertDialog dialog = builder.show();

            try {
                if (this.singlePressAction == 1) {
                    ((RadioButton) textEntryView
                            .getChildAt(0)).setChecked(true);
                } else if (this.singlePressAction == 2) {
                    ((RadioButton) textEntryView
                            .getChildAt(1)).setChecked(true);
                } else if (this.singlePressAction == 3) {
                    ((RadioButton) textEntryView
                            .getChildAt(2)).setChecked(true);
                }
            } catch (Exception e) {
            }

            textEntryView.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup,
                                                     int i) {
                            try {
                                if (i == R.id.playpause) {
                                    Settings_headset.this.setSinglePressAction(1);
                                } else if (i == R.id.nextsong) {
                                    Settings_headset.this.setSinglePressAction(2);
                                } else if (i == R.id.previoussong) {
                                    Settings_headset.this.setSinglePressAction(3);
                                }
                                dialog.cancel();
                            } catch (Exception e) {
                            }

                        }
                    });
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            this.serviceIntent = new Intent(this, MainService.class);
            // From API 26 a started service must be launched with startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(this.serviceIntent);
            } else {
                this.startService(this.serviceIntent);
            }

            // Binding is skipped while already bound; BIND_AUTO_CREATE creates the service if it
            // is not running.
            if (!this.serviceBound) {
                this.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                this.bindRequested = true;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Undoes only a bind this activity requested and clears both flags, so the next onStart binds
     * again.
     */
    @Override
    public void onStop() {
        try {
            if (this.bindRequested) {
                this.bindRequested = false;
                this.unbindService(this.serviceConnection);
                // Cleared here because unbindService does not call onServiceDisconnected, and the
                // poller must stop reading the service.
                this.serviceBound = false;
            }
        } catch (Exception e) {
        }

        super.onStop();
    }

    /**
     * Same dialog flow as onDoublePressClicked, but titled for a triple press and applying the
     * choice through setTriplePressAction.
     */
    public void onTriplePressClicked(View view) {
        try {
            LayoutInflater factory = LayoutInflater.from(this);
            final RadioGroup textEntryView = (RadioGroup) factory.inflate(R.layout.headsetcontrolschooser, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.triple_press));
            builder.setView(textEntryView);
            final AlertDialog dialog = builder.show();

            try {
                if (this.triplePressAction == 1) {
                    ((RadioButton) textEntryView
                            .getChildAt(0)).setChecked(true);
                } else if (this.triplePressAction == 2) {
                    ((RadioButton) textEntryView
                            .getChildAt(1)).setChecked(true);
                } else if (this.triplePressAction == 3) {
                    ((RadioButton) textEntryView
                            .getChildAt(2)).setChecked(true);
                }
            } catch (Exception e) {
            }

            // Button ids map to codes 1 to 3 as in the other choosers; the dialog is cancelled
            // after the change is applied.
            textEntryView.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup,
                                                     int i) {
                            try {
                                if (i == R.id.playpause) {
                                    Settings_headset.this.setTriplePressAction(1);
                                } else if (i == R.id.nextsong) {
                                    Settings_headset.this.setTriplePressAction(2);
                                } else if (i == R.id.previoussong) {
                                    Settings_headset.this.setTriplePressAction(3);
                                }

                                dialog.cancel();
                            } catch (Exception e) {
                            }

                        }
                    });
        } catch (Exception e) {
        }

    }
}
