/*
 * Enum of three constants, STRICT, LOG and QUIET, that carry no data.
 */
package unnamed;

public enum ErrorPolicy {
    STRICT,

    LOG,

    QUIET;

    ErrorPolicy() {
    }
}
