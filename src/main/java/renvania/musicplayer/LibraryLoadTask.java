/*
 * Loads the stored library state on a worker thread with the base class's loaders. It then posts a
 * LibraryApplyTask carrying the resulting lists, so MainService's fields are replaced on the
 * handler's thread rather than from this thread.
 */
package renvania.musicplayer;

import android.content.Context;
import android.os.Handler;

import renvania.musicplayer.tasks.LibraryLoadBase;

                class LibraryLoadTask  extends LibraryLoadBase {
                    final MainService service;
                    final Handler handler;

                    LibraryLoadTask(MainService service, Context context, String ab,int type,
                                            String l, String sa, String sal,
                                            String sc, String sg,String sy,
                                            String sf, Handler handler) {
                        super(context,ab,type,l,sa,sal,sc,sg,sy,sf);
                        this.service = service;
                        this.handler = handler;
                    }

                    @Override
                    public void run() {
                        // Each loader fills a base-class field that the post below reads; all of
                        // them finish before the post, so the apply step receives a complete set.
                        loadSongs();
                        loadQueue();
                        loadFolderPaths();
                        loadPlaylists();
                        loadFavorites();
                        loadQueueIds();
                        loadRecentlyPlayed();
                        loadMostPlayed();
                        // Arguments are positional and the receiving parameter names differ, so
                        // favorites and queue2 arrive as favInfoList and favInfoList2; keep this
                        // order in step with LibraryApplyBase.
                        handler.post(new LibraryApplyTask(this,allSongs,queue,folderPaths,playlists,favorites,queue2,queueIds,recentlyPlayed,mostPlayed,folders,queueType));
                    }

                }
