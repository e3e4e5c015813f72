/*
 * Checks under Robolectric that the manifest's application object exists and that its context
 * resolves app_name to "Yoga".
 */
package yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YogaApplicationTest {
    @Test
    public void manifestApplicationStarts() {
        assertTrue(YogaApplication.getInstance() != null);
        assertEquals("Yoga", YogaApplication.getAppContext().getString(com.marqode.yogaplus.R.string.app_name));
    }
}
