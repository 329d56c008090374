package unnamed;

import com.sydero.synco.MainActivity;

/**
 * Adds and removes layout listeners, each identified by its WindowLayoutListener.
 */
public interface LayoutCallbackHolder {
    public void addLayoutListener(MainActivity activity, WindowConfig config, WindowLayoutListener key);

    public void removeLayoutListener(WindowLayoutListener key);
}
