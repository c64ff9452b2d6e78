/*
 * An unchecked exception that carries only a message.
 */
package core.func;

public final class TodoException extends RuntimeException {
    public TodoException(String message) {
        super(message);
    }
}
