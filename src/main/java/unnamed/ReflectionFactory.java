/*
 * Stateless class with only a public no-argument constructor.
 */
package unnamed;

/**
 * Plain reflection factory, used when full Kotlin reflection is absent.
 */
public class ReflectionFactory {
    public ReflectionFactory() {
    }
}
