/*
 * An immutable pair of HTTP status and body text, returned by vault.postJson and read by
 * ApiRequestTask.
 */
package unnamed;

/**
 * One HTTP result: the status code and the body text ("{}" when the server sent no body).
 */
public final class ApiResponse {
    public final int statusCode;
    public final String body;

    public ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
