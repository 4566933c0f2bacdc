/*
 * Sets up the screen size and launches game activities that live in the host application. The
 * constructor stores the host activity, the device-model list, the screen-size list and the
 * package name in static fields. configureScreen then fits the screen size to the configured
 * orientation, decides whether bitmaps use RGB565 and fills gameList with ScaleParams entries.
 * launchGame and applyGameScale copy one entry's sizes into Display2 and GameCanvas, and
 * launchGame then starts that entry's activity. All state is static and shared, so the constructor
 * must run before configureScreen, and configureScreen must run before an entry can be taken from
 * gameList.
 */
package com.solsatra.android.wrapper;

import app.obrora.BitmapWrapper;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.solsatra.android.GAND.GloftGC20.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so constructing an instance only overwrites the shared fields, and the
 * most recent construction wins.
 */
public final class GameScreenLauncher {
	/**
	 * Set only by the constructor. launchGame and applyGameScale do nothing while it is null.
	 * getScreenInches and getNavigationBarHeight dereference it without a check, so
	 * configureScreen needs it set first.
	 */
	private static Activity hostActivity = null;
    // Default Options
    static float minScale = 0.01f;

    /**
     * Fallback size for activities whose names carry no WxH size, and for the single entry built
     * outside multi-game mode. configureScreen also scales this size by gameScaleRate for every
     * entry.
     */
    public static int defaultWidth = 800;
    public static int defaultHeight = 480;
    /**
     * In single-game mode it is joined to the package name with a dot to form the activity class
     * name, so an empty suffix leaves a trailing dot.
     */
    public static String defaultActivitySuffix = "";

    /**
     * Index-aligned with gameNames and gameDescriptions: all three arrays hold 20 entries in the
     * same order, so index i selects matching icon, title and text.
     */
    public static int gameIcons[] = { R.drawable.alienquarantine, R.drawable.brain, R.drawable.bubble, R.drawable.detectiveridley, R.drawable.diamondtwister, R.drawable.dungeonhunter, R.drawable.fashionicon, R.drawable.gangstar2, R.drawable.heroofsparta, R.drawable.little_big_city_mobile,
            R.drawable.miaminights2, R.drawable.midnightpool, R.drawable.morderncombat2, R.drawable.motocross, R.drawable.mylifeinnewyork, R.drawable.nova, R.drawable.platinumsolitaire3, R.drawable.wildwestguns, R.drawable.wonderzoo, R.drawable.zombiewood };

    public static String gameNames[] = { "Alien Quarantine", "Brain Challenge 3: Think Again!", "Bubble Bash 2", "Detective Ridley and the Mysterious Enigma", "Diamond Twister 2", "Dungeon Hunter 3", "Fashion Icon", "Gangstar 2", "Hero of Sparta",
            "Little Big City", "Miami Nights 2", "Midnight Pool", "Modern Combat 2: Black Pegasus", "Motocross: Trial Extreme", "My Life in New York", "N.O.V.A.", "Platinum Solitaire 3", "Wild West Guns", "Wonder Zoo",
            "Zombiewood" };

    public static String gameDescriptions[] = { "Fight for life against endless space horrors!", "Who said you shouldn't play mind games?", "Blast bubbles: seconds to master, play for hours!", "Uncover the secret of the medallion",
            "Twice as addictive, twice as precious.", "Defeat forces of evil by magic and by sword", "Indulge your inner shopaholic!", "Make it big living the life of a West Coast gangsta.", "Defy the Gods in a colossal odyssey to save Sparta!",
            "Design and build the prospering city of your dreams!", "Make it to the top through hard work or mischief", "Play the most realistic pool game ever!", "The benchmark for shooters, finally for mobile!",
            "Spectacular motocross fun and action on your mobile!", "My Life In New York, The most complete life simulation on mobile!", "Fight for human survival against aliens",
            "Welcome to Platinum Solitaire 3, the ultimate adaptation of the most popular card game ever.", "Explore a vast frontier as you take on missions.", "Build your dream zoo to attract tons of visitors!",
            "Survive a massive onslaught of insane zombies!" };

    /**
     * Each row holds two pixel dimensions and a scale factor. The portrait tables put the smaller
     * dimension first and the landscape tables put it second.
     */
    public static float[][] portraitScaleTable = { { 480, 800, 1.2f }, { 540, 960, 1.4f }, { 720, 1280, 2.0f }, { 1080, 1920, 3.0f }, { 1440, 2048, 4.0f }, { 1600, 2560, 4f } };
    public static float[][] landscapeScaleTable = { { 800, 480, 1.2f }, { 960, 540, 1.3f }, { 1024, 768, 1.8f }, { 1280, 720, 1.8f }, { 1920, 1080, 2.7f }, { 2560, 1440, 3.56f }, { 2970, 1500, 3.6f } };
    public static float[][] landscapeTabletScaleTable = { { 800, 480, 1.2f }, { 1024, 768, 1.8f }, { 1280, 720, 1.8f }, { 1920, 1080, 2.9f }, { 2048, 1536, 3.95f }, { 2560, 1600, 4.f }, { 2960, 1700, 4f } };
    public static float[][] portraitTabletScaleTable = { { 480, 800, 1.2f }, { 540, 960, 1.4f }, { 720, 1280, 2.0f }, { 1080, 1920, 3.0f }, { 1536, 2048, 3.7f }, { 1920, 2560, 4.f } };
    public static float[][] portraitLongScaleTable = { { 480, 800, 1.2f }, { 460, 960, 1.4f }, { 720, 1480, 2.0f }, { 1080, 2220, 3.2f }, { 1440, 2960, 4.f }, { 1500, 3075, 4f } };

