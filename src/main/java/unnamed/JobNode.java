package unnamed;

/**
 * A child-handle node of a job.
 */
public interface JobNode {
}
