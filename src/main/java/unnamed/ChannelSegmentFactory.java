package unnamed;

import java.util.Objects;

/**
 * Factory for creating ChannelSegment instances.
 */
public final class ChannelSegmentFactory extends FunctionReferenceBase implements FoldOperation {
  // Static singleton factory
  public static final ChannelSegmentFactory INSTANCE = new ChannelSegmentFactory(
      2, ChannelConstants.RECEIVER, ChannelConstants.class,
      "createSegment",
      "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/"
          + "coroutines/channels/ChannelSegment;", // Kotlin function descriptor
      1);

  // Creates a segment instance
  @Override
  public final Object apply(Object longArg, Object segment) {
    // longArg must be a Number and segment a SegmentNode, otherwise ClassCastException.
    long id = ((Number) longArg).longValue();
    SegmentNode current = (SegmentNode) segment;

    // Touches ChannelConstants so that it is initialized.
    SegmentNode empty = ChannelConstants.EMPTY;

    // A null current.pool fails here with NullPointerException instead of inside the new node. The
    // last argument always starts at 0.
    return new SegmentNode(id, current, Objects.requireNonNull(current.pool), 0);
  }

  public ChannelSegmentFactory(int arity, Object receiver, Class owner, String name, String signature,
      int flags) {
    super(arity, receiver, owner, name, signature, flags);
  }
}
