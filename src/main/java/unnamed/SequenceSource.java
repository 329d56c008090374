/*
 * Marker subtype of Sequence that adds no methods.
 */
package unnamed;

public interface SequenceSource extends Sequence {
}
