package app.task;

/**
 * A fade step as MainService imports it; the service runs its fades with ScaledTask, SizedTask
 * and AnimatedRatioTask, and nothing uses this one.
 */
public abstract class FadeTask implements Runnable {
}
