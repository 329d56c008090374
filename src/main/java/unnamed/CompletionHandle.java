/*
 * Mutable holder pointing at a TerminalNode owner, null until assigned.
 */
package unnamed;

public final class CompletionHandle {
    public TerminalNode owner;
}
