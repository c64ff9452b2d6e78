/*
 * An Android screen that lists one artist's songs and runs a small player bar. It binds to
 * MainService, and all song data and playback go through that service. When the binding connects,
 * the activity reads the "artist" extra and calls reloadSongs. reloadSongs takes every song from
 * the service, keeps those whose artist matches, sorts them by the stored order and places them in
 * a ListView shown through a ViewPager. A Timer polls the service every 100 ms and posts to a
 * main-thread Handler to keep the play button, title, artist and album art current. Row menus pass
 * a song id to helpers that call the service or start system intents.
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
import android.support.v4.view.ViewPager;
import android.support.v4.view.o;
import android.support.v7.app.b;
import android.support.v7.app.c;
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

/**
 * Activity for a single artist's songs; almost every step is wrapped in its own try/catch that
 * swallows exceptions, so a failing step leaves the screen as it was rather than crashing.
 */
public class ArtistSongs extends c
{
    TextView headerText;
    LinearLayout rootLayout;
    ImageView backImage;
    LinearLayout headerLayout;
    ListView songList;
    SongListAdapter4 songAdapter;
    Bitmap albumBitmap;
    SharedPreferences themePrefs;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    Typeface typeface;
    LayoutInflater inflater;
    ViewPager viewPager;
    ArtistSongs.ArtistPagerAdapter pagerAdapter;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView albumArt;
    TextView songNameText;
    TextView artistNameText;
    ImageView moreButton;
    TextView artistText;
    MainService service;
    Intent serviceIntent;
    Intent intent;
    Uri currentUri;
    /**
     * Ids of artistSongs in display order, rebuilt by reloadSongs; this array is what gets handed
     * to the service as the playback queue.
     */
    long[] songIds;
    Timer timer;
    Handler handler;
    TimerTask updateTask;
    /**
     * All songs from the service, sorted by upper-cased title; showDetails searches this list, not
     * just the artist's songs.
     */
    ArrayList<Song> songs;
    /**
     * The subset of songs whose artist equals artistName exactly, in the current sort order; this
     * is the adapter's data.
     */
    ArrayList<Song> artistSongs;
    /**
     * True only between onServiceConnected and onServiceDisconnected/onStop; every service call is
     * guarded by it because service is unusable before then.
     */
    boolean bound = false;
    /**
     * Set when bindService is called, so onStop unbinds even if the connection callback never
     * arrived and bound is still false.
     */
    boolean bindRequested = false;
    /**
     * Local mirror of the service's play state; the play/pause click flips it at once and the
     * timer tick corrects it from service.isPlaying().
     */
    boolean playing = false;
    /**
     * Copied from the service whenever the current song changes; when true, picking the song that
     * is already current calls playSong again instead of only resuming.
     */
    boolean repeatOn = false;
    /**
     * Id last shown in the player bar; -1 never matches a real id, so the first timer tick after
     * binding always refreshes the bar.
     */
    long currentSongId = -1;
    int themeIndex = 0;
    /**
     * List scroll state saved at the start of reloadSongs and restored at its end, so replacing
     * the adapter keeps the user's position.
     */
    Parcelable listState = null;
    boolean artLoaded = false;
    int counter = 0;
    /**
     * Stays empty until the service connects and the "artist" extra is read; it also forms the
     * queue name, so it must be set before reloadSongs runs.
     */
    String artistName = "";
    /**
     * Indexed by themeIndex 0 to 2 in applyTheme; both arrays must stay the same length as the
     * range checked there.
     */
    int[] backgroundResIds = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int[] headerResIds = new int[]{R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};

    /**
     * Runs on the main thread when the bind completes; this is the point where the screen first
     * gets data.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try
            { 
				// Works when the service returns its LocalBinder from the same process; if the
				// cast fails, service stays null and later calls fail inside their own catch
				// blocks.
				MainService.LocalBinder binder = (MainService.LocalBinder) service;
                ArtistSongs.this.service = binder.getService();
            }
			catch(Exception e)
			{
			}
            
			try
			{
				// The artist is read here, not in onCreate, so that it is set right before the
				// first reloadSongs; a missing extra gives null and no songs match.
				artistName = getIntent().getStringExtra("artist");
			}
			catch(Exception e)
			{
			}
            
			// Because each onStart rebinds, this also reloads the list every time the screen
			// returns to the foreground.
			reloadSongs();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Called only when the service process is lost; the timer and click handlers then stop
            // touching the service.
            bound = false;
        }
    };

    /**
     * Pager adapter that always serves the same songList view; its a() reports 1, and each
     * position goes through getPageView.
     */
    public class ArtistPagerAdapter extends o
    {
        @Override
        public int a()
        {
            return 1;
        }

        @Override
        public Object a(ViewGroup collection, int position)
        {
            // Inserted at index 0 of the ViewPager and returned as the page key, so the comparison
            // below can match it by identity.
            View view = getPageView(position);
            ((ViewPager) collection).addView(view, 0);
            return view;
        }

        @Override
        public void a(ViewGroup collection, int position, Object view)
        {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean a(View view, Object object)
        {
            // Page keys are the views themselves, so reference equality is enough.
            return view == (View) object;
        }

        public View getPageView(int position)
        {
            return ArtistSongs.this.getPageView(position);
        }
    }

