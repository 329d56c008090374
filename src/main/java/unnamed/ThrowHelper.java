package unnamed;

import com.sydero.synco.MainActivity;

import org.json.JSONObject;

/**
 * Houses small throw helper methods.
 */
public final class ThrowHelper implements JsonPopulator {

  /**
   * Throws {@link IllegalArgumentException} with format:
   * {@code prefix + value}
   */
  public static void throwIllegalArgument(int value, String prefix) {
    // Never returns normally. No separator is added: prefix "n=" with value 5 gives "n=5".
    throw new IllegalArgumentException(prefix + value);
  }

  @Override
  public final void populate(JSONObject settings, String key) {
    // Only reads the palette; nothing is filled in.
    int[] palette = MainActivity.colorPalette;
  }

  /**
   * Throws {@link IllegalStateException} with the given message.
   */
  public static void throwIllegalState(String message) {
    throw new IllegalStateException(message);
  }

  /**
   * Throws IllegalArgumentException with format: prefix + i + detail
   */
  public static void throwIllegalArgumentWith(String prefix, int i, Object detail) {
    // A null detail is concatenated as "null". Parts are joined without spaces.
    throw new IllegalArgumentException(prefix + i + detail);
  }

  /**
   * Throws IllegalArgumentException with format: prefix + a + detail + b
   */
  public static void throwIllegalArgumentDetailed(String prefix, int a, Object detail, int b) {
    throw new IllegalArgumentException(prefix + a + detail + b);
  }

  /**
   * Throws IllegalStateException with format: prefix + detail
   */
  public static void throwIllegalStateWith(String prefix, Object detail) {
    throw new IllegalStateException(prefix + detail);
  }

  /**
   * Throws IndexOutOfBoundsException with format: prefix + a + detail + b
   */
  public static void throwIndexOutOfBounds(String prefix, int a, Object detail, int b) {
    // Same message layout as throwIllegalArgumentDetailed, but throws IndexOutOfBoundsException.
    throw new IndexOutOfBoundsException(prefix + a + detail + b);
  }
}
