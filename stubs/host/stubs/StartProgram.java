/*
 * The start command's runner (see README): Robolectric is the host. It starts the program the way
 * Android does, through Host (media store stand-in filled from the folder given as -Dmusic=...,
 * permissions granted, services created on bind, the launcher activity from the manifest), lets it
 * load the library, then prints the texts the screen shows and writes a PNG screenshot
 * (-Dscreenshot=..., default target/screenshot.png) drawn with Robolectric's native graphics.
 * With -Dweb=<data folder> it first starts the web services stand-in over that folder.
 */
package stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        if (System.getProperty("web") != null) {
            new WebServicesServer(new File(System.getProperty("web"))).start();
        }
        Host host = new Host(new File(System.getProperty("music", "music")));
        ActivityController<?> controller = host.launch();
        Host.idle(Long.getLong("wait", 3000));
        Activity activity = (Activity) controller.get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
        host.close();
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
