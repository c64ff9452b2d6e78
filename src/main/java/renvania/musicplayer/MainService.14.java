/*
 * An Android background Service that runs music playback. onCreate first copies every stored
 * setting from the "my_settings" SharedPreferences into fields. It then lays out the private
 * storage folders, builds two MediaPlayer instances whose session ids feed the audio effects, and
 * wires system events into playback. Incoming calls, audio-becoming-noisy, wired headset and
 * Bluetooth broadcasts, system setting changes and MediaSession transport controls all lead into
 * the same pause, resume, seek and skip methods. Each setup step sits in its own try block, so a
 * failing step leaves the others running; only reloadLibrary and bindPreferencesService run
 * unguarded.
 */
package renvania.musicplayer;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

/**
 * The service is itself an error, seek-complete, completion and audio-focus listener, so the
 * instance can be passed to a MediaPlayer or to AudioManager as the callback target instead of a
 * separate object.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    NotificationManager notificationManager;
    NotificationChannel notificationChannel;
    MediaSession mediaSession;

    /**
     * Two players, each built in onCreate with its own audio session; mediaPlayer is the one first
     * made current and playerB is the second.
     */
    MediaPlayer mediaPlayer, playerB;
    /**
     * Both session ids stay 0 until the players are built, and both are then passed to
     * initAudioEffects; pendingIntentFlags is filled in onCreate for building PendingIntents.
     */
    int sessionIdA=0, sessionIdB=0, pendingIntentFlags;
    boolean isQueueSelected=false, isQueueModified=false;
    SharedPreferences prefs, widgetPrefs;
    SharedPreferences.Editor prefsEditor, widgetPrefsEditor;
    /**
     * Set to mediaPlayer in onCreate, or to null if building the players throws, so any code that
     * uses it must allow for null.
     */
    MediaPlayer currentPlayer;
    /**
     * Restored from the cur_song_pos key at start, and 0 when that key has never been written.
     */
    long lastPosition;
    String queueTitle, queueType;

    /**
     * Serves both as the visible name of the notification channel and as the tag of the
     * MediaSession.
     */
    String appName="PowerAudioPlus";

    AudioManager audioManager;
    boolean equalizerEnabled;
    PhoneStateListener phoneStateListener;
    TelephonyManager telephonyManager;
    /**
     * These initializers hold only until onCreate reads media_volume, left_channel, right_channel
     * and the fade and cross-fade duration keys, whose defaults match the values here.
     */
    int playbackMode=1, maxVolume=100, leftVolume=100, rightVolume=100, fadeInOutDuration=2000, fadeOnSeekDuration=1500, crossFadeDuration=2000;

    /**
     * A field keeps its initializer only if onCreate never reaches its read. Otherwise the
     * getter's default wins when the key is absent, and some differ: splitArtists starts false
     * here but reads true on a fresh install. playFromQueueOnStart has no read in onCreate and
     * keeps this value.
     */
    boolean fadeInOut=true, fadeOnSeek=true, crossFade=true, crossFadeOnShuffleOnly=false,
            legacyMode=true, shuffle=false,
            hideShortFiles=false, playFromQueueOnStart=false, splitArtists=false, splitAlbums=false, playSearchResults=false,
            cancelShuffleOnQueueChange=true, cancelShuffleOnPlayAll=true, cancelShuffleOnPlayCategory=true, cancelSelectionModeOnZero=true,
            openPlayerScreenOnSongClick=false, searchRelatedText=false, searchAllFields=true,
            runMediaScannerOnStart=false, scannerMatchTitleAndArtist=false, removeDuplicateEntries=true, removeEmptyEntries=true,
            countPlaybacks=true, countPlaybackTimes=true, pausedByPhoneCall=false;

    /**
     * All of these reaction flags are loaded from prefs in onCreate except repeatEnabled, which is
     * assigned true there whatever was stored.
     */
    boolean pauseOnAudioFocusLoss=true, repeatEnabled=true, resumeOnAudioFocusGain=true, pauseWhenVolumeMuted=false, resumeWhenVolumeUnMuted=false,
            startPlaybackOnAppStart=false, startPlaybackOnHeadphoneIn=false, resumePlaybackOnHeadphoneIn=false,
            pausePlaybackOnHeadphoneOut=true, startPlaybackOnBluetoothIn=false, resumePlaybackOnBluetoothIn=false,
            pausePlaybackOnBluetoothOut=true, startPlaybackOnBluetoothInBg=false, pausePlaybackOnAudioNoisy=false;

    /**
     * Overwritten from short_files_duration, recent_songs_time_span, max_span_recently_played and
     * min_count_mostly_played, using the same values as defaults.
     */
    int repeatMode=0, shortFilesDuration=15, recentSongsTimeSpan=30, maxSpanRecentlyPlayed=10, minCountMostlyPlayed=1;

    /**
     * Built in onCreate from getFilesDir(). Directory paths end with a slash and file paths do
     * not, so a file name can be appended straight onto a directory path.
     */
    String musicPlayerDir="", playlistsDir="", albumArtsDir="", songArtsDir="", lyricsDir="", plainLyricsDir="", artistImagesDir="";
    String editTagsFile="", favoritesFile="", ignoreFoldersFile="", shuffleQueueFile="", unshuffleQueueFile="", recentlyPlayedFile="",
            mostPlayedFile="", savedPresetsFile="", unFoundFilesFile="";
    /**
     * Most prefs defaults match these, but a few do not. albumArtSwipeLeftRightAction reads
     * "previous_next" against "prev_next" here, and songLabelsPosition reads "over_album_art"
     * against "below_album_art". So which string a field holds depends on whether onCreate reached
     * its read.
     */
    String sortSongs="name", sortAlbums="name", sortAlbumTracks="name", sortArtists="name", defaultSortMode="default", sortGenres="name",
            defaultSortMode2="default", sortFolders="name", sortFolderSongs="name", sortArtistSongs="name", sortGenreSongs="name", sortAddToPlSongs="name",
            sortArtistAlbums="name", sortGenreAlbums="name", sortSearchSongs="name", sortSearchAlbums="name", sortSearchArtists="name", sortYearSongs="name",
            sortYears="year", sortYearAlbums="name", sortComposerSongs="name", sortComposerAlbums="name", lyricsScreenPriority="online", onlineLyricsType="synced",
            lyricsSecondText="artist", albumArtSecondText="artist", downloadAlbumArtSize="1200", albumArtsReader="j_audio_tagger", tagsReader="j_audio_tagger",
            downloadArtistImageSize="1200", albumArtSwipeUpAction="lyrics", albumArtSwipeDownAction="back", albumArtSwipeLeftRightAction="prev_next",
            songLabelsPosition="below_album_art", albumArtClickAction="go_to_album";
    /**
     * No initializer, so this is null until onCreate reads default_tab, whose default is
     * "home_window".
     */
    String defaultTab;
    /**
     * fastForwardDuration starts at 30 here, but onCreate's read of fast_forward_duration defaults
     * to 10, so a fresh install ends up with 10.
     */
    int visualizerStyle=1, currentPreset=0, playSpeed=100, playPitch=100, fastForwardDuration=30;
    int albumArtSearchLimit=10;
    int lyricsTextSize=1;
    /**
     * Kept as short because the stored ints are narrowed when read in onCreate.
     */
    short bassBoostLevel=0, virtualizerLevel=0;
    boolean showAudioInfo=true, artistNameClickable=true,
            runningSongLabels=true, queueTitleClickable=true, prevButtonRestartsSong=true,
            showPlaylistsCategory=true, showAllTracksCategory=true, showArtistsCategory=true, showAlbumsCategory=true, showFoldersCategory=true,
            showFoldersHierarchyCategory=true, showGenresCategory=true, showYearsCategory=true, showComposersCategory=true, showAlbumArtistsCategory=true,
            showMyFavoritesCategory=true, showRecentlyAddedCategory=true, showMostPlayedCategory=true, showRecentlyPlayedCategory=true,
            showAdditionalButtonsOverAlbumArt=false, showSleepTimerStatusOverAlbumArt=true,
            showQueueItemsCounter=true, lyricsKeepScreenOn=false,
            extraSpacingInListMenu=false, highlightPlayingTrackInLists=true,
            showFloatingButtonsInLists=true, showAddTracksButtonInPlaylists=true, showCategoryIconsInHomeWindow=true, showPlaybackCounts=true,
            showLastPlayedTime=true, showLibraryAddedTime=true, settingsButtonLongClickable=true, showSimpleSeekBar=false, totalTimeClickable=true,
            showTrackLabelIcons=true, showRewindForwardButtons=true, showQueueTitleWithSongLabels=true, readEmbeddedAlbumArts=true,
            downloadAlbumArtsOnStart=false, downloadArtistImagesOnStart=false, readAlbumArtsFromFilePaths=false, readTagsFromFilePaths=false,
            loadAlbumArtsInLists=true, loadArtistImagesInLists=true, showExtendedHeaderBar=true, showExtendedBottomBar=true, showBottomBarSeekBar=false,
            showBottomBarPreviousNextButtons=true, showBottomBarUpArrow=true,
            downloadAlbumArtWifiOnly=false, downloadArtistImageWifiOnly=false, closeAppOnNotificationSwipe=true, closeAppOnSleepTimer=false,
            closeAppOnBackPress=true;

    /**
     * Runs once when the service is created. It loads settings, then the locale, then paths and
     * folders, then the library reload, then PendingIntent flags and players, notification
     * channel, audio manager, call listener, receivers and media session, then the first
     * notification and optional start-on-launch playback, and finally the preferences binding.
     * Each later step relies on fields the earlier steps filled in.
     */
    @Override
    public void onCreate() {
        // One try block covers every preference read. If any getter throws, such as a
        // ClassCastException for a key stored with another type, all later reads are skipped,
        // those fields keep their initializers, and service_running is not written.
        try{
            prefs=getApplicationContext().getSharedPreferences("my_settings", android.content.Context.MODE_PRIVATE);
            prefsEditor=prefs.edit();
            lastPosition=prefs.getLong("cur_song_pos", 0);
            repeatMode=prefs.getInt("repeat", 0);
            shuffle=prefs.getBoolean("shuffle", false);
            currentPreset=prefs.getInt("cur_preset", 0);
            equalizerEnabled=prefs.getBoolean("eq_status", false);
            // Stored as an int and cast to short, so a stored value outside -32768..32767 wraps;
            // 40000, for example, becomes 40000 - 65536 = -25536.
            bassBoostLevel=(short) prefs.getInt("bb_level", 0);
            virtualizerLevel=(short) prefs.getInt("vr_level", 0);
            playSpeed=prefs.getInt("play_speed", 100);
            playPitch=prefs.getInt("play_pitch", 100);
            maxVolume=prefs.getInt("media_volume", 100);
            leftVolume=prefs.getInt("left_channel", 100);
            rightVolume=prefs.getInt("right_channel", 100);
            queueTitle=prefs.getString("queue_title", "");
            queueType=prefs.getString("queue_type", "");
            isQueueSelected=prefs.getBoolean("is_queue_selected", false);
            isQueueModified=prefs.getBoolean("is_queue_modified", false);

            visualizerStyle=prefs.getInt("visualizer_style", 1);

            // Here the getter default is true while the field initializer is false, so a fresh
            // install splits artists.
            splitArtists=prefs.getBoolean("split_artists", true);
            splitAlbums=prefs.getBoolean("split_albums", false);
            hideShortFiles=prefs.getBoolean("hide_short_files", false);
            scannerMatchTitleAndArtist=prefs.getBoolean("scanner_match_title_and_artist", false);
            // The getter default is true, unlike the false initializer, so the scanner-on-start
            // flag is on unless the user turned it off.
            runMediaScannerOnStart=prefs.getBoolean("run_media_scanner_on_start", true);
            removeDuplicateEntries=prefs.getBoolean("remove_duplicate_entries", true);
            removeEmptyEntries=prefs.getBoolean("remove_empty_entries", true);
            countPlaybacks=prefs.getBoolean("count_playbacks", true);
            countPlaybackTimes=prefs.getBoolean("count_playback_times", true);
            shortFilesDuration=prefs.getInt("short_files_duration", 15);
            recentSongsTimeSpan=prefs.getInt("recent_songs_time_span", 30);
            maxSpanRecentlyPlayed=prefs.getInt("max_span_recently_played", 10);
            minCountMostlyPlayed=prefs.getInt("min_count_mostly_played", 1);

            pauseOnAudioFocusLoss=prefs.getBoolean("pause_on_audio_focus_loss", true);
            // Assigned true on every start rather than read from prefs, so any stored
            // repeat-enabled choice has no effect on this field.
            repeatEnabled=true;
            resumeOnAudioFocusGain=prefs.getBoolean("resume_on_audio_focus_gain", true);
            pauseWhenVolumeMuted=prefs.getBoolean("pause_when_volume_muted", false);
            resumeWhenVolumeUnMuted=prefs.getBoolean("resume_when_volume_un_muted", false);

            startPlaybackOnAppStart=prefs.getBoolean("start_playback_on_app_start", false);
            startPlaybackOnHeadphoneIn=prefs.getBoolean("start_playback_on_headphone_in", false);
            resumePlaybackOnHeadphoneIn=prefs.getBoolean("resume_playback_on_headphone_in", false);
            pausePlaybackOnHeadphoneOut=prefs.getBoolean("pause_playback_on_headphone_out", true);
            startPlaybackOnBluetoothIn=prefs.getBoolean("start_playback_on_bluetooth_in", false);
            resumePlaybackOnBluetoothIn=prefs.getBoolean("resume_playback_on_bluetooth_in", false);
            pausePlaybackOnBluetoothOut=prefs.getBoolean("pause_playback_on_bluetooth_out", true);
            startPlaybackOnBluetoothInBg=prefs.getBoolean("start_playback_on_bluetooth_in_bg", false);
            pausePlaybackOnAudioNoisy=prefs.getBoolean("pause_playback_on_audio_noisy", false);

            // Fade, cross-fade and seek-fade switches and durations are read together, and each
            // default matches the field initializer.
            legacyMode=prefs.getBoolean("legacy_mode", true);
            fadeInOut=prefs.getBoolean("fade_in_out", true);
            crossFade=prefs.getBoolean("cross_fade", true);
            fadeOnSeek=prefs.getBoolean("fade_on_seek", true);
            crossFadeOnShuffleOnly =prefs.getBoolean("cross_fade_on_shuffle_only", false);
            fadeInOutDuration=prefs.getInt("fade_in_out_duration", 2000);
            crossFadeDuration=prefs.getInt("cross_fade_duration", 2000);
            fadeOnSeekDuration=prefs.getInt("fade_on_seek_duration", 1500);

            lyricsTextSize=prefs.getInt("lyrics_text_size", 1);
            lyricsKeepScreenOn=prefs.getBoolean("lyrics_keep_screen_on", false);
            lyricsScreenPriority=prefs.getString("lyrics_screen_priority", "online");
            onlineLyricsType=prefs.getString("online_lyrics_type", "synced");
            lyricsSecondText=prefs.getString("lyrics_second_text", "artist");

            tagsReader=prefs.getString("tags_reader", "j_audio_tagger");
            // The getter default is true, unlike the false initializer, so tags are read from file
            // paths on a fresh install.
            readTagsFromFilePaths=prefs.getBoolean("read_tags_from_file_paths", true);

            downloadArtistImageWifiOnly=prefs.getBoolean("download_artist_image_wifi_only", false);
            downloadArtistImageSize=prefs.getString("download_artist_image_size", "1200");
            downloadArtistImagesOnStart=prefs.getBoolean("download_artist_images_on_start", false);
            albumArtSecondText=prefs.getString("album_art_second_text", "artist");
            downloadAlbumArtSize=prefs.getString("download_album_art_size", "1200");
            albumArtSearchLimit=prefs.getInt("album_art_search_limit", 10);
            downloadAlbumArtWifiOnly=prefs.getBoolean("download_album_art_wifi_only", false);
            readEmbeddedAlbumArts=prefs.getBoolean("read_embedded_album_arts", true);
            downloadAlbumArtsOnStart=prefs.getBoolean("download_album_arts_on_start", false);
            albumArtsReader=prefs.getString("album_arts_reader", "j_audio_tagger");
            // The key is spelled "read_albums_arts_from_file_paths" with an extra s, so any writer
            // must use that exact spelling or this read falls back to true.
            readAlbumArtsFromFilePaths=prefs.getBoolean("read_albums_arts_from_file_paths", true);

            sortSongs=prefs.getString("sort_songs", "name");
            sortAlbums=prefs.getString("sort_albums", "name");
            sortArtistAlbums=prefs.getString("sort_artist_albums", "name");
            sortGenreAlbums=prefs.getString("sort_genre_albums", "name");
            sortAlbumTracks=prefs.getString("sort_album_tracks", "name");
            sortArtists=prefs.getString("sort_artists", "name");
            // Both sort modes are constants, reset to "default" on each start rather than
            // restored.
            defaultSortMode="default";
            defaultSortMode2="default";
            sortGenres=prefs.getString("sort_genres", "name");
            sortFolders=prefs.getString("sort_folders", "name");
            sortFolderSongs=prefs.getString("sort_folder_songs", "name");
            sortArtistSongs=prefs.getString("sort_artist_songs", "name");
            sortGenreSongs=prefs.getString("sort_genre_songs", "name");
            sortAddToPlSongs=prefs.getString("sort_add_to_pl_songs", "name");
            sortSearchSongs=prefs.getString("sort_search_songs", "name");
            sortSearchAlbums=prefs.getString("sort_search_albums", "name");
            sortSearchArtists=prefs.getString("sort_search_artists", "name");
            sortYearSongs=prefs.getString("sort_year_songs", "name");
            sortYears=prefs.getString("sort_years", "year");
            sortYearAlbums=prefs.getString("sort_year_albums", "name");
            sortComposerSongs=prefs.getString("sort_composer_songs", "name");
            sortComposerAlbums=prefs.getString("sort_composer_albums", "name");
            sortComposers=prefs.getString("sort_composers", "name");
            sortAlbumArtistSongs=prefs.getString("sort_album_artist_songs", "name");
            sortAlbumArtistAlbums=prefs.getString("sort_album_artist_albums", "name");
            sortAlbumArtists=prefs.getString("sort_album_artists", "name");
            sortPlaylists=prefs.getString("sort_playlists", "name");

            // List layout types default to 2 for song, file, artist, folder, genre, year, composer
            // and playlist lists, and to 5 for album lists.
            songsListType = prefs.getInt("songs_list_type", 2);
            albumArtistSongsListType = prefs.getInt("album_artist_songs_list_type", 2);
            artistSongsListType = prefs.getInt("artist_songs_list_type", 2);
            composerSongsListType = prefs.getInt("composer_songs_list_type", 2);
            folderSongsListType = prefs.getInt("folder_songs_list_type", 2);
            genreSongsListType = prefs.getInt("genre_songs_list_type", 2);
            mostPlayedSongsListType = prefs.getInt("most_played_songs_list_type", 2);
            recentlyAddedSongsListType = prefs.getInt("recently_added_songs_list_type", 2);
            recentlyPlayedSongsListType = prefs.getInt("recently_played_songs_list_type", 2);
            searchSongsListType = prefs.getInt("search_songs_list_type", 2);
            yearSongsListType = prefs.getInt("year_songs_list_type", 2);
            albumSongsListType = prefs.getInt("album_songs_list_type", 2);
            favSongsListType = prefs.getInt("fav_songs_list_type", 2);
            plSongsListType = prefs.getInt("pl_songs_list_type", 2);
            queueSongsListType = prefs.getInt("queue_songs_list_type", 2);
            addToPlSongsListType = prefs.getInt("add_to_pl_songs_list_type", 2);
            albumsListType = prefs.getInt("albums_list_type", 5);
            albumArtistAlbumsListType = prefs.getInt("album_artist_albums_list_type", 5);
            artistAlbumsListType = prefs.getInt("artist_albums_list_type", 5);
            composerAlbumsListType = prefs.getInt("composer_albums_list_type", 5);
            genreAlbumsListType = prefs.getInt("genre_albums_list_type", 5);
            searchAlbumsListType = prefs.getInt("search_albums_list_type", 5);
            yearAlbumsListType = prefs.getInt("year_albums_list_type", 5);
            filesListType = prefs.getInt("files_list_type", 2);
            artistsListType = prefs.getInt("artists_list_type", 2);
            searchArtistsListType = prefs.getInt("search_artists_list_type", 2);
            foldersListType = prefs.getInt("folders_list_type", 2);
            genresListType = prefs.getInt("genres_list_type", 2);
            yearsListType = prefs.getInt("years_list_type", 2);
            composersListType = prefs.getInt("composers_list_type", 2);
            albumArtistsListType = prefs.getInt("album_artists_list_type", 2);
            playlistsListType = prefs.getInt("playlists_list_type", 2);

            // The getter default of true overrides the false initializer on a fresh install.
            showSimpleSeekBar=prefs.getBoolean("show_simple_seek_bar", true);
            totalTimeClickable=prefs.getBoolean("total_time_clickable", true);
            showTrackLabelIcons=prefs.getBoolean("show_track_label_icons", true);
            showAudioInfo=prefs.getBoolean("show_audio_info", true);
            showRewindForwardButtons=prefs.getBoolean("show_rewind_forward_buttons", true);
            runningSongLabels=prefs.getBoolean("running_song_labels", true);
            artistNameClickable=prefs.getBoolean("artist_name_clickable", true);
            queueTitleClickable=prefs.getBoolean("queue_title_clickable", true);
            showQueueTitleWithSongLabels=prefs.getBoolean("show_queue_title_with_song_labels", true);
            prevButtonRestartsSong=prefs.getBoolean("prev_button_restarts_song", true);
            showQueueItemsCounter=prefs.getBoolean("show_queue_items_counter", true);
            showAdditionalButtonsOverAlbumArt=prefs.getBoolean("show_additional_buttons_over_album_art", false);
            showSleepTimerStatusOverAlbumArt=prefs.getBoolean("show_sleep_timer_status_over_album_art", true);
            // The getter default here is 10, not the field's 30.
            fastForwardDuration=prefs.getInt("fast_forward_duration", 10);
            albumArtSwipeUpAction=prefs.getString("album_art_swipe_up_action", "lyrics");
            albumArtSwipeDownAction=prefs.getString("album_art_swipe_down_action", "back");
            // The getter default "previous_next" differs from the initializer "prev_next", so both
            // strings can appear in this field.
            albumArtSwipeLeftRightAction=prefs.getString("album_art_swipe_left_right_action", "previous_next");
            // The getter default "over_album_art" differs from the initializer "below_album_art".
            songLabelsPosition=prefs.getString("song_labels_position", "over_album_art");
            albumArtClickAction=prefs.getString("album_art_click_action", "go_to_album");
            showExtendedHeaderBar=prefs.getBoolean("show_extended_header_bar", true);
            showExtendedBottomBar=prefs.getBoolean("show_extended_bottom_bar", true);
            showBottomBarSeekBar=prefs.getBoolean("show_bottom_bar_seek_bar", false);
            showBottomBarPreviousNextButtons=prefs.getBoolean("show_bottom_bar_previous_next_buttons", true);
            showBottomBarUpArrow=prefs.getBoolean("show_bottom_bar_up_arrow", true);
            defaultTab=prefs.getString("default_tab", "home_window");
            loadAlbumArtsInLists=prefs.getBoolean("load_album_arts_in_lists", true);
            loadArtistImagesInLists=prefs.getBoolean("load_artist_images_in_lists", true);
            extraSpacingInListMenu=prefs.getBoolean("extra_spacing_in_list_menu", false);
            highlightPlayingTrackInLists=prefs.getBoolean("highlight_playing_track_in_lists", true);
            showFloatingButtonsInLists=prefs.getBoolean("show_floating_buttons_in_lists", true);
            showAddTracksButtonInPlaylists=prefs.getBoolean("show_add_tracks_button_in_playlists", true);
            showCategoryIconsInHomeWindow=prefs.getBoolean("show_category_icons_in_home_window", true);
            cancelSelectionModeOnZero=prefs.getBoolean("cancel_selection_mode_on_zero", true);
            openPlayerScreenOnSongClick=prefs.getBoolean("open_player_screen_on_song_click", false);
            showPlaybackCounts=prefs.getBoolean("show_playback_counts", true);
            showLastPlayedTime=prefs.getBoolean("show_last_played_time", true);
            showLibraryAddedTime=prefs.getBoolean("show_library_added_time", true);
            settingsButtonLongClickable=prefs.getBoolean("settings_button_long_clickable", true);
            showPlaylistsCategory=prefs.getBoolean("show_playlists_category_on_home_window", true);
            showAllTracksCategory=prefs.getBoolean("show_all_tracks_category_on_home_window", true);
            showArtistsCategory=prefs.getBoolean("show_artists_category_on_home_window", true);
            showAlbumsCategory=prefs.getBoolean("show_albums_category_on_home_window", true);
            showFoldersCategory=prefs.getBoolean("show_folders_category_on_home_window", true);
            showFoldersHierarchyCategory=prefs.getBoolean("show_folders_hierarchy_category_on_home_window", true);
            showGenresCategory=prefs.getBoolean("show_genres_category_on_home_window", true);
            showYearsCategory=prefs.getBoolean("show_years_category_on_home_window", true);
            showComposersCategory=prefs.getBoolean("show_composers_category_on_home_window", true);
            showAlbumArtistsCategory=prefs.getBoolean("show_album_artists_category_on_home_window", true);
            showMyFavoritesCategory=prefs.getBoolean("show_my_favorites_category_on_home_window", true);
            showRecentlyAddedCategory=prefs.getBoolean("show_recently_added_category_on_home_window", true);
            showMostPlayedCategory=prefs.getBoolean("show_most_played_category_on_home_window", true);
            showRecentlyPlayedCategory=prefs.getBoolean("show_recently_played_category_on_home_window", true);

            closeAppOnSleepTimer=prefs.getBoolean("close_app_on_sleep_timer", false);
            closeAppOnNotificationSwipe=prefs.getBoolean("close_app_on_notification_swipe", true);
            closeAppOnBackPress=prefs.getBoolean("close_app_on_back_press", true);

            cancelShuffleOnQueueChange=prefs.getBoolean("cancel_shuffle_on_queue_change", true);
            cancelShuffleOnPlayAll=prefs.getBoolean("cancel_shuffle_on_play_all", true);
            cancelShuffleOnPlayCategory =prefs.getBoolean("cancel_shuffle_on_play_category", true);

            searchRelatedText=prefs.getBoolean("search_related_text", false);
            searchAllFields=prefs.getBoolean("search_all_fields", true);
            playSearchResults=prefs.getBoolean("play_search_results", false);

            // Written last in the block, so the flag is stored only when every read before it
            // succeeded. commit() writes synchronously, unlike apply(), so the value is on disk
            // before onCreate continues.
            prefsEditor.putBoolean("service_running", true);
            prefsEditor.commit();

            // Widget state lives in a separate "widget_settings" file with its own editor;
            // onCreate opens both but writes nothing there.
            widgetPrefs=getApplicationContext().getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
            widgetPrefsEditor=widgetPrefs.edit();
        }catch (Exception ignored){}

        try {
            // Relies on prefs from the block above; if prefs is null this throws and the catch
            // skips locale setup entirely.
            String lang = prefs.getString("language", "system");
            if(!lang.equals("system")) {
                setAppLocale(this, lang);
            } else {
                // With the "system" choice, the device's current language code (for example "en")
                // is applied, so a locale is always set explicitly.
                setAppLocale(this, Locale.getDefault().getLanguage());
            }
        }catch (Exception ignored){}

        try {
            // If getFilesDir() returns "/x/files", musicPlayerDir becomes "/x/files/music_player/"
            // and playlistsDir becomes "/x/files/music_player/playlists/".
            musicPlayerDir=getFilesDir().getPath() + "/music_player/";
            playlistsDir=musicPlayerDir + "playlists/";
            albumArtsDir=musicPlayerDir + "album_arts/";
            songArtsDir=musicPlayerDir + "song_arts/";
            lyricsDir=musicPlayerDir + "lyrics/";
            plainLyricsDir=musicPlayerDir + "plain_lyrics/";
            artistImagesDir=musicPlayerDir + "artist_images/";
            // These are plain file paths; only the directories below are created here, and the
            // files themselves are not touched.
            ignoreFoldersFile=musicPlayerDir + "ignore_folders";
            shuffleQueueFile=musicPlayerDir + "shuffle_queue";
            unshuffleQueueFile=musicPlayerDir + "unshuffle_queue";
            favoritesFile=musicPlayerDir + "favorites";
            editTagsFile=musicPlayerDir + "edit_tags";
            recentlyPlayedFile=musicPlayerDir + "recently_played";
            mostPlayedFile=musicPlayerDir + "most_played";
            savedPresetsFile=musicPlayerDir + "saved_presets";
            unFoundFilesFile=musicPlayerDir + "un_found_files";

            // mkdirs creates any missing parents and returns false for a folder that already
            // exists. The result is ignored, so running this on every start leaves existing
            // folders as they are.
            new File(musicPlayerDir).mkdirs();

            new File(playlistsDir).mkdirs();
            new File(albumArtsDir).mkdirs();
            new File(songArtsDir).mkdirs();
            new File(lyricsDir).mkdirs();
            new File(plainLyricsDir).mkdirs();
            new File(artistImagesDir).mkdirs();
        }catch (Exception ignored){}

        // Not inside a try block, so an exception here leaves onCreate before the players,
        // receivers and session are set up.
        reloadLibrary();

        try{
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT makes an existing matching intent take the new extras.
            pendingIntentFlags=PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        }catch (Exception ignored){}

        try {
            // Each player is assigned and asked for its session id in one expression, so the id
            // always belongs to the instance now held in the field.
            sessionIdA=(mediaPlayer=new MediaPlayer()).getAudioSessionId();
            sessionIdB=(playerB=new MediaPlayer()).getAudioSessionId();
            // Playback always starts on mediaPlayer with mode 1, whatever mode was in use before.
            currentPlayer=mediaPlayer;
            playbackMode=1;
            // Both session ids go to the effects set-up, so effects apply to whichever player is
            // current.
            initAudioEffects(sessionIdA, sessionIdB);
        }catch (Exception ignored){currentPlayer=null;}

        try{
            notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists does
            // not reset the importance the user picked for it.
            notificationChannel=new NotificationChannel("PowerAudioPlusNotifyID", appName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception ignored){}

        try {
            audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception e){audioManager=null;}

        try{
            // Only the ringing state is handled. Idle and off-hook states do nothing here, so
            // resuming after a call has to rely on pausedByPhoneCall elsewhere.
            phoneStateListener=new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String incomingNumber){
                    if (state==TelephonyManager.CALL_STATE_RINGING){
                        // The flag is set only when music was actually playing, so a call that
                        // rings during silence never causes a later resume.
                        if (isPlaying()){pauseForCall();pausedByPhoneCall=true;}
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from listen, for example when the phone-state permission is missing,
            // only leaves calls unobserved.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception ignored){}

        try {
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to move from headphones
            // to the speaker. If any registration below throws, every later one is skipped.
            IntentFilter becomingNoisyFilter=new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(becomingNoisyReceiver, becomingNoisyFilter);
            IntentFilter headsetFilter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, headsetFilter);
            // One bluetoothReceiver receives headset connection changes plus ACL connect and
            // disconnect, so it has to tell the three actions apart by the intent action.
            IntentFilter bluetoothFilter=new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothFilter);
            IntentFilter bluetoothFilter2=new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            registerReceiver(bluetoothReceiver, bluetoothFilter2);
            IntentFilter bluetoothFilter3=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(bluetoothReceiver, bluetoothFilter3);
            // With notifyForDescendants true, a change to any Settings.System value, the volume
            // among them, triggers volumeObserver, not just a single key.
            getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }catch (Exception ignored){}

        try {
            mediaSession=new MediaSession(getApplicationContext(), appName);
            // These flags let the session receive hardware media buttons and transport controls
            // from outside the app.
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPause() {
                    super.onPause();
                    // Pause from a headset button or lock screen goes to the same pause() as the
                    // app's own controls.
                    pause();
                }
                @Override
                public void onPlay() {
                    super.onPlay();
                    // The isPlaying check stops a repeated play command from restarting playback
                    // that is already running.
                    if (!isPlaying()){
                        resumePlayback();
                    }
                }
                @Override
                public void onSeekTo(long position) {
                    super.onSeekTo(position);
                    // The session position is a long but is cast to int; a position over
                    // 2147483647 ms (about 24.8 days) would wrap negative.
                    seekTo((int) position);
                }
                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    // Next is routed to playNext, while previous goes to skipBackOrPrevious, which
                    // may restart the track rather than change it.
                    playNext();
                }
                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    skipBackOrPrevious();
                }
                @Override
                public void onStop() {
                    super.onStop();
                    // Stop is handled as a pause plus a rewind to 0, so the players stay prepared
                    // and a later play starts from the beginning.
                    pause();
                    seekTo(0L);
                }
            });
        }catch (Exception ignored){}

        try {
            // The notification is posted before any playback starts, so the service is visible
            // right after creation.
            showNotification(false);
        }catch (Exception ignored){}

        try {
            // Runs last among the playback steps because it needs both the loaded start flag and
            // the built players.
            if (startPlaybackOnAppStart) {
                if (playFromQueueOnStart) {
                    // playFromQueueOnStart is never read from prefs, so this branch follows the
                    // field's initial value; otherwise playback resumes only when nothing is
                    // playing.
                    setPlaybackPosition(1);
                } else {
                    if (!isPlaying()) {
                        resumePlayback();
                    }
                }
            }
        }catch (Exception ignored){}

        // Outside any try block and called last, so it runs only if every earlier unguarded step
        // returned normally.
        bindPreferencesService();
    }
}
