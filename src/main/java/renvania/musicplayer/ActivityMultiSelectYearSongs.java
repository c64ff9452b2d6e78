/*
 * A multi-select screen for the tracks of one year. The user picks tracks from that year's list or
 * grid, then plays, queues, shares or deletes them, or adds them to a playlist. onResume binds
 * PreferencesService, and its connection starts and binds MainService; the main connection then
 * reads the year from the intent, loads the tracks and restores the scroll position the caller
 * passed in. The selection lives in selectedIds as boxed Long song ids, and every action and
 * select helper works on it. Most actions end in returnToYearSongs, which hands the scroll
 * position back to ActivityYearSongs and finishes. A timer polls MainService every 200 ms to keep
 * the mini player bar current.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaylistListener so the bound MainService can call it back; the main service
 * connection registers it, and onDestroy removes it before unbinding.
 */
public class ActivityMultiSelectYearSongs extends BaseActivity implements PlaylistListener {
    ListView listView;
    LayoutInflater layoutInflater;
    GridView gridView;
    ImageView albumArtView;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    /**
     * Ids of the selected songs as Long values, in the order they were tapped, until
     * syncSelectedFromTracks, selectInterval or selectInverse rebuilds it in track order. It is
     * created in onCreate, so it exists before either service connects and before any click
     * handler can touch it.
     */
    ArrayList selectedIds;
    SongListAdapter2 songAdapter;
    SharedPreferences settings;
    /**
     * Songs of the current year as returned by getSongsByYear. refreshTracks replaces this with a
     * new list each time, and its size is the total shown after the slash in the selection
     * counter.
     */
    ArrayList tracks;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    TextView headerText;
    TextView selectCountText;
    ImageView playPauseButton;
    TextView songNameView;
    TextView artistNameView;
    TrackPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Intent serviceIntent;
    Intent prefsServiceIntent;
    /**
     * Ids handed to the system delete request in deleteSelectedTracks, kept until the request
     * returns, when onActivityResult passes them to removeTracks.
     */
    ArrayList tracksToDelete;
    Timer timer;
    TimerTask refreshTask;
    Handler handler;
    /**
     * Each appearance setting read from preferences has an applied twin holding the value the
     * current window was built with; loadSettings compares the pairs on every resume and recreates
     * the activity when any pair differs.
     */
    int theme = 0;
    int appliedTheme = 0;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    float dayStartTime;
    float dayEndTime;
    float appliedDayStartTime;
    float appliedDayEndTime;
    boolean amoledMode;
    boolean appliedAmoledMode;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    boolean isPlaying = false;
    /**
     * Id of the track the mini player bar shows. It starts at -2, so the first timer tick that
     * reads a different id fills in title, artist and art.
     */
    long currentSongId = -2L;
    /**
     * Year whose tracks are listed, read from the intent extra "year" once MainService connects;
     * it stays -1 if the extra is missing, and 0 is shown with the unknown label.
     */
    int year = -1;
    MainService mainService;
    PreferencesService preferencesService;
    Parcelable gridViewState;
    Parcelable listViewState;
    /**
     * Set from the connection callbacks and the bindService result; onResume uses mainBound to
     * decide whether to bind again, and onDestroy unbinds only the services whose flag is set.
     */
    boolean mainBound = false;
    boolean prefsBound = false;
    boolean reservedFlag = false;
    /**
     * Window backgrounds; backgroundIndex, returned by applyAutoTheme in onCreate, picks which one
     * applyWindowStyle sets.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int backgroundIndex = 0;
    /**
     * index is a position in getSortedPlaylists(), the same order used to give the popup items their
     * ids.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            // The playlist list is fetched again at click time and indexed. Any exception, such as
            // an index outside the list, is swallowed, so returnToYearSongs is skipped and the
            // screen stays open.
            this.mainService.addSongsToPlaylist(((Playlist2) this.mainService.getSortedPlaylists().get(index)).getName(), this.selectedIds);
            returnToYearSongs();
        } catch (Exception e) {
        }
    }

    /**
     * The name comes from a row tag in openPlaylistChooserSelectedItems. On success the screen
     * returns to the year list; a throw leaves it open.
     */
    public void addSelectedToPlaylistByName(String name) {
        try {
            this.mainService.addSongsToPlaylist(name, this.selectedIds);
            returnToYearSongs();
        } catch (Exception e) {
        }
    }

