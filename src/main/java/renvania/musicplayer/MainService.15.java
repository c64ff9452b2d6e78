/*
 * Runs as a sticky background Android service that owns playback state, several MediaPlayer
 * instances, audio effects and every user setting the screens read and write through plain getters
 * and setters. Commands from media buttons, the notification, widgets and Bluetooth arrive as
 * boolean extras in onStartCommand and are routed to play, pause, skip or close helpers. Long
 * jobs, artist-image download and storage scanning, run on worker threads and post their
 * completion back through a Handler so that the busy flags are cleared on the calling thread.
 * Track lookups search albumList, and next-track choice walks queueIds or folderList depending on
 * shuffle.
 */
package renvania.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import app.model.SettingsCallback;
import app.model.Track;
import app.task.ArtistImageFetcher;
import app.task.FadeTask;
import app.task.MediaScanTask;
import app.ui.MusicFileStore;
import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

public class MainService extends Service implements MediaPlayer.OnErrorListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnCompletionListener,
            AudioManager.OnAudioFocusChangeListener{
    MediaScanTask currentSong;
    short[] bandLevelRange;
    FadeTask fadeInTask2;
    ArtistImageFetcher artistImageTask;
    FadeTask fadeOutTask;
    MediaPlayer mediaPlayer;
    MediaPlayer playerB;
    Virtualizer virtualizer1;
    Virtualizer vViz;
    /**
     * Holds boxed Long track ids; moveQueueItem casts each element to Long.
     */
    ArrayList queueItems;
    long lastPosition;
    String currentPath;
    SharedPreferences prefs;
    SharedPreferences.Editor preferencesEditor;
    MediaPlayer mediaPlayer2;
    MediaPlayer currentPlayer;
    /**
     * Untyped lists: albumList holds Track objects (cast in the lookups), while queueIds and
     * folderList hold Long ids that getNextTrackId walks.
     */
    ArrayList favoriteIds;
    ArrayList albumList;
    ArrayList recentlyPlayed;
    ArrayList queueIds;
    ArrayList folderList;
    ArrayList mostPlayed;
    ArrayList playlists;
    String searchTerm;
    String artistLine;
    ArrayList equalizerPresets;
    Equalizer equalizer;
    CountDownTimer sleepTimer;
    TimerTask progressTask;
    boolean isBusy=false;
    int currentIndex=0;
    int historyIndex=0;
    boolean isQueueModified=false;
    boolean extraListPadding=false;
    long lastSongId=0L;
    int playbackMode=1;
    int leftVolume=100;
    int rightVolume=100;
    boolean playing=false;
    /**
     * Fade lengths in milliseconds; crossfadeDuration feeds the pause buffer and fade-out in
     * stopPlayback, while crossFadeDuration is only used by clampSeekPosition when a track is
     * playing.
     */
    int crossfadeDuration=2000;
    int fadeDuration=1500;
    int crossFadeDuration=2000;
    boolean crossfadeEnabled=true;
    boolean fadeEnabled=true;
    boolean crossFade=true;
    boolean crossFadeOnShuffleOnly=false;
    boolean legacyMode=true;
    long currentSongId=-1L;
    Uri artUri=null;
    boolean shuffle=false;
    int repeatMode=0;
    boolean isLoading=false;
    boolean crossfadeActive=false;
    int intervalSeconds=30;
    boolean useUSBStorage=false;
    boolean backgroundScan=true;
    boolean runMediaScannerOnStart=false;
    boolean scannerDeepScan=false;
    boolean enableTagger=true;
    boolean notificationShown=true;
    boolean autoAdvance=true;
    boolean scanInProgress=false;
    boolean artistDownloadInProgress=false;
    String currentTitle="";
    String statusMessage="";
    long duration=0L;
    boolean startLastSongAtBluetoothInSource=false;
    boolean startLastSongAtBluetoothInBg=false;
    String lyricsDownloadRule="synced";
    String artSize="1200";
    String tagVersion="j_audio_tagger";
    boolean downloadArtistImagesWifiOnly=false;
    String artistImageSize="1200";
    boolean autoDownloadArtistImages=false;
    boolean showListArt=true;
    boolean showArt2=true;
    boolean headSetSwitch=false;
    boolean toggleFav=true;
    boolean sourceTitleColor=true;
    boolean tagUpdates=true;
    boolean trackNumberDisplay=true;
    boolean artistNameSync=true;
    boolean shuffleRepeat=true;
    boolean showArtists=true;
    boolean queueDirty=false;
    boolean keepScreenOn=true;
    boolean allowPlayback=true;
    boolean allowQueueEdit=true;
    boolean showAlbumArt=true;
    boolean sortByTitle=true;
    boolean fullscreenModeOnStart=true;
    boolean allowTrackSwipe=true;
    boolean muted=false;
    boolean looping=true;
    boolean allowDragReorderPlaylist=true;
    int eqPreset=0;
    short bassBoostLevel=0;
    short vizBoostLevel=0; //0 - MAX_STRENGTH (1000)
    int setAudioSpeed=100;
    int setAudioPitch=100;
    boolean showingQueue=false;
    String homeDirectory="";
    String sortingSongs="name";
    String sortingAlbums="name";
    String sortingArtistAlbums="name";
    String sortingComposerAlbums="name";
    String artistsViewType="default";
    String sortingArtists="name";
    String foldersViewType="default";
    String sortingGenres="name";
    String sortingFolders="name";
    String sortingLabels="name";
    String sortingArtistSongs="name";
    String sortingComposerSongs="name";
    String sortingPerformers="name";
    String sortingGenreSongs="name";
    String sortingPlaylistSongs="name";
    String sortingSearchedSongs="name";
    String sortingSearchedAlbums="name";
    String sortingSearchedArtists="name";
    String sortingYears="year";
    String sortingYearSongs="name";
    String sortingLyricists="name";
    String sortingCopyrights="name";
    String sortingWebsites="name";
    String sortingAuthors="name";
    String sortingPublishers="name";
    String sortingWriters="name";
    String sortingYearAlbums="name";
    int songsListMode=2;
    int albumsListMode=2;
    int artistsListMode=2;
    int genresListMode=2;
    int foldersListMode=2;
    int playlistsListMode=2;
    int composersListMode=2;
    int yearsListMode=2;
    int artistSongsListMode=2;
    int albumSongsListMode=2;
    int bitrateUpperLimit=2;
    int genreSongsListMode=2;
    int folderSongsListMode=2;
    int tagVersionNumber=2;
    int yearSongsListMode=2;
    int composerSongsListMode=2;
    int songsGridCount=5;
    int albumsGridCount=5;
    int artistsGridCount=5;
    int maxItems=5;
    int genresGridCount=5;
    int foldersGridCount=5;
    int minItems=5;
    int searchSongsListMode=2;
    int searchAlbumsListMode=2;
    int searchArtistsListMode=2;
    int recentSongsListMode=2;
    int recentAlbumsListMode=2;
    int artworkSize=2;
    int mostPlayedListMode=2;
    int queueListMode=2;
    int playlistSongsListMode=2;
    Bitmap coverBitmap=null;
    /**
     * Registered callbacks, cast to SettingsCallback when notified; the notify methods walk it by
     * index in registration order.
     */
    private final ArrayList listeners=new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try{
            showToastMessage(getString(R.string.error_playing_this_media_file));}catch (Exception ignored){}
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try{
            currentPlayer.start();
            showNotification(true);}catch (Exception ignored){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //intent can be null
        try{if(intent.getExtras()!=null){
            if (intent.getBooleanExtra("media_play", false)) {
                if(isLoading)setPlaybackPosition(1);
                else if(!isShuffleEnabled3())resumePlayback();
            } else if (intent.getBooleanExtra("media_pause", false)) {
                stopSleepTimer();
            } else if (intent.getBooleanExtra("media_prev", false)) {
                if(isLoading)setPlaybackPosition(3);
                else skipBackOrPrevious();
            } else if (intent.getBooleanExtra("media_next", false)) {
                if(isLoading)setPlaybackPosition(4);
                else playNext();
            }
            else if (intent.getBooleanExtra("notify_play_pause", false)) {
                if(isLoading)setPlaybackPosition(5);
                else if(!isShuffleEnabled3())
                    resumePlayback();else stopSleepTimer();
            }
            else if (intent.getBooleanExtra("notify_prev", false)) {
                if(isLoading)setPlaybackPosition(3);
                else skipBackOrPrevious();
            }
            else if (intent.getBooleanExtra("notify_next", false)) {
                if(isLoading)setPlaybackPosition(4);
                else playNext();
            }
            else if (intent.getBooleanExtra("notify_close", false)) {
                initializePlayback();
            }
            else if (intent.getBooleanExtra("widget_play_pause", false)) {
                if(isLoading)
                {setPlaybackPosition(5);updateWidget(2);updateWidget2(2);}
                else if(!isShuffleEnabled3())
                    resumePlayback();else stopSleepTimer();
            }
            else if (intent.getBooleanExtra("widget_prev", false)) {
                if(isLoading){setPlaybackPosition(3);updateWidget(1);updateWidget2(1);}
                else skipBackOrPrevious();
            }
            else if (intent.getBooleanExtra("widget_next", false)) {
                if(isLoading){setPlaybackPosition(4);updateWidget(3);updateWidget2(3);}
                else playNext();
            }
            else if (intent.getBooleanExtra("bluetooth_in", false)) {
                // Resuming on Bluetooth connect needs both preference flags set; if either is
                // false the broadcast is ignored.
                if (startLastSongAtBluetoothInSource && startLastSongAtBluetoothInBg) {
                    if(isLoading)setPlaybackPosition(1);
                    else if (!isShuffleEnabled3())
                        resumePlayback();
                }
            }
            else if (intent.getBooleanExtra("fill_widget_details", false)) {
                updateWidgetState(isShuffleEnabled3());
                updateWidgetState2(isShuffleEnabled3());
            }
        }}catch (Exception ignored){}
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind will not be called when clients bind again later.
        return false;
    }
    /**
     * Stops fadeInTask2 only while its thread is still alive; a null or finished task is left
     * alone.
     */
    public void clearQueue2(){
        try{
            if(fadeInTask2!=null){if(fadeInTask2.isAlive())fadeInTask2.cancel();}
        }catch (Exception ignored){}
    }
    public short[] getEqualizerBands() {
        return bandLevelRange;
    }
    // Returns -1 at the end of the queue unless repeat mode 2 wraps around to the first track
    public long getNextTrackId() {
        try{
            if(shuffle){
                if(queueIds.size()==0){showToastMessage(getString(R.string.empty_queue));return -1;}
                // currentSongId is autoboxed to Long here, so indexOf matches only if the list
                // stores Long values rather than other number types.
                int songPosition = queueIds.indexOf(currentSongId);
                if (songPosition == (queueIds.size() - 1)) {
                    //go to first song
                    if (repeatMode==2)return (Long) queueIds.get(0);else return -1;

                } else if (songPosition >= 0)return (Long) queueIds.get(songPosition + 1);else return (Long) queueIds.get(0);
            }else {
                if(folderList.size()==0){showToastMessage(getString(R.string.empty_queue));
                    return -1;}
                int songPosition = folderList.indexOf(currentSongId);
                if (songPosition == (folderList.size() - 1)) {
                    //go to first song
                    if (repeatMode==2)return (Long) folderList.get(0);else return -1;

                } else if (songPosition >= 0)return (Long) folderList.get(songPosition + 1);else return (Long) folderList.get(0);
            }
        }catch (Exception ignored){}return -1;
    }
    public String getPerformerSortKey() {
        return sortingPerformers;
    }
    public boolean isLooping() {
        return looping;
    }
    public boolean isAllowPlayback() {
        return allowPlayback;
    }
    /**
     * Forwards the text to each listener's onSortChanged; an exception from one listener ends the
     * loop, so later listeners in the list are not told.
     */
    public void notifyListenersMessage(String message) {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                SettingsCallback listener = (SettingsCallback) listeners.get(i);
                listener.onSortChanged(message);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Restores every sort key and view type to its field initializer; sortingYears is the one key
     * whose default is "year" instead of "name", so keep both places in step when adding a key.
     */
    public void resetTagFields(){try{
        sortingSongs="name";
        sortingAlbums="name";
        sortingPerformers="name";
        sortingGenreSongs="name";
        sortingArtistAlbums="name";
        sortingComposerAlbums="name";
        artistsViewType="default";
        foldersViewType="default";
        sortingArtists="name";
        sortingGenres="name";
        sortingFolders="name";
        sortingLabels="name";
        sortingArtistSongs="name";
        sortingComposerSongs="name";
        sortingPlaylistSongs="name";
        sortingSearchedSongs="name";
        sortingSearchedAlbums="name";
        sortingSearchedArtists="name";
        sortingYears="year";
        sortingYearSongs="name";
        sortingLyricists="name";
        sortingCopyrights="name";
        sortingWebsites="name";
        sortingAuthors="name";
        sortingPublishers="name";
        sortingWriters="name";
        sortingYearAlbums="name";}catch (Exception ignored){}}
    public void setStatusMessage(String statusMessage1) {this.statusMessage=statusMessage1;}
    public void setCoverBitmap(Bitmap bitmapImage) {coverBitmap=bitmapImage;}
    public void setShowAlbumArt3(boolean showAlbumArt) {
        this.showAlbumArt=showAlbumArt;
    }
    public void setArtistNameSync(boolean artistNameSync) {
        this.artistNameSync=artistNameSync;
    }
    /**
     * Cancels fadeOutTask only if its thread is still alive, using the same guard pattern as
     * clearQueue2 and stopScanTask.
     */
    public void saveState() {
        try{
            if(fadeOutTask!=null){
                if(fadeOutTask.isAlive())fadeOutTask.cancel();
            }
        }catch (Exception ignored){}
    }
    public int getEqPreset() {
        return eqPreset;
    }
    public String getLyricsSyncType(){return lyricsDownloadRule;}
    public String getLabelSortKey() {
        return sortingLabels;
    }
    public boolean isMuted4() {
        return muted;
    }
    public boolean isAllowQueueEdit() {
        return allowQueueEdit;
    }
    /**
     * Calls onRepeatChanged(true) on every listener, stopping early if one throws.
     */
    public void notifyListenersPrepared() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                SettingsCallback listener = (SettingsCallback) listeners.get(i);
                listener.onRepeatChanged(true);
            }
        } catch (Exception ignored) {}
    }
    public void resetTaggerKey() {
        try {
            tagVersion="j_audio_tagger";
        } catch (Exception ignored) {}
    }
    public void setCurrentTitle2(String currentTitle1) {
        this.currentTitle=currentTitle1;
    }
    public void setArtUri(Uri artUri2) {
        try{
            artUri=artUri2;}catch (Exception ignored){}
    }
    public void setTagUpdates(boolean tagUpdates) {
        this.tagUpdates=tagUpdates;
    }
    /**
     * Accepts only 0 to 1000 and only when both virtualizers exist; out-of-range values or a
     * missing effect leave vizBoostLevel unchanged. A strength of 0 disables both effects rather
     * than just setting zero strength, and both are always given the same value.
     */
    public void setVirtualizerStrength(short strength) {
        try{
            if (virtualizer1!=null && vViz!=null && strength >= 0 && strength <= 1000) {
                vizBoostLevel= strength;
                virtualizer1.setEnabled(strength !=0);
                vViz.setEnabled(vizBoostLevel !=0);
                virtualizer1.setStrength(strength);
                vViz.setStrength(strength);
            }
        }catch (Exception ignored){}
    }
    /**
     * Cancelling sets the task's cancelled flag, which the scan loops in scanStorageForMusic check
     * before each file, so the scan stops between files rather than mid-read.
     */
    public void stopScanTask() {
        try{if(currentSong!=null){if(currentSong.isAlive())currentSong.cancel();}}catch (Exception ignored){}
    }
    public short getBassLevel() {
        return bassBoostLevel;
    }
    /**
     * Linear scan of albumList returning the first Track with the id, or null when none matches or
     * the list is unset.
     */
    public Track findSongById(long songId) {
        try{for(int i=0;i<albumList.size();i++){if(((Track)albumList.get(i)).getId()==songId){
            return (Track)albumList.get(i);}}}catch (Exception ignored){}
        return null;
    }
    public String getComposerSortKey() {
        return sortingComposerAlbums;
    }
    public boolean isAutoAdvance() {
        return autoAdvance;
    }
    public boolean isShuffleRepeat() {
        return shuffleRepeat;
    }
    /**
     * Calls onLoopChanged(true) on every listener, stopping early if one throws.
     */
    public void notifyListenersLoading() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                SettingsCallback listener = (SettingsCallback) listeners.get(i);
                listener.onLoopChanged(true);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Restores all list-mode and grid-count fields to their field initializers (2 for modes, 5 for
     * counts); keep these values equal to the declarations.
     */
    public void resetBandLevels() {
        try {
            songsListMode=2;
            albumsListMode=2;
            artistsListMode=2;
            genresListMode=2;
            foldersListMode=2;
            playlistsListMode=2;
            composersListMode=2;
            yearsListMode=2;
            artistSongsListMode=2;
            albumSongsListMode=2;
            bitrateUpperLimit=2;
            genreSongsListMode=2;
            folderSongsListMode=2;
            tagVersionNumber=2;
            yearSongsListMode=2;
            composerSongsListMode=2;
            songsGridCount=5;
            albumsGridCount=5;
            artistsGridCount=5;
            maxItems=5;
            genresGridCount=5;
            foldersGridCount=5;
            minItems=5;
            searchSongsListMode=2;
            searchAlbumsListMode=2;
            searchArtistsListMode=2;
            recentSongsListMode=2;
            recentAlbumsListMode=2;
            artworkSize=2;
            mostPlayedListMode=2;
            queueListMode=2;
            playlistSongsListMode=2;
        }
        catch (Exception ignored){}
    }
    public void setCurrentPath(String currentPath) {
        this.currentPath=currentPath;
    }
    public void setCrossfadeActive(boolean crossfadeActive) {
        this.crossfadeActive=crossfadeActive;
    }
    public void setTrackNumberDisplay(boolean trackNumberDisplay) {
        this.trackNumberDisplay=trackNumberDisplay;
    }
    public void setRatingThreshold(int minItems) {
        this.minItems=minItems;
    }
    /**
     * Cancels the pending countdown and clears lastSongId to 0; calling it again with no timer
     * does nothing.
     */
    public void cancelSleepTimer(){
        try{
            if (sleepTimer != null){sleepTimer.cancel();sleepTimer = null;lastSongId=0;}
        }catch (Exception ignored){}
    }
    /**
     * Keeps a seek target at least one second plus the fade length before the end so the fade can
     * still complete. Example: a 200000 ms track with a 2000 ms fade caps the position at 197000;
     * without crossfade the cap is 199000. Positions below the cap pass through unchanged.
     */
    public long clampSeekPosition(long position) {
        if(isPlayingNow())return Math.min(position, getTrackDuration()-crossFadeDuration-1000L);
        else if(crossfadeEnabled)return Math.min(position, getTrackDuration()-crossfadeDuration-1000L);
        else return Math.min(position, getTrackDuration()-1000L);
    }
    /**
     * Returns the first track whose title and artist text both match exactly (case-sensitive); a
     * track with a null title throws, which ends the search and returns null.
     */
    public Track findSongByTitleArtist(String songTitle, String artist) {
        try{for(int i=0;i<albumList.size();i++){if(((Track)albumList.get(i)).getTitle().equals(songTitle) && ((Track)albumList.get(i)).getArtistNames().equals(artist)){
            return (Track)albumList.get(i);}}}catch (Exception ignored){}return null;
    }
    public String getCopyrightSortKey() {
        return sortingCopyrights;
    }
    public boolean isNotificationShown() {
        return notificationShown;
    }
    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
    /**
     * Used for every pause command: legacyMode chooses pauseCurrent, otherwise the fading
     * stopPlayback path runs.
     */
    public void stopSleepTimer() {
        if(legacyMode)
        pauseCurrent();
        else {stopPlayback();}
    }
    /**
     * Skips when Wi-Fi is required and absent, or when a download is already running;
     * artistDownloadInProgress is set here and cleared only by the final posted runnable. The
     * Handler binds to the calling thread's Looper, so this must be called from a thread that has
     * one, normally the main thread.
     */
    public void downloadArtistImages() {try {
        if (downloadArtistImagesWifiOnly && !isOnWifi()) return;
        if (artistDownloadInProgress) return;
        artistDownloadInProgress = true;
        Handler mainHandler=new Handler();
        artistImageTask = new ArtistImageFetcher(this, albumList,artistImageSize) {
            @Override
            public void run() {
                tracks = new ArrayList<>();
                tracks.addAll(collectUniqueValues(songs));
                try {
                    // The cancelled flag is checked before each artist, so cancelling stops
                    // between downloads.
                    for (int i = 0; i < tracks.size() && !cancelled; i++) {
                        // Status text shows the artist and a one-based counter, e.g. the third of
                        // 12 artists reads "...3/12".
                        try{
                            ((MainService)context).setStatusMessage(context.getString(R.string.downloading_artist_images) + tracks.get(i)+"..."+(i+1)+"/"+tracks.size());
                        }catch (Exception ignored){}
                        // Skip already cached artists
                        if (hasCachedImage( context,(String) tracks.get(i))) continue;
                        Bitmap img = fetchArtistImage(searchArtistMbid((String) tracks.get(i)));
                        if (img != null) {
                            saveImage( context,(String) tracks.get(i), img);
                            // Each saved image triggers an immediate refresh on the handler
                            // thread, so pictures appear one by one instead of only after the
                            // whole batch.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainService.this.searchFor("refresh_artists_and_composers");
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {}
                try{
                    ((MainService)context).setStatusMessage("");
                }catch (Exception ignored){}
                // Clearing the busy flag on the handler thread, after the status reset, keeps a
                // new download from starting until this one's refresh has been queued.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainService.this.artistDownloadInProgress = false;
                        MainService.this.searchFor("refresh_artists_and_composers");
                    }
                });
            }
        };artistImageTask.start();
    }catch (Exception ignored){artistDownloadInProgress = false;}}
    public void setShowingQueue(boolean showingQueue) {
        this.showingQueue=showingQueue;
    }
    /**
     * Pitch is a percentage from 50 to 200, applied as a factor: 150 becomes 1.5f. Out-of-range
     * values are dropped before being stored; in-range values are stored even with no current
     * player, so setAudioPitch always reflects the last accepted request.
     */
    public void setPlaybackPitch(int playPitch) {
        if(playPitch<50||playPitch > 200) return;
        try{
        setAudioPitch=playPitch;
        MediaPlayer p=currentPlayer;if(p!=null){
        p.setPlaybackParams(p.getPlaybackParams()
                .setPitch(setAudioPitch/100f));
        }
        }catch (Exception ignored){}
    }
    public void setFullscreenMode(boolean fullscreenMode) {
        this.fullscreenModeOnStart=fullscreenMode;

    }
    public void setSortMode2(int maxBitRate) {
        bitrateUpperLimit=maxBitRate;
    }
    /**
     * Removes then inserts, so toPosition indexes the shortened list: moving index 0 to 2 in [a,
     * b, c, d] gives [b, c, a, d].
     */
    public void moveQueueItem(int fromPosition, int toPosition) {try{
            long item = (Long) queueItems.get(fromPosition);
            queueItems.remove(fromPosition);
            queueItems.add(toPosition,item);
        }catch (Exception ignored){}}
    /**
     * Encodes balance as one signed number: left at 70 and right at 100 gives 30, left at 100 and
     * right at 60 gives -40, and both at 100 give 0. Left is checked first, so if both are below
     * 100 only the left reduction is reported.
     */
    public int getBalance2() {
        if(leftVolume==100&&rightVolume==100)return 0;
        else if(leftVolume<100)return 100-leftVolume;
        else if(rightVolume<100)return (100-rightVolume)*-1;
        return 0;
    }
    public ArrayList getSongList() {
        return albumList;
    }
    public String getLyricsSortKey() {
        return sortingLyricists;
    }
    public boolean isShuffleEnabled4() {
        return crossFade;
    }
    public boolean isQueueDirty() {
        return queueDirty;
    }
    /**
     * Acts only when a player exists and playing is true, and flips playing first so that a
     * repeated pause does nothing; the notification and library reload below still run every time.
     */
    public void stopPlayback() {
        try {
            if (currentPlayer != null && playing == true) {
             playing = false;
                int progressWhenPaused = currentPlayer.getCurrentPosition();
                // Resume point lies past the fade-out (or 100 ms without crossfade)
                int buffer = crossfadeEnabled ? crossfadeDuration : 100;
                // The resume point is saved past the fade so playback restarts where audio went
                // silent: pausing at 50000 ms with a 2000 ms crossfade stores 52000. A point at or
                // beyond the track length wraps to 0.
                lastPosition = progressWhenPaused + buffer;
                if (lastPosition >= getTrackDuration()) {
                    lastPosition = 0;
                }
                // playbackMode picks which player pair is faded and stopped: mode 1 fades via
                // fadeOutVolume and stops playerB, mode 2 fades via fadeOut and stops mediaPlayer;
                // other modes skip both.
                if (playbackMode == 1) {
                    releaseAll();
                    fadeOutVolume(crossfadeEnabled ?crossfadeDuration : 100, false);
                    try{playerB.stop();}catch (Exception ignored){}
                }
                else if (playbackMode == 2) {
                    releaseAll();
                    fadeOut(crossfadeEnabled ?crossfadeDuration : 100, false);
                    try{mediaPlayer.stop();}catch (Exception ignored){}
                }
            }
            showNotification(false);
            reloadLibrary2();
        }catch (Exception ignored) {}
    }
    /**
     * Guarded by scanInProgress, which is cleared only by the runnable posted at the end, so
     * overlapping scans are refused. The worker collects file paths from the storage roots, keeps
     * those not already in the library, reads tags for each into Track objects, appends them to
     * the stored list and finally asks the service to reload.
     */
    public void scanStorageForMusic() {
        try{if(scanInProgress)return;
            scanInProgress=true;
            Handler mainHandler=new Handler();
            currentSong = new MediaScanTask(this,albumList,scannerDeepScan,usesTagLibrary()) {
                @Override
                public void run() {
                    ArrayList<String> allFiles = new ArrayList<>();
                    foundSongs = new ArrayList<>();
                    try{
                        String internalPath=Environment.getExternalStorageDirectory().getAbsolutePath();
                        // SECONDARY_STORAGE is an environment variable that may be absent, so the
                        // second root is scanned only when it is set and non-empty.
                        String externalPath=System.getenv("SECONDARY_STORAGE");
                        // Scan internal storage
                        File internalRoot = new File(internalPath);
                        scanDirectory(internalRoot, allFiles);

                        // Scan secondary storage when it is set
                        if (externalPath != null && !externalPath.isEmpty()) {
                            File externalRoot = new File(externalPath);
                            scanDirectory(externalRoot, allFiles);
                        }
                        // In deep mode a path is kept only when hasSongMetadata returns false;
                        // otherwise every path not yet in the library is kept. Both loops stop
                        // early when the task is cancelled.
                        if (deep) {
                            for (int i = 0; i < allFiles.size() && !cancelled; i++) {
                                try{((MainService)context).setCurrentTitle2(context.getString(R.string.reading_files)
                                        +foundSongs.size());}catch (Exception ignored){}
                                if (containsSong(allFiles.get(i))) continue;
                                if (!hasSongMetadata(allFiles.get(i))) foundSongs.add(allFiles.get(i));
                            }
                        } else {
                            for (int i = 0; i < allFiles.size() && !cancelled; i++) {
                                try{((MainService)context).setCurrentTitle2(context.getString(R.string.reading_files)
                                        +foundSongs.size());}catch (Exception ignored){}
                                if (containsSong(allFiles.get(i))) continue;
                                foundSongs.add(allFiles.get(i));
                            }
                        }
                    } catch (Exception ignored) {}
                    try {
                        // Previously stored entries are loaded first and new tracks are appended,
                        // so writeUnfoundFiles saves the old and new sets together; paths whose
                        // tags cannot be read are left out. This loop does not check cancelled, so
                        // every collected path is processed.
                        ArrayList entities= MusicFileStore.readUnfoundFiles(context);
                        for (int i = 0; i < foundSongs.size(); i++) {
                            try{((MainService)context).setCurrentTitle2(context.getString(R.string.adding)
                                    +i+"/"+foundSongs.size());}catch (Exception ignored){}
                            Track track=readSongInfo((String) foundSongs.get(i)) ;
                            if(track!=null)entities.add(track);
                        }
                        MusicFileStore.writeUnfoundFiles(context, entities);
                    }
                    catch (Exception ignored){}
                    try{((MainService)context).setCurrentTitle2("");}catch (Exception ignored){}
                    // Posting back keeps the flag reset and reload on the handler thread, after
                    // the title text has been cleared.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainService.this.scanInProgress =false;
                            MainService.this.reloadLibraryQuietly();
                        }
                    });
                }
            };currentSong.start();
        }catch (Exception ignored){scanInProgress =false;}
    }
    public void setTagDefault(String artSize2) {
        this.artSize=artSize2;
    }
    /**
     * Speed uses the same 50 to 200 percent scale as pitch: 75 becomes 0.75f. Only the speed field
     * of the current parameters is changed, so an earlier pitch setting is kept.
     */
    public void setPlaybackSpeed(int playSpeed) {
        if(playSpeed<50||playSpeed>200)return;
        try{
            setAudioSpeed=playSpeed;
            MediaPlayer p=currentPlayer;if(p!=null) {
                p.setPlaybackParams(p.getPlaybackParams().setSpeed(setAudioSpeed / 100f));
            }
        }catch (Exception ignored){}

    }
    public void setSortByTitle(boolean sortByTitle) {
        this.sortByTitle=sortByTitle;
    }
    public void setArtworkSize(int artSizeAdjustment) {
        this.artworkSize=artSizeAdjustment;
    }public void updateSongRange(String trackPath, int newStartMs, int newEndMs) {
        try{findSong(trackPath).setRange(newStartMs,newEndMs);}catch (Exception ignored){}
    }
    public int getRatingLevel() {
        return this.maxItems;
    }
    public int getTagVersion() {
        return tagVersionNumber;
    }
    public String getWebsiteSortKey() {
        return sortingWebsites;
    }
    public boolean isRepeatOne() {
        return this.crossFadeOnShuffleOnly;
    }
}
