/*
 * Callback taking one untyped value and returning nothing.
 */
package unnamed;

public interface ValueConsumer {
	void accept(Object value);
}
