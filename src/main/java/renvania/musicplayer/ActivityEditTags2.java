/*
 * Lets the user type a new value for one tag field and applies it to a set of tracks, optionally
 * rewriting the audio files as well. Start-up is chained: onResume binds the preferences service,
 * that connection binds the main service, and the main connection reads the intent extras and
 * fills the form from the main service's tracks to edit. On OK the text is checked, then
 * applyTagEdits runs either directly or, after a write-access request, from onActivityResult.
 * applyTagEdits runs a MetadataRenameTask that edits each file through a temporary copy, rewrites
 * the cached edit-tags list, and then hands the rename to the main service and closes the screen.
 * Display settings are read in onCreate and compared again on every resume, and the activity is
 * recreated when any of them changed.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.Track;

import app.task.BooleanStateRunnable;
import app.task.MetadataRenameTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Screen that renames one tag field (artist, album, genre, composer, album artist or year) on
 * every track the opener handed to the main service with setTracksToEdit. It binds the
 * preferences service first, then the main service, and only fills its fields once the main
 * service is connected.
 */
public class ActivityEditTags2 extends BaseActivity implements PlaylistListener {
    Intent mainServiceIntent,preferencesServiceIntent;
    MainService mainService;
    PreferencesService preferencesService;
    boolean mainBound = false;
    boolean preferencesBound = false;
    // last values polled from the main service
    boolean cachedPlaying = false;
    /**
     * Starts at -2, so the first poll that reads a different id from the main service stores it
     * here.
     */
    long cachedTrackId = -2;

    /**
     * One of rename_artist, rename_album, rename_genre, rename_composer, rename_album_artist or
     * rename_year; populateFields and the rename task branch on these exact strings.
     */
    String editCommand;
    /**
     * The field's current value from the intent; it is the edit box's starting text and the
     * baseline for hasUnsavedChanges.
     */
    String oldText;
    /**
     * Raw list whose items are cast to Song wherever they are read; it is filled only in
     * populateFields.
     */
    ArrayList tracks;
    EditText editText;
    /**
     * Progress label inside the waiting dialog; it stays null until applyTagEdits inflates that
     * dialog, and setWaitingMessage checks for that.
     */
    TextView statusText;
    CheckBox alsoEditFileCheckBox;
    /**
     * Starts true and is kept in step with the checkbox by its listener; when false, only the
     * cached tag list is updated and no file is written.
     */
    boolean editFileAlso = true;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    Timer pollTimer;
    Handler uiHandler;
    TimerTask pollTask;

    /**
     * applyWindowColors picks one of these three backgrounds by backgroundIndex, which
     * MediaUtils.applyAutoTheme returns in onCreate.
     */
    int[] backgroundDrawables =
            {
                    R.drawable.z_bk_1,
                    R.drawable.z_bk_2,
                    R.drawable.z_bk_3
            };

