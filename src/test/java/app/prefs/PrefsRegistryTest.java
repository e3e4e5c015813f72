package app.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yoga.YogaApplication;

@RunWith(RobolectricTestRunner.class)
public class PrefsRegistryTest {

    @Test
    public void valueWrittenIsReadBackAndClearedWithAll() {
        PrefsRegistry.general.edit().put(GeneralPrefs.GeneralKey.USER_ID, 42L)
                .put(GeneralPrefs.GeneralKey.API_KEY, "key").apply();
        GeneralPrefs reopened = new GeneralPrefs(YogaApplication.getAppContext());
        assertEquals(42L, reopened.getLong(GeneralPrefs.GeneralKey.USER_ID, 0L));
        assertEquals("key", reopened.getString(GeneralPrefs.GeneralKey.API_KEY, null));

        PrefsRegistry.clearAll();
        assertEquals(0L, PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, 0L));
    }
}
