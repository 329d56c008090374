// Stand-in for the device library interface androidx.window.extensions.layout.FoldingFeature.
package androidx.window.extensions.layout;

public interface FoldingFeature extends DisplayFeature {
    /** 1 fold, 2 hinge. */
    int getType();

    /** 1 flat, 2 half-opened. */
    int getState();
}
