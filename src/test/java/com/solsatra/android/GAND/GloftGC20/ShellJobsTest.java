/*
 * Tests drive the launcher shell the way a user would. ShellFlow starts Start with a launcher
 * intent and opens each started activity in turn, so most tests begin at the carousel or at an
 * earlier screen. Much of the state they check is static and shared: SelectGameActivity's
 * pageIndex, gameCount, name lists and popupDialog, and GameSessionManager's ban flags. Tests that
 * set ban flags clear them again in finally blocks. Results are read from the application's
 * started-intent queue, from dialogs ShadowDialog recorded as shown, and from ShadowToast, while
 * one test draws real frames under native graphics.
 */
package com.solsatra.android.GAND.GloftGC20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.obrora.display.Display2;

import com.solsatra.android.GAND.GloftGC20.MCGalienquarantine.GloftSPHO;
import com.solsatra.android.GAND.GloftGC20.MCGbrain.GloftBRC3;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's jobs, each from Start through the screens the program opens. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The shared-preferences file the shell saves to. The tests read saved values from it and seed
     * a ban into it before the carousel starts.
     */
    static final String PREFS = "com.solsatra.android.GAND.GloftGC20";

    /**
     * Reads the carousel's title view. Tests compare it with the name list at the current page
     * index modulo the game count.
     */
    private static String title(SelectGameActivity select) {
        return ((TextView) select.findViewById(R.id.tv_game_name)).getText().toString();
    }

    /**
     * Picks the licence dialog out of every dialog Robolectric recorded as shown, by looking for
     * the one that holds an Accept button. It returns null when no such dialog was shown.
     */
    private static Dialog licence() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.ibtn_Accept) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Asks the static pager adapter for the page at the static pageIndex, so tests can click the
     * views on the page the user sees.
     */
    private static SplashPageFragment currentPage() {
        return (SplashPageFragment) SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.pageIndex);
    }

    @Test
    public void drmStandInRefuses() {
        // With the flag cleared, Start is expected to finish and hand over to SolsatraDRM. That
        // activity also finishes and leaves the flag false.
        Display2.drmVerified = false;
        Start start = ShellFlow.open(Start.class, ShellFlow.launcher());
        assertTrue(start.isFinishing());
        SolsatraDRM drm = ShellFlow.open(SolsatraDRM.class, ShellFlow.next(SolsatraDRM.class.getName()));
        assertTrue(drm.isFinishing());
        assertFalse(Display2.drmVerified);
    }

    @Test
    public void launchShowsCarousel() {
        SelectGameActivity select = ShellFlow.carousel();
        assertFalse(select.isFinishing());
        assertTrue(GameConfig.initialized);
        // pageIndex can run past gameCount, so the title is matched at pageIndex modulo gameCount.
        // For example, with 10 games and pageIndex 23, the title should be name 3.
        assertEquals(GameScreenLauncher.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount], title(select));
    }

    @Test
    public void unsupportedLanguageOpensLanguagePicker() {
        // The default locale is JVM-wide, so it is saved here and restored in finally. Clearing
        // languageMatched makes the logo screen decide the language afresh under Japanese. After
        // its 3 s wait it must start the language picker, or next fails the test.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        LogoActivity.languageMatched = false;
        try {
            Display2.drmVerified = true;
            ShellFlow.open(Start.class, ShellFlow.launcher());
            ShellFlow.open(LogoActivity.class, ShellFlow.next(LogoActivity.class.getName()));
            ShellFlow.idle(3000);
            ShellFlow.next(MenuLanguageActivity.class.getName());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void acceptLicence() {
        SelectGameActivity select = ShellFlow.carousel();
        Dialog licence = licence();
        assertTrue(licence.isShowing());
        licence.findViewById(R.id.ibtn_Accept).performClick();
        assertFalse(licence.isShowing());
        // Accept is expected to close the dialog, store "0" under is_first_time and show the
        // carousel's right arrow.
        assertEquals("0", AppContext.getPreference("is_first_time", "", PREFS));
        assertEquals(View.VISIBLE, select.findViewById(R.id.iv_arrow_right).getVisibility());
    }

    @Test
    public void licenceLinksOpenBrowser() {
        ShellFlow.carousel();
        Dialog licence = licence();
        // Every link's URL depends on the saved language, so it is read before the clicks. Each
        // click must start one ACTION_VIEW intent, and each next call consumes the queue in click
        // order.
        String lang = MenuLanguageActivity.getSavedLanguage();
        licence.findViewById(R.id.tvPP).performClick();
        assertEquals(AppContext.getProductUrl(lang), ShellFlow.next(Intent.ACTION_VIEW).getDataString());
        licence.findViewById(R.id.tvTOU).performClick();
        assertEquals(AppContext.getForumUrl(lang), ShellFlow.next(Intent.ACTION_VIEW).getDataString());
        licence.findViewById(R.id.tvUELA).performClick();
        assertEquals(AppContext.getHelpUrl(lang), ShellFlow.next(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void browseByArrowAndSeekBar() {
        SelectGameActivity select = ShellFlow.carousel();
        // The right arrow wraps, so the expected page and seek-bar progress are taken modulo
        // gameCount. For example, with 10 games and pageIndex 9, next is 10 and both should show
        // page 0.
        int next = SelectGameActivity.pageIndex + 1;
        select.findViewById(R.id.iv_arrow_right).performClick();
        assertEquals(SelectGameActivity.gameNames[next % SelectGameActivity.gameCount], title(select));
        assertEquals(next % SelectGameActivity.gameCount, ((SeekBar) select.findViewById(R.id.seekbar)).getProgress());
        // Seeks five pages further and wraps. With 10 games and next 10, seek is 15 % 10 = 5. The
        // 500 ms idle lets the carousel act on the new progress before pageIndex and the title are
        // read.
        int seek = (next + 5) % SelectGameActivity.gameCount;
        ((SeekBar) select.findViewById(R.id.seekbar)).setProgress(seek);
        ShellFlow.idle(500);
        assertEquals(seek, SelectGameActivity.pageIndex % SelectGameActivity.gameCount);
        assertEquals(SelectGameActivity.gameNames[seek], title(select));
    }

    @Test
    public void playStartsSelectedGame() {
        SelectGameActivity select = ShellFlow.carousel();
        // Entries in gameList line up with pages modulo gameCount. The entry's name must be a game
        // class name containing ".MCG", and PLAY must start an activity with exactly that class
        // name. After this one PLAY, that game's session id is expected to be 1.
        int game = SelectGameActivity.pageIndex % SelectGameActivity.gameCount;
        String entry = ((ScaleParams) GameScreenLauncher.gameList.get(game)).name;
        assertTrue(entry.contains(".MCG"));
        select.findViewById(R.id.buttonPlay).performClick();
        ShellFlow.next(entry);
        assertEquals(1, SessionTracker.getSessionId(game));
    }

    @Test
    public void bookmarkMovesGameToFront() {
        SelectGameActivity select = ShellFlow.carousel();
        String name = SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount];
        // Bookmarking toggles. The test records whether the game was bookmarked, clicks the page's
        // info view, and then expects both the in-memory set and the saved list to have flipped.
        // When a bookmark is added, the game's index in gameNames must fall within the first
        // bookmarkedGames.size() entries, so it moves to the front. The title must still show the
        // same game.
        boolean was = SelectGameActivity.bookmarkedGames.contains(name);
        currentPage().splashInfo.performClick();
        ShellFlow.idle(500);
        assertNotEquals(was, SelectGameActivity.bookmarkedGames.contains(name));
        assertEquals(!was, AppContext.loadList("GAME_NAME_LIST_BOOKMARKED", new java.util.ArrayList(), PREFS).contains(name));
        if (!was) {
            assertTrue(Arrays.asList(GameScreenLauncher.gameNames).indexOf(name) < SelectGameActivity.bookmarkedGames.size());
        }
        assertEquals(name, title(select));
    }

    @Test
    public void gamePictureShowsDescription() {
        ShellFlow.carousel();
        String name = SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount];
        currentPage().getView().findViewById(R.id.layout_3).performClick();
        // The description is looked up by the game's index in defaultGameNames, because the order
        // of gameNames can change when games are bookmarked.
        int game = Arrays.asList(SelectGameActivity.defaultGameNames).indexOf(name);
        assertEquals(GameScreenLauncher.gameDescriptions[game], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreGamesOfflineShowsNoInternet() {
        SelectGameActivity select = ShellFlow.carousel();
        ConnectivityManager cm = (ConnectivityManager) select.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The button gets a touch down and up
        // before performClick, so touch handling runs along with the click. Losing window focus
        // afterwards must stop the button's frame animation.
        shadowOf(cm).setActiveNetworkInfo(null);
        View g = select.findViewById(R.id.buttonG);
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        g.performClick();
        assertEquals(select.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());
        select.onWindowFocusChanged(false);
        assertFalse(SelectGameActivity.buttonFrameAnimation.isRunning());
    }

    @Test
    public void settingsOpensOptions() {
        SelectGameActivity select = ShellFlow.carousel();
        select.findViewById(R.id.buttonSetting).performClick();
        ShellFlow.next(MenuOptionActivity.class.getName());
    }

    @Test
    public void quitDialogNoStaysYesExits() throws Exception {
        SelectGameActivity select = ShellFlow.carousel();
        // The first Back shows popupDialog, and No must close it. The 700 ms idle runs the main
        // looper's queued work before Back is pressed a second time.
        select.onBackPressed();
        Dialog quit = SelectGameActivity.popupDialog;
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.ibtn_no).performClick();
        assertFalse(quit.isShowing());
        ShellFlow.idle(700);
        select.onBackPressed();
        final boolean[] exited = new boolean[1];
        // The security manager turns a System.exit from Yes into a recorded SecurityException, so
        // the test JVM keeps running. checkPermission allows everything else, including the later
        // removal in finally. The loop waits up to 50 × 20 ms = 1 s of real time for the exit
        // call.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit blocked by the test");
            }
        });
        try {
            SelectGameActivity.popupDialog.findViewById(R.id.ibtn_yes).performClick();
            for (int i = 0; i < 50 && !exited[0]; i++) {
                Thread.sleep(20);
            }
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(select.isFinishing());
        assertTrue(exited[0]);
    }

    /** A game starts on a cleared screen, not on the last frame of the game played before it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextGameStartsOnAClearedScreen() throws Exception {
        // The first game must draw more than one colour and must end when quit. The second game is
        // then started through the carousel, and the test waits only until drawing is allowed.
        Display2 first = ShellFlow.play(GloftSPHO.class);
        assertTrue(ShellFlow.shows(first));
        assertTrue(ShellFlow.quit(first));
        Display2 next = ShellFlow.play(GloftBRC3.class);
        ShellFlow.awaitDrawing();
        // The next game's first frame after its focus gain is skipped: its view shows the screen
        // as the game starts on, one colour.
        View view = next.activeGameView.getView();
        // Unlike ShellFlow.frame, this draws just once. Per ShellFlow's note, that is the skipped
        // first frame after the focus gain, so the bitmap holds what the view starts with. Every
        // pixel must match the top-left one.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                assertEquals(frame.getPixel(0, 0), frame.getPixel(x, y));
            }
        }
    }

    @Test
    public void banPopupOpensSupport() {
        // commit writes the ban synchronously before the carousel starts, so the shell finds it at
        // launch and shows popupDialog. Customer care must open a URL that contains BANNED, does
        // not contain SUPPORT, and ends with the given parameter. The finally block clears
        // GameSessionManager's static ban flags.
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("save_banned", true).putString("save_ban_message", "Banned").commit();
        try {
            ShellFlow.carousel();
            Dialog ban = SelectGameActivity.popupDialog;
            assertTrue(ban.isShowing());
            ban.findViewById(R.id.btnCC).performClick();
            String url = ShellFlow.next(Intent.ACTION_VIEW).getDataString();
            assertTrue(url.contains("BANNED") && !url.contains("SUPPORT") && url.endsWith("&extra_14=0"));
            ban.dismiss();
        } finally {
            GameSessionManager.banSaved = false;
            GameSessionManager.banPending = false;
        }
    }

    /** One press of Back (key down, then up) on the ban popup opens the support page once. */
    @Test
    public void banPopupBackOpensSupportOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("save_banned", true).putString("save_ban_message", "Banned").commit();
        try {
            ShellFlow.carousel();
            Dialog ban = SelectGameActivity.popupDialog;
            // A full Back press sends a key down and then a key up. The loop drains every started
            // intent and counts the ACTION_VIEW ones, so two openings from the pair would fail the
            // check.
            ban.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ban.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            int opened = 0;
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened += Intent.ACTION_VIEW.equals(i.getAction()) ? 1 : 0;
            }
            assertEquals(1, opened);
            ban.dismiss();
        } finally {
            GameSessionManager.banSaved = false;
            GameSessionManager.banPending = false;
        }
    }
}
