/*
 * Stateless base with only a public no-argument constructor.
 */
package unnamed;

public class ReflectionBase {
    public ReflectionBase() {
    }
}
