/*
 * Lets the user edit one song's tags and artwork, and runs related actions on that song. On resume
 * the screen starts and binds PreferencesService, whose connection then starts and binds
 * MainService. Once MainService connects, the song id from the intent is looked up and the text
 * fields are filled, and those values become the baseline that hasUnsavedChanges compares against.
 * Saving validates the fields and may first ask MediaStore for write consent; the request code
 * that comes back to onActivityResult picks the follow-up step. Each menu action runs a worker
 * thread that works on a temp copy of the audio file and posts its result to a Handler made on the
 * main thread.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.Album2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.Track;
import app.model.TrackMetadata;

import app.task.AbstractLibraryTask;
import app.task.BitmapFlagTask;
import app.task.DeleteResult;
import app.task.FlagTask;
import app.task.ListTask;
import app.task.LoopTask;
import app.task.RepeatTask;
import app.task.ShuffleSelectionTask;
import app.task.SortSelectionTask;
import app.task.StreamWriteTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Registered as a PlaylistListener with MainService when it binds. The callbacks are put to other
 * uses here: onRepeatChanged reloads the fields, onShuffleChanged closes the screen, and
 * onSortChanged forwards its string to onRemoteAction.
 */
public class ActivityEditTags extends BaseActivity implements PlaylistListener
{
    ///Services and Service variables/////////////
    boolean mainServiceBound = false;
    /**
     * Null until mainServiceConnection connects. Timer polls and toast calls that run before then
     * throw inside their own try blocks.
     */
    MainService mainService;
    PreferencesService preferencesService;
    Intent prefsServiceIntent;
    /**
     * Set from bindService's return value in onResume and again when the connection arrives.
     * onDestroy unbinds only while this is true.
     */
    boolean prefsServiceBound = false;
    Intent mainServiceIntent;

    ///Settings variables///////////////
    SharedPreferences settingsPrefs;
    /**
     * Kept in step with MainService by the timer task every 200 ms; nothing else in this class
     * writes it.
     */
    boolean playbackActive = false;
    /**
     * Starts at -2, so the first timer poll overwrites it with any id the service reports other
     * than -2.
     */
    long currentTrackId = -2;
    //////OnScreen layout///////////
    LinearLayout rootLayout;
    LinearLayout headerLayout;

    EditText songTitle;
    EditText songArtist;
    EditText songAlbum;
    EditText songTrackNumber;
    EditText songYear;
    EditText songGenre;
    EditText songLyrics;
    EditText songComposer;
    EditText songAlbumArtist;
    ImageView albumArt;
    TextView noAlbumArtTxt;

    /**
     * Each *Setting field holds the value last read from my_settings, and the matching current*
     * field holds the value the screen was built with. applyThemeSettings recreates the activity
     * as soon as any pair differs.
     */
    int appFontSetting;
    int currentAppFont;
    int currentTextSize;
    int appTextSizeSetting;
    boolean amoledSetting;

    boolean currentAmoled;
    float dayStartTimeSetting;
    float currentDayStartTime;
    float dayEndTimeSetting;
    float currentDayEndTime;
    String languageSetting;
    String currentLanguage;


    int themeSetting = 0;
    int lightThemeColorSetting = 0;
    int darkThemeColorSetting = 0;
    int currentTheme = 0;
    int currentLightThemeColor = 0;
    int currentDarkThemeColor = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate. A value
     * outside 0..2 makes applyWindowStyle throw inside its try, so the window keeps its default
     * background.
     */
    int backgroundIndex = 0;

    int[] backgroundDrawables = {R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3};


    /**
     * References to the worker threads started by the menu actions; each new run replaces the
     * earlier reference.
     */
    ListTask deleteSavedArtTask;
    ListTask deleteEmbeddedArtTask;
    AbstractLibraryTask restoreTagsTask;
    ShuffleSelectionTask importAlbumArtTask;
    SortSelectionTask loadTagsTask;

    /**
     * Looked up by songId in loadSongFields. The restore, import and delete actions each wrap it
     * in a one-element list for their task.
     */
    Song currentSong;

