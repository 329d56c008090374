/*
 * Single-method mapping from one Object to another.
 */
package unnamed;

public interface FeatureMapper {
    Object apply(Object input);
}
