package renvania.musicplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** Jobs of issue 4: a list's settings page sets what that list's screen shows, and no other list's. */
public class ListOptionsTest extends ProgramTest {

    @Test
    public void aListPageSetsWhatItsListShowsAndNoOtherList() throws Exception {
        // All tracks' page (ActivityAllTracks.openListSettings), on the medium list that All tracks shows by default
        ActivitySettingsListsSongs page = start(ActivitySettingsListsSongs.class);
        page.tabLayoutClicked(page.findViewById(R.id.tab_item_2));
        page.secondLineTextClicked(null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.album)).setChecked(true);
        page.showIndexClicked(null);

        // All tracks' rows: album on the second line, the index shown
        List<String> rows = rows(start(ActivityAllTracks.class));
        assertTrue(rows.toString(), rows.contains("Alpha") && rows.contains("First Album") && rows.contains("1"));
        assertFalse(rows.toString(), rows.contains("Ann"));
        // Recently added, another song list on the same layout, keeps its defaults: artist, no index
        List<String> other = rows(start(ActivityRecentlyAdded.class));
        assertTrue(other.toString(), other.contains("Alpha") && other.contains("Ann"));
        assertFalse(other.toString(), other.contains("First Album") || other.contains("1"));

        // All albums' page, on the large grid (its fifth page) that All albums shows by default
        ActivitySettingsListsAlbums albumsPage = start(ActivitySettingsListsAlbums.class);
        albumsPage.tabLayoutClicked(albumsPage.findViewById(R.id.tab_item_5));
        albumsPage.showIndexClicked(null);
        List<String> albums = rows(start(ActivityAllAlbums.class));
        assertTrue(albums.toString(), albums.contains("1. First Album"));
    }

    @Test
    public void restoringListOptionsBringsBackTheDefaults() throws Exception {
        PreferencesService preferences = host.service(PreferencesService.class);
        preferences.setSongsSecondLineText(2, "album");
        preferences.setSongsShowIndex(2, true);
        // Settings > restore defaults > list options > Yes
        ActivitySettingsRestoreDefaults restore = start(ActivitySettingsRestoreDefaults.class);
        restore.restoreListOptionsClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        List<String> rows = rows(start(ActivityAllTracks.class));
        assertTrue(rows.toString(), rows.contains("Alpha") && rows.contains("Ann"));
        assertFalse(rows.toString(), rows.contains("First Album") || rows.contains("1"));
    }

    static List<String> rows(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
