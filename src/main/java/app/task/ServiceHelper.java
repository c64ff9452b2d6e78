package app.task;

/**
 * The type of MainService's serviceHelper field, which nothing assigns or reads.
 */
public class ServiceHelper {
}
