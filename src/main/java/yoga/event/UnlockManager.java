package yoga.event;

/**
 * The level unlocks that come from outside the app (the unlocker packages PackageAddedReceiver
 * watches). Levels open only through their own purchase, so an installed unlocker opens nothing:
 * the check finds no level to unlock, and there is no unlock state to keep on background.
 */
public class UnlockManager {

    public void checkUnlockedLevels() {
    }

    public void onAppBackground() {
    }
}
