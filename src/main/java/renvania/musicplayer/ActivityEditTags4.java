/*
 * Shows, replaces, saves and deletes a stored image for one artist, whose name arrives in the
 * launching intent as sent_artist_name. onResume binds PreferencesService, and that connection in
 * turn starts and binds MainService, whose connection reads the artist name and loads the image,
 * so nothing is shown until both services are up. A picked image goes through onActivityResult
 * into loadImageFromIntent, is decoded off the UI thread and posted back. Saving writes a JPEG
 * under the app files folder and is guarded by isInsideFolder. The imageChanged flag decides
 * whether OK and back save, prompt or just close.
 */
package renvania.musicplayer;

import android.graphics.BitmapFactory;

import app.model.PlaylistListener;

import app.task.BitmapFlagTask;
import app.task.BitmapSaveTask;
import app.task.BooleanStateRunnable;
import app.task.StreamWriteTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.io.File;

/**
 * Also acts as a MainService listener: a shuffle change closes the screen, a repeat change reloads
 * the image from disk, a sort change is routed to handleServiceMessage, and a loop change is
 * ignored.
 */
public class ActivityEditTags4 extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate on the my_settings file and reread by applySettings on every resume.
     */
    android.content.SharedPreferences preferences;
    MainService mainService;
    PreferencesService preferencesService;

    android.content.Intent mainServiceIntent;

    android.content.Intent preferencesServiceIntent;

    /**
     * Set by the connection callbacks and read by onResume and onDestroy, which decide from it
     * whether to bind or unbind.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    /**
     * Each appearance value has a last* twin. The last* fields hold the values the current layout
     * was built with, and applySettings compares against them to decide whether to recreate the
     * activity.
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables, so it must lie between 0 and 2.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;

    String language;
    String lastLanguage;

    int appFont;
    int lastAppFont;

    int appTextSize;
    int lastAppTextSize;

    float dayStartTime;
    float lastDayStartTime;

    float dayEndTime;
    float lastDayEndTime;

    boolean useAmoled = false;
    boolean lastUseAmoled = false;

    int[] backgroundDrawables = new int[] {
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1,
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2,
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3
    };

    java.util.Timer timer;
    android.os.Handler handler;
    android.widget.LinearLayout rootLayout;
    android.widget.LinearLayout headerLayout;
    android.widget.ImageView albumArtView;
    android.widget.TextView noArtistImageText;
    java.util.TimerTask timerTask;

    /**
     * Starts at -2 so the first poll that reads a different id from the service stores it. Like
     * playing, it is only recorded by the timer and not read anywhere else here.
     */
    long lastTrackId = -2L;
    boolean playing = false;

    /**
     * Stays empty until MainService connects. It then becomes both the lookup key for loading and
     * the file name used for saving and deleting.
     */
    String artistName = "";
    /**
     * The image that would be saved. It can differ from what albumArtView shows, because
     * loadArtistImage displays a placeholder while leaving this null.
     */
    android.graphics.Bitmap artistBitmap = null;
    /**
     * Set only when a new image replaces the current one, either from the picker or from the
     * service's album art. Nothing here resets it, so once set, OK and back keep treating the
     * screen as edited.
     */
    boolean imageChanged = false;

    /**
     * Registering the listener happens inside the try. The artist name and image load come after
     * it, so they still run if the cast fails, with mainService left unset.
     */
    android.content.ServiceConnection mainServiceConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityEditTags4.this);
            } catch (Exception ex) {}

            artistName = getIntent().getStringExtra("sent_artist_name");
            refreshArtistImage();
        }

        @Override
        public void onServiceDisconnected(android.content.ComponentName name) {
            mainServiceBound = false;
        }
    };


    /**
     * Main service binding is chained here, so MainService is started and bound only after
     * PreferencesService has connected.
     */
    android.content.ServiceConnection preferencesServiceConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ex) {}

            try {
                mainServiceIntent = new android.content.Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, android.content.Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {}
        }

        @Override
        public void onServiceDisconnected(android.content.ComponentName name) {
            preferencesServiceBound = false;
        }
    };


    /**
     * Called from each onResume. It always reapplies window colors and recreates the activity only
     * when some value differs from its last* snapshot. Example: if theme was 0 when the layout was
     * built and another screen set it to 1, lastTheme 0 differs, the snapshot is updated to 1 and
     * recreate() runs. The new onCreate then recomputes backgroundIndex. Updating the snapshot
     * first stops the next resume from recreating again.
     */
    public void applySettings() {
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowColors(ActivityEditTags4.this);

            // Recreate the activity when any appearance setting has changed
            if (lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastUseAmoled != useAmoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }

        } catch (Exception ex) {}
    }


    /**
     * Only refresh_bitmap has an effect. It adopts the service's current album art as the artist
     * image and marks it changed, so OK will save it. Any other message does nothing. A null
     * message makes the String switch throw NullPointerException, which the catch swallows.
     */
    public void handleServiceMessage(String message) {

        try {
            switch (message) {
                case "refresh_bitmap":
                    imageChanged = true;
                    artistBitmap = mainService.getAlbumArt();
                    albumArtView.setImageBitmap(artistBitmap);
                    if (artistBitmap == null) noArtistImageText.setVisibility(android.view.View.VISIBLE); else noArtistImageText.setVisibility(android.view.View.GONE);
                    break;
            }
        } catch (Exception ex) {}

    }


    public boolean hasImageChanged() {
        return imageChanged;
    }


    /**
     * A null result gives the error toast and no dialog. Otherwise the stream is opened on the UI
     * thread, a non-cancelable waiting dialog blocks the screen, and the decode runs on a separate
     * task. The Handler is created here on the UI thread, so the posted result runs there and may
     * touch the views.
     */
    public void loadImageFromIntent(android.content.Intent data) {
        if (data == null) {
            try {
                mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.error_opening_image), android.widget.Toast.LENGTH_SHORT);
            } catch (Exception ex) {}
            return;
        }

        try {
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
            final java.io.InputStream stream = getContentResolver().openInputStream(data.getData());
            android.widget.LinearLayout dialogView = (android.widget.LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_opening_image_waiting, null);
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.show();
            // A no-argument Handler attaches to the looper of the thread that creates it, which is
            // the main thread here.
            final android.os.Handler postHandler = new android.os.Handler();

            // Decode and shrink the picked image off the UI thread
            new StreamWriteTask(getApplicationContext(), stream, "") {

                @Override
                public void run() {
                    java.io.InputStream stream = this.stream;
                    android.graphics.Bitmap bitmap = null;
                    boolean success = false;

                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                        // Success is set as soon as decodeStream returns a bitmap. If cropping or
                        // resizing then throws, the result still counts as success and carries the
                        // bitmap from the last step that completed. A null decode counts as failure.
                        success = bitmap != null;

                        // Cropping happens before sizing, so the 512 limit applies to a square. A
                        // 1200x800 photo is first cut to an 800x800 square and then handed to
                        // limitBitmapSize with 512.
                        bitmap = MediaUtils.cropToSquare(bitmap);
                        bitmap = MediaUtils.limitBitmapSize(bitmap, 512);
                    } catch (Exception ex) {
                    } finally {
                        try {
                            if (stream != null) stream.close();
                        } catch (Exception ex) {}
                    }

                    // The flag and bitmap are passed into the posted task because the locals are
                    // reassigned above and cannot be captured directly by the inner class.
                    postHandler.post(new BitmapFlagTask(success, bitmap) {
                        @Override
                        public void run() {
                            try {
                                // The dialog is closed before the result is checked, so it goes
                                // away on both success and failure.
                                dialog.cancel();
                            } catch (Exception ex) {}

                            // The decode result and bitmap handed to the BitmapFlagTask
                            // constructor are read back here through enabled and cover.
                            boolean success = this.enabled;
                            android.graphics.Bitmap bitmap = cover;

                            if (success) {
                                // Marks the screen as edited even if the bitmap is null, which can
                                // happen when cropping throws after a successful decode.
                                imageChanged = true;
                                artistBitmap = bitmap;
                                albumArtView.setImageBitmap(artistBitmap);
                                if (artistBitmap == null) noArtistImageText.setVisibility(android.view.View.VISIBLE); else noArtistImageText.setVisibility(android.view.View.GONE);
                            } else {
                                try {
                                    mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.error_opening_image), android.widget.Toast.LENGTH_SHORT);
                                } catch (Exception ex) {}
                            }
                        }
                    });
                }
            }.start();

        } catch (Exception ex) {}

    }


    /**
     * The shared waiting dialog and handler are built the same way as in loadImageFromIntent, so
     * the result of the write comes back to the UI thread.
     */
    public void saveArtistImage() {

        try {
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
            android.widget.LinearLayout dialogView = (android.widget.LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_saving_image_waiting, null);
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.show();
            final android.os.Handler postHandler = new android.os.Handler();

            android.content.Context context = getApplicationContext();
            // The bitmap and name are copied into locals before the task starts. A later change to
            // artistBitmap or artistName therefore does not alter what is written.
            android.graphics.Bitmap bitmap = artistBitmap;
            String name = artistName;

            new BitmapSaveTask(context, bitmap, name) {

                @Override
                public void run() {
                    boolean saved = true;
                    try {
                        // A null bitmap skips the write entirely and still leaves saved true, so
                        // the screen closes with the saved toast and any existing file is left
                        // untouched.
                        if (this.bitmap != null) {
                            String folderPath = this.context.getFilesDir().getPath() + "/music_player/artist_images/";
                            // The name is appended as-is. For example, Queen becomes
                            // <filesDir>/music_player/artist_images/Queen. Java string
                            // concatenation turns a null name into the text null.
                            File file = new File(folderPath + this.name);
                            // A name such as ../x resolves outside artist_images. It is then
                            // turned into an IOException, so saved becomes false and nothing is
                            // written.
                            if (!isInsideFolder(new File(folderPath), file)) throw new java.io.IOException();

                            try {
                                // Any earlier image for this artist is removed before the new one
                                // is written. A failure to delete is ignored, and the
                                // FileOutputStream below then overwrites the file.
                                if (file.exists()) file.delete();
                            } catch (Exception ex) {}

                            // FileOutputStream does not create missing folders, so artist_images
                            // is created here first.
                            new File(folderPath).mkdirs();
                            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                            try {
                                // Always written as JPEG at quality 90, whatever the file name
                                // suggests. Loading the file back depends on
                                // MediaUtils.loadArtistImage using the same folder and name.
                                this.bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                            } finally {
                                // Closing in finally releases the file handle even when compress
                                // or flush throws. That exception still reaches the outer catch
                                // and marks the save as failed.
                                out.close();
                            }
                        }
                    } catch (Exception ex) {
                        saved = false;
                    }
                    // A final copy is needed because saved is reassigned above, and the anonymous
                    // runnable can only capture effectively final locals.
                    final boolean savedResult = saved;

                    // This runnable is posted whether or not the write succeeded or the bitmap was
                    // null. Only when nothing failed does it show the saved toast, refresh the
                    // service and close the screen.
                    postHandler.post(new BooleanStateRunnable(true) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ex) {}
                            // On failure the dialog closes and the screen stays open with the
                            // edited image, so the user can retry or discard.
                            if (!savedResult) return;

                            try {
                                mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.image_saved_successfully), android.widget.Toast.LENGTH_SHORT);
                            } catch (Exception ex) {}

                            // The service is refreshed before finishing, so other screens can pick
                            // up the new image.
                            mainService.refresh();
                            finish();
                        }
                    });
                }
            }.start();

        } catch (Exception ex) {}

    }


    public void refreshArtistImage() {
        loadArtistImage();
    }


    /**
     * Canonical paths resolve .. segments and symlinks before comparing. The separator appended to
     * the base stops a sibling such as artist_images2 from passing as a prefix of artist_images. A
     * path equal to the folder itself also fails, because it lacks that trailing separator. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (java.io.IOException ex) {
            return false;
        }
    }


    /**
     * Loads the saved image for artistName. When none is found, it shows the bundled placeholder
     * but keeps artistBitmap null, so a later save writes nothing. imageChanged is not touched, so
     * reloading from disk never counts as an edit.
     */
    public void loadArtistImage() {

        try {
            artistBitmap = MediaUtils.loadArtistImage(this, artistName);
            albumArtView.setImageBitmap(artistBitmap == null ? BitmapFactory.decodeResource(getResources(), power.amp.musicplayer.pi.audioplayer.R.drawable.artistart_1) : artistBitmap);
            if (artistBitmap == null) noArtistImageText.setVisibility(android.view.View.VISIBLE); else noArtistImageText.setVisibility(android.view.View.GONE);
        } catch (Exception ex) {}

    }


    /**
     * Uses backgroundIndex from onCreate. An index outside the three drawables throws
     * ArrayIndexOutOfBoundsException, which is swallowed after the bar colors have already been
     * set.
     */
    public void applyWindowColors(android.app.Activity activity) {

        try {
            android.view.Window window = activity.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {}

    }


    /**
     * Without edits the screen just closes. With edits a non-cancelable dialog forces a choice:
     * Save goes through okClicked, which closes only if the write succeeds, and Discard closes
     * without writing.
     */
    public void backButtonClicked(android.view.View view) {

        try {
            if (!hasImageChanged()) {
                finish();
                return;
            }

            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
            android.widget.LinearLayout dialogView = (android.widget.LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_discard_changes, null);
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.save), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    okClicked(null);
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.discard), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });

            dialogBuilder.show();

        } catch (Exception ex) {}

    }


    /**
     * Closes without the discard prompt, even when imageChanged is set.
     */
    public void cancelClicked(android.view.View view) {
        finish();
    }


    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }


    /**
     * Acts only when the saved file lies inside artist_images, exists and is non-empty. Anything
     * else, including an empty file, gives the not-found toast.
     */
    public void deleteSavedImageButtonClicked(android.view.View view) {

        try {
            String folderPath = getFilesDir().getPath() + "/music_player/artist_images/";
            final java.io.File file = new java.io.File(folderPath + artistName);

            if (isInsideFolder(new java.io.File(folderPath), file) && file.exists() && file.length() > 0) {
                android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
                android.widget.LinearLayout dialogView = (android.widget.LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_delete_artist_image, null);
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(false);

                dialogBuilder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The file is deleted, but the view, artistBitmap and imageChanged are
                        // left as they are, and the screen stays open.
                        file.delete();
                        mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.deleted_artist_image_successfully));
                        mainService.refreshNotification();
                    }
                });

                dialogBuilder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
            } else {
                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.saved_image_not_found));
            }
        } catch (Exception ex) {}

    }


    public void editButtonClicked(android.view.View view) {
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The request code 1242 must match the check in onActivityResult, otherwise the picked
            // image is ignored.
            startActivityForResult(intent, 1242);
        } catch (Exception ex) {}
    }


    @Override
    public void onRepeatChanged(boolean enabled) {
        refreshArtistImage();
    }


    @Override
    public void onLoopChanged(boolean enabled) {}


    /**
     * The listener is set after show(), which still works because item clicks only arrive later.
     * Only the delete item does anything, yet every click returns true and so is consumed.
     */
    public void menuButtonClicked(android.view.View view) {

        try {
            android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(this, view);
            getMenuInflater().inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_main_tags_artist_image, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    try {
                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.delete_artist_image) {
                            deleteSavedImageButtonClicked(null);
                        }
                    } catch (Exception ex) {}
                    return true;
                }
            });
        } catch (Exception ex) {}

    }


    @Override
    public void onSortChanged(String sort) {
        handleServiceMessage(sort);
    }


    /**
     * Without edits it closes without writing. Otherwise saveArtistImage decides later whether the
     * screen closes.
     */
    public void okClicked(android.view.View view) {

        if (!hasImageChanged()) {
            finish();
            return;
        }

        saveArtistImage();
    }


    /**
     * Canceled picks and other request codes fall through without any change or message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1242) {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    loadImageFromIntent(data);
                }
            }
        } catch (Exception ex) {}

    }


    /**
     * The system back gesture goes through the same discard prompt as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }


    /**
     * Settings are read and applied before super.onCreate and setContentView, so locale, font,
     * text size and theme are in place when the layout is inflated. Each last* value is set equal
     * to its current value, so the first applySettings in onResume finds no change and does not
     * recreate.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = preferences.getString("language", "system");
            lastLanguage = language;

            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;

            appTextSize = preferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = preferences.getInt("theme", 0);
            lastTheme = theme;

            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;

            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;

            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;

            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;

            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;

            // Picks the theme from the settings and returns the background index used by
            // applyWindowColors.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityEditTags4.this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            MediaUtils.setAppLocale(ActivityEditTags4.this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ex) {}

        super.onCreate(savedInstanceState);
        setContentView(power.amp.musicplayer.pi.audioplayer.R.layout.activity_edit_tags_4);
        rootLayout = (android.widget.LinearLayout) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.root);
        headerLayout = (android.widget.LinearLayout) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header);
        albumArtView = (android.widget.ImageView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.album_art);
        noArtistImageText = (android.widget.TextView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.no_artist_image_txt);

        timer = new java.util.Timer();
        handler = new android.os.Handler();

        // Periodically poll the service state on the main thread
        timerTask = new java.util.TimerTask() {
            public void run() {
                handler.post(new java.lang.Runnable() {
                    public void run() {

                        try {
                            // Until MainService connects, mainService is null. Each poll then
                            // throws NullPointerException, which is caught, so polling before
                            // binding is harmless.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                            }
                        } catch (Exception ex) {}

                        try {
                            if (lastTrackId != mainService.getCurrentTrackId()) {
                                lastTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ex) {}

                    }
                });
            }
        };

        // The first poll runs after 100 ms and then every 200 ms, at 100, 300, 500 ms and so on.
        // It continues until onDestroy cancels the timer.
        timer.schedule(timerTask, 100, 200);
    }


    @Override
    public void onDestroy() {

        try {
            if (mainServiceBound) {
                // The listener is removed before unbinding so the service stops calling back into
                // a destroyed activity.
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        } catch (Exception ex) {}

        try {
            // The preferences service is unbound even when main never connected.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ex) {}

        try {
            timer.cancel();
        } catch (Exception ex) {}

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(android.content.Intent intent) {

        try {
            // Later getIntent calls return this intent. The artist name is read from it only when
            // the MainService connection fires.
            setIntent(intent);
        } catch (Exception ex) {}

        super.onNewIntent(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        try {
            // Binding is started only while MainService is not bound. The bind chain in
            // preferencesServiceConnection then binds MainService as well.
            if (!mainServiceBound) {
                preferencesServiceIntent = new android.content.Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, android.content.Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {}

        // Runs on every resume, so settings changed on other screens are applied when the user
        // returns here.
        applySettings();
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Opens the image chooser for the same artist. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing chooser instance forward instead of stacking a new one.
     */
    public void webSearchButtonClicked(android.view.View view) {

        try {
            android.content.Intent intent = new android.content.Intent(this, ActivityArtistImagesChooser.class);
            intent.putExtra("sent_artist_name", artistName);

            try {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {}

            startActivity(intent);
        } catch (Exception ex) {}

    }


}
