/*
 * Holds game-wide tuning values as interface fields. The first twelve fields are each set once,
 * when the interface is initialized, by calling their matching init method. The rest are plain
 * literals. Because the twelve come from method calls rather than literals, they are not
 * compile-time constants, so other code reads them at run time instead of copying them in.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

interface GameConfig {
    /**
     * In decimal these hex literals give tileSize 16, maxHealth 62, ammoCapacity and reloadTicks
     * 48, spriteHeight 23 and screenTimeout 64.
     */
    static int initTileSize()      { return 0x10; }
    static int initMaxHealth()     { return 0x3E; }
    static int initAmmoCapacity()  { return 0x30; }
    static int initReloadTicks()   { return 0x30; }
    static int initSpriteHeight()  { return 0x17; }
    static int initScreenTimeout() { return 0x40; }
    static int initJumpFrames()    { return 8;    }
    /**
     * Whatever the array holds, comboWindow is always 16.
     */
    static int initComboWindow()   { int[] d = new int[]{1002, 1001}; return 16;   }

    static int initArenaWidth()    { return 160;  }
    static int initHitboxPadding() { return 16;   }
    static int initBulletCount()   { return 32;   }
    static int initViewportHeight(){ return 320;   }

    /**
     * Each initializer runs once during interface initialization, so a value returned by an init
     * method is fixed for the rest of the run.
     */
    static int tileSize = initTileSize();
    static int maxHealth = initMaxHealth();
    static int ammoCapacity = initAmmoCapacity();
    static int reloadTicks = initReloadTicks();
    static int spriteHeight = initSpriteHeight();
    static int screenTimeout = initScreenTimeout();
    static int jumpFrames = initJumpFrames();
    static int comboWindow = initComboWindow();

    static int arenaWidth = initArenaWidth();
    static int hitboxPadding = initHitboxPadding();
    static int bulletCount = initBulletCount();
    static int viewportHeight = initViewportHeight();

    /**
     * Read by the game but lost with their values; these are chosen for a 62 ms frame (16 frames
     * a second).
     */
    static int framesPerSecond = 16;
    static int tickScale = 62;
    static int timeDiv = 16;
    static int ticksPerUnit = 1000;
    static int slowThinkInterval = 16;
    static int fastThinkInterval = 4;
    static int alertDuration = 80;
    static int hitCooldownTime = 8;
    static int missionCheckInterval = 16;
    static int spawnInterval = 48;
    static int spawnGap = 32;
    static int GC_VERSION = 1;
    static int POPUP_DEFAULT = 0;
    static int IW_STATE_SEL = 0;
    static int FADE_ALPHA_STEP = 32;
    static int baseValue = 0;
}