    /**
     * When true, launchGame and applyGameScale scale the canvas and then pick a viewport size.
     * When false, they only set a viewport at the entry's own width and height.
     */
    public static boolean useScaling = true;

    /**
     * Used both as the package queried for activities and as the substring that marks where an
     * activity name begins in each ResolveInfo text.
     */
    private static String gamePackageName;
    /**
     * Overwritten by configureScreen, which may swap and adjust the two values, then copied into
     * Display2 on every launch or rescale.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;

    /**
     * In multi-game mode each launch appends a "/" only when the prefix is already non-empty, so a
     * starting empty value stays empty.
     */
    private static String assetPathPrefix = "";
    public static String gameCode = "";
    public static int currentGame = 0;

    /**
     * Raw list of ScaleParams. In multi-game mode it is filled once, because the scan is skipped
     * when the list already has entries. In single-game mode each configureScreen call appends
     * another entry.
     */
    public static ArrayList gameList = new ArrayList();
    /**
     * Compared by exact, case-sensitive equality in configureScreen. The screen strings take the
     * form "WxH", such as "800x480", and are checked in both orders.
     */
    private static String[] deviceModels = { "" };
    private static String[] screenSizeStrings = { "" };

    static {
        // Lookup tables built at class load; not read anywhere in this class.
        String[] versions = { "1.2.2", "0.0.1", "0.0.1", "1.1.4", "0.0.0", "1.3.0", "2.1.8", "0.0.2", "0.0.1", "1.0.1", "0.0.1", "0.0.0", "1.2.2", "1.0.6", "1.2.0", "1.0.6", "1.1.5", "1.2.8", "1.6.1", "1.1.8" };

        String[] gameIds = { "2136345", "1637008", "2673732", "2598439", "1083730", "1685713", "1356545", "1286635", "1112781", "1318869", "1591272", "986760", "2636169", "1725160", "1829423", "1346805", "1393357",
                "3828801", "1052655", "2023428" };

        float[][] landscapeScreenProfiles = { { 640, 480, 800, 480, 0.8f, 0, 0 },
                { 782, 480, 800, 491, 0.98f, 0, 0 },
                { 791, 480, 800, 485, 0.99f, 0, 0 }, { 800, 480, 800, 480, 1.0f, 0, 0 },
                { 854, 480, 854, 480, 1.0f, 0, 0 }, { 960, 480, 800, 480, 1.0f, 0, 0 },
                { 896, 540, 800, 480, 1.12f, 0, 0 },
                { 897, 540, 800, 480, 1.12f, 0, 0 },
                { 960, 540, 854, 480, 1.13f, 0, 0 }, { 960, 640, 800, 480, 1.2f, 0, 0 },
                { 1024, 552, 854, 480, 1.15f, 0, 0 },
                { 1024, 580, 847, 480, 1.21f, 0, 0 },
                { 1024, 600, 820, 480, 1.25f, 0, 0 },
                { 1024, 672, 800, 480, 1.28f, 0, 0 },
                { 1024, 720, 800, 480, 1.28f, 0, 0 },
                { 1024, 768, 800, 480, 1.28f, 0, 0 },
                { 1196, 720, 800, 480, 1.5f, 0, 0 },
                { 1196, 768, 800, 480, 1.5f, 0, 0 },
                { 1196, 800, 800, 480, 1.5f, 0, 0 },
                { 1202, 720, 800, 480, 1.5f, 0, 0 },
                { 1216, 800, 800, 480, 1.52f, 0, 0 },
                { 1217, 720, 812, 480, 1.5f, 0, 0 },
                { 1280, 720, 854, 480, 1.5f, 0, 0 },
                { 1280, 736, 835, 480, 1.54f, 0, 0 },
                { 1280, 752, 817, 480, 1.57f, 0, 0 },
                { 1280, 768, 800, 480, 1.6f, 0, 0 },
                { 1280, 800, 800, 480, 1.6f, 0, 0 },
                { 1280, 960, 800, 480, 1.6f, 0, 0 },
                { 1366, 768, 854, 480, 1.6f, 0, 0 },
                { 1440, 816, 847, 480, 1.7f, 0, 0 },
                { 1440, 828, 833, 480, 1.73f, 0, 0 },
                { 1440, 900, 800, 480, 1.8f, 0, 0 },
                { 1794, 1080, 800, 480, 2.25f, 0, 0 },
                { 1800, 1080, 800, 480, 2.25f, 0, 0 },
                { 1836, 1080, 817, 480, 2.25f, 0, 0 },
                { 1920, 1080, 854, 480, 2.25f, 0, 0 },
                { 1920, 1104, 835, 480, 2.3f, 0, 0 },
                { 1920, 1128, 817, 480, 2.35f, 0, 0 },
                { 1920, 1152, 800, 480, 2.4f, 0, 0 },
                { 1920, 1196, 800, 480, 2.4f, 0, 0 },
                { 1920, 1200, 800, 480, 2.4f, 0, 0 },
                { 1920, 1280, 800, 480, 2.4f, 0, 0 },
                { 2048, 1536, 800, 480, 2.56f, 0, 0 },
                { 2392, 1440, 800, 480, 3.0f, 0, 0 },
                { 2560, 1440, 854, 480, 3.0f, 0, 0 },
                { 2560, 1504, 817, 480, 3.14f, 0, 0 },
                { 2560, 1532, 800, 480, 3.2f, 0, 0 },
                { 2560, 1600, 800, 480, 3.2f, 0, 0 },
                { 2880, 1440, 854, 480, 3.0f, 0, 0 },
                { 2960, 1440, 800, 480, 3.0f, 0, 0 },
                { 3840, 2160, 854, 480, 4.5f, 0, 0 } };

        float[][] landscapeTabletScreenProfiles = { { 640, 480, 800, 600, 0.8f, 0, 0 },
                { 782, 480, 800, 491, 0.98f, 0, 0 }, { 800, 480, 800, 480, 1.0f, 0, 0 },
                { 854, 480, 854, 480, 1.0f, 0, 0 }, { 791, 480, 800, 485, 0.99f, 0, 0 },
                { 896, 540, 800, 480, 1.12f, 0, 0 },
                { 897, 540, 800, 480, 1.12f, 0, 0 }, { 960, 480, 800, 480, 1.0f, 0, 0 },
                { 960, 540, 888, 500, 1.08f, 0, 0 },
                { 960, 640, 882, 588, 1.09f, 0, 0 },
                { 1024, 552, 888, 480, 1.15f, 0, 0 },
                { 1024, 580, 847, 480, 1.21f, 0, 0 },
                { 1024, 600, 820, 480, 1.25f, 0, 0 },
                { 1024, 672, 883, 580, 1.16f, 0, 0 },
                { 1024, 720, 853, 600, 1.2f, 0, 0 },
                { 1024, 768, 800, 600, 1.28f, 0, 0 },
                { 1196, 720, 800, 480, 1.5f, 0, 0 },
                { 1196, 768, 886, 570, 1.35f, 0, 0 },
                { 1196, 800, 886, 594, 1.35f, 0, 0 },
                { 1202, 720, 800, 480, 1.51f, 0, 0 },
                { 1216, 800, 888, 584, 1.37f, 0, 0 },
                { 1217, 720, 812, 480, 1.521f, 0, 0 },
                { 1280, 720, 853, 480, 1.5f, 0, 0 },
                { 1280, 736, 835, 480, 1.54f, 0, 0 },
                { 1280, 752, 817, 480, 1.57f, 0, 0 },
                { 1280, 768, 800, 480, 1.6f, 0, 0 },
                { 1280, 800, 888, 555, 1.44f, 0, 0 },
                { 1280, 960, 800, 600, 1.6f, 0, 0 },
                { 1366, 768, 854, 480, 1.6f, 0, 0 },
                { 1440, 816, 847, 480, 1.7f, 0, 0 },
                { 1440, 828, 833, 480, 1.73f, 0, 0 },
                { 1440, 900, 884, 553, 1.63f, 0, 0 },
                { 1794, 1080, 800, 480, 2.25f, 0, 0 },
                { 1800, 1080, 800, 480, 2.25f, 0, 0 },
                { 1836, 1080, 817, 480, 2.25f, 0, 0 },
                { 1920, 1080, 853, 480, 2.25f, 0, 0 },
                { 1920, 1104, 835, 480, 2.3f, 0, 0 },
                { 1920, 1128, 885, 520, 2.17f, 0, 0 },
                { 1920, 1152, 800, 480, 2.4f, 0, 0 },
                { 1920, 1196, 885, 553, 2.17f, 0, 0 },
                { 1920, 1200, 885, 553, 2.17f, 0, 0 },
                { 2048, 1536, 800, 600, 2.56f, 0, 0 },
                { 2392, 1440, 800, 480, 3.0f, 0, 0 },
                { 2560, 1440, 854, 480, 3.0f, 0, 0 },
                { 2560, 1504, 817, 480, 3.14f, 0, 0 },
                { 2560, 1532, 800, 480, 3.2f, 0, 0 },
                { 2560, 1600, 886, 554, 2.89f, 0, 0 },
                { 2880, 1440, 960, 480, 3.0f, 0, 0 },
                { 2960, 1440, 800, 480, 3.0f, 0, 0 },
                { 3840, 2160, 854, 480, 4.5f, 0, 0 } };

        float[][] portraitScreenProfiles = { { 480, 640, 480, 800, 0.8f, 0, 0 },
                { 480, 782, 491, 800, 0.98f, 0, 0 }, { 480, 800, 480, 800, 1.0f, 0, 0 },
                { 480, 854, 480, 854, 1.0f, 0, 0 }, { 540, 888, 480, 800, 1.11f, 0, 0 },
                { 540, 896, 480, 800, 1.12f, 0, 0 },
                { 540, 897, 480, 854, 1.12f, 0, 0 },
                { 540, 960, 480, 854, 1.13f, 0, 0 },
                { 552, 1024, 480, 854, 1.15f, 0, 0 },
                { 580, 1024, 480, 847, 1.21f, 0, 0 },
                { 600, 976, 480, 800, 1.22f, 0, 0 },
                { 600, 1004, 480, 804, 1.25f, 0, 0 },
                { 600, 1024, 480, 820, 1.25f, 0, 0 },
                { 640, 960, 480, 800, 1.2f, 0, 0 },
                { 672, 1024, 480, 800, 1.28f, 0, 0 },
                { 720, 1184, 480, 800, 1.48f, 0, 0 },
                { 720, 1196, 480, 800, 1.5f, 0, 0 },
                { 720, 1024, 480, 800, 1.28f, 0, 0 },
                { 720, 1202, 480, 800, 1.5f, 0, 0 },
                { 720, 1208, 480, 806, 1.5f, 0, 0 },
                { 720, 1217, 480, 812, 1.5f, 0, 0 },
                { 720, 1280, 480, 854, 1.5f, 0, 0 },
                { 736, 1280, 480, 835, 1.54f, 0, 0 },
                { 752, 1280, 480, 817, 1.57f, 0, 0 },
                { 768, 976, 480, 800, 1.22f, 0, 0 },
                { 768, 1024, 480, 800, 1.28f, 0, 0 },
                { 768, 1184, 480, 800, 1.48f, 0, 0 },
                { 768, 1196, 480, 800, 1.5f, 0, 0 },
                { 768, 1280, 480, 800, 1.6f, 0, 0 },
                { 768, 1366, 480, 854, 1.6f, 0, 0 },
                { 800, 1205, 480, 800, 1.51f, 0, 0 },
                { 800, 1216, 480, 800, 1.52f, 0, 0 },
                { 800, 1232, 480, 800, 1.54f, 0, 0 },
                { 800, 1280, 480, 800, 1.6f, 0, 0 },
                { 816, 1440, 480, 847, 1.7f, 0, 0 },
                { 828, 1440, 480, 833, 1.73f, 0, 0 },
                { 900, 1356, 480, 800, 1.7f, 0, 0 },
                { 900, 1368, 480, 800, 1.71f, 0, 0 },
                { 900, 1440, 480, 800, 1.8f, 0, 0 },
                { 960, 1280, 480, 800, 1.6f, 0, 0 },
                { 1080, 1776, 480, 800, 2.22f, 0, 0 },
                { 1080, 1794, 480, 800, 2.25f, 0, 0 },
                { 1080, 1800, 480, 800, 2.25f, 0, 0 },
                { 1080, 1824, 480, 811, 2.25f, 0, 0 },
                { 1080, 1836, 480, 817, 2.25f, 0, 0 },
                { 1080, 1920, 480, 854, 2.25f, 0, 0 },
                { 1104, 1920, 480, 835, 2.3f, 0, 0 },
                { 1128, 1920, 480, 817, 2.35f, 0, 0 },
                { 1152, 1920, 480, 800, 2.4f, 0, 0 },
                { 1196, 1920, 480, 800, 2.4f, 0, 0 },
                { 1200, 1824, 480, 800, 2.28f, 0, 0 },
                { 1200, 1848, 480, 800, 2.31f, 0, 0 },
                { 1200, 1920, 480, 800, 2.4f, 0, 0 },
                { 1280, 1836, 480, 800, 2.3f, 0, 0 },
                { 1440, 2392, 480, 800, 3.0f, 0, 0 },
                { 1440, 2560, 480, 854, 3.0f, 0, 0 },
                { 1440, 2880, 480, 854, 3.0f, 0, 0 },
                { 1440, 2960, 480, 854, 3.0f, 0, 0 },
                { 1504, 2560, 480, 800, 3.14f, 0, 0 },
                { 1532, 2560, 480, 800, 3.2f, 0, 0 },
                { 1600, 2464, 480, 800, 3.08f, 0, 0 },
                { 1600, 2560, 480, 800, 3.2f, 0, 0 },
                { 2160, 3840, 480, 854, 4.5f, 0, 0 } };

        float[][] portraitTabletScreenProfiles = { { 480, 782, 490, 800, 0.98f, 0, 0 },
                { 480, 800, 480, 800, 1.0f, 0, 0 }, { 480, 854, 480, 854, 1.0f, 0, 0 },
                { 540, 888, 540, 888, 1.0f, 0, 0 }, { 540, 896, 480, 800, 1.13f, 0, 0 },
                { 540, 960, 500, 888, 1.08f, 0, 0 },
                { 600, 1004, 480, 803, 1.25f, 0, 0 },
                { 600, 1024, 480, 820, 1.25f, 0, 0 },
                { 720, 1202, 480, 800, 1.51f, 0, 0 },
                { 720, 1208, 480, 806, 1.5f, 0, 0 },
                { 720, 1280, 480, 853, 1.5f, 0, 0 },
                { 768, 1280, 480, 800, 1.6f, 0, 0 },
                { 960, 1280, 600, 800, 1.6f, 0, 0 },
                { 900, 1440, 553, 884, 1.63f, 0, 0 },
                { 1080, 1800, 480, 800, 2.25f, 0, 0 },
                { 1080, 1824, 480, 811, 2.25f, 0, 0 },
                { 1080, 1920, 480, 853, 2.25f, 0, 0 },
                { 1152, 1920, 480, 800, 2.4f, 0, 0 },
                { 480, 640, 600, 800, 0.8f, 0, 0 }, { 480, 791, 485, 800, 0.99f, 0, 0 },
                { 600, 976, 546, 888, 1.1f, 0, 0 }, { 640, 960, 592, 888, 1.08f, 0, 0 },
                { 672, 1024, 583, 888, 1.15f, 0, 0 },
                { 720, 1184, 540, 888, 1.33f, 0, 0 },
                { 720, 1217, 480, 812, 1.521f, 0, 0 },
                { 720, 1480, 480, 800, 1.5f, 0, 0 },
                { 768, 976, 630, 800, 1.22f, 0, 0 },
                { 768, 1024, 600, 800, 1.28f, 0, 0 },
                { 768, 1184, 574, 888, 1.34f, 0, 0 },
                { 768, 1366, 480, 854, 1.6f, 0, 0 },
                { 800, 1216, 584, 888, 1.37f, 0, 0 },
                { 800, 1205, 589, 888, 1.36f, 0, 0 },
                { 800, 1232, 576, 888, 1.39f, 0, 0 },
                { 800, 1280, 555, 888, 1.44f, 0, 0 },
                { 900, 1356, 589, 887, 1.53f, 0, 0 },
                { 900, 1368, 585, 888, 1.54f, 0, 0 },
                { 1080, 1776, 540, 888, 2.0f, 0, 0 },
                { 1080, 2160, 480, 800, 2.25f, 0, 0 },
                { 1200, 1824, 586, 888, 2.05f, 0, 0 },
                { 1200, 1848, 577, 888, 2.08f, 0, 0 },
                { 1200, 1920, 553, 885, 2.17f, 0, 0 },
                { 1280, 1920, 590, 885, 2.17f, 0, 0 },
                { 1280, 1836, 598, 858, 2.14f, 0, 0 },
                { 1440, 2392, 480, 800, 3.0f, 0, 0 },
                { 1440, 2560, 480, 854, 3.0f, 0, 0 },
                { 1440, 2880, 480, 960, 3.0f, 0, 0 },
                { 1440, 2960, 480, 986, 3.0f, 0, 0 },
                { 1532, 2560, 480, 800, 3.2f, 0, 0 },
                { 1600, 2464, 576, 887, 2.78f, 0, 0 },
                { 1600, 2560, 554, 886, 2.89f, 0, 0 },
                { 2160, 3840, 480, 854, 4.5f, 0, 0 } };
    }

