/*
 * Shows the music library grouped by release year, with a mini player bar and menus that act on a
 * whole year's songs. onResume binds PreferencesService. Its connection then starts and binds
 * MainService, whose connection registers the activity as a listener and either shows a loading
 * dialog or calls reloadYears. reloadYears copies the service's tracks, groups them into one
 * Artist object per year, orders the groups by the stored sort key, and puts one adapter on both a
 * list and a grid; a one-page ViewPager shows whichever the list type selects. A Timer posts a
 * refresh to the UI thread every 200 ms for the play/pause icon, the slider and the current track.
 * Dialog and popup actions turn a year into song ids and pass them to service calls for playing,
 * queueing, playlists, tag editing, sharing and deletion.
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

import app.model.Artist;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.YearAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import com.google.android.material.slider.Slider;

/**
 * Implements PlaylistListener. The main service connection registers the activity with addListener
 * and onDestroy removes it, so the callbacks below only arrive while the activity is registered.
 */
public class ActivityAllYears extends BaseActivity implements PlaylistListener {
    /**
     * Assigned in mainServiceConnection. Almost every method calls into it inside a try block, so
     * calls made before binding end in a swallowed NullPointerException instead of a crash.
     */
    MainService mainService;
    /**
     * Assigned when PreferencesService binds; reloadYears reads the year display settings from it
     * when it builds the adapter.
     */
    PreferencesService preferences;

    /**
     * The "my_settings" preferences that onCreate and applySettings both read the theme, font,
     * language and day/night values from.
     */
    SharedPreferences prefs;
    /**
     * Each setting is paired with a last value. onCreate sets both from the stored preference, and
     * applySettings re-reads the current one and recreates the activity when any pair differs.
     */
    String languageSetting, lastLanguage;
    int fontSetting = 0, lastFont = 0;
    int textSizeSetting = 0, lastTextSize = 0;
    int themeSetting = 0, lastTheme = 0;
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used by applyWindowColors as an index
     * into themeBackgrounds; a value outside 0..2 throws there and is caught, so no background is
     * set.
     */
    int themeIndex = 0;
    float dayStartTime, lastDayStart;
    float dayEndTime, lastDayEnd;
    boolean amoledSetting, lastAmoled;
    /**
     * The playback state last drawn on the play/pause button. The timer changes the icon only when
     * the service's state differs from it, and playPauseButtonClicked uses it to choose between
     * pausing and resuming.
     */
    boolean isPlaying = false;
    final int[] themeBackgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    LayoutInflater layoutInflater;

    ListView listView;
    GridView gridView;
    /**
     * reloadYears saves these before it replaces the adapters and restores them afterwards, so a
     * re-sort or refresh keeps the scroll position of both views.
     */
    Parcelable listScrollState = null, gridScrollState = null;

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomBar;

    HorizontalSeekBar seekBar;
    ViewPager viewPager;
    ImageView playPauseButton;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    TextView headerTextView;
    ImageView settingsButton;

    /**
     * All tracks copied from the service and sorted by upper-cased title; they serve only as input
     * to the year grouping.
     */
    ArrayList sortedYears;
    /**
     * One Artist group per distinct year, in display order. The sort, view-as and list-options
     * buttons check its size and show an "empty list" toast when it has no groups.
     */
    ArrayList yearGroups;
    /**
     * True while a finger is on the slider, so the timer does not move the thumb away from where
     * the user is dragging it.
     */
    boolean userSeeking = false;
    YearAdapter yearsAdapter;
    SearchEmptyListAdapter emptyAdapter;
    YearsPagerAdapter pagerAdapter;
    AlertDialog loadingDialog;
    Timer updateTimer;
    TimerTask updateTask;
    Handler uiHandler;
    /**
     * The track id that the bar last showed. Each timer tick compares it with the service's
     * current id and redraws the title, artist and art only on a change.
     */
    long lastSongId = -2;

    /**
     * Start and end points of a touch on the lower bottom bar, compared on ACTION_UP to classify
     * the gesture.
     */
    float touchDownX = 0, touchUpX = 0;
    float touchDownY = 0, touchUpY = 0;

    /**
     * Minimum movement, in MotionEvent coordinates, along the dominant axis for a gesture to count
     * as a swipe.
     */
    final int swipeThreshold = 100;

    /**
     * Ids waiting for the system delete confirmation. requestDeleteSongs fills it and
     * onActivityResult hands it to removeTracks after a RESULT_OK.
     */
    ArrayList pendingDeleteSongs;

