/*
 * Shows the songs that sit directly in one storage folder and controls their playback through a
 * bound MainService. onStart starts the service and binds to it. Once it connects, the folder path
 * is read from the launching intent's "folderpath" extra. refreshList then filters the service's
 * library down to that folder, sorts it, and shows it in a ListView that is the only page of a
 * ViewPager. When the service's queue belongs to this folder, refreshList also keeps that queue in
 * step. Row taps, per-song popup menus and the bottom player bar all call into the service and do
 * nothing while serviceBound is false. A Timer polls the service every 100 ms and, on the main
 * thread, updates the play/pause icon, song title, artist and album art whenever the play state or
 * current track changes.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class FolderSongs extends AppCompatActivity {

    LinearLayout rootLayout, headerLayout;
    ImageView backImage;
    TextView songNameView, artistNameView, headerText, folderTextView;
    ImageView albumArtView, prevButton, playPauseButton, nextButton, dotsButton;
    /**
     * Set when bindService has been called and cleared in onStop. It lets onStop unbind even if
     * onServiceConnected has not yet set serviceBound.
     */
    boolean bindRequested = false;
    /**
     * serviceBound gates calls into musicService. playing mirrors the service's play state as last
     * seen by the poller or set by the play/pause button. sameQueue caches
     * musicService.isSameQueue() from the last track change; playSong and flsongclicked use it to
     * choose between resuming the current song and telling the service to play it.
     */
    boolean serviceBound = false, playing = false, artLoaded = false, keepScreenOn = false,
            sameQueue = false;
    MainService musicService;
    Intent serviceIntent, intent;
    Timer timer;
    Handler handler;
    TimerTask progressTask;
    /**
     * currentSongId starts at -1, so the first poll sees a difference and fills the player bar.
     * songIds holds the ids of songsInFolder in display order and is what gets handed to the
     * service as the queue.
     */
    long currentSongId = -1, songIds[];
    Uri currentUri;
    Bitmap albumBitmap;
    /**
     * allSongs is the whole library in name order. songsInFolder is the subset whose parent
     * directory equals folderPath, in the chosen sort order.
     */
    ArrayList<Song> songsInFolder, allSongs;
    ListView songList;
    SongAdapter3 songAdapter;
    String folderPath;
    SharedPreferences themePrefs, appPrefs;
    SharedPreferences.Editor prefsEditor;
    int themeIndex = 0, unusedCounter = 0;
    Typeface typeface;
    /**
     * Scroll position of songList captured at the start of refreshList and restored at its end, so
     * swapping in a new adapter does not jump the list back to the top.
     */
    Parcelable savedListState = null;
    /**
     * Indexed by the theme preference 0 to 2 in applyTheme, in step with headerImages at the same
     * index.
     */
    int backgroundImages[] = {R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3};
    int headerImages[] = {R.drawable.z_h_1,
            R.drawable.z_h_2, R.drawable.z_h_3};
    ViewPager viewPager;
    LayoutInflater inflater;
    FolderPagerAdapter pagerAdapter;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The binder is the service's local binder, so the cast gives this activity direct
                // method access to the MainService instance.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                musicService = binder.getService();
            } catch (Exception e) {
            }
            try {
                // folderPath has to be set before refreshList, because both the folder filter and
                // the queue name are built from it.
                folderPath = getIntent().getStringExtra("folderpath");
            } catch (Exception e) {
            }
            // The list is only filled here, after the connection exists, because refreshList reads
            // everything from musicService. serviceBound is set afterwards; refreshList does not
            // check it.
            refreshList();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Asks for confirmation, then has the service remove the song and rebuilds the list. The
     * rebuild also pushes the shorter id array to the queue when the queue belongs to this folder.
     * Pressing OK while unbound only closes the dialog.
     */
    public void deleteSong(final long songId) {
        try {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
            dBuilder.setTitle(getResources().getString(R.string.delete_song));
            dBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (serviceBound) {
                        musicService.removeSong(songId);
                        refreshList();
                    }
                    dialog.cancel();
                }
            });
            dBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a popup from the menu resource, holding the create-playlist entry, then appends one
     * entry per service playlist. Each appended entry uses the playlist's position as its item id,
     * so the click listener treats any id other than R.id.makeplaylist as an index into
     * getPlaylists(). For example, the third playlist gets id 2 and order 3.
     */
    public void showPlaylistMenu(final long songId, View mainView) {
        try {
            PopupMenu popup = new PopupMenu(FolderSongs.this, mainView);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popupmenu7, popup.getMenu());

            try {
                if (serviceBound) {
                    for (int i = 0; i < musicService.getPlaylists().size(); i++) {
                        popup.getMenu().add(1, i, i + 1, getResources().getString(R.string.add_to) + " " + ((Playlist) musicService.getPlaylists().get(i)).getName());
                    }
                }
            } catch (Exception e) {
            }

            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // The create entry starts a new playlist holding just this song; every
                        // other id goes to addToPlaylist as a list position.
                        if (item.getItemId() == R.id.makeplaylist) {
                            createPlaylist(songId);
                        } else {
                            addToPlaylist(songId, item.getItemId());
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
     * Stores the order in the service, where refreshList and showSortDialog read it back, then
     * rebuilds the list in that order.
     */
    public void sortSongs(String order) {
        try {
            if (serviceBound) {
                musicService.setSortOrder(order);
                refreshList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Favorites are kept by the service; the list shown here does not change, so no refresh
     * follows.
     */
    public void addToFav(long songId) {
        try {
            if (serviceBound) {
                musicService.addToFav(songId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * index is a position in getPlaylists(), as set up by showPlaylistMenu. It is turned into that
     * playlist's own id before the service call. An index out of range throws, and the catch
     * leaves playlists unchanged.
     */
    public void addToPlaylist(long songId, int index) {
        try {
            if (serviceBound) {
                musicService.addToPlaylist(songId, ((Playlist) musicService.getPlaylists().get(index)).getId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The pager shows a single page, and that page is the song list.
     */
    public View getPageView(int i) {
        if (i == 0) {
            return songList;
        } else {
            return songList;
        }
    }

    /**
     * Looks the song up by id in allSongs, then fills the details layout from three sources: the
     * Song fields, the file on disk and track 0's MediaFormat. The result is shown in a dialog. An
     * id not present in allSongs shows nothing.
     */
    public void showDetails(long songId) {
        try {
            //find clicked song details
            Song detailSong = null;
            boolean found = false;
            for (int i = 0; i < allSongs.size(); i++) {
                if (allSongs.get(i).getId() == songId) {
                    detailSong = allSongs.get(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.detailslayout, null);

            final TextView songName = (TextView) dialogLayout.findViewById(R.id.name);
            final TextView albumName = (TextView) dialogLayout.findViewById(R.id.album);
            final TextView msgArt = (TextView) dialogLayout.findViewById(R.id.artist);
            final TextView sDur = (TextView) dialogLayout.findViewById(R.id.dur);
            final TextView sSampleRate = (TextView) dialogLayout.findViewById(R.id.samplerate);
            final TextView sChannels = (TextView) dialogLayout.findViewById(R.id.chnls);
            final TextView sBitRate = (TextView) dialogLayout.findViewById(R.id.bitrate);
            final TextView sFileName = (TextView) dialogLayout.findViewById(R.id.file);
            final TextView sDirName = (TextView) dialogLayout.findViewById(R.id.dir);
            final TextView sSize = (TextView) dialogLayout.findViewById(R.id.size);

            // Song duration is in milliseconds. 185000 ms gives 185 s, that is 3 minutes and 5
            // seconds, shown as 3:05 with the seconds padded to two digits.
            long duration = detailSong.getDuration() / 1000;
            long dur_min = duration / 60;
            long dur_sec = duration % 60;
            String durStr = "";
            if (dur_sec < 10) {
                durStr = Long.toString(dur_min) + ":" + "0" + Long.toString(dur_sec);
            } else {
                durStr = Long.toString(dur_min) + ":" + Long.toString(dur_sec);
            }

            songName.setText(detailSong.getName());
            albumName.setText(detailSong.getAlbum());
            msgArt.setText(detailSong.getArtist());
            sDur.setText(durStr);

            // Size, file name and folder come from the file at the song's path, not from the media
            // database.
            File audioFile = new File(detailSong.getPath());
            long fileSize = audioFile.length();
            String sizeStr = "";
            // Size is shown with one decimal: the byte count is divided by 104857 with truncation,
            // then by 10. A 5242880-byte file gives 50, shown as 5.0 MB.
            int sizeInt = (int) (fileSize / 104857);
            float size = (float) sizeInt / 10;
            sizeStr = Float.toString(size) + " MB";

            sFileName.setText(audioFile.getName());
            sDirName.setText(audioFile.getParent());
            sSize.setText(sizeStr);

            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(detailSong.getPath());// the adresss location of the sound on sdcard.
            } catch (Exception e) {
            }
            // Track 0 is read without checking its type. If setDataSource failed above, this call
            // throws and mf stays null, so the dialog shows 0 for the values read from it.
            MediaFormat mf = null;
            try {
                mf = mex.getTrackFormat(0);
            } catch (Exception e) {
            } finally {
                mex.release();
            }

            // Each value is read in its own try, so a missing key leaves only that field at 0.
            // When mf is null, both reads throw and both stay 0.
            int sampleRate = 0, channels = 0, bitrate = 0;
            try {
                sampleRate = mf.getInteger("sample-rate");
            } catch (Exception e) {
            }
            try {
                channels = mf.getInteger("channel-count");
            } catch (Exception e) {
            }
            // Bitrate is estimated from file size and duration rather than read from the stream:
            // 8000 times the byte count divided by duration in ms times 1024. A 5242880-byte file
            // lasting 185000 ms gives 41943040000 / 189440000 = 221 kbps. A zero duration makes
            // the long division throw, and bitrate stays 0.
            long escape = 8000L * fileSize;
            try {
                bitrate = (int) (escape / (detailSong.getDuration() * 1024L));
            } catch (Exception e) {
            }

            sSampleRate.setText(Integer.toString(sampleRate) + " Hz");
            sBitRate.setText(Integer.toString(bitrate) + " kbps");
            sChannels.setText(Integer.toString(channels));

            // The dialog has only a title and the filled layout, so it is closed by touching
            // outside it or pressing back.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.details));
            builder.setView(dialogLayout);
            builder.show();
        } catch (Exception e) {
        }
    }

    public void backClicked(View view) {
        finish();
    }

    /**
     * Opens the full player screen. REORDER_TO_FRONT brings an existing PlayerActivity forward
     * instead of stacking another instance.
     */
    public void bottomClicked(View view) {
        try {
            intent = new Intent(getApplicationContext(), PlayerActivity.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Makes this folder the service queue if it is not already, comparing by queue name. The name
     * is the folder path plus the localized folder label in parentheses, e.g. /sdcard/Music
     * (Folder). If the song is already current and sameQueue is false, playback is only resumed
     * when paused. Otherwise the service is told to play that song.
     */
    public void playSong(final long songId) {
        try {
            if (serviceBound) {
                // The queue is replaced only when the name differs, so picking another song from
                // this folder keeps the existing queue object and only changes the current song.
                if (!musicService.getQueueName().equals(folderPath + " (" + getString(R.string.folder) + ")")) {
                    musicService.setQueue(songIds);
                    musicService.setQueueName(folderPath + " (" + getString(R.string.folder) + ")");
                }
                if (musicService.getCurrentSongId() == songId && !sameQueue) {
                    if (!musicService.isPlaying()) {
                        musicService.play();
                    }
                } else {
                    musicService.playSong(songId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Points the system default ringtone at the song's MediaStore content URI. If that throws on
     * Android 6.0 or later while the app may not write system settings, a toast explains why and
     * the write-settings screen for this package opens. The ringtone is not set on that pass, so
     * the menu item has to be picked again after granting.
     */
    public void setAsRingtone(final long songId) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.System.canWrite(this)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
                        startActivity(intent);
                    }
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Shares the song as its MediaStore content URI with an audio MIME type, through a chooser so
     * the user picks the receiving app.
     */
    public void shareSong(final long songId) {
        try {
            final Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, trackUri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_song)));
        } catch (Exception e) {
        }
    }

    /**
     * Asks the service to place the song right after the current one in the queue.
     */
    public void playNext(final long songId) {
        try {
            if (serviceBound) {
                musicService.enqueueNext(songId);

            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Click handler for a list row. It uses the same queue-then-play steps as playSong, with the
     * song id taken from the row's SongViewHolder tag, so every row view must carry one.
     */
    public void flsongclicked(View view) {
        try {
            if (serviceBound) {
                if (!musicService.getQueueName().equals(folderPath + " (" + getString(R.string.folder) + ")")) {
                    musicService.setQueue(songIds);
                    musicService.setQueueName(folderPath + " (" + getString(R.string.folder) + ")");
                }
                if (musicService.getCurrentSongId() == ((SongViewHolder) view.getTag()).songId && !sameQueue) {
                    if (!musicService.isPlaying()) {
                        musicService.play();
                    }
                } else {
                    musicService.playSong(((SongViewHolder) view.getTag()).songId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prompts for a name and creates a playlist holding only this song. An empty name or an
     * unbound service closes the dialog without creating anything.
     */
    public void createPlaylist(final long songId) {
        try {
            final ArrayList<Long> songIdList = new ArrayList<Long>();
            songIdList.add(songId);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);

            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            builder.setTitle(getResources().getString(R.string.create_playlist));
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString();
                    if (serviceBound && !name.equals("")) {
                        musicService.addPlaylist(songIdList, name);
                        refreshList();
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the folder view from the service library in a fixed order. It saves the scroll
     * position, loads and name-sorts all songs, filters to this folder and applies the sort order.
     * It then rebuilds songIds and the queue, swaps in a new adapter, updates the header and
     * restores the scroll position. Each step has its own try, so a failure leaves that step's
     * fields as they were and the later steps still run.
     */
    public void refreshList() {
        try {
            savedListState = songList.onSaveInstanceState();
        } catch (Exception e) {
        }
        try {
            allSongs = musicService.getSongs();
            // Name order is the base order. Filtering keeps it, and Collections.sort is stable, so
            // the date, album and artist sorts below keep songs with equal keys in name order. For
            // "name" or any unknown order string, this is the final order.
            Collections.sort(allSongs, new Comparator<Song>() {
                public int compare(Song a, Song b) {
                    return a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
                }
            });
        } catch (Exception e) {
        }

        try {
            //find songs in the current folder
            songsInFolder = new ArrayList<>();
            // The folder list is built from scratch on every refresh, so deleted or moved files
            // drop out once the service library no longer lists them.
            for (int i = 0; i < allSongs.size(); i++) {
                File file = new File(allSongs.get(i).getPath());
                // Only songs directly inside folderPath match; songs in subfolders have a
                // different parent and are left out. The comparison is exact string equality on
                // the path.
                if (file.getParent().equals(folderPath)) {
                    songsInFolder.add(allSongs.get(i));
                }
            }
            // Starting from the empty string means that, if reading the order fails, no branch
            // below matches and the name order stays.
            String sort = "";
            try {
                sort = musicService.getSortOrder();
            }catch (Exception e){}
            if (sort.equals("date")) {
                Collections.sort(songsInFolder, new Comparator<Song>() {
                    public int compare(Song a, Song b) {
                        // Newest first: subtracting a from b puts the song with the larger
                        // dateAdded ahead.
                        return (int) (b.getDateAdded() - a.getDateAdded());
                    }
                });
            } else if (sort.equals("album")) {
                //sort by album
                Collections.sort(songsInFolder, new Comparator<Song>() {
                    public int compare(Song a, Song b) {
                        return a.getAlbum().toUpperCase().compareTo(b.getAlbum().toUpperCase());
                    }
                });
            } else if (sort.equals("artist")) {
                Collections.sort(songsInFolder, new Comparator<Song>() {
                    public int compare(Song a, Song b) {
                        return a.getArtist().toUpperCase().compareTo(b.getArtist().toUpperCase());
                    }
                });
            }
        } catch (Exception e) {
        }

        try {
            //if current queue is this folder's songs, then it will set updated song list to current queue
            songIds = new long[songsInFolder.size()];
            for (int i = 0; i < songsInFolder.size(); i++) {
                songIds[i] = songsInFolder.get(i).getId();
            }

            // The service gets the new ids only when the current queue is this folder's. This
            // keeps the queue in step after a delete, sort or rescan without replacing a queue
            // started from another screen.
            if (musicService.getQueueName().equals(folderPath + " (" + getString(R.string.folder) + ")")) {
                musicService.updateQueue(songIds);
            }
        } catch (Exception e) {
        }

        try {
            //show songs
            songAdapter = new SongAdapter3(this, songsInFolder);
            songList.setAdapter(songAdapter);
        } catch (Exception e) {
        }

        try {
            String numOfSongs = Integer.toString(songsInFolder.size());
            String songStr = "";
            // The singular label is used only for exactly one song; zero takes the plural, e.g. 0
            // songs.
            if (songsInFolder.size() == 1) {
                songStr = numOfSongs + " " + getResources().getString(R.string.song);
            } else {
                songStr = numOfSongs + " " + getResources().getString(R.string.songs);
            }
            // The header shows only the last path segment. For example, /sdcard/Music with 12
            // songs reads as Music, the folder label in parentheses, then : 12 songs.
            String folderName = new File(folderPath).getName();
            headerText.setText(folderName + " (" + getResources().getString(R.string.folder) + ")" + " : " + songStr);
        } catch (Exception e) {
        }

        try {
            songList.onRestoreInstanceState(savedListState);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the sort choices with the current order already checked. The radio buttons are matched
     * by child position 0 to 3 in name, date, album, artist order, so the layout must keep that
     * order.
     */
    public void showSortDialog() {
        try {
            //builder for showing popup for sort options
            LayoutInflater inflater = LayoutInflater.from(this);
            RadioGroup sortRadiosParent = (RadioGroup) inflater.inflate(R.layout.sortflsongs, null);

            AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
            sortBuilder.setTitle(getResources().getString(R.string.sort_songs));
            sortBuilder.setView(sortRadiosParent);
            final AlertDialog dialog = sortBuilder.show();

            //set current sort option
            String sort = "";
            try {
                sort = musicService.getSortOrder();
            }catch (Exception e){}
            try {
                // Pre-checking happens before the change listener is attached, so it does not
                // itself trigger a sort.
                if (sort.equals("name")) {
                    ((RadioButton) sortRadiosParent.getChildAt(0)).setChecked(true);
                } else if (sort.equals("date")) {
                    ((RadioButton) sortRadiosParent.getChildAt(1)).setChecked(true);
                } else if (sort.equals("album")) {
                    ((RadioButton) sortRadiosParent.getChildAt(2)).setChecked(true);
                } else if (sort.equals("artist")) {
                    ((RadioButton) sortRadiosParent.getChildAt(3)).setChecked(true);
                }
            } catch (Exception e) {
            }

            // Picking an option stores the order through sortSongs, which also rebuilds the list,
            // and then closes the dialog.
            sortRadiosParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            sortSongs("name");
                        } else if (checkedId == R.id.date) {
                            sortSongs("date");
                        } else if (checkedId == R.id.album) {
                            sortSongs("album");
                        } else if (checkedId == R.id.artist) {
                            sortSongs("artist");
                        }
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Opens the multi-select screen for this folder. It passes the first visible row index and
     * that row's top pixel offset so the new screen can open at the same scroll position. With no
     * rows on screen, getChildAt(0) is null, the call throws, and nothing opens.
     */
    public void openMultiSelect() {
        try {
            int index = songList.getFirstVisiblePosition();
            int top = songList.getChildAt(0).getTop();

            intent = new Intent(getApplicationContext(), MultiSelect.class);
            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("intentextra", "folder");
                intent.putExtra("folderpath", folderPath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while unbound. A non-zero remaining time means a timer is running; it is shown
     * in whole minutes by integer division, so 90000 ms shows as 1.
     */
    public void showSleepTimer() {
        try {
            if (serviceBound) {
                if (musicService.getSleepTimerRemaining() != 0) {
                    //if a timer is already running
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(getResources().getString(R.string.timer_already_set));
                    builder1.setMessage(getResources().getString(R.string.timer_is_running_for) + " " +
                            Long.toString(musicService.getSleepTimerRemaining() / 60000) +
                            " " + getResources().getString(R.string.minutes) + ", " + getResources().getString(R.string.do_you_want_to_cancel_timer));
                    builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes clears the timer, then leads to the same input dialog as when
                            // no timer runs.
                            musicService.setSleepTimer(0);
                            showSleepTimerDialog();
                            dialog.cancel();
                        }
                    });
                    builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder1.show();
                } else {
                    //else asking sleep timer time
                    showSleepTimerDialog();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a whole number of minutes from a numeric field and hands it to the service as
     * milliseconds.
     */
    public void showSleepTimerDialog() {
        try {
            final EditText input = new EditText(this);

            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            try {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            } catch (Exception e) {
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sleep_timer_2));
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    long duration = 0;
                    try {
                        duration = Long.parseLong(input.getText().toString());
                        // Values outside 1 to 600 get a hint toast. Text that does not parse, such
                        // as an empty field, throws before this check and leaves duration at 0
                        // with no toast.
                        if (duration < 1 || duration > 600) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    // Only 1 to 600 minutes are applied, and only while bound. For example, 30
                    // becomes 30 × 60 × 1000 = 1800000 ms.
                    if (duration > 0 && duration <= 600 && serviceBound) {
                        musicService.setSleepTimer(duration * 60 * 1000);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_will_stop_after) +
                                " " + Long.toString(duration) + " " + getResources().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void multiClicked(View view) {
        openMultiSelect();
    }

    /**
     * Theme values 0 to 2 pick the paired background and header images. The value -1 loads a
     * custom wallpaper file from external storage together with the first header image, and keeps
     * the current images if that file is missing. Any other value falls back to theme 0. This runs
     * from onResume, so a theme chosen on another screen shows on return.
     */
    public void applyTheme() {
        try {
            //applies user selected theme
            themeIndex = themePrefs.getInt("theme", 0);
            if (themeIndex >= 0 && themeIndex < 3) {
                backImage.setImageResource(backgroundImages[themeIndex]);
                headerLayout.setBackgroundResource(headerImages[themeIndex]);
            } else if (themeIndex == -1) {
                File wFile = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");
                if (wFile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(wFile.getAbsolutePath());
                    backImage.setImageDrawable(new BitmapDrawable(bm));
                    headerLayout.setBackgroundResource(headerImages[0]);
                }
            } else {
                backImage.setImageResource(backgroundImages[0]);
                headerLayout.setBackgroundResource(headerImages[0]);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up views, preferences, player-bar buttons, menus and the 100 ms poller. Song data
        // is not loaded here; that waits for the service connection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_songs);
        try {
            // The initial URI gives the poller a non-null value to compare against on its first
            // tick. The poller treats this same string as the case that reads art through
            // getFallbackAlbumId().
            currentUri = Uri.parse("one://one");
        } catch (Exception e) {
        }

        rootLayout = (LinearLayout) findViewById(R.id.root);
        backImage = (ImageView) findViewById(R.id.back_img);
        headerLayout = (LinearLayout) findViewById(R.id.header);

        inflater = LayoutInflater.from(this);
        // The song list is inflated on its own rather than found in the activity layout, and
        // FolderPagerAdapter hands it to the pager as its only page.
        songList = (ListView) inflater.inflate(R.layout.listview, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new PageTransformer());
        pagerAdapter = new FolderPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        //get preferences
        try {
            // Mode 0 is Context.MODE_PRIVATE. Theme and general settings live in two separate
            // preference files.
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            appPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            prefsEditor = appPrefs.edit();
            keepScreenOn = appPrefs.getBoolean("keepscreenon", false);
        } catch (Exception e) {
        }

        //setting keep screen on option
        try {
            // The keep-screen-on setting is read only here, so a change to it takes effect the
            // next time this screen is created.
            if (keepScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }

        prevButton = (ImageView) findViewById(R.id.prev);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        nextButton = (ImageView) findViewById(R.id.next);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        musicService.playPrevious();
                    }
                } catch (Exception e) {
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        // The flag and icon change at once for quick feedback; the poller corrects
                        // both if the service reports a different state.
                        if (playing) {
                            playing = false;
                            playPauseButton.setImageResource(R.drawable.playselector);
                            musicService.pause();
                        } else {
                            playing = true;
                            playPauseButton.setImageResource(R.drawable.pauseselector);
                            musicService.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (serviceBound) {
                        musicService.playNext();
                    }
                } catch (Exception e) {
                }
            }
        });

        // The overflow menu reaches sorting, the sleep timer, the equalizer, settings and about.
        dotsButton = (ImageView) findViewById(R.id.dots);
        dotsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                try {
                    PopupMenu popup = new PopupMenu(FolderSongs.this, b);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.popupmenu12, popup.getMenu());

                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.sortflsongs) {
                                    showSortDialog();
                                } else if (item.getItemId() == R.id.sleeptimer) {
                                    showSleepTimer();
                                } else if (item.getItemId() == R.id.equalizer) {
                                    try {
                                        // Equalizer type 2 opens the system audio effect panel.
                                        // resolveActivity guards it, so a device without such a
                                        // panel gets a toast instead of a failed launch. Other
                                        // types open the in-app Equalizer.
                                        if (musicService.getEqualizerType() == 2) {
                                            //Start the system audio Equalizer
                                            intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                            try {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            } catch (Exception ee) {
                                            }
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            //Start custom equalizer
                                            intent = new Intent(getApplicationContext(), Equalizer.class);
                                            try {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            } catch (Exception ee) {
                                            }
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                    }

                                } else if (item.getItemId() == R.id.settings) {
                                    try {
                                        intent = new Intent(getApplicationContext(), Settings.class);
                                        try {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        } catch (Exception ee) {
                                        }
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                } else if (item.getItemId() == R.id.about) {
                                    try {
                                        intent = new Intent(getApplicationContext(), About.class);
                                        try {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        } catch (Exception ee) {
                                        }
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

        headerText = (TextView) findViewById(R.id.headertxt);
        albumArtView = (ImageView) findViewById(R.id.albumart);
        songNameView = (TextView) findViewById(R.id.songname);
        artistNameView = (TextView) findViewById(R.id.artistname);
        folderTextView = (TextView) findViewById(R.id.folder_txt);

        //set font
        try {
            // A missing font asset throws here and leaves the default typeface on all four views.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            headerText.setTypeface(typeface);
            songNameView.setTypeface(typeface);
            artistNameView.setTypeface(typeface);
            folderTextView.setTypeface(typeface);
        } catch (Exception e) {
        }

        //song list long click listener
        songList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View mainView, int position, long id) {
                try {
                    PopupMenu popup = new PopupMenu(FolderSongs.this, mainView);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.popupmenu1, popup.getMenu());

                    popup.show();

                    final long songId = ((SongViewHolder) mainView.getTag()).songId;
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.play) {
                                    playSong(songId);
                                } else if (item.getItemId() == R.id.playnext) {
                                    playNext(songId);
                                } else if (item.getItemId() == R.id.addtofav) {
                                    addToFav(songId);
                                } else if (item.getItemId() == R.id.addtoplaylist) {
                                    showPlaylistMenu(songId, mainView);
                                } else if (item.getItemId() == R.id.setring) {
                                    setAsRingtone(songId);
                                } else if (item.getItemId() == R.id.share) {
                                    shareSong(songId);
                                } else if (item.getItemId() == R.id.details) {
                                    showDetails(songId);
                                } else if (item.getItemId() == R.id.delete) {
                                    deleteSong(songId);
                                }
                            } catch (Exception e) {
                            }

                            return false;
                        }
                    });
                } catch (Exception e) {
                }
                return false;
            }
        });

        //set timer to check song information in every 100 ms
        timer = new Timer();
        handler = new Handler();
        // The Timer runs on its own thread, so each tick posts to the main-thread Handler and all
        // view updates happen there. While unbound, every tick does nothing; that covers the time
        // between onStop and onDestroy, when the timer is still scheduled.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceBound) {
                            try {
                                // The icon is redrawn only when the service's state differs from
                                // the cached flag.
                                if (playing != musicService.isPlaying()) {
                                    playing = musicService.isPlaying();
                                    if (playing) {
                                        playPauseButton.setImageResource(R.drawable.pauseselector);
                                    } else {
                                        playPauseButton.setImageResource(R.drawable.playselector);
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                //change song info if new song is set
                                if (currentSongId != musicService.getCurrentSongId()
                                        || !currentUri.toString().equals(musicService.getCurrentUri().toString())) {
                                    // A track change counts when either the id or the URI differs,
                                    // so a different file played by URI under the same id still
                                    // refreshes the bar.
                                    artLoaded = false;
                                    currentSongId = musicService.getCurrentSongId();
                                    currentUri = musicService.getCurrentUri();
                                    // sameQueue is captured only on a track change, and playSong
                                    // and flsongclicked act on this cached value.
                                    sameQueue = musicService.isSameQueue();
                                    songNameView.setText(musicService.getSongName());
                                    artistNameView.setText(musicService.getArtistName());
                                    // There are three art sources. Content URIs use the MediaStore
                                    // album-art URI for getAlbumId(). File URIs use the picture
                                    // embedded in the file. Any other scheme shows the default
                                    // art, and the initial sentinel URI goes to the
                                    // getFallbackAlbumId() lookup instead.
                                    if (!currentUri.toString().equals("one://one")) {
                                        if (currentUri.getScheme().equals("content")) {
                                            //get and show album art
                                            Uri sArtworkUri = Uri
                                                    .parse("content://media/external/audio/albumart");
                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // inSampleSize 2 decodes at half width and half
                                            // height, a quarter of the pixels; for example,
                                            // 600×600 art becomes 300×300.
                                            options.inSampleSize = 2;
                                            Uri uri = ContentUris.withAppendedId(sArtworkUri, musicService.getAlbumId());
                                            InputStream in = null;
                                            try {
                                                in = res.openInputStream(uri);
                                                // A missing album-art entry either throws from
                                                // openInputStream or decodes to null, and both cases
                                                // end in the default drawable.
                                                albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                                in.close();
                                            } catch (Exception e) {
                                                albumBitmap = null;
                                            }
                                            if (albumBitmap == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArtView.setImageBitmap(albumBitmap);
                                            }
                                        } else if (currentUri.getScheme().equals("file")) {
                                            //get and show album art for embedded art songs
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            try {
                                                mmr.setDataSource(currentUri.getPath());
                                            } catch (Exception e) {
                                            }
                                            byte[] data;
                                            try {
                                                data = mmr.getEmbeddedPicture();
                                            } finally {
                                                mmr.release();
                                            }
                                            try {
                                                // With no embedded picture, data is null,
                                                // data.length throws, and the default art is shown.
                                                albumBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            } catch (Exception e) {
                                                albumBitmap = null;
                                            }
                                            if (albumBitmap == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArtView.setImageBitmap(albumBitmap);
                                            }
                                        } else {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        }
                                    } else {
                                        //get and show album art
                                        Uri sArtworkUri = Uri
                                                .parse("content://media/external/audio/albumart");
                                        ContentResolver res = getContentResolver();
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 2;
                                        Uri uri = ContentUris.withAppendedId(sArtworkUri, musicService.getFallbackAlbumId());
                                        InputStream in = null;
                                        try {
                                            in = res.openInputStream(uri);
                                            albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                            in.close();
                                        } catch (Exception e) {
                                            albumBitmap = null;
                                        }
                                        if (albumBitmap == null) {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        } else {
                                            albumArtView.setImageBitmap(albumBitmap);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then one every 100 ms until onDestroy cancels the timer.
        timer.schedule(progressTask, 0, 100);
    }

    //Start MainService when activity starts
    public void onStart() {
        // Starting the service as well as binding keeps it running after this screen unbinds. From
        // Android 8.0 on, it is started with startForegroundService.
        super.onStart();
        try {
            serviceIntent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            if (!serviceBound) {
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                // Recorded right away because onServiceConnected arrives later, and onStop may run
                // before it does.
                bindRequested = true;
            }
        } catch (Exception e) {
        }
    }

    //Activity will not be conected to service when activity stops
    public void onStop() {
        try {
            // Unbinding when a bind was only requested avoids leaving the connection registered if
            // the activity stops before onServiceConnected runs.
            if (serviceBound || bindRequested) {
                unbindService(serviceConnection);
                serviceBound = false;
                bindRequested = false;
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            //Cancel timer(stop updating song info to current view)
            timer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    //Removing transition when activity is closed
    public void onPause() {
        super.onPause();
        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        applyTheme();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handler for a row's menu button. The song id comes from the tag of the button's parent, so
     * the button must be a direct child of the row view that carries the SongViewHolder.
     */
    public void openMenu(View b) {
        try {
            PopupMenu popup = new PopupMenu(FolderSongs.this, b);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popupmenu1, popup.getMenu());

            popup.show();

            final long songId = ((SongViewHolder) ((View) b.getParent()).getTag()).songId;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.playnext) {
                            playNext(songId);
                        } else if (item.getItemId() == R.id.addtofav) {
                            addToFav(songId);
                        } else if (item.getItemId() == R.id.addtoplaylist) {
                            showPlaylistMenu(songId, b);
                        } else if (item.getItemId() == R.id.setring) {
                            setAsRingtone(songId);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(songId);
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
     * Asks the service to rescan the library, playlists and favorites, then rebuilds this list
     * from what getSongs returns.
     */
    public void refreshClicked(View view) {
        try {
            if (serviceBound) {
                musicService.refreshLibrary();
                musicService.refreshPlaylists();
                musicService.refreshFavorites();
            }
            refreshList();
        } catch (Exception e) {
        }
    }

    /**
     * Opens search, bringing an existing SearchActivity to the front instead of stacking a new
     * one.
     */
    public void searchClicked(View view) {
        try {
            intent = new Intent(getApplicationContext(), SearchActivity.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A single-page adapter whose page object is the view itself, which is why isViewFromObject
     * compares by identity.
     */
    public class FolderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The page is inserted at child index 0 and returned as the page's key object, which
            // destroyItem later removes from the pager.
            View v = getPageView(position);
            ((ViewPager) collection).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        public View getPageView(int i) {
            return FolderSongs.this.getPageView(i);
        }
    }
}
