/*
 * Keeps the player's library and display settings as plain fields on an Android Service and
 * exposes them through small getters and setters. The two album queries, searchSongs and
 * getSongsByGroupId, share the same path: they regroup every entry of tracks into Album objects,
 * overwriting the shared albums field, then keep the groups that pass a test. Each query sorts its
 * kept groups by name first and then re-sorts them by the key chosen in a string setting.
 * updateWidget2 rebuilds the home-screen widget, binding each button to an intent back to this
 * service.
 */
package renvania.musicplayer;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RemoteViews;

import app.model.Album;
import model.Track;
import power.amp.musicplayer.pi.audioplayer.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers, through these interfaces, for MediaPlayer error, seek-complete and completion events
 * and for audio focus changes. Most settings below are only stored and returned by the accessors
 * further down.
 */
public class MainService extends Service implements
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener,
		AudioManager.OnAudioFocusChangeListener {

	ArrayList queue;
	ArrayList originalQueue;
	int pendingIntentFlags;
	SharedPreferences prefs;
	/**
	 * Source list that every grouping pass walks in index order. If it is null, tracks.size()
	 * throws, and both album queries catch that and return null.
	 */
	ArrayList<Track> tracks;
	/**
	 * Replaced with a new list by both searchSongs and getSongsByGroupId. After either call it
	 * holds every group built from tracks, not only the groups that matched.
	 */
	ArrayList<Album> albums;
	boolean crossFadeTrack = false;
	int crossFadeDuration = 2000;
	boolean resumeOnStart = true;
	int storageLocation = 0;
	boolean hideShortFiles = false;
	int recentSongsTimeSpan = 30;
	String albumArtPath = "";
	boolean lockScreenAlbumArt = true;
	boolean repeatEnabled = true;
	boolean toggleEnabled = false;
	boolean resumeOnFocus = false;
	boolean additionalButtons = true;
	boolean albumArtExtended = true;
	boolean focus = true;
	boolean autoScanEnabled = true;
	short eqVisPreset = 0;
	int playSpeed = 100;
	/**
	 * Chooses the secondary order in searchSongs, while sortYearAlbums does the same in
	 * getSongsByGroupId. A value that matches no case, such as the default "name", keeps the plain
	 * name order.
	 */
	String sortGenreAlbums = "name";
	String sortYearAlbums = "name";
	String artistSortOrder = "name";
	String genreSortOrder = "name";
	int artworkBorder = 2;

	/**
	 * Returns the albums whose tracks match searchTerm according to Album.containsTrackTitle, in
	 * the order set by sortGenreAlbums. It returns null if any step throws.
	 */
	public ArrayList searchSongs(String searchTerm) {
		try {
			// Starts grouping from an empty list on each call, so groups from an earlier call are
			// dropped.
			albums = new ArrayList<Album>();
			ArrayList<Album> albumsSearched = new ArrayList<Album>();

			// group the tracks into albums
			for (int i = 0; i < tracks.size(); i++) {
				// A non-null findAlbumGroup result for this album name and artist names means the
				// track joins that group. The lookup runs twice with the same arguments, once to
				// test and once to add.
				if (findAlbumGroup(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()) != null) {
					findAlbumGroup(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()).addTrack(tracks.get(i));
				}

				else {
					// A new group takes its date, name and artist names from the first track met
					// in tracks order. Later tracks that join it do not change these values.
					Album album = new Album(tracks.get(i).getDateAdded(), tracks.get(i).getAlbum(), tracks.get(i).getArtistNames());
					album.addTrack(tracks.get(i));
					albums.add(album);
				}
			}

			// Only whole groups are kept. An album with one matching track is returned with all of
			// its tracks.
			for (int j = 0; j < albums.size(); j++) {
				if (albums.get(j).containsTrackTitle(searchTerm))
					albumsSearched.add(albums.get(j));
			}

			// Name order is applied first, and every case below sorts again with Collections.sort,
			// which is stable. Albums that tie on the chosen key therefore stay in
			// case-insensitive name order. For example, with tracks_count and two albums "beta"
			// and "Alpha" of 5 tracks each, the result is "Alpha", "beta".
			Collections.sort(albumsSearched, new Comparator() {
				@Override
				public int compare(Object album, Object compareTo) {
					return compare((Album) album, (Album) compareTo);
				}

				int compare(Album album, Album compareTo) {
					return album.getName().toUpperCase().compareTo(compareTo.getName().toUpperCase());
				}
			});

			// A switch on a null String throws NullPointerException. That exception is caught
			// below, and the method returns null.
			switch (sortGenreAlbums) {
				case "name_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getName().toUpperCase().compareTo(album.getName().toUpperCase());
						}
					});
					break;

				case "artist":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getArtist().toUpperCase().compareTo(compareTo.getArtist().toUpperCase());
						}
					});
					break;

				case "artist_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getArtist().toUpperCase().compareTo(album.getArtist().toUpperCase());
						}
					});
					break;

				case "album_artist":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackKey().toUpperCase().compareTo(compareTo.getFirstTrackKey().toUpperCase());
						}
					});
					break;

				case "album_artist_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackKey().toUpperCase().compareTo(album.getFirstTrackKey().toUpperCase());
						}
					});
					break;

				case "composer":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackSource().toUpperCase().compareTo(compareTo.getFirstTrackSource().toUpperCase());
						}
					});
					break;

				case "composer_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackSource().toUpperCase().compareTo(album.getFirstTrackSource().toUpperCase());
						}
					});
					break;

				case "genre":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackTitle().toUpperCase().compareTo(compareTo.getFirstTrackTitle().toUpperCase());
						}
					});
					break;

				case "genre_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackTitle().toUpperCase().compareTo(album.getFirstTrackTitle().toUpperCase());
						}
					});
					break;

				// The ascending date order compares earliest times, but date_inverse compares
				// latest times. The two orders are therefore not mirror images. For example, A
				// with earliest 10 and latest 50, and B with earliest 20 and latest 30, sort as A,
				// B under date and still as A, B under date_inverse.
				case "date":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							// The long difference is cast to int, and only its sign is used as the
							// comparison result.
							return (int) (album.getEarliestTime() - compareTo.getEarliestTime());
						}
					});
					break;

				case "date_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getLatestTime() - album.getLatestTime());
						}
					});
					break;

				// Ascending order uses each album's smallest track number, while the inverse order
				// uses its largest. For example, A with numbers 1–9 and B with 3–4 sort as A, B
				// under year and A, B under year_inverse (9 before 4).
				case "year":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getMinTrackNumber() - compareTo.getMinTrackNumber();
						}
					});
					break;

				case "year_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getMaxTrackNumber() - album.getMaxTrackNumber();
						}
					});
					break;

				// Compares the albums' total durations as a long difference cast to int. Negative
				// puts the shorter album first.
				case "duration":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getTotalDuration() - compareTo.getTotalDuration());
						}
					});
					break;

				case "duration_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getTotalDuration() - album.getTotalDuration());
						}
					});
					break;

				// Plain int subtraction of track counts gives ascending order. For example, counts
				// 12 and 3 give 9, so the 3-track album comes first.
				case "tracks_count":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getTrackCount() - compareTo.getTrackCount();
						}
					});
					break;

				case "tracks_count_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getTrackCount() - album.getTrackCount();
						}
					});
					break;

			}

			// A new list holding references to the same Album objects that are stored in albums.
			return albumsSearched;
		} catch (Exception ignored) {
			// Every failure comes back as null, so callers must handle a null result as well as an
			// empty list.
			return null;
		}
	}

	public boolean isLockScreenAlbumArt() {
		return lockScreenAlbumArt;
	}

	public boolean isAudioFocus() {
		return focus;
	}

	/**
	 * Renames the track found for path, then notifies listeners so they see the new name. If
	 * findSong returns null or the rename throws, the exception is swallowed and no notification
	 * is sent.
	 */
	public void renameItem(String path, String newName) {
		try {
			findSong(path).rename(newName);
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies the argument into artworkBorder, whose default is 2.
	 */
	public void setRepeatMode2(int repeatMode) {
		artworkBorder = repeatMode;
	}

	/**
	 * Stores the flag in hideShortFiles and then reruns filterVisibleSongs before notifying
	 * listeners, so listeners see the updated set. If the filter throws, the notification is
	 * skipped.
	 */
	public void setShuffle(boolean shuffle) {
		try {
			hideShortFiles = shuffle;
			filterVisibleSongs();
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies the argument into toggleEnabled.
	 */
	public void setWidgetEnabled(boolean widgetPlayer) {
		toggleEnabled = widgetPlayer;
	}

	public void setGenreSortOrder(String  string) {
		genreSortOrder = string;
	}

	/**
	 * Sends the same notification as renameItem and setShuffle, but without changing any state,
	 * and discards any exception.
	 */
	public void refresh() {
		try {
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * buttonDisabled selects which button shows a progress indicator: 1 for previous, 2 for
	 * play/pause, 3 for next. Any other value, such as 0, shows all three buttons and no
	 * indicator.
	 */
	public void updateWidget2(int buttonDisabled) {
		try {
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			// Built fresh on every call, and updateAppWidget replaces the whole widget view. Every
			// click target and visibility must therefore be set here each time.
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_widget_2);

			ComponentName thisWidget = new ComponentName(this, Widget2.class);

			// Tapping the widget body brings the app's launcher task to the front, or starts it in
			// a new task.
			Intent activityIntent = new Intent(this, ActivityMain.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activityIntent.setAction(Intent.ACTION_MAIN);
			activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Marks the launch so the activity can tell it was opened from the widget.
			activityIntent.putExtra("intent", "start_from_widget");

			// pendingIntentFlags supplies the flags for all four PendingIntents built here.
			PendingIntent pendingLauncher = PendingIntent.getActivity(this, 100, activityIntent, pendingIntentFlags);

			// The three service intents differ only in their extras, which PendingIntent matching
			// ignores. The distinct request codes 101–103 keep them as separate PendingIntents, so
			// one does not replace another.
			Intent previousIntent = new Intent(this, MainService.class);
			previousIntent.putExtra("widget_prev", true);

			Intent playPauseIntent = new Intent(this, MainService.class);
			playPauseIntent.putExtra("widget_play_pause", true);

			Intent nextIntent = new Intent(this, MainService.class);
			nextIntent.putExtra("widget_next", true);

			// getForegroundService starts the service as a foreground service when the button is
			// tapped. The boolean extra then tells the service which button was pressed.
			PendingIntent pendingPrevious = PendingIntent.getForegroundService(this, 101, previousIntent, pendingIntentFlags);
			PendingIntent pendingPlayPause = PendingIntent.getForegroundService(this, 102, playPauseIntent, pendingIntentFlags);
			PendingIntent pendingNext = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);

			rv.setOnClickPendingIntent(R.id.widget_root, pendingLauncher);
			rv.setOnClickPendingIntent(R.id.widget_prev, pendingPrevious);
			rv.setOnClickPendingIntent(R.id.widget_pause, pendingPlayPause);
			rv.setOnClickPendingIntent(R.id.widget_next, pendingNext);

			// the disabled button is replaced by its progress indicator
			rv.setViewVisibility(R.id.widget_prev, buttonDisabled == 1 ? View.GONE : View.VISIBLE);
			rv.setViewVisibility(R.id.widget_pause, buttonDisabled == 2 ? View.GONE : View.VISIBLE);
			rv.setViewVisibility(R.id.widget_next, buttonDisabled == 3 ? View.GONE : View.VISIBLE);

			rv.setViewVisibility(R.id.widget_prev_progress, buttonDisabled == 1 ? View.VISIBLE : View.GONE);
			rv.setViewVisibility(R.id.widget_pause_progress, buttonDisabled == 2 ? View.VISIBLE : View.GONE);
			rv.setViewVisibility(R.id.widget_next_progress, buttonDisabled == 3 ? View.VISIBLE : View.GONE);

			// Applies the views to every widget instance of the Widget2 provider. Any failure,
			// such as a missing layout id, is swallowed, and the widget keeps its last state.
			mgr.updateAppWidget(thisWidget, rv);
		} catch (Exception ignored) {
		}
	}

    /**
     * Returns albumArtPath, which starts as an empty string.
     */
    public String getCurrentQuery(){
		return albumArtPath;
	}

	/**
	 * Returns recentSongsTimeSpan, which defaults to 30.
	 */
	public int getVolume(){
		return recentSongsTimeSpan;
	}

	/**
	 * Same grouping and sorting as searchSongs, but it keeps albums for which
	 * hasTrackNumber(groupId) is true and orders them by sortYearAlbums. It returns null on any
	 * exception.
	 */
	public ArrayList getSongsByGroupId(int groupId) {
		try {
			// Overwrites the shared albums field, just as searchSongs does. Whichever query ran
			// last decides what albums holds.
			albums = new ArrayList<Album>();
			ArrayList<Album> albumsTaken = new ArrayList<Album>();

			// group the tracks into albums
			for (int i = 0; i < tracks.size(); i++) {
				if (findAlbumGroup(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()) != null)
					findAlbumGroup(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()).addTrack(tracks.get(i));
				else {
					Album album = new Album(tracks.get(i).getDateAdded(), tracks.get(i).getAlbum(), tracks.get(i).getArtistNames());
					album.addTrack(tracks.get(i));
					albums.add(album);
				}
			}

			for (int j = 0; j < albums.size(); j++) {
				// Membership is decided per album, so every track of a matching album is included.
				if (albums.get(j).hasTrackNumber(groupId))
					albumsTaken.add(albums.get(j));
			}

			// sort
			Collections.sort(albumsTaken, new Comparator() {
				@Override
				public int compare(Object album, Object compareTo) {
					return compare((Album) album, (Album) compareTo);
				}

				int compare(Album album, Album compareTo) {
					return album.getName().toUpperCase().compareTo(compareTo.getName().toUpperCase());
				}
			});

			// Uses the same case keys and comparison rules as searchSongs, including the different
			// earliest and latest keys for date and the different min and max keys for year.
			switch (sortYearAlbums) {
				case "name_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getName().toUpperCase().compareTo(album.getName().toUpperCase());
						}
					});
					break;

				case "artist":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getArtist().toUpperCase().compareTo(compareTo.getArtist().toUpperCase());
						}
					});
					break;

				case "artist_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getArtist().toUpperCase().compareTo(album.getArtist().toUpperCase());
						}
					});
					break;

				case "album_artist":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackKey().toUpperCase().compareTo(compareTo.getFirstTrackKey().toUpperCase());
						}
					});
					break;

				case "album_artist_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackKey().toUpperCase().compareTo(album.getFirstTrackKey().toUpperCase());
						}
					});
					break;

				case "composer":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackSource().toUpperCase().compareTo(compareTo.getFirstTrackSource().toUpperCase());
						}
					});
					break;

				case "composer_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackSource().toUpperCase().compareTo(album.getFirstTrackSource().toUpperCase());
						}
					});
					break;

				case "genre":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstTrackTitle().toUpperCase().compareTo(compareTo.getFirstTrackTitle().toUpperCase());
						}
					});
					break;

				case "genre_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstTrackTitle().toUpperCase().compareTo(album.getFirstTrackTitle().toUpperCase());
						}
					});
					break;

				case "date":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getEarliestTime() - compareTo.getEarliestTime());
						}
					});
					break;

				case "date_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getLatestTime() - album.getLatestTime());
						}
					});
					break;

				case "year":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getMinTrackNumber() - compareTo.getMinTrackNumber();
						}
					});
					break;

				case "year_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getMaxTrackNumber() - album.getMaxTrackNumber();
						}
					});
					break;

				case "duration":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getTotalDuration() - compareTo.getTotalDuration());
						}
					});
					break;

				case "duration_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getTotalDuration() - album.getTotalDuration());
						}
					});
					break;

				case "tracks_count":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getTrackCount() - compareTo.getTrackCount();
						}
					});
					break;

				case "tracks_count_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getTrackCount() - album.getTrackCount();
						}
					});
					break;
			}

			// A separate list from albums, holding references to the same Album objects.
			return albumsTaken;
		} catch (Exception ignored) {
			// Returns null for any failure, for example when tracks is null or sortYearAlbums is
			// null.
			return null;
		}
	}

	public boolean isResumeOnFocus() {
		return resumeOnFocus;
	}

	public boolean isAutoScanEnabled() {
		return autoScanEnabled;
	}

}
