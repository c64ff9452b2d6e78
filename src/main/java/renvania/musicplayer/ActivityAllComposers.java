/*
 * Shows the song library grouped by the composer tag, as a list or grid, with a mini player bar
 * and menus that act on a whole composer's songs. onResume starts and binds PreferencesService,
 * whose connection then starts and binds MainService; once MainService connects, this activity
 * registers as its listener, sets header and bar visibility, and either shows a loading dialog or
 * calls reloadComposers. reloadComposers copies the service's tracks, sorts them by title, groups
 * them into one Session per composer, orders the groups by the stored sort key, and installs new
 * adapters plus a fresh one-page ViewPager adapter. A 200 ms timer posts to the main thread to
 * refresh the play button, seek bar and current-track views. Menu and dialog actions (play, queue,
 * playlist, rename, share, delete, sleep timer, settings) forward to MainService or start other
 * activities, and most steps swallow their exceptions, so a failing step leaves the screen
 * unchanged.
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Session;
import app.model.Song;
import app.model.SongViewHolder;

import app.ui.BaseActivity;
import app.ui.ComposerAdapter;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * MainService calls back through PlaylistListener. Here onShuffleChanged finishes the activity,
 * onRepeatChanged reloads and restores scroll, onLoopChanged reapplies bar visibility, and
 * onSortChanged forwards its string to onRefreshEvent.
 */
public class ActivityAllComposers extends BaseActivity implements PlaylistListener {

    /**
     * Set only when preferencesServiceConnection connects. reloadComposers reads the composer
     * display settings from it when it builds the adapter.
     */
    PreferencesService preferencesService;

    Intent preferencesServiceIntent;
    /**
     * Set from bindService's return value in onResume and again on connect. onDestroy unbinds only
     * while this is true, then clears it.
     */
    boolean isPreferencesServiceBound = false;

    /**
     * Kept so MainService is started with startForegroundService before it is bound in
     * preferencesServiceConnection.
     */
    Intent mainServiceIntent;
    /**
     * Null until mainServiceConnection connects. Almost every handler dereferences it inside a try
     * block, so actions taken before binding do nothing.
     */
    MainService mainService;
    /**
     * Gates the bind chain in onResume, the scroll restore there, the close call in
     * exitButtonClicked and the unbind in onDestroy.
     */
    boolean isServiceBound = false;

    /**
     * Each setting is paired with a previous* copy taken in onCreate. applyPreferences re-reads
     * the settings and recreates the activity when any pair differs.
     */
    String language;
    String previousLanguage;
    int appFont;
    int previousAppFont;
    int appTextSize;
    int previousAppTextSize;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as the index into
     * themeBackgrounds, so it has to stay within 0 to 2.
     */
    int themeIndex;

    /**
     * The "my_settings" private preferences, opened in onCreate before super.onCreate so that
     * theme, locale, font and text size apply to the layout.
     */
    SharedPreferences preferences;
    LayoutInflater layoutInflater;

    /**
     * A new list on every reload, holding the service's tracks sorted by title. Adding to the new
     * list leaves the order of the service's own list untouched.
     */
    ArrayList<Song> allSongs;
    /**
     * One Session per distinct composer string. It is null until the first reload, so the sort,
     * view-as and list-options handlers throw on size() and return silently until then.
     */
    ArrayList<Session> composers;

    /**
     * Both views are inflated without a parent, not taken from the activity layout. The pager adds
     * one of them as its only page.
     */
    ListView listView;
    GridView gridView;
    /**
     * A single adapter instance is installed on both the list and the grid, built with the current
     * list type.
     */
    ComposerAdapter composersAdapter;
    /**
     * Holds one empty string, so an empty library still shows one row instead of a blank pager
     * page.
     */
    SearchEmptyListAdapter emptyListAdapter;

    /**
     * Captured at the start of reloadComposers and restored after the new adapters are set, so a
     * reload keeps the user's scroll position.
     */
    Parcelable listScrollState = null;
    Parcelable gridScrollState = null;

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    /**
     * Used as a Slider whose value is the play position in thousandths of the track duration: the
     * timer writes position*1000/duration and a release seeks to value/1000*duration.
     */
    HorizontalSeekBar seekBar;
    ViewPager viewPager;
    /**
     * Replaced on every reload, which makes the ViewPager ask getPageView again and switch between
     * list and grid.
     */
    ComposerPagerAdapter pagerAdapter;

    ImageView playPauseButton;
    ImageView albumArtView;
    ImageView settingsButton;

    TextView songNameView;
    TextView artistNameView;
    TextView headerTextView;

    /**
     * uiUpdateTask runs on the Timer's own thread and only posts a Runnable to uiHandler. The
     * Handler is created in onCreate on the main thread, so all view updates run there.
     */
    Timer uiTimer;
    Handler uiHandler;
    TimerTask uiUpdateTask;
    /**
     * Last playback state seen by the timer. playPauseButtonClicked decides between pause and
     * resume from this cached value, so it can lag by one 200 ms tick.
     */
    boolean isPlaying = false;
    /**
     * True from touch start to touch release on the slider. While it is true the timer stops
     * writing the value, so the thumb does not jump back under the user's finger.
     */
    boolean isSeekBarTracking = false;
    /**
     * Touch-down and touch-up coordinates on the bottom bar. The listener compares them to tell
     * swipes from taps.
     */
    float touchDownX = 0, touchUpX = 0;
    float touchDownY = 0, touchUpY = 0;
    /**
     * Starts at -2, so the first timer tick fills the song views unless the service reports -2 as
     * the current id. After that the views refresh only when the id changes.
     */
    long currentSongId = -2;

    /**
     * Each reference is kept so the dialog's own row or button listeners can cancel it. Showing a
     * new dialog of the same kind overwrites the reference.
     */
    AlertDialog composerDialog;
    AlertDialog playlistDialog;
    AlertDialog menuDialog;
    AlertDialog sleepTimerDialog;
    AlertDialog loadingDialog;

    /**
     * Theme, colour, day-window and AMOLED values used by the same compare-and-recreate scheme as
     * the language and font fields.
     */
    int theme = 0;
    int previousTheme = 0;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;

    boolean isAmoled;
    boolean previousIsAmoled;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    final int defaultTextSize = 100;
    /**
     * Indexed by themeIndex in applyWindowStyle. An index outside 0 to 2 throws after the bar
     * colours are set, so the window keeps its old background.
     */
    int[] themeBackgrounds = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Holds the ids the last deletion request sent to the system. onActivityResult removes them
     * all from the service once the user confirms.
     */
    ArrayList songsToDelete;

