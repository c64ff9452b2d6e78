package task;

/**
 * An artwork loading thread as MainService holds it (artworkLoader): the service only asks a
 * running one to stop. Nothing in the program creates one yet.
 */
public class ArtworkLoader extends Thread {
    protected volatile boolean stopped;

    public void stopLoading() {
        stopped = true;
    }
}
