package task;

/**
 * The type of MainService's backgroundTask field, which nothing assigns or reads.
 */
public class BackgroundTask extends Thread {
}
