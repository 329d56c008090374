// Stand-in for the device library interface androidx.window.extensions.core.util.function.Consumer.
package androidx.window.extensions.core.util.function;

public interface Consumer {
    void accept(Object value);
}
