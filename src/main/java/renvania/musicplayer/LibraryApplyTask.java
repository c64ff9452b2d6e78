/*
 * Copies freshly loaded library lists into MainService on the handler's thread. It then restores
 * the current song, runs any playback action requested during the load, plays a pending URI, and
 * refreshes the notification and listeners. Each service list is replaced by a new ArrayList
 * filled with the loaded items, so the service never holds the same list object as the loader.
 * Clearing refreshing at the very end marks the load as done.
 */
package renvania.musicplayer;

import java.util.ArrayList;

import renvania.musicplayer.tasks.LibraryApplyBase;

        class LibraryApplyTask extends LibraryApplyBase {
            final LibraryLoadTask task;

            LibraryApplyTask(LibraryLoadTask task, ArrayList songsList, ArrayList allSongs,
                                      ArrayList folderPaths, ArrayList playlists,
                                      ArrayList favInfoList, ArrayList favInfoList2,
                                      ArrayList queueids, ArrayList recentlyPlayed,
                                      ArrayList mostPlayed, ArrayList folders,
                                      String queueType) {
                super(songsList, allSongs, folderPaths, playlists, favInfoList, favInfoList2, queueids,
                        recentlyPlayed, mostPlayed, folders, queueType);
                this.task = task;
            }

            @Override
            public void run() {
                // A fresh list per field means later edits on the service side leave the task's
                // lists untouched.
                task.service.queue = new ArrayList<>();
                task.service.queue.addAll(queue);

                task.service.allSongs = new ArrayList<>();
                task.service.allSongs.addAll(allSongs);

                task.service.folderPaths = new ArrayList<>();
                task.service.folderPaths.addAll(folderPaths);

                task.service.playlists = new ArrayList<>();
                task.service.playlists.addAll(playlists);

                task.service.favorites = new ArrayList<>();
                task.service.favorites.addAll(favorites);

                task.service.queue2 = new ArrayList<>();
                task.service.queue2.addAll(queue2);

                task.service.queueIds = new ArrayList<>();
                task.service.queueIds.addAll(queueIds);

                task.service.recentlyPlayed = new ArrayList<>();
                task.service.recentlyPlayed.addAll(recentlyPlayed);

                task.service.mostPlayed = new ArrayList<>();
                task.service.mostPlayed.addAll(mostPlayed);

                task.service.folders = new ArrayList<>();
                task.service.folders.addAll(folders);

                try {
                    // An empty queueType keeps the service's current type and title; a non-empty
                    // one replaces the type and clears the title.
                    if (!queueType.isEmpty()) {
                        task.service.queueTitle = "";
                        task.service.queueType = queueType;
                    }
                    // -1 is the default used when no song id was saved.
                    task.service.currentSongId = task.service.preferences.getLong("cur_song_id", -1);
                    // No saved song: fall back to the first queued one
                    if(task. service.currentSongId == -1) {
                        // With an empty queueIds the id stays -1 and only the position is reset.
                        task.service.currentPosition = 0;
                        if(task.service.queueIds.size()>0) {
                            task.service.currentSongId = task.service.queueIds.get(0);
                        }
                    }
                } catch (Exception ignored) {
                }

                // Run the pending playback action, then clear it
                try {
                    // Codes: 1 opens the current song, 2 stops, 3 plays the previous one, 4 the
                    // next, and 5 toggles, so 5 while playing stops. Any other non-zero value runs
                    // nothing but is still reset to 0.
                    if (task.service.position != 0) {
                        if (task.service.position == 1) {
                            task.service.openCurrentSong();
                        } else if (task.service.position == 2) {
                            task.service.stopPlayback();
                        } else if (task.service.position == 3) {
                            task.service.playPreviousSafely();
                        } else if (task.service.position == 4) {
                            task.service.playNext();
                        } else if (task.service.position == 5) {
                            if (!task.service.isPlaying()) {
                                task.service.openCurrentSong();
                            } else {
                                task.service.stopPlayback();
                            }
                        }
                        task.service.position = 0;

                    }
                } catch (Exception ignored) {
                }

                try {
                    // Cleared after playing so a later load does not replay it; if playFromUri
                    // throws, artUri stays set.
                    if (task.service.artUri != null) {
                        task.service.playFromUri(task.service.artUri);
                        task.service.artUri = null;
                    }
                } catch (Exception ignored) {
                }

                // Runs after the steps above, so the notification shows the play state they left
                // behind.
                task.service.showNotification(task.service.isPlaying());
                task.service.notifyPlaybackListeners();

                // Cleared last, once every field is replaced and every pending action has run.
                task.service.refreshing = false;
            }
        }
