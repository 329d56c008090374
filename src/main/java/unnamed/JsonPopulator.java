package unnamed;

import org.json.JSONObject;

/**
 * Receives the outcome of a request: the response with a null error on success, otherwise an
 * error message to show.
 */
public interface JsonPopulator {

	void populate(JSONObject response, String error);
}
