/*
 * Shows the library's tracks grouped by genre on a one-page pager that holds either a list or a
 * grid, with a compact now-playing bar, a seek slider and swipe gestures on that bar. onResume
 * starts and binds PreferencesService, whose connection then starts and binds MainService. Only
 * when that second connection arrives does the screen register as a PlaylistListener and build the
 * genre list, so nearly every action depends on mainService being set. refreshGenres rebuilds
 * genres as SessionStats groups from getTracks, sorts them and installs fresh adapters. A 200 ms
 * timer polls the service for play state, position and current track, while menus and dialogs
 * forward actions to the service or open other screens.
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
import android.view.MenuInflater;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SessionStats;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.GenreListAdapter;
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
import com.google.android.material.slider.Slider;

/**
 * Implements PlaylistListener so MainService can call back once mainServiceConnection has called
 * addListener. onRepeatChanged rebuilds the list, onLoopChanged refreshes control visibility and
 * onShuffleChanged closes the screen. Most methods wrap their body in try/catch and ignore the
 * exception, so a call made before the service binds just does nothing.
 */
public class ActivityAllGenres extends BaseActivity implements PlaylistListener {

    final int progressScale = 100;

    /**
     * preferencesIntent is built in onResume and mainServiceIntent in preferencesConnection. Each
     * one is used both to start its service in the foreground and to bind it.
     */
    Intent preferencesIntent, mainServiceIntent;
    /**
     * Set when PreferencesService connects. refreshGenres reads its genre display settings when it
     * creates the adapter, so the adapters cannot be built while this is still null.
     */
    PreferencesService preferences;
    /**
     * isPlaying mirrors the last polled value of isPlaybackActive and decides both the play/pause
     * icon and what playPauseButtonClicked does.
     */
    boolean isServiceBound = false, isPreferencesBound = false, isPlaying = false;
    /**
     * The bound MainService, set in mainServiceConnection.onServiceConnected. Until then it is
     * null, and the try blocks around its calls swallow the resulting exceptions.
     */
    MainService mainService;
    // هر 200 میلی ثانیه این تایمر تولید رویداد می کند
    Timer timer;
    // هر 500 میلی ثانیه تایمر خواب اجرا می شود
    Timer sleepTimer;
    TimerTask timerTask, sleepTimerTask;
    Handler handler, sleepHandler;
    /**
     * allSongs holds Song objects sorted by title, genres holds one SessionStats per distinct
     * genre name, and pendingDeleteList holds the ids waiting for the system delete confirmation.
     * All three are raw lists, so every read casts its elements.
     */
    ArrayList allSongs, genres, pendingDeleteList;

    /**
     * Shown by showLoadingDialog while the library loads and cancelled by dismissLoadingDialog,
     * which onRepeatChanged calls after it rebuilds the list.
     */
    AlertDialog loadingDialog;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    LinearLayout bottomBar;
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    GenreListAdapter genreAdapter;
    SearchEmptyListAdapter emptyAdapter;
    TabPagerAdapter pagerAdapter;
    ImageView playPauseButton, albumArt, settingsButton;
    TextView songNameText, artistNameText, headerText;
    /**
     * Each one holds the dialog returned by show(). Click handlers built before show() can
     * therefore still cancel it when they run later.
     */
    AlertDialog menuDialog, sleepTimerDialog, genreMenuDialog, playlistDialog;
    HorizontalSeekBar seekBar;
    SharedPreferences sharedPreferences;
    /**
     * Scroll states captured at the start of refreshGenres and restored after the new adapters are
     * set, so a rebuild keeps the user's place in the list or grid.
     */
    Parcelable listViewState = null, gridViewState = null;
    LayoutInflater layoutInflater;
    // برای نگهداری مقدار تایمر خواب
    int sleepMinutes = 0;
    // برای نشان دادن زمان های باقی مانده از تایمر خواب
    TextView sleepTimeText = null;
    // زبان برنامه
    String language, lastLanguage;
    // ایندکس فونت برنامه
    int font, lastFont;
    // مقدار سایز متن برنامه
    int textSize, lastTextSize;
    // برای نگهداری آخرین آیدی آهنگ و در صورت تغییر آن آهنگ جدید بارگیری و نمایش داده خواهد شد
    long lastSongId = -2;
    // تم برنامه
    int theme = 0, lastTheme = 0, themeIndex = 0;
    // نگهداری رنگ تم برنامه در حالت روز برای مقایسه تغییرات در ادامه
    int lightColor = 0, lastLightColor = 0;
    // نگهداری رنگ تم برنامه در حالت شب برای مقایسه تغییرات در ادامه
    int darkColor = 0, lastDarkColor = 0;
    // زمان شروع روز
    float dayStartTime, lastDayStartTime;
    // زمان آغاز شب
    float dayEndTime, lastDayEndTime;
    // وضعیت استفاده از حالت تیره تمام مشکی
    boolean amoled, lastAmoled;
    // در حال جابجایی نوار پخش توسط کاربر
    boolean isSeeking = false;
    // شماره تصاویر تم
    int[] backgroundResIds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Touch coordinates recorded by the bottom bar's touch listener on ACTION_DOWN and ACTION_UP,
     * used to tell swipes from taps.
     */
    float downX = 0, upX = 0, downY = 0, upY = 0;

