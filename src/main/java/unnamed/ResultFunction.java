/*
 * Base function type whose handleStateFailure maps a failure cause, a state and a context to a
 * result; subclasses supply the mapping.
 */
package unnamed;

public abstract class ResultFunction
implements FunctionMarker {
    public abstract Object handleStateFailure(Throwable cause, Object state, Object context);
}
