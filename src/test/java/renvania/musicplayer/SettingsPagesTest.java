/*
 * Opens the settings pages on the ProgramTest host, changes options through checkboxes, dialogs
 * and click handlers, and checks the result on the bound MainService or in the "my_settings"
 * preferences. openUnbound builds a page with create() alone, so its MainService has not
 * connected, to check that dialogs still finish without it. The dialog helpers act on the most
 * recently shown dialog, so each test opens a dialog just before clicking in it. tapBoxThenRow
 * checks that a checkbox and its text row drive one boolean setting and stay in step.
 */
package renvania.musicplayer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** The settings pages, each started as its caller starts it, with the services bound by the host stand-in. */
public class SettingsPagesTest extends ProgramTest {

    MainService service() {
        return service;
    }

    <T extends android.app.Activity> T open(Class<T> type) throws Exception {
        return start(type);
    }

    /**
     * The cast assumes the latest dialog is an AppCompat AlertDialog. The idle afterwards lets
     * work posted by the OK handler run before the test checks.
     */
    void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Taps the page's check box, then the text row beside it: each tap toggles the setting once, and the box shows it. */
    void tapBoxThenRow(android.app.Activity page, int boxId, String row, BooleanSupplier setting) {
        // Round trip: a setting at false goes true on the box tap and back to false on the row
        // tap, and the box must follow it each time.
        CheckBox box = page.findViewById(boxId);
        boolean before = setting.getAsBoolean();
        assertEquals(before, box.isChecked());
        box.performClick();
        assertEquals(!before, setting.getAsBoolean());
        assertEquals(!before, box.isChecked());
        // the row comes before the box in the page, whose text may contain the row's
        ArrayList<View> rows = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(rows, row, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text containing the row label, ignoring case, so get(0) takes
        // the first match in tree order; no match throws.
        rows.get(0).performClick();
        assertEquals(before, setting.getAsBoolean());
        assertEquals(before, box.isChecked());
    }

    @Test public void playbackTabRestoreResetsPlayerOptionsNotTheme() throws Exception {
        // "my_settings" is the preference file the pages use. Theme 2 is written before the page
        // opens and must survive the restore.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0);
        prefs.edit().putInt("theme", 2).commit();
        ActivitySettingsInterfacePlaybackTab tab = open(ActivitySettingsInterfacePlaybackTab.class);
        // The option is changed after the page opens, so the restore has something to reset.
        service().setShowAudioInfo(false);
        tab.restoreDefaultSettings();
        assertTrue(service().isShowAudioInfo());
        assertEquals(2, prefs.getInt("theme", 0));
    }

    @Test public void headphonesResumeOptionIsItsOwnSetting() throws Exception {
        ActivitySettingsBluetoothAndHeadphones bt = open(ActivitySettingsBluetoothAndHeadphones.class);
        // Both headphone flags are read first, so the test can confirm the click changed only the
        // resume-on-headphones flag.
        boolean resume = service().isResumePlaybackOnHeadphoneIn(), unmute = service().isResumeWhenVolumeUnMuted();
        bt.findViewById(R.id.resume_on_headphones_in_checkbox).performClick();
        assertEquals(!resume, service().isResumePlaybackOnHeadphoneIn());
        assertEquals(unmute, service().isResumeWhenVolumeUnMuted());
        tapBoxThenRow(bt, R.id.play_on_bluetooth_in_background_checkbox, "Play on bluetooth in bg", service()::isStartPlaybackOnBluetoothInBg);
    }

    @Test public void listLayoutPageOpensOnCurrentListType() throws Exception {
        // Stored list type 3 is expected to open the layout pager at index 2.
        service().setAlbumsListType(3);
        ActivitySettingsListsAlbums albums = open(ActivitySettingsListsAlbums.class);
        assertEquals(2, albums.viewPager.getCurrentItem());
    }

    @Test public void listLayoutPageHighlightsTheTabOfTheStoredListType() throws Exception {
        service().setAlbumArtistAlbumsListType(3);
        ActivitySettingsListsAlbumArtistAlbums page = open(ActivitySettingsListsAlbumArtistAlbums.class);
        assertEquals(2, page.viewPager.getCurrentItem());
        // The tab for the stored type must also use the selected-tab text colour.
        assertEquals(page.getColor(R.color.tabLayoutSelectedTxtColor), ((TextView) page.findViewById(R.id.tab_item_3)).getCurrentTextColor());
    }

    @Test public void restoreViewSettingsResetsListTypes() throws Exception {
        ActivitySettingsRestoreDefaults restore = open(ActivitySettingsRestoreDefaults.class);
        // The list type is set to 1, then restoreViewSettings must bring the albums list type back
        // to 5.
        service().setAlbumsListType(1);
        restore.restoreViewSettings();
        assertEquals(5, service().getAlbumsListType());
    }

    @Test public void deleteLyricsFilesDeletesThem() throws Exception {
        ActivitySettingsLyrics lyrics = open(ActivitySettingsLyrics.class);
        // An empty file is placed under music_player/lyrics, the folder the page is expected to
        // clear.
        File lyric = new File(lyrics.getFilesDir(), "music_player/lyrics/1");
        lyric.getParentFile().mkdirs();
        lyric.createNewFile();
        lyrics.deleteLyricsFilesClicked(null);
        clickDialogOk();
        // The deletion gets time to run after OK before the file is checked.
        Host.idle(500);
        assertFalse(lyric.exists());
        tapBoxThenRow(lyrics, R.id.keep_screen_on_checkbox, "Lyrics keep screen on", service()::isLyricsKeepScreenOn);
    }

    @Test public void defaultTabChoiceIsTheStartTab() throws Exception {
        ActivitySettingsInterfaceTabsAndLists tabs = open(ActivitySettingsInterfaceTabsAndLists.class);
        // Checking the albums radio button alone, with no OK click, must already store "albums" as
        // the start tab.
        tabs.defaultTabClicked(null);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.albums)).setChecked(true);
        assertEquals("albums", service().getDefaultTab());
        tapBoxThenRow(tabs, R.id.open_playback_tab_checkbox, "Auto open playback tab", service()::isOpenPlayerScreenOnSongClick);
    }

    @Test public void miscOptionIsSavedUnderItsKey() throws Exception {
        ActivitySettingsMiscellaneous misc = open(ActivitySettingsMiscellaneous.class);
        boolean before = service().isCloseAppOnSleepTimer();
        misc.closeAppOnSleepTimerClicked(null);
        // saveSettings writes the options to preferences. The default passed to getBoolean is the
        // old value, so a missing key fails the check.
        service().saveSettings();
        assertEquals(!before, RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0)
                .getBoolean("close_app_on_sleep_timer", before));
        tapBoxThenRow(misc, R.id.cancel_shuffle_on_queue_change_checkbox, "Cancel shuffle on queue", service()::isCancelShuffleOnQueueChange);
    }

    @Test public void leavingListLayoutPagesReloadsTheListsInsteadOfClosingThem() throws Exception {
        // Two list screens are left open behind the layout page; pressing back there must reload
        // them, not finish them.
        ActivityRecentlyAdded recent = start(ActivityRecentlyAdded.class);
        ActivityAllGenres genres = start(ActivityAllGenres.class);
        open(ActivitySettingsListsRecentlyAddedSongs.class).onBackPressed();
        Host.idle(300);
        assertFalse(recent.isFinishing());
        assertFalse(genres.isFinishing());
    }

    @Test public void albumArtDownloadSizeReachesTheChooser() throws Exception {
        ActivitySettingsAlbumArts arts = open(ActivitySettingsAlbumArts.class);
        arts.albumArtsSizeClicked(null);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.size_500)).setChecked(true);
        assertEquals("500", service().getDownloadAlbumArtSize());
    }

    /** A page whose MainService has not connected yet (it binds on resume). */
    <T extends android.app.Activity> T openUnbound(Class<T> type) {
        // create() alone: the page binds on resume, so its service stays unconnected.
        return org.robolectric.Robolectric.buildActivity(type).create().get();
    }

    @Test public void deletingUnusedImagesBeforeTheServiceConnectsLeavesNoWaitingDialog() throws Exception {
        // OK with no connected service must still close every dialog and leave no waiting dialog
        // up.
        openUnbound(ActivitySettingsAlbumArts.class).deleteUnusedAlbumArtsClicked(null);
        clickDialogOk();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        openUnbound(ActivitySettingsArtistImages.class).deleteUnusedArtistImagesClicked(null);
        clickDialogOk();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void languageOkBeforeTheServiceConnectsSavesTheLanguage() throws Exception {
        // The language must reach the preferences as "fr" even before the service connects.
        openUnbound(ActivitySettingsInterfaceGeneral.class).languageClicked(null);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.french)).setChecked(true);
        clickDialogOk();
        assertEquals("fr", RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0).getString("language", ""));
    }

    @Test public void themesPageShowsHalfPastNoonAndTheEnhancerSavesABlurredWallpaper() throws Exception {
        // 12.5 hours is stored as a float, and the page is expected to show it as 12:30 PM.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0).edit().putFloat("day_start_time", 12.5f).commit();
        ActivitySettingsInterfaceThemes themes = open(ActivitySettingsInterfaceThemes.class);
        themes.dayNightTimeClicked(null);
        String day = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.value_txt)).getText().toString();
        assertTrue(day, day.contains(": 12:30 PM - "));

        File folder = new File(themes.getFilesDir(), "music_player");
        folder.mkdirs();
        File picked = new File(folder, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 4200x2100 PNG is written as the picked image, and handing its URI to the page must
            // start ActivityThemeEnhancer.
            Bitmap.createBitmap(4200, 2100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        themes.onActivityResult(660, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(ActivityThemeEnhancer.class.getName(), Shadows.shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        // With invalid data disallowed, Robolectric's BitmapFactory fails to decode bytes that are
        // not an image, so the "no image" pick must end in the error toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("no image".getBytes());
        }
        themes.onActivityResult(660, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(themes.getString(R.string.unable_to_choose_wallpaper), ShadowToast.getTextOfLatestToast());
        // A 40x30 PNG is placed as custom_wallpaper_org.png. After blur 8 and saveWallpapers,
        // custom_wallpaper.png must exist and hold data.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "custom_wallpaper_org.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityThemeEnhancer enhancer = open(ActivityThemeEnhancer.class);
        enhancer.blurBar.setProgress(8);
        enhancer.saveWallpapers();
        assertTrue(new File(folder, "custom_wallpaper.png").length() > 0);
    }

    @Test public void scanDialogStaysOpenWhileTheScanRuns() throws Exception {
        ActivitySettingsLibraryAndDatabase library = open(ActivitySettingsLibraryAndDatabase.class);
        // scanInProgress is set by hand: the dialog must stay up while it is true and close within
        // 400 ms once it is false.
        service().scanInProgress = true;
        library.runMediaScannerNowClicked(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.idle(400);
        assertTrue(dialog.isShowing());
        service().scanInProgress = false;
        Host.idle(400);
        assertFalse(dialog.isShowing());
    }

    @Test public void scanDialogEndsWithItsPage() throws Exception {
        // Built directly instead of through start(), so the test destroys the page itself, and the
        // scan dialog must close along with it.
        ActivityController<ActivitySettingsLibraryAndDatabase> page = Robolectric.buildActivity(ActivitySettingsLibraryAndDatabase.class).setup();
        Host.idle(200);
        service().scanInProgress = true;
        page.get().runMediaScannerNowClicked(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        page.pause().stop().destroy();
        Host.idle(400);
        assertFalse(dialog.isShowing());
    }
}
