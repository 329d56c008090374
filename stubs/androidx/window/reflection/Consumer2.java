// Stand-in for the library interface androidx.window.reflection.Consumer2.
package androidx.window.reflection;

import androidx.window.extensions.core.util.function.Consumer;

public interface Consumer2 extends Consumer {
}