    /**
     * Asks the system to delete the given MediaStore audio ids. Only ids above 0 become content
     * URIs, and only those are copied into pendingDeleteList. The
     * library copy is changed only later, in onActivityResult, after the user confirms. Each call
     * replaces pendingDeleteList, so only the most recent request's ids are removed on
     * confirmation.
     */
    private void deleteSongsFromMediaStore(ArrayList ids) {
        pendingDeleteList = new ArrayList();
        ArrayList trackUris = new ArrayList();
        // For ids [5, 0, 9] the loop builds two content URIs and keeps 5 and 9 in
        // pendingDeleteList. The check below then shows the no-permission toast with a count of 1.
        // Elements must be Long objects, because the cast to long unboxes through Long and fails
        // otherwise; deleteSongs swallows that failure.
        for (int i = 0; i < ids.size(); i++)
            if ((long) ids.get(i) > 0) {
                trackUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) ids.get(i)));
                pendingDeleteList.add(ids.get(i));
            }
        // تعداد آهنگ هایی که مجوز حذف آن ها را نداریم
        if (trackUris.size() < ids.size())
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), ids.size() - trackUris.size()));
        if (trackUris.size() > 0) {
            // subList over the whole range hands the URIs over as a List<Uri> view of the raw
            // list. This works because the loop only ever adds Uri objects to trackUris.
            List<Uri> deleteList = trackUris.subList(0, trackUris.size());
            // createDeleteRequest returns a PendingIntent that shows the system confirmation
            // prompt. No file is deleted until the user accepts it.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), deleteList);
            try {
                // Request code 1236 ties the answer to the first branch of onActivityResult, which
                // removes pendingDeleteList from the library only on RESULT_OK. If launching
                // fails, the exception is ignored and pendingDeleteList keeps its ids until the
                // next call replaces it.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passes the playlist name and the ids to the service. Any failure, including an unbound
     * service, is ignored, so the user gets no feedback from this screen.
     */
    public void addSongsToPlaylist(ArrayList ids, String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, ids);
        } catch (Exception ignored) {
        }
    }

    // نمایش یا عدم نمایش دکمه های خاص برنامه
    public void updateControlVisibility() {
        // All rules run in one try block, so if one lookup or service call throws, the views after
        // it keep their previous visibility. The extended header hides header_margin_bottom and
        // the floating buttons. The simple seek bar and its placeholder appear only inside the
        // extended bottom bar, and bottom_1_divider appears only when that bar is extended without
        // the simple seek bar.
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom area is made visible regardless of the settings above.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onResume to pick up settings changed on other screens. It rereads the same nine
     * keys with the same defaults as onCreate, so unchanged settings compare equal and no recreate
     * happens. applyWindowTheme runs on every call with the themeIndex computed in onCreate, so a
     * new theme reaches the window only through the recreate below.
     */
    public void applyPreferences() {
        try {
            theme = sharedPreferences.getInt("theme", 0);
            lightColor = sharedPreferences.getInt("theme_color_light", 0);
            darkColor = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            font = sharedPreferences.getInt("app_font", 0);
            textSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // تنظیم حالت نمایشی برنامه
            applyWindowTheme(this);
            // بررسی تغییرات تنظیمات
            if (lastTheme != theme || lastLightColor != lightColor || lastFont != font || !lastLanguage.equals(language) || lastDarkColor != darkColor || lastDayStartTime != dayStartTime || lastTextSize != textSize || lastDayEndTime != dayEndTime || lastAmoled != amoled) {
                // کپی آخرین پیکربندی اعمال شده برای مقایسه بعدی
                lastTheme = theme;
                // For example, if only day_end_time moved from 20 to 22, the float comparison
                // differs, all nine values are copied, and recreate rebuilds the screen so that
                // onCreate applies the new theme.
                lastLightColor = lightColor;
                lastDarkColor = darkColor;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastFont = font;
                lastLanguage = language;
                lastTextSize = textSize;
                // در صورت تغییر صفحه مجددا ساخته خواهد شد
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when showLoadingDialog has never run and loadingDialog is still null.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null)
                loadingDialog.cancel();
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives a list type from 1 to 4 from showListTypeDialog and passes it to setGenresListType.
     * This screen reads the current type through getGenresListType, where 4 means the grid.
     */
    public void setGenreListType(int listType) {
        try {
            mainService.setGenresListType(listType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Entry point used by both genre menus. The actual delete request and its bookkeeping happen
     * in deleteSongsFromMediaStore.
     */
    public void deleteSongs(ArrayList ids) {
        try {
            deleteSongsFromMediaStore(ids);
        } catch (Exception ignored) {
        }
    }

    /**
     * The OK handler captures the song list and passes it with the trimmed name to
     * createPlaylistWithSongs. A name made only of spaces trims to empty and gets the empty-name
     * toast instead. The dialog closes in both cases.
     */
    public void showCreatePlaylistDialog(ArrayList songs) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // تایید نام جدید
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // بررسی نام
                    String str = editText.getText().toString().trim();
                    // نام قابل قبول است
                    if (!str.isEmpty()) {
                        mainService.createPlaylistWithSongs(songs, str);
                    } else {
                        // نام خالی است
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear search by exact, case-sensitive name. It returns the first matching SessionStats or
     * null. refreshGenres calls it for each song, so grouping costs about songs times genres
     * comparisons, and names such as "Rock" and "rock" form separate groups.
     */
    public SessionStats findGenreItem(String name) {
        for (int i = 0; i < genres.size(); i++) {
            if (name.equals(((SessionStats) genres.get(i)).getName())) {
                return (SessionStats) genres.get(i);
            }
        }
        return null;
    }

    /**
     * Only finishes this activity. The services stay bound until onDestroy unbinds them.
     */
    public void backButtonClicked(View view) {
        finish();
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * An upward swipe on the bottom bar opens the player, the same as a tap on it.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Left empty: downward and sideways swipes detected by the bottom bar listener have no effect.
     */
    public void onSwipeDown() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }

    public void eqButtonClicked(View view) {
        try {
            // ورود به صفحه اکولایزر
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * closeApp is called only while MainService is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (isServiceBound)
                mainService.closeApp();
        } catch (Exception ignored) {
        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            // ورود به صفحه لیست علاقمندی
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Preselects the radio button for the stored type by checking the group's children at indexes
     * 0, 2, 4 and 6, so the odd indexes are skipped. An unknown type leaves nothing checked.
     * Pressing OK with nothing selected keeps the stored type but still refreshes. The dialog is
     * not cancelable, so OK is the only way to close it.
     */
    public void showListTypeDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            int listType = mainService.getGenresListType();
            if (listType == 1)
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            else if (listType == 2)
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            else if (listType == 3)
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            else if (listType == 4)
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedId = chooser.getCheckedRadioButtonId();
                    if (selectedId == R.id.list_type_1) {
                        setGenreListType(1);
                    } else if (selectedId == R.id.list_type_2) {
                        setGenreListType(2);
                    } else if (selectedId == R.id.list_type_3) {
                        setGenreListType(3);
                    } else if (selectedId == R.id.list_type_4) {
                        setGenreListType(4);
                    }
                    // Refreshing after the type change builds a new pager adapter, and its
                    // getPageView chooses grid or list from the stored type. That is what switches
                    // the visible view.
                    dialog.cancel();
                    // نمایش تغییرات مجددا
                    refreshGenres();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the id and name from the SongViewHolder tag on the clicked row, so the view must carry
     * that tag; any other view throws and the click is ignored. REORDER_TO_FRONT brings an
     * existing ActivityGenreSongs forward instead of stacking a new one.
     */
    public void genreClicked(View view) {
        try {
            long id = ((SongViewHolder) view.getTag()).id;
            String name = ((SongViewHolder) view.getTag()).name;
            // ورود به صفحه آهنگ های ژانر
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", id);
            intent.putExtra("genre_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts playback from the genre's first song, then sets the whole genre as the playlist
     * source, calling getSongsByGenre again for that list. Unlike the play item in the genre
     * menus, the repeat mode is left unchanged here.
     */
    public void genresListImageClicked(View view) {
        try {
            String name = ((SongViewHolder) view.getTag()).name;
            mainService.playTrackNow(((Song) mainService.getSongsByGenre(name).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByGenre(name)), name, getString(R.string.genre), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_genre), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached from listOptionsButtonClicked when the genre page is showing and the list is not
     * empty.
     */
    public void openGenreSettings() {
        try {
            // ورود به صفحه تنظیمات لیست ژانر ها
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsGenres.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e1) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the first visible position, and the pixel offset of the top child, from whichever view
     * matches the current list type. It passes them, together with the pressed genre's name, to
     * the multi-select screen. restoreScrollPosition reads the same keys. For example, if row 12
     * is first and scrolled 40 px out of view, tmp1 is 12 and tmp2 is -40.
     */
    public void showMultiSelect(String name) {
        try {
            // ذخیره موقعیت اسکرول لیست
            int position;
            int top;
            Parcelable state;
            if (mainService.getGenresListType() == 4) {
                position = gridView.getFirstVisiblePosition();
                top = gridView.getChildAt(0).getTop();
                state = gridView.onSaveInstanceState();
            } else {
                position = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                state = listView.onSaveInstanceState();
            }
            // ورود به صفحه چند انتخابی
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectGenres.class);
            try {
                intent.putExtra("tmp1", position);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", name);
                intent.putExtra("intent_extra", "genres");
            } catch (Exception ignored) {
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * When the service reports this change through the listener, the screen closes.
     */
    @Override
    public void onShuffleChanged(boolean newValue) {
        finish();
    }

    @Override
    public void onSortChanged(String newValue) {

    }

    /**
     * Also applies any scroll position still in the intent. This is the path that finishes a load
     * begun by showLoadingDialog in onServiceConnected or refreshButtonClicked.
     */
    @Override
    public void onRepeatChanged(boolean newValue) {
        // تغییرات را نمایش می دهد و نوار بارگذاری را حذف می کند
        refreshGenres();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one text row and one divider for each playlist, in the order getSortedPlaylists
     * returns them. Each row's tag is the playlist name, which is read back on click to choose the
     * target. The new-playlist row opens the create dialog with the same songs. playlistDialog is
     * assigned from show() before any row can be tapped.
     */
    public void showPlaylistMenu(ArrayList songs, View contextView) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = dialogLayout.findViewById(R.id.items_container);
            LinearLayout divider;
            TextView tv;
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog(songs);
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                tv = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
                tv.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                tv.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongsToPlaylist(songs, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(tv);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            playlistDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLoopChanged(boolean newValue) {
        // به روزرسانی نمایش کنترل ها
        updateControlVisibility();
    }

    /**
     * Each sort key has one radio button, preselected for either direction, at even child indexes
     * 0 through 10. The positive button applies the ascending key and the negative button the
     * inverse key, so the button pressed sets the direction. For example, selecting year and
     * pressing the negative button stores year_inverse.
     */
    public void showSortDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_genres, null);
            RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            String genreSort = mainService.getGenresSortOrder();
            // مرتب سازی صعودی و نزولی بر اساس نام ژانر
            if (genreSort.equals("name") || genreSort.equals("name_inverse"))
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
                // مرتب سازی صعودی و نزولی بر اساس تاریخ
            else if (genreSort.equals("date") || genreSort.equals("date_inverse"))
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
                // مرتب سازی صعودی و نزولی بر اساس سال
            else if (genreSort.equals("year") || genreSort.equals("year_inverse"))
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
                // مرتب سازی صعودی و نزولی بر اساس مدت زمان کل ژانر
            else if (genreSort.equals("duration") || genreSort.equals("duration_inverse"))
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
                // مرتب سازی صعودی و نزولی بر اساس تعداد آهنگ های ژانر
            else if (genreSort.equals("tracks_count") || genreSort.equals("tracks_count_inverse"))
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
                // مرتب سازی صعودی و نزولی بر اساس تعداد آلبوم های ژانر
            else if (genreSort.equals("albums_count") || genreSort.equals("albums_count_inverse"))
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedId = chooser.getCheckedRadioButtonId();
                    // صعودی بر اساس نام ژانر
                    if (selectedId == R.id.name) {
                        setSortOrder("name");
                        // صعودی براساس تاریخ
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date");
                        // صعودی بر اساس سال
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year");
                        // صعودی بر اساس مدت زمان کل ژانر
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration");
                        // صعودی بر اساس تعداد آهنگ های ژانر
                    } else if (selectedId == R.id.tracks_count) {
                        setSortOrder("tracks_count");
                        // صعودی بر اساس تعداد آلبوم های ژانر
                    } else if (selectedId == R.id.albums_count) {
                        setSortOrder("albums_count");
                    }
                    // With nothing selected, neither button changes the order, but the list is
                    // still rebuilt.
                    dialog.cancel();
                    // نمایش تغییرات مجددا
                    refreshGenres();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedId = chooser.getCheckedRadioButtonId();
                    // نزولی بر اساس نام ژانر
                    if (selectedId == R.id.name) {
                        setSortOrder("name_inverse");
                        // نزولی براساس تاریخ
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date_inverse");
                        // نزولی بر اساس سال
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year_inverse");
                        // نزولی بر اساس مدت زمان کل ژانر
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration_inverse");
                        // نزولی بر اساس تعداد آهنگ های ژانر
                    } else if (selectedId == R.id.tracks_count) {
                        setSortOrder("tracks_count_inverse");
                        // نزولی بر اساس تعداد آلبوم های ژانر
                    } else if (selectedId == R.id.albums_count) {
                        setSortOrder("albums_count_inverse");
                    }
                    dialog.cancel();
                    // نمایش تغییرات مجددا
                    refreshGenres();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds in four guarded steps: save the scroll states, copy and title-sort getTracks, group
     * into SessionStats and sort the groups, then install new adapters and a new pager adapter. A
     * failure inside one step keeps whatever that step had built. For example, if grouping throws
     * partway, the adapters are still rebuilt from the partial genres list.
     */
    public void refreshGenres() {
        try {
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        try {
            // فهرست موقت
            allSongs = new ArrayList();
            // Copying into a new list means the title sort below does not reorder the service's
            // own list.
            allSongs.addAll(mainService.getTracks());
            // مرتب سازی فهرست اصلی بر اساس نام آهنگ
            Collections.sort(allSongs, new Comparator() {
                public int compareItems(Song item1, Song item2) {
                    return item1.getTitle().toUpperCase().compareTo(item2.getTitle().toUpperCase());
                }

                @Override
                public int compare(Object item1, Object item2) {
                    return compareItems((Song) item1, (Song) item2);
                }
            });
        } catch (Exception ignored) {
        }
        try {
            // فهرست موقت
            genres = new ArrayList();
            // findGenreItem runs once for the test and again for the add, so a song whose genre
            // already exists costs two searches.
            for (int i = 0; i < allSongs.size(); i++) {
                if (findGenreItem(((Song) allSongs.get(i)).getGenre()) != null)
                    findGenreItem(((Song) allSongs.get(i)).getGenre()).addItem((Song) allSongs.get(i), mainService.isSplitAlbums());
                else {
                    // A new group is seeded with the first song's getGenreId value and its genre
                    // name. That song is then added to the group like every later one, so a group
                    // never starts empty.
                    SessionStats item = new SessionStats(((Song) allSongs.get(i)).getGenreId(), ((Song) allSongs.get(i)).getGenre());
                    // Each song is added together with the current isSplitAlbums value.
                    item.addItem((Song) allSongs.get(i), mainService.isSplitAlbums());
                    // genres grows in order of first appearance. The name sort below replaces that
                    // order.
                    genres.add(item);
                }
            }
            // مرتب سازی بر اساس نام ژانر
            Collections.sort(genres, new Comparator() {
                public int compareItems(SessionStats item1, SessionStats item2) {
                    return item1.getName().toUpperCase().compareTo(item2.getName().toUpperCase());
                }

                @Override
                public int compare(Object item1, Object item2) {
                    return compareItems((SessionStats) item1, (SessionStats) item2);
                }
            });
            // مرتب سازی بر اساس نوع برگزیده شده
            String genreSort = mainService.getGenresSortOrder();
            if (genreSort.equals("name_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item2.getName().toUpperCase().compareTo(item1.getName().toUpperCase());
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("date")) {
                // Ascending date puts first the genre whose getMinTime is smallest. The descending
                // branch compares getMaxTime instead, so the two directions look at different ends
                // of each genre.
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return (int) (item1.getMinTime() - item2.getMinTime());
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("date_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return (int) (item2.getMaxTime() - item1.getMaxTime());
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("year")) {
                // Year sorting follows the same pattern as date sorting. Ascending compares
                // getMinYear and descending compares getMaxYear, so a genre can lead in both
                // directions.
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item1.getMinYear() - item2.getMinYear();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("year_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item2.getMaxYear() - item1.getMaxYear();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("duration")) {
                // A genre with a total duration of 300 sorts before one with 450, because 300 −
                // 450 is negative. The inverse branch swaps the operands.
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return (int) (item1.getTotalDuration() - item2.getTotalDuration());
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("duration_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return (int) (item2.getTotalDuration() - item1.getTotalDuration());
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("tracks_count")) {
                // Genres with 3 and 5 items compare as 3 − 5 = −2, so the 3-item genre comes
                // first. Equal counts keep name order.
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item1.getItemCount() - item2.getItemCount();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("tracks_count_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item2.getItemCount() - item1.getItemCount();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("albums_count")) {
                // The albums_count keys compare getUniqueCount values in the same way.
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item1.getUniqueCount() - item2.getUniqueCount();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            } else if (genreSort.equals("albums_count_inverse")) {
                Collections.sort(genres, new Comparator() {
                    public int compareItems(SessionStats item1, SessionStats item2) {
                        return item2.getUniqueCount() - item1.getUniqueCount();
                    }

                    @Override
                    public int compare(Object item1, Object item2) {
                        return compareItems((SessionStats) item1, (SessionStats) item2);
                    }
                });
            }
        } catch (Exception ignored) {
        }
        try {
            // A new adapter is built on every refresh with the current list type, display settings
            // and spacing option, so changed settings take effect here. preferences must already
            // be bound.
            genreAdapter = new GenreListAdapter(this, genres, mainService.getGenresListType(), preferences.getGenresDisplaySettings(), mainService.isExtraSpacingInListMenu());
            // When there are no genres, both views get a placeholder adapter built from a
            // one-element list. getPageView then returns the list view, so the placeholder row is
            // what shows.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            listView.setAdapter(genres.size() > 0 ? genreAdapter : emptyAdapter);
            gridView.setAdapter(genres.size() > 0 ? genreAdapter : emptyAdapter);
        } catch (Exception ignored) {
        }
        try {
            // Restoring after setAdapter keeps the scroll position even though the adapter object
            // is new.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception ignored) {
        }
        // ایجاد آداپتر ویوپیجر
        pagerAdapter = new TabPagerAdapter(1, new String[]{getString(R.string.genres)});
        // تنظیم ویوپیجر ایجاد شده برای لیست ژانر ها
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The pager has only page 0, so the page check passes once the pager is set up. An empty genre
     * list shows the empty-list toast instead.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (genres.size() != 0) {
                // نمایه لیست ژانر ها
                if (viewPager.getCurrentItem() == 0)
                    openGenreSettings();
            } else {
                // لیست خالی است
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void lyricsButtonClicked(View view) {
        try {
            // ورود به صفحه دانلود متن آهنگ از اینترنت
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the genre's track ids to setTracksToEdit before opening the tag editor with the
     * rename_genre command and the old name. The ids must be set before startActivity. A genre
     * with no tracks gets a toast and the editor is not opened.
     */
    public void renameGenre(String name) {
        try {
            ArrayList lst = new ArrayList();
            lst.addAll(mainService.songsToIds(mainService.getSongsByGenre(name)));
            if (lst.size() > 0) {
                mainService.setTracksToEdit(lst);
                // ورود به صفحه ویرایش همزمان فایل های صوتی
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_genre");
                intent.putExtra("old_text", name);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {
                }
                startActivity(intent);
            } else {
                // لیست خالی است
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each row runs the same handler as the matching toolbar button, passing null as the view, and
     * then cancels menuDialog. Those handlers never read their view argument, so null is accepted.
     * Unlike the popup menu, this dialog has no sleep timer entry.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            // دکمه مرتب سازی
            LinearLayout sort = dialogLayout.findViewById(R.id.sort);
            // دکمه مدیریت نمایش لیست های ژانر
            LinearLayout viewAs = dialogLayout.findViewById(R.id.view_as);
            // دکمه گزینه های لیست
            LinearLayout listOptions = dialogLayout.findViewById(R.id.list_options);
            // دکمه به روزرسانی کتابخانه
            LinearLayout refresh = dialogLayout.findViewById(R.id.refresh);
            // دکمه اکولایزر و جلوه های صوتی
            LinearLayout equalizer = dialogLayout.findViewById(R.id.equalizer);
            // دکمه جستجو
            LinearLayout search = dialogLayout.findViewById(R.id.search);
            // دکمه لیست پخش فعلی
            LinearLayout queue = dialogLayout.findViewById(R.id.queue);
            // دکمه تنظیمات
            LinearLayout settings = dialogLayout.findViewById(R.id.settings);
            // خروج
            LinearLayout quit = dialogLayout.findViewById(R.id.quit);
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            menuDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the same actions as menuButtonClicked in a PopupMenu anchored to the pressed view,
     * plus the sleep timer. The listener returns true for every item, including unrecognised ones,
     * so each click counts as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // دکمه مرتب سازی ژانر ها
                        if (item.getItemId() == R.id.sort)
                            sortButtonClicked(null);
                            // دکمه مدیریت نمایش لیست های ژانر
                        else if (item.getItemId() == R.id.view_as)
                            viewAsButtonClicked(null);
                            // دکمه گزینه های لیست
                        else if (item.getItemId() == R.id.list_options)
                            listOptionsButtonClicked(null);
                            // دکمه به روزرسانی کتابخانه
                        else if (item.getItemId() == R.id.refresh)
                            refreshButtonClicked(null);
                            // دکمه جستجو
                        else if (item.getItemId() == R.id.search)
                            searchButtonClicked(null);
                            // دکمه تایمر خواب
                        else if (item.getItemId() == R.id.sleep_timer)
                            sleepTimerButtonClicked(null);
                            // دکمه لیست پخش فعلی
                        else if (item.getItemId() == R.id.queue)
                            queueButtonClicked(null);
                            // دکمه اکولایزر و جلوه های صوتی
                        else if (item.getItemId() == R.id.equalizer)
                            eqButtonClicked(null);
                            // دکمه تنظیمات
                        else if (item.getItemId() == R.id.settings)
                            settingsButtonClicked(null);
                            // خروج
                        else if (item.getItemId() == R.id.exit)
                            exitButtonClicked(null);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The extras are removed after reading, so a later onResume does not jump back to the same
     * spot again. Both values default to -1, so restoring happens only when both are present and
     * tmp1 is not -1.
     */
    public void restoreScrollPosition() {
        try {
            // موقعیت اسکرول ذخیره شده در اینتنت
            int position = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable state = getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // hasExtra is checked separately because -1 is a valid pixel offset for tmp2, so its
            // default value cannot signal that the key is missing.
            if (position != -1 && hasOffset) {
                // The grid takes only a position, so its saved offset is dropped. The list
                // restores both the row and its offset.
                if (mainService.getGenresListType() == 4) {
                    gridView.setSelection(position);
                } else {
                    listView.setSelectionFromTop(position, top);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any other result, including a user declining the request, leaves pendingDeleteList untouched
     * until the next delete replaces it. The library copy shrinks only here, after the system
     * reports success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // بازگشت از درخواست حذف فایل های صوتی
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                // حذف آهنگ ها از کتابخانه
                mainService.removeTracks(pendingDeleteList);
                // پاکسازی فهرست مورد حذف
                pendingDeleteList.clear();
                // اطلاع رسانی به کاربر
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
            // بازگشت از درخواست حذف فایل های صوتی همراه با خروج از صفحه
            else if (requestCode == 1237 && resultCode == RESULT_OK) {
                // حذف آهنگ ها از کتابخانه
                mainService.removeTracks(pendingDeleteList);
                // پاکسازی فهرست مورد حذف
                pendingDeleteList.clear();
                // خروج از صفحه جاری
                finish();
                // اطلاع رسانی به کاربر
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * All preference reads and the theme, locale, font and text-size calls run before
     * super.onCreate and setContentView, so whatever they set on this activity is in place when
     * the layout inflates. Each value is copied into its last twin, so applyPreferences, called
     * from onResume right afterwards, finds no change and does not recreate. themeIndex from
     * applyAutoTheme later picks the window background in applyWindowTheme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // دریافت آخرین پیکربندی ها
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // دریافت اطلاعات آخرین پیکربندی های ثبت شده
            language = sharedPreferences.getString("language", "system");
            lastLanguage = language;
            font = sharedPreferences.getInt("app_font", 0);
            lastFont = font;
            textSize = sharedPreferences.getInt("app_text_size", 100);
            lastTextSize = textSize;
            theme = sharedPreferences.getInt("theme", 0);
            lastTheme = theme;
            lightColor = sharedPreferences.getInt("theme_color_light", 0);
            lastLightColor = lightColor;
            darkColor = sharedPreferences.getInt("theme_color_dark", 0);
            lastDarkColor = darkColor;
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;
            // اعمال تم برنامه
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightColor, darkColor, amoled);
            // تنظیم زبان برنامه
            MediaUtils.setAppLocale(this, language);
            // تنظیم فونت برنامه
            MediaUtils.applyFontStyle(this, font);
            // تنظیم ابعاد نمایشی متن
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        // نمایش صفحه ژانر ها
        setContentView(R.layout.activity_all_genres);
        // کانتینر اصلی صفحه
        rootLayout = findViewById(R.id.root);
        // قسمت بالای صفحه
        headerLayout = findViewById(R.id.header);
        // قسمت پایین صفحه
        bottomLayout = findViewById(R.id.bottom);
        // قسمت پایین کنترل های پخش کننده
        bottomBar = findViewById(R.id.low_bottom);
        // نوار پخش ساده
        seekBar = findViewById(R.id.simple_seek_bar);
        // سازنده Inflater
        layoutInflater = LayoutInflater.from(this);
        // ساخت لیست و شبکه نمایش ژانر ها
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        // listView and gridView are inflated without a parent. They are attached only when
        // TabPagerAdapter.instantiateItem adds the chosen one to the pager.
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        // نمای پیجر
        viewPager = findViewById(R.id.viewpager);
        // نمای هنر آلبوم
        albumArt = findViewById(R.id.album_art);
        // نام آهنگ پخشی
        songNameText = findViewById(R.id.song_name);
        // نام خواننده آهنگ پخشی
        artistNameText = findViewById(R.id.artist_name);
        // متن بخش بالای صفحه
        headerText = findViewById(R.id.header_txt);
        // دکمه شروع یا توقف پخش
        playPauseButton = findViewById(R.id.play_pause);
        // دکمه تنظیمات
        settingsButton = findViewById(R.id.settings_button);
        // نمایش گزینه های فرعی دکمه تنظیمات در صورت فعال بودن تنظیم مربوطه
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            // The sub-settings popup opens only when isSettingsButtonLongClickable is true. The long press is
            // consumed either way.
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityAllGenres.this, v);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each item opens one settings sub-screen. The handlers ignore
                                // their view argument, so null is passed.
                                try {
                                    // صفحه تنظیمات عمومی ظاهر برنامه
                                    if (item.getItemId() == R.id.general_ui)
                                        settingsGeneralUIButtonClicked(null);
                                        // صفحه تنظیمات تم ها
                                    else if (item.getItemId() == R.id.themes)
                                        settingsThemesButtonClicked(null);
                                        // صفحه تنظیمات تب ها و لیست ها
                                    else if (item.getItemId() == R.id.tabs_and_lists)
                                        settingsTabsAndListsButtonClicked(null);
                                        // صفحه تنظیمات تب پخش
                                    else if (item.getItemId() == R.id.playback_tab)
                                        settingsPlaybackTabButtonClicked(null);
                                        // صفحه تنظیمات کتابخانه و پایگاه داده
                                    else if (item.getItemId() == R.id.library_and_database)
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                        // صفحه تنظیمات عملکرد فایل های صوتی و حالت پخش برنامه
                                    else if (item.getItemId() == R.id.audio_and_playback)
                                        settingsAudioAndPlaybackButtonClicked(null);
                                        // دکمه تنظیمات کنترل هندزفری و بلوتوث در برنامه
                                    else if (item.getItemId() == R.id.bluetooth_and_headphones)
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                        // صفحه تنظیمات ویرایشگر برچسب های فایل های صوتی
                                    else if (item.getItemId() == R.id.tags)
                                        settingsTagsButtonClicked(null);
                                        // صفحه تنظیمات تصاویر آلبوم ها
                                    else if (item.getItemId() == R.id.album_arts)
                                        settingsAlbumArtsButtonClicked(null);
                                        // صفحه تنظیمات تصاویر هنرمندان
                                    else if (item.getItemId() == R.id.artist_images)
                                        settingsArtistImagesButtonClicked(null);
                                        // صفحه تنظیمات مربوط به متن آهنگ ها
                                    else if (item.getItemId() == R.id.lyrics)
                                        settingsLyricsButtonClicked(null);
                                        // صفحه تنظیمات پراکنده
                                    else if (item.getItemId() == R.id.miscellaneous)
                                        settingsMiscellaneousButtonClicked(null);
                                } catch (Exception ignored) {
                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
        });
        // رویداد تغییر مقدار نوار پخش ساده
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            // Nothing is done while the value changes. The seek is sent once, when the touch ends.
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });
        // وضعیت لمس نوار پخش ساده
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // isSeeking stops the 200 ms poll from overwriting the slider while the finger is
                // down.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                isSeeking = false;
                // Slider values are treated as thousandths of the track, matching the poll's
                // position × 1000 / duration. For example, a value of 250 on a track of length
                // 240000 seeks to (250 / 1000) × 240000 = 60000.
                mainService.seek((int) (((slider.getValue() / 1000) * mainService.getTrackDuration())));
            }
        });
        // Only DOWN and UP are examined. The axis with the larger movement decides horizontal or
        // vertical; movement beyond 100 px on it is a swipe, and under 60 px is a tap that opens
        // the player. Movement between 60 and 100 px does nothing, and equal absolute deltas count
        // as a tap even when large. For example, DOWN at (50, 40) and UP at (60, 45) give deltaX
        // 10, which is a tap.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        final float Threshold = 100.f;
                        final float ThresholdClick = 60.f;
                        upX = event.getX();
                        upY = event.getY();
                        float deltaX = upX - downX;
                        float deltaY = upY - downY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > Threshold) {
                                onSwipeRight();
                            } else if (deltaX < -Threshold) {
                                onSwipeLeft();
                            } else
                            if (Math.abs(deltaX) < ThresholdClick) {
                                // رفتن صفحه پخش کننده
                                bottomClicked(null);
                            }
                        } else
                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > Threshold) {
                                onSwipeDown();
                            } else if (deltaY < -Threshold) {
                                onSwipeUp();
                            } else
                            if (Math.abs(deltaY) < ThresholdClick) {
                                // رفتن صفحه پخش کننده
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            // رفتن صفحه پخش کننده
                            bottomClicked(null);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the bar's own onTouchEvent still
                // runs.
                return false;
            }
        });
        // A long press opens multi-select for the row's genre. With the placeholder adapter,
        // genres is empty and the press is only consumed. Returning true keeps the press from also
        // counting as a normal click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // ورود به حالت چند انتخابی
                if (genres.size() > 0)
                    showMultiSelect(((SongViewHolder) arg1.getTag()).name);
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // ورود به حالت چند انتخابی
                if (genres.size() > 0)
                    showMultiSelect(((SongViewHolder) arg1.getTag()).name);
                return true;
            }
        });
        // مقداردهی اولیه تایمر و تایمر تسک
        // تایمر قابلیت زمانبندی کد هارا فراهم می کند
        // و تایمر تسک  مشخص می کند که چه کدی در صورت وقوع تایمر اجرا شود
        timer = new Timer();
        // The no-argument Handler binds to the main thread's looper because onCreate runs there.
        // Each tick posts its UI work through it, because TimerTask runs on the Timer's own
        // thread.
        handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Three separate try blocks keep a failure in one update, such as a null
                // mainService before binding, from skipping the other two.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // isPlaying holds the last value read from isPlaybackActive. The icon
                            // is touched only when that value flips, not on every tick.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    // نمایش دکمه توقف
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                else
                                    // نمایش دکمه پخش
                                    playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (!isSeeking) {
                                // در حالت جابجایی اسلایدر توسط کاربر به روزرسانی انجام نمی شود
                                long progress = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
                                seekBar.setValue((float) progress);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // در صورت پخش آهنگ جدید، اطلاعات آن در اینجا بارگیری خواهد شد
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                // lastSongId starts at -2, so unless the service reports -2, the
                                // first poll after binding loads the title, artist and art. After
                                // that they reload only when the track id changes, and the adapter
                                // refresh lets the rows redraw for the new track.
                                lastSongId = mainService.getCurrentTrackId();
                                // نام آهنگ
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                // نام هنرمند
                                artistNameText.setText(mainService.getArtistName());
                                // نمایش تصویر آلبوم آهنگ
                                albumArt.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // به روزرسانی آداپتر
                                genreAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // اجرا پس از 100 میلی ثانیه و سپس هر 200 میلی ثانیه
        timer.schedule(timerTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is removed before unbinding so the service stops calling back into a
            // destroyed screen. Each service is unbound if it is bound.
            if (isServiceBound) {
                mainService.removeListener(this);
                // قطع ارتباط با سرویس اصلی
                unbindService(mainServiceConnection);
                isServiceBound = false;
            }
            if (isPreferencesBound) {
                // قطع ارتباط با سرویس تنظیمات
                unbindService(preferencesConnection);
                isPreferencesBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // توقف تایمر
            timer.cancel();
            // sleepTimer exists only after showSleepTimerStatus has run, hence the null check.
            if (sleepTimer != null)
                sleepTimer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Replacing the stored intent lets restoreScrollPosition, which runs from onResume, read the
     * scroll extras of an intent that brought this existing instance to the front.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Service startup is attempted whenever MainService is not yet bound. Once it is bound, only
     * the preferences are reapplied and any pending scroll position restored. On the very first
     * resume the restore is skipped here and done instead by mainServiceConnection after the first
     * refresh.
     */
    @Override
    public void onResume() {
        try {
            if (!isServiceBound) {
                // شروع سرویس تنظیمات
                preferencesIntent = new Intent(this, PreferencesService.class);
                // PreferencesService is started in the foreground and then bound. Its connection
                // callback starts and binds MainService, so the two services come up in this
                // order.
                startForegroundService(preferencesIntent);
                // اتصال به سرویس تنظیمات
                isPreferencesBound = bindService(preferencesIntent, preferencesConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // اعمال تنظیمات انتخابی کاربر
        applyPreferences();
        // بازگرداندن موقعیت لیست
        if (isServiceBound) {
            restoreScrollPosition();
        }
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
     * Dialog form of the genre actions; openGenrePopUpMenu offers the same actions as a popup. The
     * genre name is read from the row tag once and captured by every handler. Each handler cancels
     * genreMenuDialog, which show() assigns below before any tap can happen.
     */
    public void openGenreMenu(View view) {
        try {
            String name = ((SongViewHolder) view.getTag()).name;
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_genre, null);
            // دکمه پخش این ژانر
            LinearLayout play = dialogLayout.findViewById(R.id.play);
            LinearLayout open = dialogLayout.findViewById(R.id.open);
            // دکمه پخش بعدی
            LinearLayout enqueueNext = dialogLayout.findViewById(R.id.enqueue_next);
            // دکمه افزودن به انتهای صف پخش
            LinearLayout enqueueLast = dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = dialogLayout.findViewById(R.id.rename);
            LinearLayout share = dialogLayout.findViewById(R.id.share);
            LinearLayout delete = dialogLayout.findViewById(R.id.delete);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setRepeatMode(0) runs before playing when getRepeatMode is 1 or 4, or when
                    // isCancelShuffleOnPlayCategory is true and the index is 3. This check must come before
                    // playTrackNow and setPlaylistSource, in the same order as the popup menu's
                    // play action.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                        mainService.setRepeatMode(0);
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3)
                        mainService.setRepeatMode(0);
                    mainService.playTrackNow(((Song) mainService.getSongsByGenre(name).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByGenre(name)), name, getString(R.string.genre), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_genre), Toast.LENGTH_SHORT);
                    } catch (Exception ignored) {
                    }
                    genreMenuDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genreClicked(view);
                    genreMenuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByGenre(name)));
                    genreMenuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByGenre(name)));
                    genreMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist, share and delete actions get ids from songsToIds, while the
                    // play and queue actions use toIdArray.
                    showPlaylistMenu(mainService.songsToIds(mainService.getSongsByGenre(name)), view);
                    genreMenuDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameGenre(name);
                    genreMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSongs(mainService.songsToIds(mainService.getSongsByGenre(name)));
                    genreMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a genre asks the system to delete every file in it. The library is
                    // updated only after the user confirms.
                    deleteSongs(mainService.songsToIds(mainService.getSongsByGenre(name)));
                    genreMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            genreMenuDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors openGenreMenu item for item, including the repeat-mode reset before play. Nothing
     * needs cancelling here, because a PopupMenu dismisses itself once an item is picked.
     */
    public void openGenrePopUpMenu(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_genre, popup.getMenu());
            popup.show();
            String name = ((SongViewHolder) view.getTag()).name;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // دکمه پخش این ژانر
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                                mainService.setRepeatMode(0);
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3)
                                mainService.setRepeatMode(0);
                            mainService.playTrackNow(((Song) mainService.getSongsByGenre(name).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByGenre(name)), name, getString(R.string.genre), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_genre), Toast.LENGTH_SHORT);
                        }
                        // دکمه باز کردن ژانر
                        else if (item.getItemId() == R.id.open)
                            genreClicked(view);
                            // دکمه پخش بعدی
                        else if (item.getItemId() == R.id.play_next)
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByGenre(name)));
                            // دکمه افزودن به صف پخش
                        else if (item.getItemId() == R.id.add_to_queue)
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByGenre(name)));
                            // دکمه افزودن به لیست پخش
                        else if (item.getItemId() == R.id.add_to_playlist)
                            showPlaylistMenu(mainService.songsToIds(mainService.getSongsByGenre(name)), view);
                            // دکمه تغییر نام ژانر
                        else if (item.getItemId() == R.id.rename)
                            renameGenre(name);
                            // دکمه اشتراک گذاری ژانر
                        else if (item.getItemId() == R.id.share)
                            shareSongs(mainService.songsToIds(mainService.getSongsByGenre(name)));
                            // دکمه حذف ژانر
                        else if (item.getItemId() == R.id.delete)
                            deleteSongs(mainService.songsToIds(mainService.getSongsByGenre(name)));
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Serves a single page holding the list or grid view that the activity already owns, instead
     * of inflating pages. refreshGenres creates a new instance each time and sets it on the pager.
     * The pager then calls instantiateItem again and picks the view for the current list type.
     */
    public class TabPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public TabPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        /**
         * Removing the view lets a later instantiateItem add it again, because a View can have
         * only one parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView returns null for any position other than 0. With a count of 1, only
            // position 0 is requested.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public View getPageView(int position) {
            if (position == 0) {
                // The grid is used only for type 4 with at least one genre. An empty library shows
                // the list, so the placeholder row appears there.
                return mainService.getGenresListType() == 4 && genres.size() > 0 ? gridView : listView;
            }
            return null;
        }
    }

    /**
     * Colours the status and navigation bars and sets the window background from backgroundResIds,
     * indexed by the themeIndex computed in onCreate. An index outside 0 to 2 throws, the
     * exception is ignored, and the previous background stays.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[themeIndex]);
        } catch (Exception ignored) {
        }
    }

    public void playPauseButtonClicked(View view) {
        // isPlaying is the value from the last 200 ms poll, so a tap right after a state change
        // acts on the earlier state. When playing, this calls pauseOrStopPlayback; otherwise it calls
        // resumePlayback.
        try {
            // مورد استفاده با توجه به حالت پخش
            if (isPlaying)
                // توقف پخش
                mainService.pauseOrStopPlayback();
            else
                // شروع پخش موسیقی جاری
                mainService.resumePlayback();
        } catch (Exception ignored) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void shareSongs(ArrayList ids) {
        try {
            ArrayList files = new ArrayList();
            for (int i = 0; i < ids.size(); i++)
                files.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) ids.get(i)));
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // اشتراک گذاری با سایر برنامه ها
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    public void queueButtonClicked(View view) {
        try {
            // نمایش صفحه صف پخش
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Not cancelable, so it stays up until dismissLoadingDialog runs, which happens from
     * onRepeatChanged. Each call overwrites loadingDialog.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            loadingDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the library reload and then covers the screen with the loading dialog.
     * onRepeatChanged later closes the dialog and rebuilds the list.
     */
    public void refreshButtonClicked(View view) {
        try {
            // بارگذاری مجدد کتابخانه
            mainService.reloadLibrary();
            // نمایش پنجره بارگذاری
            showLoadingDialog();
        } catch (Exception ignored) {
        }
    }

    /**
     * getSleepTimerRemaining is treated as milliseconds, and here sleepMinutes holds whole seconds. For
     * example, 3725000 ms gives 3725 s, shown as "01:02:05". Hours are not wrapped at 24, so 90000
     * s shows as "25:00:00". The text is refreshed every 500 ms, starting 50 ms after the dialog
     * opens.
     */
    public void showSleepTimerStatus() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimeText = dialogLayout.findViewById(R.id.sleep_timer_txt_2);
            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String str1 = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepMinutes), TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimeText.setText(str1);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // sleepTimerDialog is set by the time a button is pressed, because show()
                        // assigns it below.
                        if (sleepTimerDialog != null) {
                            sleepTimeText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Passing 0 to startSleepTimer is how this screen turns the timer off.
                    // showSleepTimerDialog does the same when OK is pressed at zero minutes.
                    try {
                        // غیرفعال کردن تایمر خواب
                        mainService.startSleepTimer(0L);
                        // اطلاع رسانی غیرفعال شدن تایمر خواب
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimeText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            sleepTimerDialog = dialog.show();
            // A new Timer is created each time the status dialog opens. Both buttons cancel it and
            // clear sleepTimeText, so a tick already queued on the handler finds no text view and
            // skips the update.
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        public void run() {
                            try {
                                int sleepSeconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String str1 = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepSeconds), TimeUnit.SECONDS.toMinutes(sleepSeconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimeText != null)
                                    sleepTimeText.setText(str1);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            sleepTimer.schedule(sleepTimerTask, 50L, 500L);
        } catch (Exception ignored) {
        }
    }

    public void searchButtonClicked(View view) {
        try {
            // نمایش صفحه جستجو
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به تصاویر هنر آلبوم های موسیقی
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            // صفحه تنظیمات تصاویر هنرمندان
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            // صفحه تنظیمات عملکرد فایل های صوتی و حالت پخش برنامه
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به هندزفری و دستگاه بلوتوث در برنامه
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsButtonClicked(View view) {
        try {
            // نمایش صفحه تنظیمات
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            // صفحه تنظیمات ظاهری امکانات برنامه
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            // صفحه تنظیمات کتابخانه و پایگاه داده
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به متن آهنگ ها
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            // صفحه تنظیمات پراکنده
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            // صفحه تنظیمات تب پخش
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به نمایش تب ها و لیست های برنامه
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به ویرایشگر برچسب های فایل صوتی
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception ignored) {
        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            // صفحه تنظیمات مربوط به تم و رنگ برنامه
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-zero getSleepTimerRemaining means a timer is already running, so its status is shown. Zero
     * opens the dialog for setting a new timer.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerStatus();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same guards as listOptionsButtonClicked. An empty genre list gives a toast, and
     * only the single genre page opens the sort dialog.
     */
    public void sortButtonClicked(View view) {
        try {
            if (genres.size() != 0) {
                // اگر لیست ژانر ها فعال باشد پنجره مرتب سازی را نمایش بده
                if (viewPager.getCurrentItem() == 0)
                    showSortDialog();
            } else {
                // لیست خالی است
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * sleepMinutes starts at 0 and is shown as off. Both the change and stop callbacks recompute
     * it from getProgress, so the value is current whenever OK is pressed.
     */
    public void showSleepTimerDialog() {
        try {
            // وضعیت عملکرد تایمر خواب را تنظیم کن
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView sleepTimerText = dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);
            sleepMinutes = 0;
            sleepTimerText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The SeekBar counts in 5-minute steps. For example, progress 6 gives 30
                    // minutes.
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        sleepTimerText.setText(getString(R.string.off));
                    } else {
                        String customFormat = String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes);
                        sleepTimerText.setText(customFormat);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        sleepTimerText.setText(getString(R.string.off));
                    } else {
                        String customFormat = String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes);
                        sleepTimerText.setText(customFormat);
                    }
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes become milliseconds here: 30 minutes gives 1800000. Zero turns the
                    // timer off, matching the off label.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            // تعداد دقایق انتخابی کاربر که پس از آن پخش متوقف می شود
                            String customFormat = String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes);
                            mainService.showToast(getApplicationContext(), customFormat, Toast.LENGTH_SHORT);
                        } else {
                            // اطلاع رسانی غیرفعال شدن تایمر خواب
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ignored) {
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the same screen as settingsThemesButtonClicked.
     */
    public void themesButtonClicked(View view) {
        try {
            // ورود به تنظیمات تم
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the key in the service. refreshGenres reads it back through getGenresSortOrder.
     */
    public void setSortOrder(String sortOrder) {
        try {
            mainService.setSortGenres(sortOrder);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached by a tap or an upward swipe on the bottom bar, through bottomClicked.
     * REORDER_TO_FRONT reuses a running player screen instead of stacking another one.
     */
    public void openPlayer() {
        try {
            // ورود به صفحه پخش کننده
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (genres.size() != 0) {
                // نمایش پنجره انتخاب نوع لیست ژانر ها
                if (viewPager.getCurrentItem() == 0)
                    showListTypeDialog();
            } else {
                // لیست خالی است
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bound only from preferencesConnection, after the preferences service has connected. On
     * disconnect only the flag is cleared, and mainService keeps its previous reference.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // Registers this screen as a PlaylistListener before touching the UI. While
        // isLoading is true, only the loading dialog is shown; onRepeatChanged later rebuilds
        // the list and closes the dialog.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                // دریافت شیء MainService از طریق MainServiceBinder
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                isServiceBound = true;
                mainService.addListener(ActivityAllGenres.this);
            } catch (Exception ignored) {
            }
            // بررسی فعال یا غیرفعال بودن نمایش کنترل های خاص در برنامه
            updateControlVisibility();
            // نمایش پنجره بارگذاری یا به روزرسانی فهرست ژانر ها
            if (mainService.isLoading())
                showLoadingDialog();
            else {
                // restoreScrollPosition must follow refreshGenres, because it positions the
                // adapters that the refresh installs.
                refreshGenres();
                // تنظیم موقعیت فهرست بر حسب مقدارهای ذخیره شده
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
        }
    };

    /**
     * Once the preferences service is available, this connection starts MainService in the
     * foreground and binds it, which is what leads to the list being built. preferences must be
     * set first, because refreshGenres reads its display settings.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                // دریافت شیء PreferencesService از طریق LocalBinder
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferences = binder.getService();
                isPreferencesBound = true;
            } catch (Exception ignored) {
            }
            try {
                // شروع سرویس اصلی
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                // اتصال به سرویس موسیقی
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isPreferencesBound = false;
        }
    };
}
