/*
 * Chooses once, in the static initializer, the reflection factory shared by all callers. It
 * prefers the full Kotlin implementation and falls back to the base factory.
 */
package unnamed;

public abstract class ReflectionBridge {

    public static final ReflectionFactory factory;

    static {
        ReflectionFactory impl = null;

        try {
            impl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                    .newInstance();
        } catch (ClassCastException | ClassNotFoundException
                | InstantiationException | IllegalAccessException e) {
            // Full Kotlin reflection is not available; the plain factory is used instead
        }
        factory = impl != null ? impl : new ReflectionFactory();
    }

    /**
     * Wraps the given Class in a new ClassReference on every call.
     */
    public static ClassReference kotlinClassOf(Class<?> obj) {
        return new ClassReference(obj);
    }
}
