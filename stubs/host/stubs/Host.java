/*
 * STAND-IN for what the device does for the app under Robolectric: it fills the media store
 * stand-in from a folder of audio files, grants the permissions the manifest asks for, creates the
 * services the manifest declares so that the screens' bindService calls connect (Robolectric does
 * not create bound services by itself), and starts the launcher activity the manifest names.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class Host {

    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    final MediaStoreProvider mediaStore;

    /** The created service of that class. */
    public <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> controller : services) {
            if (type.isInstance(controller.get())) {
                return type.cast(controller.get());
            }
        }
        return null;
    }

    /** Fills the media store from the folder, grants the permissions and creates the services. */
    public Host(File music) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mediaStore = MediaStoreProvider.register(music);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), controller.get().onBind(intent));
            services.add(controller);
            idle();
        }
    }

    /** Starts the launcher activity as Android does on "open app". */
    public ActivityController<?> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> type = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        return Robolectric.buildActivity(type, launcher).setup();
    }

    /** Runs what the main thread has to do, letting background work post its results, for up to the given time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the services, last created first, and closes the media store. */
    public void close() {
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        mediaStore.shutdown();
    }
}
