/*
 * A final subclass of ReflectionBase that adds no members of its own.
 */
package unnamed;

public final class ReflectionStub extends ReflectionBase {
}