    /**
     * Only stores its arguments in the shared static fields and resets minScale. It must run
     * before configureScreen because the screen-inch and navigation-bar lookups read hostActivity.
     */
    public GameScreenLauncher(Activity act, float mScale, String[] modelNames, String[] screenNames, String packname) {
        hostActivity = act;
        minScale = 0.01f;
        deviceModels = modelNames;
        screenSizeStrings = screenNames;
        gamePackageName = packname;
    }
    /**
     * Builds gameList from the activities of gamePackageName, but only while the list is empty, so
     * repeated calls do not add duplicates. If the package is not installed, getApplicationInfo
     * throws; the catch below then leaves the list unchanged.
     */
    private static void loadGameActivities(PackageManager pm){
    	 try {
				if(gameList.size()<=0){
		             ApplicationInfo ai = pm.getApplicationInfo(gamePackageName, 0);
		             
		             // An intent with only a package set matches that package's activities in
		             // queryIntentActivities, with no action or category filter.
		             Intent intent = new Intent();
		            intent.setPackage(ai.packageName);
		            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		            new StringBuilder("List activites:").append(infos);
		            
		            for (ResolveInfo info:infos) {
		                String anActivity = info.toString();
		                String activityName = null;
		                int temp =0;
		                // The name is cut from the first occurrence of the package name up to the
		                // next space, or to the end of the text, and slashes are removed. For
		                // example, a segment "pkg/.GameMCG1_800x480" becomes
		                // "pkg.GameMCG1_800x480". A match at index 0 is ignored because the test
		                // requires an index greater than 0.
		                int tempIndex = anActivity.indexOf(gamePackageName);
		                if(tempIndex>0){
		                	temp = anActivity.indexOf(" ",tempIndex);
		                	temp = temp>0?temp:anActivity.length();
		                	activityName = anActivity.substring(tempIndex, temp).replace("/", "");
		                }
		                if(activityName != null&&!activityName.equalsIgnoreCase("") ){
		                	int w = parseResolution(activityName,true);
		                	int h = parseResolution(activityName,false);
		                	// A name counts as sized only if both width and height parse. Unsized
		                	// names are kept only when they contain "MCG", and then get the
		                	// default 800x480. Sized names are kept whatever else they contain.
		                	if(w == -1 || h== -1){
					    			if(activityName.lastIndexOf("MCG")!=-1){
					    				gameList.add( new ScaleParams(activityName, defaultWidth, defaultHeight));
					    				new StringBuilder("Activities Game: ").append(activityName).append(" w = ").append(defaultWidth).append(" h = ").append(defaultHeight);
					    			  }
		                	}else{
		                		gameList.add( new ScaleParams(activityName, w, h));
		                		new StringBuilder("Activities Game: ").append(activityName).append(" w = ").append(w).append(" h = ").append(h);
		                	}
		                }
		            } 
				}
		    }
	        catch (Exception e) {
	            new StringBuilder("getAllActivitiesError ").append(e.toString());
	        }
    }
    /**
     * Stores the given size, then swaps width and height when they disagree with
     * GameConfig.screenOrientation. On screens of 6 inches or more it also moves the
     * navigation-bar height from height to width. For example, 720x1280 under "sensorLandscape"
     * with a 96-pixel bar becomes 1280x720 and then 1376x624. The inch test uses the display
     * metrics, not the width and height passed in.
     */
    public static void configureScreen(PackageManager pm, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        new StringBuilder(" getNavigationBarHeight === ").append(getNavigationBarHeight());
		if(GameConfig.screenOrientation.compareTo("sensorLandscape")==0 && screenWidth<screenHeight){
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
			if(getScreenInches() >= 6.0){
				screenWidth += getNavigationBarHeight();
				screenHeight -= getNavigationBarHeight();
			}
		}else if(GameConfig.screenOrientation.compareTo("portrait")==0 && screenWidth>screenHeight){
			 int temp = screenWidth;
		     screenWidth = screenHeight;
		     screenHeight = temp;
		     if(getScreenInches() >= 6.0){
					screenWidth += getNavigationBarHeight();
					screenHeight -= getNavigationBarHeight();
				}
		}
        new StringBuilder(" Width = ").append(screenWidth).append(" Height = ").append(screenHeight);
        // RGB565 is switched on when the size string in either order, or the device model, matches
        // a configured entry. This method never switches it back off.
        if (matchesAny(screenWidth + "x" + screenHeight, screenSizeStrings))
            BitmapWrapper.useRgb565 = true;
        if (matchesAny(screenHeight + "x" + screenWidth, screenSizeStrings))
            BitmapWrapper.useRgb565 = true;
        if (matchesAny(getDeviceModel(), deviceModels))
            BitmapWrapper.useRgb565 = true;
		// Multi-game mode discovers entries from the package. Otherwise one entry is added for the
		// package name plus suffix, at the default size.
		if(Display2.isMultiGame){
			loadGameActivities(pm);
		}else{
			 // setup package name and start class name
	        gameList.add(new ScaleParams(gamePackageName + "." + defaultActivitySuffix, defaultWidth, defaultHeight));
		}
        // For one exact model string, 20 pixels are taken off the height after the orientation
        // swap, so only the stored screen size changes and not the entries.
        if(getDeviceModel().equals("Kindle Fire")){
        	screenHeight = screenHeight-20;
        }
        // Every entry gets the same target, the default size scaled by gameScaleRate and truncated
        // to int, whatever size was parsed from its name. For example, a rate of 1.5 gives
        // 1200x720.
        for(int i = 0;i<gameList.size();i++){
        	((ScaleParams)gameList.get(i)).setTo((int)(ClassicControls.gameScaleRate*defaultWidth), (int)(ClassicControls.gameScaleRate*defaultHeight), true);
        }
    }

