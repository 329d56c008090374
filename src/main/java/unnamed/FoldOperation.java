/*
 * Callback type for folding a context chain into one accumulated value.
 */
package unnamed;

/**
 * One step of ContextChain.fold: combines the accumulator with the next element.
 */
public interface FoldOperation {
    Object apply(Object acc, Object element);
}
