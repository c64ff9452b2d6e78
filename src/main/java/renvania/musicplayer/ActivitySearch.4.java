package renvania.musicplayer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import app.ui.BaseActivity;

import app.model.Album;
import app.model.PlaylistListener;
import app.model.Song;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search screen whose pager pages are songs (0), albums (1) and artists (2), as
 * listOptionsButtonClicked shows. Most actions wrap their body in a catch that discards the
 * exception, so a failure leaves the screen as it was and shows no message.
 */
public class ActivitySearch extends BaseActivity implements PlaylistListener {

    Intent launchIntent;
    ImageView backImageView;
    ImageView headerImageView;
    TextView textViewNowPlaying;
    float touchStartX;
    AlertDialog loadingDialog;
    AlertDialog menuDialog;
    float touchStartY;
    AlertDialog optionsDialog;
    Timer pollTimer;
    Handler pollHandler;
    ArrayList songItems;
    TimerTask pollTask;
    ArrayList albumItems;
    ImageView playerImageView;
    ArrayList artistItems;
    SeekBar progressBar;
    ListView songsListView;
    Timer progressTimer;
    ListView albumsListView;
    Handler progressHandler;
    ListView artistsListView;
    TimerTask progressTask;
    GridView songGridView;
    GridView albumsGridView;
    GridView albumGrid;
    GridView artistGridView;
    ViewPager viewPager;
    MainService mainService;
    int backgroundIndex = 0;
    int youWantToFinish = 0;
    String searchQuery = "";
    int[] backgroundIds;

