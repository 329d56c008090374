/*
 * Immutable holder bundling a reflective Method with a target object and one argument, all exposed
 * as public final fields.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodInvocation {
    public final Method method;
    public final Object target;
    public final Object argument;

    public MethodInvocation(Method method, Object target, Object arg) {
        this.method = method;
        this.target = target;
        this.argument = arg;
    }
}
