/*
 * Runs on the handler's thread after DeleteSongTask finishes. It dismisses that task's dialog,
 * shows the deleted-successfully toast and tells the activity's service to remove the song by id.
 */
package renvania.musicplayer;

import android.widget.Toast;

import power.amp.musicplayer.pi.audioplayer.R;
import renvania.musicplayer.tasks.DeleteCompletionBase;

            class DeleteCompletionTask  extends DeleteCompletionBase {
                final DeleteSongTask task;
                DeleteCompletionTask(DeleteSongTask deleteTask,boolean flag){
                    super(flag);
                    task = deleteTask;
                }

                @Override
                public void run() {
                    task.dialog.cancel();
                    Toast.makeText(task.activity.getApplicationContext(),
                            task.activity.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                    // Everything is reached through the finished task, so its activity and that
                    // activity's service must still exist when this runs.
                    task.activity.service.deleteSong(task.songId);
                }
            }
