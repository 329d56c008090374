package unnamed;

/**
 * The map behind FeatureSetView.
 */
public final class BackingMap extends CompactMap {
}