    boolean appliedUseAmoledInDayNight;
    float appliedDayEndTime;
    SharedPreferences settings;
    String appliedLanguage;
    String language;
    int appliedAppFont;
    int appFont;
    int appliedAppTextSize;
    int appTextSize;
    /**
     * Called on every resume: it reloads the display settings, reapplies the window colours, and
     * recreates the activity only if a setting differs from the value applied at creation. For
     * example, if app_text_size went from 100 to 120 while the screen was in the background, the
     * applied size is updated to 120 and recreate() rebuilds the screen at the new size.
     */
    public void applySettings()
    {
        try {
            theme = settings.getInt("theme",0);
            themeColorLight = settings.getInt("theme_color_light",0);
            themeColorDark = settings.getInt("theme_color_dark",0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size",100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowColors(this);

            // appliedLanguage is set in onCreate; before that it is null, and the equals call
            // would throw into the empty catch.
            if(appliedTheme != theme || appliedThemeColorLight != themeColorLight
                    || appliedAppFont != appFont || !appliedLanguage.equals(language)
                    ||appliedThemeColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize
                    || appliedDayEndTime != dayEndTime || appliedUseAmoledInDayNight != useAmoledInDayNight)
            {
                // The applied values are updated before recreate() so that the next comparison
                // matches and the recreated screen does not recreate again.
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoledInDayNight = useAmoledInDayNight;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate();
            }
        }
        catch (Exception ex){}
    }

    int appliedTheme = 0;
    int theme = 0;

    int backgroundIndex = 0;
    int appliedThemeColorLight = 0;
    int themeColorLight = 0;
    int appliedThemeColorDark = 0;
    int themeColorDark = 0;
    float dayStartTime;
    float dayEndTime;
    float appliedDayStartTime;
    boolean useAmoledInDayNight;

    ServiceConnection mainConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {

            try {
                // The cast assumes the binder is MainService's LocalBinder; if it fails, the catch
                // leaves mainBound false, yet the code below still runs.
                MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;
                mainService = localBinder.getService();
                mainBound = true;
                // Registers this screen for playlist callbacks such as onShuffleChanged; onDestroy
                // removes it again.
                mainService.addListener(ActivityEditTags2.this);
            }catch (Exception ex){

            }

            // The extras are read here, not in onCreate, because populateFields needs
            // mainService.getTracksToEdit(). They come from the latest intent passed to setIntent.
            editCommand = getIntent().getStringExtra("edit_tags_command");
            oldText = getIntent().getStringExtra("old_text");
            // Runs on every connection, so a rebind resets the edit box to oldText and reloads the
            // track list.
            populateFields();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainBound = false;
        }
    };

