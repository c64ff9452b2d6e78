package renvania.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search screen that shows artist and album results with context menus acting on their tracks; it
 * is notified through PlaylistListener while registered with the service.
 */
public class ActivitySearch extends BaseActivity implements PlaylistListener {

    LinearLayout playlistsTab;
    Intent playIntent;
    SearchView searchView;
    float initialDayStartTime;
    Timer searchTimer;
    AlertDialog albumMenuDialog;
    AlertDialog artistMenuDialog2;
    TimerTask searchTask;
    Timer previewTimer;
    AlertDialog addToPlaylistDialog;
    TimerTask previewTask;
    Handler progressHandler;
    SeekBar progressBar;
    GridView artistGridView;
    ArtistListAdapter albumAdapter2;
    LayoutInflater inflater;
    SearchPagerAdapter pagerAdapter;
    MainService mainService;
    boolean isServiceBound = false;
    boolean isPrefsBound = false;
    int pendingTab = 0;
    boolean hasPendingSearch = false;
    boolean searchExpanded = false;
    int currentTab = 0;
    int lastSelectedIndex = 0;
    ServiceConnection mainConnection;
    ServiceConnection prefsConnection;

    @Override
    public void onDestroy() {
        // Service listener and bindings are released only while isServiceBound is true; the
        // listener is removed before the unbind, while mainService is still usable.
        try {
            if (isServiceBound) {
                mainService.removeListener(this);
                unbindService(mainConnection);
                isServiceBound = false;
                // The prefs connection is released under the same flag as the main one.
                unbindService(prefsConnection);
                isPrefsBound = false;
            }
        } catch (Exception e) {
        }
        // A null timer or a failed cancel is swallowed; a failure on the first cancel skips the
        // second, but super.onDestroy still runs.
        try {
            searchTimer.cancel();
            previewTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new intent so that later getIntent calls see it instead of the one that
            // first started the activity.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        try {
            // Each resume starts and binds the preferences service again while isServiceBound is
            // false; starting it as a foreground service keeps it alive apart from this binding.
            if (!isServiceBound) {
                startForegroundService(playIntent = new Intent(this, PreferencesService.class));
                bindService(playIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        try {
            // The first time the search field is expanded, afterwards it only loses focus
            if (!searchExpanded) {
                searchExpanded = true;
                // Posted with a 100 ms delay, so it runs on the UI thread after this resume has
                // returned.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.onActionViewExpanded();
                    }
                }, 100L);
            } else {
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.clearFocus();
                    }
                }, 100L);
            }
        } catch (Exception e) {
        }
        // The views are refreshed on every resume, but the playback views only once the service is
        // bound, because they depend on mainService.
        refreshViews();
        if (isServiceBound) {
            updatePlaybackViews();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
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
     * Builds a dialog of artist actions for a list row. The row's tag must be a SongViewHolder;
     * otherwise the cast fails, the exception is swallowed and no dialog appears.
     */
    public void openArtistMenu(final View view) {
        try {
            // The key is captured once here, so every action works on the artist of the row tapped
            // at open time.
            final String artistKey = ((SongViewHolder) view.getTag()).artistKey;

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_artist, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout open = layout.findViewById(R.id.open);
            LinearLayout enqueueNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = layout.findViewById(R.id.rename);
            LinearLayout editImage = layout.findViewById(R.id.artist_image);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout share = layout.findViewById(R.id.share);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Before a new list starts, the play state is reset to 0 when the selected
                    // index is 1 or 4, or when it is 3 and isRepeatOn2 is on.
                    if (mainService.getSelectedIndex() == 1 || mainService.getSelectedIndex() == 4) {
                        mainService.setPlayState(0);
                    }
                    if (mainService.isRepeatOn2() && mainService.getSelectedIndex() == 3) {
                        mainService.setPlayState(0);
                    }
                    // Assumes the artist has at least one song; the first one starts at once, then
                    // the whole result becomes the playlist source.
                    mainService.playTrackNow(((Song) mainService.searchSongs2(artistKey).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toLongArray(mainService.searchSongs2(artistKey)), artistKey, getString(R.string.artist), false, false);
                    // The toast has its own try so that a failure there still lets the dialog
                    // close.
                    try {mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), Toast.LENGTH_SHORT);} catch (Exception e) {
                    }
                    // artistMenuDialog2 is assigned only after this listener is attached, but a
                    // click can only arrive once builder.show() has returned, so the field is set
                    // by then.
                    artistMenuDialog2.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Passes the tapped list row, not the menu entry view1, so artistClicked gets
                    // the row's SongViewHolder tag.
                    artistClicked(view);
                    artistMenuDialog2.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    mainService.addAllToQueueNext(mainService.toLongArray(mainService.searchSongs2(artistKey)));
                    artistMenuDialog2.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    mainService.enqueueAll(mainService.toLongArray(mainService.searchSongs2(artistKey)));
                    artistMenuDialog2.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The tapped row, not the menu entry, is handed over along with the track ids.
                    showPlaylistMenuForList(mainService.songsToIds(mainService.searchSongs2(artistKey)), view);
                    artistMenuDialog2.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    renameArtist(artistKey);
                    artistMenuDialog2.cancel();
                }
            });

            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    openArtistEditor(artistKey);
                    artistMenuDialog2.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    shareTracks(mainService.songsToIds(mainService.searchSongs2(artistKey)));
                    artistMenuDialog2.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    applyTrackList(mainService.songsToIds(mainService.searchSongs2(artistKey)));
                    artistMenuDialog2.cancel();
                }
            });

            // The dialog is kept in a field so each action can close it; opening another artist
            // menu replaces the reference.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            artistMenuDialog2 = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup version of the album menu, anchored to the tapped row and built from
     * R.menu.menu_album.
     */
    public void openAlbumPopupMenu(final View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);

            getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());
            popup.show();

            // Both keys come from the row's SongViewHolder tag and are fixed for the life of this
            // popup.
            final String albumKey = ((SongViewHolder) view.getTag()).albumKey;
            final String artistKey = ((SongViewHolder) view.getTag()).artistKey;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Any failure in a chosen action is swallowed, so the popup closes without
                    // feedback.
                    try {
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getSelectedIndex() == 1 || mainService.getSelectedIndex() == 4) {
                                mainService.setPlayState(0);
                            }
                            if (mainService.isRepeatOn2() && mainService.getSelectedIndex() == 3)
                                mainService.setPlayState(0);
                            // Same order as the dialog menu: start the first track, then set the
                            // whole album as the playlist source.
                            mainService.playTrackNow(((Song) mainService.findTracks(albumKey, artistKey).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)), albumKey, getString(R.string.album), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            albumClicked(view);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAll(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenuForList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)), view);
                        } else if (item.getItemId() == R.id.rename) {
                            startAlbumRename(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.album_art) {
                            editAlbumCover(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.share) {
                            shareTracks(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.delete) {
                            applyTrackList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            openArtistGroup(albumKey, albumKey);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerGroup(albumKey, albumKey);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongs(albumKey, albumKey);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYear(albumKey, albumKey);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenre(albumKey, albumKey);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            openFolderGroup(albumKey, albumKey);
                        }
                    } catch (Exception ignored) {
                    }
                    // Every click counts as handled, including item ids with no branch above.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Dialog version of the album menu. Keys are read before any layout work, so a row without a
     * SongViewHolder tag shows nothing.
     */
    public void openAlbumMenu(final View view) {
        try {
            final String albumKey = ((SongViewHolder) view.getTag()).albumKey;
            final String artistKey = ((SongViewHolder) view.getTag()).artistKey;

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_album, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout open = layout.findViewById(R.id.open);
            LinearLayout enqueueNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = layout.findViewById(R.id.rename);
            LinearLayout artwork = layout.findViewById(R.id.album_art);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout goToArtist = layout.findViewById(R.id.go_to_artist);
            LinearLayout goToFolder = layout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = layout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = layout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = layout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = layout.findViewById(R.id.go_to_genre);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainService.getSelectedIndex() == 1 || mainService.getSelectedIndex() == 4) {
                        mainService.setPlayState(0);
                    }
                    if (mainService.isRepeatOn2() && mainService.getSelectedIndex() == 3) {
                        mainService.setPlayState(0);
                    }
                    // Assumes findTracks returns at least one track for this album and artist
                    // pair; the first plays and the full list becomes the source.
                    mainService.playTrackNow(((Song) mainService.findTracks(albumKey, artistKey).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)), albumKey, getString(R.string.album), false, false);
                    // The toast has its own try so that a failure there still lets the dialog
                    // close.
                    try {mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);} catch (Exception e) {
                    }
                    // albumMenuDialog is assigned below, after every listener is attached; clicks
                    // only arrive after show() has returned, so cancel() reaches this dialog.
                    albumMenuDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    albumClicked(view);
                    albumMenuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.addAllToQueueNext(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAll(mainService.toLongArray(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    showPlaylistMenuForList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)), view);
                    albumMenuDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAlbumRename(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            artwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editAlbumCover(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTracks(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyTrackList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openArtistGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolderGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openYear(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbumArtistSongs(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openComposerGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGenre(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // Kept in a field so every action handler can close the dialog; a later call replaces
            // it.
            albumMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }
}
