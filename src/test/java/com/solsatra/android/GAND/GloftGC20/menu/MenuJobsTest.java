/*
 * Tests build the option, language, help and about screens directly with Robolectric. They read
 * started intents from each activity's shadow and saved values from the shell's preferences file.
 * Before each test, setUp resets shared static flags so the screens behave as after a normal
 * start, in English, with sound on and vibration off. Option clicks go through click, which first
 * advances the main looper a second so the screen's 600 ms tap guard lets each click through.
 * quickSecondTapIsIgnored skips that wait to show the guard at work.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's option, language, help and about screens (user jobs 2, 11 to 16). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

   private static final String PREFS = "com.solsatra.android.GAND.GloftGC20";

   @Before
   public void setUp() {
      // These flags make the screens act as if the launcher already ran and the language was
      // already matched. A test that needs first-run behaviour clears languageMatched itself.
      GameConfig.initialized = true;
      LogoActivity.justLaunched = false;
      LogoActivity.languageMatched = true;
      SelectGameActivity.soundEnabled = true;
      AppContext.vibrationEnabled = false;
      Prefs.setContext(RuntimeEnvironment.getApplication());
      // Clears AppContext's activity and language so nothing set by an earlier test carries over.
      AppContext.setActivity(null);
      AppContext.setLanguage(null);
      MenuLanguageActivity.setLanguageCode("en");
   }

   /**
    * Reads a saved string from the shell's preferences file, or null when the key is absent.
    */
   private static String pref(String key) {
      return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
   }

   /** Lets the option screen's 600 ms click guard pass, then clicks. */
   private static void click(Activity a, int id) {
      // idleFor advances Robolectric's main-looper clock, not real time, so the one-second wait
      // costs nothing.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      a.findViewById(id).performClick();
   }

   private static MenuOptionActivity options() {
      return Robolectric.buildActivity(MenuOptionActivity.class).setup().get();
   }

   /**
    * Only a release event is sent. The language buttons are expected to act on the touch's up, so
    * no performClick is needed.
    */
   private static void tapUp(View v) {
      long t = SystemClock.uptimeMillis();
      MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0);
      v.dispatchTouchEvent(up);
   }

   /** Job 2: on first run a language tap saves it, applies it and goes on to the loading screen. */
   @Test
   public void firstRunLanguagePickIsSavedAndOpensLoading() {
      // A cleared languageMatched marks a first run. A tap on French must save "fr", apply it to
      // the resources' configuration, set the flag, start LoadingActivity and finish the picker.
      LogoActivity.languageMatched = false;
      MenuLanguageActivity act = Robolectric.buildActivity(MenuLanguageActivity.class).setup().get();
      tapUp(act.findViewById(R.id.ibtn_FR));

      assertEquals("fr", pref("save_game_language"));
      assertEquals("fr", act.getResources().getConfiguration().locale.getLanguage());
      assertTrue(LogoActivity.languageMatched);
      ShadowActivity shadow = shadowOf(act);
      assertEquals(LoadingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
      assertTrue(act.isFinishing());
   }

   /** Job 13: Language in the options opens the picker; the pick shows on the next screen. */
   @Test
   public void languageChangedFromOptionsAppliesToNextScreens() {
      MenuOptionActivity opt = options();
      click(opt, R.id.ibtn_language);
      // Language opens the picker and closes the options screen. The picker is built from that
      // same intent. An About screen built after the German pick must carry "de" first in its
      // locale list.
      Intent next = shadowOf(opt).getNextStartedActivity();
      assertEquals(MenuLanguageActivity.class.getName(), next.getComponent().getClassName());
      assertTrue(opt.isFinishing());

      MenuLanguageActivity lang = Robolectric.buildActivity(MenuLanguageActivity.class, next).setup().get();
      tapUp(lang.findViewById(R.id.ibtn_DE));
      assertEquals("de", pref("save_game_language"));

      MenuAboutActivity about = Robolectric.buildActivity(MenuAboutActivity.class).setup().get();
      assertEquals("de", about.getResources().getConfiguration().getLocales().get(0).getLanguage());
   }

   /** Job 11: the sound row switches sound off and on, saves it and shows it. */
   @Test
   public void soundToggleIsSavedAndShown() {
      MenuOptionActivity opt = options();
      // The sound row sits in the game-settings panel, so that panel is opened and checked first.
      // The label is the sound string followed by the off string.
      click(opt, R.id.ibtn_setting);
      assertEquals(View.VISIBLE, opt.findViewById(R.id.layout_gamesetting).getVisibility());

      click(opt, R.id.ibtn_sound);
      assertFalse(SelectGameActivity.soundEnabled);
      assertEquals("off", pref("save_game_sound"));
      assertEquals(opt.getString(R.string.sound) + opt.getString(R.string.off), ((TextView) opt.findViewById(R.id.tv_sound)).getText().toString());

      click(opt, R.id.ibtn_sound);
      assertTrue(SelectGameActivity.soundEnabled);
      assertEquals("on", pref("save_game_sound"));
   }

   /** Job 12: the vibration row switches vibration on (one buzz), saves it and shows it. */
   @Test
   public void vibrationToggleIsSavedShownAndBuzzesOnce() {
      MenuOptionActivity opt = options();
      // setUp leaves vibration off, so the first click turns it on. The Vibrator shadow must
      // report vibrating, and the second click turns it off again.
      click(opt, R.id.ibtn_vibration);
      assertTrue(AppContext.vibrationEnabled);
      assertEquals("on", pref("save_game_vibration"));
      assertEquals(opt.getString(R.string.vibration) + opt.getString(R.string.on), ((TextView) opt.findViewById(R.id.tv_vibration)).getText().toString());
      assertTrue(shadowOf((android.os.Vibrator) opt.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

      click(opt, R.id.ibtn_vibration);
      assertFalse(AppContext.vibrationEnabled);
      assertEquals("off", pref("save_game_vibration"));
   }

   /** Job 14: Help opens three looping pages; a swipe moves the lit dot. */
   @Test
   public void helpShowsPagesAndDots() {
      MenuOptionActivity opt = options();
      click(opt, R.id.ibtn_help);
      Intent next = shadowOf(opt).getNextStartedActivity();
      assertEquals(MenuHelpActivity.class.getName(), next.getComponent().getClassName());

      MenuHelpActivity help = Robolectric.buildActivity(MenuHelpActivity.class, next).setup().get();
      android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) help.findViewById(R.id.helpPager);
      // The pager starts at Integer.MAX_VALUE / 2 - 3 = 1073741823 - 3 = 1073741820. That is a
      // multiple of three, so it shows page 1 of three while lying far from both ends. After one
      // step forward and an idle, the second dot must show the control drawable and the first the
      // secondary one.
      assertEquals(Integer.MAX_VALUE / 2 - 3, pager.getCurrentItem());
      TextView title = (TextView) pager.findViewById(R.id.tvHelpPageTitle);
      assertEquals(help.getString(R.string.help_page_title_1), title.getText().toString());

      pager.setCurrentItem(pager.getCurrentItem() + 1);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(R.drawable.round_seek_bar_control, shadowOf(((ImageView) help.findViewById(R.id.seek_bar_2)).getDrawable()).getCreatedFromResId());
      assertEquals(R.drawable.round_seek_bar_secondary, shadowOf(((ImageView) help.findViewById(R.id.seek_bar_1)).getDrawable()).getCreatedFromResId());
   }

   /** Job 15: About shows the name, the version from the MIDlet-Version property and the text. */
   @Test
   public void aboutShowsVersion() throws Exception {
      // 128 is PackageManager.GET_META_DATA. The version is put in the app's metadata and the
      // package is reinstalled, so About reads "1.1.6". The expected text is the name, a newline,
      // the version, a newline and the content.
      ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(PREFS, 128);
      if (info.metaData == null) {
         info.metaData = new Bundle();
      }
      info.metaData.putString("MIDlet-Version", "1.1.6");
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageWith(info));

      MenuOptionActivity opt = options();
      click(opt, R.id.ibtn_about);
      Intent next = shadowOf(opt).getNextStartedActivity();
      assertEquals(MenuAboutActivity.class.getName(), next.getComponent().getClassName());

      MenuAboutActivity about = Robolectric.buildActivity(MenuAboutActivity.class, next).setup().get();
      String text = ((TextView) about.findViewById(R.id.tv_AboutContent)).getText().toString();
      assertEquals(about.getString(R.string.gamename_puzzles) + "\n1.1.6\n" + about.getString(R.string.about_content_puzzles), text);
   }

   /**
    * Wraps the edited ApplicationInfo in a PackageInfo so the package manager shadow can install
    * it.
    */
   private static android.content.pm.PackageInfo packageWith(ApplicationInfo info) {
      android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
      p.packageName = info.packageName;
      p.applicationInfo = info;
      return p;
   }

   /** Job 16: customer care, privacy and terms open the browser; customer care carries the language. */
   @Test
   public void webLinksOpenBrowser() {
      // As LogoActivity sets a saved language at start.
      MenuLanguageActivity.setLanguageCode("it");
      // Both the picker's code and AppContext's language are set to Italian. Customer care must
      // open the website URL with "&lg=it" added. Privacy and terms must open the first and second
      // URLs for "it".
      AppContext.setLanguage("it");
      MenuOptionActivity opt = options();
      click(opt, R.id.ibtn_cc);
      Intent cc = shadowOf(opt).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, cc.getAction());
      assertEquals(AppContext.getWebsiteUrl() + "&lg=it", cc.getDataString());

      click(opt, R.id.ibtn_pp);
      assertEquals(AppContext.getFirstUrl("it"), shadowOf(opt).getNextStartedActivity().getDataString());
      click(opt, R.id.ibtn_TermOfUse);
      assertEquals(AppContext.getSecondUrl("it"), shadowOf(opt).getNextStartedActivity().getDataString());
   }

   /** The option screen drops a second tap within 600 ms. */
   @Test
   public void quickSecondTapIsIgnored() {
      MenuOptionActivity opt = options();
      click(opt, R.id.ibtn_help);
      // This click comes without the one-second idle, inside 600 ms of the Help click. Only the
      // help intent may be queued, so the following read must return null.
      opt.findViewById(R.id.ibtn_about).performClick();
      assertEquals(MenuHelpActivity.class.getName(), shadowOf(opt).getNextStartedActivity().getComponent().getClassName());
      assertEquals(null, shadowOf(opt).getNextStartedActivity());
   }
}
