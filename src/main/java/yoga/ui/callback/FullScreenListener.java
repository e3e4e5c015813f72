/*
 * Callback pair receiving the PlayerData when a full-screen view opens and closes.
 */
package yoga.ui.callback;

import yoga.util.data.PlayerData;

public interface FullScreenListener {
    public void onFullScreenOpen(PlayerData playerData);
    public void onFullScreenClose(PlayerData playerData);
}
