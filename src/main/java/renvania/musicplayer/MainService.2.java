/*
 * Runs a music playback service built around two MediaPlayer instances, mediaPlayer and playerB,
 * which take turns as currentPlayer so one can fade out while the other fades in.
 * playTrackWithFade flips playbackMode, starts a background fade-out of the old player, prepares
 * the new source from a MediaStore id or a file path, then fades the new player in. playNext and
 * playPrevious find the current id in queueIds when shuffle is true, or in folderList otherwise,
 * and then either start the neighbouring track or only select it. A separate mediaPlayer2 plays
 * one preloaded track with its own play, pause and release calls. Most methods swallow exceptions,
 * so a failure leaves whatever state was set before it.
 */
package renvania.musicplayer;

import android.app.Notification;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.MediaUtils;
import app.model.Album2;
import app.model.Playlist2;
import model.Track;
import app.task.ScaledTask;
import app.task.AnimatedRatioTask;
import task.BackgroundTask;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainService extends Service
		implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Set by preloadTrack when isShuffleEnabled3() is true; releasePreloadPlayer resumes main
	 * playback only if this is set and isShuffleEnabled3() has since become false.
	 */
	boolean fading = false;

	/**
	 * A new instance is created by each preloadTrack call and set to null by releasePreloadPlayer;
	 * togglePlayPause and getPlaybackPercent act on it only while it is non-null.
	 */
	MediaPlayer mediaPlayer2;

	ScaledTask fadeInTask2;
	/**
	 * Replaced on every fadeOut call; its loop stops early once its cancelled flag is set.
	 */
	ScaledTask fadeOutTask;

	BackgroundTask backgroundTask;

	int[] bandLevels;
	int[][] presetBandLevels;
	int[] savedBandLevels;

	Notification notification;
	MediaSession mediaSession;
	MediaMetadata mediaMetadata;
	PlaybackState playbackState;
	MediaMetadata.Builder metadataBuilder;

	int currentIndex = 0;

	boolean isBusy = false;
	boolean isQueueModified = false;
	SharedPreferences prefs;
	SharedPreferences.Editor preferencesEditor;

	// 1 = mediaPlayer is active, 2 = playerB is active
	int playbackMode = 1;

	/**
	 * Upper bound of the fade scale; fadeOut divides by it and multiplies by it when mapping a
	 * step to a player volume.
	 */
	int maxVolume = 100;

	/**
	 * Reset to 0 when mediaPlayer becomes the active player again.
	 */
	int currentVolume = 0;
	/**
	 * Fade level of playerB, written on every fade step; reset to 0 when playerB becomes the
	 * active player.
	 */
	int fadeOutVolume = 0;
	boolean playing = false;
	int crossfadeDuration = 2000;
	int fadeDuration = 1500;
	boolean crossfadeEnabled = true;
	boolean gaplessEnabled = true;

	boolean legacyMode = true;
	
	/**
	 * Raw lists: queueIds and folderList hold Long ids, since entries are cast to long, and genres
	 * holds Playlist2 objects.
	 */
	ArrayList allSongs;
	ArrayList albumList;
	ArrayList folderList;
	ArrayList queueIds;
	ArrayList genres;
	ArrayList tracks;
	ArrayList genreList;

	/**
	 * -1 means no track. Positive ids are MediaStore audio ids; any other value is resolved
	 * through findSongById and the track's file path.
	 */
	long currentSongId=-1;
	long lastPosition;
	boolean shuffle=false;
	/**
	 * Only the value 2 is checked here: at the end of the list, playNext wraps to the first entry.
	 */
	int repeatMode=0;

	boolean isLoading = false;

	boolean splitArtists=false;

	boolean cancelShuffleOnQueueChange=true;
	int recentSongsTimeSpan=30;

	boolean removeDuplicateEntries =true;
	boolean countPlaybacks = true;
	boolean countPlaybackTimes = true;
	MediaPlayer mediaPlayer, playerB;
	MediaPlayer currentPlayer;
	/**
	 * Time of the last accepted play command, used to drop commands that come within 100 ms of it.
	 */
	long lastCommandTime = 0;
	long duration=0;
	boolean pausedByPhoneCall=false;
	boolean errorReported = false;
	boolean showPlaylists=false;
	boolean completionHandled =false;
	String albumArtSecondText="artist";
	int albumArtSearchLimit=10;

	boolean readEmbeddedAlbumArts=true;
	boolean readTagsFromFilePaths=false;
	boolean loadAlbumArtsInLists=true, loadArtistImagesInLists=true, highlightPlayingTrackInLists=true, showPlaybackCounts=true, showLastPlayedTime=true, showYearAlbumsPlaceholder=true, showTrackLabelIcons=true;

	boolean showExtendedHeaderBar=true, showAudioInfo=true, showRewindForwardButtons=true, runningSongLabels=true, artistNameClickable=true, queueTitleClickable=true, prevButtonRestartsSong=true;

	boolean showSleepTimerStatusOverAlbumArt=true;
	String albumArtSwipeDownAction="back", albumArtSwipeLeftRightAction="prev_next", albumArtPosition="below_album_art", albumArtClickAction="go_to_album";

	boolean equalizerVisible=true, showAlbumArtist=true, fullscreenMode=true;

	int currentPreset=0, playSpeed=100, playPitch=100, fastForwardDuration=30;
	String artistPath="";


	String filterText="";
	String sortSongs="name", sortSearchSongs="name", sortSearchArtists="name", sortYearSongs="name", sortYears="year", sortYearAlbums="name", sortComposerSongs="name";

	int artStyle=2, tileStyle=2, gridStyle=2, artworkStyle=2, artSize=2, artSize2=2, addToPlSongsListType=2, artworkQuality=2, artworkPadding=2, repeatStyle=2;

	boolean hasAudioFocus=false;

	BassBoost bassBoost;
	BassBoost bassBoostBackup;
	
	/**
	 * Starts songId on the idle player with a cross-fade: the old player fades out and the new one
	 * fades in over fadeLevel. Failures while preparing the source are swallowed, so the fade-in,
	 * play counting and notification still run.
	 */
	public void playTrackWithFade(long songId, int fadeLevel, long startPosition, boolean playImmideately){

		try {


			if (hasMediaPlayer()) {
				showToastMessage(getString(R.string.terminate_preview_window_first));
				return;
			}
			

			// Debounce: with an accepted call at t=1000, a call at 1050 is dropped, and a call at
			// 1120 is accepted because lastCommandTime is only updated by calls that pass.
			if((System.currentTimeMillis()-lastCommandTime)<100){
				return; // avoid spamming
				}
			
			
			lastCommandTime = System.currentTimeMillis();

			if(songId==-1){
				showToastMessage(getString(R.string.no_track_selected));
				return;
				}
			
			

			
			// Stored before preparing, so the notification and later navigation use this id even
			// when the source fails to load.
			currentSongId =songId;
			
			Uri contentUri = null;

			// Only positive ids map to a MediaStore URI; for other ids contentUri stays null and
			// the file-path branch below is used.
			if(currentSongId>0){
				contentUri = ContentUris.withAppendedId(
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentSongId);
				
			}





				if(!hasAudioFocus){
					requestAudioFocus();
				}

				// Mode 1 means mediaPlayer was active, so playerB takes over and the main player
				// is faded out; otherwise mediaPlayer takes over and fadeOut fades playerB. The
				// flag and currentPlayer change before the fade starts.
				if(playbackMode ==1){
					fadeOutVolume=0;
					currentPlayer=playerB;
					playbackMode =2;

					releaseAll();
					fadeOutMainPlayer(fadeLevel, false);
				} else{
					currentVolume=0;
					currentPlayer=mediaPlayer;
					playbackMode =1;
					
				
					releaseAll();
					fadeOut(fadeLevel, false);
				}
				
				try{
					playing=true;
					pausedByPhoneCall=false;
					errorReported =false;
					showPlaylists =false;
					completionHandled =false;

					// reset returns the reused instance to the idle state, so setDataSource can be
					// called again.
					currentPlayer.reset();
					currentPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);


					if(currentSongId>0){
						currentPlayer.setDataSource(getApplicationContext(), contentUri);
					}else{
						Track mySongObject= findSongById(currentSongId);
						String filePath=mySongObject.getFilePath();
						currentPlayer.setDataSource(filePath);
					}


					// Synchronous prepare: the calling thread blocks until the source is ready or
					// fails.
					currentPlayer.prepare();
					currentPlayer.setOnCompletionListener(this);
					currentPlayer.setOnErrorListener(this);
					currentPlayer.setOnSeekCompleteListener(this);
					// Speed and pitch are percentages; the value 100 needs no call.
					if(playSpeed!=100){
						setPlaybackSpeed(playSpeed);
					}
					
					if(playPitch!=100)
					{
						setPlaybackPitch(playPitch);
					}
					
					
					// Starts silent; the fade-in below raises the volume.
					currentPlayer.setVolume(0, 0);
					currentPlayer.setLooping(false);
					
					// With a start position the player only seeks and is not started here; this
					// service is the seek-complete listener registered above.
					if(startPosition==0){
						currentPlayer.start();
					}else{

						currentPlayer.seekTo((int) startPosition);
					}
								
				}catch (Exception e) {
				}
				

				
				// playbackMode now names the new player: 1 means mediaPlayer gets fadeTo, 2 means
				// playerB gets fadeInVolume.
				if(playbackMode ==1){
				fadeTo(fadeLevel);
				}else{
					fadeInVolume(fadeLevel);
				}
				
				
				// Plays are counted only for starts from the beginning, so resuming at a saved
				// position adds no count.
				if(startPosition==0){
					// when time is set dont count
					
					if(countPlaybackTimes){
						updateRecentPlay(songId, System.currentTimeMillis());
					}
					
					if(countPlaybacks){
						schedulePlay(songId, 1);
					}
				}

			
			showNotification(true);
			
			startPlaybackWatcher();


		} catch (Exception e) {

			// Any failure outside the inner try still records the id, but marks playback as
			// stopped.
			currentSongId= songId;
			playing=false;
			
		}

		
	}
	
	/**
	 * Writes addToPlSongsListType; artSize itself is written by setListStyle.
	 */
	public void setArtSize(int artSize) {
		
		addToPlSongsListType = artSize;
	}

	public void setGaplessEnabled(boolean en) {
		
		this.gaplessEnabled = en;
	}




	public void setCoverArtEnabled(boolean cover) {
		
		this.readEmbeddedAlbumArts = cover;
	}




	public void setConfirmDelete(boolean delete) {
		
		this.showSleepTimerStatusOverAlbumArt = delete;
	}
	/**
	 * Lowers playerB's volume step by step on a background ScaledTask. Each step is posted back
	 * through a Handler, so the player calls run on the thread that called this method. When the
	 * level reaches 0, playerB is stopped, and playNext2 follows if the task's animate flag is
	 * set.
	 */
	public void fadeOut(final int fadeLevel, final boolean playNext) {

		try{

			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a thread that has one; otherwise the constructor throws and the catch below
			// skips the fade.
			final Handler handler = new Handler();
			// fade out playerB

			fadeOutTask = new ScaledTask(this, fadeLevel, fadeOutVolume, maxVolume, playNext) {
				@Override
				public void run() {

					// The volume drops by step every 50 ms, starting from height, so the fade
					// takes about height/step ticks; for example, height 100 with step 2.5 gives
					// 40 ticks, or 2 seconds.
					final float step = padding * 50.0f / width;
					float volume=height;

					// Already silent: stop right away on the handler thread and skip the loop.
					if (volume == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								fadeOutVolume = 0;
								playerB.stop();
							}
						});
						return;
					}


					while ((!cancelled) && (volume > 0)) {

						volume -= step;

						// Clamping makes the last posted value exactly 0, and that value is what
						// triggers the stop below.
						if (volume < 0)
							volume = 0;

						handler.post(new AnimatedRatioTask(volume, rounded){
							@Override
							public void run() {

								try{
									fadeOutVolume = (int) ratio;

									// The linear level is passed through MediaUtils.toLogScale as
									// ratio*10/maxVolume; for example, ratio 50 with maxVolume 100
									// passes 5, and the result is scaled back up by maxVolume.
									int volumeLevel=(int) (maxVolume * MediaUtils.toLogScale(ratio*10/maxVolume));

									playerB.setVolume(getVolume2() * volumeLevel / 100,
											volumeLevel * getVolumeLevel() / 100);

									if (fadeOutVolume == 0) {
										playerB.stop();

										if(animate){
											playNext2();
										}

									}
								}catch (Exception e) {
								}
							}
						});

						try {
							// Paces the steps at 50 ms; an interruption is ignored and the loop
							// goes on.
							Thread.sleep(50);
						} catch (Exception e) {
						}

					}
				}
			};

			fadeOutTask.start();

		}catch (Exception e){

		}



	}


	/**
	 * Removes only the first playlist in genres whose name equals name, then notifies listeners
	 * even if nothing matched.
	 */
	public void removeSong(String name) {

		
try {
	for (int i = 0; i < genres.size(); i++) {
		if (((Playlist2) genres.get(i)).getName().equals(name)) {
			genres.remove(i);
			break;
		}
	}
	notifyListenersPrepared();

}catch (Exception e) {
}
		
	}

	public int getSortMode() {
		
		return this.currentPreset;
	}

	/**
	 * Returns playSpeed, the percentage that playTrackWithFade applies when it is not 100.
	 */
	public int getVolumeLeft() {
		
		return playSpeed;
	}
	
	public String getSortAlbumKey(){
		return sortSearchSongs;
	}

	
	public boolean isShowTrackNumber() {
		return highlightPlayingTrackInLists;
	}
	
	public boolean isShowAlbumLine() {
		
		return showLastPlayedTime;
	}


	
	/**
	 * Advances in queueIds when shuffle is true, otherwise in folderList. isShuffleEnabled3()
	 * decides whether the neighbour is played through playTrackNow or only selected, with position
	 * 0 and a notification refresh. For example, with [7,9,4] and current 9 the result is 4; with
	 * current 4 it wraps to 7 only when repeatMode is 2.
	 */
	public void playNext() {

		try {
			if(shuffle){

				if(queueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				// currentSongId is boxed to Long and matches the stored Long entries; -1 means it
				// is not in the list, which falls to the last branch and picks the first entry.
				int pos=queueIds.indexOf(currentSongId);



				if(pos==(queueIds.size()-1)){ // end of queue reached
					if(repeatMode ==2){

						if(isShuffleEnabled3()){
							playTrackNow((long) queueIds.get(0));
						}else{
							currentSongId = (long) queueIds.get(0);
							lastPosition=0;
							showNotification(false);
						}

					}else {
						showToastMessage(getString(R.string.this_is_the_last_track_in_queue));

					}
				}



				else if(pos>=0){
					if(isShuffleEnabled3()){
						playTrackNow((long) queueIds.get(pos+1));

					}else{
						// only select the next track
						currentSongId = (long) queueIds.get(pos+1);
						lastPosition=0;
						showNotification(false);

					}
				} else{
					if(isShuffleEnabled3()){
						playTrackNow((long) queueIds.get(0));

					}else{
						currentSongId = (long) queueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}


			} else{


				if(folderList.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos=folderList.indexOf(currentSongId);



				if(pos==(folderList.size()-1)){ // end of queue reached
					if(repeatMode ==2){

						if(isShuffleEnabled3()){
							playTrackNow((long) folderList.get(0));
						}else{
							currentSongId = (long) folderList.get(0);
							lastPosition=0;
							showNotification(false);
						}

					}else {
						showToastMessage(getString(R.string.this_is_the_last_track_in_queue));

					}
				}



				else if(pos>=0){
					if(isShuffleEnabled3()){
						playTrackNow((long) folderList.get(pos+1));

					}else{
						// only select the next track
						currentSongId = (long) folderList.get(pos+1);
						lastPosition=0;
						showNotification(false);

					}
				} else{
					if(isShuffleEnabled3()){
						playTrackNow((long) folderList.get(0));

					}else{
						currentSongId = (long) folderList.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}


			}



		} catch (Exception e) {

		}
	}




	/**
	 * Stores the action as a plain string; the values accepted are not checked here.
	 */
	public void setAlbumClickAction(String action) {
		
		this.albumArtClickAction = action;
	}

	public void setFadeDuration(int time) {
		
		this.fadeDuration = time;
	}

	public void setLockScreenArt(boolean willUse) {
		
		this.readTagsFromFilePaths = willUse;
	}

	public void setShowRepeatButton(boolean show) {
		
		this.showTrackLabelIcons = show;
	}

	boolean isPreferencesBound = false;
	Intent startIntent;

	// Starts and binds the PreferencesService
	public void bindPreferencesService() {

		try{
			if (!isPreferencesBound) {
				// The intent is also kept in startIntent. isPreferencesBound is not set in this
				// method; unbindPreferencesService clears it.
				Intent i = startIntent=new Intent(getApplicationContext(), PreferencesService.class);


				// A service started this way must call startForeground soon after it starts, as
				// the platform requires.
				startForegroundService(i);
				bindService(i, preferencesConnection, Context.BIND_AUTO_CREATE);
			}

		}catch (Exception e) {
		}



	}


	/**
	 * Removes the entry only when position is in range, but the success toast is shown either way.
	 */
	public void removePendingDelete(int position) {
		
try {
	if (position >= 0 && position < genreList.size()) {

		genreList.remove(position);

	}
	
	showToastMessage(getString(R.string.deleted_successfully));

}catch (Exception e) {
}
	}




	/**
	 * Integer percentage of the preloaded track; for example, 30000 ms played of 120000 ms gives
	 * 25.
	 */
	public int getPlaybackPercent() {

		if(mediaPlayer2!=null){
			return (((mediaPlayer2.getCurrentPosition()*100)/(mediaPlayer2.getDuration())));
		}else {
			return 0;
		}
	}

	public int getRepeatStyle() {
		
		return repeatStyle;
	}

	public String getSortSongKey(){
		return sortSongs;
	}
	
	/**
	 * Returns legacyMode, not shuffle; shuffle is written by setUseQueue.
	 */
	public boolean isShuffleEnabled() {
		
		return legacyMode;
	}

	public boolean isShowPlaybackHints() {
		
		return showYearAlbumsPlaceholder;
	}

	/**
	 * Mirrors playNext but never wraps: at index 0 it only shows a toast, whatever repeatMode is,
	 * and a current id not in the list moves to the first entry.
	 */
	public void playPrevious() {
		
		try {
			if(shuffle){

				if(queueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos= queueIds.indexOf(currentSongId);



				if(pos==0){ // start of queue reached
					showToastMessage(getString(R.string.this_is_the_first_track_in_queue));
				}



				else if(pos>0){

					if(isShuffleEnabled3()){
						playTrackNow((long) queueIds.get(pos-1));
					}else{
						// only select the previous track
						currentSongId = (long) queueIds.get(pos-1);
						lastPosition=0;
						showNotification(false);
					}

				} else{
					if(isShuffleEnabled3()){
						playTrackNow((long) queueIds.get(0));

					}else{
						currentSongId = (long) queueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}
			} else{


				if(folderList.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos= folderList.indexOf(currentSongId);



				if(pos==0){ // start of queue reached
					showToastMessage(getString(R.string.this_is_the_first_track_in_queue));
				}



				else if(pos>0){

					if(isShuffleEnabled3()){
						playTrackNow((long) folderList.get(pos-1));
					}else{
						// only select the previous track
						currentSongId = (long) folderList.get(pos-1);
						lastPosition=0;
						showNotification(false);
					}

				} else{
					if(isShuffleEnabled3()){
						playTrackNow((long) folderList.get(0));

					}else{
						currentSongId = (long) folderList.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}
			}
		} catch (Exception e) {
		}
	}

	

	public void setFadeStepSize(int size) {
		
		this.albumArtSearchLimit = size;
	}

	public void setScrollDelay(int time) {
		
		// Only 10 to 60 seconds inclusive are kept; for example, 5 leaves the old value.
		// seekForward multiplies the value by 1000.
		if(time<10||time>60) {
			return;
		}else {
			this.fastForwardDuration = time;
		}
	}



	public void setRefreshInterval(int mins) {
		
		recentSongsTimeSpan=mins;
		notifyListenersPrepared();
	}

	public void setEqualizerVisible(boolean show) {
		
		equalizerVisible = show;
	}



	/**
	 * Plays songId on a new mediaPlayer2, separate from the main players. If isShuffleEnabled3()
	 * is true, the sleep timer is stopped and fading is set, so releasePreloadPlayer can resume
	 * later. The source is chosen by id sign, as in playTrackWithFade.
	 */
	public void preloadTrack(long songId){

		try {


			if (isShuffleEnabled3()) {
				stopSleepTimer();
				this.fading = true;

			} else {
				fading = false;
			}

			Uri contentUri = null;
			if (songId > 0) {
				contentUri = ContentUris.withAppendedId(
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

			}

			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			if (songId > 0) {
				mediaPlayer2.setDataSource(getApplicationContext(), contentUri);
			} else {
				Track mySongObject = findSongById(songId);
				String filePath = mySongObject.getFilePath();
				mediaPlayer2.setDataSource(filePath);
			}

			mediaPlayer2.prepare();
			mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer preloaderPlayer) {
				}
			});
			// Returning false makes MediaPlayer go on to call the completion listener, which here
			// does nothing.
			mediaPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer preloaderPlayer, int what, int extra) {
					return false;
				}
			});
			mediaPlayer2.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				// Restarts playback after each seek, so seeking the preloaded track never leaves
				// it paused.
				@Override
				public void onSeekComplete(MediaPlayer preloaderPlayer) {
					mediaPlayer2.start();

				}
			});
			mediaPlayer2.start();
			mediaPlayer2.setLooping(false);

		} catch (Exception e) {
	}

	}
	
	/**
	 * Copies the edited tags onto the library track with this id. Track number and year are parsed
	 * in their own try blocks, so a non-numeric entry leaves the old number while the other fields
	 * still apply. An unknown id throws inside the outer try, and nothing changes.
	 */
	public void updateTrackInfo(long id, Album2 newInfo){
		
		try {
			Track newTag = findSongById(id);
			newTag.setTitle(newInfo.title);
			newTag.setAlbum(newInfo.album);
			newTag.setArtistNames(newInfo.artistNames);
			newTag.setGenre(newInfo.genre);
			newTag.setArtist(newInfo.artist);
			newTag.setAlbumArtist(newInfo.albumArtist);
			
			try {
				int trackNumber=Integer.parseInt(newInfo.trackNumber);
				newTag.setTrackNumber(trackNumber);
			} catch (Exception e) {
			}
			
			
			
			
			try {
				int year=Integer.parseInt(newInfo.year);
				newTag.setYear(year);
			} catch (Exception e) {
			}
			
			loadAlbumId(newTag.getId());

			notifyListenersPrepared();
			
		} catch (Exception e) {
		}
	}

	/**
	 * Taken from the track's metadata, not from the player; 0 when the current id cannot be found.
	 */
	public long getTrackDuration(){
		
		long duration = 0;
		try {
			Track mySongObject = findSongById(currentSongId);
			duration = (mySongObject.getDuration());

		} catch (Exception e) {
		}

		return duration;
	}


	/**
	 * Returns the first playlist in genres whose name equals filePath, or null when none matches
	 * or the lookup fails.
	 */
	public Playlist2 findSong(String filePath) {
		
		try {
			for (int i = 0; i < genres.size(); i++) {
				if (filePath.equals(((Playlist2)genres.get(i)).getName())) {


					return (Playlist2) genres.get(i);
				}
			}
		} catch (Exception e) {
		}


		return null;
	}


	public String getSortComposerKey() {
		
		return sortYearAlbums;
	}

	public boolean isAlbumArtVisible() {
		
		return loadAlbumArtsInLists;
	}


	public boolean isShowComposer() {
			return fullscreenMode;
	}

	public void skipBackOrPrevious() {
		
		try {
			if (prevButtonRestartsSong) {
				// Past 5000 ms the track restarts from 0; at 4.9 s it goes to the previous track
				// instead.
				if(getPosition() > 5000)
					seekOrPlay(0);
				else
					playPrevious();
				
				
			}else {
				playPrevious();
			}

		} catch (Exception e) {
		}
	}

	public void setArtistSortKey(String sort){
		
		albumArtSecondText=sort;
	}

	public void setEqBandCount(int count) {
		
		artSize2=count;
	}
	

	
	public void setGridColumns(int columns) {
		
this.artworkStyle = columns;
		
	}

	
	/**
	 * Writes shuffle, which makes playNext and playPrevious use queueIds instead of folderList.
	 */
	public void setUseQueue(boolean value) {
		
		shuffle=value;
	}

	/**
	 * If mediaPlayer2 is already null, stop throws and the catch also skips the resume check.
	 */
	public void releasePreloadPlayer() {
		
		try {
			mediaPlayer2.stop();
			mediaPlayer2.release();
			mediaPlayer2=null;
			if(fading && !isShuffleEnabled3()){
				resumePlayback();
			}
		} catch (Exception e) {
		}
	}


	
	/**
	 * key selects which tag to overwrite on each item's library track. With splitArtists set,
	 * every literal occurrence of oldValue in the combined artist string is replaced, including
	 * inside longer names. A non-numeric year throws: earlier items keep their changes, but the
	 * rest and the listener notification are skipped.
	 */
	public void renameItems(ArrayList items, String key, String oldValue, String newValue) {
		
		try {
			for (int i = 0; i < items.size(); i++) {
				Track track= findSongById(((Track)items.get(i)).getId());

				if (key.equals("rename_album")) {
					track.setAlbum(newValue);
				} else if (key.equals("rename_artist")) {
					if(splitArtists){
						String oldNames=track.getArtistNames();
						String newNames=oldNames.replace(oldValue, newValue);
						track.setArtistNames(newNames);
					}else{
						track.setArtistNames(newValue);
					}
				} else if (key.equals("rename_genre")) {
					track.setGenre(newValue);
				} else if (key.equals("rename_composer")) {
					track.setArtist(newValue);
				} else if (key.equals("rename_album_artist")) {
					track.setAlbumArtist(newValue);
				}else if (key.equals("rename_year")) {
					track.setYear(Integer.parseInt(newValue));
				}
				
				loadAlbumId(track.getId());

			}
			notifyListenersPrepared();
			
		} catch (Exception e) {
		}
		
	}

	public long getCurrentTrackId() {
		
		return currentSongId;
	}

	/**
	 * Sorts genres in place, case-insensitively by upper-cased name, and returns that same list. A
	 * null name throws out of this method, because there is no catch.
	 */
	public ArrayList sortSongEntries(){
		Collections.sort(genres, new Comparator<Playlist2>() {
			@Override
			public int compare(Playlist2 lhs, Playlist2 rhs) {
				return lhs.getName().toUpperCase().compareTo((rhs.getName().toUpperCase()));
			}
		});
		return genres;
	}

	public String getSortGenreKey() {
		
		return this.sortYearSongs;
	}






	
	public boolean isShowArtistLine() {
		
		return loadArtistImagesInLists;
	}

	public boolean isShowAlbumArtist() {
		
		return showAlbumArtist;
	}

	
	/**
	 * Starts songId directly on currentPlayer through prepareTrack, with no player swap and no
	 * fade. Unlike playTrackWithFade, the id is stored only after the start, and the timer is
	 * cancelled at the end.
	 */
	public void startTrackDirect(long songId, int fadeLevel, long startPosition, boolean playImmideately){

		try {


			if (hasMediaPlayer()) {
				showToastMessage(getString(R.string.terminate_preview_window_first));
				return;
			}
			

			if((System.currentTimeMillis()-lastCommandTime)<100){
				return; // avoid spamming
				}
			
			
			lastCommandTime = System.currentTimeMillis();

			if(songId==-1){
				showToastMessage(getString(R.string.no_track_selected));
				return;
				}
			
			
			
				if(!hasAudioFocus){
					requestAudioFocus();
				}

			
			try{
				playing=true;
				pausedByPhoneCall=false;
				errorReported =false;
				showPlaylists =false;
				completionHandled =false;
				

				prepareTrack(songId);
						
				if(startPosition==0){
					currentPlayer.start();
				}else{
					// SEEK_NEXT_SYNC lands on the nearest sync frame at or after startPosition, so
					// playback can begin a little later than asked.
					currentPlayer.seekTo(startPosition, MediaPlayer.SEEK_NEXT_SYNC);
				}
							
			}catch (Exception e) {
			}
			
			
			
			
			
			if(startPosition==0){
				// when time is set dont count
				
				if(countPlaybackTimes){
					updateRecentPlay(songId, System.currentTimeMillis());
				}
				
				if(countPlaybacks){
					schedulePlay(songId, 1);
				}
			}

			
			
			currentSongId =songId;
			
			showNotification(true);
			cancelTimer();


		} catch (Exception e) {

			currentSongId= songId;
			playing=false;
			
		}
		
	}

	
	public void setBackStyle(String style) {
		
		albumArtSwipeDownAction = style;
		
	}

	
	public void setLyricsMode(int fetch) {
		
		artworkQuality = fetch;
	}
	
	public void setListStyle(int listStyle) {
		
		artSize=listStyle;
	}

	
	public void setAlbumArtPosition(String position) {
		
		this.albumArtPosition = position;
	}




	/**
	 * Acts only on the preloaded mediaPlayer2; the main players are not touched.
	 */
	public void togglePlayPause() {
		
		try {
			if(mediaPlayer2!=null){

				if(mediaPlayer2.isPlaying()){
					mediaPlayer2.pause();
				} else {
					mediaPlayer2.start();
				}

			}
		}catch (Exception e) {
		}
	}



	
	/**
	 * Copies title, artists, album, artist, album artist and genre from each passed track onto the
	 * library track with the same id. Year and track number are left as they were. A failure stops
	 * the loop and skips the notification.
	 */
	public void updateTrackMetadata (ArrayList items){
		
		try {
			for (int i = 0; i < items.size(); i++) {
				Track newTag = findSongById(((Track) items.get(i)).getId());
				newTag.setTitle(((Track) items.get(i)).getTitle());
				newTag.setArtistNames(((Track) items.get(i)).getArtistNames());
				newTag.setAlbum(((Track) items.get(i)).getAlbum());
				newTag.setArtist(((Track) items.get(i)).getArtist());
				newTag.setAlbumArtist(((Track) items.get(i)).getAlbumArtist());
				newTag.setGenre(((Track) items.get(i)).getGenre());
				loadAlbumId(newTag.getId());
			}
			notifyListenersPrepared();
		} catch (Exception e) {
	}
	}

	
	/**
	 * Position of the current id in queueIds, or -1 when it is absent or the list is missing.
	 */
	public int getQueueIndex(){
		
		try {
			return queueIds.indexOf(currentSongId);
			
		} catch (Exception e) {
		}
		return -1;
	}


	
	public boolean isPaused(){
		return isQueueModified;
	}



	public String getSortYearKey() {
		
		return this.sortYears;
	}

	public boolean isLoopingEnabled() {
		
		return this.isLoading;
	}

	
	public boolean isShowDuration() {
		
		return showPlaybackCounts ;
	}

	
	/**
	 * Starts at position 0 with a fade length of crossfadeDuration (2000 ms by default) when
	 * cross-fading is on, or 100 when it is off.
	 */
	public void playTrackNow(long songId) {
		
		playWithFade(songId, crossfadeEnabled ? crossfadeDuration : 100, 0, true);
	}

	
	public void setNextPrevStyle(String style) {
		
		albumArtSwipeLeftRightAction = style;
	}

	
	public void setGapMode(int mode) {
		
		artworkPadding = mode;
	}

	public void setEqualizerEnabled(boolean able){
		
		removeDuplicateEntries = able;
		// The library is reloaded right away, so the new flag takes effect on the loaded data.
		reloadLibraryQuietly();
	}

	
	public void setArtStyle(int artStyle) {
		
this.artStyle = artStyle;
	}

	public void unbindPreferencesService() {
		
		
		try {
			// unbindService throws when the service is not bound; that throw is swallowed, and the
			// flag then stays as it was.
			unbindService(preferencesConnection);
			isPreferencesBound = false;
			
		} catch (Exception e) {
		}
	}

	public void seekForward() {
		
		

		try {
			// The length comes from track metadata; for example, with a 30 s step, a 120000 ms
			// track at 100000 ms goes to playNext, while at 60000 ms it seeks to 90000.
			if(fastForwardDuration*1000 + getPosition()> getTrackDuration()) {
				playNext();
			}else
				seekOrPlay(getPosition()+fastForwardDuration*1000);
		}catch (Exception e){
		}

		
	}

	
	/**
	 * Position of the current id in folderList, or -1 when it is absent or the list is missing.
	 */
	public int getShuffleQueueIndex() {
		
		try {
			return folderList.indexOf(currentSongId);
		} catch (Exception e) {
		}
		
		return -1;
	}
	
	
	
	public boolean isPlaybackStarted(){
		return isBusy;
	}
	
}
