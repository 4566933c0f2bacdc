/*
 * Checks how InGameWebViewClient handles the browser's own link schemes. shouldOverrideUrlLoading
 * is called directly on a client bound to a real InGameBrowserActivity, which is built on a blank
 * page.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The in-game browser's own link schemes. */
@RunWith(RobolectricTestRunner.class)
public class MenuBrowserTest {

   /** "checkreward:" keeps the reward and stays; "exit:checkreward:" keeps it and closes the browser. */
   @Test
   public void rewardLinksStoreDataAndExitCloses() {
      // Prefs gets the application context before the activity and the client are built.
      Prefs.setContext(RuntimeEnvironment.getApplication());
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), InGameBrowserActivity.class).putExtra("url", "about:blank");
      InGameBrowserActivity browser = Robolectric.buildActivity(InGameBrowserActivity.class, intent).setup().get();
      InGameWebViewClient client = new InGameWebViewClient(browser);
      WebView view = new WebView(browser);

      // true means the client consumed the link. The text after the scheme becomes the static
      // rewardData. The exit: prefix must also finish the activity, while the plain scheme leaves
      // it open.
      assertTrue(client.shouldOverrideUrlLoading(view, "checkreward:r1"));
      assertEquals("r1", InGameBrowserActivity.rewardData);
      assertFalse(browser.isFinishing());

      assertTrue(client.shouldOverrideUrlLoading(view, "exit:checkreward:r2"));
      assertEquals("r2", InGameBrowserActivity.rewardData);
      assertTrue(browser.isFinishing());
   }
}
