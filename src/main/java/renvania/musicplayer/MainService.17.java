/*
 * Holds the music player's playback state and a large set of user preferences as plain fields, and
 * persists all of them in one batch through a SharedPreferences editor. A watcher built on a Timer
 * posts a check to a Handler every 100 ms. The check compares the playback position with the track
 * duration. Near the end of a track it detaches the completion listener of the active player,
 * which playbackMode selects (1 or 2), and then either moves on with playNext2 or fades the track
 * out. stopWithFade records a resume position before fading out. initializePlayback uses a
 * pending-stop flag as a guard and defers a library reload by 1050 ms. The remaining methods read
 * or write single fields that saveSettings later stores.
 */
package renvania.musicplayer;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import app.ui.MediaUtils;
import app.model.IntSeries;
import power.amp.musicplayer.pi.audioplayer.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service registers as the MediaPlayer error, seek-complete and completion listener and as the
 * audio focus listener. The playback watcher clears the active player's completion listener before
 * it acts, so the end of a track is handled only once, by the watcher rather than by the
 * completion callback.
 */
public class MainService extends Service
        implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    //---------------------------------------------------------------------------------
    boolean isBusy = false;
    /**
     * Stored under "is_queue_modified" by saveSettings and changed through setQueueModified;
     * isBusy, just above, is stored under "is_queue_selected".
     */
    boolean isQueueModified = false;

    // keys to store playback state
    long currentSongId = -1;
    /**
     * Resume position stored as "cur_song_pos". stopWithFade sets it to the current position plus
     * the fade length, clamped to the track duration.
     */
    long lastPosition;
    boolean shuffle = false;
    /**
     * Written as an int under "repeat"; shuffle is written next to it under "shuffle".
     */
    int repeatMode = 0;
    boolean hideShortFiles = false;
    /**
     * Persisted together with hideShortFiles as "short_files_duration"; the value is saved as is,
     * with no range check.
     */
    int shortFilesDuration = 15;

    // preferences
    boolean splitArtists = false;
    boolean splitAlbums = false;
    boolean playSearchResults = false;
    boolean cancelShuffleOnQueueChange = true;
    boolean cancelShuffleOnPlayAll = true;
    boolean cancelShuffleOnPlayCategory = true;
    boolean cancelSelectionModeOnZero = true;
    boolean openPlayerScreenOnSongClick = false;
    int recentSongsTimeSpan = 30;
    boolean searchRelatedText = false;
    boolean searchAllFields = true;
    boolean runMediaScannerOnStart = false;
    boolean scannerMatchTitleAndArtist = false;
    boolean removeDuplicateEntries = true;
    boolean removeEmptyEntries = true;
    boolean countPlaybacks = true;
    boolean countPlaybackTimes = true;
    boolean pauseOnAudioFocusLoss = true;
    /**
     * Persisted under the key "pause_on_audio_focus_loss_small", so anything reading that key gets
     * this field.
     */
    boolean repeatEnabled = true;
    boolean resumeOnAudioFocusGain = true;
    boolean pauseWhenVolumeMuted = false;
    /**
     * Persisted under the key "resume_when_volume_un_muted".
     */
    boolean muted = false;
    boolean startPlaybackOnAppStart = false;
    boolean startPlaybackOnHeadphoneIn = false;
    boolean resumePlaybackOnHeadphoneIn = false;
    boolean pausePlaybackOnHeadphoneOut = true;
    boolean startPlaybackOnBluetoothIn = false;
    boolean resumePlaybackOnBluetoothIn = false;
    boolean pausePlaybackOnBluetoothOut = true;
    boolean startPlaybackOnBluetoothInBg = false;
    boolean pausePlaybackOnAudioNoisy = false;
    int lyricsTextSize = 1;
    boolean lyricsKeepScreenOn = false;
    String lyricsScreenPriority = "online";
    String onlineLyricsType = "synced";
    String lyricsSecondText = "artist";
    String albumArtSecondText = "artist";
    String downloadAlbumArtSize = "1200";
    int albumArtSearchLimit = 10;
    boolean downloadAlbumArtWifiOnly = false;
    boolean readEmbeddedAlbumArts = true;
    boolean downloadAlbumArtsOnStart = false;
    String albumArtsReader = "j_audio_tagger";
    String tagsReader = "j_audio_tagger";
    boolean readAlbumsArtsFromFilePaths = false;

    boolean readTagsFromFilePaths = false;
    boolean downloadArtistImageWifiOnly = false;
    String downloadArtistImageSize = "1200";
    boolean downloadArtistImagesOnStart = false;
    boolean loadAlbumArtsInLists = true;
    boolean loadArtistImagesInLists = true;
    boolean extraSpacingInListMenu = false;
    boolean highlightPlayingTrackInLists = true;
    boolean showFloatingButtonsInLists = true;
    boolean showAddTracksButtonInPlaylists = true;
    boolean showPlaybackCounts = true;
    boolean showLastPlayedTime = true;
    boolean showLibraryAddedTime = true;
    boolean settingsButtonLongClickable = true;

    int visualizerStyle = 1;
    boolean showSimpleSeekBar = false;
    boolean totalTimeClickable = true;
    boolean showTrackLabelIcons = true;
    boolean showAudioInfo = true;
    boolean showRewindForwardButtons = true;
    boolean runningSongLabels = true;
    boolean artistNameClickable = true;
    boolean queueTitleClickable = true;
    boolean showQueueTitleWithSongLabels = true;
    boolean prevButtonRestartsSong = true;
    /**
     * Persisted under the key "show_queue_items_counter".
     */
    boolean fadeEnabled = true;
    boolean showAdditionalButtonsOverAlbumArt = true;
    boolean showSleepTimerStatusOverAlbumArt = true;
    String albumArtSwipeUpAction = "lyrics";
    String albumArtSwipeDownAction = "back";
    String albumArtSwipeLeftRightAction = "prev_next";
    String albumArtPosition = "below_album_art";
    String albumArtClickAction = "go_to_album";
    String defaultTab;
    boolean showExtendedHeaderBar = true;
    boolean showExtendedBottomBar = true;
    boolean showBottomBarSeekBar = false;
    boolean showBottomBarPreviousNextButtons = true;
    boolean showBottomBarUpArrow = true;
    /**
     * From animateArt through autoScanEnabled, every field except showAlbumsCategory and
     * showRecentlyAddedCategory is saved under a "show_..._category_on_home_window" key whose name
     * differs from the field name. The saveSettings mapping, not the field name, decides what each
     * value controls on reload.
     */
    boolean animateArt = true;
    boolean allowPlayback = true;
    boolean allowQueueEdit = true;
    boolean showAlbumsCategory = true;
    boolean loudnessEnabled = true;
    boolean crossfadeEnabled2 = true;
    boolean showAlbumArt = true;
    boolean equalizerVisible = true;
    boolean rememberPosition = true;
    boolean folderView = true;
    boolean showAlbumArtist = true;
    boolean showRecentlyAddedCategory = true;
    boolean fullscreenMode = true;
    boolean autoScanEnabled = true;
    int maxSpanRecentlyPlayed = 10;
    int minCountMostlyPlayed = 1;
    boolean showCategoryIconsInHomeWindow = true;
    boolean closeAppOnSleepTimer = false;
    boolean closeAppOnNotificationSwipe = true;
    boolean closeAppOnBackPress = true;

    // watches the playback position to start fades near the end of a track
    Timer progressTimer;

    // EQUALIZER
    boolean equalizerEnabled;
    int currentPreset = 0;
    /**
     * Sets the upper bound of the band loop in saveSettings, so bandLevels must hold at least
     * bandCount entries for every band to be written.
     */
    int bandCount = 0;
    /**
     * Saved as "media_volume", "left_channel" and "right_channel" respectively.
     */
    int maxVolume = 100, leftVolume = 100, rightVolume = 100;
    int[] bandLevels;
    /**
     * Stored through putInt, so the short is widened to int in the preferences.
     */
    short bassBoostLevel = 0;
    short virtualizerLevel = 0;
    int playSpeed = 100;
    int playPitch = 100;

    //---------------------------------------------------------------------------------
    // keys to store info for playing queue
    String queueTitle;
    String queueType;

    //---------------------------------------------------------------------------------
    int crossfadeDuration = 2000;
    /**
     * Stored as "fade_on_seek_duration" alongside fadeOnSeek.
     */
    int fadeDuration = 1500;
    /**
     * Stored as "cross_fade_duration". When isPlayingNow() is true, the watcher calls playNext2
     * once the position reaches duration minus (this + 100). For a 180000 track with 2000, that is
     * at 177900.
     */
    int crossFadeDuration = 2000;
    /**
     * Stored as "fade_in_out". When true and isPlayingNow() is false, the watcher fades out over
     * crossfadeDuration instead of using the 100 ms fallback.
     */
    boolean crossfadeEnabled = true;
    boolean fadeOnSeek = true;
    /**
     * Stored as "cross_fade"; crossFadeOnShuffleOnly is stored next to it.
     */
    boolean crossFade = true;
    boolean crossFadeOnShuffleOnly = false;
    boolean legacyMode = true;
    int fastForwardDuration = 30;

    //---------------------------------------------------------------------------------
    // default song ordering
    String sortSongs = "name";
    String sortAlbums = "name";
    String sortAlbumArtistSongs = "name";
    String sortArtistAlbums = "name";
    String sortGenreAlbums = "name";

    String sortAlbumTracks = "name";
    String sortArtists = "name";
    String sortGenres = "name";
    String sortFolders = "name";
    String sortFolderSongs = "name";
    String sortArtistSongs = "name";
    String sortGenreSongs = "name";
    String sortAddToPlSongs = "name";

    String sortSearchSongs = "name";
    String sortSearchAlbums = "name";
    String sortSearchArtists = "name";
    String sortYearSongs = "name";
    /**
     * Unlike the other sort fields, this one defaults to "year".
     */
    String sortYears = "year";
    String sortYearAlbums = "name";
    String sortComposerSongs = "name";
    String sortComposerAlbums = "name";
    String sortComposers = "name";

    //---------------------------------------------------------------------------------
    String sortAlbumArtistAlbums = "name";
    String sortAlbumArtists = "name";
    String sortPlaylists = "name";

    // default song list types
    int songsListType = 2;
    int albumArtistSongsListType = 2;
    int artistSongsListType = 2;
    int composerSongsListType = 2;
    int folderSongsListType = 2;
    /**
     * From barHeight through bitrateFilter, the fields are saved as the genre, most-played,
     * recently-added, recently-played, search and year songs list types, in that order.
     */
    int barHeight = 2;
    int albumViewType = 2;
    int gridColumns = 2;
    int artSize = 2;
    int artRadius = 2;
    int bitrateFilter = 2;
    int albumSongsListType = 2;
    /**
     * Saved as "fav_songs_list_type".
     */
    int artSize2 = 2;
    int plSongsListType = 2;
    /**
     * Saved as "queue_songs_list_type" and set through setQueueSongsListType.
     */
    int connectionLimit = 2;
    int addToPlSongsListType = 2;

    // default album list types
    int albumsListType = 5;
    int albumArtistAlbumsListType = 5;
    int artistAlbumsListType = 5;
    int composerAlbumsListType = 5;
    /**
     * fadeSeconds, maxItems and minItems are saved as the genre, search and year albums list
     * types.
     */
    int fadeSeconds = 5;
    int maxItems = 5;
    int minItems = 5;

    //---------------------------------------------------------------------------------
    // default list types
    int artworkQuality = 2;
    int artistsListType = 2;
    int artworkMode = 2;
    int artworkPadding = 2;
    int artworkOffset = 2;
    int artworkSize = 2;

    //---------------------------------------------------------------------------------
    // editor for the sharedPreferences
    SharedPreferences.Editor prefsEditor;

    //---------------------------------------------------------------------------------
    public void initializePlayback() {
        // An exception anywhere in the sequence resets isPendingStop, so a failed attempt does not
        // block the next call.
        try {
            // A call made while an earlier one is still waiting for its delayed reload returns at
            // once.
            if (isPendingStop) {
                return;
            }

            // The flag is set before any other work, so calls that arrive during the 1050 ms delay
            // are ignored.
            isPendingStop = true;
            // startPlayback runs only when isShuffleEnabled3() reports true; otherwise the
            // sequence continues without it.
            if (isShuffleEnabled3()) {
                startPlayback();
            }
            // Listeners are notified before the queue is cleared and the preferences service is
            // unbound.
            notifyPlaybackListeners();

            // Clearing the queue and unbinding happen first, so reloadLibraryAndStop runs only
            // after both are done.
            preferences.clearQueue();
            unbindPreferencesService();

            // A Handler built with no Looper argument posts to the calling thread's Looper, so the
            // reload runs on that thread 1050 ms later. If the calling thread has no Looper, the
            // constructor throws and the catch below resets the flag.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    reloadLibraryAndStop();
                }
            }, 1050);

        } catch (Exception unused) {
            // Re-opens the guard so initializePlayback can be called again after a failure.
            isPendingStop = false;
        }
    }

    //---------------------------------------------------------------------------------
    public void saveSettings() {
        // All values go through the single prefsEditor and are written by one commit at the end.
        // If any put throws, the outer catch skips the remaining puts and the commit, so nothing
        // from this call is stored.
        try {
            // Written as is, including the initial -1 when no song id has been assigned.
            prefsEditor.putLong("cur_song_id", currentSongId);
            prefsEditor.putLong("cur_song_pos", lastPosition);

            prefsEditor.putInt("repeat", repeatMode);
            prefsEditor.putBoolean("shuffle", shuffle);
            prefsEditor.putInt("cur_preset", currentPreset);
            prefsEditor.putBoolean("eq_status", equalizerEnabled);
            prefsEditor.putInt("bb_level", bassBoostLevel);
            prefsEditor.putInt("vr_level", virtualizerLevel);
            prefsEditor.putInt("play_speed", playSpeed);
            prefsEditor.putInt("play_pitch", playPitch);
            prefsEditor.putInt("fast_forward_duration", fastForwardDuration);
            prefsEditor.putInt("media_volume", maxVolume);
            prefsEditor.putInt("left_channel", leftVolume);
            prefsEditor.putInt("right_channel", rightVolume);
            prefsEditor.putBoolean("hide_short_files", hideShortFiles);
            prefsEditor.putInt("short_files_duration", shortFilesDuration);

            // queueTitle, queueType and defaultTab have no initializer, so they are passed as null
            // until something assigns them.
            prefsEditor.putString("queue_title", queueTitle);
            prefsEditor.putString("queue_type", queueType);
            // isBusy is the value saved under "is_queue_selected".
            prefsEditor.putBoolean("is_queue_selected", isBusy);
            prefsEditor.putBoolean("is_queue_modified", isQueueModified);
            prefsEditor.putBoolean("split_artists", splitArtists);
            prefsEditor.putBoolean("split_albums", splitAlbums);
            prefsEditor.putBoolean("play_search_results", playSearchResults);
            prefsEditor.putBoolean("cancel_shuffle_on_queue_change", cancelShuffleOnQueueChange);
            prefsEditor.putBoolean("cancel_shuffle_on_play_all", cancelShuffleOnPlayAll);
            prefsEditor.putBoolean("cancel_shuffle_on_play_category", cancelShuffleOnPlayCategory);
            prefsEditor.putBoolean("cancel_selection_mode_on_zero", cancelSelectionModeOnZero);
            prefsEditor.putBoolean("open_player_screen_on_song_click", openPlayerScreenOnSongClick);
            prefsEditor.putInt("recent_songs_time_span", recentSongsTimeSpan);
            prefsEditor.putBoolean("search_related_text", searchRelatedText);
            prefsEditor.putBoolean("search_all_fields", searchAllFields);
            prefsEditor.putInt("visualizer_style", visualizerStyle);
            prefsEditor.putBoolean("scanner_match_title_and_artist", scannerMatchTitleAndArtist);
            prefsEditor.putBoolean("run_media_scanner_on_start", runMediaScannerOnStart);
            prefsEditor.putBoolean("remove_duplicate_entries", removeDuplicateEntries);
            prefsEditor.putBoolean("remove_empty_entries", removeEmptyEntries);
            prefsEditor.putBoolean("count_playbacks", countPlaybacks);
            prefsEditor.putBoolean("count_playback_times", countPlaybackTimes);
            prefsEditor.putBoolean("legacy_mode", legacyMode);

            // cross-fading preferences
            prefsEditor.putBoolean("fade_in_out", crossfadeEnabled);
            prefsEditor.putBoolean("cross_fade", crossFade);
            prefsEditor.putBoolean("fade_on_seek", fadeOnSeek);
            prefsEditor.putBoolean("cross_fade_on_shuffle_only", crossFadeOnShuffleOnly);
            prefsEditor.putInt("fade_in_out_duration", crossfadeDuration);
            prefsEditor.putInt("cross_fade_duration", crossFadeDuration);
            prefsEditor.putInt("fade_on_seek_duration", fadeDuration);

            prefsEditor.putBoolean("pause_on_audio_focus_loss", pauseOnAudioFocusLoss);
            // repeatEnabled is saved under this audio-focus key, and muted is saved under
            // "resume_when_volume_un_muted" a few lines below.
            prefsEditor.putBoolean("pause_on_audio_focus_loss_small", repeatEnabled);
            prefsEditor.putBoolean("resume_on_audio_focus_gain", resumeOnAudioFocusGain);
            prefsEditor.putBoolean("pause_when_volume_muted", pauseWhenVolumeMuted);
            prefsEditor.putBoolean("resume_when_volume_un_muted", muted);
            prefsEditor.putBoolean("start_playback_on_app_start", startPlaybackOnAppStart);
            prefsEditor.putBoolean("start_playback_on_headphone_in", startPlaybackOnHeadphoneIn);
            prefsEditor.putBoolean("resume_playback_on_headphone_in", resumePlaybackOnHeadphoneIn);
            prefsEditor.putBoolean("pause_playback_on_headphone_out", pausePlaybackOnHeadphoneOut);
            prefsEditor.putBoolean("start_playback_on_bluetooth_in", startPlaybackOnBluetoothIn);
            prefsEditor.putBoolean("resume_playback_on_bluetooth_in", resumePlaybackOnBluetoothIn);
            prefsEditor.putBoolean("pause_playback_on_bluetooth_out", pausePlaybackOnBluetoothOut);
            prefsEditor.putBoolean("start_playback_on_bluetooth_in_bg", startPlaybackOnBluetoothInBg);
            prefsEditor.putBoolean("pause_playback_on_audio_noisy", pausePlaybackOnAudioNoisy);

            prefsEditor.putString("sort_songs", sortSongs);
            prefsEditor.putString("sort_albums", sortAlbums);
            prefsEditor.putString("sort_artist_albums", sortArtistAlbums);
            prefsEditor.putString("sort_genre_albums", sortGenreAlbums);

            prefsEditor.putString("sort_album_tracks", sortAlbumTracks);
            prefsEditor.putString("sort_artists", sortArtists);
            prefsEditor.putString("sort_genres", sortGenres);
            prefsEditor.putString("sort_folders", sortFolders);
            prefsEditor.putString("sort_folder_songs", sortFolderSongs);
            prefsEditor.putString("sort_artist_songs", sortArtistSongs);
            prefsEditor.putString("sort_genre_songs", sortGenreSongs);
            prefsEditor.putString("sort_add_to_pl_songs", sortAddToPlSongs);

            prefsEditor.putString("sort_search_songs", sortSearchSongs);
            prefsEditor.putString("sort_search_albums", sortSearchAlbums);
            prefsEditor.putString("sort_search_artists", sortSearchArtists);
            prefsEditor.putString("sort_year_songs", sortYearSongs);
            prefsEditor.putString("sort_years", sortYears);
            prefsEditor.putString("sort_year_albums", sortYearAlbums);
            prefsEditor.putString("sort_composer_songs", sortComposerSongs);
            prefsEditor.putString("sort_composer_albums", sortComposerAlbums);
            prefsEditor.putString("sort_composers", sortComposers);

            prefsEditor.putString("sort_album_artist_songs", sortAlbumArtistSongs);
            prefsEditor.putString("sort_album_artist_albums", sortAlbumArtistAlbums);
            prefsEditor.putString("sort_album_artists", sortAlbumArtists);
            prefsEditor.putString("sort_playlists", sortPlaylists);

            prefsEditor.putInt("songs_list_type", songsListType);
            prefsEditor.putInt("album_artist_songs_list_type", albumArtistSongsListType);
            prefsEditor.putInt("artist_songs_list_type", artistSongsListType);
            prefsEditor.putInt("composer_songs_list_type", composerSongsListType);
            prefsEditor.putInt("folder_songs_list_type", folderSongsListType);
            // The genre, most-played, recently-added, recently-played, search and year song list
            // types come from barHeight, albumViewType, gridColumns, artSize, artRadius and
            // bitrateFilter.
            prefsEditor.putInt("genre_songs_list_type", barHeight);
            prefsEditor.putInt("most_played_songs_list_type", albumViewType);
            prefsEditor.putInt("recently_added_songs_list_type", gridColumns);
            prefsEditor.putInt("recently_played_songs_list_type", artSize);
            prefsEditor.putInt("search_songs_list_type", artRadius);
            prefsEditor.putInt("year_songs_list_type", bitrateFilter);

            prefsEditor.putInt("album_songs_list_type", albumSongsListType);
            prefsEditor.putInt("fav_songs_list_type", artSize2);
            prefsEditor.putInt("pl_songs_list_type", plSongsListType);
            // The queue list type is read from connectionLimit, the field setQueueSongsListType
            // writes.
            prefsEditor.putInt("queue_songs_list_type", connectionLimit);
            prefsEditor.putInt("add_to_pl_songs_list_type", addToPlSongsListType);

            prefsEditor.putInt("albums_list_type", albumsListType);
            prefsEditor.putInt("album_artist_albums_list_type", albumArtistAlbumsListType);
            prefsEditor.putInt("artist_albums_list_type", artistAlbumsListType);
            prefsEditor.putInt("composer_albums_list_type", composerAlbumsListType);
            // The genre, search and year album list types come from fadeSeconds, maxItems and
            // minItems.
            prefsEditor.putInt("genre_albums_list_type", fadeSeconds);
            prefsEditor.putInt("search_albums_list_type", maxItems);
            prefsEditor.putInt("year_albums_list_type", minItems);

            // The files, search-artists, folders, genres and years list types come from the
            // artwork fields, and artworkScale, artworkBorder and artworkStyle supply the
            // composers, album-artists and playlists list types.
            prefsEditor.putInt("files_list_type", artworkQuality);
            prefsEditor.putInt("artists_list_type", artistsListType);
            prefsEditor.putInt("search_artists_list_type", artworkMode);
            prefsEditor.putInt("folders_list_type", artworkPadding);
            prefsEditor.putInt("genres_list_type", artworkOffset);
            prefsEditor.putInt("years_list_type", artworkSize);
            prefsEditor.putInt("composers_list_type", artworkScale);
            prefsEditor.putInt("album_artists_list_type", artworkBorder);
            prefsEditor.putInt("playlists_list_type", artworkStyle);

            prefsEditor.putBoolean("show_simple_seek_bar", showSimpleSeekBar);
            prefsEditor.putBoolean("total_time_clickable", totalTimeClickable);

            prefsEditor.putBoolean("show_track_label_icons", showTrackLabelIcons);
            prefsEditor.putBoolean("show_audio_info", showAudioInfo);
            prefsEditor.putBoolean("show_rewind_forward_buttons", showRewindForwardButtons);
            prefsEditor.putBoolean("running_song_labels", runningSongLabels);
            prefsEditor.putBoolean("artist_name_clickable", artistNameClickable);
            prefsEditor.putBoolean("queue_title_clickable", queueTitleClickable);
            prefsEditor.putBoolean("show_queue_title_with_song_labels", showQueueTitleWithSongLabels);
            prefsEditor.putBoolean("prev_button_restarts_song", prevButtonRestartsSong);
            // fadeEnabled is the value saved as "show_queue_items_counter".
            prefsEditor.putBoolean("show_queue_items_counter", fadeEnabled);
            prefsEditor.putBoolean("show_additional_buttons_over_album_art", showAdditionalButtonsOverAlbumArt);
            prefsEditor.putBoolean("show_sleep_timer_status_over_album_art", showSleepTimerStatusOverAlbumArt);
            prefsEditor.putString("album_art_swipe_up_action", albumArtSwipeUpAction);
            prefsEditor.putString("album_art_swipe_down_action", albumArtSwipeDownAction);
            prefsEditor.putString("album_art_swipe_left_right_action", albumArtSwipeLeftRightAction);
            // albumArtPosition is saved under "song_labels_position".
            prefsEditor.putString("song_labels_position", albumArtPosition);
            prefsEditor.putString("album_art_click_action", albumArtClickAction);

            prefsEditor.putBoolean("show_extended_header_bar", showExtendedHeaderBar);
            prefsEditor.putBoolean("show_extended_bottom_bar", showExtendedBottomBar);
            prefsEditor.putBoolean("show_bottom_bar_seek_bar", showBottomBarSeekBar);
            prefsEditor.putBoolean("show_bottom_bar_previous_next_buttons", showBottomBarPreviousNextButtons);
            prefsEditor.putBoolean("show_bottom_bar_up_arrow", showBottomBarUpArrow);

            prefsEditor.putString("default_tab", defaultTab);
            // Each home-window category flag is read from the field listed here, such as
            // animateArt for playlists and autoScanEnabled for recently played. Change the pairing
            // here and in the matching setter together.
            prefsEditor.putBoolean("show_playlists_category_on_home_window", animateArt);
            prefsEditor.putBoolean("show_all_tracks_category_on_home_window", allowPlayback);
            prefsEditor.putBoolean("show_artists_category_on_home_window", allowQueueEdit);
            prefsEditor.putBoolean("show_albums_category_on_home_window", showAlbumsCategory);
            prefsEditor.putBoolean("show_folders_category_on_home_window", loudnessEnabled);
            prefsEditor.putBoolean("show_folders_hierarchy_category_on_home_window", crossfadeEnabled2);
            prefsEditor.putBoolean("show_genres_category_on_home_window", showAlbumArt);
            prefsEditor.putBoolean("show_years_category_on_home_window", equalizerVisible);
            prefsEditor.putBoolean("show_composers_category_on_home_window", rememberPosition);
            prefsEditor.putBoolean("show_album_artists_category_on_home_window", folderView);
            prefsEditor.putBoolean("show_my_favorites_category_on_home_window", showAlbumArtist);
            prefsEditor.putBoolean("show_recently_added_category_on_home_window", showRecentlyAddedCategory);
            prefsEditor.putBoolean("show_most_played_category_on_home_window", fullscreenMode);
            prefsEditor.putBoolean("show_recently_played_category_on_home_window", autoScanEnabled);

            prefsEditor.putInt("lyrics_text_size", lyricsTextSize);
            prefsEditor.putBoolean("lyrics_keep_screen_on", lyricsKeepScreenOn);
            prefsEditor.putString("lyrics_screen_priority", lyricsScreenPriority);
            prefsEditor.putString("online_lyrics_type", onlineLyricsType);
            prefsEditor.putString("lyrics_second_text", lyricsSecondText);
            prefsEditor.putString("album_art_second_text", albumArtSecondText);
            prefsEditor.putString("download_album_art_size", downloadAlbumArtSize);
            prefsEditor.putInt("album_art_search_limit", albumArtSearchLimit);
            prefsEditor.putBoolean("download_album_art_wifi_only", downloadAlbumArtWifiOnly);
            prefsEditor.putBoolean("read_embedded_album_arts", readEmbeddedAlbumArts);
            prefsEditor.putBoolean("download_album_arts_on_start", downloadAlbumArtsOnStart);

            prefsEditor.putString("album_arts_reader", albumArtsReader);
            prefsEditor.putString("tags_reader", tagsReader);
            prefsEditor.putBoolean("read_albums_arts_from_file_paths", readAlbumsArtsFromFilePaths);
            prefsEditor.putBoolean("read_tags_from_file_paths", readTagsFromFilePaths);

            prefsEditor.putBoolean("download_artist_image_wifi_only", downloadArtistImageWifiOnly);
            prefsEditor.putString("download_artist_image_size", downloadArtistImageSize);
            prefsEditor.putBoolean("download_artist_images_on_start", downloadArtistImagesOnStart);

            prefsEditor.putBoolean("load_album_arts_in_lists", loadAlbumArtsInLists);
            prefsEditor.putBoolean("load_artist_images_in_lists", loadArtistImagesInLists);
            prefsEditor.putBoolean("extra_spacing_in_list_menu", extraSpacingInListMenu);
            prefsEditor.putBoolean("highlight_playing_track_in_lists", highlightPlayingTrackInLists);
            prefsEditor.putBoolean("show_floating_buttons_in_lists", showFloatingButtonsInLists);
            prefsEditor.putBoolean("show_add_tracks_button_in_playlists", showAddTracksButtonInPlaylists);
            prefsEditor.putBoolean("show_playback_counts", showPlaybackCounts);
            prefsEditor.putBoolean("show_last_played_time", showLastPlayedTime);
            prefsEditor.putBoolean("show_library_added_time", showLibraryAddedTime);
            prefsEditor.putBoolean("settings_button_long_clickable", settingsButtonLongClickable);

            prefsEditor.putInt("max_span_recently_played", maxSpanRecentlyPlayed);
            prefsEditor.putInt("min_count_mostly_played", minCountMostlyPlayed);
            prefsEditor.putBoolean("show_category_icons_in_home_window", showCategoryIconsInHomeWindow);
            prefsEditor.putBoolean("close_app_on_sleep_timer", closeAppOnSleepTimer);
            prefsEditor.putBoolean("close_app_on_notification_swipe", closeAppOnNotificationSwipe);
            prefsEditor.putBoolean("close_app_on_back_press", closeAppOnBackPress);
            // The inner try keeps a null or short bandLevels from skipping the commit. For
            // example, with bandCount 5 and three levels, bands 0 to 2 are written, the fourth
            // access throws, and saving then carries on.
            try {
                for (int i = 0; i < bandCount; i++) {
                    // Keys run "band_0", "band_1" and so on up to bandCount - 1.
                    prefsEditor.putInt("band_" + Integer.toString(i), bandLevels[i]);
                }
            } catch (Exception e) {
            }

            // Every save records the service as not running, whatever its actual state.
            prefsEditor.putBoolean("service_running", false);
            // commit writes synchronously; its boolean result is not checked.
            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public void setEqualizerEnabled5(boolean enabled) {
        // The field is assigned before the effect calls, so it holds the requested state even if
        // equalizer.setEnabled throws. In that case equalizerAux is not updated.
        try {
            equalizerEnabled = enabled;
            equalizer.setEnabled(enabled);
            equalizerAux.setEnabled(equalizerEnabled);
        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public void setQueueModified(boolean state) {
        isQueueModified = state;
    }

    //---------------------------------------------------------------------------------
    public void setShowRecentlyAddedCategory(boolean show) {
        showRecentlyAddedCategory = show;
    }

    //---------------------------------------------------------------------------------
    public void startPlaybackWatcher() {
        // Any existing watcher is cancelled first, so only one timer polls at a time.
        try {
            cancelTimer();
            // A fresh Timer is created each time because a cancelled java.util.Timer cannot accept
            // new tasks.
            progressTimer = new Timer();
            // The TimerTask runs on the Timer's own thread. Posting through this Handler moves
            // each check onto the thread that called startPlaybackWatcher.
            handler = new Handler();
            progressTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Nothing happens while playing is false; stopWithFade clears it
                                // so the watcher stops acting during a manual stop.
                                if (playing) {
                                    if (isPlayingNow()) {
                                        // This is the branch used when isPlayingNow() is true. It
                                        // fires at duration - (crossFadeDuration + 100). For
                                        // example, 240000 - (2000 + 100) = 237900.
                                        if (getPosition() >= (getTrackDuration() - (crossFadeDuration + 100))) {
                                            // The timer is cancelled and the active player's
                                            // completion listener cleared before moving on. This
                                            // makes the end-of-track action run once, and stops
                                            // the completion callback from advancing a second
                                            // time.
                                            progressTimer.cancel();
                                            if (playbackMode == 1) {
                                                mediaPlayer.setOnCompletionListener(null);
                                            } else if (playbackMode == 2) {
                                                playerB.setOnCompletionListener(null);
                                            }

                                            playNext2();
                                        }
                                    } else if (crossfadeEnabled) {
                                        if (getPosition() >= (getTrackDuration() - (crossfadeDuration + 100))) {
                                            progressTimer.cancel();
                                            if (playbackMode == 1) {
                                                mediaPlayer.setOnCompletionListener(null);
                                            } else if (playbackMode == 2) {
                                                playerB.setOnCompletionListener(null);
                                            }

                                            // Mode 1 fades through fadeOutVolume and mode 2
                                            // through fadeOut, each after releaseAll. They are
                                            // called with true here, where stopWithFade passes
                                            // false.
                                            if (playbackMode == 1) {
                                                releaseAll();
                                                fadeOutVolume(crossfadeDuration, true);
                                            } else if (playbackMode == 2) {
                                                releaseAll();
                                                fadeOut(crossfadeDuration, true);
                                            }
                                        }
                                    } else if (getPosition() >= (getTrackDuration() - 100)) {
                                        progressTimer.cancel();
                                        if (playbackMode == 1) {
                                            mediaPlayer.setOnCompletionListener(null);
                                        } else if (playbackMode == 2) {
                                            playerB.setOnCompletionListener(null);
                                        }

                                        if (playbackMode == 1) {
                                            releaseAll();
                                            fadeOutVolume(100, true);
                                        } else if (playbackMode == 2) {
                                            releaseAll();
                                            fadeOut(100, true);
                                        }
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            // The first check runs after 100 ms and then every 100 ms, so every end-of-track
            // trigger above is accurate only to within about 100 ms.
            progressTimer.schedule(progressTask, 100, 100);
        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public Bitmap getAlbumArtBitmap2(Context context) {
        // On a null result or any exception, the bundled albumart_2 drawable is decoded instead.
        try {
            // Looks up the artwork for the song found by currentSongId, using the duration and
            // reader flags supplied by the other getters.
            Bitmap b = MediaUtils.loadSongArtwork(context, getSongDuration(), findSongById(currentSongId), isScanOnBoot(), isJAudioTagger(), isWasLoading());
            if (b != null) {
                return b;
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);

        } catch (Exception e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        }
    }
    //---------------------------------------------------------------------------------

    public ArrayList getSongQueue() {
        // Returns historyList itself rather than a copy, so callers see and change the same list.
        return historyList;
    }
    //---------------------------------------------------------------------------------

    public String getGenresSortOrder() {
        return sortGenres;
    }
    //---------------------------------------------------------------------------------

    public boolean isExtraSpacingInListMenu() {
        return extraSpacingInListMenu;
    }
    //---------------------------------------------------------------------------------

    public boolean isShowFloatingButtonsInLists() {
        return showFloatingButtonsInLists;
    }
    //---------------------------------------------------------------------------------

    public void stopWithFade() {
        try {
            // Acts only when a current player exists and is playing; the notification update below
            // runs in every case.
            if (currentPlayer != null && playing) {
                // Cleared first so the watcher's 100 ms check stops acting while this fade runs.
                playing = false;
                // The fade is capped at one second. With crossfadeDuration 2000, min is 1000; with
                // 600, it stays 600.
                int min = Math.min(crossfadeDuration, 1000);

                // The saved position is pushed forward by the fade length, because the track keeps
                // playing during the fade. At position 179500 with duration 180000 and a 1000
                // fade, 180500 is clamped to 180000.
                lastPosition = currentPlayer.getCurrentPosition() + (crossfadeEnabled ? min : 100);
                if (lastPosition > getTrackDuration()) {
                    lastPosition = getTrackDuration();
                }

                // In mode 1, mediaPlayer is faded and playerB is stopped; mode 2 does the reverse.
                if (playbackMode == 1) {
                    releaseAll();
                    // Without fading, the fade shrinks to 100, the same amount already added to
                    // lastPosition.
                    if (!crossfadeEnabled) {
                        min = 100;
                    }
                    fadeOutVolume(min, false);
                    try {
                        playerB.stop();
                    } catch (Exception ignored) {
                    }
                } else if (playbackMode == 2) {
                    releaseAll();
                    if (!crossfadeEnabled) {
                        min = 100;
                    }
                    fadeOut(min, false);
                    try {
                        mediaPlayer.stop();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Updates the notification to its non-playing form even when nothing was playing.
            showNotification(false);

        } catch (Exception ignored) {

        }
    }
    //---------------------------------------------------------------------------------

    public void savePreset(String str, int i, int[] iArr) {
        try {
            // A preset whose name already exists has its values replaced in place. A new name
            // appends an IntSeries to genreList, so names never repeat.
            if (getPlaylistByName(str) != null) {
                getPlaylistByName(str).setValues(iArr);
            } else {
                genreList.add(new IntSeries(str, i, iArr));
            }
            // The toast appears after both an update and an add, but not if an exception
            // interrupted either one.
            showToastMessage(getString(R.string.preset_saved));
        } catch (Exception unused) {
        }
    }

    //---------------------------------------------------------------------------------
    public void setExtraSpacingInListMenu(boolean visibility) {
        extraSpacingInListMenu = visibility;
    }

    //---------------------------------------------------------------------------------
    public void setQueueSongsListType(int type) {
        // The queue list type is kept in connectionLimit, which saveSettings writes as
        // "queue_songs_list_type".
        connectionLimit = type;
    }

    /**
     * Stored in autoScanEnabled, which saveSettings writes as
     * "show_recently_played_category_on_home_window".
     */
    public void setShowRecentlyPlayedCategory(boolean show) {
        autoScanEnabled = show;
    }
}
