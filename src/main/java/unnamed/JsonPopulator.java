package unnamed;

import org.json.JSONObject;

/**
 * Writes entries into out. The second argument is passed through as given.
 */
public interface JsonPopulator {

	void populate(JSONObject out, String world);
}
