package unnamed;

import com.sydero.synco.MainActivity;

/**
 * Adds and removes layout listeners, each identified by its SessionKey.
 */
public interface LayoutCallbackHolder {
    public void addLayoutListener(MainActivity activity, WindowConfig config, SessionKey key);

    public void removeLayoutListener(SessionKey key);
}
