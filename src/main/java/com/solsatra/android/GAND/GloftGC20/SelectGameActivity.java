/*
 * Runs the game-selection screen of a multi-game launcher: a swipeable carousel of games with a
 * page seek bar, arrows, Play, Settings and a promotional G button, plus the update, ban, licence
 * and quit dialogs. onCreate loads the layout, screen size, sound players and saved bookmarks.
 * Bookmarking goes through updateGameOrder, which rewrites the shared game arrays in
 * GameScreenLauncher and TextIds so that bookmarked titles lead the carousel. Almost all state is
 * static and is read by the game runtime and other activities, so onCreate must run before helpers
 * that touch screenWidth, the pager, the buttons or the sound pool. Window focus changes and
 * G-button clicks drive a counter that decides when the G button animates.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.obrora.display.Display2;

import com.solsatra.android.GAND.GloftGC20.MCGalienquarantine.Game;
import com.solsatra.android.GAND.GloftGC20.MCGbrain.GloftBRC3;
import com.solsatra.android.GAND.GloftGC20.MCGbubble.GameEngine;
import com.solsatra.android.GAND.GloftGC20.MCGgangstar2.GameState;
import com.solsatra.android.GAND.GloftGC20.MCGheroofsparta.GloftSPAW;
import com.solsatra.android.GAND.GloftGC20.MCGmiaminights2.GameCanvas;
import com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2.GameWorld;
import com.solsatra.android.GAND.GloftGC20.MCGnova.GloftNOVA;
import com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3.GameRunner;
import com.solsatra.android.GAND.GloftGC20.MCGwildwestguns.GloftWWGU;
import com.solsatra.android.GAND.GloftGC20.MCGzombiewood.GloftZOMM;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.IgpConfig;
import com.solsatra.android.wrapper.ScaleParams;
import com.solsatra.android.wrapper.UiHelper;
import com.solsatra.freemium.FreemiumController;
import com.solsatra.sdk.tracking.GameManager;
import com.solsatra.config2.EveSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SelectGameActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
   /**
    * Carousel page position. Readers reduce it with % gameCount to get the game slot, so page 13
    * with ten games selects slot 3.
    */
   static int pageIndex = 0;
   /**
    * Set in onCreate from the default display. showNvsDialog sizes its window from screenWidth,
    * which stays 0 until onCreate has run.
    */
   private static float screenHeight;
   private static float screenWidth;
   /**
    * Built in onCreate with room for one stream. soundIds holds ten sample ids in the order the
    * assets are loaded there, and playSoundById indexes that array.
    */
   private static SoundPool soundPool;
   private static int[] soundIds;
   /**
    * Starts true. onCreate overrides it only when the "save_game_sound" preference is exactly "on"
    * or "off". It gates both play helpers and sets the per-game sound flags in onResume.
    */
   public static boolean soundEnabled;
   private static boolean showBanner;
   public static boolean resumeFlag;
   public static FragmentActivity currentActivity;
   public static ImageButton playButton;
   public static ImageButton gButton;
   private static ImageButton settingButton;
   /**
    * Tells the next focus gain whether the G button animation should run. Pause, focus loss and
    * Play clear it; the launch counter reaching its threshold sets it.
    */
   public static boolean needDrawAnim;
   public static TextView playText;
   static TextView gameNameText;
   private static TextView moreGameText;
   private static int moreGameTextSize;
   static ViewPager gamePager;
   static PagerAdapter pagerAdapter;
   public static int selectedIndex;
   public static Dialog popupDialog;
   static SeekBar pageSeekBar;
   private View thumbView;
   ImageView arrowLeft;
   ImageView arrowRight;
   /**
    * Fixed at class load from the length of the icon array. Reordering only permutes the games, so
    * the count stays valid.
    */
   static final int gameCount;
   /**
    * Current carousel order, replaced by updateGameOrder. defaultGameNames keeps the array that
    * existed at class load, which is used to map names back to their original slots.
    */
   public static String[] gameNames;
   static final String[] defaultGameNames;
   public static AnimationDrawable buttonFrameAnimation;
   private static final int[] defaultGameIds;
   private static final int[] defaultGameIcons;
   /**
    * The launcher's game list as it was at class load, indexed in default order, so
    * updateGameOrder can rebuild the reordered list from original slots.
    */
   private static final ArrayList gameInfos;
   /**
    * Kept sorted case-insensitively and saved under "GAME_NAME_LIST_BOOKMARKED". Its order is also
    * the order of the first carousel slots.
    */
   public static ArrayList bookmarkedGames;
   private static ArrayList defaultBookmarks;
   /**
    * Working copy of the names in carousel order. It starts as the default order and is rebuilt in
    * place on every bookmark change.
    */
   private static ArrayList orderedGames;
   public static AnimationDrawable playButtonAnimation;
   /**
    * Incremented on each G-button click and each window focus loss. The G button animates when the
    * counter equals launchThreshold, which starts at 3 and is refreshed on focus gain.
    */
   private static int launchCounter;
   public static int launchThreshold;
   public static boolean isDialogOpen;
   public static boolean isExiting;
   public static boolean canClick;
   /**
    * Read and written by the game runtime: the in-game quit dialog and the licence popup hold
    * back what a focus gain does, and focusEnabled lets a focus gain refresh the game layout.
    */
   public static boolean quitDialogShown;
   public static boolean licensePopupShown;
   public static boolean focusEnabled;
   public static MediaPlayer swipeSound;
   private static MediaPlayer openingSound;
   public static MediaPlayer backSound;
   private static MediaPlayer browseSound;
   public static MediaPlayer confirmSound;
   private static MediaPlayer gamePlaySound;
   private static MediaPlayer abxySound;
   private static MediaPlayer dpadSound;
   private static MediaPlayer lrSound;
   public static MediaPlayer startSound;
   /**
    * Density seen at the last check. onResume compares it with the current density and closes the
    * freemium view when it differs.
    */
   private static float lastDensity;
   /**
    * Set once the update dialog has been shown. While it is set, onResume skips the auto-update
    * checks, and nothing in this class sets it back.
    */
   private static boolean s_isShowNVS;
   /**
    * Shared by onClick and onBackPressed, so one 600 ms debounce window covers both Back and
    * button taps.
    */
   private long lastClickTime;

   static {
      // Reads the system display metrics at class load, before any activity window exists.
      DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
      int width = displayMetrics.widthPixels;
      int height = displayMetrics.heightPixels;
      if(GameConfig.screenOrientation.compareTo("sensorLandscape") != 0 || width >= height) {
         GameConfig.screenOrientation.compareTo("portrait");
      }

      String version = Display2.VERSION;
      needDrawAnim = false;
      // The players start empty and only get their data sources and are prepared in onCreate.
      swipeSound = new MediaPlayer();
      openingSound = new MediaPlayer();
      backSound = new MediaPlayer();
      browseSound = new MediaPlayer();
      confirmSound = new MediaPlayer();
      gamePlaySound = new MediaPlayer();
      abxySound = new MediaPlayer();
      dpadSound = new MediaPlayer();
      lrSound = new MediaPlayer();
      startSound = new MediaPlayer();
      soundEnabled = true;
      showBanner = true;
      resumeFlag = false;
      // Game names, ids, icons and the game list are treated as parallel arrays indexed by slot,
      // so they must all have this length.
      gameCount = GameScreenLauncher.gameIcons.length;
      int[] seekBarIds = {R.id.seek_bar_1, R.id.seek_bar_2, R.id.seek_bar_3};
      gameNames = GameScreenLauncher.gameNames;
      defaultGameNames = GameScreenLauncher.gameNames;
      defaultGameIds = TextIds.ids;
      defaultGameIcons = GameScreenLauncher.gameIcons;
      gameInfos = GameScreenLauncher.gameList;
      bookmarkedGames = new ArrayList<>();
      defaultBookmarks = new ArrayList<>();
      // The order starts as the launcher's default name order.
      orderedGames = new ArrayList<>(Arrays.asList(gameNames));
      String[] names = GameScreenLauncher.gameNames;
      String[] labels = GameScreenLauncher.gameDescriptions;
      launchCounter = 0;
      launchThreshold = 3;
      isDialogOpen = false;
      isExiting = false;
      canClick = true;
      quitDialogShown = false;
      licensePopupShown = false;
      focusEnabled = true;
      lastDensity = 0.0F;
      s_isShowNVS = false;
   }

   /**
    * Shows the blocking update dialog. Types 2, 3 and 5 are mandatory and use the upgrade-required
    * layout; types 4 and 5 also need Wi-Fi. Any other type gets the optional layout and an empty
    * message unless the server sends one.
    */
   public static void showNvsDialog(int type, Context context) {
      s_isShowNVS = true;
      MenuLanguageActivity.applyLanguage();
      Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(1);
      UiUtils.applyDialogStyle(dialog);
      dialog.getWindow().setFlags(1024, 1024);
      dialog.setVolumeControlStream(3);
      // Both branches report the same event to tracking. Only the optional branch varies its
      // second value, depending on GameSessionManager.loaded.
      if(type == 2 || type == 3 || type == 5) {
         if(GameManager.getInstance() != null) {
            GameManager.dispatchStrings(51909, new String[]{"INT:" + Integer.toString(238556), "INT:" + Integer.toString(274648)});
         }

         dialog.setContentView(R.layout.nvs_upgrade_required_dialog);
      } else {
         if(GameManager.getInstance() != null) {
            GameManager.dispatchStrings(51909, new String[]{"INT:" + Integer.toString(238556), "INT:" + Integer.toString(GameSessionManager.loaded?274648:274647)});
         }

         dialog.setContentView(R.layout.nvs_optional_dialog);
      }

      dialog.setVolumeControlStream(3);
      Typeface customFont = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
      Typeface fontDefault = Typeface.DEFAULT;
      Typeface fontMonospace = Typeface.MONOSPACE;
      TextView statusText = (TextView)dialog.findViewById(R.id.tvAvailableStatus);
      TextView updateText = (TextView)dialog.findViewById(R.id.tv_update);
      TextView exitText = (TextView)dialog.findViewById(R.id.tv_exit);
      TextView connectionText = (TextView)dialog.findViewById(R.id.tv_ConnectionStatus);
      ImageButton updateButton = (ImageButton)dialog.findViewById(R.id.ibtn_update);
      ImageButton exitButton = (ImageButton)dialog.findViewById(R.id.ibtn_exit);
      ImageButton settingsButton = (ImageButton)dialog.findViewById(R.id.ibtn_setting);
      // Text size unit 2 is scaled pixels (sp). Italian text gets 11 sp and every other language
      // 13 sp.
      if(MenuLanguageActivity.getSavedLanguage().equals("it")) {
         connectionText.setTextSize(2, 11.0F);
      } else {
         connectionText.setTextSize(2, 13.0F);
      }

      String message = "";
      // Offline, the connection warning and the settings shortcut become visible (0 is VISIBLE).
      // Types 4 and 5 repeat this test for Wi-Fi below.
      if(!AppContext.isNetworkAvailable()) {
         connectionText.setVisibility(0);
         settingsButton.setVisibility(0);
      }

      // Types 1 and 4 show the non-mandatory text and types 2, 3 and 5 the mandatory text. Types 4
      // and 5 also swap the connection line to the Wi-Fi requirement.
      if(type == 1) {
         message = AppContext.getContext().getString(R.string.UPDATE_NON_MANDATORY);
      } else if(type == 2) {
         message = AppContext.getContext().getString(R.string.UPDATE_MANDATORY);
      } else if(type == 3) {
         message = AppContext.getContext().getString(R.string.UPDATE_MANDATORY);
      } else if(type == 4) {
         message = AppContext.getContext().getString(R.string.UPDATE_NON_MANDATORY);
         connectionText.setText(AppContext.getContext().getString(R.string.NVS_NEED_WIFI));
         if(!AppContext.isWifiAvailable()) {
            connectionText.setVisibility(0);
            settingsButton.setVisibility(0);
         }
      } else if(type == 5) {
         message = AppContext.getContext().getString(R.string.UPDATE_MANDATORY);
         connectionText.setText(AppContext.getContext().getString(R.string.NVS_NEED_WIFI));
         if(!AppContext.isWifiAvailable()) {
            connectionText.setVisibility(0);
            settingsButton.setVisibility(0);
         }
      }

      if(GameSessionManager.active && (GameSessionManager.serverMessage == null || GameSessionManager.serverMessage.equals(""))) {
         String languageCode = GameSessionManager.getLanguageCode();
         if(languageCode != null && !languageCode.equals("")) {
            ;
         }
      }

      // When the session is active, a non-empty server message replaces the local text chosen
      // above.
      boolean active = GameSessionManager.active;
      String serverMessage = null;
      if(active) {
         serverMessage = GameSessionManager.serverMessage;
         if(serverMessage != null && !serverMessage.equals("")) {
            message = GameSessionManager.serverMessage;
         }
      }

      statusText.setText(message);
      statusText.setTypeface(customFont);
      connectionText.setTypeface(customFont);
      updateText.setTypeface(customFont);
      exitText.setTypeface(customFont);
      // Before Android 7 (API 24), Vietnamese falls back to the default typeface. On BNTV600
      // devices it falls back further to monospace.
      if(Build.VERSION.SDK_INT < 24 && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
         statusText.setTypeface(fontDefault);
         connectionText.setTypeface(fontDefault);
         updateText.setTypeface(fontDefault);
         exitText.setTypeface(fontDefault);
         if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            statusText.setTypeface(fontMonospace);
            connectionText.setTypeface(fontMonospace);
            updateText.setTypeface(fontMonospace);
            exitText.setTypeface(fontMonospace);
         }
      }

      // Update, exit and settings each get their own click handler, and the key listener receives
      // the dialog so it can act on Back.
      updateButton.setOnClickListener(new ExitButtonClickListener(connectionText, settingsButton, statusText, customFont, updateText, fontDefault, fontMonospace));
      updateButton.setOnTouchListener(new ActionTouchListener());
      exitButton.setOnClickListener(new DialogCloseClickListener(dialog));
      exitButton.setOnTouchListener(new ButtonTouchListener());
      settingsButton.setOnClickListener(new SettingsClickListener());
      dialog.setOnKeyListener(new BackKeyListener2(dialog));
      Display display = ((WindowManager)AppContext.getContext().getSystemService("window")).getDefaultDisplay();
      int displayWidth = display.getWidth();
      display.getHeight();
      // Displays 500 px wide or narrower shrink the connection line and both button labels.
      if(displayWidth <= 500) {
         connectionText.setTextSize(2, 11.0F);
         updateText.setTextSize(2, 12.0F);
         exitText.setTextSize(2, 12.0F);
      }

      // Both sides are derived from screenWidth: at 1080 px the window is 918 by 702 px.
      dialog.getWindow().setLayout((int)(0.85F * screenWidth), (int)(0.65F * screenWidth));
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      // The dialog cannot be dismissed by an outside touch or by cancel, so only its buttons and
      // key listener close it.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();
   }

   /**
    * Flag 5894 combines immersive-sticky, layout-stable, fullscreen-layout and hide-navigation
    * layout with hidden status and navigation bars. It also registers a listener holding the decor
    * view; below API 19 nothing happens.
    */
   public static void enableImmersiveMode(Activity activity) {
      if(Build.VERSION.SDK_INT >= 19) {
         activity.getWindow().getDecorView().setSystemUiVisibility(5894);
         View decorView = activity.getWindow().getDecorView();
         decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(decorView));
      }

   }

   /**
    * Forces a font scale of 1 so that sp sizes ignore the user's system font setting. It does
    * nothing when the scale is already 1.
    */
   public static void resetFontScale(Context context, Configuration config) {
      if(config.fontScale != 1.0F) {
         config.fontScale = 1.0F;
         Resources resources = context.getResources();
         DisplayMetrics metrics = resources.getDisplayMetrics();
         ((android.view.WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
         // With fontScale 1, scaledDensity equals density; for example, a density of 3.0 and a
         // user scale of 1.3 give 3.0 instead of 3.9.
         metrics.scaledDensity = config.fontScale * metrics.density;
         context.getResources().updateConfiguration(config, metrics);
      }

   }

   /**
    * Does nothing while sound is off. Exceptions from start() are printed and swallowed, so a
    * player that failed to load does not break the caller.
    */
   public static void playSound(MediaPlayer player) {
      if(soundEnabled) {
         try {
            player.start();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Appends the game at carousel index `index` and re-sorts the bookmarks. updateGameOrder then
    * moves them to the head of the carousel; fromSaved skips saving and repositioning.
    */
   private static void addBookmark(int index, boolean fromSaved) {
      bookmarkedGames.add(gameNames[index]);
      // Bookmarks are kept sorted with CaseInsensitiveComparator, and that sorted order becomes the
      // order at the head of the carousel.
      if(bookmarkedGames.size() > 1) {
         sortBookmarks(bookmarkedGames);
      }

      new StringBuilder("#MARLO: AddtoBookMark2:").append(gameNames[index]);
      updateGameOrder(index, true, fromSaved);
   }

   /**
    * Sets the same flags as enableImmersiveMode, without the version check or the visibility
    * listener.
    */
   public static void applyImmersiveFlags(Activity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(5894);
   }

   /**
    * CaseInsensitiveComparator defines the bookmark order, and the carousel head and unbookmark
    * indexing depend on that order.
    */
   private static void sortBookmarks(ArrayList list) {
      Collections.sort(list, new CaseInsensitiveComparator());
   }

   /**
    * Shows a full-screen ban message with a support button, but only while showBanner is true. The
    * dialog is kept in popupDialog, so onDestroy can dismiss it.
    */
   public static void showBanPopup(Context context) {
      if(showBanner) {
         popupDialog = new Dialog(context);
         popupDialog.requestWindowFeature(1);
         popupDialog.getWindow().setFlags(1024, 1024);
         popupDialog.setContentView(R.layout.ban_popup);
         popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
         // MATCH_PARENT on both sides, and gravity 49 places the window at the top, centred
         // horizontally.
         popupDialog.getWindow().setLayout(-1, -1);
         popupDialog.getWindow().setGravity(49);
         popupDialog.setContentView(R.layout.ban_popup);
         UiUtils.applyCustomFont(context, (ViewGroup)((ViewGroup)popupDialog.findViewById(android.R.id.content)).getChildAt(0));
         TextView messageText = (TextView)popupDialog.findViewById(R.id.tvMess);
         ButtonNew supportButton = (ButtonNew)popupDialog.findViewById(R.id.btnCC);
         messageText.setText(GameSessionManager.banMessage);
         messageText.setMovementMethod(new ScrollingMovementMethod());
         supportButton.setOnClickListener(new SupportClickListener());
         supportButton.setOnTouchListener(new TouchWakeListener());
         popupDialog.setOnKeyListener(new SupportKeyListener());
         popupDialog.setCanceledOnTouchOutside(false);
         popupDialog.setCancelable(false);
         popupDialog.show();
         // The pending ban flags are raised only when the popup actually shows on the activity
         // that AppContext currently tracks.
         if(popupDialog.isShowing() && AppContext.getActivity() == context) {
            if(GameSessionManager.banSaved) {
               GameSessionManager.banPending = true;
            }

            if(GameSessionManager.latamSpanish) {
               GameSessionManager.latamBanPending = true;
            }
         }
      }

   }

   /**
    * Rebuilds the carousel so that the sorted bookmarks come first, then republishes ids, icons,
    * list and names in that order. It requires onCreate to have set pagerAdapter and gamePager,
    * and for removal it requires the game's carousel index to equal its position in
    * bookmarkedGames.
    */
   private static void updateGameOrder(int index, boolean adding, boolean fromSaved) {
      int newIndex = 0;
      String currentName = gameNames[index];
      new StringBuilder("#MARLO: name_ofCurrentGame:").append(currentName);

      for(int i = 0; i < GameScreenLauncher.gameList.size(); ++i) {
         new StringBuilder("#MARLO: ").append(((ScaleParams)GameScreenLauncher.gameList.get(i)).title);
      }

      // On add, slot `index` of orderedGames is the game just bookmarked, because orderedGames and
      // gameNames share one order.
      if(adding) {
         orderedGames.remove(index);
      }

      // Removes other bookmarked names so that they can be re-inserted in sorted order. Example:
      // [C,A,B,D] with bookmarks [B,C] after bookmarking B at index 2 becomes [C,A,D], then [A,D].
      if(bookmarkedGames.size() > 1) {
         for(int i = 0; i < bookmarkedGames.size(); ++i) {
            for(int j = 0; j < orderedGames.size(); ++j) {
               if(((String)bookmarkedGames.get(i)).equals(orderedGames.get(j)) && (adding || !adding && i != index)) {
                  orderedGames.remove(j);
               }
            }
         }
      }

      // On removal, the unbookmarked game stayed in the list through the i != index test. Sorting
      // puts every unbookmarked game in alphabetical order, not default order, and remove(index)
      // drops the bookmark by position.
      if(!adding) {
         sortBookmarks(orderedGames);
         bookmarkedGames.remove(index);
      }

      // Bookmarks go back in at the head in their sorted order: [A,D] with [B,C] becomes
      // [B,C,A,D]. Unbookmarking B from there gives [A,B,D] and then [C,A,B,D].
      for(int i = 0; i < bookmarkedGames.size(); ++i) {
         orderedGames.add(i, bookmarkedGames.get(i));
      }

      String[] nameArray = new String[orderedGames.size()];
      String[] newNames = (String[])orderedGames.toArray(nameArray);
      int[] sourceIndices = new int[orderedGames.size()];
      new StringBuilder("#MARLO: ListGameCurrent:").append(orderedGames.size());

      // Maps each name back to its slot in the class-load order. If two names are equal the last
      // match wins, and a name with no match keeps slot 0.
      for(int i = 0; i < orderedGames.size(); ++i) {
         for(int j = 0; j < defaultGameNames.length; ++j) {
            if(((String)orderedGames.get(i)).equals(defaultGameNames[j])) {
               sourceIndices[i] = j;
            }
         }
      }

      int[] newIcons = new int[orderedGames.size()];
      int[] newIds = new int[orderedGames.size()];
      ArrayList newInfos = new ArrayList<>();

      // Builds the new id, icon and info arrays from the class-load originals, so they stay in
      // step with the new name order.
      for(int i = 0; i < sourceIndices.length; ++i) {
         newIds[i] = defaultGameIds[sourceIndices[i]];
         newIcons[i] = defaultGameIcons[sourceIndices[i]];
         newInfos.add(gameInfos.get(sourceIndices[i]));
      }

      // These launcher-wide statics are what the pager and game launch read, so all four must be
      // replaced together.
      TextIds.ids = newIds;
      GameScreenLauncher.gameIcons = newIcons;
      GameScreenLauncher.gameList = newInfos;
      GameScreenLauncher.gameNames = newNames;
      gameNames = newNames;
      // User changes are saved and the pager is kept on the same game. Restores from saved data
      // only refresh the pager.
      if(!fromSaved) {
         AppContext.saveList("GAME_NAME_LIST_BOOKMARKED", bookmarkedGames, "com.solsatra.android.GAND.GloftGC20");
         pagerAdapter.notifyDataSetChanged();
         gamePager.destroyDrawingCache();

         // Finds the game's new position: bookmarking B in [C,A,B,D] gives [B,C,A,D], so the pager
         // moves to 0.
         for(int i = 0; i < gameNames.length; ++i) {
            if(gameNames[i].equalsIgnoreCase(currentName)) {
               newIndex = i;
            }
         }

         gameNameText.setText(currentName);
         gamePager.setCurrentItem(newIndex);
      } else {
         pagerAdapter.notifyDataSetChanged();
         gamePager.destroyDrawingCache();
      }

   }

   /**
    * soundIndex follows the load order in onCreate: 0 swipe, 1 opening, 2 back, 3 browse, 4
    * confirm, 5 play, 6 ABXY, 7 D-pad, 8 LR, 9 start.
    */
   public static void playSoundById(int soundIndex) {
      if(soundEnabled) {
         try {
            soundPool.play(soundIds[soundIndex], 1.0F, 1.0F, 1, 0, 1.0F);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Frame 0 is the still button with no duration, followed by 52 looping frames at 32 ms, about
    * 1.66 s per cycle. selectDrawable(0) elsewhere returns the button to the still frame.
    */
   final AnimationDrawable buildButtonAnimation() {
      playButtonAnimation = new AnimationDrawable();
      playButtonAnimation.addFrame(this.getResources().getDrawable(R.drawable.button_g), 0);

      for(int i = 0; i < 52; ++i) {
         Drawable frame = this.getResources().getDrawable(this.getResources().getIdentifier("button_g_" + i, "drawable", this.getPackageName()));
         playButtonAnimation.addFrame(frame, 32);
      }

      playButtonAnimation.setOneShot(false);
      return playButtonAnimation;
   }

   /**
    * Reads the system density, not the activity's, so onResume can compare it with lastDensity
    * across configuration changes.
    */
   private static float getScreenDensity() {
      return Resources.getSystem().getDisplayMetrics().density;
   }

   /**
    * True unless "is_first_time" is stored as "0". The empty default therefore counts as a first
    * run.
    */
   public static boolean isFirstTime() {
      return !AppContext.getPreference("is_first_time", "", "com.solsatra.android.GAND.GloftGC20").equals("0");
   }

   /**
    * Needs onCreate to have assigned all three buttons.
    */
   public static void enableButtons() {
      settingButton.setEnabled(true);
      playButton.setEnabled(true);
      gButton.setEnabled(true);
   }

   /**
    * Works on the game shown on the current page. If its name is already bookmarked, the bookmark
    * is removed; otherwise it is added, and the carousel is reordered either way.
    */
   public static void toggleCurrentBookmark() {
      GameScreenLauncher.currentGame = pageIndex % gameCount;
      new StringBuilder("#MARLO: currentGame:").append(GameScreenLauncher.currentGame);
      boolean bookmarked = false;

      for(int i = 0; i < bookmarkedGames.size(); ++i) {
         if(gameNames[GameScreenLauncher.currentGame].equals(bookmarkedGames.get(i))) {
            bookmarked = true;
         }
      }

      if(bookmarked) {
         updateGameOrder(GameScreenLauncher.currentGame, false, false);
      } else {
         addBookmark(GameScreenLauncher.currentGame, false);
      }

   }

   /**
    * Wraps the base context in a locale before resources load. Two device models take the saved
    * menu language instead of AppContext's language, and font scaling is then reset on the base.
    */
   protected void attachBaseContext(Context base) {
      if(!Build.MODEL.equals("SM-N915FY") && !Build.MODEL.equals("HTC One SV")) {
         super.attachBaseContext(LocaleUtils.wrap(base, AppContext.getLanguage()));
      } else {
         super.attachBaseContext(LocaleUtils.wrap(base, MenuLanguageActivity.getSavedLanguage()));
      }

      resetFontScale(base, new Configuration());
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   /**
    * Renders the seek-bar thumb label into a bitmap. For example, position 3 of 10 reads "3/10",
    * and Arabic shows "10/3".
    */
   public final Drawable createThumbDrawable(int position) {
      Typeface font = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
      ((TextView)this.thumbView.findViewById(R.id.tvProgress)).setTypeface(font);
      if(MenuLanguageActivity.getSavedLanguage().equals("ar")) {
         ((TextView)this.thumbView.findViewById(R.id.tvProgress)).setText("" + gameCount + "/" + position);
      } else {
         ((TextView)this.thumbView.findViewById(R.id.tvProgress)).setText("" + position + "/" + gameCount);
      }

      // A measure spec of 0 is UNSPECIFIED, so the view takes its natural size, and the bitmap is
      // created and laid out at exactly that size.
      this.thumbView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
      this.thumbView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
      Bitmap bitmap = Bitmap.createBitmap(this.thumbView.getMeasuredWidth(), this.thumbView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      this.thumbView.layout(0, 0, this.thumbView.getMeasuredWidth(), this.thumbView.getMeasuredHeight());
      this.thumbView.draw(canvas);
      return new BitmapDrawable(this.getResources(), bitmap);
   }

   /**
    * Shares the 600 ms debounce with onClick. It plays the back sound and opens the quit dialog,
    * whose buttons offer more games, exit and cancel.
    */
   public void onBackPressed() {
      long now = SystemClock.uptimeMillis();
      long elapsed = now - this.lastClickTime;
      this.lastClickTime = now;
      if(elapsed > 600L) {
         playSound(backSound);
         Configuration config = new Configuration();
         resetFontScale(currentActivity, config);
         // Only one dialog is created while popupDialog is showing, so repeated Back presses do
         // not stack dialogs.
         if(popupDialog == null || !popupDialog.isShowing()) {
            popupDialog = new Dialog(currentActivity);
            popupDialog.requestWindowFeature(1);
            popupDialog.setContentView(R.layout.new_quit_game_dialog);
            popupDialog.setVolumeControlStream(3);
            popupDialog.setCancelable(false);
            Typeface customFont = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
            Typeface fontDefault = Typeface.DEFAULT;
            Typeface fontMonospace = Typeface.MONOSPACE;
            if(Build.VERSION.SDK_INT < 24 && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
               ;
            }

            if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
               ;
            }

            TextView messageText = (TextView)popupDialog.findViewById(R.id.tvMess);
            popupDialog.findViewById(R.id.tv_yes);
            popupDialog.findViewById(R.id.tv_no);
            TextView moreGameLabel = (TextView)popupDialog.findViewById(R.id.tv_moregame);
            // The message is 20 sp; two device models shrink the more-games label to 13 sp.
            messageText.setTextSize(2, 20.0F);
            Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
            display.getWidth();
            display.getHeight();
            if(Build.MODEL.equals("LG-F300S")) {
               moreGameLabel.setTextSize(2, 13.0F);
            }

            if(Build.MODEL.equals("SM-G950F")) {
               moreGameLabel.setTextSize(2, 13.0F);
            }

            ((ImageButton)popupDialog.findViewById(R.id.buttonG)).setOnClickListener(new LaunchClickListener(this));
            ((ImageButton)popupDialog.findViewById(R.id.ibtn_yes)).setOnClickListener(new ExitClickListener(this));
            ((ImageButton)popupDialog.findViewById(R.id.ibtn_no)).setOnClickListener(new DismissClickListener2(this));
            // Not cancelable, so Back in the dialog goes to this key listener instead of closing
            // it.
            popupDialog.setOnKeyListener(new BackKeyListener(this));
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            popupDialog.show();
         }

         // Both carousel arrows end up INVISIBLE (4), which keeps their layout space while the
         // dialog is up.
         this.arrowLeft.setVisibility(8);
         this.arrowLeft.setVisibility(4);
         this.arrowRight.setVisibility(8);
         this.arrowRight.setVisibility(4);
      }

   }

   public void onClick(View v) {
      long now = SystemClock.uptimeMillis();
      long elapsed = now - this.lastClickTime;
      this.lastClickTime = now;
      // Ignore clicks that follow the previous one within 600 ms
      if(elapsed > 600L) {
         switch(v.getId()) {
         case R.id.buttonSetting:
            Intent intent = new Intent(this, MenuOptionActivity.class);
            this.startActivity(intent);
            SessionTracker.setLifecycleSuppressed();
            playSound(confirmSound);
            break;
         // Play launches the game on the current page and records a session.
         case R.id.buttonPlay:
            if(Build.VERSION.SDK_INT >= 28) {
               Display2.renderMode = 0;
            }

            needDrawAnim = false;
            if(AppContext.pendingData != null) {
               AppContext.pendingData = null;
            }

            // Without a Display2 instance no game can be shown, so the process exits.
            if(Display2.instance == null) {
               this.finish();
               System.exit(0);
               break;
            }

            // For example, page 25 with ten games launches slot 5 of the current, possibly
            // reordered, list.
            GameScreenLauncher.currentGame = pageIndex % gameCount;
            GameScreenLauncher.launchGame((ScaleParams)GameScreenLauncher.gameList.get(GameScreenLauncher.currentGame));
            SessionTracker.setLifecycleSuppressed();
            playSound(gamePlaySound);
            // The stored session count for this slot goes up by one and is saved. The total time
            // is saved back unchanged and both are reported with the launch.
            long totalTime = SessionTracker.getTotalTime(GameScreenLauncher.currentGame);
            int sessionCount = SessionTracker.getSessionId(GameScreenLauncher.currentGame);
            int gameId = GameScreenLauncher.currentGame;
            int updatedSessionId = sessionCount + 1;
            SessionTracker.saveSessionId(GameScreenLauncher.currentGame, updatedSessionId);
            SessionTracker.saveTotalTime(GameScreenLauncher.currentGame, totalTime);
            SessionTracker.trackLaunchGame(gameId, updatedSessionId, totalTime, 313669);
            break;
         // Each click counts toward the animation threshold. Offline, reaching it restarts the G
         // animation from the beginning and resets the counter.
         case R.id.buttonG:
            ++launchCounter;
            if(!GameSessionManager.isNetworkAvailable()) {
               if(launchCounter == launchThreshold) {
                  if(buttonFrameAnimation.isRunning()) {
                     buttonFrameAnimation.stop();
                  }

                  buttonFrameAnimation.start();
                  launchCounter = 0;
               }
            } else {
               needDrawAnim = false;
            }

            playSound(confirmSound);
            // An orientation value of 22 is passed to the freemium view as 4; all other values
            // pass unchanged.
            int orientation = AppContext.getOrientation();
            if(orientation == 22) {
               orientation = 4;
            }

            AppContext.setActivity(this);
            currentActivity = this;
            // Offline shows a long toast (duration 1); online hands the orientation to
            // FreemiumController.
            if(!GameSessionManager.isNetworkAvailable()) {
               Toast toast = Toast.makeText(AppContext.getContext(), this.getString(R.string.NO_INTERNET), 1);
               toast.show();
            } else {
               FreemiumController.setOrientation(orientation);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Re-applies the fixed font scale after every configuration change.
    */
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      Configuration config = new Configuration();
      resetFontScale(currentActivity, config);
   }

   /**
    * Builds the carousel screen. If the app has not been through its start flow, it hands off to
    * the package's Start activity instead.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppContext.setActivity(this);
      currentActivity = this;
      Configuration config = new Configuration();
      resetFontScale(currentActivity, config);
      // Flags 268468224 are NEW_TASK plus CLEAR_TASK, so Start begins a fresh task and this
      // activity finishes.
      if(!GameConfig.initialized) {
         Intent intent = new Intent();
         intent.setClassName(getPackageName(), getPackageName() + ".Start");
         intent.addFlags(268468224);
         startActivity(intent);
         finish();
         SessionTracker.onDestroy();
      } else {
         // Flag for Android 8.0 (API 26) and above
         if(Build.VERSION.SDK_INT >= 26) {
            GameEngine.oreoOrAbove = true;
         } else {
            GameEngine.oreoOrAbove = false;
         }

         // 1536 is FLAG_FULLSCREEN plus FLAG_LAYOUT_NO_LIMITS. Android requires
         // requestWindowFeature to come before setContentView.
         getWindow().setFlags(1536, 1536);
         requestWindowFeature(1);
         setVolumeControlStream(3);
         setContentView(R.layout.new_multi_game_format);
         UiUtils.applyCustomFont(this, (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0));
         Display display = ((android.view.WindowManager)this.getSystemService("window")).getDefaultDisplay();
         int width = display.getWidth();
         int height = display.getHeight();
         screenWidth = (float)display.getWidth();
         screenHeight = (float)display.getHeight();
         lastDensity = getScreenDensity();
         this.findViewById(R.id.iv_btn_about);
         Typeface customFont = Typeface.createFromAsset(this.getAssets(), "fonts/Sansation_Regular.ttf");
         Typeface fontDefault = Typeface.DEFAULT;
         Typeface fontMonospace = Typeface.MONOSPACE;
         if(Build.VERSION.SDK_INT < 24 && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            ;
         }

         if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            ;
         }

         this.arrowLeft = (ImageView)this.findViewById(R.id.iv_arrow_left);
         this.arrowRight = (ImageView)this.findViewById(R.id.iv_arrow_right);
         gamePager = (ViewPager)this.findViewById(R.id.splashPager);
         pageSeekBar = (SeekBar)this.findViewById(R.id.seekbar);
         pageSeekBar.setMax(gameCount - 1);
         this.thumbView = LayoutInflater.from(this).inflate(R.layout.custom_thumb, (ViewGroup)null, false);
         // Height over width picks the layout weights: 1024x768 (1.33) widens the pager to 5.2 and
         // 2340x1080 (2.17) grows the spacer to 1.7. Ratios from 1.6 to 1.9 keep the layout
         // defaults.
         float aspectRatio = screenHeight / screenWidth;
         if(aspectRatio < 1.6F) {
            LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams)gamePager.getLayoutParams();
            pagerParams.weight = 5.2F;
            gamePager.setLayoutParams(pagerParams);
         } else if(aspectRatio > 1.9F) {
            LinearLayout spacer = (LinearLayout)this.findViewById(R.id.spacer);
            LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams)spacer.getLayoutParams();
            spacerParams.weight = 1.7F;
            spacer.setLayoutParams(spacerParams);
         }
         gameNameText = (TextView)this.findViewById(R.id.tv_game_name);
         playText = (TextView)this.findViewById(R.id.tv_play);
         playText.setText(this.getString(R.string.play));
         // Only 480x800 and 480x854 displays shrink the game name to 20 sp.
         if(width == 480 && height == 800 || width == 480 && height == 854) {
            gameNameText.setTextSize(2, 20.0F);
         }

         // The adapter and pager must exist before the seek bar, arrows and page listener are
         // wired, because those listeners drive the pager.
         pagerAdapter = new GamePagerAdapter(this, this.getSupportFragmentManager());
         gamePager.setAdapter(pagerAdapter);
         gamePager.setCurrentItem(pageIndex);
         gameNameText.setText(gameNames[pageIndex % gameCount]);
         pageSeekBar.setOnSeekBarChangeListener(new CarouselSeekListener(this));
         // The thumb label is 1-based, so slot 0 shows as 1.
         pageSeekBar.setThumb(this.createThumbDrawable(pageIndex % gameCount + 1));
         this.arrowLeft.setOnClickListener(new PrevSlideClickListener(this));
         this.arrowRight.setOnClickListener(new NextSlideClickListener(this));
         gamePager.addOnPageChangeListener(new SlidePageChangeListener(this));
         AppContext.setActivity(this);
         currentActivity = this;
         // Any value other than "on" or "off", including the empty default, leaves the current
         // setting alone.
         String savedSound = AppContext.getPreference("save_game_sound", "", "com.solsatra.android.GAND.GloftGC20");
         if(savedSound.equals("on")) {
            soundEnabled = true;
         } else if(savedSound.equals("off")) {
            soundEnabled = false;
         }

         String savedVibration = AppContext.getPreference("save_game_vibration", "", "com.solsatra.android.GAND.GloftGC20");
         if(savedVibration.equals("on")) {
            AppContext.vibrationEnabled = true;
         } else if(savedVibration.equals("off")) {
            AppContext.vibrationEnabled = false;
         }

         // Marks the start flow done and fixes the launcher's base size and game code before the
         // GameScreenLauncher constructor runs.
         GameConfig.initialized = true;
         GameScreenLauncher.defaultWidth = 240;
         GameScreenLauncher.defaultHeight = 320;
         GameScreenLauncher.gameCode = "GloftGC20";
         Display2.isMultiGame = true;
         new GameScreenLauncher(currentActivity, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GAND.GloftGC20");
         // Asks for the full display size through reflection. If the call throws, the point stays
         // at 0,0 and those zeros become width and height.
         if(GameConfig.useRealDisplaySize && !Build.MODEL.equals("SM-N915FY")) {
            Point point = new Point();

            try {
               Method getRealSize = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", new Class[]{Point.class});
               if(!getRealSize.isAccessible()) {
                  getRealSize.setAccessible(true);
               }

               getRealSize.invoke(display, new Object[]{point});
            } catch (Exception e) {
               ;
            }

            width = point.x;
            height = point.y;
         }

         GameScreenLauncher.configureScreen(this.getPackageManager(), width, height);
         moreGameText = (TextView)this.findViewById(R.id.tv_moregame);
         // Converts the label's pixel size back to sp: 39 px at a scaled density of 3.0 gives 13.
         moreGameTextSize = (int)(moreGameText.getTextSize() / Resources.getSystem().getDisplayMetrics().scaledDensity);
         playButton = (ImageButton)this.findViewById(R.id.buttonPlay);
         playButton.setOnClickListener(this);
         float density = Resources.getSystem().getDisplayMetrics().density;
         // 10 dp in pixels, rounded: a density of 2.75 gives 28.
         int touchOffset = (int)(density * 10.0F + 0.5F);
         playButton.setOnTouchListener(new PlayButtonTouchListener(this, touchOffset));
         ImageButton settingsButton = (ImageButton)this.findViewById(R.id.buttonSetting);
         settingsButton.setOnClickListener(this);
         settingsButton.setOnTouchListener(this);
         settingButton = (ImageButton)this.findViewById(R.id.buttonSetting);
         gButton = (ImageButton)this.findViewById(R.id.buttonG);
         gButton.setOnClickListener(this);
         gButton.setOnTouchListener(this);
         // A view keeps a single touch listener, so this one replaces the listener set on the
         // previous line.
         gButton.setOnTouchListener(new GButtonTouchListener(this));
         this.findViewById(R.id.frameLayoutG);

         // Each player is prepared from its asset descriptor. An exception stops loading at that
         // asset, and the remaining players and samples stay unloaded.
         AssetFileDescriptor fdSwipe = null, fdOpening = null, fdBack = null, fdBrowse = null, fdConfirm = null, fdPlay = null, fdABXY = null, fdDpad = null, fdLR = null, fdStart = null;
         try {
            fdSwipe = this.getAssets().openFd("sounds/sfx_ui_swipe.ogg");
            swipeSound.setDataSource(fdSwipe.getFileDescriptor(), fdSwipe.getStartOffset(), fdSwipe.getLength());
            swipeSound.prepare();
            fdOpening = this.getAssets().openFd("sounds/sfx_opening.ogg");
            openingSound.setDataSource(fdOpening.getFileDescriptor(), fdOpening.getStartOffset(), fdOpening.getLength());
            openingSound.prepare();
            fdBack = this.getAssets().openFd("sounds/sfx_ui_back.ogg");
            backSound.setDataSource(fdBack.getFileDescriptor(), fdBack.getStartOffset(), fdBack.getLength());
            backSound.prepare();
            fdBrowse = this.getAssets().openFd("sounds/sfx_ui_browse.ogg");
            browseSound.setDataSource(fdBrowse.getFileDescriptor(), fdBrowse.getStartOffset(), fdBrowse.getLength());
            browseSound.prepare();
            fdConfirm = this.getAssets().openFd("sounds/sfx_ui_confirm.ogg");
            confirmSound.setDataSource(fdConfirm.getFileDescriptor(), fdConfirm.getStartOffset(), fdConfirm.getLength());
            confirmSound.prepare();
            fdPlay = this.getAssets().openFd("sounds/sfx_ui_play.ogg");
            gamePlaySound.setDataSource(fdPlay.getFileDescriptor(), fdPlay.getStartOffset(), fdPlay.getLength());
            gamePlaySound.prepare();
            fdABXY = this.getAssets().openFd("sounds/sfx_controller_button_ABXY.ogg");
            abxySound.setDataSource(fdABXY.getFileDescriptor(), fdABXY.getStartOffset(), fdABXY.getLength());
            abxySound.prepare();
            fdDpad = this.getAssets().openFd("sounds/sfx_controller_button_D-pad.ogg");
            dpadSound.setDataSource(fdDpad.getFileDescriptor(), fdDpad.getStartOffset(), fdDpad.getLength());
            dpadSound.prepare();
            fdLR = this.getAssets().openFd("sounds/sfx_controller_button_LR.ogg");
            lrSound.setDataSource(fdLR.getFileDescriptor(), fdLR.getStartOffset(), fdLR.getLength());
            lrSound.prepare();
            fdStart = this.getAssets().openFd("sounds/sfx_controller_button_Start.ogg");
            startSound.setDataSource(fdStart.getFileDescriptor(), fdStart.getStartOffset(), fdStart.getLength());
            startSound.prepare();
            // The opening jingle plays once on create when sound is on.
            if(soundEnabled) {
               openingSound.start();
            }

            // One stream means a new sample replaces the one playing. Before API 21 the legacy
            // constructor uses the music stream (3).
            if(Build.VERSION.SDK_INT >= 21) {
               soundPool = (new SoundPool.Builder()).setMaxStreams(1).build();
            } else {
               soundPool = new SoundPool(1, 3, 0);
            }

            // The ten sample ids are stored in load order, which is the index contract of
            // playSoundById.
            soundIds = new int[10];
            soundIds[0] = soundPool.load(fdSwipe, 1);
            soundIds[1] = soundPool.load(fdOpening, 1);
            soundIds[2] = soundPool.load(fdBack, 1);
            soundIds[3] = soundPool.load(fdBrowse, 1);
            soundIds[4] = soundPool.load(fdConfirm, 1);
            soundIds[5] = soundPool.load(fdPlay, 1);
            soundIds[6] = soundPool.load(fdABXY, 1);
            soundIds[7] = soundPool.load(fdDpad, 1);
            soundIds[8] = soundPool.load(fdLR, 1);
            soundIds[9] = soundPool.load(fdStart, 1);
            new StringBuilder(" Brisco ---- SoundID: ").append(soundIds[0]);
         } catch (Exception exc) {
            exc.printStackTrace();
         } finally {
            // The players and the pool hold their own copies of the descriptors.
            for(AssetFileDescriptor fd : new AssetFileDescriptor[] {fdSwipe, fdOpening, fdBack, fdBrowse, fdConfirm, fdPlay, fdABXY, fdDpad, fdLR, fdStart}) {
               if(fd != null) {
                  try {
                     fd.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         // On a first run, shows the licence dialog, which can only be closed through its accept
         // button.
         if(isFirstTime()) {
            Dialog firstDialog = new Dialog(currentActivity);
            firstDialog.requestWindowFeature(1);
            firstDialog.setContentView(R.layout.license_popup);
            Typeface fontFirst = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
            if(Build.VERSION.SDK_INT < 24 && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
               fontFirst = Typeface.DEFAULT;
            }

            if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
               fontFirst = Typeface.MONOSPACE;
            }

            TextView tvMessage = (TextView)firstDialog.findViewById(R.id.tvMess);
            TextView tvPP = (TextView)firstDialog.findViewById(R.id.tvPP);
            TextView tvTOU = (TextView)firstDialog.findViewById(R.id.tvTOU);
            TextView tvUELA = (TextView)firstDialog.findViewById(R.id.tvUELA);
            TextView tvAccept = (TextView)firstDialog.findViewById(R.id.tv_Accept);
            tvMessage.setTypeface(fontFirst, 1);
            tvMessage.setText(this.getString(R.string.coopa).toUpperCase());
            tvPP.setTypeface(fontFirst, 1);
            tvTOU.setTypeface(fontFirst, 1);
            tvUELA.setTypeface(fontFirst, 1);
            tvAccept.setTypeface(fontFirst, 1);
            // Paint flag 8 underlines the three policy links.
            tvPP.setPaintFlags(tvPP.getPaintFlags() | 8);
            tvTOU.setPaintFlags(tvTOU.getPaintFlags() | 8);
            tvUELA.setPaintFlags(tvUELA.getPaintFlags() | 8);
            tvPP.setOnClickListener(new ProductUrlClickListener(this));
            tvPP.setOnTouchListener(this);
            tvTOU.setOnClickListener(new ForumUrlClickListener(this));
            tvTOU.setOnTouchListener(this);
            tvUELA.setOnClickListener(new HelpUrlClickListener(this));
            tvUELA.setOnTouchListener(this);
            ImageButton acceptButton = (ImageButton)firstDialog.findViewById(R.id.ibtn_Accept);
            acceptButton.setOnClickListener(new FirstTimeDismissListener(this, firstDialog));
            acceptButton.setOnTouchListener(this);
            firstDialog.setOnKeyListener(new BackToastKeyListener(this));
            // 6 hides the status and navigation bars while the licence dialog is up.
            this.getWindow().getDecorView().setSystemUiVisibility(6);
            firstDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            firstDialog.setCanceledOnTouchOutside(false);
            firstDialog.setCancelable(false);
            firstDialog.show();
            this.arrowLeft.setVisibility(8);
            this.arrowLeft.setVisibility(4);
            this.arrowRight.setVisibility(8);
            this.arrowRight.setVisibility(4);
         }

         // Checks update and ban status, which can open the dialogs above. DataLoadRunnable runs 3
         // s later on this thread.
         UiUtils.checkUpdateStatus(this);
         UiUtils.checkBanStatus(this);
         (new Handler()).postDelayed(new DataLoadRunnable(this), 3000L);
         // The G animation starts right away only when LogoActivity flagged a fresh load. Clearing
         // the flag keeps later creates from repeating it.
         buttonFrameAnimation = this.buildButtonAnimation();
         gButton.setImageDrawable(buttonFrameAnimation);
         if(LogoActivity.loaded) {
            buttonFrameAnimation.start();
            needDrawAnim = true;
            LogoActivity.loaded = false;
         }

         new ArrayList<>();
         // Restores saved bookmarks. Each match calls addBookmark with fromSaved true, which
         // reorders the arrays without saving again or moving the pager.
         ArrayList savedBookmarks = AppContext.loadList("GAME_NAME_LIST_BOOKMARKED", defaultBookmarks, "com.solsatra.android.GAND.GloftGC20");

         for (int index = 0; index < savedBookmarks.size(); index++) {
            new StringBuilder("#Marlo ListGameNameBookMark_tmp:").append((String) savedBookmarks.get(index));
            int length = gameNames.length;

            for (int gameIndex = 0; gameIndex < length; gameIndex++) {
               // gameNames is read again on each pass, because every addBookmark replaces it with
               // the new order; the length stays the same.
               if (((String) savedBookmarks.get(index)).equals(gameNames[gameIndex])) {
                  addBookmark(gameIndex, true);
               }
            }
         }

         // Updates the label, since restoring bookmarks may have moved a different game onto the
         // current page.
         gameNames = GameScreenLauncher.gameNames;
         gameNameText.setText(gameNames[pageIndex % gameCount]);
      }

   }

   /**
    * Dismisses any showing popup before teardown, so the window is not left attached to a
    * destroyed activity.
    */
   protected void onDestroy() {
      if(popupDialog != null && popupDialog.isShowing()) {
         popupDialog.dismiss();
      }

      super.onDestroy();
      SessionTracker.onDestroy();
   }

   /**
    * Stops any pending G animation request, so the next focus gain decides it again.
    */
   protected void onPause() {
      new StringBuilder("######################debug needDrawAnim onPause ").append(launchCounter);
      super.onPause();
      SessionTracker.onPause();
      needDrawAnim = false;
   }

   /**
    * Re-syncs sound, pager, seek bar, language and texts on every return to the screen. While no
    * update dialog has been shown, it also re-runs the update checks.
    */
   protected void onResume() {
      Configuration config = new Configuration();
      resetFontScale(currentActivity, config);
      boolean densityChanged = false;
      // A density change, such as a display-size setting change, closes any running freemium view.
      if(lastDensity != getScreenDensity()) {
         densityChanged = true;
         lastDensity = getScreenDensity();
      }

      if(densityChanged && FreemiumController.isRunning()) {
         FreemiumController.dismiss();
      }

      // Writes the same sound-off boolean into a static flag of each embedded game module: true
      // when sound is off, false when on.
      if(!soundEnabled) {
         Game.soundOff = true;
         GameWorld.soundOff = true;
         GloftNOVA.soundOff = true;
         GloftWWGU.touchLocked = true;
         GloftZOMM.keepRunning = true;
         GameState.soundOff = true;
         GloftSPAW.audioReady = true;
         GameEngine.soundOff = true;
         GameCanvas.soundOff = true;
         GloftBRC3.enabled = true;
         GameRunner.soundOff = true;
      } else {
         Game.soundOff = false;
         GameWorld.soundOff = false;
         GloftNOVA.soundOff = false;
         GloftWWGU.touchLocked = false;
         GloftZOMM.keepRunning = false;
         GameState.soundOff = false;
         GloftSPAW.audioReady = false;
         GameEngine.soundOff = false;
         GameCanvas.soundOff = false;
         GloftBRC3.enabled = false;
         GameRunner.soundOff = false;
      }

      AppContext.setActivity(this);
      IgpConfig.launch();
      // Restores the pager to pageIndex and brings the seek-bar thumb and progress into line with
      // the slot it shows.
      gamePager.setCurrentItem(pageIndex);
      pageSeekBar.setThumb(this.createThumbDrawable(pageIndex % gameCount + 1));
      pageSeekBar.setProgress(pageIndex % gameCount);
      // 48 is SOFT_INPUT_ADJUST_NOTHING, so the keyboard never resizes or pans this layout.
      this.getWindow().setSoftInputMode(48);
      super.onResume();
      MenuLanguageActivity.applyLanguage();
      LanguageChecker checker = LanguageChecker.getInstance();
      // Shows a language warning if one is pending; otherwise it initialises the checker.
      if(checker.needsSave) {
         checker.showLanguageWarning();
      } else {
         checker.init();
      }

      ((WindowManager)this.getSystemService("window")).getDefaultDisplay().getWidth();
      if(Build.MODEL.equals("LG-F300S")) {
         moreGameText.setTextSize(2, 13.0F);
      }

      if(Build.MODEL.equals("SM-G950F")) {
         moreGameText.setTextSize(2, 13.0F);
      }

      moreGameText = (TextView)this.findViewById(R.id.tv_moregame);
      moreGameText.setText(this.getString(R.string.txtmoregame));
      new StringBuilder("####Brisco: ").append(moreGameTextSize);
      playText = (TextView)this.findViewById(R.id.tv_play);
      playText.setText(this.getString(R.string.play));
      playText.setGravity(17);
      SessionTracker.onResume();
      new StringBuilder("AutoUpdate - s_isShowNVS ").append(s_isShowNVS);
      // When online and not yet authorised, it fetches datacentres and configures the SDK before
      // the auto-update check.
      if(!s_isShowNVS) {
         if(GameSessionManager.isNetworkAvailable() && !EveSession.isAuthorized()) {
            EveSession.fetchDatacenters();
            GameSessionManager.configureSdk();
         }

         LogoActivity.checkAutoUpdate();
         new StringBuilder("AutoUpdate - AutoUpdate.loadDownloadLink()= ").append(AutoUpdate.getDownloadLink());
         new StringBuilder("AutoUpdate - JW_Federation.IsInitialized()= ").append(EveSession.isAuthorized());
         UiUtils.checkUpdateStatus(this);
      }

   }

   /**
    * Reports each ACTION_DOWN (0) to AppContext. Returning false lets the click still reach the
    * button.
    */
   public boolean onTouch(View v, MotionEvent event) {
      switch(event.getAction()) {
      case 0:
         AppContext.onTouchDown();
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Focus gain refreshes the launch threshold, decides the G animation and refreshes the current
    * page. Focus loss counts one launch and resets the animation to its still frame.
    */
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      boolean focused = FocusHelper.isFocused(hasFocus);
      if(focused) {
         new StringBuilder("hasFocus debug false SUM 00000").append(launchCounter);
         UiHelper.onFocusGained(this);
         new StringBuilder("######################debug num_launch_on_server ").append(launchThreshold);
         // Online, a non-empty server "launch" value wins; otherwise the stored threshold is used
         // unless the app was just launched. The result is stored again. Offline, the stored
         // threshold is read under the same just-launched rule.
         if(GameSessionManager.isNetworkAvailable()) {
            if(AppContext.getValue("launch") != null && !"".equals(AppContext.getValue("launch"))) {
               launchThreshold = Integer.valueOf(AppContext.getValue("launch")).intValue();
            } else if(!LogoActivity.justLaunched) {
               launchThreshold = AppContext.getIntPreference("num_launch_on_server", launchThreshold);
            }

            new StringBuilder("######################debug num_launch_on_server@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ").append(launchThreshold);
            AppContext.putIntPreference("num_launch_on_server", launchThreshold);
         } else if(!LogoActivity.justLaunched) {
            launchThreshold = AppContext.getIntPreference("num_launch_on_server", launchThreshold);
         }

         // With a threshold of 3, the third focus loss or G click makes the counter 3, and the
         // next focus gain resets it and starts the animation.
         if(launchCounter == launchThreshold) {
            launchCounter = 0;
            needDrawAnim = true;
         }

         if(needDrawAnim) {
            if(!buttonFrameAnimation.isRunning()) {
               buttonFrameAnimation.start();
            }
         } else {
            buttonFrameAnimation.stop();
            buttonFrameAnimation.selectDrawable(0);
         }

         ((SplashPageFragment)pagerAdapter.instantiateItem(gamePager, pageIndex)).refresh();
      }

      // Stops the animation, shows frame 0 and counts this focus loss toward the threshold.
      if(!focused) {
         needDrawAnim = false;
         ++launchCounter;
         buttonFrameAnimation.stop();
         buttonFrameAnimation.selectDrawable(0);
         new StringBuilder("hasFocus debug false SUM ").append(launchCounter);
      }

   }
}
