package launcher.hooks;

import android.app.Activity;

/**
 * Start-up hook that ActivityMain calls first in onCreate. Nothing in the program gives it work,
 * so it lets the call run and does nothing.
 */
public class LaunchHooks {

    public static void process(Activity activity) {
    }
}
