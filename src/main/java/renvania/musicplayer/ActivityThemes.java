/*
 * Lets the user choose the app's window background, either a built-in drawable from a grid or a
 * custom image picked through a content picker. Tapping a tile stores its index under "theme" in
 * the shared preferences and reapplies it. A picked image is copied, downsampled, rotated by its
 * EXIF tag and cropped into a portrait file and a landscape file, and then ActivityThemeEnhancer
 * opens. onResume starts and binds MainService, and the grid is filled only when the connection
 * callback runs. The service shows the error toasts and closes this screen through
 * onServiceStopped.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;
import renvania.musicplayer.adapters.ViewPagerAdapter;
import app.model.PlaylistListener;
import renvania.musicplayer.models.ThemeItem;
import renvania.musicplayer.models.ThemeTag;

public class ActivityThemes extends BaseActivity implements PlaylistListener {

    LayoutInflater inflater;

    GridView gridView;

    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;

    ThemeAdapter themeAdapter;

    /**
     * Set true in onServiceConnected and cleared on disconnect or in onDestroy. It gates binding
     * in onResume and cleanup in onDestroy.
     */
    boolean bound = false;
    int theme = 0;
    int lastTheme = 0;
    int[] backgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2};
    /**
     * Paired by index with backgrounds in populateThemes, so both arrays must keep the same
     * length.
     */
    int[] previews = {R.drawable.z_pr_1, R.drawable.z_pr_2};

    Intent serviceIntent;
    MainService service;

    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;

    ArrayList<ThemeItem> themeItems;

    @Override
    public void onServiceStopped(boolean stopService) {
        finish();
    }

    /**
     * Cuts the largest centred region with the given width/height ratio. With 1500x1125 and aspect
     * 0.5 the source is wider, so the height stays 1125, the width becomes 562 and xOffset is 469.
     * With 1000x2000 and aspect 2 the width stays 1000, the height becomes 500 and yOffset is 750.
     */
    public Bitmap cropToAspect(Bitmap bitmap, float aspect) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth, newHeight;
        float currentAspect = 1.0f * width / height;

        if (currentAspect <= aspect) {
            newWidth = width;
            newHeight = (int) (width / aspect);
        }
        else {
            newHeight = height;
            newWidth = (int)(height * aspect);
        }
        int xOffset = (width - newWidth) / 2;
        int yOffset = (height - newHeight) / 2;

        return Bitmap.createBitmap(bitmap, xOffset, yOffset, newWidth, newHeight);
    }

    /**
     * Theme 0 or 1 uses that drawable and -1 loads the custom wallpaper for the current
     * orientation and returns early. Any other value falls back to backgrounds[0].
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            int background = backgrounds[0];
            if (theme >= 0 && theme < backgrounds.length) {
                background = backgrounds[theme];
            }
            else if (theme == -1) {
                Bitmap bitmap = WallpaperUtils.getCustomWallpaper(getApplicationContext(), getResources().getConfiguration().orientation);
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                window.setBackgroundDrawable(drawable);
                return;
            }
            window.setBackgroundDrawableResource(background);

        }
        catch (Exception ex) { }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    public void customWallClicked(View v) {
        try {
            openWallpaperPicker();
        }
        catch (Exception ex) { }
    }

    public void okClicked(View v) {
        try {
            finish();
        }
        catch (Exception ex) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // 660 is the request code used by openWallpaperPicker. Other codes and cancelled picks are
        // ignored; an OK result without data shows the error toast.
        if (requestCode == 660)
        {
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnedIntent != null) {
                    String filePath;
                    String filePathLand;
                    Bitmap bitmap;
                    try {
                        Uri uri = imageReturnedIntent.getData();

                        // Both paths sit in a music_player folder under the app's files directory.
                        // The copy below fails if that folder is missing, and the catch then shows
                        // the error toast.
                        filePath = getFilesDir().getPath() + "/music_player/custom_wallpaper_org.png";
                        filePathLand = getFilesDir().getPath() + "/music_player/custom_wallpaper_org_land.png";

                        // Copies the picked content byte for byte into filePath in 1 KB chunks.
                        // The try-with-resources closes both streams even when the copy fails.
                        try (InputStream is = getContentResolver().openInputStream(uri);
                             FileOutputStream os = new FileOutputStream(filePath)) {

                            byte[] buffer = new byte[1024];
                            int n = 0;
                            while ((n = is.read(buffer)) != -1) {
                                os.write(buffer, 0, n);
                            }

                            os.flush();
                        }

                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        // A bounds-only decode reads the image size without loading pixels.
                        BitmapFactory.decodeFile(filePath, bounds);
                        int sample = 1;
                        // Doubles the sample size while both sides are still above 2000 after
                        // dividing. For 6000x4500, 2 gives 3000x2250 and 4 gives 1500x1125, so the
                        // sample is 4. An image with one side at 2000 or less is decoded at full
                        // size.
                        while (bounds.outWidth / sample > 2000 && bounds.outHeight / sample > 2000) {
                            sample *= 2;
                        }
                        bounds.inJustDecodeBounds = false;
                        bounds.inSampleSize = sample;

                        // decodeFile returns null for undecodable data. The crop step below then
                        // throws, its catch shows the toast, and no files are cropped.
                        bitmap = BitmapFactory.decodeFile(filePath, bounds);
                    } catch (Exception ex) {
                        try {
                            service.showToast(getApplicationContext(),
                                    getResources().getString(R.string.unable_to_choose_wallpaper),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception ex1) { }
                        return;
                    }

                    try {
                        // EXIF is read from the copied original, which must happen before the
                        // crops below overwrite filePath. A failure here keeps the bitmap
                        // unrotated and carries on.
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientationInt) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = WallpaperUtils.rotateBitmap(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = WallpaperUtils.rotateBitmap(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = WallpaperUtils.rotateBitmap(bitmap, 270);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) { }

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int scale = 1;

                        // The same halving rule again, this time applied to the decoded and
                        // rotated bitmap: 4200x3000 becomes 2100x1500 and stops. Once the sampled
                        // decode has already brought a side to 2000 or less, the size is left as
                        // it is.
                        while (width > 2000 && height > 2000) {
                            width /= 2;
                            height /= 2;
                            scale *= 2;
                        }

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;

                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                        DisplayMetrics displayMetricsMine = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetricsMine);

                        int xres = displayMetricsMine.widthPixels;
                        int yres = displayMetricsMine.heightPixels;

                        // Uses the shorter screen side over the longer one so the ratios do not
                        // depend on the current rotation. A 1080x2340 display gives aspect1 of
                        // about 0.46 for portrait and aspect2 of about 2.17 for landscape.
                        int xresMin = Math.min(xres, yres);
                        int yresMax = Math.max(xres, yres);

                        // Save one crop for portrait and one for landscape
                        float aspect1 = xresMin * 1.0f / yresMax;
                        Bitmap bitmap1 = cropToAspect(resizedBitmap, aspect1);

                        // The portrait crop is written over the copied original as JPEG at quality
                        // 90, and the landscape crop is written to its own file.
                        OutputStream os1 = new FileOutputStream(filePath);
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, os1);
                        os1.flush();
                        os1.close();

                        float aspect2 = yresMax * 1.0f / xresMin;
                        Bitmap bitmap2 = cropToAspect(resizedBitmap, aspect2);

                        OutputStream os2 = new FileOutputStream(filePathLand);
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, os2);
                        os2.flush();
                        os2.close();

                        // Runs only after both files are written, so the next screen always finds
                        // fresh crops.
                        openThemeEnhancerActivity(null);
                    } catch (Exception ex) {
                        try {
                            service.showToast(getApplicationContext(),
                                    getResources().getString(R.string.unable_to_choose_wallpaper),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception ex1) { }
                    }
                }
                else {
                    try {
                        service.showToast(getApplicationContext(),
                                getResources().getString(R.string.unable_to_choose_wallpaper),
                                Toast.LENGTH_SHORT);
                    } catch (Exception ex) { }
                }
            }
        }
    }

    @Override
    public void onResume() {
        try {
            // Starts the service in the foreground and binds it while no connection is recorded.
            // BIND_AUTO_CREATE creates the service if it is not running.
            if (!bound) {
                serviceIntent = new Intent(this, MainService.class);

                startForegroundService(serviceIntent);

                bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ex) { }

        applyTheme();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }
        catch (Exception ex) { }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is removed and the connection unbound only after a completed
            // connection.
            if (bound) {
                service.unregisterListener(this);
                unbindService(serviceConnection);
                bound = false;
            }
        } catch (Exception ex) { }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_themes);

        LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root);

        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", 0);
            settingsEditor = settings.edit();
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
        }
        catch (Exception ex) { }

        inflater = LayoutInflater.from(this);
        // The grid is inflated without a parent and handed to the pager below as its single page,
        // titled with the themes string.
        gridView = (GridView) inflater.inflate(R.layout.gridview_themes, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new ViewPagerAdapter(1, new String[] {
                getString(R.string.themes)
        }, new View[] {
                gridView
        });
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * REORDER_TO_FRONT brings a running ActivityThemeEnhancer forward instead of stacking a second
     * one. A null view is accepted, as used after a wallpaper is saved.
     */
    public void openThemeEnhancerActivity(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityThemeEnhancer.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ex) { }
            startActivity(i);
        }
        catch (Exception ex) { }
    }

    public void applyTheme() {
        try {

            // Rereads the stored value, so the index just written by themeClicked takes effect.
            // Theme 1 passes one night-mode value and every other theme the other. A change from
            // lastTheme updates lastTheme first and then recreates the activity, so the rebuilt
            // activity does not recreate again.
            theme = settings.getInt("theme", 0);

            applyWindowTheme(this);

            if (theme == 1) {
                AppCompatDelegate.setDefaultNightMode(1);

            } else {
                AppCompatDelegate.setDefaultNightMode(2);
            }

            if (lastTheme != theme) {
                lastTheme = theme;
                recreate();
            }

        } catch (Exception ex) { }
    }

    public void populateThemes() {
        try {
            // Builds one item per built-in background, carrying its drawable, its preview and its
            // index i as the theme value.
            themeItems = new ArrayList<>();
            for (int i = 0; i < backgrounds.length; i++) {
                themeItems.add(new ThemeItem(backgrounds[i], previews[i], i, ""));
            }
            themeAdapter = new ThemeAdapter(this, themeItems);
            gridView.setAdapter(themeAdapter);
        } catch (Exception ex) { }
    }

    public void themeClicked(View view) {
        try {
            // The clicked view's tag must be a ThemeTag. Its themeIndex is committed synchronously
            // under "theme" before applyTheme reads it back.
            int id = ((ThemeTag) view.getTag()).id;
            theme = ((ThemeTag) view.getTag()).themeIndex;
            settingsEditor.putInt("theme", theme);
            settingsEditor.commit();
            applyTheme();
        }
        catch (Exception ex) { }
    }

    public void openWallpaperPicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 660);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                MainService.LocalBinder serviceBinder = (MainService.LocalBinder) binder;
                service = serviceBinder.getService();
                bound = true;
                // Registration lets the service close this screen through onServiceStopped.
                service.registerListener((PlaylistListener)ActivityThemes.this);
            } catch (Exception ex) { }
            // Runs outside the try, so the grid is filled even if the cast or the registration
            // failed.
            populateThemes();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only clears the flag; service keeps its last reference.
            bound = false;
        }
    };
}
