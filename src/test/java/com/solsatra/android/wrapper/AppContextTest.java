/*
 * Checks two static behaviours of AppContext under Robolectric. First, MIDP-style absolute
 * resource paths are looked up inside gameDataDir. Second, a language set through AppContext is
 * the one MenuLanguageActivity reads back.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solsatra.android.GAND.GloftGC20.MenuLanguageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Before
    public void setUp() {
        // AppContext holds its activity statically, so each test installs a freshly created
        // Activity before calling it.
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).create().get());
    }

    @After
    public void tearDown() {
        // gameDataDir is static, so it is reset here to keep one test's folder from carrying into
        // the next.
        AppContext.gameDataDir = "";
    }

    @Test
    public void midpPathsResolveInTheGameAssetFolder() throws Exception {
        // With "fonts/" as the folder, the leading slash is resolved inside it, and an absent name
        // yields null rather than an exception.
        AppContext.gameDataDir = "fonts/";
        assertNotNull(AppContext.getResourceAsStream("/Sansation_Regular.ttf"));
        assertNull(AppContext.getResourceAsStream("/missing.bin"));
    }

    @Test
    public void chosenLanguageIsKeptForTheLanguageScreen() {
        AppContext.setLanguage("fr");
        assertEquals("fr", MenuLanguageActivity.getSavedLanguage());
    }
}
