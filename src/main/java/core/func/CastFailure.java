/*
 * A ClassCastException whose message names the expected type.
 */
package core.func;

public class CastFailure extends ClassCastException{
    public CastFailure(String expectedType) {
        super(expectedType);
    }
}