    /**
     * Pager adapter whose page objects are the views themselves. reloadYears creates one with a
     * single page, so only position 0 is ever requested.
     */
    public class YearsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public YearsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned from instantiateItem is the page view itself, so identity
            // comparison is enough to match them.
            return view == ((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same listView or gridView instance is returned each time, added to the pager at
            // index 0 and returned as the page key.
            View view = createPage(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Page 0 is the grid only when the list type is 4 and at least one year group exists;
         * otherwise it is the list, which holds the empty adapter when there are no groups. Any
         * other position gets null.
         */
        public View createPage(int position) {
            if (position == 0) {
                if (mainService.getYearsListType() == 4 && yearGroups.size() > 0) {
                    return gridView;
                }
                return listView;
            }
            return null;
        }
    }

    private void requestDeleteSongs(ArrayList selectedSongs) {
        // All selected ids are kept first, and ones that get no Uri below are dropped again. On a
        // successful result, the rest are passed to removeTracks.
        pendingDeleteSongs = new ArrayList<>();
        pendingDeleteSongs.addAll(selectedSongs);

        ArrayList<Uri> uriList = new ArrayList<>();

        for (int i = 0; i < selectedSongs.size(); i++) {
            // Ids that are not positive get no MediaStore Uri. For ids [5, -3, 9] the Uris are
            // built for 5 and 9, the toast reports 1 file, and the pending list keeps [5, 9].
            if ((long) selectedSongs.get(i) > 0) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongs.get(i)));
            } else {
                pendingDeleteSongs.remove(selectedSongs.get(i));
            }
        }

