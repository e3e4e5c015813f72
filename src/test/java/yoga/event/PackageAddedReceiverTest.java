/*
 * Checks that installing an unlocker package unlocks its pose level in the library adapter.
 * install registers the package with the shadowed PackageManager first, then hands the
 * package-added intent, carrying the package Uri, straight to the receiver. An unrelated package
 * unlocks nothing, and the level2 unlocker opens level_intermediate but not level_advanced.
 */
package yoga.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yoga.ui.adapter.Catalogue;
import yoga.ui.adapter.PoseListAdapter;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // As the system delivers it: Robolectric registers the manifest's receivers by action only, so a
        // broadcast with the package's Uri would miss it.
        new PackageAddedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void anInstalledUnlockerUnlocksItsLevelInTheLibrary() throws Exception {
        // The synced catalogue is stopped in finally, so it is released even when an assertion
        // fails.
        Catalogue catalogue = Catalogue.synced();
        try {
            PoseListAdapter library = new PoseListAdapter(null, 0, true);
            install("com.example.other");
            assertFalse(library.isUnlocked("level_intermediate"));
            install("com.example.unlocker.level2");
            assertTrue(library.isUnlocked("level_intermediate"));
            assertFalse(library.isUnlocked("level_advanced"));
        } finally {
            catalogue.stop();
        }
    }
}
