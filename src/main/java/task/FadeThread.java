package task;

/**
 * A volume-fade worker thread as MainService holds it (firstFadeThread, secondFadeThread): the
 * service only asks a running one to stop. Nothing in the program creates one yet.
 */
public class FadeThread extends Thread {
    protected volatile boolean stopped;

    public void stopFade() {
        stopped = true;
    }
}
