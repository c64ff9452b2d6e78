package renvania.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Theme enhancer, opened by the Themes settings page after a custom wallpaper was picked. It
 * adjusts the picked picture, which the Themes page stored as music_player/custom_wallpaper_org.png
 * and custom_wallpaper_org_land.png, with a blur (MediaUtils.blurBitmap) and a brightness change
 * (MediaUtils.adjustBrightness). OK writes the adjusted portrait and landscape pictures beside the
 * originals as custom_wallpaper.png and custom_wallpaper_land.png; the originals stay, so the
 * adjustment can be redone.
 */
public class ActivityThemeEnhancer extends BaseActivity {

    String wallpaperDir;
    Bitmap original;
    ImageView preview;
    SeekBar blurBar, brightnessBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same appearance settings as every other screen, applied before the views exist.
        try {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            MediaUtils.applyAutoTheme(this, preferences.getInt("theme", 0), preferences.getFloat("day_start_time", 8.0F),
                    preferences.getFloat("day_end_time", 20.0F), preferences.getInt("theme_color_light", 0),
                    preferences.getInt("theme_color_dark", 0), preferences.getBoolean("use_amoled_in_day_night_mode", false));
            MediaUtils.setAppLocale(this, preferences.getString("language", "system"));
            MediaUtils.applyFontStyle(this, preferences.getInt("app_font", 0));
            MediaUtils.applyTextSizeStyle(this, preferences.getInt("app_text_size", 100));
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);

        wallpaperDir = getFilesDir().getPath() + "/music_player/";
        original = BitmapFactory.decodeFile(wallpaperDir + "custom_wallpaper_org.png");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView blurText = new TextView(this);
        blurText.setText(R.string.blur);
        root.addView(blurText);
        // 0 leaves the picture sharp; 1..8 is the blur radius (8 is what the player background uses).
        blurBar = new SeekBar(this);
        blurBar.setMax(8);
        root.addView(blurBar);

        TextView brightnessText = new TextView(this);
        brightnessText.setText(R.string.brightness);
        root.addView(brightnessText);
        // Progress 100 is unchanged; 0 is -100 % and 200 is +100 % per colour channel.
        brightnessBar = new SeekBar(this);
        brightnessBar.setMax(200);
        brightnessBar.setProgress(100);
        root.addView(brightnessBar);

        LinearLayout buttons = new LinearLayout(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        buttons.addView(cancelButton);
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveWallpapers();
            }
        });
        buttons.addView(okButton);
        root.addView(buttons);
        setContentView(root);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {
                showPreview();
            }
        };
        blurBar.setOnSeekBarChangeListener(listener);
        brightnessBar.setOnSeekBarChangeListener(listener);
        showPreview();
    }

    public Bitmap enhance(Bitmap bitmap) {
        Bitmap result = bitmap;
        if (blurBar.getProgress() > 0) {
            result = MediaUtils.blurBitmap(result, blurBar.getProgress());
        }
        if (brightnessBar.getProgress() != 100) {
            result = MediaUtils.adjustBrightness(result, brightnessBar.getProgress() - 100);
        }
        return result;
    }

    public void showPreview() {
        try {
            preview.setImageBitmap(enhance(original));
        } catch (Exception e) {
        }
    }

    /**
     * Writes both orientations with the current adjustment and closes the screen. Without a
     * picked wallpaper there is nothing to write and the screen only closes.
     */
    public void saveWallpapers() {
        try {
            save("custom_wallpaper_org.png", "custom_wallpaper.png");
            save("custom_wallpaper_org_land.png", "custom_wallpaper_land.png");
        } catch (Exception e) {
        }
        finish();
    }

    public void save(String sourceName, String targetName) throws Exception {
        Bitmap source = BitmapFactory.decodeFile(wallpaperDir + sourceName);
        if (source == null) return;
        FileOutputStream outputStream = new FileOutputStream(wallpaperDir + targetName);
        try {
            enhance(source).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } finally {
            outputStream.close();
        }
    }
}