    /**
     * Publishes the entry's canvas size and the screen size to Display2, configures GameCanvas,
     * then retargets the host's own intent at the entry's activity and starts it. All canvas setup
     * happens before startActivity.
     */
    public static void launchGame(ScaleParams parms) {
        if (hostActivity != null) {
        	new StringBuilder("StartGamePackageName = ").append(parms.name).append(" Data Width=").append(parms.width).append(" Data Height=").append(parms.height)
                    .append(" ScaleW = ").append(parms.scaleX).append(" ScaleH = ").append(parms.scaleY).append(" TranslateX= ").append(parms.translateX).append(" TranslateY= ").append(parms.translateY)
                    .append(" CanvasWidth= ").append(parms.currentWidth).append(" CanvasHeight= ").append(parms.currentHeight).append(" Inch Screen = ").append(getScreenInches());
        	Display2.canvasWidth = parms.currentWidth;
        	Display2.canvasHeight = parms.currentHeight;
        	Display2.screenWidth = screenWidth;
        	Display2.screenHeight = screenHeight;
        	Display2.screenInches = getScreenInches();
        	if(Display2.isMultiGame ){
        		 // Takes the text between the last "MCG" and the last dot, so "pkg.MCG07.Main"
        		 // gives "07". The name needs a dot after its last "MCG", otherwise the end index
        		 // falls before the start and substring throws.
        		 gameCode = parms.name.substring(parms.name.lastIndexOf("MCG") + 3, parms.name.lastIndexOf("."));
        		 AppContext.gameDataDir = gameCode+"/";
        		 if (assetPathPrefix.length() > 0)
        			 assetPathPrefix += "/";
        	}
        	// With scaling on, the canvas is scaled first and the viewport is set in the next
        	// block. With scaling off, only a viewport at the entry's own width and height is set.
        	if (GameScreenLauncher.useScaling) {
                GameCanvas.setScale(parms.scaleX, parms.scaleY);
            } else {
                GameCanvas.setViewport(parms.translateX, parms.translateY, parms.width, parms.height);
                GameCanvas.setScreenSize(parms.width, parms.height);
     
            }
            // Filtering is turned on only when both axes are scaled. A change on one axis alone
            // leaves it as it was, and nothing here turns it off.
            if (parms.scaleX != 1.0f && parms.scaleY != 1.0f)
                GameCanvas.setFilterBitmap2(true);
            // With scaling on, the config flags choose the viewport size: the current canvas size
            // if either flag is set, otherwise the entry's own width and height.
            if (GameScreenLauncher.useScaling&&(GameConfig.useCanvasViewport||GameConfig.forceCanvasViewport)) {
            	GameCanvas.setViewport(parms.translateX, parms.translateY, parms.currentWidth, parms.currentHeight);
                GameCanvas.setScreenSize(parms.currentWidth, parms.currentHeight);
            }else if(GameScreenLauncher.useScaling){
                GameCanvas.setViewport(parms.translateX, parms.translateY, parms.width, parms.height);
                GameCanvas.setScreenSize(parms.width, parms.height);
            }
            if(parms.currentWidth>=800 || parms.currentHeight>=800){
            		new StringBuilder("Virtual screen ").append(parms.currentWidth).append("x").append(parms.currentHeight);
            	Display2.canvasWidth = parms.currentWidth;
            	Display2.canvasHeight = parms.currentHeight;
            }
            // Reuses the intent that started the host, so its extras travel with it. The class
            // name is resolved in the host's package, not gamePackageName. The flags bring an
            // existing instance of the target to the front instead of stacking a new one.
            Intent intent = hostActivity.getIntent();
            intent.setClassName(hostActivity.getPackageName(), parms.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The START_FROM_PUSH marker is added only when the incoming extras carry a
            // "pn_data_bundle" bundle.
            if (intent.getExtras() != null && intent.getExtras().getBundle("pn_data_bundle") != null){
				intent.putExtra("START_FROM_PUSH", true);
			}
			boolean isCrossActionButton = Display2.isCrossActionButton;
            
            hostActivity.startActivity(intent);
        }
    }
    /**
     * Repeats the Display2 and GameCanvas setup from launchGame without deriving a game code or
     * starting an activity, for an entry whose activity is already running. It does nothing while
     * hostActivity is null.
     */
    public static void applyGameScale(ScaleParams parms) {
        if (hostActivity != null) {
        	new StringBuilder("setScaleRatePackageName = ").append(parms.name).append(" Data Width=").append(parms.width).append(" Data Height=").append(parms.height)
                    .append(" ScaleW = ").append(parms.scaleX).append(" ScaleH = ").append(parms.scaleY).append(" TranslateX= ").append(parms.translateX).append(" TranslateY= ").append(parms.translateY)
                    .append(" CanvasWidth= ").append(parms.currentWidth).append(" CanvasHeight= ").append(parms.currentHeight).append(" Inch Screen = ").append(getScreenInches());
        	Display2.canvasWidth = parms.currentWidth;
        	Display2.canvasHeight = parms.currentHeight;
        	Display2.screenWidth = screenWidth;
        	Display2.screenHeight = screenHeight;
        	Display2.screenInches = getScreenInches();
        	if (GameScreenLauncher.useScaling) {
                GameCanvas.setScale(parms.scaleX, parms.scaleY);
            } else {
                GameCanvas.setViewport(parms.translateX, parms.translateY, parms.width, parms.height);
                GameCanvas.setScreenSize(parms.width, parms.height);
     
            }
            if (parms.scaleX != 1.0f && parms.scaleY != 1.0f)
                GameCanvas.setFilterBitmap2(true);
            if (GameScreenLauncher.useScaling&&(GameConfig.useCanvasViewport||GameConfig.forceCanvasViewport)) {
            	GameCanvas.setViewport(parms.translateX, parms.translateY, parms.currentWidth, parms.currentHeight);
                GameCanvas.setScreenSize(parms.currentWidth, parms.currentHeight);
            }else if(GameScreenLauncher.useScaling){
                GameCanvas.setViewport(parms.translateX, parms.translateY, parms.width, parms.height);
                GameCanvas.setScreenSize(parms.width, parms.height);
            }
            if(parms.currentWidth>=800 || parms.currentHeight>=800){
            		new StringBuilder("Virtual screen ").append(parms.currentWidth).append("x").append(parms.currentHeight);
            	Display2.canvasWidth = parms.currentWidth;
            	Display2.canvasHeight = parms.currentHeight;
            }
        }
    }
    /**
     * Returns true at the first exact, case-sensitive match and false for an empty array. The
     * default arrays hold a single empty string, so they match only an empty item.
     */
    private static boolean matchesAny(String itemToMatch, String[] array) {
        boolean matches = false;
        new StringBuilder(" DEVICE MODEL: ").append(itemToMatch);
        for (int i = 0; i < array.length; i++) {
            if (itemToMatch.compareTo(array[i]) == 0) {
                matches = true;
                break;
            }
        }

        return matches;
    }
    /**
     * Splits the name on the character-class pattern, then splits each piece on "x". The first
     * piece with exactly two parts and a positive number at the requested side wins. For example,
     * "800x480" gives 800 for width and 480 for height. A piece like "x480" fails the width parse
     * and is skipped, so width and height may come from different pieces, and -1 means none was
     * found.
     */
    private static int parseResolution(String s,boolean returnWidth){
    	String[] sss = s.split("[^[0-9][x][0-9]]");
    	for(int i = 0; i<sss.length; i++){
    		String[] wh = sss[i].split("x");
    		if(wh.length == 2){
    			int index = returnWidth?0:1;
    			try{
    				int parseNum = Integer.parseInt(wh[index]);
    				if(parseNum>0){
    					return parseNum;
    				}
    			}catch(Exception e){
    				new StringBuilder("getWidthHeightParammeterError ").append(e);
    			}
    		}
    	}
    	return -1;
    }
    /**
     * Build.MODEL is a static field, so the instance created here has no effect on the result.
     */
    private static String getDeviceModel() {
        new Build();
        return Build.MODEL;
    }
	/**
	 * Diagonal size in inches from pixels divided by dpi on each axis. For example, 1080x1920 at
	 * 420 dpi gives sqrt(2.571² + 4.571²), about 5.25 inches, which is below the 6-inch threshold
	 * in configureScreen.
	 */
	private static double getScreenInches(){
		DisplayMetrics dm = hostActivity.getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		new StringBuilder("Screen inch of devices : ").append(screenInches);
		return screenInches;
	}
	/**
	 * Returns 0 for models whose name contains any listed substring. Otherwise it returns the
	 * platform's "navigation_bar_height" dimension in pixels, or 0 if that resource is missing. It
	 * reports the configured dimension, not whether a bar is currently shown.
	 */
	public static int getNavigationBarHeight() {  
		int rs = 0;
		if(getDeviceModel().indexOf("R960")>=0 || getDeviceModel().indexOf("HTC One X")>=0 || getDeviceModel().indexOf("STARTRAIL 4")>=0 || getDeviceModel().indexOf("C1905")>=0 || getDeviceModel().indexOf("C2104")>=0 || getDeviceModel().indexOf("C2105")>=0 
				 || getDeviceModel().indexOf("N861")>=0 || getDeviceModel().indexOf("D5303")>=0 || getDeviceModel().indexOf("ONE TOUCH 6012A")>=0){
			rs=0;
		}else{
			Resources resources =hostActivity.getResources();  
		       int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");  
		       //获取NavigationBar的高度   
		       if (resourceId > 0) {  
		           rs = resources.getDimensionPixelSize(resourceId);  
		       }
		}
	    return rs;
	}
}
