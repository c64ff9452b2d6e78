package startup.init;

import android.app.Activity;

/**
 * Start-up hook that ActivityMain calls in onCreate right after LaunchHooks. Nothing in the
 * program gives it work, so it lets the call run and does nothing.
 */
public class ActivityInit {

    public static void attach(Activity activity) {
    }
}