    /**
     * MediaStore id from the "sent_song_id" extra, or -1 when the extra is missing. A value above
     * 0 is what gates the content-Uri write paths.
     */
    long songId;
    /**
     * Picture that will be saved with the tags; null means no picture. The placeholder drawable
     * shown by loadAlbumArt is never stored here, so it can't be saved by mistake.
     */
    Bitmap currentArtwork = null;
    Timer refreshTimer;
    TimerTask refreshTimerTask;
    Handler uiHandler;
    /**
     * Set when a picked image or a refresh_bitmap action changes the picture. It counts as an
     * unsaved change even when every text field matches its original.
     */
    boolean artworkChanged = false;
    boolean artworkDeleted = false;
    /**
     * Mirrors checkBoxEditFileAlso. When true and songId is 0 or more, okClicked asks for
     * MediaStore write consent before saving into the file itself.
     */
    boolean editFileAlso = true;
    CheckBox checkBoxEditFileAlso;
    /**
     * Holds only the dialog from the latest showLoadingDialog call. dismissLoadingDialog can close
     * that one and no earlier one.
     */
    AlertDialog loadingDialog;
    /**
     * Last state of the "restore in file too" check box. Because it is a field, the next restore
     * dialog opens with the same choice.
     */
    boolean restoreInFileAlso = false;
    ServiceConnection mainServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                // If this cast or addListener throws, the catch swallows it and the code below
                // still runs. loadSongFields then fails inside its own try and leaves the fields
                // empty.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registers this screen for the PlaylistListener callbacks; onDestroy removes it
                // again before unbinding.
                mainService.addListener(ActivityEditTags.this);
            } catch (Exception E)
            {
            }
            // Read at connect time, so an intent delivered later through onNewIntent changes
            // songId only when the service connects again.
            songId = getIntent().getLongExtra("sent_song_id", -1);

            // Needs mainService for findSongById, which is why the fields are filled here and not
            // in onCreate.
            loadSongFields();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // mainService is left as it is, but with the flag false the next onResume binds again
            // and onDestroy skips the unbind.
            mainServiceBound = false;
        }
    };
    /**
     * The two bindings are chained: MainService is started and bound only from this callback,
     * after the preferences service has connected.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception E)
            {
            }
            try
            {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // startForegroundService needs API 26 or later. The service it starts must call
                // startForeground in time, or the platform stops it.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception E)
            {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            prefsServiceBound = false;
        }
    };
    /**
     * Baseline for hasUnsavedChanges, filled by loadSongFields. Until then every field is "", so
     * any typed text counts as a change.
     */
    String originalTitle = "";
    String originalArtist = "";
    String originalAlbum = "";
    String originalTrack = "";
    String originalYear = "";
    String originalGenre = "";
    String originalLyrics = "";
    String originalComposer = "";
    String originalAlbumArtist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        try
        {
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView so the inflated views pick them up. Each current* copy equals its
            // *Setting here, so the first applyThemeSettings call finds no difference and does not
            // recreate the screen.
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = settingsPrefs.getString("language", "system");
            currentLanguage = languageSetting;
            appFontSetting = settingsPrefs.getInt("app_font", 0);
            currentAppFont = appFontSetting;
            appTextSizeSetting = settingsPrefs.getInt("app_text_size", 100);
            currentTextSize = appTextSizeSetting;
            themeSetting = settingsPrefs.getInt("theme", 0);
            currentTheme = themeSetting;
            lightThemeColorSetting = settingsPrefs.getInt("theme_color_light", 0);
            currentLightThemeColor = lightThemeColorSetting;
            darkThemeColorSetting = settingsPrefs.getInt("theme_color_dark", 0);
            currentDarkThemeColor = darkThemeColorSetting;
            dayStartTimeSetting = settingsPrefs.getFloat("day_start_time", 8.0F);
            currentDayStartTime = dayStartTimeSetting;
            dayEndTimeSetting = settingsPrefs.getFloat("day_end_time", 20.0F);
            currentDayEndTime = dayEndTimeSetting;
            amoledSetting = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            currentAmoled = amoledSetting;
            // Returns the index that applyWindowStyle later uses to pick the window background
            // from backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartTimeSetting, dayEndTimeSetting, lightThemeColorSetting, darkThemeColorSetting, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this,appFontSetting);
            MediaUtils.applyTextSizeStyle(this,appTextSizeSetting);
        }catch (Exception e){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        checkBoxEditFileAlso = findViewById(R.id.check_box_edit_file_also);
        songTitle = findViewById(R.id.song_title);
        songArtist = findViewById(R.id.song_artist);
        songAlbum = findViewById(R.id.song_album);
        songTrackNumber = findViewById(R.id.song_track_number);
        songYear = findViewById(R.id.song_year);
        songGenre = findViewById(R.id.song_genre);
        songLyrics = findViewById(R.id.song_lyrics);
        songComposer = findViewById(R.id.song_composer);
        songAlbumArtist = findViewById(R.id.song_album_artist);
        albumArt = findViewById(R.id.album_art);
        noAlbumArtTxt = findViewById(R.id.no_album_art_txt);
        // Keeps editFileAlso in step with the box; loadSongFields later sets the box from the
        // field.
        checkBoxEditFileAlso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                editFileAlso = isChecked;
            }
        });
        refreshTimer = new Timer();
        // Created on the main thread, so runnables posted to it from the Timer thread run on the
        // main thread and can touch the service and the views.
        uiHandler = new Handler();
        refreshTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Before the service binds, mainService is null and this throws; each
                            // of the two reads has its own try so one failure does not skip the
                            // other.
                            if (playbackActive != mainService.isPlaybackActive())
                            {
                                playbackActive = mainService.isPlaybackActive();
                            }
                        } catch (Exception E)
                        {
                        }
                        try
                        {
                            if (currentTrackId != mainService.getCurrentTrackId())
                            {
                                currentTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception E)
                        {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        refreshTimer.schedule(refreshTimerTask, 100, 200);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        try
        {
            // Binding starts only while MainService is not bound, so resuming an already connected
            // screen does not bind again.
            if (!mainServiceBound)
            {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                // The same Intent later serves both startForegroundService and bindService, so
                // both reach the same service class.
                prefsServiceBound = bindService(prefsServiceIntent, prefsServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception E)
        {
        }
        // Runs on every resume, so settings changed on another screen are picked up here, which
        // may recreate this activity.
        applyThemeSettings();
        super.onResume();


    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * The listener is removed before unbinding so the service stops calling back into a destroyed
     * screen. Each unbind call runs only when its service is bound. The timer is cancelled in its
     * own try, so its thread ends even if binding never finished.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if (mainServiceBound)
            {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (prefsServiceBound)
            {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception E)
        {
        }
        try
        {
            refreshTimer.cancel();
        } catch (Exception e)
        {
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed()
    {
        // Sends the system back key through the same unsaved-changes check as the on-screen back
        // button.
        backButtonClicked(null);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // Replaces the stored intent so later getIntent calls see the new extras.
            setIntent(intent);
        } catch (Exception E)
        {
        }
        super.onNewIntent(intent);
    }

    public void applyThemeSettings()
    {
        try
        {
            // Re-reads every setting with the same keys and defaults that onCreate uses.
            themeSetting = settingsPrefs.getInt("theme", 0);
            lightThemeColorSetting = settingsPrefs.getInt("theme_color_light", 0);
            darkThemeColorSetting = settingsPrefs.getInt("theme_color_dark", 0);
            languageSetting = settingsPrefs.getString("language", "system");
            appFontSetting = settingsPrefs.getInt("app_font", 0);
            appTextSizeSetting = settingsPrefs.getInt("app_text_size", 100);
            dayStartTimeSetting = settingsPrefs.getFloat("day_start_time", 8.0F);
            dayEndTimeSetting = settingsPrefs.getFloat("day_end_time", 20.0F);
            amoledSetting = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied on each call whether or not anything changed, so the bar colours and
            // background are set again after every resume.
            applyWindowStyle(this);
            // Float times are compared exactly, e.g. a start time of 8.0 stored again as 8.0
            // causes no recreate, while 8.5 against 8.0 does.
            if (
                    currentTheme != themeSetting ||
                            currentLightThemeColor != lightThemeColorSetting ||
                            currentAppFont != appFontSetting ||
                            !currentLanguage.equals(languageSetting) ||
                            currentDarkThemeColor != darkThemeColorSetting ||
                            currentDayStartTime != dayStartTimeSetting ||
                            currentTextSize != appTextSizeSetting ||
                            currentDayEndTime != dayEndTimeSetting ||
                            currentAmoled != amoledSetting
            )
            {

                currentTheme = themeSetting;
                currentLightThemeColor = lightThemeColorSetting;
                currentDarkThemeColor = darkThemeColorSetting;
                currentDayStartTime = dayStartTimeSetting;
                currentDayEndTime = dayEndTimeSetting;
                currentAmoled = amoledSetting;
                currentAppFont = appFontSetting;
                currentLanguage = languageSetting;
                currentTextSize = appTextSizeSetting;
                // The current* values are updated before recreate so the new instance, which reads
                // the same preferences in onCreate, does not trigger another recreate.
                this.recreate();
            }
        } catch (Exception E)
        {
        }


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // 1240 follows requestWriteAccess, 1242 the image picker, 1243 requestRestoreAccess
            // and 1244 requestEmbeddedDeleteAccess. Any other code, or a result other than
            // RESULT_OK (for example the user declining write consent), does nothing, and the
            // screen stays open with its edits.
            if (requestCode == 1240 && resultCode == RESULT_OK)
            {
                saveTagsToLibrary();
            } else if (requestCode == 1242 && resultCode == RESULT_OK)
            {
                handlePickedImage(data);
            } else if (requestCode == 1243 && resultCode == RESULT_OK)
            {
                restoreTags();
            } else if (requestCode == 1244 && resultCode == RESULT_OK)
            {
                deleteEmbeddedAlbumArt();
            }
        } catch (Exception E)
        {
        }

    }

    private void requestWriteAccess()
    {
        // Builds the external audio content Uri for songId, e.g. id 42 becomes .../audio/media/42.
        // That Uri is the one item the consent request covers.
        Uri uri = ContentUris.withAppendedId(

                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        List<Uri> songUri = new ArrayList<Uri>();
        songUri.add(uri);
        // MediaStore.createWriteRequest exists from API 30. The user's answer comes back to
        // onActivityResult with code 1240, and only RESULT_OK goes on to saveTagsToLibrary.
        PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), songUri);
        try
        {
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1240, null, 0, 0, 0);
        } catch (Exception E)
        {
        }
    }

    private void requestRestoreAccess()
    {
        List<Uri> songUri = new ArrayList<Uri>();
        List<Song> selectedSongs = new ArrayList<Song>();
        selectedSongs.add(currentSong);
        for (int i = 0; i < selectedSongs.size(); i++)
        {
            // Songs with id 0 or below have no MediaStore item to ask about and are left out of
            // the request.
            if (selectedSongs.get(i).getId() > 0)
            {

                Uri uri = ContentUris.withAppendedId(

                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedSongs.get(i).getId());
                songUri.add(uri);
            }
        }
        // With nothing to ask consent for, the restore runs at once. restoreTags only writes into
        // files for ids above 0, so it skips the file step in this case.
        if (songUri.size() > 0)
        {
            PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), songUri);
            try
            {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1243, null, 0, 0, 0);
            } catch (Exception E)
            {
            }

        } else
        {
            restoreTags();
        }

    }

    private void requestEmbeddedDeleteAccess()
    {
        List<Uri> songUri = new ArrayList<Uri>();
        List<Song> selectedSongs = new ArrayList<Song>();
        selectedSongs.add(currentSong);
        for (int i = 0; i < selectedSongs.size(); i++)
        {
            // Same id filter as the restore request: only ids above 0 get a content Uri.
            if (selectedSongs.get(i).getId() > 0)
            {

                Uri uri = ContentUris.withAppendedId(

                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedSongs.get(i).getId());
                songUri.add(uri);
            }
        }
        if (songUri.size() > 0)
        {
            PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), songUri);
            try
            {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1244, null, 0, 0, 0);
            } catch (Exception E)
            {
            }

        } else
        {
            // Runs without a consent request. deleteEmbeddedAlbumArt then counts a song whose id
            // is 0 or below in failedCounter instead of touching its file.
            deleteEmbeddedAlbumArt();
        }

    }

    @Override
    public void onRepeatChanged(boolean repeat)
    {
        // Refills the fields from the song MainService now holds. It also closes the loading
        // dialog that restoreTags and importTags open after asking for a library reload, which no
        // other code in this class closes.
        loadSongFields();
        dismissLoadingDialog();
    }

    @Override
    public void onLoopChanged(boolean loop)
    {
    }

    @Override
    public void onShuffleChanged(boolean shuffle)
    {
        // Closes the editor whenever the service sends this callback, without any unsaved-changes
        // prompt.
        finish();
    }

    @Override
    public void onSortChanged(String sortMode)
    {
        // The string is handled as an action name; onRemoteAction acts only on "refresh_bitmap".
        onRemoteAction(sortMode);
    }

    public void onRemoteAction(String action)
    {
        try
        {
            // A null action throws here and is swallowed. Any string other than "refresh_bitmap"
            // is ignored.
            if (action.equals("refresh_bitmap"))
            {
                // The picture now comes from mainService.getAlbumArt. Marking it changed makes the
                // next save write it and makes back ask for confirmation.
                artworkChanged = true;
                currentArtwork = mainService.getAlbumArt();
                albumArt.setImageBitmap(currentArtwork);
                noAlbumArtTxt.setVisibility(currentArtwork == null ? View.VISIBLE : View.GONE);
            }
        } catch (Exception E)
        {
        }

    }

    public void applyWindowStyle(Activity activity)
    {
        try
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

             // An index outside the array throws here after the bar colours are already set, so
             // only the background step is lost.
             window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e)
        {
        }
    }

    public void dismissLoadingDialog()
    {
        try
        {
            // Uses cancel, so any cancel listener would run; a null field means no loading dialog
            // was ever shown.
            if (loadingDialog != null)
            {
                loadingDialog.cancel();
            }
        } catch (Exception E)
        {
        }
    }

    public void showLoadingDialog()
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            // Not cancelable, so only dismissLoadingDialog closes it; it stays up until
            // onRepeatChanged arrives.
            loadingDialog = alertDialogConfirm.show();
        } catch (Exception E)
        {
        }
    }

    public boolean hasUnsavedChanges()
    {
        // Text is compared untrimmed, so adding a trailing space counts as a change even though
        // saveTagsToLibrary trims it away. Lyrics start as "", so any lyrics text at all counts as
        // a change.
        return (
                !songTitle.getText().toString().equals(originalTitle) ||
                        !songArtist.getText().toString().equals(originalArtist) ||
                        !songAlbum.getText().toString().equals(originalAlbum) ||
                        !songTrackNumber.getText().toString().equals(originalTrack) ||
                        !songYear.getText().toString().equals(originalYear) ||
                        !songGenre.getText().toString().equals(originalGenre) ||
                        !songLyrics.getText().toString().equals(originalLyrics) ||
                        !songComposer.getText().toString().equals(originalComposer) ||
                        !songAlbumArtist.getText().toString().equals(originalAlbumArtist) ||
                        artworkChanged
        );
    }

    public void backButtonClicked(View v)
    {
        try
        {
            // With no changes the screen closes at once and no dialog is shown.
            if (!hasUnsavedChanges())
            {
                finish();
                return;
            }
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_discard_changes, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            // Save runs the full okClicked validation. If a field is rejected, a toast appears and
            // the screen stays open, but this dialog is already gone.
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    okClicked(null);
                }
            });
            // Discard closes the screen without writing anything.
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception E)
        {
        }
    }

    public void okClicked(View v)
    {
        // Every field except lyrics must be non-empty. A failed check shows a toast and keeps the
        // screen open; the toast goes through mainService, so before binding it silently does
        // nothing.
        if (songTitle.getText().toString().isEmpty() ||
                songArtist.getText().toString().isEmpty() ||
                songAlbum.getText().toString().isEmpty() ||
                songTrackNumber.getText().toString().isEmpty() ||
                songYear.getText().toString().isEmpty() ||
                songGenre.getText().toString().isEmpty() ||
                songComposer.getText().toString().isEmpty() ||
                songAlbumArtist.getText().toString().isEmpty())
        {

            try
            {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_field),Toast.LENGTH_SHORT);
            } catch (Exception E)
            {
            }
            return;
        }
        // isDigitsOnly accepts only digits, e.g. "07" passes while "7/12", "-3" or "2.0" are
        // rejected. Empty text is already caught by the check above.
        if (!TextUtils.isDigitsOnly(songTrackNumber.getText().toString()))
        {
            try
            {
                mainService.showToast(getApplicationContext(), getString(R.string.track_number_field_should_be_a_number),Toast.LENGTH_SHORT);
            } catch (Exception E)
            {
            }
            return;
        }
        if (!TextUtils.isDigitsOnly(songYear.getText().toString()))
        {
            try
            {
                mainService.showToast(getApplicationContext(), getString(R.string.year_field_should_be_a_number),Toast.LENGTH_SHORT);
            } catch (Exception E)
            {
            }
            return;
        }
        // With every field valid but nothing changed, OK just closes the screen.
        if (!hasUnsavedChanges())
        {
            finish();
            return;
        } else
        {
            // A negative id (no MediaStore item) or an unticked box saves straight away. Any other
            // case first asks for write consent, and the save then resumes from onActivityResult.
            if (songId < 0 || !editFileAlso)
            {
                saveTagsToLibrary();

            } else
            {
                requestWriteAccess();
            }
        }
    }

    public void cancelClicked(View v)
    {
        finish();
    }

    public void menuButtonClicked(View v)
    {
        try
        {
            PopupMenu popup = new PopupMenu(ActivityEditTags.this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_tags, popup.getMenu());
            popup.show();
            // The listener is attached after show(); this still works because it is only needed
            // once the user taps an item.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try
                    {
                        if (item.getItemId() == R.id.import_tags)
                        {
                            importTagsClicked(null);
                        } else if (item.getItemId() == R.id.restore_tags)
                        {
                            restoreTagsClicked(null);
                        } else if (item.getItemId() == R.id.import_album_art)
                        {
                            importAlbumArtClicked(null);
                        } else if (item.getItemId() == R.id.delete_saved_album_art)
                        {
                            deleteSavedAlbumArtClicked(null);
                        } else if (item.getItemId() == R.id.delete_embedded_album_art)
                        {
                            deleteEmbeddedAlbumArtClicked(null);
                        }
                    } catch (Exception E)
                    {
                    }
                    return true;
                }
            });
        } catch (Exception E)
        {
        }
    }

    public void restoreTagsClicked(View v)
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_restore_tags_2, null);

            CheckBox checkBoxRestoreTagsInFileAlso = dialogConfirm.findViewById(R.id.check_box_restore_tags_in_file_also);
            // The dialog's box starts from the last choice and writes each change back to
            // restoreInFileAlso, which the Yes handler then reads.
            checkBoxRestoreTagsInFileAlso.setChecked(restoreInFileAlso);
            checkBoxRestoreTagsInFileAlso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    restoreInFileAlso = isChecked;
                }
            });

            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // A file restore needs write consent first; a store-only restore runs at once.
                    if (restoreInFileAlso)
                    {
                        requestRestoreAccess();
                    } else
                    {
                        restoreTags();
                    }

                }
            });
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception e)
        {
        }
    }

    public void restoreTags()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_restore_tags_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            // Not cancelable; the posted result runnable closes it when the worker ends.
            AlertDialog customAlertDialog = alertDialog.show();
            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(currentSong);
            Handler operationHandler = new Handler();
            // restoreInFileAlso is passed in when the task is built and read inside as
            // restoreInFile, so changing the box later does not affect a running restore.
            restoreTagsTask = new AbstractLibraryTask(getApplicationContext(),restoreInFileAlso,songs)
            {
                @Override
                public void run()
                {
                    // Both stores are loaded at the start of the run; the original tags supply the
                    // values and the edited list is written back at the end.
                    originalTags = MusicFileStore.readOrgTags(context);
                    editedTags = MusicFileStore.readEditTags(context);
                    boolean success = true;
                    try
                    {
                        String artworkFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        File tempFile;

                        TagOptionSingleton.getInstance().setAndroid(true);
                        for (int i = 0; i < songs.size(); i++)
                        {
                            // Checked once per song, before work starts on it, so a song already
                            // in progress is finished.
                            if (cancelled)
                            {
                                break;
                            }
                            OutputStream outputStream = null, fileOutputStream = null;
                            InputStream in = null, inputStream = null;
                            try
                            {
                                // The file is rewritten only when the user asked for it and the
                                // song has a MediaStore id above 0. Otherwise only the edit store
                                // below is changed.
                                if (restoreInFile && ((Song) songs.get(i)).getId() > 0)
                                {
                                    // The temp copy lives in the app's files dir as
                                    // tmp.<extension>, e.g. tmp.mp3. That name is reused on every
                                    // run, and the extension lets jaudiotagger pick a reader for
                                    // the format.
                                    tempFile = new File(artworkFolderPath + "tmp." + ((Song) songs.get(i)).getFileExtension());
                                    outputStream = new FileOutputStream(tempFile);
                                    Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                    in = context.getContentResolver().openInputStream(songUri);
                                    byte[] buffer = new byte[1024];
                                    int bytesRead;
                                    // The loop copies 1 KB at a time until read returns -1.
                                    // jaudiotagger needs a real File, which the content Uri does
                                    // not provide.
                                    while ((bytesRead = in.read(buffer)) > 0)
                                    {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    in.close();
                                    // Reads the temp copy; getTagOrCreateAndSetDefault creates an
                                    // empty tag when the file has none.
                                    AudioFile audioFile = AudioFileIO.read(tempFile);
                                    Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                    // The original tags are matched by file path here but by id
                                    // further down.
                                    TrackMetadata album = findOriginalTagsByPath(((Song) songs.get(i)).getFilePath());
                                    // With no stored original for this path, the tag is written
                                    // back unchanged, yet the file is still copied over the song.
                                    if (album != null)
                                    {
                                        tag.setField(FieldKey.TITLE, album.getTitle());
                                        tag.setField(FieldKey.ARTIST, album.getArtist());
                                        tag.setField(FieldKey.ALBUM, album.getAlbum());
                                        tag.setField(FieldKey.COMPOSER, album.getComposer());
                                        tag.setField(FieldKey.ALBUM_ARTIST, album.getAlbumArtist());
                                        tag.setField(FieldKey.GENRE, album.getGenre());
                                        tag.setField(FieldKey.TRACK, album.getTrackNumber());
                                        tag.setField(FieldKey.YEAR, album.getYear());
                                    }
                                    audioFile.setTag(tag);
                                    // Writes the changed tag into the temp copy, which is then
                                    // copied back over the song.
                                    AudioFileIO.write(audioFile);

                                    inputStream = new FileInputStream(tempFile);
                                    // "wt" opens the song for writing and truncates it first, so a
                                    // shorter new file leaves no old bytes at its end.
                                    fileOutputStream = context.getContentResolver().openOutputStream(songUri, "wt");
                                    byte[] buff = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buff)) > 0)
                                    {
                                        fileOutputStream.write(buff, 0, len);
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    inputStream.close();
                                }
                            } catch (Exception e)
                            {
                                // Only a failure in the file step clears success; the edit-store
                                // step below swallows its own errors.
                                success = false;
                            } finally
                            {
                                // Runs whether or not the copy threw, closing any of the four
                                // streams left open; closing one already closed does no harm.
                                closeQuietly(outputStream, in, inputStream, fileOutputStream);
                            }
                            try
                            {

                                // The store entry is restored only when the song has both an
                                // original entry and an edited entry with this id.
                                TrackMetadata metadata = findOriginalTagsById(((Song) songs.get(i)).getId());
                                Track track = findEditedTagsById(((Song) songs.get(i)).getId());
                                // The values are copied into the Track returned by
                                // findEditedTagsById; the list saved below is editedTags.
                                if (track != null && metadata != null)
                                {
                                    track.setTitle(metadata.getTitle());
                                    track.setArtist(metadata.getArtist());
                                    track.setAlbum(metadata.getAlbum());
                                    track.setComposer(metadata.getComposer());
                                    track.setAlbumArtist(metadata.getAlbumArtist());
                                    track.setGenre(metadata.getGenre());
                                    track.setTrackNumber(metadata.getTrackNumber());
                                    track.setYear(metadata.getYear());
                                }
                            } catch (Exception E)
                            {
                            }


                        }
                    } catch (Exception E)
                    {
                    }
                    // Written once after the loop, even when the loop stopped early on cancel or
                    // an error.
                    MusicFileStore.writeEditTags(context, editedTags);
                    // Posted to the Handler made on the main thread, so the dialog and toast code
                    // below runs on the UI thread.
                    operationHandler.post(new FlagTask(success)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                customAlertDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            try
                            {
                                // The success toast is shown only when no file step threw; a
                                // store-only restore always counts as success.
                                if (flag)
                                    mainService.showToast(getApplicationContext(), getString(R.string.restored_tags_successfully),Toast.LENGTH_SHORT);
                            } catch (Exception E)
                            {
                            }
                            // Outside any try, so it throws if mainService is null. The loading
                            // dialog shown next stays up until onRepeatChanged.
                            mainService.reloadLibrary();
                            showLoadingDialog();
                        }
                    });
                }
            };
            restoreTagsTask.start();
        } catch (Exception e)
        {
        }
    }

    public void importTagsClicked(View v)
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_import_tags, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    importTags();
                }
            });
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception e)
        {
        }
    }

    /**
     * Re-reads the song's tags from the file and replaces its edit-store entry with them,
     * discarding earlier edits. useJAudioTagger chooses jaudiotagger; otherwise
     * MediaMetadataRetriever is used. useFilePaths or a negative id reads straight from the file
     * path; otherwise the song is read through its MediaStore Uri.
     */
    public void importTags()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_import_tags_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            AlertDialog customAlertDialog = alertDialog.show();
            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(currentSong);
            Handler operationHandler = new Handler();
            // Built on the main thread with the service's tag-library and file-path flags. Those
            // flags are read once here, so changing the settings during a run has no effect.
            loadTagsTask = new SortSelectionTask(getApplicationContext(),songs,mainService.usesTagLibrary(),mainService.isReadTagsFromFilePaths())
            {
                @Override
                public void run()
                {
                    // Collects one Track per song that was read without error; a song that throws
                    // adds nothing.
                    List<Track> eTracks = new ArrayList<Track>();
                    try
                    {
                        String tempFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        OutputStream outputStream = null;
                        InputStream in = null;
                        File tempFile;
                        TagOptionSingleton.getInstance().setAndroid(true);
                        // Cancel is checked before each song, so it takes effect between songs.
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (cancelled)
                            {
                                break;
                            }
                            MediaMetadataRetriever metadataRetriever = null;
                            try
                            {
                                String title = "";
                                String artist = "";
                                String album = "";
                                String composer = "";
                                String albumArtist = "";
                                String genre = "";
                                String year = "";
                                String tracksNumber = "";
                                if (useJAudioTagger)
                                {
                                    if (useFilePaths || ((Song) items.get(i)).getId() < 0)
                                    {
                                        AudioFile audioFile = AudioFileIO.read(new File(((Song) items.get(i)).getFilePath()));
                                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                        title = tag.getFirst(FieldKey.TITLE);
                                        artist = tag.getFirst(FieldKey.ARTIST);
                                        album = tag.getFirst(FieldKey.ALBUM);
                                        composer = tag.getFirst(FieldKey.COMPOSER);
                                        albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                                        genre = tag.getFirst(FieldKey.GENRE);
                                        tracksNumber = tag.getFirst(FieldKey.TRACK);
                                        year = tag.getFirst(FieldKey.YEAR);
                                    } else
                                    {

                                        Uri songUri;
                                        // Uses the same tmp.<extension> path as the restore and
                                        // save tasks, so each run overwrites the previous copy.
                                        tempFile = new File(tempFolderPath + "tmp." + ((Song) items.get(i)).getFileExtension());
                                        outputStream = new FileOutputStream(tempFile);
                                        songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                        in = context.getContentResolver().openInputStream(songUri);
                                        byte[] buffer = new byte[1024];
                                        int bytesRead;
                                        while ((bytesRead = in.read(buffer)) > 0)
                                        {
                                            outputStream.write(buffer, 0, bytesRead);
                                        }
                                        outputStream.flush();
                                        outputStream.close();
                                        in.close();

                                        AudioFile audioFile = AudioFileIO.read(tempFile);
                                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                        title = tag.getFirst(FieldKey.TITLE);
                                        artist = tag.getFirst(FieldKey.ARTIST);
                                        album = tag.getFirst(FieldKey.ALBUM);
                                        composer = tag.getFirst(FieldKey.COMPOSER);
                                        albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                                        genre = tag.getFirst(FieldKey.GENRE);
                                        tracksNumber = tag.getFirst(FieldKey.TRACK);
                                        year = tag.getFirst(FieldKey.YEAR);
                                    }

                                } else
                                {
                                    metadataRetriever = new MediaMetadataRetriever();
                                    // Same choice as above: read by file path when useFilePaths or for a
                                    // negative id, otherwise through the content Uri.
                                    if (useFilePaths || ((Song) items.get(i)).getId() < 0)
                                    {
                                        metadataRetriever.setDataSource(((Song) items.get(i)).getFilePath());
                                    } else
                                    {
                                        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                        metadataRetriever.setDataSource(context, songUri);
                                    }
                                    title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                    artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                    album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                    composer = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                                    albumArtist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                    genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                                    // The track number comes from METADATA_KEY_CD_TRACK_NUMBER,
                                    // which can hold text like "3/12"; the value is stored as
                                    // read.
                                    tracksNumber = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                                    year = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                                    metadataRetriever.close();
                                }
                                // Blank values get defaults: an empty title becomes the file name,
                                // other text fields become the localized "unknown" string, and
                                // track and year become "0". For example, a file with no tags gets
                                // its file name as title and "0" as year.
                                if (title == null || title.trim().isEmpty())
                                {
                                    title = ((Song) items.get(i)).getFileName();
                                }
                                if (artist == null || artist.trim().isEmpty())
                                {
                                    artist = context.getString(R.string.unknown);
                                }
                                if (composer == null || composer.trim().isEmpty())
                                {
                                    composer = context.getString(R.string.unknown);
                                }
                                if (albumArtist == null || albumArtist.trim().isEmpty())
                                {
                                    albumArtist = context.getString(R.string.unknown);
                                }
                                if (album == null || album.trim().isEmpty())
                                {
                                    album = context.getString(R.string.unknown);
                                }
                                if (genre == null || genre.trim().isEmpty())
                                {
                                    genre = context.getString(R.string.unknown);
                                }
                                if (tracksNumber == null || tracksNumber.trim().isEmpty())
                                {
                                    tracksNumber = "0";
                                }
                                if (year == null || year.trim().isEmpty())
                                {
                                    year = "0";
                                }

                                // All values are trimmed. Lyrics are set to "", so an import
                                // discards any stored lyrics.
                                eTracks.add(new Track(((Song) items.get(i)).getId(), title.trim(), artist.trim(), composer.trim(), albumArtist.trim(), album.trim(), tracksNumber.trim(), genre.trim(), year.trim(), ""));
                            } catch (Exception e)
                            {
                            } finally
                            {
                                // Closes the streams and retriever left open by this song; each
                                // resource is closed on its own, so one failure does not stop the
                                // rest.
                                closeQuietly(outputStream, in, metadataRetriever);
                            }
                        }
                    } catch (Exception E)
                    {
                    }

                    try
                    {
                        // Removes the first stored entry for each song id, then appends the fresh
                        // entries. A song whose read failed still has its old entry removed, so it
                        // falls back to library values.
                        ArrayList<Track> editTracks = MusicFileStore.readEditTags(context);
                        for (int i = 0; i < items.size(); i++)
                        {
                            for (int j = 0; j < editTracks.size(); j++)
                            {
                                // Only the first entry with a matching id is removed; a second
                                // duplicate, if present, stays in the list.
                                if (((Song) items.get(i)).getId() == editTracks.get(j).getId())
                                {
                                    editTracks.remove(j);
                                    break;
                                }
                            }
                        }
                        // Fresh entries go to the end of the list, so an imported song's entry
                        // moves from its old position.
                        editTracks.addAll(eTracks);
                        MusicFileStore.writeEditTags(context, editTracks);
                    } catch (Exception E)
                    {
                    }
                    // The flag is always true here, and the success toast is shown even when no
                    // song was read.
                    operationHandler.post(new LoopTask(true)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                customAlertDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            try
                            {
                                mainService.showToast(getApplicationContext(), getString(R.string.imported_tags_successfully),Toast.LENGTH_SHORT);
                            } catch (Exception E)
                            {
                            }
                            mainService.reloadLibrary();
                            showLoadingDialog();
                        }
                    });
                }
            };
            loadTagsTask.start();
        } catch (Exception E)
        {
        }
    }

    public void importAlbumArtClicked(View v)
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_import_album_art, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    importAlbumArt();
                }
            });
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception e)
        {
        }
    }

    public void importAlbumArt()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_import_album_art_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            AlertDialog customAlertDialog = alertDialog.show();
            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(currentSong);
            Handler operationHandler = new Handler();
            // The service's tag-library and album-art-path flags are read once when the task is
            // built.
            importAlbumArtTask = new ShuffleSelectionTask(getApplicationContext(),songs,mainService.isJAudioTagger(),mainService.isReadAlbumArtsFromFilePaths())
            {
                @Override
                public void run()
                {
                    // Counts songs whose picture was written; zero leads to the "embedded album
                    // art not found" toast.
                    int counter = 0;
                    try
                    {
                        String artworkFolderPath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        String tempFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        File artFile;
                        TagOptionSingleton.getInstance().setAndroid(true);
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (cancelled)
                            {
                                break;
                            }
                            MediaMetadataRetriever metadataRetriever = null;
                            try
                            {
                                if (useJAudioTagger)
                                {
                                    // Non-negative ids are read through a temp copy of the content
                                    // Uri. A negative id, or the file-path setting, reads the file
                                    // path directly.
                                    if (!useFilePaths && ((Song) items.get(i)).getId() >= 0)
                                    {
                                        AudioFile audioFile = null;
                                        OutputStream outputStream = null;
                                        InputStream in = null;
                                        try
                                        {
                                            File tempFile;

                                            tempFile = new File(tempFolderPath + "tmp." + ((Song) items.get(i)).getFileExtension());
                                            outputStream = new FileOutputStream(tempFile);
                                            Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                            in = context.getContentResolver().openInputStream(songUri);
                                            byte[] buffer = new byte[1024];
                                            int bytesRead;
                                            while ((bytesRead = in.read(buffer)) > 0)
                                            {
                                                outputStream.write(buffer, 0, bytesRead);
                                            }
                                            outputStream.flush();
                                            outputStream.close();
                                            in.close();
                                            audioFile = AudioFileIO.read(tempFile);
                                            Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                            // getFirstArtwork returns null when the tag has no
                                            // picture; the call then throws, the catch swallows
                                            // it, and counter stays unchanged.
                                            byte[] data = tag.getFirstArtwork().getBinaryData();
                                            if (data != null)
                                            {
                                                try
                                                {

                                                    // Art is kept under song_arts/<id>, e.g.
                                                    // song_arts/42. Any older file is deleted first, and
                                                    // the picture bytes are written exactly as embedded.
                                                    artFile = new File(artworkFolderPath + Long.toString(((Song) items.get(i)).getId()));
                                                    try
                                                    {
                                                        if (artFile.exists())
                                                        {
                                                            artFile.delete();
                                                        }
                                                    } catch (Exception E)
                                                    {
                                                    }
                                                    // try-with-resources closes the stream even if write
                                                    // throws. counter rises only when the write
                                                    // finished.
                                                    try (FileOutputStream fileOutputStream = new FileOutputStream(artFile.getPath()))
                                                    {
                                                        fileOutputStream.write(data);
                                                    }
                                                    counter++;
                                                } catch (Exception E)
                                                {
                                                }
                                            }
                                        } catch (Exception E)
                                        {
                                        } finally
                                        {
                                            closeQuietly(outputStream, in);
                                        }

                                    } else
                                    {
                                        AudioFile audioFile = null;
                                        try
                                        {
                                            audioFile = AudioFileIO.read(new File(((Song) items.get(i)).getFilePath()));
                                            Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                            // Same null-artwork path as the Uri branch: a missing
                                            // picture throws and is swallowed without counting.
                                            byte[] data = tag.getFirstArtwork().getBinaryData();
                                            if (data != null)
                                            {
                                                try
                                                {

                                                    artFile = new File(artworkFolderPath + Long.toString(((Song) items.get(i)).getId()));
                                                    try
                                                    {
                                                        if (artFile.exists())
                                                        {
                                                            artFile.delete();
                                                        }
                                                    } catch (Exception E)
                                                    {
                                                    }
                                                    try (FileOutputStream fileOutputStream = new FileOutputStream(artFile.getPath()))
                                                    {
                                                        fileOutputStream.write(data);
                                                    }
                                                    counter++;
                                                } catch (Exception M)
                                                {
                                                }
                                            }

                                        } catch (Exception M)
                                        {
                                        }
                                    }
                                } else
                                {
                                    metadataRetriever = new MediaMetadataRetriever();
                                    byte[] art;
                                    // Same branch choice as the jaudiotagger path: Uri for a
                                    // non-negative id unless file paths are selected.
                                    if (!useFilePaths && ((Song) items.get(i)).getId() >= 0)
                                    {
                                        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                        metadataRetriever.setDataSource(context, songUri);
                                        art = metadataRetriever.getEmbeddedPicture();
                                        // The retriever is released before the bytes are saved;
                                        // getEmbeddedPicture returns null when the file has no
                                        // picture.
                                        metadataRetriever.release();
                                        if (art != null)
                                        {
                                            try
                                            {
                                                artFile = new File(artworkFolderPath + Long.toString(((Song) items.get(i)).getId()));
                                                try
                                                {
                                                    if (artFile.exists())
                                                    {
                                                        artFile.delete();
                                                    }
                                                } catch (Exception E)
                                                {
                                                }
                                                try (FileOutputStream fileOutputStream = new FileOutputStream(artFile.getPath()))
                                                {
                                                    fileOutputStream.write(art);
                                                }
                                                counter++;
                                            } catch (Exception E)
                                            {
                                            }
                                        }
                                    } else
                                    {
                                        metadataRetriever.setDataSource(((Song) items.get(i)).getFilePath());
                                        art = metadataRetriever.getEmbeddedPicture();
                                        metadataRetriever.release();
                                        if (art != null)
                                        {
                                            try
                                            {
                                                artFile = new File(artworkFolderPath + Long.toString(((Song) items.get(i)).getId()));
                                                try
                                                {
                                                    if (artFile.exists())
                                                    {
                                                        artFile.delete();
                                                    }
                                                } catch (Exception E)
                                                {
                                                }
                                                try (FileOutputStream fileOutputStream = new FileOutputStream(artFile.getPath()))
                                                {
                                                    fileOutputStream.write(art);
                                                }
                                                counter++;
                                            } catch (Exception E)
                                            {
                                            }
                                        }
                                    }
                                }
                            } catch (Exception E)
                            {
                            } finally
                            {
                                closeQuietly(metadataRetriever);
                            }
                        }


                    } catch (Exception E)
                    {
                    }
                    // Turns the count into the success flag passed to RepeatTask, which exposes it
                    // as enabled.
                    boolean im = counter == 0 ? false : true;
                    operationHandler.post(new RepeatTask(im)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                customAlertDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            try
                            {
                                // Picks the toast: success when at least one picture was written,
                                // otherwise "not found", which also covers read errors.
                                if (enabled)
                                {
                                    mainService.showToast(getApplicationContext(), getString(R.string.imported_album_art_successfully),Toast.LENGTH_SHORT);
                                } else
                                {
                                    mainService.showToast(getApplicationContext(), getString(R.string.embedded_album_art_not_found),Toast.LENGTH_SHORT);
                                }
                            } catch (Exception E)
                            {
                            }
                            mainService.refreshNotification();
                        }
                    });
                }
            };
            importAlbumArtTask.start();
        } catch (Exception E)
        {
        }
    }

    public void deleteSavedAlbumArtClicked(View v)
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_delete_saved_album_art, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteSavedAlbumArt();
                }
            });
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception e)
        {
        }
    }

    public void deleteSavedAlbumArt()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_delete_saved_album_arts_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            AlertDialog customAlertDialog = alertDialog.show();
            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(currentSong);
            Handler operationHandler = new Handler();
            // Only the app's own song_arts file is deleted; the audio file is not touched, so no
            // write consent is needed.
            deleteSavedArtTask = new ListTask(getApplicationContext(),songs)
            {
                @Override
                public void run()
                {
                    int trueCounter = 0;
                    int falseCounter = 0;
                    int notFoundCounter = 0;
                    try
                    {
                        String artworkFolderPath = context.getFilesDir().getPath();
                        String cartFolderPath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        File artFile;
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (cancelled)
                            {
                                break;
                            }
                            try
                            {
                                artFile = new File(cartFolderPath + Long.toString(((Song) items.get(i)).getId()));
                                // Counted as deleted whenever the file existed; the boolean from
                                // delete() is not checked.
                                if (artFile.exists())
                                {
                                    artFile.delete();
                                    trueCounter++;
                                } else
                                {
                                    notFoundCounter++;
                                }
                            } catch (Exception e)
                            {
                                // Reached only when building or checking the path throws.
                                falseCounter++;
                            }
                        }
                    } catch (Exception E)
                    {
                    }

                    int finalNotFoundCounter = notFoundCounter;
                    int finalFalseCounter = falseCounter;
                    int finalTrueCounter = trueCounter;
                    operationHandler.post(new DeleteResult(finalTrueCounter, finalFalseCounter, finalNotFoundCounter, 0)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                customAlertDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            // Deleted takes priority over not-found, which takes priority over the
                            // failure message.
                            if (deleted > 0)
                            {
                                mainService.showToastMessage(getString(R.string.deleted_saved_album_art_successfully));
                            } else if (notFound > 0)
                            {
                                mainService.showToastMessage(getString(R.string.saved_album_art_not_found));
                            } else
                            {
                                mainService.showToastMessage(getString(R.string.deleting_saved_album_art_failed));
                            }
                            mainService.refreshNotification();
                        }
                    });
                }
            };
            deleteSavedArtTask.start();
        } catch (Exception E)
        {
        }
    }

    public void deleteEmbeddedAlbumArtClicked(View v)
    {
        try
        {
            final LinearLayout dialogConfirm = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_dialog_confirm_delete_embedded_album_art, null);
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialogConfirm.setView(dialogConfirm);
            alertDialogConfirm.setCancelable(false);
            alertDialogConfirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    requestEmbeddedDeleteAccess();
                }
            });
            alertDialogConfirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogConfirm.show();
        } catch (Exception e)
        {
        }
    }

    public void deleteEmbeddedAlbumArt()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_delete_embedded_album_arts_waiting, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            AlertDialog customAlertDialog = alertDialog.show();

            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(currentSong);
            Handler operationHandler = new Handler();
            // Rewrites the audio file, which is why the caller asks for write consent first for
            // songs with an id above 0.
            deleteEmbeddedArtTask = new ListTask(getApplicationContext(),songs)
            {
                @Override
                public void run()
                {

                    int trueCounter = 0;
                    int falseCounter = 0;
                    int notFoundCounter = 0;
                    // Counts songs whose id is 0 or below; this step writes only through a
                    // MediaStore content Uri.
                    int failedCounter = 0;

                    try
                    {
                        String artworkFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        File tempFile;

                        for (int i = 0; i < items.size(); i++)
                        {
                            if (cancelled)
                            {
                                break;
                            }
                            OutputStream outputStream = null, fileOutputStream = null;
                            InputStream in = null, inputStream = null;
                            try
                            {
                                // Only positive ids have a content Uri to copy from and write back
                                // to.
                                if (((Song) items.get(i)).getId() > 0)
                                {
                                    Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                    tempFile = new File(artworkFolderPath + "tmp." + ((Song) items.get(i)).getFileExtension());
                                    outputStream = new FileOutputStream(tempFile);

                                    in = context.getContentResolver().openInputStream(songUri);
                                    byte[] buffer = new byte[1024];
                                    int bytesRead;
                                    while ((bytesRead = in.read(buffer)) > 0)
                                    {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    in.close();

                                    TagOptionSingleton.getInstance().setAndroid(true);
                                    AudioFile audioFile = AudioFileIO.read(tempFile);
                                    Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                    try
                                    {
                                        // Checks for a cover-art field before deleting. A file
                                        // without one still counts as not found, yet it is copied
                                        // back unchanged.
                                        if (tag.hasField(FieldKey.COVER_ART))
                                        {
                                            tag.deleteArtworkField();
                                            trueCounter++;
                                        } else
                                        {
                                            notFoundCounter++;
                                        }
                                    } catch (Exception e)
                                    {
                                        falseCounter++;
                                    }

                                    // Runs even when the artwork check threw, so the file is
                                    // always written back once it has been read.
                                    audioFile.setTag(tag);
                                    AudioFileIO.write(audioFile);

                                    inputStream = new FileInputStream(tempFile);
                                    // "wt" truncates the song before the smaller rewritten copy is
                                    // streamed in.
                                    fileOutputStream = context.getContentResolver().openOutputStream(songUri, "wt");
                                    byte[] buff = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buff)) > 0)
                                    {
                                        fileOutputStream.write(buff, 0, len);
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    inputStream.close();

                                } else
                                {
                                    // Nothing is read or written for this song.
                                    failedCounter++;
                                }
                            } catch (Exception e)
                            {
                                falseCounter++;
                            } finally
                            {
                                closeQuietly(outputStream, in, inputStream, fileOutputStream);
                            }
                        }
                    } catch (Exception E)
                    {
                    }
                    int finalFalseCounter = falseCounter;
                    int finalNotFoundCounter = notFoundCounter;
                    int finalTrueCounter = trueCounter;
                    int finalFailedCounter = failedCounter;
                    operationHandler.post(new DeleteResult(finalTrueCounter, finalFalseCounter, finalNotFoundCounter, finalFailedCounter)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                customAlertDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            // Order of messages: deleted, not found, no write permission, then the
                            // generic failure.
                            if (deleted > 0)
                            {
                                mainService.showToastMessage(getString(R.string.deleted_embedded_album_art_successfully));
                            } else if (notFound > 0)
                            {
                                mainService.showToastMessage(getString(R.string.embedded_album_art_not_found));
                            } else if (noWritePermission > 0)
                            {
                                mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
                            } else
                            {
                                mainService.showToastMessage(getString(R.string.deleting_embedded_album_art_failed));
                            }
                            mainService.refreshNotification();
                        }
                    });
                }
            };
            deleteEmbeddedArtTask.start();
        } catch (Exception E)
        {
        }
    }

    /**
     * Closes each non-null resource in its own try, so a failing close does not skip the ones
     * after it. Null entries let callers pass streams that were never opened.
     */
    private static void closeQuietly(AutoCloseable... resources)
    {
        for (AutoCloseable resource : resources)
        {
            try
            {
                if (resource != null)
                    resource.close();
            } catch (Exception e)
            {
            }
        }
    }

    public void loadAlbumArt(long songId)
    {
        try
        {
            // Where the art is read from is chosen by three MainService settings: embedded art,
            // jaudiotagger, and file paths.
            currentArtwork = MediaUtils.loadSongArtwork(this, songId, currentSong, mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths());
            // Shows the albumart_2 drawable when there is no art, but currentArtwork stays null,
            // so a save never writes the placeholder.
            albumArt.setImageBitmap(currentArtwork == null ?
                    BitmapFactory.decodeResource(getResources(), R.drawable.albumart_2) :
                    currentArtwork);
            noAlbumArtTxt.setVisibility(currentArtwork == null ? View.VISIBLE : View.GONE);
        } catch (Exception E)
        {
        }
    }

    public void webSearchButtonClicked(View view)
    {
        try
        {
            // Passes the same "sent_song_id" key this screen reads, so the chooser gets the song
            // id it needs.
            Intent i = new Intent(this, ActivityAlbumArtsChooser.class);
            i.putExtra("sent_song_id", songId);
            try
            {
                // REORDER_TO_FRONT brings an existing chooser instance forward instead of starting
                // a second one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception E)
            {
            }
            startActivity(i);
        } catch (Exception E)
        {
        }
    }


    public void editButtonClicked(final View view)
    {
        try
        {
            // The picked image returns to onActivityResult with code 1242.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1242);
        } catch (Exception E)
        {
        }
    }

    public void handlePickedImage(Intent selectedImage)
    {
        // A null result Intent shows the error toast. A non-null Intent with a null Uri makes
        // openInputStream throw below, and that failure is silent.
        if (selectedImage == null)
        {
            try
            {
                mainService.showToast(getApplicationContext(), getString(R.string.error_opening_image),Toast.LENGTH_SHORT);
            } catch (Exception E)
            {
            }
            return;
        }

        try
        {
            // The stream is opened on the main thread but decoded on the worker, which also closes
            // it.
            InputStream stream = getContentResolver().openInputStream(selectedImage.getData());
            LinearLayout dialogWaiting = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_opening_image_waiting, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(ActivityEditTags.this);
            alertBox.setView(dialogWaiting);
            alertBox.setCancelable(false);
            final AlertDialog openingDialog = alertBox.show();

            Handler uiHandler = new Handler();
            // StreamWriteTask is given the stream and an empty string; the overridden run below
            // decodes the image itself.
            StreamWriteTask streamWriteTask = new StreamWriteTask(ActivityEditTags.this.getApplicationContext(), stream, "")
            {
                @Override
                public void run()
                {
                    Bitmap bitmap = null;
                    boolean success = false;
                    try
                    {
                        bitmap = BitmapFactory.decodeStream(stream);
                        // Success is decided before cropping, so a decoded image counts as opened
                        // even if a later step throws. In that case bitmap keeps the last value
                        // that succeeded.
                        success = bitmap != null;
                        // The image is squared and then passed to limitBitmapSize with 512 before
                        // it is shown and later saved.
                        bitmap = MediaUtils.cropToSquare(bitmap);
                        bitmap = MediaUtils.limitBitmapSize(bitmap, 512);

                    } catch (Exception e)
                    {
                    }
                    try
                    {
                        stream.close();
                    } catch (Exception e)
                    {
                    }
                    // BitmapFlagTask carries the flag and the bitmap to the main thread as enabled
                    // and cover.
                    uiHandler.post(new BitmapFlagTask(success,bitmap)
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                openingDialog.cancel();
                            } catch (Exception E)
                            {
                            }

                            // On success the picture becomes the one the next save writes, and it
                            // counts as an unsaved change.
                            if (enabled)
                            {
                                artworkChanged = true;
                                currentArtwork = cover;
                                albumArt.setImageBitmap(currentArtwork);
                                noAlbumArtTxt.setVisibility(currentArtwork == null ? View.VISIBLE : View.GONE);
                            } else
                            {
                                try
                                {
                                    mainService.showToast(getApplicationContext(), getString(R.string.error_opening_image),Toast.LENGTH_SHORT);
                                } catch (Exception E)
                                {
                                }
                            }
                        }
                    });
                }
            };
            streamWriteTask.start();

        } catch (Exception E)
        {
        }
    }

    public void loadSongFields()
    {
        try
        {
            // Returns null for an unknown id; the screen then closes.
            currentSong = mainService.findSongById(songId);
            if(currentSong == null)
            {
                finish();
            }
            originalTitle = currentSong.getTitle();
            originalArtist = currentSong.getArtistNames();
            originalAlbum = currentSong.getAlbum();
            // Track and year are shown as plain ints, e.g. a missing track number stored as 0
            // shows "0", which then passes okClicked's digit check.
            originalTrack = Integer.toString(currentSong.getTrackNumber());
            originalGenre = currentSong.getGenre();
            originalYear = Integer.toString(currentSong.getYear());
            originalComposer = currentSong.getComposer();
            originalAlbumArtist = currentSong.getAlbumArtist();
            // Lyrics always start empty; the Song's lyrics are not loaded into the field.
            originalLyrics = "";

            songTitle.setText(originalTitle);
            songArtist.setText(originalArtist);
            songAlbum.setText(originalAlbum);
            songTrackNumber.setText(originalTrack);
            songYear.setText(originalYear);
            songGenre.setText(originalGenre);
            songLyrics.setText(originalLyrics);
            songComposer.setText(originalComposer);
            songAlbumArtist.setText(originalAlbumArtist);
            // Uses the found song's id, which loadAlbumArt passes to MediaUtils with currentSong.
            loadAlbumArt(currentSong.getId());
            // Sets the box from the field, so after a reload it shows the last choice made on this
            // screen.
            checkBoxEditFileAlso.setChecked(editFileAlso);
        } catch (Exception E)
        {
        }
    }

    public void saveTagsToLibrary()
    {
        try
        {
            LinearLayout dialogProgress = (LinearLayout) LayoutInflater.from(ActivityEditTags.this).inflate(R.layout.layout_edit_tags_waiting, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEditTags.this);
            alertDialog.setView(dialogProgress);
            alertDialog.setCancelable(false);
            AlertDialog customAlertDialog = alertDialog.show();
            // Values are trimmed here, so text that differs only by surrounding spaces is saved in
            // its trimmed form.
            String songTitleS = songTitle.getText().toString().trim();
            String songArtistS = songArtist.getText().toString().trim();
            String songAlbumS = songAlbum.getText().toString().trim();
            String songTrackS = songTrackNumber.getText().toString().trim();
            String songYearS = songYear.getText().toString().trim();
            String songGenreS = songGenre.getText().toString().trim();
            String songLyricsS = songLyrics.getText().toString().trim();
            String songComposerS = songComposer.getText().toString().trim();
            String songAlbumArtistS = songAlbumArtist.getText().toString().trim();

            // The song is looked up again here only for its file path.
            Song song = mainService.findSongById(songId);
            String songPath = song.getFilePath();
            Uri songUri =null;
            // The content Uri exists only for a positive id; SaveTagsTask opens it only in that
            // case and only when editFileAlso is set.
            if(songId > 0)
            {
                songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            }
            // Carries the trimmed fields, the current picture (null for none), the path, the Uri
            // and the song object to the worker.
            Album2 updatedAlbum = new Album2(songTitleS, songAlbumS, songArtistS, songComposerS, songAlbumArtistS, songTrackS, songYearS, songGenreS, songLyricsS, currentArtwork, songPath, songUri, currentSong);
            Handler operationHandler = new Handler();
            // The same Album2 goes in as both album and updatedAlbum. The progress dialog and the
            // Handler travel with the task so SaveTagsDoneTask can close the dialog and finish the
            // screen.
            SaveTagsTask editTagsTask = new SaveTagsTask(ActivityEditTags.this,getApplicationContext(),editFileAlso,updatedAlbum,null,operationHandler,customAlertDialog,updatedAlbum);
            editTagsTask.start();
        } catch (Exception E)
        {
        }
    }
}
