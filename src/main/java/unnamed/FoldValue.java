/*
 * One shared enum that mixes two feature kinds with two postures.
 */
package unnamed;

/**
 * Folding feature types (FOLD, HINGE) and states (FLAT, HALF_OPENED).
 */
public enum FoldValue {
    FOLD,
    HINGE,
    FLAT,
    HALF_OPENED
}
