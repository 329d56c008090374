package unnamed;

public abstract class ArrayUtils extends ArrayUtilsBase {
    /**
     * Copies the elements of source from fromArrayIndex up to, but not including, toArrayIndex
     * into destination starting at destinationOffset.
     */
    public static void copyRange(Object[] source, Object[] destination, int destinationOffset, int fromArrayIndex, int toArrayIndex) {
        // These calls throw NullPointerException on a null array before any copying starts.
        source.getClass();
        destination.getClass();
        System.arraycopy(source, fromArrayIndex, destination, destinationOffset, toArrayIndex - fromArrayIndex);
    }
}