    public void restoreScrollPosition() {
        try {
            // The saved position travels in the launch intent: tmp1 is the first visible item and
            // tmp2 its pixel offset from the top. -1 marks a missing value, and nothing is
            // restored unless both numbers and intent_extra are present.
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String intent_extra = getIntent().getStringExtra("intent_extra");
            // The extras are removed once read, so a later call cannot restore the same position
            // again. tmp5 is cleared along with them even though its value is not used here.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            //restore the scroll position
            if (tmp1 != -1 && tmp2 != -1 && intent_extra != null) {
                // Any intent_extra other than the two album and artist names falls through to the
                // songs views.
                if (intent_extra.equals("multiselect_search_albums")) {
                    //current view is albums:
                    if (mainService.getAlbumsViewMode() == 5) {
                        albumsGridView.setSelection(tmp1);
                    } else if (mainService.getAlbumsViewMode() == 4) {
                        albumGrid.setSelection(tmp1);
                    } else {
                        albumsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                } else if (intent_extra.equals("multiselect_search_artists")) {
                    //current view is artists:
                    if (mainService.getArtistsViewMode() == 4) {
                        artistGridView.setSelection(tmp1);
                    } else {
                        artistsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                } else {
                    //current view is songs:
                    if (mainService.getSongsViewMode() == 4) {
                        songGridView.setSelection(tmp1);
                    } else {
                        songsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * A failed delete is dropped without any message.
     */
    public void deleteTrack(long mlong) {
        try {
            deleteSong(mlong);
        } catch (Exception e) {}
    }

    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // backgroundIndex must be a valid index into backgroundIds. If it is not, the
            // exception stops only this step, and the bar colours already set stay in place.
            window.setBackgroundDrawableResource(backgroundIds[backgroundIndex]);
        } catch (Exception e) {}
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        loadLibrary();
        dismissLoadingDialog();
    }

    public void editTags(final long mLong) {
        try {openEditTagsActivity(mLong);} catch (Exception e) {}
    }

    public void updateTabColors() {
        try {
            TextView textView1 = findViewById(R.id.tab_item_1), textView2 = findViewById(R.id.tab_item_2), textView3 = findViewById(R.id.tab_item_3);
            // Pages 0, 1 and 2 highlight tab_item_1, 2 and 3. The selected tab gets the selected
            // text colour and z_view_bk21, and the other two get the plain colour and z_view_bk22.
            // Any other page index leaves the tabs unchanged.
            if (viewPager.getCurrentItem() == 0)
            {
                textView1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView1.setBackgroundResource(R.drawable.z_view_bk21);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 1)
            {
                textView2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView2.setBackgroundResource(R.drawable.z_view_bk21);
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 2)
            {
                textView3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView3.setBackgroundResource(R.drawable.z_view_bk21);
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onLoopChanged(boolean loop) {
        updatePlayerBarVisibility();
    }

    /**
     * The name is trimmed before use, so a name of only spaces counts as empty and shows a toast
     * instead. The dialog closes in both cases. listOfMLongs is kept by reference until OK is
     * pressed.
     */
    public void showCreatePlaylistDialog(final ArrayList listOfMLongs) {
        try {
            LinearLayout mainView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) mainView.findViewById(R.id.edit_text);
            AlertDialog.Builder a = new AlertDialog.Builder(this);
            a.n(mainView);
            a.k(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String inputPlaylistName = editText.getText().toString().trim();
                    if (!inputPlaylistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(listOfMLongs, inputPlaylistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialogInterface.cancel();
                }
            });
            a.h(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            a.o();
        } catch (Exception e) {}
    }

    public void shareTracks(ArrayList listOfMLongs) {
        try {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (int index2 = 0; index2 < listOfMLongs.size(); index2++) {
                // Each element is unboxed as a Long. A list holding any other type throws at this
                // cast, the catch drops it, and no share is started.
                long index = (long) listOfMLongs.get(index2);
                Uri trackUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        index);
                uriList.add(trackUri);
            }
            // One content URI per media id goes in EXTRA_STREAM. An empty list still opens the
            // chooser, with no streams attached.
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("audio/*");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {}
    }

    public void createPlaylistForTrack(long mlong) {
        try {
            // The single id is wrapped in a list so it uses the same createPlaylistWithSongs path
            // as a multi-track selection.
            final ArrayList listOfMLongs = new ArrayList();
            listOfMLongs.add(mlong);
            LinearLayout mainView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) mainView.findViewById(R.id.edit_text);
            AlertDialog.Builder a = new AlertDialog.Builder(this);
            a.n(mainView);
            a.k(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String inputPlaylistName = editText.getText().toString().trim();
                    if (!inputPlaylistName.isEmpty()) {
                        // create the new playlist with only the current track.
                        mainService.createPlaylistWithSongs(listOfMLongs, inputPlaylistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialogInterface.cancel();
                }
            });
            a.h(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            a.o();
        } catch (Exception e) {}
    }

    /**
     * The media id becomes a content URI under the external audio collection, which is what the
     * receiving app opens.
     */
    public void shareTrack(long mLong) {
        try {
            Uri trackUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mLong);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, trackUri);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {}
    }

    public void listOptionsButtonClicked(View view) {
        try {
            // When the current page's list is empty, a toast is shown and no settings screen
            // opens.
            if (getListSize(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {}
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                openSearchSongsSettings();
            } else if (viewPager.getCurrentItem() == 1) {
                openSearchAlbumsSettings();
            } else if (viewPager.getCurrentItem() == 2) {
                openSearchArtistsSettings();
            }
        } catch (Exception e) {}
    }

    public void lyricsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {}
    }

    public void openEditTagsActivity(long mLong) {
        try {
            Intent intent2 = new Intent(this, ActivityEditTags.class);
            intent2.putExtra("sent_song_id", mLong);
            try {
                // If ActivityEditTags is already in the task it is brought to the front instead of
                // starting a second copy. The new song id then reaches it as a new intent.
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent2);
        } catch (Exception e) {}
    }

    public void showTrackDetails(long mLong) {
        Song s;
        try {
            // Nothing is shown when no song has this id.
            s = mainService.findSongById(mLong);
            if (s != null) {
                final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView name = view.findViewById(R.id.name);
                TextView album = view.findViewById(R.id.album);
                TextView artist = view.findViewById(R.id.artist);
                TextView composer = view.findViewById(R.id.composer);
                TextView album_artist = view.findViewById(R.id.album_artist);
                TextView genre = view.findViewById(R.id.genre);
                TextView year = view.findViewById(R.id.year);
                TextView track_number = view.findViewById(R.id.track_number);
                TextView dur = view.findViewById(R.id.dur);
                TextView file_path = view.findViewById(R.id.file_path);
                TextView size = view.findViewById(R.id.size);
                TextView bitrate = view.findViewById(R.id.bitrate);
                TextView sample_rate = view.findViewById(R.id.sample_rate);
                TextView channels_count = view.findViewById(R.id.channels_count);
                name.setText(s.getTitle());
                album.setText(s.getAlbum());
                artist.setText(s.getArtistNames());
                composer.setText(s.getComposer());
                album_artist.setText(s.getAlbumArtist());
                genre.setText(s.getGenre());
                // A year, track number or duration of 0 is shown as unknown instead of the number.
                year.setText(String.format(Locale.getDefault(), "%s", s.getYear() == 0 ? getString(R.string.unknown) : Integer.toString(s.getYear())));
                track_number.setText(String.format(Locale.getDefault(), "%s", s.getTrackNumber() == 0 ? getString(R.string.unknown) : Integer.toString(s.getTrackNumber())));
                dur.setText(String.format(Locale.getDefault(), "%s", s.getDuration() == 0 ? getString(R.string.unknown) : s.getDurationText()));
                file_path.setText(s.getFilePath());
                File file = new File(s.getFilePath());
                // Size is in units of 1048576 bytes: 5242880 bytes shows 5.0. A file that cannot
                // be found has length 0 and shows 0.
                float size_MB = ((float) file.length() / (1024 * 1024));
                size.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), size_MB));
                //set other details
                MediaExtractor mext;
                int bitrate_i = 0, sample_rate_i = 0, channels_count_i = 0;
                try {
                    mext = new MediaExtractor();
                    mext.setDataSource(s.getFilePath());
                    // Only the format of track 0 is read. All three keys are fetched before any
                    // text is set, so a missing key sends every field to unknown rather than
                    // filling some of them.
                    MediaFormat mf = mext.getTrackFormat(0);

                    bitrate_i = mf.getInteger(MediaFormat.KEY_BIT_RATE);
                    sample_rate_i = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels_count_i = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Bit rate is in bits per second and is cut to whole kbps by integer division:
                    // 320000 shows 320, and 128500 shows 128.
                    bitrate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate_i / 1000));
                    sample_rate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sample_rate_i));
                    channels_count.setText(String.format(Locale.getDefault(), "%d", channels_count_i));
                } catch (Exception e) {
                    bitrate.setText(getString(R.string.unknown));
                    sample_rate.setText(getString(R.string.unknown));
                    channels_count.setText(getString(R.string.unknown));
                }
                AlertDialog.Builder aa = new AlertDialog.Builder(this);
                aa.n(view);
                aa.o();
            }
        } catch (Exception e) {}
    }