    /**
     * First link of the bind chain: the main service is started and bound only after this
     * connection succeeds, so populateFields cannot run before the preferences service is
     * connected.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = localBinder.getService();
                preferencesBound = true;
            }catch (Exception ex){}

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // startForegroundService is called before binding so the service keeps running
                // when this screen unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainConnection, BIND_AUTO_CREATE);
            }catch (Exception ex){}
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            preferencesBound = false;
        }
    };

    /**
     * Builds a content URI for each track whose media-store id is positive and asks the system for
     * write access to all of them at once. With two tracks of ids 12 and 0, only the URI for id 12
     * is requested. If no track qualifies, applyTagEdits runs at once with no prompt.
     */
    private void requestWritePermission()
    {
        List<Uri> uris = new ArrayList<>();
        // ask the user for write access to every affected track known to the media store

        for(int i = 0; i < tracks.size(); i++)
        {
            if(((Song) tracks.get(i)).getId() > 0) {

                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        ((Song) tracks.get(i)).getId());

                uris.add(contentUri);
            }
        }
        if(uris.size() > 0) {
            // MediaStore.createWriteRequest returns a PendingIntent for a system dialog; the
            // user's answer comes back through onActivityResult under request code 1240.
            PendingIntent editPendingIntent = MediaStore.createWriteRequest(getContentResolver(), uris);
            try {

                startIntentSenderForResult(editPendingIntent.getIntentSender(),
                        1240, null, 0, 0, 0);
            }
            catch (Exception ex){

            }
            // Returns here whether or not the request could be launched; in that path the edits
            // run only from onActivityResult.
            return;
        }
        applyTagEdits();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1240 is the request code used in requestWritePermission; any other result passes through
        // without edits.
        if (requestCode == 1240) {
            // The edits run only if the user granted access; if access is refused, the screen
            // stays open unchanged.
            if (resultCode == RESULT_OK) {
                try {
                    applyTagEdits();

                } catch (Exception ex) {

                }
            }
        }
    }
    /**
     * Closes each non-null stream and ignores any close failure, so one failing stream does not
     * stop the others from closing.
     */
    private static void closeQuietly(Closeable... streams)
    {
        for (Closeable c : streams) {
            try {
                if (c != null)
                    c.close();
            } catch (Exception ex) {}
        }
    }
    /**
     * Compares the untrimmed box text with oldText, so trailing spaces alone count as a change. If
     * oldText is null, equals returns false and this reports a change.
     */
    public boolean hasUnsavedChanges()
    {
        return !editText.getText().toString().equals(oldText);
    }
    /**
     * Shows a non-cancelable progress dialog and starts a MetadataRenameTask whose run method
     * edits each track, updates the cache, and then posts the final UI steps back through handler.
     */
    public void applyTagEdits() {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout)
                    li.inflate(R.layout.layout_edit_tags_waiting, null);

            // Kept in a field so setWaitingMessage can update this dialog's text from the task's
            // posted runnables.
            statusText = layout.findViewById(R.id.txt1);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);

            dialog.setCancelable(false);

            final AlertDialog alert = dialog.show();
            // Created here on the UI thread, so runnables posted to it from the task run on that
            // thread and may touch views.
            final Handler handler = new Handler();
            MetadataRenameTask t = new MetadataRenameTask(getApplicationContext(),
                    editFileAlso, null,
                    editCommand, oldText,
                    editText.getText().toString().trim(),
                    tracks, mainService.isSplitArtists()) {
                public void run() {
                    boolean success = true;
                    try {
                        // All tracks share one temporary file in this folder, named tmp plus the
                        // track's extension, so each track overwrites the previous copy.
                        String tmpFile = context.getFilesDir().getPath() + "/music_player/";
                        TagOptionSingleton.getInstance().setAndroid(true);
                        for (int i = 0; i < songs.size(); i++) {

                            try {
                                // Builds a 1-based progress text; for the second of three tracks
                                // this is the please-wait string followed by 2/3.
                                final String message = getString(R.string.please_wait) + (i + 1) + "/" + songs.size();
                                handler.post(new Runnable() {
                                    public void run() {
                                        setWaitingMessage(message);
                                    }
                                });

                            } catch (Exception ex) {

                            }
                            // A track is written to disk only when file editing is on and it has a
                            // positive media-store id, the same test requestWritePermission uses.
                            if (editFileAlso && ((Song) songs.get(i)).getId() > 0) {
                                OutputStream fos = null;
                                InputStream ins1 = null, ins2 = null;
                                OutputStream os = null;
                                try {
                                    // copy the track to a temporary file, edit its tag there and copy it back
                                    final File file = new File(tmpFile + "tmp." + ((Song) songs.get(i)).getFileExtension());

                                    fos = new FileOutputStream(file);

                                    Uri contentUri = ContentUris.withAppendedId(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            ((Song) songs.get(i)).getId());


                                    ins1 = context.getContentResolver().openInputStream(contentUri);
                                    int n;
                                    byte[] buffer = new byte[1024];
                                    // Copies in 1024-byte chunks until read returns -1 at the end
                                    // of the stream.
                                    while ((n = ins1.read(buffer)) > 0) {
                                        fos.write(buffer, 0, n);
                                    }
                                    // The copy is flushed and closed before AudioFileIO.read opens
                                    // the same file.
                                    fos.flush();

                                    fos.close();
                                    ins1.close();

                                    final AudioFile audioFile = AudioFileIO.read(file);
                                    // Creates a default tag when the file has none, so setField
                                    // below always has a tag to write to.
                                    final Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                    // The artist field takes the combined value from
                                    // replaceAndJoin when includeAll is set and the plain new
                                    // value otherwise; every other command writes the new value as
                                    // is, and an unknown command changes no field.
                                    if (command.equals("rename_artist")) {
                                        if (includeAll)
                                            tag.setField(FieldKey.ARTIST, replaceAndJoin((Song) songs.get(i), oldValue, newValue));
                                        else
                                            tag.setField(FieldKey.ARTIST, newValue);
                                    } else if (command.equals("rename_album"))
                                        tag.setField(FieldKey.ALBUM, newValue);
                                    else if (command.equals("rename_genre"))
                                        tag.setField(FieldKey.GENRE, newValue);
                                    else if (command.equals("rename_composer"))
                                        tag.setField(FieldKey.COMPOSER, newValue);
                                    else if (command.equals("rename_album_artist"))
                                        tag.setField(FieldKey.ALBUM_ARTIST, newValue);
                                    else if (command.equals("rename_year"))
                                        tag.setField(FieldKey.YEAR, newValue);
                                    audioFile.setTag(tag);
                                    // Saves the edited tag into the temporary file; the copy back
                                    // below then carries the change to the media-store file.
                                    AudioFileIO.write(audioFile);
                                    ins2 = new FileInputStream(file);

                                    // Mode wt truncates the target first, so a shorter edited file
                                    // leaves no old bytes at its end.
                                    os = context.getContentResolver().openOutputStream(contentUri, "wt");

                                    buffer = new byte[1024];
                                    while ((n = ins2.read(buffer)) > 0) {
                                        os.write(buffer, 0, n);
                                    }
                                    os.flush();
                                    os.close();
                                    ins2.close();
                                } catch (Exception ex) {
                                    // A failure on one track marks the run as unsuccessful but
                                    // does not stop the loop; the next track is still processed.
                                    success = false;
                                } finally {
                                    // Runs after success and after failure alike, so streams left
                                    // open by an exception midway are closed too.
                                    closeQuietly(fos, ins1, ins2, os);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // The cached edit-tags list is updated even when file editing is off or a file
                    // write failed, so the stored values follow the user's edit either way.
                    try {
                        ArrayList cachedTracks = MusicFileStore.readEditTags(context);
                        for (int i = 0; i < songs.size(); i++) {
                            // For each edited song, removes at most one cached entry with the same
                            // id: the first one found.
                            for (int j = 0; j < cachedTracks.size(); j++) {
                                if (((Song) songs.get(i)).getId() == ((Track) cachedTracks.get(j)).getId()) {
                                    cachedTracks.remove(j);
                                    break;
                                }
                            }
                        }
                        // Appends a fresh Track for every edited song. The renamed field gets the
                        // new value; every other field keeps the song's current value, and the
                        // track number is stored as text.
                        for (int i = 0; i < songs.size(); i++) {
                            // For rename_artist this uses the same includeAll rule as the file
                            // edit, so the cache matches what was written to the file.
                            String newArtistNames = command.equals("rename_artist") ? (includeAll ? replaceAndJoin((Song) songs.get(i), oldValue, newValue) : newValue) : ((Song) songs.get(i)).getArtistNames();
                            String newAlbumName = command.equals("rename_album") ? newValue : ((Song) songs.get(i)).getAlbum();
                            String newGenreName = command.equals("rename_genre") ? newValue : ((Song) songs.get(i)).getGenre();
                            String newComposerName = command.equals("rename_composer") ? newValue : ((Song) songs.get(i)).getComposer();
                            String newAlbumArtistName = command.equals("rename_album_artist") ? newValue : ((Song) songs.get(i)).getAlbumArtist();
                            String newYearText = command.equals("rename_year") ? newValue : ((Song) songs.get(i)).getYearText();
                            cachedTracks.add(new Track(
                                    ((Song) songs.get(i)).getId(),
                                    ((Song) songs.get(i)).getTitle(),
                                    newArtistNames,
                                    newComposerName,
                                    newAlbumArtistName,
                                    newAlbumName,
                                    Integer.toString(((Song) songs.get(i)).getTrackNumber()),
                                    newGenreName,
                                    newYearText,
                                    ""
                            ));
                        }
                        MusicFileStore.writeEditTags(context, cachedTracks);
                    } catch (Exception ex) {

                    }
                    // The closing steps are posted to the UI thread because they dismiss a dialog,
                    // call into the main service and finish the activity.
                    handler.post(new BooleanStateRunnable(success) {
                        public void run() {

                            try {
                                alert.cancel();
                            } catch (Exception ex) {}
                            try {
                                if (paused)
                                    mainService.showToast(getApplicationContext(), getString(R.string.edited_tags_successfully), 0);
                            }catch (Exception ex){}

                            // Passes the same trimmed text the task used, so the main service
                            // renames the items to the value that was written.
                            mainService.renameItems(tracks,editCommand, oldText, editText.getText().toString().trim());

                            finish();
                        }
                    });
                }
            };

            t.start();
        } catch (Exception ex) {
        }
    }
    /**
     * Called from the main-service connection once the extras are read. It sets the header and
     * input type from editCommand, copies the tracks to edit and shows how many will change. If
     * editCommand is null, the first equals call throws, the catch swallows it, and nothing below
     * runs.
     */
    public void populateFields() {
        try {
            if (editCommand.equals("rename_artist"))
                setHeaderText(getString(R.string.rename_artist));
            else if (editCommand.equals("rename_album"))
                setHeaderText(getString(R.string.rename_album));
            else if (editCommand.equals("rename_genre"))
                setHeaderText(getString(R.string.rename_genre));
            else if (editCommand.equals("rename_composer"))
                setHeaderText(getString(R.string.rename_composer));
            else if (editCommand.equals("rename_album_artist"))
                setHeaderText(getString(R.string.rename_album_artist));
            else if (editCommand.equals("rename_year")) {
                setHeaderText(getString(R.string.rename_year));
                // Year edits take only digits from the keyboard.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Takes a new list of the handed-over tracks, so later changes to that list do
            // not change which tracks are edited.
            tracks = new ArrayList();
            tracks.addAll(mainService.getTracksToEdit());

            editText.setText(oldText);

            // A single track gets its own singular message; any other count, including 0, goes
            // through the plural format string, for example 5 gives the text for five tracks.
            if (tracks.size() == 1)
                ((TextView) findViewById(R.id.items_count_txt)).setText(getString(R.string.one_track_will_be_affected));
            else
                ((TextView) findViewById(R.id.items_count_txt)).setText(String.format(Locale.getDefault(),
                        getString(R.string.this_many_tracks_will_be_affected),
                        tracks.size()));
            // Brings the checkbox in line with the field; its listener writes the same value back,
            // so the two stay equal.
            alsoEditFileCheckBox.setChecked(editFileAlso);
        }
        catch (Exception ex){}
    }
    public void setWaitingMessage(String message) {
        try {
            if(statusText != null)
                statusText.setText(message);
        }
        catch (Exception ex){}
    }

    public void setHeaderText(String text) {
        try {
            ((TextView) findViewById(R.id.header_txt)).setText(text);
        }
        catch (Exception ex){}
    }

    /**
     * Sets the status and navigation bar colours and the window background chosen by
     * backgroundIndex. An index outside 0 to 2 throws, and the catch leaves the window as it was.
     */
    public void applyWindowColors(Activity activity) {

        try {

            final Window window = activity.getWindow();

                // Without this flag the window does not draw the system bar backgrounds, and the
                // two colours set below would not show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));


                window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch (Exception ex){

        }

    }

    /**
     * Leaves at once when the text is unchanged. Otherwise it asks the user: Save goes through
     * okClicked, so the empty-text check still applies, and Discard closes the dialog and the
     * screen.
     */
    public void backButtonClicked(View v)
    {
        try {
            if (!hasUnsavedChanges())
                finish();
            else {
                LayoutInflater li = LayoutInflater.from(this);
                LinearLayout layout = (LinearLayout)
                        li.inflate(R.layout.layout_dialog_confirm_discard_changes, null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(layout);

                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                okClicked(null);
                            }
                        }
                );
                dialog.setNegativeButton(getResources().getString(R.string.discard),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                finish();
                            }
                        }
                );

                dialog.show();

            }
        }
        catch (Exception ex){}
    }
    public void cancelClicked(View v)
    {
        finish();
    }

    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeatEnabled) {

    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {

    }

    @Override
    public void onSortChanged(String sortMode) {

    }

    /**
     * An empty or blank entry is refused with a toast, and unchanged text just closes the screen.
     * When file editing is on, write access is asked for first; otherwise applyTagEdits runs
     * directly.
     */
    public void okClicked(View v)
    {
        if(editText.getText().toString().trim().isEmpty())
        {
            try{
                mainService.showToast(getApplicationContext(),getString(R.string.empty_field),0);
            }
            catch (Exception ex){}
            return;
        }
        if(!hasUnsavedChanges())
        {
            finish();
            return;
        }
        if(!editFileAlso)
            applyTagEdits();
        else
            requestWritePermission();
    }

    /**
     * Routes the system Back key through the same unsaved-changes prompt as the on-screen back
     * button.
     */
    public void onBackPressed() {
        backButtonClicked(null);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Settings are read and applied before super.onCreate and setContentView, so the
            // theme, locale, font and text size are in place when the layout is inflated.
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each current value is also stored as the applied value, so the first applySettings
            // call in onResume finds no difference and does not recreate.
            appliedLanguage = language = settings.getString("language", "system");
            appliedAppFont = appFont = settings.getInt("app_font",0);
            appliedAppTextSize = appTextSize = settings.getInt("app_text_size",100);
            appliedTheme = theme = settings.getInt("theme",0);
            appliedThemeColorLight = themeColorLight = settings.getInt("theme_color_light",0);
            appliedThemeColorDark = themeColorDark = settings.getInt("theme_color_dark",0);
            appliedDayStartTime = dayStartTime = settings.getFloat("day_start_time", 8f);
            appliedDayEndTime = dayEndTime = settings.getFloat("day_end_time", 20f);
            appliedUseAmoledInDayNight = useAmoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNight);
            MediaUtils.setAppLocale(this,language);
            MediaUtils.applyFontStyle(this,appFont);
            MediaUtils.applyTextSizeStyle(this,appTextSize);


        }
        catch (Exception ex){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags_2);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        editText = findViewById(R.id.edit_text);

        alsoEditFileCheckBox = (CheckBox) findViewById(R.id.check_box_edit_file_also);
        // Keeps editFileAlso equal to the checkbox state, which decides in okClicked whether write
        // access is requested.
        alsoEditFileCheckBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        editFileAlso = isChecked;
                    }
                });

        //timer
        pollTimer = new Timer();
        uiHandler = new Handler();
        // Each tick posts to uiHandler, so mainService is read on the UI thread. Before the
        // service is bound, mainService is null and both reads throw into their empty catches.
        pollTask = new TimerTask() {
            public void run() {
                uiHandler.post(new Runnable() {
                    public void run() {

                        try {
                            if (cachedPlaying != mainService.isPlaybackActive())
                            {
                                cachedPlaying = mainService.isPlaybackActive();
                            }
                        }
                        catch (Exception ex)
                        {

                        }

                        try {
                            if (cachedTrackId != mainService.getCurrentTrackId())
                            {
                                cachedTrackId = mainService.getCurrentTrackId();
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms, about five a second; onDestroy cancels
        // the timer.
        pollTimer.schedule(pollTask, 100, 200);
    }
    @Override
    public void onDestroy() {

        try {
            // Each service is unbound only when it was bound.
            if(mainBound){
                // The listener is removed before unbinding so the main service makes no more
                // callbacks into a destroyed screen.
                mainService.removeListener(this);
                unbindService(mainConnection);
                mainBound = false;
            }
            if(preferencesBound){
                unbindService(preferencesConnection);
                preferencesBound = false;
            }}
        catch (Exception ex){
        }
        try {
            // Cancelling stops further ticks from posting reads of mainService after the screen is
            // gone.
            pollTimer.cancel();
        }
        catch (Exception ex){}
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {

        try {
            // Replaces the stored intent, so if the main service connects after this, the
            // connection reads the extras of the newest intent.
            setIntent(intent);
        }catch (Exception ex){}

        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {

        try {
            // The preferences service is bound only while the main service is not bound; once the
            // chain has finished, later resumes skip this.
            if (!mainBound)
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // The return value of bindService records whether the bind was accepted, so
                // onDestroy unbinds only a connection that exists.
                preferencesBound = bindService(preferencesServiceIntent, preferencesConnection, BIND_AUTO_CREATE);
            }
        }catch (Exception ex){}

        // Called before super.onResume, so a settings change made elsewhere triggers recreate() as
        // soon as the screen comes back.
        applySettings();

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
}
