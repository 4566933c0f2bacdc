package com.solsatra.android.GAND.GloftGC20;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.stubserver.BackendServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog of the carousel (user jobs 18 and 19), against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuUpdateTest {

   private SelectGameActivity host;
   private BackendServer server;

   @Before
   public void setUp() throws Exception {
      ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), 128);
      if (info.metaData == null) {
         info.metaData = new Bundle();
      }
      info.metaData.putString("MIDlet-Version", "1.1.6");
      info.metaData.putString("MIDlet-Name", "Game Collection");
      server = new BackendServer(0);
      System.setProperty("config.service.url", server.baseUrl());
      info.metaData.putString("URL-UPDATE", server.baseUrl() + "update?api=API_NUMBER&serial=SERIALKEY&son=SIM_OPERATOR_NAME");
      PackageInfo p = new PackageInfo();
      p.packageName = info.packageName;
      p.applicationInfo = info;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);

      // Robolectric's telephony answers null where a device answers "".
      ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
      phone.setNetworkOperatorName("");
      phone.setSimOperatorName("");
      phone.setNetworkOperator("");
      phone.setSimOperator("");

      // The carousel after the licence was accepted, with no update pending.
      Prefs.setContext(RuntimeEnvironment.getApplication());
      Prefs.putValue("is_first_time", "0", "com.solsatra.android.GAND.GloftGC20");
      GameConfig.initialized = true;
      host = Robolectric.buildActivity(SelectGameActivity.class).setup().get();
      GameManager.finished = false;
   }

   @After
   public void tearDown() {
      if (server != null) {
         server.stop();
      }
   }

   private static Dialog updateDialog(int status) {
      AutoUpdate.setStatus(status);
      UiUtils.checkUpdateStatus(AppContext.getActivity());
      return ShadowDialog.getLatestDialog();
   }

   /** Job 18: the update check finds a newer build; Update in the dialog downloads it and opens the installer. */
   @Test
   public void updateButtonDownloadsNewBuild() throws Exception {
      byte[] build = "new build bytes".getBytes("UTF-8");
      server.putAsset("app.bin", build);
      server.setLatestVersion("1.2.0", "/files/app.bin");

      // The check sends at most one request per 20 s; the carousel's own check just ran, so this
      // starts from a fresh process's state.
      java.lang.reflect.Field last = AutoUpdate.class.getDeclaredField("lastRequestTime");
      last.setAccessible(true);
      last.setLong(null, 0L);
      LogoActivity.checkAutoUpdate();
      for (int i = 0; i < 100 && AutoUpdate.isBlank(AutoUpdate.getDownloadLink()); i++) {
         Thread.sleep(50);
      }
      assertEquals(server.baseUrl() + "files/app.bin", AutoUpdate.getDownloadLink());

      Dialog dialog = updateDialog(1);
      dialog.findViewById(R.id.ibtn_update).performClick();

      File saved = new File(DownloadConfig.downloadDirectory, "GameCollection.bin");
      Intent install = null;
      for (int i = 0; i < 100 && install == null; i++) {
         Thread.sleep(50);
         shadowOf(Looper.getMainLooper()).idle();
         install = shadowOf(host).getNextStartedActivity();
      }
      assertArrayEquals(build, Files.readAllBytes(saved.toPath()));
      assertEquals("application/vnd.android.package-archive", install.getType());
   }

   /** Job 19: the optional Wi-Fi update opens the Wi-Fi settings, and its close button closes it. */
   @Test
   public void optionalUpdateOpensWifiSettingsAndCloses() {
      Dialog dialog = updateDialog(4);
      dialog.findViewById(R.id.ibtn_setting).performClick();
      assertEquals("android.settings.WIFI_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());

      dialog.findViewById(R.id.ibtn_exit).performClick();
      assertFalse(dialog.isShowing());
   }

   /** A mandatory update is not closed by Back: it goes to the home screen instead. */
   @Test
   public void backOnMandatoryUpdateGoesHome() {
      Dialog dialog = updateDialog(2);
      dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      Intent home = shadowOf(host).getNextStartedActivity();
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
      assertTrue(dialog.isShowing());
   }
}
