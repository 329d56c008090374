package unnamed;

public abstract class ArrayUtils extends ArrayUtilsBase {
    /**
     * Copies the elements from fromArrayIndex up to, but not including, toArrayIndex into arr2
     * starting at arr2From.
     */
    public static void copyRange(Object[] arr, Object[] arr2, int arr2From, int fromArrayIndex, int toArrayIndex) {
        // These calls throw NullPointerException on a null array before any copying starts.
        arr.getClass();
        arr2.getClass();
        System.arraycopy(arr, fromArrayIndex, arr2, arr2From, toArrayIndex - fromArrayIndex);
    }
}
