package renvania.musicplayer;

import android.widget.Toast;

import app.task.BooleanFlagRunnable;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Runs on the handler's thread after saving. It closes the progress dialog, shows the success
 * toast when the file step didn't fail, sends the new values to MainService and closes the editor.
 */
class SaveTagsDoneTask extends BooleanFlagRunnable
{
    final SaveTagsTask editTagsTask;
    SaveTagsDoneTask(final SaveTagsTask editTagsTask,final boolean success)
    {
        super(success);
        this.editTagsTask = editTagsTask;
    }

    @Override
    public void run()
    {
        editTagsTask.progressDialog.cancel();
        try
        {
            if (enabled)
                editTagsTask.activity.mainService.showToast(editTagsTask.activity.getApplicationContext(),editTagsTask.activity.getString(R.string.edited_tags_successfully),Toast.LENGTH_SHORT);
        }catch (Exception E){}
        editTagsTask.activity.mainService.updateTrackInfo(editTagsTask.activity.songId,editTagsTask.updatedAlbum);
        editTagsTask.activity.finish();
    }
}
