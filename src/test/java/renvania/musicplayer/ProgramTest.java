package renvania.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.Host;

/**
 * Base of the job tests: the program on the host stand-ins (media store filled with TestMusic's
 * three songs, services created on bind), the library loaded by MainService as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class ProgramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Host host;
    protected MainService service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = new Host(TestMusic.write(tmp.newFolder("music")));
        service = host.service(MainService.class);
        // the first load, then the storage scan that runs on start and the load after it
        for (int i = 0; i < 500 && (service.getSongList() == null || service.getSongList().size() < TestMusic.SONGS.length
                || service.scanInProgress || service.isLoading); i++) {
            Host.idle(20);
        }
    }

    @After
    public void stopHost() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyFinished) {
                // a screen that finished itself is destroyed already
            }
        }
        host.close();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Starts the screen with the intent its caller sends and lets it bind and load. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        Host.idle(200);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) throws Exception {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Every text the view shows, in tree order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
