/*
 * Reads integer tuning values from system properties.
 */
package unnamed;

public final class PropertyUtil {
    /**
     * The system property as an int, else def; at least 1. The mask is not used.
     */
    public static int readIntProperty(String name, int def, int mask) {
        String value = System.getProperty(name);
        // Example: a property of "0", or a missing property with default -3, gives 1; " 8 " gives
        // 8; a non-number throws NumberFormatException.
        return Math.max(1, value == null ? def : Integer.parseInt(value.trim()));
    }
}
