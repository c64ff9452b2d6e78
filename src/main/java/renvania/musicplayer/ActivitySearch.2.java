package renvania.musicplayer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;

import app.model.PlaylistListener;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Search screen that shows sort dialogs, opens the search list settings and forwards queue and
 * playlist actions to mainService. Every public method swallows its own exceptions, so a failure
 * leaves the screen unchanged rather than crashing it.
 */
public class ActivitySearch extends BaseActivity implements
        PlaylistListener {

    TextView headerTitle;
    MainService mainService;
    TextView artistNameView;
    ImageView albumArtView;
    TimerTask progressTask;
    /**
     * Each setting has a current field and an initial field. The initial fields hold the values
     * the activity was last built with, and reloadPreferencesIfChanged compares against them.
     */
    String language, initialLanguage;
    AlertDialog loadingDialog ,artistMenuDialog2;
    /**
     * The initial values start at 0 and initialLanguage starts as null. If
     * reloadPreferencesIfChanged runs before they are filled, the language check throws, and the
     * catch skips the recreate.
     */
    int theme = 0, initialTheme = 0, lightThemeColor = 0, initialLightThemeColor = 0;
    int appFont, initialAppFont, initialTextSize,darkThemeColor = 0, initialDarkThemeColor  = 0 ;
    int appTextSize;
    float dayStartTime, initialDayStartTime;
    float dayEndTime;

    boolean initialUseAmoled, useAmoled;
    SharedPreferences preferences2;
    ImageView backImageView;
    ArrayList pendingDeleteIds;
    float initialDayEndTime, swipeStartX = 0, swipeStartY = 0, dragX = 0;

    /**
     * All updates share one try block. If any view is missing or mainService is null, every line
     * after the failing one is skipped, so earlier views keep their new state and later ones keep
     * their old state.
     */
    public void updatePlayerBarVisibility() {
        try {
            // Compact view shows the extended header bar and its divider and hides the header
            // bottom margin. These three must stay in step.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.getCompactView() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.getCompactView() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.getCompactView() ? View.GONE:View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.getSmartQueue() ? View.VISIBLE : View.GONE);
            // Floating buttons show only outside compact view and only when the service allows
            // them in lists.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.getCompactView() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            // The seek bar and its placeholder show only when smart queue is on and the queue is
            // dirty. The bottom divider below shows when smart queue is on and the queue is not
            // dirty, so with smart queue on exactly one of the two appears.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.getSmartQueue() && mainService.isQueueDirty() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.getSmartQueue() && mainService.isQueueDirty() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.getSmartQueue() && !mainService.isQueueDirty() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.getSkipSilence() ? View.VISIBLE:View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isKeepScreenOn() ? View.VISIBLE:View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isKeepScreenOn() ? View.VISIBLE:View.GONE);
            // The bottom container is always made visible, whatever the flags above say.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    public void openSearchAlbumsSettings() {
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchAlbums.class);
            // The flag gets its own try so the activity is still started if adding it fails.
            try {
                // Reorder-to-front brings an existing instance of the settings screen forward
                // instead of stacking a second copy.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    public void openSearchSongsSettings() {
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchSongs.class);
            try {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    public void openSearchArtistsSettings() {
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchArtists.class);
            try {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Preselects the radio button for the stored artist sort key, then applies the chosen field in
     * either direction and reloads.
     */
    public void showArtistSortDialog() {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_artists, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            String tag = mainService.getSearchArtistsSortOrder();
            // A key and its "_inverse" form select the same button, because direction comes from
            // which dialog button is pressed, not from the radio choice. Radio buttons are read
            // only at even child positions (0, 2, 4 and so on). A non-RadioButton child at one of
            // those positions throws on the cast, and the outer catch then means no dialog
            // appears. An unknown key leaves nothing checked.
            if(tag.equals("name") || tag.equals("name_inverse")){
                ((RadioButton)group.getChildAt(0)).setChecked(true);
            }else if(tag.equals("genre") || tag.equals("genre_inverse")){
                ((RadioButton)group.getChildAt(2)).setChecked(true);
            }else if(tag.equals("date") || tag.equals("date_inverse")){
                ((RadioButton)group.getChildAt(4)).setChecked(true);
            }else if(tag.equals("year") || tag.equals("year_inverse")){
                ((RadioButton)group.getChildAt(6)).setChecked(true);
            }else if(tag.equals("duration") || tag.equals("duration_inverse")){
                ((RadioButton)group.getChildAt(8)).setChecked(true);
            }else if(tag.equals("tracks_count") || tag.equals("tracks_count_inverse")){
                ((RadioButton)group.getChildAt(10)).setChecked(true);
            }else if (tag.equals("albums_count") || tag.equals("albums_count_inverse")) {
                ((RadioButton) group.getChildAt(12)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .n(sortChooserView);

            // The dialog cannot be dismissed by back or outside touch. It closes only through one
            // of the two sort buttons.
            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .k(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // With nothing checked this gives -1, so no sort is stored,
                                    // but the dialog still closes and the library still reloads.
                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        // The listener under the ascending label passes the plain
                                        // key, for example "name".
                                        sortArtists("name");
                                    }else if(selectedId == R.id.genre){
                                        sortArtists("genre");
                                    }else if(selectedId == R.id.date){
                                        sortArtists("date");
                                    }else if(selectedId == R.id.year){
                                        sortArtists("year");
                                    }else if(selectedId == R.id.duration){
                                        sortArtists("duration");
                                    }else if(selectedId == R.id.tracks_count){
                                        sortArtists("tracks_count");
                                    }else if (selectedId == R.id.albums_count) {
                                        sortArtists("albums_count");
                                    }

                                    // The sort is applied before the library is reloaded.
                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder
                    .h(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        // The listener under the descending label passes the key
                                        // with "_inverse" appended, for example "name_inverse".
                                        sortArtists("name_inverse");
                                    }else if(selectedId == R.id.genre){
                                        sortArtists("genre_inverse");
                                    }else if(selectedId == R.id.date){
                                        sortArtists("date_inverse");
                                    }else if(selectedId == R.id.year){
                                        sortArtists("year_inverse");
                                    }else if(selectedId == R.id.duration){
                                        sortArtists("duration_inverse");
                                    }else if(selectedId == R.id.tracks_count){
                                        sortArtists("tracks_count_inverse");
                                    }else if (selectedId == R.id.albums_count) {
                                        sortArtists("albums_count_inverse");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.o();
        }catch (Exception exx){}
    }

    /**
     * Same pattern as the artist dialog, but for song sort keys. There are eleven fields here, at
     * child positions 0 to 20.
     */
    public void showSongSortDialog() {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_songs, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            String key = mainService.getSearchSongsSortOrder();
            // Both the plain key and its "_inverse" form map to one even-position button. Any key
            // not listed leaves the group unchecked.
            if (key.equals("name") || key.equals("name_inverse")) {
                ((RadioButton) group.getChildAt(0)).setChecked(true);
            } else if (key.equals("artist") || key.equals("artist_inverse")) {
                ((RadioButton) group.getChildAt(2)).setChecked(true);
            } else if (key.equals("album_artist") || key.equals("album_artist_inverse")) {
                ((RadioButton) group.getChildAt(4)).setChecked(true);
            } else if (key.equals("composer") || key.equals("composer_inverse")) {
                ((RadioButton) group.getChildAt(6)).setChecked(true);
            } else if (key.equals("album") || key.equals("album_inverse")) {
                ((RadioButton) group.getChildAt(8)).setChecked(true);
            } else if (key.equals("genre") || key.equals("genre_inverse")) {
                ((RadioButton) group.getChildAt(10)).setChecked(true);
            } else if (key.equals("date") || key.equals("date_inverse")) {
                ((RadioButton) group.getChildAt(12)).setChecked(true);
            }else if (key.equals("track_number") || key.equals("track_number_inverse")) {
                ((RadioButton) group.getChildAt(14)).setChecked(true);
            }else if (key.equals("year") || key.equals("year_inverse")) {
                ((RadioButton) group.getChildAt(16)).setChecked(true);
            }else if (key.equals("duration") || key.equals("duration_inverse")) {
                ((RadioButton) group.getChildAt(18)).setChecked(true);
            }else if (key.equals("file_name") || key.equals("file_name_inverse")) {
                ((RadioButton) group.getChildAt(20)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .n(sortChooserView);

            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .k(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // If the ids in the song chooser layout differ from R.id.name
                                    // and the rest, nothing matches, and the reload still runs.
                                    int selectedId = group.getCheckedRadioButtonId();
                                    if (selectedId == R.id.name) {
                                        sortSongs("name");
                                    } else if (selectedId == R.id.artist) {
                                        sortSongs("artist");
                                    } else if (selectedId == R.id.album_artist) {
                                        sortSongs("album_artist");
                                    } else if (selectedId == R.id.composer) {
                                        sortSongs("composer");
                                    } else if (selectedId == R.id.album) {
                                        sortSongs("album");
                                    } else if (selectedId == R.id.genre) {
                                        sortSongs("genre");
                                    } else if (selectedId == R.id.date) {
                                        sortSongs("date");
                                    } else if (selectedId == R.id.track_number) {
                                        sortSongs("track_number");
                                    } else if (selectedId == R.id.year) {
                                        sortSongs("year");
                                    } else if (selectedId == R.id.duration) {
                                        sortSongs("duration");
                                    }else if (selectedId == R.id.file_name) {
                                        sortSongs("file_name");
                                    }

                            dialog.cancel();
                                    loadLibrary();
                                }
                            });

                sortDialogBuilder
                    .h(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if (selectedId == R.id.name) {
                                        // The descending strings must match the ascending ones
                                        // with "_inverse" added, or the preselection above will
                                        // not recognise them next time.
                                        sortSongs("name_inverse");
                                    } else if (selectedId == R.id.artist) {
                                        sortSongs("artist_inverse");
                                    } else if (selectedId == R.id.album_artist) {
                                        sortSongs("album_artist_inverse");
                                    } else if (selectedId == R.id.composer) {
                                        sortSongs("composer_inverse");
                                    } else if (selectedId == R.id.album) {
                                        sortSongs("album_inverse");
                                    } else if (selectedId == R.id.genre) {
                                        sortSongs("genre_inverse");
                                    } else if (selectedId == R.id.date) {
                                        sortSongs("date_inverse");
                                    } else if (selectedId == R.id.track_number) {
                                        sortSongs("track_number_inverse");
                                    } else if (selectedId == R.id.year) {
                                        sortSongs("year_inverse");
                                    } else if (selectedId == R.id.duration) {
                                        sortSongs("duration_inverse");
                                    }else if (selectedId == R.id.file_name) {
                                        sortSongs("file_name_inverse");
                                    }

                            dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.o();
        }catch (Exception exx){}
    }

    /**
     * Same pattern again, for album sort keys. There are nine fields here, at child positions 0 to
     * 16.
     */
    public void showAlbumSortDialog() {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_albums, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            String tag = mainService.getSearchAlbumsSortOrder();
            // An unlisted or null key leaves nothing checked. A null key throws on equals, and the
            // outer catch then means no dialog appears.
            if(tag.equals("name") || tag.equals("name_inverse")){
                ((RadioButton)group.getChildAt(0)).setChecked(true);
            }else if(tag.equals("artist") || tag.equals("artist_inverse")){
                ((RadioButton)group.getChildAt(2)).setChecked(true);
            }else if(tag.equals("album_artist") || tag.equals("album_artist_inverse")){
                ((RadioButton)group.getChildAt(4)).setChecked(true);
            }else if(tag.equals("composer") || tag.equals("composer_inverse")){
                ((RadioButton)group.getChildAt(6)).setChecked(true);
            }else if(tag.equals("genre") || tag.equals("genre_inverse")){
                ((RadioButton)group.getChildAt(8)).setChecked(true);
            }else if(tag.equals("date") || tag.equals("date_inverse")){
                ((RadioButton)group.getChildAt(10)).setChecked(true);
            }else if(tag.equals("year") || tag.equals("year_inverse")){
                ((RadioButton)group.getChildAt(12)).setChecked(true);
            }else if(tag.equals("duration") || tag.equals("duration_inverse")){
                ((RadioButton)group.getChildAt(14)).setChecked(true);
            }else if(tag.equals("tracks_count") || tag.equals("tracks_count_inverse")){
                ((RadioButton)group.getChildAt(16)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .n(sortChooserView);

            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .k(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {


                                    // With no button checked, no sort is stored, but the dialog
                                    // still closes and the library still reloads.
                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        sortAlbums("name");
                                    }else if(selectedId == R.id.artist){
                                        sortAlbums("artist");
                                    }else if(selectedId == R.id.album_artist){
                                        sortAlbums("album_artist");
                                    }else if(selectedId == R.id.composer){
                                        sortAlbums("composer");
                                    }else if(selectedId == R.id.genre){
                                        sortAlbums("genre");
                                    }else if(selectedId == R.id.date){
                                        sortAlbums("date");
                                    }else if(selectedId == R.id.year){
                                        sortAlbums("year");
                                    }else if(selectedId == R.id.duration){
                                        sortAlbums("duration");
                                    }else if(selectedId == R.id.tracks_count){
                                        sortAlbums("tracks_count");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder
                    .h(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        // Descending keys use the same "_inverse" suffix that the
                                        // preselection above strips back to one button.
                                        sortAlbums("name_inverse");
                                    }else if(selectedId == R.id.artist){
                                        sortAlbums("artist_inverse");
                                    }else if(selectedId == R.id.album_artist){
                                        sortAlbums("album_artist_inverse");
                                    }else if(selectedId == R.id.composer){
                                        sortAlbums("composer_inverse");
                                    }else if(selectedId == R.id.genre){
                                        sortAlbums("genre_inverse");
                                    }else if(selectedId == R.id.date){
                                        sortAlbums("date_inverse");
                                    }else if(selectedId == R.id.year){
                                        sortAlbums("year_inverse");
                                    }else if(selectedId == R.id.duration){
                                        sortAlbums("duration_inverse");
                                    }else if(selectedId == R.id.tracks_count){
                                        sortAlbums("tracks_count_inverse");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.o();
        }catch (Exception exx){}
    }

    /**
     * Failures, including a null mainService, are ignored without notice.
     */
    public void enqueueLast(long id){
        try {
            mainService.enqueueLast(id);
        }catch (Exception exc){}
    }

    public void addSongToPlaylist(long id, String playlistName){
        try {
            // The service takes the playlist name first and the song id second, the reverse of
            // this method's parameter order.
            mainService.addSongToPlaylist(playlistName, id);
        }catch (Exception exc){}
    }

    public void addSongsToPlaylist(ArrayList list, String playlistName){

        try {
            // The raw list is handed to the service as is, and any failure is ignored.
            mainService.addSongsToPlaylist(playlistName, list);
        }catch (Exception exc){}
    }


    // Recreates the activity when a theme, language, font or day/night setting has changed.
    public void reloadPreferencesIfChanged(){

        // A failure anywhere, such as a wrong preference type or a null initialLanguage, skips the
        // comparison and no recreate happens.
        try {

            // The defaults apply when a key is unset: theme and colours 0, language "system", font
            // 0, text size 100, day start 8, day end 20, amoled off.
            theme = preferences2.getInt("theme", 0);

            lightThemeColor = preferences2.getInt("theme_color_light",0);

            darkThemeColor = preferences2.getInt("theme_color_dark", 0);

            language = preferences2.getString("language","system");
            appFont = preferences2.getInt("app_font",0);

            appTextSize = preferences2.getInt("app_text_size",100);

            dayStartTime = preferences2.getFloat("day_start_time", 8);
            dayEndTime = preferences2.getFloat("day_end_time", 20);
            useAmoled = preferences2.getBoolean("use_amoled_in_day_night_mode", false);

            // Window theming is reapplied on every call, even when nothing changed and no recreate
            // follows.
            applyWindowTheme(ActivitySearch.this);

            // The float times are compared exactly, so any stored change such as 8.0 to 8.5 counts
            // as different.
            if (initialTheme != theme || initialLightThemeColor != lightThemeColor ||  initialAppFont != appFont
                    || !initialLanguage.equals(language) ||  initialDarkThemeColor != darkThemeColor  || initialDayStartTime != dayStartTime || initialTextSize != appTextSize ||
                    initialDayEndTime != dayEndTime || initialUseAmoled != useAmoled)
            {
                // The initial values are updated before recreate, so the next call sees no
                // difference and does not recreate again for the same settings.
                initialTheme = theme;
                initialLightThemeColor = lightThemeColor;
                initialDarkThemeColor = darkThemeColor;
                initialDayStartTime = dayStartTime;
                initialDayEndTime = dayEndTime;
                initialUseAmoled = useAmoled;
                initialAppFont = appFont;
                initialLanguage = language;
                initialTextSize = appTextSize;
                recreate();
            }

        }catch (Exception e){
        }

    }
}
