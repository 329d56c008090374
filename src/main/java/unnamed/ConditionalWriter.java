/*
 * Wraps another JsonPopulator and, for a null key, runs a credential step on the SessionManager
 * instead. Mode 0 backs up the credential while unlocked; any other mode restores the current
 * credential. Non-null keys, and mode 0 while locked, go to the wrapped populator.
 */
package unnamed;

import org.json.JSONObject;

public final class ConditionalWriter implements JsonPopulator {

  public final byte mode;

  public final SessionManager owner;

  public final JsonPopulator next;

  public ConditionalWriter(SessionManager owner, JsonPopulator next, byte mode) {
    this.mode = mode;
    this.owner = owner;
    this.next = next;
  }

  @Override
  public final void populate(JSONObject json, String key) {
    JsonPopulator writer = next;
    SessionManager prefs = owner;
    switch (mode) {
      case 0 -> {
        if (key == null && prefs.isUnlocked()) {
          prefs.backupCredential(writer);
        } else {
          writer.populate(json, key);
        }
      }
      default -> {
        if (key == null) {
          prefs.restoreCredential(prefs.getCredential(), writer);
        } else {
          writer.populate(json, key);
        }
      }
    }
  }
}