    public void menuButtonClicked(View v) {
        try {
            // Every item runs its action and then cancels menuDialog. The listeners read the field
            // at click time, and it is assigned below once the dialog is built, so it is set
            // before any click arrives.
            final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_search, null);
            View childView = view.findViewById(R.id.sort);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.view_as);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.list_options);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.refresh);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.equalizer);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.queue);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.settings);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.quit);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.n(view);
            menuDialog = ab.o();
        } catch (Exception e) {}
    }

    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu pop = new PopupMenu(this, view);
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_search, pop.getMenu());
            // The listener is attached after show(). Item clicks arrive later on the UI thread, so
            // none are missed.
            pop.show();
            pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {}
                    // Returns true for every item, including ids not matched above, so the click
                    // is always treated as consumed.
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onSortChanged(String playlistFormat) {
        handleAction(playlistFormat);
    }

    /**
     * Returns the first match in albumItems order, or null when none match. albumName, and
     * artistName when grouping by artist, must be non-null because equals is called on them
     * outside any catch.
     */
    public Album findMatchingItem(String albumName, String artistName) {
        // match on the artist too when albums are grouped by artist
        if (mainService.groupAlbumsByArtist()) {
            // When albums are grouped by artist, two albums can share a name, so the artist must
            // match too.
            for (int i = 0; i < albumItems.size(); i++) {
                if (albumName.equals(((Album) albumItems.get(i)).getName()) && artistName.equals(((Album) albumItems.get(i)).getArtist())) {
                    return (Album) albumItems.get(i);
                }
            }
        } else {
            for (int i = 0; i < albumItems.size(); i++) {
                if (albumName.equals(((Album) albumItems.get(i)).getName())) {
                    return (Album) albumItems.get(i);
                }
            }
        }
        return null;
    }

    public void showLoadingDialog() {
        try {
            LinearLayout layout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.n(layout2);
            builder2.d(false);
            // The reference is kept so the dialog can be closed later. Each call replaces it, so
            // an earlier dialog can no longer be reached through this field.
            loadingDialog = builder2.o();
        } catch (Exception e) {}
    }

}