    /**
     * Non-null only while the countdown dialog is open. Both of that dialog's buttons null it, so
     * a tick of the polling task that is still queued writes nothing.
     */
    TextView sleepTimerTextView = null;
    /**
     * A new Timer, Handler and task are created each time showSleepTimerSetDialog opens. The
     * dialog buttons and onDestroy cancel the timer.
     */
    Timer sleepTimer;
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;

    /**
     * Holds minutes in showSleepTimerDialog (slider steps × 5), but showSleepTimerSetDialog stores
     * the remaining seconds in it for formatting.
     */
    int selectedSleepMinutes = 0;


    /**
     * Replaces songsToDelete with the ids it will ask about and asks the system to confirm their
     * deletion. onActivityResult removes those ids from the service only after RESULT_OK.
     */
    private void requestSongDeletion(ArrayList ids) {

        songsToDelete = new ArrayList();

        List<Uri> uriList = new ArrayList<>();
        // Only positive ids become content URIs under the external audio collection. Each element
        // is unboxed as a long, and the same id is recorded in songsToDelete.
        for (int i = 0; i<ids.size(); i++)
            if ((long)ids.get(i) > 0) {
                uriList.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)ids.get(i)));
                songsToDelete.add(ids.get(i));
            }

        // Every id that was not positive is counted here. For example, ids [12, -3, 40] give two
        // URIs and a toast reporting 1 file.
        int permissionDeniedCount = ids.size() - uriList.size();
        if (permissionDeniedCount > 0)
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), permissionDeniedCount));

        // MediaStore.createDeleteRequest needs at least one URI, so nothing is requested when
        // every id was filtered out. subList(0, size) passes the whole list.
        if (uriList.size() > 0) {
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriList.subList(0, uriList.size()));
            // Request code 1236 matches the first branch in onActivityResult. A failure to launch
            // is swallowed, and songsToDelete keeps the ids until the next request replaces them.
            try {
                startIntentSenderForResult(pi.getIntentSender(),
                        1236, null, 0, 0, 0);
            } catch (Exception e) {
                // nothing important
            }
        }
    }


    /**
     * Takes the ids and playlist name in the opposite order from the service call it forwards to.
     */
    public void addSongsToPlaylist(ArrayList ids, String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, ids);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Reapplies every bar's visibility from the service flags. The extended header hides
     * header_margin_bottom, the floating buttons need the extended header off, and the simple seek
     * bar and its placeholder need both the extended bottom bar and the simple-seek-bar flag.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            // With the extended bottom bar on and the simple seek bar off, this divider appears in
            // place of the seek bar. With both on, the seek bar and placeholder show and the
            // divider hides.
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom bar is always made visible. If mainService is still null, the first
            // lookup throws and no visibility changes at all.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // nothing important
        }
    }

    /**
     * Called from onResume. It re-reads the same keys onCreate reads, reapplies the window colours
     * and background, and calls recreate() when any setting differs from the value the activity
     * was built with.
     */
    public void applyPreferences() {

        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            isAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Uses the themeIndex computed in onCreate. A changed theme setting is picked up
            // through recreate(), whose onCreate computes a new index.
            applyWindowStyle(this);

            // Float times are compared exactly. A previousLanguage left null by a failed onCreate
            // read would throw here, and the catch would skip the recreate.
            if (previousTheme != theme
                    || previousThemeColorLight != themeColorLight
                    || previousAppFont != appFont
                    || !previousLanguage.equals(language)
                    || previousThemeColorDark != themeColorDark
                    || previousDayStartTime != dayStartTime
                    || previousAppTextSize != appTextSize
                    || previousDayEndTime != dayEndTime
                    || previousIsAmoled != isAmoled
            ) {

                // The previous* copies are updated before recreate(). The new instance reads them
                // all again in its own onCreate.
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousIsAmoled = isAmoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e){
            // nothing important
        }
    }


    /**
     * Cancels only the most recent loading dialog. onRepeatChanged calls this after it reloads the
     * list.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) loadingDialog.cancel();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Stores the chosen list layout, 1 to 4. showViewAsDialog preselects from getComposersListType()
     * using the same four values, and mode 4 selects the grid in getPageView.
     */
    public void setListType(int type) {
        try {
            // This only stores the value; callers such as showViewAsDialog call reloadComposers
            // afterwards so the pager picks the list or the grid.
            mainService.setComposersListType(type);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Reduces the composer string with MediaUtils.getPrimaryArtist and sends it as
     * "sent_artist_name" to ActivityEditTags4. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * instance of that activity forward instead of stacking a new one.
     */
    public void openArtistImageEditor(String artistName) {
        try {
            artistName = MediaUtils.getPrimaryArtist(artistName);
            Intent intent = new Intent(this, ActivityEditTags4.class);
            intent.putExtra("sent_artist_name", artistName);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
            // LAUNCH THE IMAGE EDITOR TO SET THE PHOTO FOR THIS ARTIST.
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The ids come from songsToIds over the composer's songs. Confirmation and removal follow the
     * requestSongDeletion → onActivityResult path.
     */
    public void deleteComposerSongs(ArrayList ids) {
        // ASK THE SYSTEM TO CONFIRM THE DELETION OF THE SONGS.
        try {
            requestSongDeletion(ids);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The captured ids are handed to createPlaylistWithSongs only if the trimmed name is
     * non-empty, for example "  Mix " becomes "Mix". A blank name shows a toast, and the dialog
     * closes in both cases.
     */
    public void showCreatePlaylistDialog(ArrayList ids) {
        try {
            // SHOW A DIALOG FOR THE USER TO ENTER THE NAME OF THE NEW PLAYLIST.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);

            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setView(layout);

            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        // CREATE A NEW PLAYLIST AND ADD THE SELECTED SONGS TO IT.
                        mainService.createPlaylistWithSongs(ids, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {
                            // nothing important
                        }

                    }
                    dialog.cancel();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }



    /**
     * Wired from the layout. It simply closes this screen.
     */
    public void backButtonClicked(View view) {
        finish();
    }


    /**
     * The same entry point is reached from a tap or an upward swipe on the bottom bar.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }


    /**
     * A linear, case-sensitive scan, so "Bach" and "bach" become separate groups. A null name
     * throws on equals. reloadComposers calls this twice per song that already has a group, which
     * costs songs × composers comparisons.
     */
    public Session findComposerByName(String name) {
        // LOOK FOR A COMPOSER IN THE LIST BY NAME, RETURN NULL IF NOT FOUND.
        for (int j=0; j<composers.size(); j++) {
            if (name.equals(composers.get(j).getName())) return composers.get(j);
        }
        return null;
    }


    /**
     * The composer string comes from the row's SongViewHolder tag and is sent as "composer_name"
     * to ActivityComposerSongs.
     */
    public void composerClicked(View view) {
        try {
            String name = ((SongViewHolder)view.getTag()).name;

            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", name);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Plays the composer's first song and then sets all the composer's songs as the playlist
     * source. Unlike the menu Play action, this leaves the repeat mode unchanged. With no songs,
     * get(0) throws and nothing happens.
     */
    public void composersListImageClicked(View view) {
        try {
            String name = ((SongViewHolder)view.getTag()).name;
            mainService.playTrackNow(((Song) mainService.getSongsByComposer(name).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByComposer(name)), name, getString(R.string.composer), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_composer), 0);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Any shuffle callback closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean ignored) {
        finish();
    }


    /**
     * Only the exact string "refresh_artists_and_composers" rebuilds the list. Every other value,
     * including sort keys forwarded by onSortChanged, is ignored.
     */
    public void onRefreshEvent(String what) {
        // UPDATE THE DATASET AS WELL AS THE USER INTERFACE MANUALLY.
        try {
            if (what.equals("refresh_artists_and_composers")) reloadComposers();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Called by the bottom-bar touch listener for a downward swipe of more than 100 px. It does
     * nothing here.
     */
    public void onSwipeDown() {

    }


    /**
     * Opens the equalizer screen without reorder flags.
     */
    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Acts only while the main service is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (isServiceBound) mainService.closeApp();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Called for a left swipe of more than 100 px on the bottom bar. It does nothing here.
     */
    public void onSwipeLeft() {

    }


    /**
     * Opens the favourite songs screen.
     */
    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Called for a right swipe of more than 100 px on the bottom bar. It does nothing here.
     */
    public void onSwipeRight() {

    }


    /**
     * An upward swipe of more than 100 px on the bottom bar opens the player, the same as a tap.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The stored list type preselects a radio button at child positions 0, 2, 4 and 6. The chooser
     * layout has to keep its radio buttons at those even positions, or the cast throws and no
     * dialog appears.
     */
    public void showViewAsDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup chooser = (RadioGroup) layout.findViewById(R.id.chooser);

            int listType = mainService.getComposersListType();
            if (listType == 1) ((RadioButton)chooser.getChildAt(0)).setChecked(true);
            else if (listType == 2) ((RadioButton)chooser.getChildAt(2)).setChecked(true);
            else if (listType == 3) ((RadioButton)chooser.getChildAt(4)).setChecked(true);
            else if (listType == 4) ((RadioButton)chooser.getChildAt(6)).setChecked(true);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setView(layout);
            // There is no negative button and the dialog cannot be cancelled, so OK is the only
            // way out, and it always rebuilds the list.
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // With no button checked, nothing is stored, but the list is still rebuilt
                    // with the existing type.
                    int selectedId = chooser.getCheckedRadioButtonId();
                    if (selectedId == R.id.list_type_1) setListType(1);
                    else if (selectedId == R.id.list_type_2) setListType(2);
                    else if (selectedId == R.id.list_type_3) setListType(3);
                    else if (selectedId == R.id.list_type_4) setListType(4);

                    dialog.cancel();

                    reloadComposers();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Rebuilds the list, restores any scroll position passed in the intent, and closes the loading
     * dialog if one is showing.
     */
    @Override
    public void onRepeatChanged(boolean ignored) {
        reloadComposers();
        restoreScrollPosition();
        dismissLoadingDialog();
    }


    /**
     * Opens the composer list settings and reorders an existing instance to the front.
     */
    public void openListSettings() {

        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsComposers.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Only reapplies the header and bottom bar visibility.
     */
    @Override
    public void onLoopChanged(boolean ignored) {
        updateHeaderVisibility();
    }


    /**
     * Captures the first visible position, that row's top offset and the view's saved state, and
     * passes them with the composer string to ActivityMultiSelectComposers. restoreScrollPosition
     * reads the same "tmp1"/"tmp2" keys from this activity's intent.
     */
    public void openMultiSelect(String name) {
        try {
            int pos1 = 0;
            int pos2 = 0;
            Parcelable listState = null;

            // List type 4 means the grid is the visible page, so its scroll data is captured
            // instead of the list's.
            if (mainService.getComposersListType() == 4) {
                // GET THE SCROLL POSITION.
                pos1 = gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when no rows are laid out; the resulting exception is
                // caught and no multi-select screen opens.
                pos2 = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            }

            else{
                // GET THE SCROLL POSITION.
                pos1 = listView.getFirstVisiblePosition();
                // For example, position 12 with the first row scrolled 35 px off screen gives pos1
                // = 12 and pos2 = -35.
                pos2 = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectComposers.class);
            try {
                intent.putExtra("tmp1", pos1);
                intent.putExtra("tmp2", pos2);
                intent.putExtra("tmp5", listState);
                intent.putExtra("tmp3", name);
                intent.putExtra("intent_extra", "composers");
            } catch (Exception e) {}

            try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Builds one text row plus a divider per playlist under a "new playlist" row. Tapping a row
     * adds the captured ids to the playlist named in the row's tag and closes playlistDialog.
     */
    public void showAddToPlaylistMenu(ArrayList ids, View view) {
        try {

            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylistLayout = (LinearLayout)  layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) layout.findViewById(R.id.items_container);

            // The new-playlist row opens the name dialog with the same ids and then closes this
            // menu.
            newPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog(ids);
                    playlistDialog.cancel();
                }
            });

            // getSortedPlaylists() is called again on every pass and for every row. Each entry is
            // cast to Playlist2, so any other element type throws and no menu appears.
            for (int i=0; i<mainService.getSortedPlaylists().size(); i++) {

                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);

                // The name is used both as the visible label and as the tag that
                // addSongsToPlaylist receives.
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSongsToPlaylist(ids, (String)view.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setView(layout);
            // The reference is stored after show(), so the row listeners can cancel this dialog
            // when they run.
            playlistDialog = dialogBuilder.show();

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * With composers present, settings open only when page 0 is current; the pager has one page.
     * An empty list shows a toast. A null list throws and returns without a toast.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (composers.size() != 0) {
                if (viewPager.getCurrentItem() == 0) openListSettings();
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * A key and its "_inverse" form preselect the same radio button at even child positions 0 to
     * 12. Ascending stores the plain key, Descending stores the key plus "_inverse", and both
     * rebuild the list.
     */
    public void showSortDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_composers, null);
            final RadioGroup chooser = (RadioGroup) layout.findViewById(R.id.chooser);

            String sortOrder = mainService.getSortComposers();
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            else if (sortOrder.equals("albums_count") || sortOrder.equals("albums_count_inverse")) ((RadioButton) chooser.getChildAt(12)).setChecked(true);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(layout);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int selectedId = chooser.getCheckedRadioButtonId();
                    // For example, choosing the year button and pressing Descending stores
                    // "year_inverse". With nothing checked, nothing is stored but the list still
                    // rebuilds.
                    if (selectedId == R.id.name) setSortOrder("name");
                    else if (selectedId == R.id.genre) setSortOrder("genre");
                    else if (selectedId == R.id.date) setSortOrder("date");
                    else if (selectedId == R.id.year) setSortOrder("year");
                    else if (selectedId == R.id.duration) setSortOrder("duration");
                    else if (selectedId == R.id.tracks_count) setSortOrder("tracks_count");
                    else if (selectedId == R.id.albums_count) setSortOrder("albums_count");

                    dialog.cancel();

                    reloadComposers();
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int selectedId = chooser.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) setSortOrder("name_inverse");
                    else if (selectedId == R.id.genre) setSortOrder("genre_inverse");
                    else if (selectedId == R.id.date) setSortOrder("date_inverse");
                    else if (selectedId == R.id.year) setSortOrder("year_inverse");
                    else if (selectedId == R.id.duration) setSortOrder("duration_inverse");
                    else if (selectedId == R.id.tracks_count) setSortOrder("tracks_count_inverse");
                    else if (selectedId == R.id.albums_count) setSortOrder("albums_count_inverse");

                    dialog.cancel();

                    reloadComposers();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Each row runs the same handler as its toolbar button and then cancels menuDialog. This
     * dialog has no sleep-timer row; the popup menu variant has one.
     */
    public void menuButtonClicked(View view) {

        try {
            // CREATE A DIALOG CONTAINING THE OPTIONS OF THE MENU.
            LinearLayout menu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);

            LinearLayout sortButton = (LinearLayout)  menu.findViewById(R.id.sort);
            LinearLayout viewAsButton = (LinearLayout)  menu.findViewById(R.id.view_as);
            LinearLayout listOptionsButton = (LinearLayout)  menu.findViewById(R.id.list_options);
            LinearLayout refreshButton = (LinearLayout)  menu.findViewById(R.id.refresh);
            LinearLayout equalizerButton = (LinearLayout)  menu.findViewById(R.id.equalizer);
            LinearLayout searchButton = (LinearLayout)  menu.findViewById(R.id.search);
            LinearLayout queueButton = (LinearLayout)  menu.findViewById(R.id.queue);
            LinearLayout settingsButton = (LinearLayout)  menu.findViewById(R.id.settings);
            LinearLayout exitButton = (LinearLayout)  menu.findViewById(R.id.quit);

            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            viewAsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            listOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            equalizerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });


            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            queueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setView(menu);
            // menuDialog is assigned after show(), and the row listeners read it only when tapped,
            // so it is set by then.
            menuDialog = dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The popup variant of the main menu. Every item maps to the same handler as the dialog rows,
     * plus the sleep timer, and the click is always reported as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu menu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, menu.getMenu());
            menu.show();

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    try {
                        if (menuItem.getItemId() == R.id.sort) sortButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.view_as) viewAsButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.list_options) listOptionsButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.refresh) refreshButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.search) searchButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.sleep_timer) sleepTimerButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.queue) queueButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.equalizer) eqButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.settings) settingsButtonClicked(null);
                        else if (menuItem.getItemId() == R.id.exit) exitButtonClicked(null);
                    } catch (Exception e) {}

                    return true;
                }
            });

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Passes the sort string through as a refresh event. Only "refresh_artists_and_composers"
     * triggers a reload.
     */
    @Override
    public void onSortChanged(String sort) {
        onRefreshEvent(sort);
    }


    /**
     * Rebuilds the whole screen from the service in separate try blocks: save scroll, copy and
     * sort songs, group and order composers, install adapters, restore scroll, and finally replace
     * the pager adapter. That last step runs outside any try block.
     */
    public void reloadComposers() {

        try {
            // On the first call the views have no adapter yet; any failure here is ignored and the
            // later restore simply has nothing to apply.
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }

        try {
            // GET ALL THE SONGS.
            allSongs = new ArrayList<>();
            allSongs.addAll(mainService.getTracks());

            // SORT THE SONGS ALPHABETICALLY BEFORE ADDING THEM TO THE COMPOSERS.
            Collections.sort(allSongs, new Comparator() {

                // THIS METHOD COMPARES THE TITLES OF THE 2 GIVEN SONGS IN A CASE INSENSITIVE MANNER.
                public int compareSongs(Song item1, Song item2) {
                    return item1.getTitle().toUpperCase().compareTo(item2.getTitle().toUpperCase());
                }

                @Override
                public int compare(Object t1, Object t2) {
                    return compareSongs((Song) t1, (Song) t2);
                }
            });
        } catch (Exception e){
            // nothing important
        }

        try {
            // LOOP THROUGH ALL THE SONGS IN THE LIST AND ADD THEM TO DIFFERENT LISTS BASED ON COMPOSER TAG.
            composers = new ArrayList<>();
            // Groups are keyed by the value of getComposer(). A song whose getComposer() returns null
            // makes the name comparison throw, leaving composers with only the groups built so
            // far.
            for (int i=0; i<allSongs.size(); i++) {
                // A song joins an existing group when its getComposer() value matches a group name
                // exactly. Otherwise a new Session is created with that song's album id and the
                // composer string.
                if (findComposerByName(allSongs.get(i).getComposer()) != null) {
                    findComposerByName(allSongs.get(i).getComposer()).addItem(allSongs.get(i), mainService.isSplitAlbums());
                } else {
                    Session composer = new Session(allSongs.get(i).getAlbumId(), allSongs.get(i).getComposer());
                    // isSplitAlbums is passed with every added song, so how a Session counts its
                    // items follows that flag.
                    composer.addItem(allSongs.get(i), mainService.isSplitAlbums());
                    composers.add(composer);
                }
            }

            // Composers are first sorted by name A to Z. Collections.sort is stable, so under
            // every other key composers that tie keep this alphabetical order; for example, two
            // composers with 5 tracks each stay in name order under "tracks_count".
            Collections.sort( composers, new Comparator() {

                public int compareSessions(Session item1, Session item2) {
                    return item1.getName().toUpperCase().compareTo(item2.getName().toUpperCase());
                }

                @Override
                public int compare(Object t1, Object t2) {
                    return compareSessions((Session) t1, (Session) t2);
                }
            });

            // SORT THE COMPOSERS AFTER FILLING AND CREATING THE INITIAL LIST.
            String sortKey = mainService.getSortComposers();

            // SORT THE COMPOSERS BY NAME, REVERSED.
            if (sortKey.equals("name_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item2.getName().toUpperCase().compareTo(item1.getName().toUpperCase());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }
            else if (sortKey.equals("genre")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item1.getFirstGenre().toUpperCase().compareTo(item2.getFirstGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("genre_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item2.getFirstGenre().toUpperCase().compareTo(item1.getFirstGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }


            // SORT THE COMPOSERS BY DATE, OLDEST FIRST.
            else if (sortKey.equals("date")) {
                // "date" orders by each composer's earliest getMinTime, oldest first.
                // "date_inverse" does not just reverse this: it orders by the latest getMaxTime,
                // newest first.
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (int) (item1.getMinTime() - item2.getMinTime());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            // SORT THE COMPOSERS BY DATE, LATEST FIRST.
            else if (sortKey.equals("date_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (int) (item2.getMaxTime() - item1.getMaxTime());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            // SORT THE COMPOSERS BY YEAR, OLDEST FIRST.
            else if (sortKey.equals("year")) {
                // "year" compares each composer's minimum year, while "year_inverse" compares
                // maximum years in descending order. A composer spanning 1990 to 2010 therefore
                // sorts by 1990 in one mode and by 2010 in the other.
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (item1.getMinYear() - item2.getMinYear());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            // SORT THE COMPOSERS BY YEAR, NEWEST FIRST.
            else if (sortKey.equals("year_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (item2.getMaxYear() - item1.getMaxYear());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("duration")) {
                // Orders by the summed duration of each composer's songs. The difference is cast
                // to int before it is returned.
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (int) (item1.getTotalDuration() - item2.getTotalDuration());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("duration_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return (int) (item2.getTotalDuration() - item1.getTotalDuration());
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("tracks_count")) {
                // Orders by getItemCount, fewest first. For example, counts 3, 10, 3 become 3, 3,
                // 10, with the two 3s still in name order.
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item1.getItemCount() - item2.getItemCount();
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("tracks_count_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item2.getItemCount() - item1.getItemCount();
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("albums_count")) {
                // "albums_count" compares getUniqueCount rather than the track count.
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item1.getUniqueCount() - item2.getUniqueCount();
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

            else if (sortKey.equals("albums_count_inverse")) {
                Collections.sort( composers, new Comparator() {

                    public int compareSessions(Session item1, Session item2) {
                        return item2.getUniqueCount() - item1.getUniqueCount();
                    }

                    @Override
                    public int compare(Object t1, Object t2) {
                        return compareSessions((Session) t1, (Session) t2);
                    }
                });
            }

        } catch (Exception e){
            // nothing important
        }

        try {
            // The adapter takes the list type, the display settings from PreferencesService, and
            // the artist-image and spacing flags, so a change to any of them shows only after a
            // reload.
            composersAdapter = new ComposerAdapter(this, composers, mainService.getComposersListType(), preferencesService.getComposersDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            // The single empty string gives the empty adapter exactly one row.
            emptyListAdapter = new SearchEmptyListAdapter(this, new ArrayList(Collections.singleton("")));

            // SET THE ADAPTER OF THE LIST AND GRID VIEWS.
            listView.setAdapter(composers.size() > 0 ? composersAdapter : emptyListAdapter);
            gridView.setAdapter(composers.size() > 0 ? composersAdapter : emptyListAdapter);

        } catch (Exception e){
            // nothing important
        }

        try {
            // Restores the states saved at the top, so a resort or a type change keeps the scroll
            // offset where the views allow it.
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        } catch (Exception e){
            // nothing important
        }

        // A new adapter makes the ViewPager drop its page and call instantiateItem again, which is
        // how a list type change takes effect.
        pagerAdapter = new ComposerPagerAdapter(1, new String[]{getString(R.string.composers)});
        viewPager.setAdapter(pagerAdapter);
    }


    /**
     * Skips to the next track through the service.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Places the composer's song ids in the service with setTracksToEdit, then opens
     * ActivityEditTags2 with the "rename_composer" command. A composer with no songs shows an
     * empty-list toast instead.
     */
    public void renameComposer(String name) {
        try {

            ArrayList selectedIds = new ArrayList();
            selectedIds.addAll(mainService.songsToIds(mainService.getSongsByComposer(name)));

            if (selectedIds.size() > 0) {
                // SET THE SONGS OF THIS COMPOSER AS THE QUEUE TO BE EDITED IN THE TAG EDITOR ACTIVITY.
                mainService.setTracksToEdit(selectedIds);

                // The song ids were placed with setTracksToEdit just before, and the editor
                // receives only the command and the old name.
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_composer");
                intent.putExtra("old_text", name);

                try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
                startActivity(intent);
            } else {
                // DISPLAY A MESSAGE TELLING THE USER THAT THE LIST IS EMPTY.
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Code 1236 comes from requestSongDeletion. Only RESULT_OK removes songsToDelete from the
     * service and clears it; a cancelled prompt leaves the ids in place until the next request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(songsToDelete);
                songsToDelete.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(songsToDelete);
                songsToDelete.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Uses the default back behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Reads every style setting and applies theme, locale, font and text size before
     * super.onCreate and setContentView. This order is required so the inflated views pick them
     * up.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // APPLY THE THEME, LANGUAGE, FONT AND TEXT SIZE BEFORE THE LAYOUT IS CREATED.
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each chained assignment sets the current value and its previous* copy, so a later
            // applyPreferences call recreates only on a real change.
            previousLanguage = language = preferences.getString("language", "system");
            previousAppFont = appFont = preferences.getInt("app_font", 0);
            previousAppTextSize = appTextSize = preferences.getInt("app_text_size", 100);
            previousTheme = theme = preferences.getInt("theme", 0);
            previousThemeColorLight = themeColorLight = preferences.getInt("theme_color_light", 0);
            previousThemeColorDark = themeColorDark = preferences.getInt("theme_color_dark", 0);
            previousDayStartTime = dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            previousDayEndTime = dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            previousIsAmoled = isAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // The returned index chooses the window background in applyWindowStyle.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, isAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {
            // nothing important
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_composers);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        seekBar = findViewById(R.id.simple_seek_bar);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the pager can add and remove them as page views.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        headerTextView = findViewById(R.id.header_txt);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);

        // A long press is always consumed. The popup opens only when the service allows it, and
        // each item opens one settings section.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The long-press menu appears only when isSettingsButtonLongClickable() is true. The long
                    // press is consumed either way.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu menu = new PopupMenu(ActivityAllComposers.this, view);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, menu.getMenu());
                        menu.show();

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                try {
                                    if (menuItem.getItemId() == R.id.general_ui) settingsGeneralUIButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.themes) settingsThemesButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.tabs_and_lists) settingsTabsAndListsButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.playback_tab) settingsPlaybackTabButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.library_and_database) settingsLibraryAndDatabaseButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.audio_and_playback) settingsAudioAndPlaybackButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.bluetooth_and_headphones) settingsBluetoothAndHeadphonesButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.tags) settingsTagsButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.album_arts) settingsAlbumArtsButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.artist_images) settingsArtistImagesButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.lyrics) settingsLyricsButtonClicked(null);
                                        else if (menuItem.getItemId() == R.id.miscellaneous) settingsMiscellaneousButtonClicked(null);

                                } catch (Exception e) {
                                    // nothing important
                                }

                                return true;
                            }
                        });
                    }
                } catch (Exception e) {
                    // nothing important
                }

                return true;
            }
        });

        // Value changes are ignored; seeking happens only when the touch is released.
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float v, boolean b) {}
        });

        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { isSeekBarTracking = true;}

            @Override
            public void onStopTrackingTouch(Slider slider) {
                // WHEN THE SEEK BAR IS RELEASED, THE PROGRESS IS THEN SENT TO THE AUDIO PLAYER.
                isSeekBarTracking = false;
                // Converts the value from thousandths back to the track's time units. For example,
                // value 250 on a 200,000 track length seeks to 50,000.
                mainService.seek((int)(slider.getValue() / 1000.0f * mainService.getTrackDuration()));
            }
        });

        // The dominant axis decides the gesture. More than 100 px is a swipe, under 60 px is a
        // tap, and 60 to 100 px does nothing; for example, dx = 80, dy = 10 is ignored.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction())
                {
                    // WHEN THE USER TOUCHES THE BOTTOM BAR, THE INITIAL TOUCH X & Y ARE RECORDED.
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        break;

                    // WHEN THE USER STOPS TOUCHING THE BOTTOM BAR, THE FINAL TOUCH'S X&Y ARE RECORDED.
                    case MotionEvent.ACTION_UP:
                        touchUpX = motionEvent.getX();
                        touchUpY = motionEvent.getY();

                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;

                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) onSwipeRight();
                            else if (deltaX < -100) onSwipeLeft();
                            else if (Math.abs(deltaX) < 60) bottomClicked(null);
                        }

                        else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > 100) onSwipeDown();
                            else if (deltaY < -100) onSwipeUp();
                            else if (Math.abs(deltaY) < 60) bottomClicked(null);
                        }

                        else if (Math.abs(deltaY) == Math.abs(deltaX)) bottomClicked(null);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });


        // A long press opens multi-select for that composer only when composers exist. It returns
        // true so no click follows the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int i, long l) {
                if (composers.size() > 0) openMultiSelect(((SongViewHolder)view.getTag()).name);
                return true;
            }
        });


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int i, long l) {
                if (composers.size() > 0) openMultiSelect(((SongViewHolder)view.getTag()).name);
                return true;
            }
        });

        uiTimer = new Timer();
        uiHandler = new Handler();
        uiUpdateTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // UPDATE THE PLAYBACK BUTTON.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying == true) playPauseButton.setImageResource(R.drawable.pause_1);
                                else playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) {
                            // nothing important
                        }

                        try {
                            // UPDATE THE SEEK BAR.
                            if (!isSeekBarTracking) {
                                // Thousandths of the track: position 90,000 of 180,000 gives 500.
                                // A zero duration throws on the division, and the catch leaves the
                                // slider where it was.
                                long seekBarProgress = ((mainService.getPosition()*1000L)/mainService.getTrackDuration());
                                seekBar.setValue(seekBarProgress);
                            }
                        } catch (Exception e) {
                            // nothing important
                        }

                        try {
                            // UPDATE THE CURRENTLY PLAYING SONG VIEW.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                composersAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // nothing important
                        }

                    }
                });
            }
        };

        // Timer.schedule with a period runs with fixed delay: first after 100 ms, then about every
        // 200 ms.
        uiTimer.schedule(uiUpdateTask, 100, 200);
    }


    /**
     * setIntent makes getIntent return the newest intent. This matters because REORDER_TO_FRONT
     * launches reuse this instance, and restoreScrollPosition reads its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
            // nothing important
        }
        super.onNewIntent(intent);
    }


    /**
     * The activity removes itself as a listener before unbinding, so the service holds no callback
     * to a destroyed activity. Both timers are then cancelled.
     */
    @Override
    public void onDestroy() {

        try {
            if (isServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                isServiceBound = false;
            }
            if (isPreferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                isPreferencesServiceBound = false;
            }
        } catch (Exception e) {
            // nothing important
        }

        try{uiTimer.cancel();} catch (Exception e){}
        try{if (sleepTimer != null) sleepTimer.cancel();} catch (Exception e){}
        super.onDestroy();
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
     * The bind chain starts only while the main service is unbound. applyPreferences may recreate
     * the activity, and on resumes after binding the scroll position passed in the intent is
     * applied.
     */
    @Override
    public void onResume() {
        try {
            if (!isServiceBound) {
                preferencesServiceIntent = new Intent(ActivityAllComposers.this, PreferencesService.class);
                // The service is started as a foreground service before being bound, so it keeps
                // running after this activity unbinds.
                startForegroundService(preferencesServiceIntent);
                isPreferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // nothing important
        }

        applyPreferences();

        if (isServiceBound) restoreScrollPosition();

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


    /**
     * Builds a dialog of actions for the tapped row's composer. The row view and composer string
     * are captured by every listener.
     */
    public void openComposerMenu(View view) {
        try {
            String name = ((SongViewHolder)view.getTag()).name;

            // CREATE A DIALOG CONTAINING THE OPTIONS OF THE MENU.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_composer, null);

            LinearLayout playButton = (LinearLayout)  layout.findViewById(R.id.play);
            LinearLayout openButton = (LinearLayout)  layout.findViewById(R.id.open);
            LinearLayout playNextButton = (LinearLayout)  layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueAllButton = (LinearLayout)  layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout)  layout.findViewById(R.id.add_to_playlist);
            LinearLayout renameComposerButton = (LinearLayout)  layout.findViewById(R.id.rename);
            LinearLayout artistImageButton = (LinearLayout)  layout.findViewById(R.id.artist_image);
            LinearLayout shareButton = (LinearLayout)  layout.findViewById(R.id.share);
            LinearLayout deleteButton = (LinearLayout)  layout.findViewById(R.id.delete);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before playback starts, setRepeatMode(0) runs when getRepeatMode() is 1 or
                    // 4, or when it is 3 and isCancelShuffleOnPlayCategory() is true.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) mainService.setRepeatMode(0);
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) mainService.setRepeatMode(0);
                    // The composer's first song starts immediately, and then all its songs become
                    // the playlist source labelled with the composer string.
                    mainService.playTrackNow(((Song) mainService.getSongsByComposer(name).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByComposer(name)), name, getString(R.string.composer), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_composer), 0);
                    } catch (Exception e) {
                        // nothing important
                    }
                    composerDialog.cancel();
                }
            });

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Passes the captured row view, not the dialog row that was tapped, because
                    // composerClicked reads the row's SongViewHolder tag.
                    composerClicked(view);
                    composerDialog.cancel();
                }
            });

            playNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts all the composer's songs right after the current track; the next
                    // listener appends them at the end of the queue.
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByComposer(name)));
                    composerDialog.cancel();
                }
            });

            enqueueAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByComposer(name)));
                    composerDialog.cancel();
                }
            });

            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Passes the captured row view along with the ids; the playlist menu itself
                    // does not use that view.
                    showAddToPlaylistMenu(mainService.songsToIds(mainService.getSongsByComposer(name)), view);
                    composerDialog.cancel();
                }
            });

            renameComposerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameComposer(name);
                    composerDialog.cancel();
                }
            });


            artistImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    openArtistImageEditor(name);
                    composerDialog.cancel();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    shareSongs(mainService.songsToIds(mainService.getSongsByComposer(name)));
                    composerDialog.cancel();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    deleteComposerSongs(mainService.songsToIds(mainService.getSongsByComposer(name)));
                    composerDialog.cancel();
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(layout);

            composerDialog = dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The popup variant of the composer menu with the same actions, including the repeat-mode
     * reset before Play. Exceptions from any action are swallowed.
     */
    public void openComposerPopUpMenu(View view) {
        try {
            PopupMenu menu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_composer, menu.getMenu());
            menu.show();

            String name = ((SongViewHolder)view.getTag()).name;

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    try {
                        if (menuItem.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                                mainService.setRepeatMode(0);
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3)
                                mainService.setRepeatMode(0);
                            mainService.playTrackNow(((Song) mainService.getSongsByComposer(name).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByComposer(name)), name, getString(R.string.composer), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_composer), 0);
                        } else if (menuItem.getItemId() == R.id.open) composerClicked(view);
                        else if (menuItem.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByComposer(name)));
                        } else if (menuItem.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByComposer(name)));
                        } else if (menuItem.getItemId() == R.id.add_to_playlist)
                            showAddToPlaylistMenu(mainService.songsToIds(mainService.getSongsByComposer(name)), view);
                        else if (menuItem.getItemId() == R.id.rename) renameComposer(name);
                        else if (menuItem.getItemId() == R.id.artist_image) openArtistImageEditor(name);
                        else if (menuItem.getItemId() == R.id.share) shareSongs(mainService.songsToIds(mainService.getSongsByComposer(name)));
                        else if (menuItem.getItemId() == R.id.delete)deleteComposerSongs(mainService.songsToIds(mainService.getSongsByComposer(name)));
                    } catch (Exception e) {}

                    return true;
                }
            });

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Pauses or resumes based on the state seen by the last timer tick, not a fresh service query.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying == true) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * The service decides between restarting the current track and going to the previous one.
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Reads the "tmp1" position and "tmp2" offset, then removes those extras so they are applied
     * only once. A position of -1 or a missing offset means nothing is restored.
     */
    public void restoreScrollPosition() {
        // RESTORE THE SCROLL POSITION.
        try {

            int pos1 = getIntent().getIntExtra("tmp1", -1);
            int pos2 = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            // The saved view state is read and discarded. Only the position and offset are
            // applied.
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra(("intent_extra"));
            if (pos1 != -1 && hasOffset) {
                // The grid restores only the position. The list uses the offset too; for example,
                // tmp1 = 12 and tmp2 = -35 puts row 12 at 35 px above the top.
                if (mainService.getComposersListType() == 4) gridView.setSelection(pos1);
                else{
                    listView.setSelectionFromTop(pos1, pos2);
                }
            }
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Opens the playing queue screen.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent queueActivity = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(queueActivity);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Sets the status and navigation bar colours, then sets the window background from
     * themeBackgrounds using themeIndex.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[themeIndex]);

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Asks the service to rescan the library and shows a loading dialog that cannot be cancelled.
     * dismissLoadingDialog closes it from onRepeatChanged.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Every id becomes a content URI, including non-positive ids, which requestSongDeletion
     * filters out. The URIs are sent as EXTRA_STREAM in an ACTION_SEND_MULTIPLE chooser.
     */
    public void shareSongs(ArrayList ids) {

        try {
            // CONVERT THE SONG IDS TO CONTENT URIS FOR THE SHARE INTENT.
            ArrayList uris = new ArrayList();

            for (int i=0; i<ids.size(); i++)
                uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)ids.get(i)));

            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // The wildcard audio type lets any app that accepts audio appear in the chooser.
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Opens search and reorders an existing instance to the front.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class );
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * This and the other section launchers below are called from the long-press popup on the
     * settings button.
     */
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Opens the main settings screen and reorders an existing instance to the front.
     */
    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);

        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * A non-zero getSleepTimerRemaining() is treated as a running sleep timer and shows its countdown. Zero
     * opens the dialog for setting one.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            // IF A SLEEP TIMER IS ALREADY RUNNING, SHOW ITS REMAINING TIME, OTHERWISE LET THE USER SET ONE.
            if (mainService.getSleepTimerRemaining() != 0) showSleepTimerSetDialog();
            else showSleepTimerDialog();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Same guard as the other list buttons: non-empty composers open the sort dialog on page 0, an
     * empty list shows a toast, and a null list returns silently.
     */
    public void sortButtonClicked(View view) {
        try {
            if (composers.size() != 0) {
                if (viewPager.getCurrentItem() == 0) showSortDialog();
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Cannot be dismissed by the user. Calling this twice overwrites loadingDialog, so
     * dismissLoadingDialog cancels only the newest dialog.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(layout);
            dialogBuilder.setCancelable(false);
            loadingDialog = dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Opens the same theme settings screen as the settings popup's themes item.
     */
    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Shows the remaining sleep time and keeps it updated every 500 ms. OK keeps the timer
     * running, and Turn off calls startSleepTimer(0); both stop the polling and close the dialog.
     */
    public void showSleepTimerSetDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerTextView = (TextView) layout.findViewById(R.id.sleep_timer_txt_2);
            selectedSleepMinutes = (int)(mainService.getSleepTimerRemaining()/1000L);
            // Formats seconds as hours:minutes:seconds; for example, 3725 remaining seconds reads
            // 01:02:05.
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(selectedSleepMinutes), TimeUnit.SECONDS.toMinutes(selectedSleepMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(selectedSleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerTextView.setText(hms);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(layout);
            dialogBuilder.setCancelable(false);

            // WHEN THIS BUTTON IS CLICKED, THE ALREADY STARTED SLEEP TIMER IS ALLOWED TO CONTINUE.
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // IT DISMISSES THE DIALOG AND LETS THE SLEEP TIMER RUN.
                    try {
                        // sleepTimerDialog is assigned after show(), so it is set when a button is
                        // pressed. Cancelling sleepTimer stops the polling task that was started
                        // with this dialog.
                        if (sleepTimerDialog != null) {
                            sleepTimerTextView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                        // nothing important
                    }
                }
            });

            // WHEN THIS BUTTON IS CLICKED, THE ALREADY STARTED SLEEP TIMER IS STOPPED.
            dialogBuilder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // A zero duration is what this screen passes to switch the service's sleep
                        // timer off.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception e) {
                            // nothing important
                        }

                        if (sleepTimerDialog != null) {
                            sleepTimerTextView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                        // nothing important
                    }
                }
            });

            // Stored so the button listeners, which run later, can cancel this dialog.
            sleepTimerDialog = dialogBuilder.show();

            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask =new TimerTask() {

                @Override
                public void run() {
                    // USE A HANDLER TO UPDATE THE REMAINING TIME ON THE UI THREAD.
                    sleepTimerHandler.post(new Runnable() {

                        public void run() {

                            try {

                                // This holds whole seconds, formatted the same
                                // way as above.
                                int seconds = (int)(mainService.getSleepTimerRemaining() / 1000L);
                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds), TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                // DISPLAY THE UPDATED TIME TO THE USER.
                                if (sleepTimerTextView != null) sleepTimerTextView.setText(hms);

                            } catch (Exception e) {
                                // nothing important
                            }
                        }
                    });
                }
            };
            // The first update comes after 50 ms, then about every 500 ms, each posted to the main
            // thread through sleepTimerHandler.
            sleepTimer.schedule(sleepTimerTask,50, 500);
        } catch (Exception e) {
            // nothing important
        }
    }



    /**
     * Each slider step is 5 minutes. For example, progress 6 gives 30 minutes, which starts the
     * service timer with 1,800,000 ms; progress 0 shows "off", and OK then calls
     * startSleepTimer(0).
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView textView = (TextView) layout.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);

            selectedSleepMinutes = 0;
            textView.setText(getString(R.string.off));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // Both slider callbacks recompute the same value, so the label matches the
                    // final position after a drag.
                    selectedSleepMinutes = seekBar.getProgress()*5;

                    if (selectedSleepMinutes == 0) textView.setText(getString(R.string.off));
                    else textView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), selectedSleepMinutes));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    selectedSleepMinutes = seekBar.getProgress()*5;

                    if (selectedSleepMinutes == 0) textView.setText(getString(R.string.off));
                    else textView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), selectedSleepMinutes));
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(layout);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Minutes are converted to milliseconds as a long. The toast then reports the
                    // minutes, or "off" when the value is zero.
                    mainService.startSleepTimer(selectedSleepMinutes*60000L);
                    try {
                        if (selectedSleepMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), selectedSleepMinutes), 0);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception e) {
                        // nothing important
                    }
                    dialog.cancel();
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            dialogBuilder.show();
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Same guard as the sort and list-options buttons, opening the list-type chooser.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (composers.size() != 0) {
                if (viewPager.getCurrentItem() == 0) showViewAsDialog();
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Only stores the key; the dialog that calls this rebuilds the list afterwards.
     */
    public void setSortOrder(String key) {
        try {
            mainService.setSortComposers(key);
        } catch (Exception e) {
            // nothing important
        }
    }


    /**
     * Opens the full player screen and reorders an existing instance to the front.
     */
    public void openPlayer() {
        try {
            Intent playerIntent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try { playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception e) {}
            startActivity(playerIntent);
        } catch (Exception e) {
            // nothing important
        }
    }


    /** A CONNECTION FOR THE MAIN SERVICE. ONCE CONNECTED, THE HEADER IS UPDATED AND THE COMPOSERS ARE LOADED. */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Keeps the service reference, registers this activity for PlaylistListener callbacks, and
        // reapplies bar visibility. The list is built now unless the library is still loading.
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                isServiceBound = true;
                mainService.addListener(ActivityAllComposers.this);
            } catch (Exception e) {
                // nothing important
            }

            updateHeaderVisibility();

            // WHILE THE LIBRARY IS STILL LOADING, SHOW THE LOADING DIALOG INSTEAD OF THE LIST.
            if (mainService.isLoading()) showLoadingDialog();
            else {
                reloadComposers();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps pointing at the old instance.
            isServiceBound = false;
        }
    };


    /** A CONNECTION FOR THE PREFERENCES SERVICE. ONCE CONNECTED, THE MAIN SERVICE IS STARTED AND BOUND. */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        // Binding the main service is chained from here, so the preferences service is connected
        // before reloadComposers reads getComposersDisplaySettings().
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            // Stores the preferences service before the main service is bound below.
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = binder.getService();
                isPreferencesServiceBound = true;
            } catch (Exception e) {
                // nothing important
            }

            try {
                // BIND TO THE MAIN SERVICE TO GET ACCESS TO THE METHODS AND VARIABLES IN IT.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The main service is started as a foreground service, then bound with
                // BIND_AUTO_CREATE.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // nothing important
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the flag so onDestroy does not unbind again.
            isPreferencesServiceBound = false;
        }
    };


    /**
     * A pager with a fixed page count (1 in reloadComposers) whose page view is the shared list or
     * grid chosen in getPageView.
     */
    public class ComposerPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public ComposerPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        /**
         * Detaches the page view so the same list or grid instance can be added again when a new
         * adapter is set.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // REMOVE THE VIEWS THAT ARE NO LONGER SHOWN.
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Adds the chosen view at child index 0 and returns it as the page key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // HERE, WE ADD THE VIEWS THAT ARE ABOUT TO BE SHOWN TO THE USER.
            View view = getPageView(position);
            ((ViewPager) container).addView(view,0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View)arg1;
        }

        /**
         * Page 0 is the grid only when list type 4 is stored and composers exist; otherwise it is
         * the list, which then holds the one-row empty adapter. Any other position returns null.
         */
        public View getPageView(int pos) {
            if (pos==0) {
                if(mainService.getComposersListType() == 4 && composers.size() > 0) return gridView;
                else return listView;
            }
            else return null;
        }
    }
}
