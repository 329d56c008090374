/*
 * Mapper that passes an element through only when it is a CoroutineDispatcher, and returns null
 * otherwise.
 */
package unnamed;

public final class DefaultDispatcherFactory implements Mapper {
    @Override
    public final Object apply(Object element) {
        return element instanceof CoroutineDispatcher ? element : null;
    }
}