        // The toast appears only when some ids were dropped, with the count of the dropped ones.
        if (uriList.size() < selectedSongs.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), (selectedSongs.size() - uriList.size())));
        }

        if (uriList.size() > 0) {
            // subList from 0 to size covers the whole list, so every built Uri goes into the
            // single delete request.
            List<Uri> editList = uriList.subList(0, uriList.size());
            try {
                // MediaStore.createDeleteRequest exists from API 30. Any exception here is
                // swallowed, so no confirmation appears and the pending ids stay until the next
                // request replaces them.
                PendingIntent pendingDeleteIntent = MediaStore.createDeleteRequest(getContentResolver(), editList);
                // the result arrives in onActivityResult with request code 1236
                startIntentSenderForResult(pendingDeleteIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {}
        }
    }

    public void addToPlaylist(ArrayList items, String playlistName) {
        try {
            // Adds the given song ids to the playlist whose name came from the tapped row's tag.
            mainService.addSongsToPlaylist(playlistName, items);
        } catch (Exception e) {}
    }

    /**
     * Applies the service's bar and button toggles to the fixed layout views. For example, with
     * the extended bottom bar and the simple seek bar both on, the seek bar and its placeholder
     * show and the bottom divider hides; with the simple seek bar off, the divider shows instead.
     * All the calls share one try, so an exception stops every later line.
     */
    public void updateControlVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons show only when the extended header is off and the service allows
            // floating buttons in lists.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Runs on every onResume, so changes made in a settings screen take effect when the user comes
     * back.
     */
    public void applySettings() {
        try {
            themeSetting = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            fontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Window colors are reapplied on every call, even when no setting has changed.
            applyWindowColors(this);

            // Any changed value recreates the activity, and onCreate then applies the new theme,
            // locale, font and text size. Day start and end are floats compared exactly, so moving
            // the start from 8.0 to 8.5 is enough to trigger a recreate.
            if (lastTheme != themeSetting ||
                    lastThemeColorLight != themeColorLight ||
                    lastFont != fontSetting ||
                    !lastLanguage.equals(languageSetting) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStart != dayStartTime ||
                    lastTextSize != textSizeSetting ||
                    lastDayEnd != dayEndTime ||
                    lastAmoled != amoledSetting) {
                // The last values are brought up to date before recreate so the stored pairs match
                // again.
                lastTheme = themeSetting;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStart = dayStartTime;
                lastDayEnd = dayEndTime;
                lastAmoled = amoledSetting;
                lastFont = fontSetting;
                lastLanguage = languageSetting;
                lastTextSize = textSizeSetting;
                recreate();
            }
        } catch (Exception e) {}
    }

    /**
     * Closes the non-cancelable loading dialog; it does nothing when no loading dialog has been
     * shown yet.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {}
    }

    /**
     * Values 1 to 4 come from the view-as dialog. reloadYears and createPage read the type through
     * getYearsListType, where 4 means grid.
     */
    public void setListType(int i) {
        try {
            mainService.setYearsListType(i);
        } catch (Exception e) {}
    }

    public void deleteSongs(ArrayList selectedSongs) {
        try {
            requestDeleteSongs(selectedSongs);
        } catch (Exception e) {}
    }

    /**
     * Kept in a field so the row listeners built in showPlaylistMenu can close the dialog after a
     * choice.
     */
    AlertDialog playlistDialog;

    /**
     * Asks for a playlist name and creates the playlist with the given songs. The name is trimmed
     * first, so "  " counts as empty and only shows a toast; the dialog closes in either case.
     */
    public void showNewPlaylistDialog(ArrayList selectedTracks) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlist = editText.getText().toString().trim();
                    if (!playlist.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedTracks, playlist);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Linear scan that returns the first group with the given year, or null when there is none;
     * reloadYears calls it once or twice per song.
     */
    public Artist findYearGroup(int year) {
        for (int i = 0; i < yearGroups.size(); i++) {
            if (((Artist) yearGroups.get(i)).getYear() == year) {
                return (Artist) yearGroups.get(i);
            }
        }
        return null;
    }

    public void backButtonClicked(View view) {
        // Back simply ends this activity.
        finish();
    }

    public void bottomClicked(View view) {
        // Tapping the bottom bar, or swiping up on it, opens the full player screen.
        openPlayer();
    }

    /**
     * Left, right and down swipes on the bottom bar are recognised but have no effect.
     */
    public void onSwipeDown() {}

    @Override
    public void onShuffleChanged(boolean isEnabled) {
        finish();
    }

    public void onSwipeLeft() {}

    public void onSwipeRight() {}

    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {}
    }

    /**
     * Asks the service to close the app, but only when it is bound; otherwise nothing happens.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {}
    }

    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {}
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e) {}
    }

    /**
     * Lets the user choose one of four list types. Type n pre-checks the radio group child at
     * index 2(n-1), so the buttons are every second child; a stored type outside 1..4 leaves none
     * checked.
     */
    public void showViewAsDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            int listType = mainService.getYearsListType();
            if (listType == 1) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            // Not cancelable, so the dialog closes only through OK, which saves the checked type
            // and rebuilds the views.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.list_type_1) {
                        setListType(1);
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.list_type_2) {
                        setListType(2);
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.list_type_3) {
                        setListType(3);
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    // The rebuild creates a new pager adapter, which is how a switch between list
                    // and grid takes effect.
                    reloadYears();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Opens multi-select for one year and passes the current scroll state so the position can be
     * restored on return. If the view has no children, getChildAt(0) is null, the exception is
     * swallowed, and nothing opens.
     */
    public void openMultiSelect(int year) {
        try {
            int listPos = 0, listOffset = 0;
            Parcelable scrollPos = null;

            if (mainService.getYearsListType() == 4) {
                listPos = gridView.getFirstVisiblePosition();
                // The top of the first visible child in pixels, which is negative when that row is
                // partly scrolled off.
                listOffset = gridView.getChildAt(0).getTop();
                scrollPos = gridView.onSaveInstanceState();
            } else {
                listPos = listView.getFirstVisiblePosition();
                listOffset = listView.getChildAt(0).getTop();
                scrollPos = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectYears.class);
            try {
                // restoreScrollPosition reads back tmp1 and tmp2 when an intent carrying them
                // reaches this activity again; tmp3 carries the year.
                intent.putExtra("tmp1", listPos);
                intent.putExtra("tmp2", listOffset);
                intent.putExtra("tmp5", scrollPos);
                intent.putExtra("tmp3", year);
                intent.putExtra("intent_extra", "years");
            } catch (Exception e) {}
            try {
                intent.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Builds a dialog with a "new playlist" row followed by a row and a divider for each playlist,
     * in the service's sorted order. Each row stores the playlist name as its tag, and its
     * listener reads that tag back.
     */
    public void showPlaylistMenu(ArrayList selectedSongs, View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = (LinearLayout) linearLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) linearLayout.findViewById(R.id.items_container);
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNewPlaylistDialog(selectedSongs);
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Inflated with the dialog layout as the parent but not attached, so the row gets
                // proper layout params before it is added to the items container.
                TextView itemText = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout itemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                itemText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                itemText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToPlaylist(selectedSongs, ((String) view.getTag()));
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(itemText);
                itemsContainer.addView(itemDivider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            playlistDialog = builder.show();
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the years, applies any pending scroll extras and closes the loading dialog, which
     * closes the dialog shown by refreshButtonClicked or by a connect during loading.
     */
    @Override
    public void onRepeatChanged(boolean isOn) {
        reloadYears();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * Holds the year action dialog so each of its row listeners can close it after acting.
     */
    AlertDialog yearDialog;

    /**
     * A key and its _inverse variant check the same radio button. The positive button saves the
     * plain key as ascending and the negative one saves the _inverse key as descending; both then
     * rebuild the list.
     */
    public void showSortDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_years, null);
            RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            String sortOrder = mainService.getSortYearKey();

            // A key that matches none of these branches leaves no button checked, and a button
            // press with nothing checked saves nothing but still rebuilds.
            if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (sortOrder.equals("albums_count") || sortOrder.equals("albums_count_inverse")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.year) {
                        setSortOrder("year");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.date) {
                        setSortOrder("date");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.duration) {
                        setSortOrder("duration");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.tracks_count) {
                        setSortOrder("tracks_count");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.albums_count) {
                        setSortOrder("albums_count");
                    }
                    dialog.cancel();
                    reloadYears();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.tracks_count) {
                        setSortOrder("tracks_count_inverse");
                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.albums_count) {
                        setSortOrder("albums_count_inverse");
                    }
                    dialog.cancel();
                    reloadYears();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    @Override
    public void onLoopChanged(boolean shuffle) {
        updateControlVisibility();
    }

    /**
     * Opens the years list settings; listOptionsButtonClicked calls this only when there are
     * groups to show.
     */
    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsYears.class);
            try {
                intent.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the groups and adapters from the service's current track list. Each stage has its
     * own try, so a failure in one still lets later stages run on whatever the fields hold.
     */
    public void reloadYears() {
        try {
            // Saved before the adapters change, because setAdapter resets the scroll position.
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        } catch (Exception e) {}

        try {
            sortedYears = new ArrayList<>();
            sortedYears.addAll(mainService.getTracks());
            // Titles are compared upper-cased, so "abc" and "ABC" tie and keep their original
            // order.
            Collections.sort(sortedYears, new Comparator<Song>() {
                @Override
                public int compare(Song item1, Song item2) {
                    return item1.getTitle().toUpperCase().compareTo(item2.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {}

        try {
            // group the songs by year
            yearGroups = new ArrayList<>();
            for (int i = 0; i < sortedYears.size(); i++) {
                // A song whose year already has a group joins it; otherwise it starts a new group.
                // The split-albums setting is passed on each addTrack.
                if (findYearGroup(((Song) sortedYears.get(i)).getYear()) != null) {
                    findYearGroup(((Song) sortedYears.get(i)).getYear()).addTrack(((Song) sortedYears.get(i)), mainService.isSplitAlbums());
                } else {
                    // The group is created with the album id of the first song of that year in
                    // title order.
                    Artist year = new Artist(((Song) sortedYears.get(i)).getAlbumId(), ((Song) sortedYears.get(i)).getYear());
                    year.addTrack(((Song) sortedYears.get(i)), mainService.isSplitAlbums());
                    yearGroups.add(year);
                }
            }
            // A base sort by ascending year. Collections.sort is stable, so the key-specific sort
            // below keeps ascending-year order among ties. The "year" key, and any key not matched
            // below, keeps this order unchanged.
            Collections.sort(yearGroups, new Comparator() {
                @Override
                public int compare(Object art1, Object art2) {
                    return (((Artist) art1).getYear() - ((Artist) art2).getYear());
                }
            });

            String sortOrder = mainService.getSortYearKey();
            if (sortOrder.equals("year_inverse")) {
                // For example, with groups 1999 (12 tracks), 2005 (3) and 2010 (12),
                // tracks_count_inverse gives 1999, 2010, 2005, because the tied 1999 and 2010 keep
                // their ascending-year order.
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (((Artist) art2).getYear() - ((Artist) art1).getYear());
                    }
                });
            } else if (sortOrder.equals("date")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        // Ascending date compares each group's earliest time, while the descending
                        // branch below compares latest times, so the two orders need not be exact
                        // reverses of each other.
                        return (int) (((Artist) art1).getEarliestTime() - ((Artist) art2).getEarliestTime());
                    }
                });
            } else if (sortOrder.equals("date_inverse")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (int) (((Artist) art2).getLatestTime() - ((Artist) art1).getLatestTime());
                    }
                });
            } else if (sortOrder.equals("duration")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (int) (((Artist) art1).getTotalDuration() - ((Artist) art2).getTotalDuration());
                    }
                });
            } else if (sortOrder.equals("duration_inverse")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (int) (((Artist) art2).getTotalDuration() - ((Artist) art1).getTotalDuration());
                    }
                });
            } else if (sortOrder.equals("tracks_count")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (((Artist) art1).getTrackCount() - ((Artist) art2).getTrackCount());
                    }
                });
            } else if (sortOrder.equals("tracks_count_inverse")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (((Artist) art2).getTrackCount() - ((Artist) art1).getTrackCount());
                    }
                });
            } else if (sortOrder.equals("albums_count")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (((Artist) art1).getAlbumCount() - ((Artist) art2).getAlbumCount());
                    }
                });
            } else if (sortOrder.equals("albums_count_inverse")) {
                Collections.sort(yearGroups, new Comparator() {
                    @Override
                    public int compare(Object art1, Object art2) {
                        return (((Artist) art2).getAlbumCount() - ((Artist) art1).getAlbumCount());
                    }
                });
            }
        } catch (Exception e) {}

        try {
            // Built with the current list type so the rows take the matching layout; the same
            // adapter object goes on both the list and the grid.
            yearsAdapter = new YearAdapter(this, yearGroups, mainService.getYearsListType(), preferences.getYearsDisplaySettings(), mainService.isExtraSpacingInListMenu());
            // A single blank entry, so the list shows the empty adapter's single row when there
            // are no year groups.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            listView.setAdapter(yearGroups.size() > 0 ? yearsAdapter : emptyAdapter);
            gridView.setAdapter(yearGroups.size() > 0 ? yearsAdapter : emptyAdapter);
        } catch (Exception e) {}

        try {
            // Restores the positions saved at the start. If the views were not built yet, the
            // exception is caught and the scroll stays at the top.
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        } catch (Exception e) {}

        // A fresh pager adapter makes the pager instantiate page 0 again, so createPage can swap
        // between list and grid after a type change.
        pagerAdapter = new YearsPagerAdapter(1, new String[]{getString(R.string.years)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * With groups on page 0 this opens the list settings. An empty list shows a toast, and a null
     * yearGroups ends in a caught exception that returns silently.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (yearGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListSettings();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {}
    }

    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {}
    }

    /**
     * Loads every song of the year into the service as the tracks to edit and opens the tag editor
     * in rename_year mode, with the year as text; year 1999 is passed as "1999". A year with no
     * songs shows a toast instead.
     */
    public void renameYear(int selectedYear) {
        try {
            ArrayList tracksList = new ArrayList<>();
            tracksList.addAll(mainService.songsToIds(mainService.getSongsByYear(selectedYear)));
            if (tracksList.size() > 0) {
                mainService.setTracksToEdit(tracksList);
                Intent intent = new Intent(ActivityAllYears.this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_year");
                intent.putExtra("old_text", Integer.toString(selectedYear));
                try {
                    // Unlike the other launches here, this one uses the named flag constant.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Kept so the main menu row listeners can close the dialog after running their action.
     */
    AlertDialog menuDialog;

    /**
     * Each row calls the same handler as its toolbar button and then closes the menu. A row
     * missing from the inflated layout makes setOnClickListener throw, and the dialog is never
     * shown.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout sort = (LinearLayout) linearLayout.findViewById(R.id.sort);
            LinearLayout viewAs = (LinearLayout) linearLayout.findViewById(R.id.view_as);
            LinearLayout listOptions = (LinearLayout) linearLayout.findViewById(R.id.list_options);
            LinearLayout refresh = (LinearLayout) linearLayout.findViewById(R.id.refresh);
            LinearLayout equalizer = (LinearLayout) linearLayout.findViewById(R.id.equalizer);
            LinearLayout search = (LinearLayout) linearLayout.findViewById(R.id.search);
            LinearLayout queue = (LinearLayout) linearLayout.findViewById(R.id.queue);
            LinearLayout settings = (LinearLayout) linearLayout.findViewById(R.id.settings);
            LinearLayout quit = (LinearLayout) linearLayout.findViewById(R.id.quit);
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllYears.this);
            builder.setView(linearLayout);
            menuDialog = builder.show();
        } catch (Exception e) {}
    }

    /**
     * The popup version of the main menu; unlike the dialog version, it also offers the sleep
     * timer.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {}
                    // Every item counts as handled, including ids that match no branch.
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onSortChanged(String id) {}

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {}
    }

    /**
     * Applies scroll extras from the current intent, then removes them so the repeated calls from
     * onResume, the service connection and onRepeatChanged apply them only once per intent.
     */
    public void restoreScrollPosition() {
        try {
            int listPos = getIntent().getIntExtra("tmp1", -1);
            int listOffset = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The offset is checked with hasExtra rather than against -1, because a partly hidden
            // top row can give a real offset of -1. The grid only moves to the position, and the
            // list also restores the offset.
            if (listPos != -1 && hasOffset) {
                if (mainService.getYearsListType() == 4) {
                    gridView.setSelection(listPos);
                } else {
                    listView.setSelectionFromTop(listPos, listOffset);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1236 is the request code used by requestDeleteSongs; on RESULT_OK the confirmed ids
            // are removed from the library and the pending list is emptied.
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
            // 1237 does the same removal but also closes this screen before the toast.
            if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The theme, locale, font and text size are applied before super.onCreate and setContentView
     * so the layout is inflated with them. Both the current and last copies are set so the first
     * applySettings sees no change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = lastLanguage = prefs.getString("language", "system");
            fontSetting = lastFont = prefs.getInt("app_font", 0);
            textSizeSetting = lastTextSize = prefs.getInt("app_text_size", 100);
            themeSetting = lastTheme = prefs.getInt("theme", 0);
            themeColorLight = lastThemeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = lastThemeColorDark = prefs.getInt("theme_color_dark", 0);
            dayStartTime = lastDayStart = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = lastDayEnd = prefs.getFloat("day_end_time", 20.0f);
            amoledSetting = lastAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            themeIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledSetting);

            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, fontSetting);
            MediaUtils.applyTextSizeStyle(this, textSizeSetting);
        } catch (Exception e) {}
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_years);

        rootLayout = (LinearLayout) findViewById(R.id.root);

        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomBar = (LinearLayout) findViewById(R.id.low_bottom);
        seekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);

        layoutInflater = LayoutInflater.from(this);

        // The list and grid are inflated without a parent because the pager adds whichever one
        // createPage returns.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        headerTextView = (TextView) findViewById(R.id.header_txt);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        settingsButton = (ImageView) findViewById(R.id.settings_button);
        // A long press opens a settings submenu only when the service allows it; the press counts
        // as handled either way.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityAllYears.this, view);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.general_ui) {
                                        settingsGeneralUIButtonClicked(null);
                                    } else if (item.getItemId() == R.id.themes) {
                                        settingsThemesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tabs_and_lists) {
                                        settingsTabsAndListsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.playback_tab) {
                                        settingsPlaybackTabButtonClicked(null);
                                    } else if (item.getItemId() == R.id.library_and_database) {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    } else if (item.getItemId() == R.id.audio_and_playback) {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    } else if (item.getItemId() == R.id.bluetooth_and_headphones) {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tags) {
                                        settingsTagsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.album_arts) {
                                        settingsAlbumArtsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.artist_images) {
                                        settingsArtistImagesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.lyrics) {
                                        settingsLyricsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.miscellaneous) {
                                        settingsMiscellaneousButtonClicked(null);
                                    }
                                } catch (Exception e) {}
                                return true;
                            }
                        });
                    }
                } catch (Exception e) {}
                return true;
            }
        });

        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {}
        });
        // The slider's value is applied only when the touch ends, so dragging does not seek on
        // every change.
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                userSeeking = false;
                // the slider runs from 0 to 1000
                mainService.seek((int) ((slider.getValue() / 1000f) * mainService.getTrackDuration()));
            }
        });

        // swipes on the bottom bar; short moves count as a tap
        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        // Horizontal movement wins when it is larger. For example, a press at
                        // (100, 50) released at (30, 60) gives diffX -70 and diffY 10, which is
                        // neither a swipe nor under 60, so nothing happens; moves of 60 to 100 are
                        // ignored, and equal magnitudes, including a tap with no movement, open
                        // the player.
                        float diffX = touchUpX - touchDownX;
                        float diffY = touchUpY - touchDownY;
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (diffX > swipeThreshold) {
                                onSwipeRight();
                            } else if (diffX < -swipeThreshold) {
                                onSwipeLeft();
                            } else if (Math.abs(diffX) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(diffY) > Math.abs(diffX)) {
                            if (diffY > swipeThreshold) {
                                onSwipeDown();
                            } else if (diffY < -swipeThreshold) {
                                onSwipeUp();
                            } else if (Math.abs(diffY) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(diffY) == Math.abs(diffX)) {
                            bottomClicked(null);
                        }
                        break;
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                // Without groups the views hold the empty adapter, so long presses there do
                // nothing.
                if (yearGroups.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).year);
                }
                return true;
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                if (yearGroups.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).year);
                }
                return true;
            }
        });

        // A background Timer with a Handler created on the main thread: each tick posts its work
        // to the UI thread, since views can only be changed there.
        updateTimer = new Timer();
        uiHandler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Three separate try blocks, so a failure in the icon, slider or
                        // track-info update does not skip the other two.
                        try {
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {}
                        try {
                            if (!userSeeking) {
                                long progress = mainService.getPosition();
                                // Converts the position to the slider's 0..1000 range: 45000 of a
                                // 180000 duration gives 250. A zero duration throws
                                // ArithmeticException, which is caught, so the thumb stays where
                                // it was.
                                progress = progress * 1000L / mainService.getTrackDuration();
                                seekBar.setValue(progress);
                            }
                        } catch (Exception e) {}
                        try {
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // The list rows are rebound whenever the current track changes.
                                yearsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        // The listener is removed while the service is still bound, before the unbinds below.
        try {
            if (serviceBound) {
                mainService.removeListener(this);
            }
        } catch (Exception e) {}
        try {
            // Each service is unbound if its binding was requested, and the listener is removed
            // first so no callback reaches a destroyed screen.
            if (serviceIntent != null) {
                unbindService(mainServiceConnection);
            }
            serviceBound = false;
        } catch (Exception e) {}
        try {
            if (prefsServiceIntent != null) {
                unbindService(prefsServiceConnection);
            }
            prefsBound = false;
        } catch (Exception e) {}
        try {
            // Without cancelling, the timer thread would keep posting UI updates after the
            // activity is gone.
            updateTimer.cancel();
        } catch (Exception e) {}
        try {
            // The sleep timer countdown exists only if its dialog was opened.
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent so the restoreScrollPosition call in onResume reads the
            // extras of the new one.
            setIntent(intent);
        } catch (Exception e) {}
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

    @Override
    public void onResume() {
        // Binding starts only while the main service is unbound. Only PreferencesService is
        // started here, and its connection then starts and binds the main service.
        try {
            if (!serviceBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                bindService(prefsServiceIntent, prefsServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        applySettings();
        // On a return to an already bound activity, the scroll extras from the new intent are
        // applied here, because no connection callback will run again.
        if (serviceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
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
     * Builds the action dialog for the year stored in the tapped row's tag. Every action fetches
     * the year's songs from the service again when it runs.
     */
    public void openYearMenu(View view) {
        try {
            int selectedYear = ((SongViewHolder) view.getTag()).year;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_year, null);
            LinearLayout play = (LinearLayout) linearLayout.findViewById(R.id.play);
            LinearLayout open = (LinearLayout) linearLayout.findViewById(R.id.open);
            LinearLayout enqueueNext = (LinearLayout) linearLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) linearLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) linearLayout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = (LinearLayout) linearLayout.findViewById(R.id.rename);
            LinearLayout share = (LinearLayout) linearLayout.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) linearLayout.findViewById(R.id.delete);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The play state is reset to 0 when the selected index is 1 or 4, or when it
                    // is 3 and isCancelShuffleOnPlayCategory holds. The year's songs are then started.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // The first song of the year starts at once and the whole year becomes the
                    // queue source. A year with no songs makes get(0) throw, the exception escapes
                    // the listener, and the dialog is not closed by this handler.
                    mainService.playTrackNow(((Song) mainService.getSongsByYear(selectedYear).get(0)).getId());
                    long[] queue = mainService.toIdArray(mainService.getSongsByYear(selectedYear));
                    // Year 0 is labelled with the "unknown" string rather than "0".
                    mainService.setPlaylistSource(queue, selectedYear != 0 ? Integer.toString(selectedYear) : getString(R.string.unknown), getString(R.string.year), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_year), 0);
                    } catch (Exception e) {}
                    yearDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Uses the row view from the list, not the dialog row, because yearClicked
                    // reads the year from its tag.
                    yearClicked(view);
                    yearDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByYear(selectedYear)));
                    yearDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByYear(selectedYear)));
                    yearDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The list row is passed on as the view, and the playlist dialog itself opens
                    // on top.
                    showPlaylistMenu(mainService.songsToIds(mainService.getSongsByYear(selectedYear)), view);
                    yearDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameYear(selectedYear);
                    yearDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSongs(mainService.songsToIds(mainService.getSongsByYear(selectedYear)));
                    yearDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSongs(mainService.songsToIds(mainService.getSongsByYear(selectedYear)));
                    yearDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            yearDialog = builder.show();
        } catch (Exception e) {}
    }

    /**
     * Popup variant of the year menu with the same actions, including the repeat-mode resets
     * before playing. Because the whole dispatch shares one try, a year without songs stops the
     * play action before its toast.
     */
    public void openYearPopUpMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_year, popupMenu.getMenu());
            popupMenu.show();
            int selectedYear = ((SongViewHolder) view.getTag()).year;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(((Song) mainService.getSongsByYear(selectedYear).get(0)).getId());
                            long[] queue = mainService.toIdArray(mainService.getSongsByYear(selectedYear));
                            mainService.setPlaylistSource(queue, selectedYear != 0 ? Integer.toString(selectedYear) : getString(R.string.unknown), getString(R.string.year), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_year), 0);
                        } else if (item.getItemId() == R.id.open) {
                            yearClicked(view);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByYear(selectedYear)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByYear(selectedYear)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenu(mainService.songsToIds(mainService.getSongsByYear(selectedYear)), view);
                        } else if (item.getItemId() == R.id.rename) {
                            renameYear(selectedYear);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.getSongsByYear(selectedYear)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.getSongsByYear(selectedYear)));
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Applies the status and navigation bar colors from resources and sets the window background
     * to themeBackgrounds[themeIndex]; applySettings calls it on every resume.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[themeIndex]);
        } catch (Exception e) {}
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Uses the cached state, which can lag the service by up to one 200 ms tick.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {}
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {}
    }

    /**
     * Sends all the songs' MediaStore Uris in a single multi-item share through the system
     * chooser. Unlike deletion, every id gets a Uri, including ids that are not positive.
     */
    public void shareSongs(ArrayList selectedSongs) {
        try {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < selectedSongs.size(); i++) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongs.get(i)));
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception e) {}
    }

    public void queueButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception e) {}
    }

    /**
     * Not cancelable; it stays open until dismissLoadingDialog runs, which onRepeatChanged does.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {}
    }

    public void refreshButtonClicked(View view) {
        try {
            // The reload is requested first and the loading dialog opened right after it; the
            // dialog closes when the service calls onRepeatChanged.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {}
    }

    public void showSleepTimerActiveDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView) linearLayout.findViewById(R.id.sleep_timer_txt_2);
            // sleepMinutes holds seconds here. With 3725000 ms remaining it is 3725, shown as
            // 01:02:05 through hours, minutes mod 60 and seconds mod 60.
            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000L);
            String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(formattedTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Closing stops the countdown timer and clears the text reference, so any
                        // tick still posted skips its update.
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Zero milliseconds turns the service's sleep timer off.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception e) {}
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            // The dialog is stored before the countdown starts, so both buttons can close it and
            // cancel the countdown.
            sleepTimerDialog = builder.show();
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000L);
                                String timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(remainingSeconds),
                                        TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(timeText);
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            };
            // Refreshes the remaining time every 500 ms after a 50 ms delay until one of the
            // buttons cancels the timer.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {}
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {}
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {}
    }

    AlertDialog sleepTimerDialog;
    Timer sleepTimer;
    TimerTask sleepTimerTask;
    TextView sleepTimerText = null;
    Handler sleepHandler;
    int sleepMinutes = 0;

    public void sleepTimerButtonClicked(View view) {
        try {
            // A non-zero remaining time means a timer is running, so its countdown dialog opens;
            // otherwise the dialog for setting a new one does.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerActiveDialog();
            } else {
                showSleepTimerSetDialog();
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the sort dialog only when there are groups and page 0 is showing; an empty list gets a
     * toast, and a null yearGroups returns silently after the caught exception.
     */
    public void sortButtonClicked(View view) {
        try {
            if (yearGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {}
    }

    /**
     * The shown value starts at "off" with sleepMinutes reset to 0, so OK without touching the bar
     * turns the timer off.
     */
    public void showSleepTimerSetDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueText = (TextView) linearLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) linearLayout.findViewById(R.id.seek_bar);
            sleepMinutes = 0;
            valueText.setText(getString(R.string.off));
            // each seek bar step is five minutes
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 7 gives 35 minutes, and OK then passes 35 * 60000 = 2100000 ms to
                    // the service.
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Zero minutes sends 0 ms, which turns the timer off; the toast then says so
                    // instead of reporting a duration.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes), 0);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception e) {}
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {}
    }

    /**
     * Stores the sort key in the service; reloadYears reads it back through getSortYearKey.
     */
    public void setSortOrder(String sortValue) {
        try {
            mainService.setSortYears(sortValue);
        } catch (Exception e) {}
    }

    public void openPlayer() {
        try {
            Intent intent1 = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent1.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent1);
        } catch (Exception e) {}
    }

    /**
     * Opens the view-as dialog only when there are groups and page 0 is showing, with the same
     * empty and null handling as the sort button.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (yearGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewAsDialog();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception e) {}
    }

    /**
     * Opens the song list for the year held in the row's tag, passed as the "year" extra.
     */
    public void yearClicked(View view) {
        try {
            int position = ((SongViewHolder) view.getTag()).year;
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", position);
            try {
                intent.addFlags(0x00020000);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Plays the year directly from its row image; unlike the menu play actions, this path leaves
     * the repeat mode unchanged.
     */
    public void yearsListImageClicked(View view) {
        try {
            int year = ((SongViewHolder) view.getTag()).year;
            mainService.playTrackNow(((Song) mainService.getSongsByYear(year).get(0)).getId());
            long[] queue = mainService.toIdArray(mainService.getSongsByYear(year));
            mainService.setPlaylistSource(queue, year != 0 ? Integer.toString(year) : getString(R.string.unknown), getString(R.string.year), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_year), 0);
        } catch (Exception e) {}
    }

    /**
     * The flags record the two bindings; onResume checks serviceBound to decide whether to bind
     * again.
     */
    boolean serviceBound = false, prefsBound = false;
    Intent serviceIntent, prefsServiceIntent;

    /**
     * Once the service is available, the activity registers as its listener and applies the bar
     * toggles. While the library is still loading, only the loading dialog is shown, and
     * onRepeatChanged builds the list later.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder mainBinder = (MainService.LocalBinder) service;
                mainService = mainBinder.getService();
                serviceBound = true;
                mainService.addListener(ActivityAllYears.this);
            } catch (Exception e) {}

            updateControlVisibility();

            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadYears();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the old service reference stays in mainService.
            serviceBound = false;
        }
    };

    // the main service is started only after the preferences service is bound
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The preferences must be available first, because reloadYears passes the year
                // display settings from them to the adapter.
                PreferencesService.LocalBinder prefsBinder = (PreferencesService.LocalBinder) service;
                preferences = prefsBinder.getService();
                prefsBound = true;
            } catch (Exception e) {}

            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            prefsBound = false;
        }
    };
}
