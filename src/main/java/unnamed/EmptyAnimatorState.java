/*
 * A BaseAnimatorState subclass that adds no fields or behavior.
 */
package unnamed;

public final class EmptyAnimatorState extends BaseAnimatorState {}
