package app.task;

/**
 * Runnable posted to the UI thread when a cover delete task ends, with how many songs had their
 * cover deleted, failed, had none, or could not be written.
 */
public abstract class DeleteResult implements Runnable {
   public int deleted;
   public int failed;
   public int notFound;
   public int noWritePermission;

   public DeleteResult(int deleted, int failed, int notFound, int noWritePermission) {
      this.deleted = deleted;
      this.failed = failed;
      this.notFound = notFound;
      this.noWritePermission = noWritePermission;
   }
}
