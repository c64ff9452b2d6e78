package renvania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import power.amp.musicplayer.pi.audioplayer.R;
import stubs.Host;

/** A list's settings page sets what that list's screen shows, and no other list's. */
public class ListOptionsTest extends ProgramTest {

    @Test
    public void aListPageSetsWhatItsListShowsAndNoOtherList() throws Exception {
        // All tracks' page (ActivityAllTracks.openListSettings), on the medium list that All tracks shows by default
        ActivitySettingsListsSongs page = start(ActivitySettingsListsSongs.class);
        page.tabLayoutClicked(page.findViewById(R.id.tab_item_2));
        page.secondLineTextClicked(null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.album)).setChecked(true);
        page.mediumListLayout.findViewById(R.id.show_index_checkbox).performClick();

        // All tracks' rows: album on the second line, the index shown
        List<String> rows = rows(start(ActivityAllTracks.class));
        assertTrue(rows.toString(), rows.contains("Alpha") && rows.contains("First Album") && rows.contains("1"));
        assertFalse(rows.toString(), rows.contains("Ann"));
        // Recently added, another song list on the same layout, keeps its defaults: artist, no index
        List<String> other = rows(start(ActivityRecentlyAdded.class));
        assertTrue(other.toString(), other.contains("Alpha") && other.contains("Ann"));
        assertFalse(other.toString(), other.contains("First Album") || other.contains("1"));

        // All albums' page, on its pages 2 to 5, the last being the large grid that All albums shows by default:
        // the boxes of each page tapped
        ActivitySettingsListsAlbums albumsPage = start(ActivitySettingsListsAlbums.class);
        List<Boolean> tapped = new ArrayList<>();
        for (int tab = 1; tab < 5; tab++) {
            albumsPage.findViewById(TABS[tab]).performClick();
            for (CheckBox box : boxes(albumsPage, tab)) {
                tapped.add(!box.isChecked());
                box.performClick();
            }
        }
        List<String> albums = rows(start(ActivityAllAlbums.class));
        assertTrue(albums.toString(), albums.contains("1. First Album"));
        // reopened, the page shows each box as tapped
        ActivitySettingsListsAlbums reopened = start(ActivitySettingsListsAlbums.class);
        List<Boolean> shown = new ArrayList<>();
        for (int tab = 1; tab < 5; tab++) {
            for (CheckBox box : boxes(reopened, tab)) {
                shown.add(box.isChecked());
            }
        }
        assertEquals(tapped, shown);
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

    static final int[] TABS = {R.id.tab_item_1, R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_5};

    /** The boxes of the page's tab (0-4) that the page sets from the options: on the grids (3, 4), whose
     *  rows always show the image, only show index and extended title. */
    static List<CheckBox> boxes(ActivitySettingsListsAlbums page, int tab) {
        LinearLayout layout = new LinearLayout[] {page.listLayout1, page.listLayout2, page.listLayout3, page.listLayout4, page.listLayout5}[tab];
        List<CheckBox> boxes = new ArrayList<>();
        for (int id : new int[] {R.id.show_index_checkbox, R.id.extended_title_checkbox, R.id.show_image_checkbox, R.id.image_clickable_checkbox}) {
            if (tab < 3 || id == R.id.show_index_checkbox || id == R.id.extended_title_checkbox) {
                boxes.add((CheckBox) layout.findViewById(id));
            }
        }
        return boxes;
    }
}
