/*
 * Deletes one song's content URI on a worker thread, then posts a DeleteCompletionTask through the
 * handler. The completion closes the dialog, shows a toast and drops songId from the activity's
 * service.
 */
package renvania.musicplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.g_2;

import renvania.musicplayer.tasks.DeleteSongBase;

            class DeleteSongTask  extends DeleteSongBase {
                final ActivityMain activity;
                final Handler handler;
                final g_2 dialog;
                final long songId;

                DeleteSongTask(ActivityMain activity, Context context, Uri delUri,
                                        String albumArt, String album, Handler handler, g_2 dialog,
                                       long songId) {
                    super(context, delUri, albumArt, album);
                    this.activity = activity;
                    this.handler = handler;
                    this.dialog = dialog;
                    this.songId = songId;
                }

                @Override
                public void run() {
                    try {
                        // A failed delete is ignored, and the completion below is posted either
                        // way.
                        context.getContentResolver().delete(uri, null, null);
                    } catch (Exception ignored) {
                    }
                    // Posting through the handler moves the UI and service updates to the
                    // handler's thread.
                    handler.post(new DeleteCompletionTask(this,false));
                }
            }
