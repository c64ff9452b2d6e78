package renvania.musicplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.ui.AlbumListAdapter;
import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import ui.SongListAdapter;

import app.model.Album;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class ActivitySearch extends BaseActivity implements PlaylistListener {

	LayoutInflater inflater;

	SongListAdapter songsAdapter;
	AlbumListAdapter albumsAdapter;
	ArtistListAdapter artistsAdapter;

	ListView songsListView;
	ListView albumsListView;
	ListView artistsListView;
	GridView songsGridView;
	GridView albumsGridView;
	GridView albumGrid;
	GridView artistGridView;

	TextView artistNameView;

	ViewPager viewPager;
	SearchPagerAdapter pagerAdapter;

	int mode = 0;

	AlertDialog loadingDialog;

	HorizontalSeekBar seekBar;

	ArrayList pendingDeleteIds;

	ArrayList songResults;
	ArrayList albumResults;
	ArrayList artistResults;

	MainService mainService;

	LinearLayout controlsLayout;

	long[] searchIds;
	String searchQuery = "";

	Parcelable albumsListState = null;
	Parcelable artistsListState = null;
	Parcelable songsListState = null;

	boolean isSeeking = false;
	float touchX = 0.0F;
	final int maxProgress;

	ImageView playPauseImage;
	SeekBar progressBar;

	Timer refreshTimer;
	Handler pollHandler;
	TimerTask pollTask;

	public void settingsThemesButtonClicked(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception e) {
		}
	}

	public void sleepTimerButtonClicked(View view) {
		try {
			if (mainService.getSleepTimerTime() != 0L) {
				showSleepTimerDialog();
			} else {
				showSleepTimerDialog2();
			}
		} catch (Exception e) {
		}
	}

	public void songClicked(View view) {
		try {
			// Tapping the track that is already current never restarts it. It only resumes
			// playback when paused, and any other id starts at once.
			if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).id) {
				if (!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(((SongViewHolder) view.getTag()).id);
			}

			// The queue source is set after playback starts. Search results are queued with the
			// stored ids and query; otherwise the whole sorted library becomes the queue.
			if (mainService.shouldQueueSearchResults()) {
				mainService.setPlaylistSource(searchIds, searchQuery, getString(R.string.search_results), false, false);
			} else {
				mainService.setPlaylistSource(mainService.toLongArray(mainService.getSortedSongs()), "", getString(R.string.all_tracks), false, false);
			}

			if (mainService.shouldOpenPlayerOnPlay()) {
				openPlayer();
			}
		} catch (Exception e) {
		}
	}

	public void songsListImageClicked(View view) {
		try {
			long songId = ((SongViewHolder) view.getTag()).id;
			// If findSongById gives null or the artist list is empty, the exception is caught and
			// the tap does nothing.
			String AlbumName = mainService.findSongById(songId).getAlbumName();
			String ArtistName = (String) mainService.findSongById(songId).getArtists(false).get(0);
			long AlbumId = mainService.findSongById(songId).getAlbumId();
			Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			i.putExtra("album_name", AlbumName);
			i.putExtra("artist_name", ArtistName);
			i.putExtra("album_id", AlbumId);
			try {
				// bring an already running instance to the front
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void sortButtonClicked(View view) {
		try {
			// The tab index maps to songs, albums and artists as 0, 1 and 2. An empty list on the
			// current tab shows a toast instead of a dialog, and any other index does nothing.
			if (getListSize(viewPager.getCurrentItem()) != 0) {
				if (viewPager.getCurrentItem() == 0) {
					showSongSortDialog();
				} else if (viewPager.getCurrentItem() == 1) {
					showAlbumSortDialog();
				} else if (viewPager.getCurrentItem() == 2) {
					showArtistSortDialog();
				}
			} else {
				try {
					mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public void openAlbumById(long id) {
		try {
			// Unlike the artist openers, this always passes false to getArtists, so the album
			// artist setting is ignored here.
			String AlbumName = mainService.findSongById(id).getAlbumName();
			String ArtistName = (String) mainService.findSongById(id).getArtists(false).get(0);
			long AlbumId = mainService.findSongById(id).getAlbumId();
			Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			i.putExtra("album_name", AlbumName);
			i.putExtra("artist_name", ArtistName);
			i.putExtra("album_id", AlbumId);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void openPlayer() {
		try {
			Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void tabLayoutClicked(View view) {
		try {
			if (view.getId() == R.id.tab_item_1) {
				viewPager.setCurrentItem(0);
			} else if (view.getId() == R.id.tab_item_2) {
				viewPager.setCurrentItem(1);
			} else if (view.getId() == R.id.tab_item_3) {
				viewPager.setCurrentItem(2);
			}
		} catch (Exception e) {
		}
	}

	public void themesButtonClicked(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception e) {
		}
	}

	public void openArtistGroup(String groupName, String text) {
		try {
			// The artist comes from the first track of the matched group, chosen according to the
			// album artist setting.
			String ArtistName = (String) findMatchingItem(groupName, text).getTrack(0).getArtists(mainService.isAlbumArtistEnabled()).get(0);
			Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
			i.putExtra("artist_name", ArtistName);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	// refreshes the play/pause icon and the progress bar every 100 ms
	public void startProgressTimer() {
		try {
			refreshTimer = new Timer();
			// Created here so that posts run on the thread calling this method, which must have a
			// Looper. The TimerTask itself runs on the timer's own thread and must not touch
			// views.
			pollHandler = new Handler();
			pollTask = new TimerTask() {
				@Override
				public void run() {
					pollHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								playPauseImage.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
								// false sets the position without animating, so frequent updates
								// do not stack animations.
								progressBar.setProgress(mainService.getPlaybackPercent(), false);
							} catch (Exception e) {
							}
						}
					});
				}
			};
			// The first refresh comes after 100 ms, then one every 100 ms until the timer is
			// cancelled.
			refreshTimer.schedule(pollTask, 100L, 100L);
		} catch (Exception e) {
		}
	}

	public void openArtistById(long id) {
		try {
			String ArtistName = (String) mainService.findSongById(id).getArtists(mainService.isAlbumArtistEnabled()).get(0);
			Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
			i.putExtra("artist_name", ArtistName);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void viewAsButtonClicked(View view) {
		try {
			if (getListSize(viewPager.getCurrentItem()) != 0) {
				if (viewPager.getCurrentItem() == 0) {
					showSongListTypeDialog();
				} else if (viewPager.getCurrentItem() == 1) {
					showAlbumListTypeDialog();
				} else if (viewPager.getCurrentItem() == 2) {
					showArtistListTypeDialog();
				}
			} else {
				try {
					mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public void openComposerGroup(String groupName, String text) {
		try {
			String title = findMatchingItem(groupName, text).getName();
			Intent i = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			i.putExtra("composer_name", title);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void openComposerById(long id) {
		try {
			String title = mainService.findSongById(id).getComposer();
			Intent i = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			i.putExtra("composer_name", title);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void openFolderGroup(String groupName, String text) {
		try {
			// Opens the folder holding the group's first track, not each track's folder.
			String title = getParentPath(findMatchingItem(groupName, text).getTrack(0).getPath());
			Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			i.putExtra("folder_path", title);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public void openFolderById(long id) {
		try {
			String title = getParentPath(mainService.findSongById(id).getPath());
			Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			i.putExtra("folder_path", title);
			try {
				i.addFlags(131072);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	public class SearchPagerAdapter extends PagerAdapter {

		int pageCount;
		String[] pageTitles;

		public SearchPagerAdapter(int pageCount, String[] pageTitles) {
			this.pageCount = pageCount;
			this.pageTitles = pageTitles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = createPage(position);
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		// picks the grid or the list for each tab, depending on the chosen view mode
		public View createPage(int position) {
			if (position == 0) {
				// A grid is used only when the mode matches and there is at least one result. An
				// empty result always falls back to the list view.
				if ((mainService.getSongsViewMode() == 4) && (songResults.size() > 0)) {
					return songsGridView;
				} else {
					return songsListView;
				}
			} else if (position == 1) {
				// Mode 5 is checked before mode 4, and each selects a different grid.
				if ((mainService.getAlbumsViewMode() == 5) && (albumResults.size() > 0)) {
					return albumsGridView;
				} else if ((mainService.getAlbumsViewMode() == 4) && (albumResults.size() > 0)) {
					return albumGrid;
				} else {
					return albumsListView;
				}
			} else if (position == 2) {
				if ((mainService.getArtistsViewMode() == 4) && (artistResults.size() > 0)) {
					return artistGridView;
				} else {
					return artistsListView;
				}
			} else {
				// Only positions 0 to 2 have pages. A pageCount above 3 would make instantiateItem
				// add a null view.
				return null;
			}
		}
	}
}
