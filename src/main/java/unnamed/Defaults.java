package unnamed;

/**
 * Interface providing access to the {@link DefaultValues} instance.
 */
public interface Defaults {
  /**
   * Interface fields are static and final, so every implementer shares this single instance.
   */
  DefaultValues values = DefaultValues.INSTANCE;
}