    /**
     * The extended header bar setting shows the extended header and hides the bottom margin. Floating buttons show
     * only with the extended header bar off and when enabled for lists.
     */
    public void updateBarVisibility() {
        try {
            // Every visibility here follows a MainService flag, so before the service connects the
            // first call throws and all views keep their layout visibility.
            findViewById(R.id.extended_header_bar).setVisibility((!this.mainService.isShowExtendedHeaderBar()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.header_2_divider).setVisibility((!this.mainService.isShowExtendedHeaderBar()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.header_margin_bottom).setVisibility((!this.mainService.isShowExtendedHeaderBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.extended_bottom_bar).setVisibility((!this.mainService.isShowExtendedBottomBar()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.floating_buttons_container).setVisibility((this.mainService.isShowExtendedHeaderBar() || !this.mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility((!this.mainService.isShowExtendedBottomBar()) ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void loadSettings() {
        try {
            // Reread on every resume, so a setting saved while this screen was in the background
            // is picked up here.
            this.theme = this.settings.getInt("theme", 0);
            this.themeColorLight = this.settings.getInt("theme_color_light", 0);
            this.themeColorDark = this.settings.getInt("theme_color_dark", 0);
            this.language = this.settings.getString("language", "system");
            this.appFont = this.settings.getInt("app_font", 0);
            this.textSize = this.settings.getInt("app_text_size", 100);
            this.dayStartTime = this.settings.getFloat("day_start_time", 8.0f);
            this.dayEndTime = this.settings.getFloat("day_end_time", 20.0f);
            this.amoledMode = this.settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Window colours and background are reapplied on every call, even when no setting
            // changed.
            applyWindowStyle(this);
            // A change in any of the nine settings triggers recreate, and onCreate then applies
            // theme, locale, font and text size before inflating. The applied values are copied
            // first, so the same values do not trigger a second recreate.
            if (this.appliedTheme != this.theme || this.appliedThemeColorLight != this.themeColorLight || this.appliedFont != this.appFont || !this.appliedLanguage.equals(this.language) || this.appliedThemeColorDark != this.themeColorDark || this.appliedDayStartTime != this.dayStartTime || this.appliedTextSize != this.textSize || this.appliedDayEndTime != this.dayEndTime || this.appliedAmoledMode != this.amoledMode) {
                this.appliedTheme = this.theme;
                this.appliedThemeColorLight = this.themeColorLight;
                this.appliedThemeColorDark = this.themeColorDark;
                this.appliedDayStartTime = this.dayStartTime;
                this.appliedDayEndTime = this.dayEndTime;
                this.appliedAmoledMode = this.amoledMode;
                this.appliedFont = this.appFont;
                this.appliedLanguage = this.language;
                this.appliedTextSize = this.textSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    public void showNewPlaylistDialog() {
        try {
            // Inflates the name dialog. OK builds a playlist from the current selection, while
            // Cancel only closes.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int id) {
                    // Trimming makes a name of only spaces count as empty, and the empty case only
                    // shows a toast.
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        ActivityMultiSelectYearSongs.this.mainService.createPlaylistWithSongs(ActivityMultiSelectYearSongs.this.selectedIds, name);
                        ActivityMultiSelectYearSongs.this.returnToYearSongs();
                    } else {
                        try {
                            ActivityMultiSelectYearSongs.this.mainService.showToast(ActivityMultiSelectYearSongs.this.getApplicationContext(), ActivityMultiSelectYearSongs.this.getString(R.string.empty_name), 0);
                        } catch (Exception e) {
                        }
                    }
                    // The dialog closes in both branches, so after an empty name the user has to
                    // open it again from the menu.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void returnToYearSongs() {
        try {
            int firstPos;
            int posTop;
            Parcelable listState;
            // When getYearSongsListType() returns 4 the grid is the view on screen (see getPageView),
            // so its position is saved; otherwise the list's is.
            if (this.mainService.getYearSongsListType() == 4) {
                // getChildAt(0) is null when the view shows no rows; the throw then skips the
                // intent, and only finish below runs.
                firstPos = this.gridView.getFirstVisiblePosition();
                posTop = this.gridView.getChildAt(0).getTop();
                listState = this.gridView.onSaveInstanceState();
            } else {
                firstPos = this.listView.getFirstVisiblePosition();
                posTop = this.listView.getChildAt(0).getTop();
                listState = this.listView.onSaveInstanceState();
            }
            // The year screen gets the first visible position, its pixel offset, the saved view
            // state, a tag naming this screen as the source, and the year. REORDER_TO_FRONT brings
            // a running ActivityYearSongs forward rather than stacking a new one.
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            try {
                intent.putExtra("tmp1", firstPos);
                intent.putExtra("tmp2", posTop);
                intent.putExtra("tmp5", listState);
                intent.putExtra("intent_extra", "multiselect_year_songs");
                intent.putExtra("year", this.year);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e2) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        // finish sits outside the try, so the screen closes even when saving the position or
        // starting the intent threw.
        finish();
    }


    /**
     * Scans tracks from the start and returns the index of the first selected song, or -1 when no
     * track is selected. Example: tracks A, B, C, D with B and D selected gives 1.
     */
    public int findFirstSelectedIndex() {
        int i = 0;
        while (true) {
            if (i >= this.tracks.size()) {
                i = -1;
                break;
            } else if (isSelected(((Song) this.tracks.get(i)).getId())) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Appends the selection, in selection order, to the end of the play queue; an empty selection
     * only shows a toast.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (this.selectedIds.size() <= 0) {
                this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            } else {
                // The boxed ids are copied into a long array because the service takes long[]. The
                // local array has the same name as the field and hides it inside this block.
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    selectedIds[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                this.mainService.enqueueAllLast(selectedIds);
                returnToYearSongs();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of findFirstSelectedIndex that scans from the end. With B and D selected among A, B,
     * C, D it returns 3; with nothing selected it returns -1.
     */
    public int findLastSelectedIndex() {
        int i = this.tracks.size() - 1;
        while (true) {
            if (i < 0) {
                i = -1;
                break;
            } else if (isSelected(((Song) this.tracks.get(i)).getId())) {
                break;
            } else {
                i--;
            }
        }
        return i;
    }

    public void backButtonClicked(View view) {
        // Goes through returnToYearSongs so the year list gets the scroll position back.
        returnToYearSongs();
    }

    public void bottomClicked(View view) {
        // Tapping the mini player bar opens the full player; this screen stays in the stack.
        openPlayer();
    }

    public boolean isSelected(long id) {
        // A list lookup, so each call is linear in the selection size; the select helpers call it
        // once per track.
        return this.selectedIds.contains(Long.valueOf(id));
    }

    public void checkAndDeleteSelectedItems(View view) {
        // With no selection this only shows a toast. Otherwise it starts the system delete
        // request, and the screen stays open until the result arrives.
        try {
            if (this.selectedIds.size() == 0) {
                try {
                    this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            deleteSelectedTracks();
        } catch (Exception e2) {
        }
    }

    public boolean isCurrentSong(long id) {
        // Compares against the id the timer last read from the service, so it can lag by up to one
        // tick.
        return id == this.currentSongId;
    }

    public void deSelectAllItems(View view) {
        try {
            // Clears the selection, redraws the rows and resets the counter; unlike songClicked,
            // it does not leave the screen when the count reaches zero.
            this.selectedIds.clear();
            this.songAdapter.notifyDataSetChanged();
            // The counter reads selected / total, for example 0 / 12 after clearing a year with 12
            // tracks.
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
        } catch (Exception e) {
        }
    }

    public void syncSelectedFromTracks() {
        // Rebuilds the selection in track order and drops any id not in tracks. Example: selection
        // [D, B, X] over tracks A, B, C, D becomes [B, D].
        try {
            ArrayList list = new ArrayList();
            for (int i = 0; i < this.tracks.size(); i++) {
                if (isSelected(((Song) this.tracks.get(i)).getId())) {
                    list.add(Long.valueOf(((Song) this.tracks.get(i)).getId()));
                }
            }
            // The kept ids are collected in a separate list first, because isSelected reads
            // selectedIds while the loop runs.
            this.selectedIds.clear();
            this.selectedIds.addAll(list);
        } catch (Exception e) {
        }
    }

    public void refreshTracks() {
        try {
            // Both scroll states are saved before the adapters are replaced and restored after, so
            // a reload keeps the user's place in either view.
            this.listViewState = this.listView.onSaveInstanceState();
            this.gridViewState = this.gridView.onSaveInstanceState();
        } catch (Exception e) {
        }
        // A new single-page adapter makes the pager build its page again through getPageView, so a
        // change in list type swaps between list and grid.
        this.pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)});
        this.viewPager.setAdapter(this.pagerAdapter);
        try {
            // A new list replaces the old one; if the service call throws, tracks stays empty and
            // the adapter below gets an empty list.
            this.tracks = new ArrayList();
            this.tracks.addAll(this.mainService.getSongsByYear(this.year));
        } catch (Exception e) {
        }
        try {
            // One adapter instance is set on both views; only the view the pager holds is on
            // screen. It reads display settings from PreferencesService, which the binding order
            // guarantees is set first.
            this.songAdapter = new SongListAdapter2(this, this.tracks, this.mainService.getYearSongsListType(), this.preferencesService.getYearSongsDisplaySettings(), this.mainService.isReadEmbeddedAlbumArts(), this.mainService.isJAudioTagger(), this.mainService.isReadAlbumArtsFromFilePaths(), this.mainService.isHighlightPlayingTrackInLists(), this.mainService.isLoadAlbumArtsInLists(), this.mainService.isExtraSpacingInListMenu(), false);
            this.listView.setAdapter(this.songAdapter);
            this.gridView.setAdapter(this.songAdapter);
        } catch (Exception e2) {
        }
        try {
            this.listView.onRestoreInstanceState(this.listViewState);
            this.gridView.onRestoreInstanceState(this.gridViewState);
        } catch (Exception e3) {
        }
    }

    public void restoreScrollPosition() {
        int firstPos = -1;
        int posTop = -1;
        try {
            // Reads the extras the caller left on the intent; -1 marks a position or song that was
            // not given.
            firstPos = getIntent().getIntExtra("tmp1", -1);
            posTop = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            // tmp3 names one song to add to the selection on entry.
            long newSelectedSongId = getIntent().getLongExtra("tmp3", -1L);
            // The extras are removed after reading, so a later onResume on the same intent neither
            // scrolls nor preselects again.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The position is restored only when it was passed; the offset may take any value. The
            // grid takes only the position; the list also takes the offset.
            if (firstPos != -1) {
                // Example: firstPos 7 and posTop -30 puts row 7 at the top of the list, shifted up
                // by 30 px; the grid just scrolls to item 7.
                if (this.mainService.getYearSongsListType() == 4) {
                    this.gridView.setSelection(firstPos);
                } else {
                    this.listView.setSelectionFromTop(firstPos, posTop);
                }
            }
            // The song is added only when not yet selected, so the selection never holds it twice.
            if (newSelectedSongId != -1 && !isSelected(newSelectedSongId)) {
                this.selectedIds.add(Long.valueOf(newSelectedSongId));
                this.songAdapter.notifyDataSetChanged();
                this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
            }
        } catch (Exception e) {
        }
    }

    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The status and navigation bar colours need this flag to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // The background comes from the index applyAutoTheme returned in onCreate.
            window.setBackgroundDrawableResource(this.backgroundDrawables[this.backgroundIndex]);
        } catch (Exception e) {
        }
    }

    public void openPlayer() {
        try {
            // Starts ActivityPlayer, reusing a running instance through REORDER_TO_FRONT.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e2) {
        }
    }

    public void menuButtonClicked(final View anchor) {
        try {
            // Shows the actions as rows in a dialog. Each row runs its action with a null view,
            // which the actions ignore, and then cancels this dialog; the anchor is kept only for
            // the add-to-playlist row.
            LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout play = (LinearLayout) menuLayout.findViewById(R.id.play);
            LinearLayout playNext = (LinearLayout) menuLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) menuLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) menuLayout.findViewById(R.id.add_to_playlist);
            LinearLayout share = (LinearLayout) menuLayout.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) menuLayout.findViewById(R.id.delete);
            LinearLayout btnSelectAll = (LinearLayout) menuLayout.findViewById(R.id.select_all);
            LinearLayout btnDeselectAll = (LinearLayout) menuLayout.findViewById(R.id.deselect_all);
            LinearLayout btnSelectInterval = (LinearLayout) menuLayout.findViewById(R.id.select_range);
            LinearLayout btnSelectInverse = (LinearLayout) menuLayout.findViewById(R.id.select_inverse);
            play.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.playSelectedItems(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            playNext.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.playSelectedItemsNext(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.addSelectedItemsToQueue(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // The playlist chooser is its own dialog, so cancelling this menu right after
                    // does not close it.
                    ActivityMultiSelectYearSongs.this.openPlaylistChooserSelectedItems(anchor);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.shareSelectedItems(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.checkAndDeleteSelectedItems(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            btnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.selectAllItems(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            btnDeselectAll.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.deSelectAllItems(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            btnSelectInterval.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.selectInterval(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            btnSelectInverse.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.selectInverse(null);
                    ActivityMultiSelectYearSongs.this.menuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(menuLayout);
            // The shown dialog is kept in a field so the row handlers above can cancel it.
            this.menuDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    public void menuButtonPopupClicked(final View anchor) {
        try {
            // Popup form of the same action menu. Items are matched by resource id, and every
            // click reports itself handled, even when the action threw.
            PopupMenu menu = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_multi_select_tracks, menu.getMenu());
            menu.show();
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override // android.widget.PopupMenu.OnMenuItemClickListener
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.select_all) {
                            ActivityMultiSelectYearSongs.this.selectAllItems(null);
                        } else if (item.getItemId() == R.id.deselect_all) {
                            ActivityMultiSelectYearSongs.this.deSelectAllItems(null);
                        } else if (item.getItemId() == R.id.select_interval) {
                            ActivityMultiSelectYearSongs.this.selectInterval(null);
                        } else if (item.getItemId() == R.id.select_inverse) {
                            ActivityMultiSelectYearSongs.this.selectInverse(null);
                        } else if (item.getItemId() == R.id.play_selected) {
                            ActivityMultiSelectYearSongs.this.playSelectedItems(null);
                        } else if (item.getItemId() == R.id.play_selected_next) {
                            ActivityMultiSelectYearSongs.this.playSelectedItemsNext(null);
                        } else if (item.getItemId() == R.id.add_selected_to_queue) {
                            ActivityMultiSelectYearSongs.this.addSelectedItemsToQueue(null);
                        } else if (item.getItemId() == R.id.add_selected_to_playlist) {
                            ActivityMultiSelectYearSongs.this.openPlaylistChooserSelectedItems(anchor);
                        } else if (item.getItemId() == R.id.share_selected) {
                            ActivityMultiSelectYearSongs.this.shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            ActivityMultiSelectYearSongs.this.checkAndDeleteSelectedItems(null);
                        }
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void openPlaylistChooserPopupSelectedItems(View anchor) {
        // Popup form of the playlist chooser; with no selection it shows a toast instead of the
        // popup.
        try {
            if (this.selectedIds.size() > 0) {
                PopupMenu menu = new PopupMenu(this, anchor);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, menu.getMenu());
                try {
                    int i = 0;
                    while (i < this.mainService.getSortedPlaylists().size()) {
                        // Each playlist gets group 1, an item id equal to its index in
                        // getSortedPlaylists, and order index + 1, so the click handler maps the
                        // id back through addSelectedToPlaylistAt. Example: the third playlist
                        // gets id 2 and order 3.
                        menu.getMenu().add(1, i, i + 1, ((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                        i++;
                    }
                } catch (Exception e) {
                }
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override // android.widget.PopupMenu.OnMenuItemClickListener
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // make_playlist comes from the inflated menu resource; any other id is
                            // taken as a playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                ActivityMultiSelectYearSongs.this.showNewPlaylistDialog();
                            } else {
                                ActivityMultiSelectYearSongs.this.addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception e2) {
        }
    }

    public void openPlaylistChooserSelectedItems(View anchor) {
        // Dialog form of the chooser: a new-playlist row, then one text row and divider per
        // playlist in sorted order.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout new_playlist = (LinearLayout) menuLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) menuLayout.findViewById(R.id.items_container);
            new_playlist.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityMultiSelectYearSongs.this.showNewPlaylistDialog();
                    ActivityMultiSelectYearSongs.this.playlistDialog.cancel();
                }
            });
            for (int i = 0; i < this.mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, (ViewGroup) menuLayout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, (ViewGroup) menuLayout, false);
                item.setText(((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                // The name, not the index, goes into the tag, so a click adds to the playlist by
                // name.
                item.setTag(((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        ActivityMultiSelectYearSongs.this.addSelectedToPlaylistByName((String) view.getTag());
                        ActivityMultiSelectYearSongs.this.playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(item);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(menuLayout);
            // Kept in a field so the row handlers and the new-playlist handler can close it.
            this.playlistDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            // The mini player buttons forward straight to the service, and the timer then picks up
            // the new track.
            this.mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * PlaylistListener callbacks from MainService: a repeat change reloads the tracks, a loop
     * change redraws the bars, a shuffle change closes the screen without going back through the
     * year list, and sort changes are ignored.
     */
    @Override
    public void onRepeatChanged(boolean r) {
        refreshTracks();
    }

    @Override
    public void onLoopChanged(boolean r) {
        updateBarVisibility();
    }

    @Override
    public void onShuffleChanged(boolean r) {
        finish();
    }

    @Override
    public void onSortChanged(String criterion) {
    }

    private void deleteSelectedTracks() {
        // Builds MediaStore content URIs only for positive ids; other ids get no URI, are left out
        // of tracksToDelete, and are only counted in a toast.
        this.tracksToDelete = new ArrayList();
        ArrayList urisList = new ArrayList();
        for (int i = 0; i < this.selectedIds.size(); i++) {
            if (((Long) this.selectedIds.get(i)).longValue() > 0) {
                urisList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) this.selectedIds.get(i)).longValue()));
                this.tracksToDelete.add(this.selectedIds.get(i));
            }
        }
        // Example: five selected with one id of 0 or below gives four URIs and a toast counting
        // one file.
        if (urisList.size() < this.selectedIds.size()) {
            this.mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), Integer.valueOf(this.selectedIds.size() - urisList.size())));
        }
        if (urisList.size() > 0) {
            // createDeleteRequest returns a PendingIntent for a system dialog in which the user
            // confirms deleting the files.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisList.subList(0, urisList.size()));
            try {
                // The result arrives in onActivityResult with request code 1236
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
                // Both a successful launch and a failed one return with the screen still open.
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // -1 is Activity.RESULT_OK, so the tracks are removed from the service only when the user
        // confirmed the deletion.
        if (requestCode == 1236 && resultCode == -1) {
            try {
                this.mainService.removeTracks(this.tracksToDelete);
                this.tracksToDelete.clear();
                returnToYearSongs();
                // The toast comes after returnToYearSongs has finished this activity, so it uses
                // the application context.
                this.mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } catch (Exception e) {
            }
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Back goes through returnToYearSongs so the year list gets the scroll position.
        returnToYearSongs();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView
        // so the inflated views use them. Each applied twin is set equal to its setting, so the
        // first loadSettings in onResume finds no change and does not recreate.
        try {
            this.settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            this.language = this.settings.getString("language", "system");
            this.appliedLanguage = this.language;
            this.appFont = this.settings.getInt("app_font", 0);
            this.appliedFont = this.appFont;
            this.textSize = this.settings.getInt("app_text_size", 100);
            this.appliedTextSize = this.textSize;
            this.theme = this.settings.getInt("theme", 0);
            this.appliedTheme = this.theme;
            this.themeColorLight = this.settings.getInt("theme_color_light", 0);
            this.appliedThemeColorLight = this.themeColorLight;
            this.themeColorDark = this.settings.getInt("theme_color_dark", 0);
            this.appliedThemeColorDark = this.themeColorDark;
            this.dayStartTime = this.settings.getFloat("day_start_time", 8.0f);
            this.appliedDayStartTime = this.dayStartTime;
            this.dayEndTime = this.settings.getFloat("day_end_time", 20.0f);
            this.appliedDayEndTime = this.dayEndTime;
            this.amoledMode = this.settings.getBoolean("use_amoled_in_day_night_mode", false);
            this.appliedAmoledMode = this.amoledMode;
            // applyAutoTheme also returns the background index that applyWindowStyle uses.
            this.backgroundIndex = MediaUtils.applyAutoTheme(this, this.theme, this.dayStartTime, this.dayEndTime, this.themeColorLight, this.themeColorDark, this.amoledMode);
            MediaUtils.setAppLocale(this, this.language);
            MediaUtils.applyFontStyle(this, this.appFont);
            MediaUtils.applyTextSizeStyle(this, this.textSize);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_year_songs);
        this.rootLayout = (LinearLayout) findViewById(R.id.root);
        this.headerLayout = (LinearLayout) findViewById(R.id.header);
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        this.headerText = (TextView) findViewById(R.id.header_txt);
        this.selectCountText = (TextView) findViewById(R.id.select_count_txt);
        this.layoutInflater = LayoutInflater.from(this);
        // List and grid are inflated without a parent; the pager adapter attaches whichever one
        // the list type picks.
        this.listView = (ListView) this.layoutInflater.inflate(R.layout.listview, (ViewGroup) null);
        this.gridView = (GridView) this.layoutInflater.inflate(R.layout.gridview_small, (ViewGroup) null);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            this.selectedIds = new ArrayList();
        } catch (Exception e2) {
        }
        this.albumArtView = (ImageView) findViewById(R.id.album_art);
        this.songNameView = (TextView) findViewById(R.id.song_name);
        this.artistNameView = (TextView) findViewById(R.id.artist_name);
        this.playPauseButton = (ImageView) findViewById(R.id.play_pause);
        // Timer ticks run on the timer's own thread, so each tick posts to this handler, made on
        // the main thread in onCreate, before touching any view.
        this.timer = new Timer();
        this.handler = new Handler();
        // Polls the service for play state and current track changes
        this.refreshTask = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                ActivityMultiSelectYearSongs.this.handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            // isPlaying mirrors isPlaybackActive(), and the icon is set only when
                            // that value flips, not on every tick.
                            if (ActivityMultiSelectYearSongs.this.isPlaying != ActivityMultiSelectYearSongs.this.mainService.isPlaybackActive()) {
                                ActivityMultiSelectYearSongs.this.isPlaying = ActivityMultiSelectYearSongs.this.mainService.isPlaybackActive();
                                if (ActivityMultiSelectYearSongs.this.isPlaying) {
                                    ActivityMultiSelectYearSongs.this.playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    ActivityMultiSelectYearSongs.this.playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // A new track id refreshes title, artist and album art and notifies
                            // the adapter so the rows redraw.
                            if (ActivityMultiSelectYearSongs.this.currentSongId != ActivityMultiSelectYearSongs.this.mainService.getCurrentTrackId()) {
                                ActivityMultiSelectYearSongs.this.currentSongId = ActivityMultiSelectYearSongs.this.mainService.getCurrentTrackId();
                                ActivityMultiSelectYearSongs.this.songNameView.setText(ActivityMultiSelectYearSongs.this.mainService.getCurrentTrackTitle());
                                ActivityMultiSelectYearSongs.this.artistNameView.setText(ActivityMultiSelectYearSongs.this.mainService.getArtistName());
                                ActivityMultiSelectYearSongs.this.albumArtView.setImageBitmap(ActivityMultiSelectYearSongs.this.mainService.getAlbumArtBitmap(ActivityMultiSelectYearSongs.this.getApplicationContext()));
                                ActivityMultiSelectYearSongs.this.songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e2) {
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        this.timer.schedule(this.refreshTask, 100L, 200L);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        try {
            // Each service is unbound when it is bound. The listener is removed
            // first, so no callback reaches a destroyed activity.
            if (this.mainBound) {
                this.mainService.removeListener(this);
                unbindService(this.mainServiceConnection);
                this.mainBound = false;
            }
            if (this.prefsBound) {
                unbindService(this.prefsServiceConnection);
                this.prefsBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Stops further polling ticks.
            this.timer.cancel();
        } catch (Exception e2) {
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        try {
            // The new intent replaces the old one, so restoreScrollPosition in the onResume that
            // follows reads the new extras.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    public void onResume() {
        try {
            // Binds only while MainService is unbound; the prefs connection then starts and binds
            // MainService.
            if (!this.mainBound) {
                this.prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(this.prefsServiceIntent);
                // bindService returns whether the bind was requested, and onDestroy uses the flag
                // to unbind.
                this.prefsBound = bindService(this.prefsServiceIntent, this.prefsServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        loadSettings();
        // On the first resume MainService is not yet bound, and its connection restores the
        // position itself; later resumes restore it here from any new intent.
        if (this.mainBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
    }

    public void openSongMenu(View view) {
    }

    public void playPauseButtonClicked(View view) {
        try {
            // isPlaying is the timer's last reading, so a tap within one tick of a state change
            // acts on the old state.
            if (this.isPlaying) {
                this.mainService.pauseOrStopPlayback();
            } else {
                this.mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    public void playSelectedItems(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    selectedIds[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                // The first id in selection order starts now, and the whole selection becomes the
                // playing list, labelled with the year, or the unknown label for year 0.
                this.mainService.playTrackNow(selectedIds[0]);
                this.mainService.setPlaylistSource(selectedIds, this.year != 0 ? Integer.toString(this.year) : getString(R.string.unknown), getString(R.string.year), false, true);
                returnToYearSongs();
                this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), 0);
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception e) {
        }
    }

    public void playSelectedItemsNext(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    selectedIds[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                // Inserts the selection after the current track and returns to the year list; an
                // empty selection only shows a toast.
                this.mainService.addAllToQueueNext(selectedIds);
                returnToYearSongs();
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            // Hands the previous-button action to the service unchanged.
            this.mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void selectAllItems(View view) {
        try {
            // Replaces the selection with every track id in list order.
            this.selectedIds.clear();
            for (int i = 0; i < this.tracks.size(); i++) {
                this.selectedIds.add(Long.valueOf(((Song) this.tracks.get(i)).getId()));
            }
            this.songAdapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
        } catch (Exception e) {
        }
    }

    public void selectInterval(View view) {
        try {
            // Fills the gap between the first and last selected tracks in list order; with fewer
            // than two selected it does nothing. Example: rows 2 and 5 selected gives rows 2 to 5.
            if (this.selectedIds.size() < 2) {
                return;
            }
            int firstSelected = findFirstSelectedIndex();
            int lastSelected = findLastSelectedIndex();
            ArrayList list = new ArrayList();
            // The range is inclusive at both ends, and ids outside tracks are dropped when the
            // selection is replaced.
            for (int i = firstSelected; i <= lastSelected; i++) {
                list.add(Long.valueOf(((Song) this.tracks.get(i)).getId()));
            }
            this.selectedIds.clear();
            this.selectedIds.addAll(list);
            this.songAdapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
        } catch (Exception e) {
        }
    }

    public void selectInverse(View view) {
        // Selects exactly the tracks that were not selected and drops ids not in tracks. Example:
        // A and C selected among A, B, C, D gives B and D.
        try {
            ArrayList list = new ArrayList();
            for (int i = 0; i < this.tracks.size(); i++) {
                if (!isSelected(((Song) this.tracks.get(i)).getId())) {
                    list.add(Long.valueOf(((Song) this.tracks.get(i)).getId()));
                }
            }
            this.selectedIds.clear();
            this.selectedIds.addAll(list);
            this.songAdapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
        } catch (Exception e) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                // returnToYearSongs runs first; finish only takes effect after this method
                // returns, so the chooser below still starts.
                returnToYearSongs();
                ArrayList uris = new ArrayList();
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) this.selectedIds.get(i)).longValue()));
                }
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception e2) {
        }
    }

    public void shuffleButtonClicked(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    selectedIds[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                // A random selected song starts playback. Example: with four selected, nextInt(4)
                // picks an index from 0 to 3. The whole selection, in selection order, becomes the
                // playing list.
                long randomSongId = ((Long) this.selectedIds.get(new Random().nextInt(this.selectedIds.size()))).longValue();
                this.mainService.playTrackNow(randomSongId);
                this.mainService.setPlaylistSource(selectedIds, this.year != 0 ? Integer.toString(this.year) : getString(R.string.unknown), getString(R.string.year), false, true);
                // The repeat mode is set after the playing list has been handed over.
                this.mainService.setRepeatMode(3);
                returnToYearSongs();
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception e) {
        }
    }

    public void songClicked(View view) {
        try {
            // Toggles one row by the song id held in its SongViewHolder tag and sets its
            // background and tick directly instead of redrawing the list.
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                this.selectedIds.remove(Long.valueOf(((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // In the grid, list type 4, a selected cell gets a drawable background; list rows
                // get a colour.
                this.selectedIds.add(Long.valueOf(((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(this.mainService.getYearSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // The sync puts the selection back in track order, so a newly tapped id moves to its
            // list position.
            syncSelectedFromTracks();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.tracks.size())));
            // With isCancelSelectionModeOnZero() on, deselecting the last track leaves multi-select.
            if (this.mainService.isCancelSelectionModeOnZero() && this.selectedIds.size() == 0) {
                returnToYearSongs();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pager adapter whose single page is the list or the grid, chosen by the list type whenever
     * the page is built.
     */
    public class TrackPagerAdapter extends PagerAdapter {
        String[] titles;
        int pageCount;

        public TrackPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public boolean isViewFromObject(View view, Object objectHolder) {
            // Each page key is its view, so the object from instantiateItem is compared by
            // identity.
            return view == ((View) objectHolder);
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView needs mainService, so the page can only be built once the service is
            // bound, which is when refreshTracks first runs.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public void destroyItem(ViewGroup container, int position, Object objectHolder) {
            ((ViewPager) container).removeView((View) objectHolder);
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public int getCount() {
            return this.pageCount;
        }


        public View getPageView(int position) {
            if (position == 0) {
                if (ActivityMultiSelectYearSongs.this.mainService.getYearSongsListType() == 4) {
                    return ActivityMultiSelectYearSongs.this.gridView;
                }
                return ActivityMultiSelectYearSongs.this.listView;
            }
            // Positions other than 0 get null; refreshTracks always builds the adapter with one
            // page.
            return null;
        }
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                ActivityMultiSelectYearSongs.this.mainService = binder.getService();
                ActivityMultiSelectYearSongs.this.mainBound = true;
                // Registers for PlaylistListener callbacks; onDestroy removes the listener before
                // unbinding.
                ActivityMultiSelectYearSongs.this.mainService.addListener(ActivityMultiSelectYearSongs.this);
            } catch (Exception e) {
            }
            try {
                // The year is read only now, so the refreshTracks call below queries the year from
                // the current intent; the header shows it, or the unknown label for 0.
                ActivityMultiSelectYearSongs.this.year = ActivityMultiSelectYearSongs.this.getIntent().getIntExtra("year", -1);
                ActivityMultiSelectYearSongs.this.headerText.setText(String.format("%s", ActivityMultiSelectYearSongs.this.year != 0 ? Integer.toString(ActivityMultiSelectYearSongs.this.year) : ActivityMultiSelectYearSongs.this.getString(R.string.unknown)));
            } catch (Exception e2) {
            }
            // Order matters: the bars need the service, refreshTracks builds the adapter and track
            // list, and only then can the scroll position and the preselected song be applied.
            ActivityMultiSelectYearSongs.this.updateBarVisibility();
            ActivityMultiSelectYearSongs.this.refreshTracks();
            ActivityMultiSelectYearSongs.this.restoreScrollPosition();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mainService keeps its last reference.
            ActivityMultiSelectYearSongs.this.mainBound = false;
        }
    };
    /**
     * Binding is chained. onResume binds PreferencesService, and only this connection starts and
     * binds MainService. So preferencesService is already set when the main connection calls
     * refreshTracks, which needs getYearSongsDisplaySettings().
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                ActivityMultiSelectYearSongs.this.preferencesService = binder.getService();
                ActivityMultiSelectYearSongs.this.prefsBound = true;
            } catch (Exception e) {
            }
            try {
                // MainService is started as well as bound, so it keeps running after this activity
                // unbinds.
                ActivityMultiSelectYearSongs.this.serviceIntent = new Intent(ActivityMultiSelectYearSongs.this.getApplicationContext(), MainService.class);
                ActivityMultiSelectYearSongs.this.startForegroundService(ActivityMultiSelectYearSongs.this.serviceIntent);
                ActivityMultiSelectYearSongs.this.bindService(ActivityMultiSelectYearSongs.this.serviceIntent, ActivityMultiSelectYearSongs.this.mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e2) {
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; preferencesService keeps its last reference.
            ActivityMultiSelectYearSongs.this.prefsBound = false;
        }
    };

}