    /**
     * Both branches return songList, so every position yields the one list inflated in onCreate.
     */
    public View getPageView(int position)
    {
        View view;

        if (position == 0)
            view = songList;
        else
            view = songList;
        return view;
    }

    /**
     * Builds a details dialog for one song: tags from the Song object, size and path from the
     * file, and sample rate and channels from the first track's MediaFormat; the bitrate is
     * estimated from size and duration.
     */
    public void showDetails(long id)
    {
        try
        {
            boolean found = false;
            Song selectedSong = null;

            // Searches the full library, so any id the service knows works; an unknown id returns
            // below without showing anything.
            for (int i = 0; i < songs.size(); i++)
            {
                if (songs.get(i).getId() == id)
                {
                    selectedSong = songs.get(i);
                    found = true;
                    break;
                }
            }

            if (found == false)
                return;

            LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(ArtistSongs.this).inflate(R.layout.detailslayout, null);

            TextView nameText = (TextView) rootLayout.findViewById(R.id.name);
            TextView albumText = (TextView) rootLayout.findViewById(R.id.album);
            TextView artistText = (TextView) rootLayout.findViewById(R.id.artist);
            TextView durText = (TextView) rootLayout.findViewById(R.id.dur);
            TextView sampleRateText = (TextView) rootLayout.findViewById(R.id.samplerate);
            TextView chnlsText = (TextView) rootLayout.findViewById(R.id.chnls);
            TextView bitrateText = (TextView) rootLayout.findViewById(R.id.bitrate);
            TextView fileText = (TextView) rootLayout.findViewById(R.id.file);
            TextView dirText = (TextView) rootLayout.findViewById(R.id.dir);
            TextView sizeText = (TextView) rootLayout.findViewById(R.id.size);
            // Duration is stored in milliseconds; integer division drops the fraction, so 185,900
            // ms becomes 185 s.
            long duration = selectedSong.getDuration() / 1000;

            long minutes = duration / 60;
            long seconds = duration % 60;
            String secStr;

            // Seconds under 10 get a leading zero: 185 s gives 3 minutes and 5 seconds, shown as
            // "3:05".
            if (seconds < 10)
                secStr = Long.toString(minutes) + ":" + "0" + Long.toString(seconds);
            else
                secStr = Long.toString(minutes) + ":" + Long.toString(seconds);

            String tmpName = selectedSong.getTitle();
            String tmpAlbum = selectedSong.getAlbum();
            String tmpArtist = selectedSong.getArtist();
            nameText.setText(tmpName);
            albumText.setText(tmpAlbum);
            artistText.setText(tmpArtist);
            durText.setText(secStr);

            String filePath = selectedSong.getPath();
            File file = new File(filePath);
            long fileSize = (file.length());
            // whole tenths of a megabyte, shown with one decimal
            float fileSizeFormatted = (int) (fileSize / 104857) / 10.0f;
            // For example, 5,242,880 bytes gives 5242880 / 104857 = 50, then 50 / 10.0 = 5.0,
            // shown as "5.0 MB".
            String fileSizeStr = Float.toString(fileSizeFormatted) + " " + "MB";
            String fileName = file.getName();
            String dirName = file.getParent();
            fileText.setText(fileName);
            dirText.setText(dirName);
            sizeText.setText(fileSizeStr);
            MediaExtractor extractor = new MediaExtractor();

            try
            {
                // A path the extractor cannot open is ignored here; getTrackFormat below then
                // throws and format stays null.
                extractor.setDataSource(selectedSong.getPath());
            }
			catch(Exception e)
			{
			}

            MediaFormat format = null;
            try
            {
                // Only track 0 is read, so the sample rate and channel count describe the file's
                // first track.
                format = extractor.getTrackFormat(0);
            }
			catch(Exception e)
			{
			}
            finally
            {
                // Released in finally so the native extractor is freed even when reading the
                // format throws.
                extractor.release();
            }

            int sampleRateInt = 0;
            int chanelInt = 0;
            int bitrateInt = 0;

            try
            {
                // With a null format or a missing key, the call throws, the catch leaves 0, and
                // the dialog shows "0 Hz".
                sampleRateInt = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
			catch(Exception e)
			{
			}
            
			try
			{
				chanelInt = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			}
			catch(Exception e)
			{
			}
            
			try
			{
				// duration is in milliseconds, result in kbps
				bitrateInt = (int) ((fileSize * 8000) / (selectedSong.getDuration() * 1024));
			}
			catch(Exception e)
			{
			}
            
			String sampleRateStr = Integer.toString(sampleRateInt);
            // For example, 4,000,000 bytes over 250,000 ms gives 32,000,000,000 / 256,000,000 =
            // 125 kbps; a zero duration throws ArithmeticException, which is caught, so 0 is
            // shown.
            String bitrateStr = Integer.toString(bitrateInt);
            String chanelStr = Integer.toString(chanelInt);
            sampleRateText.setText(sampleRateStr + " " + "Hz");
            bitrateText.setText(bitrateStr + " " + "kbps");
            chnlsText.setText(chanelStr);

            b.a builder = new b.a(ArtistSongs.this);
            builder.a(getResources().getString(R.string.details));
            builder.b(rootLayout);
            builder.c();
        }
		catch(Exception e)
		{
		}

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Refresh button handler: asks the service to rescan, then rebuilds the list from the
     * service's new data.
     */
    public void refreshClicked(View view)
    {
        try
        {
            if (bound)
            {
                // The three refreshes run in this order before reloadSongs, so the reload reads
                // the updated song list.
                service.refreshSongs();
                service.refreshAlbums();
                service.refreshArtists();
            }

            // Runs even when unbound; then service is null, the fetch fails in its catch, and the
            // list is rebuilt from whatever songs already holds.
            reloadSongs();
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Player bar tap: opens the full player screen.
     */
    public void bottomClicked(View view)
    {
        try
        {
            intent = new Intent(getApplicationContext(), PlayerActivity.class);

            try
            {
                // REORDER_TO_FRONT brings an existing player activity forward instead of stacking
                // a new one, and NO_ANIMATION skips the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
			catch(Exception e)
			{
			}

            startActivity(intent);
		}

		catch(Exception e)
        { }
    }
    /**
     * Plays a song from this artist's list, first making sure the service's queue is this artist's
     * songs.
     */
    public void playSong(long id)
    {
        try
        {
            if (bound)
            {
                // load this artist's songs as the queue unless they already are
                if (!service.getQueueName().equals(artistName + " (" + getString(R.string.artist) + ")"))
                {
                    service.setQueue(songIds);
                    service.setQueueName(artistName + " (" + getString(R.string.artist) + ")");
                }

                // Tapping the song that is already current and not repeating only resumes it if
                // paused, so the track is not restarted.
                if (service.getCurrentSongId() == id && repeatOn == false)
                {
                    if (service.isPlaying() == false)
                        service.play();
                }
                else
                {
                    // A different song, or the current one with repeat on, goes to
                    // service.playSong.
                    service.playSong(id);
                }
            }
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Sets the song as the default ringtone through its MediaStore content URI and, if that fails,
     * sends the user to grant the write-settings permission.
     */
    public void setAsRingtone(long id)
    {
        boolean failed = false;

        try
        {
            // The URI is the external audio collection plus the song id, for example id 42
            // appended to that collection's URI.
            RingtoneManager.setActualDefaultRingtoneUri(ArtistSongs.this, RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
        }
		catch(Exception e)
		{
			failed = true;
		}

        // The success toast is skipped on failure because the exception jumps past it.
        if (failed == true)
        {
            try
            {
                // The write-settings permission screen exists from API 23 on; on older versions a
                // failure just does nothing more.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (!android.provider.Settings.System.canWrite(ArtistSongs.this))
                    {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG).show();
                        // Opens the system page where the user can allow this app to change
                        // settings; the user then has to choose "set as ringtone" again.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
                        startActivity(intent);
                    }
                }
            }
			catch(Exception e)
			{
			}

        }
    }

    public void shareSong(long id)
    {
        try
        {
            Uri toShareUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, toShareUri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_song)));
        }
		catch(Exception e)
		{
		}
    }

    /**
     * Asks the service to queue the song next; the toast shows even when unbound, in which case
     * nothing is queued.
     */
    public void playNext(long id)
    {
        try
        {
            if (bound)
                service.playNext(id);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), Toast.LENGTH_SHORT).show();
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Prompts for a name and creates a playlist holding this one song.
     */
    public void createPlaylist(final long id)
    {
        try
        {
            // The service takes a list of ids, so the single id is wrapped in a one-element list.
            final ArrayList<Long> ids = new ArrayList();
            ids.add(id);
            b.a builder = new b.a(ArtistSongs.this);
            final EditText input = new EditText(ArtistSongs.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            builder.a(getResources().getString(R.string.create_playlist));
            builder.b(input);
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String str = input.getText().toString();

                        // An empty name is ignored and the dialog just closes; the list is
                        // reloaded after creation.
                        if (bound && !str.equals(""))
                        {
                            service.createPlaylist(ids, str);
                            reloadSongs();
                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
            builder.c();
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Adds the song to the playlist at position which in the service's playlist list; which comes
     * from the menu item id set in showPlaylistMenu.
     */
    public void addToPlaylist(long id, int which)
    {
        try
        {
            {
                if (bound)
                {
                    // An index beyond the list throws, and the catch drops the call silently.
                    service.addToPlaylist(id, ((Playlist) service.getPlaylists().get(which)).getId());
                }
            }
        }
		catch(Exception e)
		{
		}
    }

    /**
     * Popup listing the playlists plus the "make playlist" entry from the menu resource.
     */
    public void showPlaylistMenu(final long songId, View v)
    {
        try
        {
            PopupMenu popup = new PopupMenu(ArtistSongs.this, v);
            MenuInflater inflater = getMenuInflater();
            // The inflated menu supplies the makeplaylist item; playlist entries are added to it
            // below.
            inflater.inflate(R.menu.popupmenu7, popup.getMenu());

            try
            {
                if (bound)
                {
                    // menu item ids are the playlist indexes
                    for (int i = 0; i < service.getPlaylists().size(); i++)
                        popup.getMenu().add(1, i, i + 1, getResources().getString(R.string.add_to) + " " + ((Playlist) service.getPlaylists().get(i)).getName());
                }
            }
			catch(Exception e)
			{
			}

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            // Any item other than makeplaylist is a playlist, and its id is the
                            // playlist index; for example the third playlist has id 2 and order 3.
                            if (item.getItemId() == R.id.makeplaylist)
                            {
                                createPlaylist(songId);
                            }
                            else
                                addToPlaylist(songId, item.getItemId());
                        }
						catch(Exception e)
						{
						}

                        return false;
                    }
                });
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Marks the song as a favourite through the service; it does nothing when unbound.
     */
    public void addToFav(long id)
    {
        try
        {
            if (bound)
                service.addToFav(id);
        }
		catch(Exception e)
		{
		}
    }

    /**
     * Asks for confirmation, then deletes through the service and reloads so the row disappears.
     */
    public void deleteSong(final long id)
    {
        try
        {
            b.a builder = new b.a(ArtistSongs.this);
            builder.a(getResources().getString(R.string.delete_song));
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // If the binding dropped while the dialog was open, OK only closes the
                        // dialog.
                        if (bound)
                        {
                            service.deleteSong(id);
                            reloadSongs();
                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
            builder.c();
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Row tap handler; the row's tag is a SongViewHolder whose songId names the tapped song. It
     * follows the same queue-then-play rules as playSong.
     */
    public void artistsongclicked(View v)
    {
        try
        {
            if (bound)
            {
                if (!service.getQueueName().equals(artistName + " (" + getString(R.string.artist) + ")"))
                {
                    service.setQueue(songIds);
                    service.setQueueName(artistName + " (" + getString(R.string.artist) + ")");
                }

                // Same test as in playSong: the current song without repeat is only resumed, and
                // anything else starts through playSong.
                if (service.getCurrentSongId() == ((SongViewHolder) v.getTag()).songId && repeatOn == false)
                {
                    if (service.isPlaying() == false)
                        service.play();
                }
                else
                    service.playSong(((SongViewHolder) v.getTag()).songId);
            }
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Stores the sort order in the service, so the choice lasts beyond this screen, then reloads
     * so reloadSongs reads it back and reorders.
     */
    public void setSortOrder(String order)
    {
        try
        {
            if (bound)
            {
                service.setArtistSortOrder(order);
                reloadSongs();
            }
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Shows a RadioGroup of sort choices with the current one checked; picking one applies it and
     * closes the dialog.
     */
    public void showSortDialog()
    {
        try
        {
            RadioGroup rootLayout = (RadioGroup) LayoutInflater.from(ArtistSongs.this).inflate(R.layout.sortartistsongs, null);
            b.a builder = new b.a(ArtistSongs.this);
            builder.a(getResources().getString(R.string.sort_songs));
            builder.b(rootLayout);
            final b dialog = builder.c();
            String sortOrder = "";

            try
            {
                // Unbound means service is null; the catch leaves sortOrder empty and no button is
                // pre-checked.
                sortOrder = service.getArtistSortOrder();
            }
			catch(Exception e)
			{
			}

            RadioButton rb1;
            RadioButton rb2;
            RadioButton rb3;
            
			try
            {
                // The radio children must stay in the order name, date, album to match these
                // indexes.
                if (sortOrder.equals("name"))
                {
					rb1 = (RadioButton) rootLayout.getChildAt(0);
                    rb1.setChecked(true);
                }
                else if (sortOrder.equals("date"))
                {
					rb2 = (RadioButton) rootLayout.getChildAt(1);
					rb2.setChecked(true);
                }
                else if (sortOrder.equals("album"))
                {
					rb3 = (RadioButton) rootLayout.getChildAt(2);
					rb3.setChecked(true);

                }

            }
			catch(Exception e)
			{
			}
            
			// The listener is attached after the pre-check, so marking the current choice does not
			// trigger setSortOrder.
			rootLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        try
                        {
                            if (checkedId == R.id.name)
                            {
                                setSortOrder("name");
                            }
                            else if (checkedId == R.id.date)
                            {
                                setSortOrder("date");
                            }
                            else if (checkedId == R.id.album)
                            {
                                setSortOrder("album");
                            }

                            // Closes the dialog after any change, including an id that matched
                            // none of the three.
                            dialog.cancel();
                        }
						catch(Exception e)
						{
						}

                    }
                });
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Rebuilds the artist's song list from the service in stages; each stage has its own catch, so
     * a failure in one lets later stages run on what earlier ones left.
     */
    public void reloadSongs()
    {
        try
        {
            // Saved before the adapter is replaced, and restored at the end.
            listState = songList.onSaveInstanceState();
        }
		catch(Exception e)
		{
		}

        try
        {
            songs = service.getSongs();
            // Title order, case-insensitive, is the base order; it stays when the sort order is
            // "name" or unknown.
            Collections.sort(songs, new Comparator<Song>()
                {
                    public int compare(Song a, Song b)
                    {
                        return a.getTitle().toUpperCase().compareTo(b.getTitle().toUpperCase());
                    }
                });
        }
		catch(Exception e)
		{
		}

        try
        {
            artistSongs = new ArrayList();
            
			for (int i = 0; i < songs.size(); i++)
            {
                // Exact, case-sensitive match against the artist name from the intent.
                if (songs.get(i).getArtist().equals(artistName))
                {
                    artistSongs.add(songs.get(i));
                }
            }

            String sortOrder = "";

            try
            {
                sortOrder = service.getArtistSortOrder();
            }
			catch(Exception e)
			{
			}

            // Collections.sort is stable, so the date and album sorts keep title order among songs
            // with equal keys.
            if (sortOrder.equals("date"))
            {
                Collections.sort(artistSongs, new Comparator<Song>()
                    {
                        public int compare(Song a, Song b)
                        {
                            // b minus a puts newer songs first: with a added at 200 and b at 100,
                            // the result is -100, so a comes before b.
                            return (int) (b.getDateAdded() - a.getDateAdded());
                        }
                    });
            }
            else if (sortOrder.equals("album"))
            {
                // Sorting by album keeps title order within each album, because the sort is
                // stable.
                Collections.sort(artistSongs, new Comparator<Song>()
                    {
                        public int compare(Song a, Song b)
                        {
                            return a.getAlbum().toUpperCase().compareTo(b.getAlbum().toUpperCase());
                        }
                    });
            }
        }
		catch(Exception e)
		{
		}

        try
        {
            // Rebuilt each time so the id order always matches the displayed order.
            songIds = new long[artistSongs.size()];

            for (int i = 0; i < artistSongs.size(); i++)
            {
                songIds[i] = artistSongs.get(i).getId();
            }

            // If this artist's queue is already playing, it is updated in place so deleted songs
            // or a new order take effect without switching queues.
            if (service.getQueueName().equals(artistName + " (" + getString(R.string.artist) + ")"))
                service.updateQueue(songIds);

        }
		catch(Exception e)
		{
		}

        try
        {
            // A new adapter replaces the old one instead of being notified of changes, which is
            // why the scroll state is saved and restored.
            songAdapter = new SongListAdapter4(this, artistSongs);
            songList.setAdapter(songAdapter);
        }
		catch(Exception e)
		{
		}

        try
        {
            String songTxt;
            int songCount = artistSongs.size();
            String songCountStr = Integer.toString(songCount);

            // Exactly 1 uses the singular string; 0 and 2 or more use the plural.
            if (songCount == 1)
            {
                songTxt = songCountStr + " " + getResources().getString(R.string.song);
            }
            else
            {
                songTxt = songCountStr + " " + getResources().getString(R.string.songs);
            }

            headerText.setText(artistName + " : " + songTxt);
        }
		catch(Exception e)
		{
		}

        try
        {
            // Restores the position saved at the start; a null state from a failed save is caught.
            songList.onRestoreInstanceState(listState);
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Handler for a row's menu button; the button sits inside the row, so the song id comes from
     * the parent view's SongViewHolder tag.
     */
    public void openMenu(View view)
    {
        try
        {
            PopupMenu popup = new PopupMenu(ArtistSongs.this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popupmenu1, popup.getMenu());
            popup.show();
            // Read after show(); if the parent has no SongViewHolder tag this throws, and the
            // catch leaves the menu open with no listener.
            final long songId = ((SongViewHolder) ((View) view.getParent()).getTag()).songId;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            if (item.getItemId() == R.id.play)
                            {
                                playSong(songId);
                            }
                            else if (item.getItemId() == R.id.playnext)
                            {
                                playNext(songId);
                            }
                            else if (item.getItemId() == R.id.addtofav)
                            {
                                addToFav(songId);
                            }
                            else if (item.getItemId() == R.id.addtoplaylist)
                            {
                                showPlaylistMenu(songId, view);
                            }
                            else if (item.getItemId() == R.id.setring)
                            {
                                setAsRingtone(songId);
                            }
                            else if (item.getItemId() == R.id.share)
                            {
                                shareSong(songId);
                            }
                            else if (item.getItemId() == R.id.details)
                            {
                                showDetails(songId);
                            }
                            else if (item.getItemId() == R.id.delete)
                            {
                                deleteSong(songId);
                            }
                        }
						catch(Exception e)
						{
						}

                        return false;
                    }
                });
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Opens the multi-select screen for this artist, passing the list's current scroll position.
     */
    public void openMultiSelect()
    {
        try
        {
            // The first visible index and that child's pixel offset together give the exact scroll
            // position; with an empty list getChildAt(0) is null and nothing opens.
            int index = songList.getFirstVisiblePosition();
            View v = songList.getChildAt(0);
            int top = v.getTop();

            intent = new Intent(getApplicationContext(), MultiSelect.class);

            try
            {
                // The "intentextra" and "artist" extras tell the multi-select screen which list to
                // show; the keys must match what that screen reads.
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("intentextra", "artist");
                intent.putExtra("artist", artistName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
			catch(Exception e)
			{
			}

            startActivity(intent);
			}

		catch(Exception e)
        { }
    }

    public void multiClicked(View view)
    {
        openMultiSelect();
    }

    /**
     * Finishes this activity, which triggers onStop and so unbinds.
     */
    public void backClicked(View view)
    {
        finish();
    }

    /**
     * Opens the search screen, bringing an existing instance to the front.
     */
    public void searchClicked(View view)
    {
        try
        {
            intent = new Intent(getApplicationContext(), SearchActivity.class);

            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
			catch(Exception e)
			{
			}

            startActivity(intent);
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Read once in onCreate from the "keepscreenon" setting; a change made elsewhere applies only
     * when this activity is created again.
     */
    boolean keepScreenOn;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_songs);

        try
        {
            // Starting value that the timer compares against the service's URI; it is also the
            // value that selects the album-id branch of the artwork code.
            currentUri = Uri.parse("one://one");
        }
		catch(Exception e)
		{
		}

        rootLayout = (LinearLayout) findViewById(R.id.root);
        backImage = (ImageView) findViewById(R.id.back_img);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent; it becomes visible only when the pager adapter adds it as a
        // page.
        songList = (ListView) inflater.inflate(R.layout.listview, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.a(true, new PageTransformer());
        pagerAdapter = new ArtistPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        try
        {
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", Context.MODE_PRIVATE);
            settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
            settingsEditor = settingsPrefs.edit();
            // Defaults to false when the setting was never saved.
            keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);
        }
		catch(Exception e)
		{
		}

        try
        {
            if (keepScreenOn)
            {
                // Keeps the display awake only while this window is visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
		catch(Exception e)
		{
		}

        prevButton = (ImageView) findViewById(R.id.prev);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        nextButton = (ImageView) findViewById(R.id.next);
        prevButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        if (bound)
                            service.previous();
                    }
					catch(Exception e)
					{
					}

                }
            });
        playPauseButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        if (bound)
                        {
                            // The icon and flag change before the service call so the button
                            // reacts at once; the next timer tick reconciles them with the
                            // service.
                            if (playing)
                            {
                                playing = false;
                                playPauseButton.setImageResource(R.drawable.playselector);
                                service.pause();
                            }
                            else
                            {
                                playing = true;
                                playPauseButton.setImageResource(R.drawable.pauseselector);
                                service.play();
                            }
                        }
                    }
					catch(Exception e)
					{
					}

                }
            });
        nextButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        if (bound)
                            service.next();
                    }
					catch(Exception e)
					{
					}

                }
            });
        moreButton = (ImageView) findViewById(R.id.dots);
        moreButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        PopupMenu popup = new PopupMenu(ArtistSongs.this, view);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.popupmenu12, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                            {
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    try
                                    {
                                        // Overflow menu: sort, sleep timer, equalizer, settings
                                        // and about.
                                        if (item.getItemId() == R.id.sortflsongs)
                                        {
                                            showSortDialog();
                                        }
                                        else if (item.getItemId() == R.id.sleeptimer)
                                        {
                                            showSleepTimer();
                                        }
                                        else if (item.getItemId() == R.id.equalizer)
                                        {
                                            try
                                            {
                                                // mode 2 uses the system equalizer
                                                if (service.getEqualizerMode() == 2)
                                                {
                                                    intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                                    try
                                                    {
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    }
													catch(Exception e)
													{
													}

                                                    // Starts the system effect panel only if some
                                                    // activity can handle it; otherwise a toast reports
                                                    // that no system equalizer was found.
                                                    if (intent.resolveActivity(getPackageManager()) != null)
                                                    {
                                                        startActivity(intent);
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else
                                                {
                                                    intent = new Intent(getApplicationContext(), Equalizer.class);

                                                    try
                                                    {
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    }
													catch(Exception e)
													{
													}

                                                    startActivity(intent);
                                                }
                                            }
											catch(Exception e)
											{
											}

                                        }
                                        else if (item.getItemId() == R.id.settings)
                                        {
                                            try
                                            {
                                                intent = new Intent(getApplicationContext(), Settings.class);

                                                try
                                                {
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                }
												catch(Exception e)
												{
												}

                                                startActivity(intent);
                                            }
											catch(Exception e)
											{
											}

                                        }
                                        else if (item.getItemId() == R.id.about)
                                        {
                                            try
                                            {
                                                intent = new Intent(getApplicationContext(), About.class);

                                                try
                                                {
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                }
												catch(Exception e)
												{
												}

                                                startActivity(intent);
                                            }
											catch(Exception e)
											{
											}

                                        }
                                    }
									catch(Exception e)
									{
									}

                                    return false;
                                }
                            });
                    }
					catch(Exception e)
					{
					}

                }
            });
        headerText = (TextView) findViewById(R.id.headertxt);
        albumArt = (ImageView) findViewById(R.id.albumart);
        songNameText = (TextView) findViewById(R.id.songname);
        artistNameText = (TextView) findViewById(R.id.artistname);
        artistText = (TextView) findViewById(R.id.artist_txt);

