/*
 * Parallelism limit: the processor count, or 64 when there are fewer processors.
 */
package unnamed;

public final class ParallelismLimits {
    public static final int maxParallelism = Math.max(64, ProcessorInfo.processorCount);
}
