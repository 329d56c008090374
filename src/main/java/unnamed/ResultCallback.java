/*
 * Receives a bare diagnostic signal, or a result code with a Serializable payload;
 * DisplayRectProvider implements both by logging.
 */
package unnamed;

import java.io.Serializable;

public interface ResultCallback {
    void onDiagnostic();

    void onResult(int code, Serializable data);
}