        try
        {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            headerText.setTypeface(typeface);
            songNameText.setTypeface(typeface);
            artistNameText.setTypeface(typeface);
            artistText.setTypeface(typeface);
        }
		catch(Exception e)
		{
		}

        // Long press shows the same song menu as the row's menu button, with the song id taken
        // from the row's tag.
        songList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId)
                {
                    try
                    {
                        PopupMenu popup = new PopupMenu(ArtistSongs.this, v);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.popupmenu1, popup.getMenu());
                        popup.show();
                        // Captured as finals so the menu listener can use them after this method
                        // returns; fview anchors the playlist popup.
                        final long songId = ((SongViewHolder) v.getTag()).songId;
                        final View fview = v;
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                            {
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    try
                                    {
                                        if (item.getItemId() == R.id.play)
                                        {
                                            playSong(songId);
                                        }
                                        else if (item.getItemId() == R.id.playnext)
                                        {
                                            playNext(songId);
                                        }
                                        else if (item.getItemId() == R.id.addtofav)
                                        {
                                            addToFav(songId);
                                        }
                                        else if (item.getItemId() == R.id.addtoplaylist)
                                        {
                                            showPlaylistMenu(songId, fview);
                                        }
                                        else if (item.getItemId() == R.id.setring)
                                        {
                                            setAsRingtone(songId);
                                        }
                                        else if (item.getItemId() == R.id.share)
                                        {
                                            shareSong(songId);
                                        }
                                        else if (item.getItemId() == R.id.details)
                                        {
                                            showDetails(songId);
                                        }
                                        else if (item.getItemId() == R.id.delete)
                                        {
                                            deleteSong(songId);
                                        }
                                    }
									catch(Exception e)
									{
									}

                                    // Returning false from both listeners leaves the events
                                    // unconsumed; the long-click return value is false too.
                                    return false;
                                }
                            });
                    }
					catch(Exception e)
					{
					}

                    return false;
                }
            });
        // The Timer runs on its own thread and the Handler is made on the main thread, so each
        // tick posts its UI work back to the main thread.
        timer = new Timer();
        handler = new Handler();
        // polls the service every 100 ms to keep the player bar in sync
        updateTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Views may only be touched on the main thread, so all of the tick's work runs
                // inside this posted Runnable.
                handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bound)
                            {
                                try
                                {
                                    // Only a change redraws the icon, so a steady state does no
                                    // view work.
                                    if (playing != service.isPlaying())
                                    {
                                        playing = service.isPlaying();

                                        if (playing)
                                            playPauseButton.setImageResource(R.drawable.pauseselector);
                                        else
                                            playPauseButton.setImageResource(R.drawable.playselector);
                                    }
                                }
								catch(Exception e)
								{
								}

                                try
                                {
                                    // A change of song id or URI counts as a new track; comparing
                                    // URIs as strings also catches a new source that has the same
                                    // id.
                                    if (currentSongId != service.getCurrentSongId()
                                            || !currentUri.toString().equals(service.getCurrentUri().toString()))
                                    {
                                        artLoaded = false;
                                        currentSongId = service.getCurrentSongId();
                                        currentUri = service.getCurrentUri();
                                        repeatOn = service.isRepeatOn();

                                        songNameText.setText(service.getCurrentSongName());
                                        artistNameText.setText(service.getCurrentArtistName());

                                        if (!currentUri.toString().equals("one://one"))
                                        {
                                            if (currentUri.getScheme().equals("content"))
                                            {
                                                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                                ContentResolver res = getContentResolver();
                                                BitmapFactory.Options options1 = new BitmapFactory.Options();
                                                // A sample size of 2 decodes at half width and
                                                // height, a quarter of the pixels, which is enough
                                                // for the small thumbnail.
                                                options1.inSampleSize = 2;

                                                Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getUriAlbumId());

                                                try
                                                {
                                                    InputStream in = res.openInputStream(uri);
                                                    albumBitmap = BitmapFactory.decodeStream(in, null, options1);
                                                    in.close();
                                                }
												catch(Exception e)
												{
                                                    albumBitmap = null;
                                                }

                                                if (albumBitmap == null)
                                                    albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                                else
                                                    albumArt.setImageBitmap(albumBitmap);
                                            }
                                            else if (currentUri.getScheme().equals("file"))
                                            {
                                                BitmapFactory.Options options1 = new BitmapFactory.Options();
                                                options1.inSampleSize = 2;

                                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                                try
                                                {
                                                    // A path that cannot be opened is ignored;
                                                    // getEmbeddedPicture then returns nothing usable and
                                                    // the placeholder is shown.
                                                    mmr.setDataSource(currentUri.getPath());
                                                }
												catch(Exception e)
												{
												}

                                                byte[] art;
                                                try
                                                {
                                                    art = mmr.getEmbeddedPicture();
                                                }
                                                finally
                                                {
                                                    // Released in finally so the native retriever is
                                                    // freed even if reading the picture throws.
                                                    mmr.release();
                                                }

                                                try
                                                {
                                                    // With no embedded picture, art is null, art.length
                                                    // throws, and the catch leads to the placeholder.
                                                    albumBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, options1);
                                                }
												catch(Exception e)
												{
                                                    albumBitmap = null;
                                                }

                                                if (albumBitmap == null)
                                                    albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                                else
                                                    albumArt.setImageBitmap(albumBitmap);
                                            }
                                            else
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));

                                        }
                                        else
                                        {
                                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options options1 = new BitmapFactory.Options();
                                            options1.inSampleSize = 2;

                                            // Same lookup as the content branch but keyed by
                                            // getCurrentAlbumId; a missing entry makes
                                            // openInputStream throw and shows the placeholder.
                                            Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getCurrentAlbumId());

                                            try
                                            {
                                                InputStream in = res.openInputStream(uri);
                                                albumBitmap = BitmapFactory.decodeStream(in, null, options1);
                                                in.close();
                                            }
											catch(Exception e)
											{
                                                albumBitmap = null;
                                            }

                                            if (albumBitmap == null)
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            else
                                                albumArt.setImageBitmap(albumBitmap);
                                        }
                                    }
                                }
								catch(Exception e)
								{
								}

                            }
                        }
                    });
            }
        };

        // First run immediately, then every 100 ms until onDestroy cancels the timer.
        timer.schedule(updateTask, 0, 100);
    }
	@Override
    public void onDestroy()
    {
        try
        {
            // Cancelling stops later ticks so none post work for a destroyed activity.
            timer.cancel();
        }
		catch(Exception e)
		{
		}

        super.onDestroy();
    }
	@Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Zero for both animations removes the transition when this screen is left.
            overridePendingTransition(0, 0);
        }
		catch(Exception e)
		{
		}
	}

	@Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

	@Override
    public void onResume()
    {
        // Applied on every resume so a theme changed on another screen shows when the user
        // returns.
        applyTheme();
        super.onResume();
    }

	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

	@Override
    public void onStart()
    {
        // The service is started and bound here and unbound in onStop, so the binding exists only
        // while the activity is visible.
        super.onStart();

        try
        {
            serviceIntent = new Intent(this, MainService.class);

            // From API 26 on, a service started from the app must be a foreground service, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(serviceIntent);
            else
                startService(serviceIntent);

            // Skips a second bind if the connection is still active; BIND_AUTO_CREATE creates the
            // service if needed.
            if (!bound)
            {
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                bindRequested = true;
            }

        }
		catch(Exception e)
		{
		}

    }

	@Override
    public void onStop()
    {
        try
        {
            // Unbinds if either a connection exists or a bind was requested, then clears both
            // flags so the next onStart binds again.
            if (bound || bindRequested)
            {
                unbindService(serviceConnection);
                bound = false;
                bindRequested = false;
            }
        }
		catch(Exception e)
		{
		}

        super.onStop();
    }

    /**
     * Sets the background image and header from the "theme" preference.
     */
    public void applyTheme()
    {
        try
        {
            themeIndex = themePrefs.getInt("theme", 0);

            // Values 0 to 2 pick a built-in background and header; -1 loads a custom image; any
            // other value falls back to theme 0.
            if (themeIndex >= 0 && themeIndex < 3)
            {
                backImage.setImageResource(backgroundResIds[themeIndex]);
                headerLayout.setBackgroundResource(headerResIds[themeIndex]);
            }
            else if (themeIndex == -1)
            {
                // -1 selects the custom wallpaper image
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");

                // If the custom file is missing, the views keep whatever they showed before.
                if (f.exists())
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    backImage.setImageDrawable(new BitmapDrawable(bitmap));
                    headerLayout.setBackgroundResource(headerResIds[0]);
                }
            }
            else
            {
                backImage.setImageResource(backgroundResIds[0]);
                headerLayout.setBackgroundResource(headerResIds[0]);
            }
        }
		catch(Exception e)
		{
		}

    }

    /**
     * Asks for a sleep time in whole minutes, 1 to 600, and passes it to the service in
     * milliseconds.
     */
    public void showSleepTimerInput()
    {
        try
        {
            final EditText input = new EditText(ArtistSongs.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);

            try
            {
                // A numeric keyboard limits input to digits, but the value is still parsed and
                // range-checked below.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
			catch(Exception e)
			{
			}

            b.a builder = new b.a(ArtistSongs.this);
            builder.a(getResources().getString(R.string.sleep_timer_2));
            builder.b(input);
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        long inputLong = 0;

                        try
                        {
                            String str = input.getText().toString();
                            inputLong = Long.parseLong(str);

                            // An out-of-range value only shows a toast; the check below then skips
                            // setting the timer.
                            if (inputLong < 1 || inputLong > 600)
                            {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();
                            }
                        }
						catch(Exception e)
						{
						}

                        // Empty or unparsable input leaves inputLong at 0, so nothing is set.
                        if (inputLong > 0 && inputLong <= 600 && bound)
                        {
                            // Minutes become milliseconds: 30 minutes gives 30 × 60000 = 1,800,000
                            // ms.
                            service.setSleepTimer(inputLong * 60000);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.music_will_stop_after) + " " + Long.toString(inputLong) + " " + getResources().getString(R.string.minutes),
                                    Toast.LENGTH_SHORT).show();
                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
            builder.c();
        }
		catch(Exception e)
		{
		}

    }

    /**
     * If a timer is running, offers to cancel it first; otherwise goes straight to the input
     * dialog. It does nothing when unbound.
     */
    public void showSleepTimer()
    {
        try
        {
            if (bound)
            {
                if (!(service.getSleepTimerRemaining() == 0))
                {
                    b.a builder = new b.a(ArtistSongs.this);
                    builder.a(getResources().getString(R.string.timer_already_set));
                    // Remaining milliseconds are divided down to whole minutes: 90,000 ms shows as
                    // 1 minute.
                    builder.b(getResources().getString(R.string.timer_is_running_for) + " " + Long.toString(service.getSleepTimerRemaining() / 60000) + " " + getResources().getString(R.string.minutes) + ", " + getResources().getString(R.string.do_you_want_to_cancel_timer));
                    builder.a(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Setting 0 clears the running timer, so the input dialog that
                                // follows starts a new one.
                                service.setSleepTimer(0);
                                showSleepTimerInput();
                                dialog.cancel();
                            }
                        });
                    builder.b(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                    builder.c();
                }
                else
                {
                    showSleepTimerInput();
                }
            }
        }
		catch(Exception e)
		{
		}

    }
}
