package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Scheduled in onCreate and cancelled in onDestroy; it is never restarted, so polling lasts as
     * long as the activity exists.
     */
    Timer updateTimer;
    /**
     * Created on the main thread in onCreate; each timer tick posts through it so all view work
     * runs on the UI thread rather than on the Timer's thread.
     */
    Handler uiRefreshHandler;
    TimerTask uiUpdateTask;
    /**
     * Replaced on every applyBlurBackground call and created on the calling thread, which is the
     * main thread because only the tick calls that method; the blur thread posts its result
     * through it.
     */
    Handler blurHandler;
    Thread blurThread;
    /**
     * Last decoded album art at full size, or null when none could be decoded; the tick passes it
     * to applyBlurBackground, and createFrame only draws from it.
     */
    Bitmap albumArt;
    ImageView prevView;
    ImageView playPauseView;
    ImageView nextView;
    ImageView repeatView;
    ImageView shuffleView;
    ImageView eqView;
    ImageView albumArtView;
    ImageView sleepTimerView;
    TextView elapsedTimeView;
    TextView totalTimeView;
    SeekBar seekBar;
    TextView songTitleView;
    TextView artistTextView;
    ImageView dotsView;
    ImageView albumSongsView;
    ImageView artistSongsView;
    ImageView folderSongsView;
    ImageView addToQueueView;
    ImageView favouriteView;
    LinearLayout rootLayout;
    LinearLayout bottomLayout;
    LinearLayout blurOverlay;
    SharedPreferences themePrefs;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    Typeface typeface;
    TextView playingQueueView;
    /**
     * Null until onServiceConnected assigns it; after a disconnect it keeps the old reference and
     * only serviceBound changes.
     */
    MainService musicService;
    Intent serviceIntent;
    Intent intentToOpen;
    Uri songUri;
    /**
     * Set true only at the end of onServiceConnected, and cleared on disconnect or in onStop.
     */
    boolean serviceBound = false;
    /**
     * True between the bindService call in onStart and the unbindService call in onStop.
     */
    boolean bindRequested = false;
    /**
     * Local copy of musicService.isPlaying(); the play button flips it at once and the tick
     * corrects it when the service disagrees. Position and time labels only advance while it is
     * true.
     */
    boolean isPlaying = false;
    /**
     * Repeat mode as 0, 1 or 2, each with its own icon; the repeat button cycles it and the tick
     * copies the service's value when they differ.
     */
    int repeatMode = 0;
    boolean shuffleOn = false;
    boolean eqOn = false;
    boolean isStreamed = false;
    /**
     * Starts at -1 so that, unless the service also reports -1 with the same URI, the first bound
     * tick sees a change and loads title, art and icons.
     */
    long currentSongId = -1L;
    /**
     * With currentAlbum and songUri, decides when the tick rebuilds the playing-queue label; both
     * strings start empty.
     */
    String currentQueueName = "";
    String currentAlbum = "";
    int userType = 0;
    int appStartCount = 0;
    int theme = 0;
    /**
     * Cleared on each song change; the tick sets it after starting one blur, so the background is
     * rebuilt once per song rather than on every tick.
     */
    boolean blurApplied = false;
    /**
     * Tick counter used only to space out blur attempts.
     */
    int uiUpdateCounter = 0;
    boolean keepScreenOn = false;
    /**
     * X coordinates of the last touch down and up on the album art, compared in the touch listener
     * to detect horizontal swipes.
     */
    float posX1 = 0.0F;
    float posX2 = 0.0F;
    /**
     * Minimum horizontal travel in pixels for a swipe; a move of exactly 150 does not count
     * because both comparisons are strict.
     */
    final int swipeThreshold = 150;
    int[] backgroundIds = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int[] highlightIds = new int[]{R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};

    public Bitmap createFrame(Bitmap bitmap) {
        try {
            // Each border is 1/22 of that dimension with integer division: a 440×330 image gets
            // borders of 20 and 15, so the frame is 480×360 and the art is drawn at (20, 15). An
            // image narrower than 22 px gets no border on that side.
            int borderX = bitmap.getWidth() / 22;
            int borderY = bitmap.getHeight() / 22;
            // The frame resource is stretched to the framed size without filtering; the art is
            // then painted over its middle, so only the resource's border strip stays visible.
            Bitmap framedBitmap = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.image_bk),
                    bitmap.getWidth() + 2 * borderX,
                    bitmap.getHeight() + 2 * borderY,
                    false
            );
            Canvas canvas = new Canvas(framedBitmap);
            canvas.drawBitmap(bitmap, borderX, borderY, null);
            return framedBitmap;
        } catch (Exception e) {
            // Any failure, such as the frame resource not decoding, returns the input unframed, so
            // callers always get a bitmap to show.
            return bitmap;
        }
    }

    public String buildArtistAlbumString(String artist, String album) {
        // Each part longer than 20 characters is cut to its first 20 plus an ellipsis: a
        // 25-character artist becomes 20 characters and '…', while one of exactly 20 stays whole.
        // The parts are joined by a bullet with two spaces on each side.
        String artistShort = artist.length() > 20 ? artist.substring(0, 20) + "\u2026" : artist;
        String albumShort = album.length() > 20 ? album.substring(0, 20) + "\u2026" : album;
        return artistShort + "  \u2022  " + albumShort;
    }

    /**
     * Opens a name prompt and, on OK, asks the service to create a playlist holding only songId.
     * An empty name or an unbound service just closes the dialog; an exception while building the
     * dialog is swallowed, so nothing appears.
     */
    public void createPlaylistDialog(final long songId) {
        try {
            // Single-element list because createPlaylist is given a collection of ids.
            final ArrayList songIds = new ArrayList();
            songIds.add(songId);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final EditText nameInput = new EditText(this);
            nameInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            dialogBuilder.setTitle(getResources().getString(R.string.create_playlist));
            dialogBuilder.setView(nameInput);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    String playlistName = nameInput.getText().toString();
                    if (serviceBound && !playlistName.equals("")) {
                        musicService.createPlaylist(songIds, playlistName);
                    }
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the add-to menu for songId from the fixed items of popupmenu7 plus one item per
     * service playlist. Each added item has group 1, an item id equal to its index in
     * getPlaylists(), and order index + 1. If the service is unbound or listing fails, only the
     * fixed items appear.
     */
    public void popUpMenu(final long songId, View anchorView) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchorView);
            getMenuInflater().inflate(R.menu.popupmenu7, popupMenu.getMenu());
            try {
                if (serviceBound) {
                    for (int index = 0; index < musicService.getPlaylists().size(); index++) {
                        popupMenu.getMenu().add(1, index, index + 1, getResources().getString(R.string.add_to) + " " + ((Playlist) musicService.getPlaylists().get(index)).getName());
                    }
                }
            } catch (Exception e) {
            }
            popupMenu.show();
            // Any id other than makeplaylist is taken as a playlist index, which is why the added
            // items use their list index as id; addToPlaylist reads the same list again to turn it
            // into a playlist id. Returning false leaves the click unconsumed after the action has
            // run.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == R.id.makeplaylist) {
                            createPlaylistDialog(songId);
                        } else {
                            addToPlaylist(songId, menuItem.getItemId());
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs the blur on a new thread and applies the result on the thread that called this method.
     * Each call replaces the blurHandler and blurThread fields.
     */
    public void applyBlurBackground(Bitmap bitmap, float radius, int radiusInt) {
        blurHandler = new Handler();
        blurThread = new BitmapThread(bitmap, radius, radiusInt) {
            public void run() {
                Bitmap result = null;
                if (source != null) {
                    try {
                        // Downscale first, then run a stack blur over the pixels
                        int scaledWidth = Math.round(source.getWidth() / scaleFactor);
                        int scaledHeight = Math.round(source.getHeight() / scaleFactor);
                        source = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
                        // Mutable copy so setPixels can write the blurred pixels back; if a later
                        // step throws, this unblurred scaled copy is what gets posted.
                        result = source.copy(source.getConfig(), true);
                        int w = result.getWidth();
                        int h = result.getHeight();
                        int[] pixels = new int[w * h];
                        result.getPixels(pixels, 0, w, 0, 0, w, h);
                        int wm = w - 1;
                        int hm = h - 1;
                        int wh = w * h;
                        // Window width: blurRadius pixels on each side plus the centre, so 33 for
                        // a radius of 16.
                        int div = blurRadius + blurRadius + 1;
                        int[] r1 = new int[wh];
                        int[] g1 = new int[wh];
                        int[] b1 = new int[wh];
                        int[] a1 = new int[wh];
                        int[] vmin = new int[Math.max(w, h)];
                        // The centre weighs blurRadius + 1 and weights drop by one per pixel
                        // outward, so all weights sum to (blurRadius + 1)²; for radius 16 that is
                        // 17² = 289, which is divsum.
                        int halfDiv = (div + 1) >> 1;
                        int divsum = halfDiv * halfDiv;
                        // Lookup table from weighted sum to average. The largest sum is 255 ×
                        // divsum, so divsum × 256 entries cover every index, and dv[i] = i /
                        // divsum replaces a division per channel with a table read.
                        int[] dv = new int[divsum * 256];
                        for (int i2 = 0; i2 < divsum * 256; i2++) {
                            dv[i2] = i2 / divsum;
                        }
                        // Ring buffer of the div pixels in the current window, each stored as {r,
                        // g, b, a}; stackpointer marks the centre entry.
                        int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 4});
                        int radiusPlus1 = blurRadius + 1;
                        // yw is the offset where the current row starts; yi walks every pixel in
                        // row-major order during the horizontal pass.
                        int yw = 0;
                        int yi = 0;
                        // Horizontal pass: blurs each row into the separate channel arrays r1, g1,
                        // b1 and a1, leaving pixels unchanged so it can still be read.
                        for (int y = 0; y < h; y++) {
                            int rinsum = 0;
                            int ginsum = 0;
                            int binsum = 0;
                            int ainsum = 0;
                            int routsum = 0;
                            int goutsum = 0;
                            int boutsum = 0;
                            int aoutsum = 0;
                            int rsum = 0;
                            int gsum = 0;
                            int bsum = 0;
                            int asum = 0;
                            // Fills the window for x = 0. Offsets left of the row clamp to index 0
                            // and offsets past the end clamp to wm, so edge pixels repeat. Pixels
                            // at or left of the centre go into the out sums and those to the right
                            // into the in sums.
                            for (int i = -blurRadius; i <= blurRadius; i++) {
                                int p = pixels[Math.min(wm, Math.max(i, 0)) + yi];
                                int[] sir = stack[blurRadius + i];
                                sir[0] = (0xff0000 & p) >> 16;
                                sir[1] = (0xff00 & p) >> 8;
                                sir[2] = p & 0xff;
                                // Shift binds tighter than &, so this takes the top byte shifted
                                // down, the alpha channel.
                                sir[3] = p >> 24 & 0xff;
                                // Triangular weight: blurRadius + 1 at the centre and 1 at the
                                // window ends; with radius 16 the pixel two places right of centre
                                // weighs 15.
                                int rbs = radiusPlus1 - Math.abs(i);
                                rsum += sir[0] * rbs;
                                gsum += sir[1] * rbs;
                                bsum += sir[2] * rbs;
                                asum += rbs * sir[3];
                                if (i > 0) {
                                    rinsum += sir[0];
                                    ginsum += sir[1];
                                    binsum += sir[2];
                                    ainsum += sir[3];
                                } else {
                                    routsum += sir[0];
                                    goutsum += sir[1];
                                    boutsum += sir[2];
                                    aoutsum += sir[3];
                                }
                            }
                            int stackpointer = blurRadius;
                            // Slides the window one pixel right per step. It writes the average,
                            // drops the left half from the sum, and replaces the oldest stack
                            // entry with the next incoming pixel. It then adds the right half and
                            // moves the new centre pixel from the in sums to the out sums.
                            for (int x = 0; x < w; x++) {
                                r1[yi] = dv[rsum];
                                g1[yi] = dv[gsum];
                                b1[yi] = dv[bsum];
                                a1[yi] = dv[asum];
                                // Subtracting the out sums lowers every left-half weight by one,
                                // which is what moving the window one step right does.
                                rsum -= routsum;
                                gsum -= goutsum;
                                bsum -= boutsum;
                                asum -= aoutsum;
                                // Slot of the leftmost pixel (centre minus radius, wrapped round
                                // div); that pixel leaves the window and its slot is reused for
                                // the incoming one.
                                int[] sir = stack[(stackpointer - blurRadius + div) % div];
                                routsum -= sir[0];
                                goutsum -= sir[1];
                                boutsum -= sir[2];
                                aoutsum -= sir[3];
                                if (y == 0) {
                                    // Incoming column x + radius + 1, clamped to the last column;
                                    // it is the same for every row, so it is cached while
                                    // processing the first row.
                                    vmin[x] = Math.min(blurRadius + x + 1, wm);
                                }
                                int p = pixels[vmin[x] + yw];
                                sir[0] = (0xff0000 & p) >> 16;
                                sir[1] = (0xff00 & p) >> 8;
                                sir[2] = p & 0xff;
                                sir[3] = p >> 24 & 0xff;
                                rinsum += sir[0];
                                ginsum += sir[1];
                                binsum += sir[2];
                                ainsum += sir[3];
                                // Adding the in sums raises each right-half weight by one, which
                                // also gives the new pixel its weight of 1.
                                rsum += rinsum;
                                gsum += ginsum;
                                bsum += binsum;
                                asum += ainsum;
                                stackpointer = (stackpointer + 1) % div;
                                // The pixel that becomes the centre moves from the right half to
                                // the left half, so it is shifted from the in sums to the out
                                // sums.
                                sir = stack[stackpointer % div];
                                routsum += sir[0];
                                goutsum += sir[1];
                                boutsum += sir[2];
                                aoutsum += sir[3];
                                rinsum -= sir[0];
                                ginsum -= sir[1];
                                binsum -= sir[2];
                                ainsum -= sir[3];
                                yi++;
                            }
                            yw += w;
                        }
                        // Vertical pass: the same sliding window down each column, reading the
                        // horizontally blurred channels and writing the final ARGB values into
                        // pixels.
                        for (int x = 0; x < w; x++) {
                            int rinsum = 0;
                            int ginsum = 0;
                            int binsum = 0;
                            int ainsum = 0;
                            int routsum = 0;
                            int goutsum = 0;
                            int boutsum = 0;
                            int aoutsum = 0;
                            int rsum = 0;
                            int gsum = 0;
                            int bsum = 0;
                            int asum = 0;
                            // yp starts blurRadius rows above the top; Math.max(0, yp) maps those
                            // rows to row 0, repeating the top edge.
                            int yp = -blurRadius * w;
                            for (int i = -blurRadius; i <= blurRadius; i++) {
                                yi = Math.max(0, yp) + x;
                                int[] sir = stack[blurRadius + i];
                                sir[0] = r1[yi];
                                sir[1] = g1[yi];
                                sir[2] = b1[yi];
                                sir[3] = a1[yi];
                                int rbs = radiusPlus1 - Math.abs(i);
                                rsum += r1[yi] * rbs;
                                gsum += g1[yi] * rbs;
                                bsum += b1[yi] * rbs;
                                asum += a1[yi] * rbs;
                                if (i > 0) {
                                    rinsum += sir[0];
                                    ginsum += sir[1];
                                    binsum += sir[2];
                                    ainsum += sir[3];
                                } else {
                                    routsum += sir[0];
                                    goutsum += sir[1];
                                    boutsum += sir[2];
                                    aoutsum += sir[3];
                                }
                                if (i < hm) {
                                    yp += w;
                                }
                            }
                            int stackpointer = blurRadius;
                            yi = x;
                            for (int y = 0; y < h; y++) {
                                // Puts the four averaged channels back together into one ARGB int.
                                pixels[yi] = dv[asum] << 24 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                                rsum -= routsum;
                                gsum -= goutsum;
                                bsum -= boutsum;
                                asum -= aoutsum;
                                int[] sir = stack[(stackpointer - blurRadius + div) % div];
                                routsum -= sir[0];
                                goutsum -= sir[1];
                                boutsum -= sir[2];
                                aoutsum -= sir[3];
                                if (x == 0) {
                                    // Row offset of the incoming pixel, blurRadius + 1 rows down
                                    // and clamped to the last row; cached while processing column
                                    // 0 and reused for every other column.
                                    vmin[y] = Math.min(y + radiusPlus1, hm) * w;
                                }
                                int p = vmin[y] + x;
                                sir[0] = r1[p];
                                sir[1] = g1[p];
                                sir[2] = b1[p];
                                sir[3] = a1[p];
                                rinsum += sir[0];
                                ginsum += sir[1];
                                binsum += sir[2];
                                ainsum += sir[3];
                                rsum += rinsum;
                                gsum += ginsum;
                                bsum += binsum;
                                asum += ainsum;
                                stackpointer = (stackpointer + 1) % div;
                                sir = stack[stackpointer];
                                routsum += sir[0];
                                goutsum += sir[1];
                                boutsum += sir[2];
                                aoutsum += sir[3];
                                rinsum -= sir[0];
                                ginsum -= sir[1];
                                binsum -= sir[2];
                                ainsum -= sir[3];
                                yi += w;
                            }
                        }
                        // Writes the blurred pixels into the mutable copy, which becomes the
                        // posted result.
                        result.setPixels(pixels, 0, w, 0, 0, w, h);
                    } catch (Exception e) {
                    }
                }
                // Views may only change on the handler's thread, so the result is applied there.
                // result stays null when source was null or the scale or copy failed, and then the
                // stock background resource is used instead.
                blurHandler.post(new BitmapRunnable(result) {
                    public void run() {
                        try {
                            if (image != null) {
                                rootLayout.setBackground(new BitmapDrawable(image));
                            } else {
                                rootLayout.setBackground(getResources().getDrawable(R.drawable.backgroundimage));
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // mkdirs just returns false when the directory already exists, so it
                            // can run before every save.
                            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio");
                            dir.mkdirs();
                        } catch (Exception e) {
                        }
                        // Saves whichever bitmap was applied, the blur or the stock image, as
                        // tmp.png so onResume can show it at once next time. The quality argument
                        // has no effect for PNG, which is lossless.
                        try {
                            File file = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio", "tmp.png");
                            OutputStream fOut = new FileOutputStream(file);
                            Bitmap toSave = image != null ? image : BitmapFactory.decodeResource(getResources(), R.drawable.backgroundimage);
                            toSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e2) {
                        }
                    }
                });
            }
        };
        blurThread.start();
    }

    public void addToFav(View v) {
        try {
            if (serviceBound) {
                if (songUri.toString().equals("one://one")) {
                    if (musicService.isFavourite(currentSongId)) {
                        musicService.removeFromFav(currentSongId);
                    } else {
                        musicService.addToFav(currentSongId);
                    }
                }
                updateFavIcon();
            }
        } catch (Exception e) {
        }
    }

    /**
     * menuItemId is the playlist's index in getPlaylists(), as assigned in popUpMenu; here that
     * index is turned into the playlist's own id for the service call.
     */
    public void addToPlaylist(long songId, int menuItemId) {
        try {
            if (serviceBound) {
                musicService.addToPlaylist(songId, ((Playlist) musicService.getPlaylists().get(menuItemId)).getId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the tapped view as the anchor of the add-to menu for the current song.
     */
    public void addToPlaylist(View v) {
        popUpMenu(currentSongId, v);
    }

    public void backClicked(View v) {
        finish();
    }

    /**
     * Opens the song list for the current album using the service's album id; if musicService is
     * still null the call throws and the catch leaves the screen as it is.
     */
    public void goToAlbum(View view) {
        try {
            intentToOpen = new Intent(getApplicationContext(), AlbumSongs.class);
            try {
                intentToOpen.addFlags(196608);
            } catch (Exception e) {
            }
            intentToOpen.putExtra("albumid", musicService.getAlbumId());
            startActivity(intentToOpen);
        } catch (Exception e) {
        }
    }

    /**
     * Opens Albums with intentextra set to "artist" together with the service's current artist
     * name.
     */
    public void goToArtist(View view) {
        try {
            intentToOpen = new Intent(getApplicationContext(), Albums.class);
            try {
                intentToOpen.addFlags(196608);
            } catch (Exception e) {
            }
            intentToOpen.putExtra("intentextra", "artist");
            intentToOpen.putExtra("artist", musicService.getArtist());
            startActivity(intentToOpen);
        } catch (Exception e) {
        }
    }

    public void goToFolder(View view) {
        String path = null;
        try {
            if (songUri.toString().equals("one://one") || !songUri.getScheme().equals("file")) {
                path = musicService.getSong(currentSongId).getPath();
            } else {
                path = songUri.getPath();
            }
            File file = new File(path);
            String folderpath = file.getParent();
            intentToOpen = new Intent(getApplicationContext(), FolderSongs.class);
            try {
                intentToOpen.addFlags(196608);
            } catch (Exception e) {
            }
            intentToOpen.putExtra("folderpath", folderpath);
            startActivity(intentToOpen);
        } catch (Exception e) {
        }
    }

    /**
     * If a timer is running, its remaining time is shown in whole minutes, truncated, so 90,000 ms
     * shows as 1. Answering yes clears the timer and opens the entry dialog.
     */
    public void openTimerDialog() {
        try {
            if (serviceBound) {
                // A remaining time of 0 is read as no timer running, and the entry dialog opens
                // directly.
                if (musicService.getSleepTimerRemaining() != 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(R.string.timer_already_set));
                    dialogBuilder.setMessage((getResources().getString(R.string.timer_is_running_for) +" "+ Long.toString(musicService.getSleepTimerRemaining() / 60000) +" "+ getResources().getString(R.string.minutes) +", "+ getResources().getString(R.string.do_you_want_to_cancel_timer)));
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The running timer is cleared before the entry dialog opens, so
                            // cancelling that dialog leaves no timer at all.
                            musicService.setSleepTimer(0);
                            openTimerDialog2();
                            dialogInterface.cancel();
                        }
                    });
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    openTimerDialog2();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a whole number of minutes and sets the service timer to that many milliseconds. Valid
     * input is 1 to 600: 45 becomes 45 × 60000 = 2,700,000 ms and a toast confirms it.
     * Out-of-range numbers show a warning toast and set nothing. Text that does not parse leaves
     * minutes at 0, so nothing is set and no toast appears.
     */
    public void openTimerDialog2() {
        try {
            final EditText minutesInput = new EditText(this);
            minutesInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            try {
                // Sets the input type used by the keyboard; the parse in the OK handler rejects
                // text that is not a number anyway.
                minutesInput.setInputType(2);
            } catch (Exception e) {
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(R.string.sleep_timer_2));
            dialogBuilder.setView(minutesInput);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    long minutes = 0;
                    try {
                        minutes = Long.parseLong(minutesInput.getText().toString());
                        if (minutes < 1 || minutes > 600) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    // Checked again after the try because a parse failure leaves minutes at 0 and
                    // an out-of-range value only produced a toast above; the timer is also skipped
                    // when unbound.
                    if (minutes > 0 && minutes <= 600 && serviceBound) {
                        musicService.setSleepTimer(minutes * 60000);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_will_stop_after) +" "+ Long.toString(minutes) +" "+ getResources().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
                    }
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    public void updateFavIcon() {
        try {
            if (!songUri.toString().equals("one://one")) {
                favouriteView.setImageResource(R.drawable.fav_selector);
            } else if (musicService.isFavourite(currentSongId)) {
                favouriteView.setImageResource(R.drawable.fav_selector2);
            } else {
                favouriteView.setImageResource(R.drawable.fav_selector);
            }
        } catch (Exception e) {
        }
    }

    public void updateFavVisibility() {
        try {
            if (!songUri.toString().equals("one://one")) {
                albumSongsView.setVisibility(View.GONE);
                artistSongsView.setVisibility(View.GONE);
                folderSongsView.setVisibility(View.GONE);
                favouriteView.setVisibility(View.GONE);
                addToQueueView.setVisibility(View.GONE);
                return;
            }
            albumSongsView.setVisibility(View.VISIBLE);
            artistSongsView.setVisibility(View.VISIBLE);
            folderSongsView.setVisibility(View.VISIBLE);
            favouriteView.setVisibility(View.VISIBLE);
            addToQueueView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void loadTheme() {
        try {
            // Stores the saved theme index in theme, with 0 when none is saved.
            theme = themePrefs.getInt("theme", 0);
            if (theme >= 0 && theme < 3 || theme != -1) {
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_player);
        try {
            this.songUri = Uri.parse("one://one");
        } catch (Exception e) {
        }
        this.rootLayout = (LinearLayout) findViewById(R.id.root);
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        this.blurOverlay = (LinearLayout) findViewById(R.id.transparentlayer);
        this.albumSongsView = (ImageView) findViewById(R.id.album_button);
        this.artistSongsView = (ImageView) findViewById(R.id.artist_button);
        this.folderSongsView = (ImageView) findViewById(R.id.folder_button);
        this.favouriteView = (ImageView) findViewById(R.id.fav_button);
        this.addToQueueView = (ImageView) findViewById(R.id.add_to_play__button);
        try {
            this.themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
        } catch (Exception e2) {
        }
        try {
            this.settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            this.settingsEditor = this.settingsPrefs.edit();
            // keepscreenon is read only here, so a changed setting takes effect the next time this
            // activity is created.
            this.keepScreenOn = this.settingsPrefs.getBoolean("keepscreenon", false);
            this.userType = this.settingsPrefs.getInt("usertype", 0);
            this.appStartCount = this.settingsPrefs.getInt("appstartcount", 0);
        } catch (Exception e3) {
        }
        try {
            if (this.keepScreenOn) {
                // The window flag is added only when keepscreenon is true and is not removed while
                // this activity lives.
                getWindow().addFlags(128);
            }
        } catch (Exception e4) {
        }
        this.prevView = (ImageView) findViewById(R.id.prev);
        this.playPauseView = (ImageView) findViewById(R.id.playpause);
        this.nextView = (ImageView) findViewById(R.id.next);
        this.prevView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        // Skipping back is left to the service; the tick picks up any song change
                        // that follows.
                        musicService.skipBack();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Updates isPlaying and the icon before calling the service so the tap shows at once; if
        // the service ends up in another state, the next tick compares with
        // musicService.isPlaying() and corrects both.
        this.playPauseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        if (isPlaying) {
                            isPlaying = false;
                            playPauseView.setImageResource(R.drawable.playselector);
                            musicService.pause();
                            return;
                        }
                        isPlaying = true;
                        playPauseView.setImageResource(R.drawable.pauseselector);
                        musicService.play();
                    }
                } catch (Exception e) {
                }
            }
        });
        this.nextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        musicService.playNext();
                    }
                } catch (Exception e) {
                }
            }
        });
        this.repeatView = (ImageView) findViewById(R.id.repeat);
        this.shuffleView = (ImageView) findViewById(R.id.shuffle);
        this.eqView = (ImageView) findViewById(R.id.eq);
        // Cycles 0 → 1 → 2 → 0, setting the matching icon before passing the new mode to the
        // service.
        this.repeatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        if (repeatMode == 0) {
                            repeatMode = 1;
                            repeatView.setImageResource(R.drawable.repeatselector2);
                        } else if (repeatMode == 1) {
                            repeatMode = 2;
                            repeatView.setImageResource(R.drawable.repeatselector3);
                        } else if (repeatMode == 2) {
                            repeatMode = 0;
                            repeatView.setImageResource(R.drawable.repeatselector);
                        }
                        musicService.setRepeatMode(repeatMode);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Flips shuffleOn and its icon, then tells the service; the tick resets both if the
        // service later reports a different value.
        this.shuffleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        if (shuffleOn) {
                            shuffleOn = false;
                            shuffleView.setImageResource(R.drawable.shuffleselector);
                            musicService.setShuffle(false);
                            return;
                        }
                        shuffleOn = true;
                        shuffleView.setImageResource(R.drawable.shuffleselector2);
                        musicService.setShuffle(true);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Equalizer mode 2 opens the system audio-effect panel when some activity can handle that
        // action, or shows a toast when none can; any other mode opens the in-app Equalizer
        // screen. There is no serviceBound check, so before binding the call throws and the tap is
        // ignored.
        this.eqView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (musicService.getEqualizerMode() == 2) {
                        intentToOpen = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                        try {
                            intentToOpen.addFlags(65536);
                        } catch (Exception e) {
                        }
                        // resolveActivity returns null when nothing can handle the intent, which
                        // avoids the exception startActivity would throw.
                        if (intentToOpen.resolveActivity(getPackageManager()) != null) {
                            startActivity(intentToOpen);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    intentToOpen = new Intent(getApplicationContext(), Equalizer.class);
                    try {
                        intentToOpen.addFlags(65536);
                    } catch (Exception e2) {
                    }
                    startActivity(intentToOpen);
                } catch (Exception e3) {
                }
            }
        });
        this.dotsView = (ImageView) findViewById(R.id.dots);
        // Overflow menu with sleep timer, equalizer (routed the same way as the equalizer button),
        // settings and about. Returning false leaves the click unconsumed after the action has
        // run.
        this.dotsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    PopupMenu popupMenu = new PopupMenu(PlayerActivity.this, view);
                    PlayerActivity.this.getMenuInflater().inflate(R.menu.popupmenu16, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            try {
                                if (menuItem.getItemId() == R.id.sleeptimer) {
                                    openTimerDialog();
                                } else if (menuItem.getItemId() == R.id.equalizer) {
                                    try {
                                        if (musicService.getEqualizerMode() == 2) {
                                            intentToOpen = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                                            try {
                                                intentToOpen.addFlags(65536);
                                            } catch (Exception e) {
                                            }
                                            if (intentToOpen.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intentToOpen);
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            intentToOpen = new Intent(getApplicationContext(), Equalizer.class);
                                            try {
                                                intentToOpen.addFlags(65536);
                                            } catch (Exception e2) {
                                            }
                                            startActivity(intentToOpen);
                                        }
                                    } catch (Exception e3) {
                                    }
                                } else if (menuItem.getItemId() == R.id.settings) {
                                    try {
                                        intentToOpen = new Intent(getApplicationContext(), Settings.class);
                                        try {
                                            intentToOpen.addFlags(65536);
                                        } catch (Exception e4) {
                                        }
                                        startActivity(intentToOpen);
                                    } catch (Exception e5) {
                                    }
                                } else if (menuItem.getItemId() == R.id.about) {
                                    try {
                                        intentToOpen = new Intent(getApplicationContext(), About.class);
                                        try {
                                            intentToOpen.addFlags(65536);
                                        } catch (Exception e6) {
                                        }
                                        startActivity(intentToOpen);
                                    } catch (Exception e7) {
                                    }
                                }
                            } catch (Exception e8) {
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        this.artistTextView = (TextView) findViewById(R.id.artistname);
        this.songTitleView = (TextView) findViewById(R.id.songname);
        this.albumArtView = (ImageView) findViewById(R.id.albumart);
        this.sleepTimerView = (ImageView) findViewById(R.id.sleeptimer);
        this.playingQueueView = (TextView) findViewById(R.id.playingqueue);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        this.elapsedTimeView = (TextView) findViewById(R.id.elapsedtime);
        this.totalTimeView = (TextView) findViewById(R.id.totaltime);
        try {
            this.typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            this.songTitleView.setTypeface(this.typeface);
            this.artistTextView.setTypeface(this.typeface);
            this.elapsedTimeView.setTypeface(this.typeface);
            this.totalTimeView.setTypeface(this.typeface);
            this.playingQueueView.setTypeface(this.typeface);
        } catch (Exception e7) {
        }
        // Horizontal swipes on the album art change track: more than 150 px to the right plays the
        // previous song and more than 150 px to the left plays the next. For example, down at x =
        // 300 and up at x = 100 gives -200, so playNext runs.
        albumArtView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posX1 = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        posX2 = motionEvent.getX();
                        float deltaX = posX2 - posX1;
                        if (serviceBound && deltaX > swipeThreshold) {
                            musicService.playPrevious();
                        } else if (serviceBound && deltaX < -swipeThreshold) {
                            musicService.playNext();
                        }
                        break;
                }
                return false;
            }
        });
        // Progress is read as thousandths of the duration: 250 on a 200,000 ms song seeks to 250 ×
        // 200,000 / 1000 = 50,000 ms. Only user drags seek, so the tick's own setProgress calls do
        // not feed back into the player.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (serviceBound && fromUser && isPlaying) {
                        musicService.seekTo((int) ((progress * musicService.getDuration()) / 1000));
                        return;
                    } else if (serviceBound && fromUser && !isPlaying) {
                        musicService.seekTo((int) ((progress * musicService.getDuration()) / 1000));
                        long totalSeconds = ((musicService.getDuration() / 1000) * ((long) progress)) / 1000;
                        long minutes = totalSeconds / 60;
                        long seconds = totalSeconds % 60;
                        // Seconds below 10 get a leading zero, so 65 s shows as 1:05; minutes are
                        // neither padded nor split into hours, so 3,725 s shows as 62:05.
                        String timeString = seconds < 10 ? Long.toString(minutes) + ":0" + Long.toString(seconds) : Long.toString(minutes) + ":" + Long.toString(seconds);
                        elapsedTimeView.setText(timeString);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.updateTimer = new Timer();
        this.uiRefreshHandler = new Handler();
        this.uiUpdateTask = new TimerTask() {
            public void run() {
                // The TimerTask runs on the Timer's own thread, so each tick's work is posted to
                // uiRefreshHandler and runs on the main thread.
                uiRefreshHandler.post(new Runnable() {
                    public void run() {
                        if (serviceBound) {
                            try {
                                // Over successive ticks the counter reads 1, 2, 0, 1, 2, 0, so the
                                // blur below can start at most once every third tick, or every 300
                                // ms.
                                if (uiUpdateCounter >= 2) {
                                    uiUpdateCounter = 0;
                                } else {
                                    uiUpdateCounter++;
                                }
                                // Blur the album art into the background once after each song change
                                if (!blurApplied && uiUpdateCounter == 2) {
                                    // This runs before the song-change check later in the same
                                    // tick, so it blurs art decoded by an earlier tick. A blur
                                    // started while albumArt is still null falls back to the stock
                                    // background. After a song change it runs on the next tick
                                    // whose counter reads 2.
                                    applyBlurBackground(albumArt, 16.0F, 16);
                                    blurApplied = true;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // Polling here means play and pause changes made through the
                                // service, not just through this screen's button, update the icon.
                                if (isPlaying != musicService.isPlaying()) {
                                    isPlaying = musicService.isPlaying();
                                    if (isPlaying) {
                                        playPauseView.setImageResource(R.drawable.pauseselector);
                                    } else {
                                        playPauseView.setImageResource(R.drawable.playselector);
                                    }
                                }
                            } catch (Exception e3) {
                            }
                            try {
                                if (!currentQueueName.equals(musicService.getQueueName())
                                        || !songUri.toString().equals(musicService.getSongUri().toString())
                                        || !currentAlbum.equals(musicService.getAlbum())) {
                                    currentQueueName = musicService.getQueueName();
                                    currentAlbum = musicService.getAlbum();
                                    if (!musicService.getSongUri().toString().equals("one://one")) {
                                        playingQueueView.setText(getResources().getString(R.string.playing_queue) + " : " + getResources().getString(R.string.file));
                                    } else if (currentQueueName.endsWith(" (" + getString(R.string.folder) + ")")) {
                                        // Strips folder-string length + 3 characters (space and
                                        // two parentheses) and keeps the last path segment. With a
                                        // folder string of 'Folder', '/sdcard/Music (Folder)'
                                        // loses 9 characters, leaving '/sdcard/Music', and the
                                        // label shows 'Music (Folder)'.
                                        int suffixLength = getString(R.string.folder).length() + 3;
                                        String folderName = new File(currentQueueName.substring(0, currentQueueName.length() - suffixLength)).getName();
                                        playingQueueView.setText(getResources().getString(R.string.playing_queue) + " : " + folderName + " (" + getResources().getString(R.string.folder) + ")");
                                    } else {
                                        playingQueueView.setText(getResources().getString(R.string.playing_queue) + " : " + currentQueueName);
                                    }
                                }
                            } catch (Exception e5) {
                            }
                            try {
                                // A song change means a new id or a new URI. It resets blurApplied
                                // so the new art gets blurred and refreshes the title, the artist
                                // and album line, the favourite icon and button visibility, then
                                // loads the art.
                                if (currentSongId != musicService.getSongId() || !songUri.toString().equals(musicService.getSongUri().toString())) {
                                    blurApplied = false;
                                    currentSongId = musicService.getSongId();
                                    songUri = musicService.getSongUri();
                                    isStreamed = musicService.isStreamed();
                                    artistTextView.setText(buildArtistAlbumString(musicService.getArtist(), musicService.getAlbum()));
                                    songTitleView.setText(musicService.getTitle());
                                    updateFavIcon();
                                    updateFavVisibility();
                                    if (!songUri.toString().equals("one://one")) {
                                        // Content URIs read art from the media-store album-art
                                        // path using the service's URI album id; if opening or
                                        // decoding fails, albumArt becomes null and the
                                        // placeholder is shown.
                                        if (songUri.getScheme().equals("content")) {
                                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 1;
                                            Uri uri = ContentUris.withAppendedId(sArtworkUri, musicService.getUriAlbumId());
                                            try {
                                                InputStream in = res.openInputStream(uri);
                                                albumArt = BitmapFactory.decodeStream(in, null, options);
                                                in.close();
                                            } catch (Exception e6) {
                                                albumArt = null;
                                            }
                                            if (albumArt == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart3));
                                            } else {
                                                albumArtView.setImageBitmap(createFrame(albumArt));
                                            }
                                        } else if (songUri.getScheme().equals("file")) {
                                            // File URIs use the picture embedded in the file's
                                            // tags. If there is none, rawArt is null,
                                            // rawArt.length throws, and the catch sets albumArt to
                                            // null so the placeholder appears. The retriever is
                                            // released in finally even when reading the picture
                                            // fails.
                                            BitmapFactory.Options bfo = new BitmapFactory.Options();
                                            bfo.inSampleSize = 1;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            try {
                                                mmr.setDataSource(songUri.getPath());
                                            } catch (Exception e7) {
                                            }
                                            byte[] rawArt;
                                            try {
                                                rawArt = mmr.getEmbeddedPicture();
                                            } finally {
                                                mmr.release();
                                            }
                                            try {
                                                albumArt = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
                                            } catch (Exception e8) {
                                                albumArt = null;
                                            }
                                            if (albumArt == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart3));
                                            } else {
                                                albumArtView.setImageBitmap(createFrame(albumArt));
                                            }
                                        } else {
                                            // Any other scheme shows the placeholder without
                                            // changing albumArt.
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart3));
                                        }
                                    } else {
                                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                        ContentResolver resx = getContentResolver();
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 1;
                                        Uri uri = ContentUris.withAppendedId(sArtworkUri, musicService.getAlbumId());
                                        try {
                                            InputStream ins = resx.openInputStream(uri);
                                            albumArt = BitmapFactory.decodeStream(ins, null, options);
                                            ins.close();
                                        } catch (Exception e9) {
                                            albumArt = null;
                                        }
                                        if (albumArt == null) {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart3));
                                        } else {
                                            albumArtView.setImageBitmap(createFrame(albumArt));
                                        }
                                    }
                                }
                            } catch (Exception e10) {
                            }
                            try {
                                // Position and labels refresh only while playing; a zero duration
                                // skips the bar to avoid dividing by zero but still sets both
                                // labels.
                                if (isPlaying) {
                                    if (musicService.getDuration() != 0) {
                                        // Clamped to 0–1000; for example 90,000 ms into a 180,000
                                        // ms song gives 500.
                                        int progress = (int) ((musicService.getCurrentPosition() * 1000) / musicService.getDuration());
                                        if (progress < 0) {
                                            progress = 0;
                                        } else if (progress > 1000) {
                                            progress = 1000;
                                        }
                                        seekBar.setProgress(progress);
                                    }
                                    long currentSeconds = musicService.getCurrentPosition() / 1000;
                                    long minutes = currentSeconds / 60;
                                    long seconds = currentSeconds % 60;
                                    String str = seconds < 10 ? Long.toString(minutes) + ":0" + Long.toString(seconds) : Long.toString(minutes) + ":" + Long.toString(seconds);
                                    elapsedTimeView.setText(str);
                                    long totalSeconds = musicService.getDuration() / 1000;
                                    long totalMinutes = totalSeconds / 60;
                                    long totalSecs = totalSeconds % 60;
                                    String totalStr = totalSecs < 10 ? Long.toString(totalMinutes) + ":0" + Long.toString(totalSecs) : Long.toString(totalMinutes) + ":" + Long.toString(totalSecs);
                                    totalTimeView.setText(totalStr);
                                }
                            } catch (Exception e11) {
                            }
                            try {
                                // This block and the two after it only copy the service's repeat,
                                // shuffle and equalizer state into the icons, so any change the
                                // service reports shows within one tick.
                                if (repeatMode != musicService.getRepeatMode()) {
                                    repeatMode = musicService.getRepeatMode();
                                    if (repeatMode == 0) {
                                        repeatView.setImageResource(R.drawable.repeatselector);
                                    } else if (repeatMode == 1) {
                                        repeatView.setImageResource(R.drawable.repeatselector2);
                                    } else if (repeatMode == 2) {
                                        repeatView.setImageResource(R.drawable.repeatselector3);
                                    }
                                }
                            } catch (Exception e12) {
                            }
                            try {
                                if (shuffleOn != musicService.isShuffle()) {
                                    shuffleOn = musicService.isShuffle();
                                    if (shuffleOn) {
                                        shuffleView.setImageResource(R.drawable.shuffleselector2);
                                    } else {
                                        shuffleView.setImageResource(R.drawable.shuffleselector);
                                    }
                                }
                            } catch (Exception e13) {
                            }
                            try {
                                // eqOn exists only to pick the highlighted or plain equalizer icon
                                // in this block.
                                if (eqOn != musicService.isEqualizerEnabled()) {
                                    eqOn = musicService.isEqualizerEnabled();
                                    if (eqOn) {
                                        eqView.setImageResource(R.drawable.eqselector2);
                                    } else {
                                        eqView.setImageResource(R.drawable.eqselector);
                                    }
                                }
                            } catch (Exception e14) {
                            }
                        }
                    }
                });
            }
        };
        // Runs the tick every 100 ms with a fixed delay, starting at once; each tick checks
        // serviceBound, so ticks before binding or after onStop do nothing.
        this.updateTimer.schedule(this.uiUpdateTask, 0, 100);
    }

    /**
     * Binding callbacks. On connect the service is fetched from the local binder, and the seek bar
     * and both time labels are filled from its last position before the first bound tick runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            long elapsedSeconds;
            int progress;
            try {
                musicService = ((MainService.LocalBinder) iBinder).getService();
            } catch (Exception e) {
            }
            try {
                elapsedSeconds = musicService.getLastPosition() / 1000;
                long totalSeconds2 = musicService.getDuration() / 1000;
                // A zero duration puts the bar at 0 instead of dividing; otherwise the same
                // thousandths scale as the tick is used, clamped to 0–1000.
                if (musicService.getDuration() == 0) {
                    seekBar.setProgress(0);
                } else {
                    progress = (int) ((musicService.getLastPosition() * 1000) / musicService.getDuration());
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 1000) {
                        progress = 1000;
                    }
                    seekBar.setProgress(progress);
                }
                long minutes2 = elapsedSeconds / 60;
                long seconds2 = elapsedSeconds % 60;
                String timeStr2 = seconds2 < 10 ? Long.toString(minutes2) + ":0" + Long.toString(seconds2) : Long.toString(minutes2) + ":" + Long.toString(seconds2);
                elapsedTimeView.setText(timeStr2);
                long totalMinutes2 = totalSeconds2 / 60;
                totalSeconds2 %= 60;
                String totalTimeStr = totalSeconds2 < 10 ? Long.toString(totalMinutes2) + ":0" + Long.toString(totalSeconds2) : Long.toString(totalMinutes2) + ":" + Long.toString(totalSeconds2);
                totalTimeView.setText(totalTimeStr);
            } catch (Exception e) {
            }
            // Set even if filling the bar or labels threw, so the tick still starts polling.
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; every call guarded by serviceBound then stops using
            // musicService.
            serviceBound = false;
        }
    };

    @Override
    public void onDestroy() {
        try {
            // Stops further ticks from being scheduled; runnables already posted still run, but
            // onStop has normally cleared serviceBound by then, so they do nothing.
            updateTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Zero animations switch off the transition when this screen is left.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            // Shows the background saved by the last blur straight away, before this session's
            // first blur runs; without the file the layout keeps its own background.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/tmp.png");
            if (file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                this.rootLayout.setBackground(new BitmapDrawable(myBitmap));
            }
        } catch (Exception e) {
        }
        loadTheme();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Starting the service as well as binding keeps it running after this activity unbinds
            // in onStop. From API 26 the foreground start is used, and the service is then
            // expected to enter the foreground soon after.
            this.serviceIntent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(this.serviceIntent);
            } else {
                startService(this.serviceIntent);
            }
            // bindRequested is set right after bindService, before onServiceConnected fires, so
            // onStop can unbind even if the connection never completed.
            if (!this.serviceBound) {
                bindService(this.serviceIntent, this.serviceConnection, 1);
                this.bindRequested = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        try {
            // Unbinds whenever a bind was requested and clears both flags so onStart binds again
            // next time; the started service itself is not stopped here.
            if (this.serviceBound || this.bindRequested) {
                unbindService(this.serviceConnection);
                this.serviceBound = false;
                this.bindRequested = false;
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    public void openPlayingQueue(View view) {
        try {
            // Opens the playing queue without any service check, so it works even before binding
            // completes.
            intentToOpen = new Intent(getApplicationContext(), PlayingSongs.class);
            try {
                intentToOpen.addFlags(196608);
            } catch (Exception e) {
            }
            startActivity(intentToOpen);
        } catch (Exception e2) {
        }
    }

    public void searchClicked(View view) {
        try {
            intentToOpen = new Intent(getApplicationContext(), SearchActivity.class);
            try {
                intentToOpen.addFlags(196608);
            } catch (Exception e) {
            }
            startActivity(intentToOpen);
        } catch (Exception e2) {
        }
    }
}
