/*
 * Declares the drawing, menu, cursor, camera and HUD operations a view provides, plus four
 * constants produced by its static init methods. Because those initializers are method calls, the
 * constants are not compile-time constants: they are not inlined into callers and are read when
 * GameView initializes, giving kind 20, menuMode 5, cacheStamp 0 and cellX 40. Actor supplies
 * public no-op bodies for the group from drawSprite to setProgress and for drawRect, fillRect,
 * setPosition, setMode, getChild, getText and drawOverlay. The rest need bodies of their own.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public interface GameView {
    public int kind = initKind();
    public int menuMode = initMenuMode();
    public int cacheStamp = initCacheStamp();
    public int cellX = initCellX();

    /**
     * Static interface methods are not inherited by implementing classes. They are reached only as
     * GameView.initKind() and the like, so an implementation cannot override them to change the
     * constants.
     */
    static int initKind() {
        return 20;
    }

    static int initMenuMode() {
        return 5;
    }

    static int initCacheStamp() {
        return 0;
    }

    static int initCellX() {
        return 40;
    }

    void setData(byte[] data, int length);

    public void drawTile(int tileId, int screenX, int screenY, int width, int flags);

    void setMode(int mode);

    void setNames(String[] names, int count);

    boolean isShown(int index);

    void setShown(int index, boolean visible);

    void setFocusIndex(int index);

    String getLabel(int type, int index);

    public void drawRect(int x, int y, int width, int height);

    public void fillRect(int x, int y, int width, int height);

    public void setCursor(int cursorType);

    public void setBackgroundIndex(int index);

    public void setSelection(int index);

    public void setMargin(int width, int layer);

    public void drawPanel(int left, int top, int right, int bottom, int image);

    public void setPosition(int dx, int dy);

    public void showMenu();

    public void hideMenu();

    public void openMenu();

    public void closeMenu();

    public void pressButton();

    public void releaseButton();

    public void updateMenu();

    public void setTab(int tabIndex);

    public void nextTab();

    public void prevTab();

    public int getTabCount();

    public void setTabCount(int count);

    public void setCellWidth(int width2);

    public int getCellHeight();

    public void clearCells();

    public void setFont(int fontId);

    public boolean isFontSet();

    public void setColor2(int color);

    public boolean isColorSet();

    public void resetColors();

    public void pulseCursor();

    public void flashCursor();

    public void showHint();

    /**
     * Overloads the no-argument showHint(); neither has a counterpart in Actor, so an implementing
     * class must write both.
     */
    public void showHint(int hint);

    public void hideHint();

    public void setHint();

    public void loadPalette(byte[] data, int offset);

    public void beginFrame();

    public void endFrame();

    public void swapBuffers();

    public void drawBackground();

    public void drawForeground();

    public void drawHud();

    public void drawCursor2();

    public void drawBorder();

    public void drawShadow();

    public void drawGlow();

    public void drawTitle();

    public void drawButtons();

    public void drawLabels();

    public void drawExtra();

    public void drawIcons();

    public void drawBars();

    public void drawMeters();

    public void drawCounters();

    public void drawTimers();

    public void drawScores();

    public void drawOverlay();

    public void pushFrame();

    public void popFrame();

    public void drawSegment(int layer, int left, int right, int y, int width);

    public void setScroll(int dx, int dy);

    public void setOrigin(int ox, int oy);

    public boolean isScrolling();

    public void clearDirty();

    public void markDirty();

    public void layoutHud();

    public void layoutMenu();

    public void layoutBoard();

    public void resetView();

    public void attachView(Actor view);

    public void detachView(Actor view);

    public void swapView(Actor view);

    public short[] getPixels();

    public Actor getViewAt(int index);

    public String getViewName(int index);

    public void selectView(int index);

    public void deselectView(int index);

    public void setViewPos(int cellX, int col);

    public void setViewSize(int cellWidth, int cellHeight);

    public void scrollLeft();

    public void scrollRight();

    public void scrollUp();

    public void scrollDown();

    public void zoomIn();

    public void zoomOut();

    public void rotateLeft();

    public void rotateRight();

    public void tiltUp();

    public void tiltDown();

    public int getViewCount();

    public void resetCamera();

    public void setCamera(int x, int y);

    /**
     * This closing group has the same signatures as Actor's no-op methods, so any Actor subclass
     * that implements GameView already satisfies these.
     */
    void drawSprite(int a, int b, int c, byte d, int e);

    Actor getChild(int a);

    void handleTouch(int a, int b, int c, int d, int e);

    void removeEntity(int a);

    String getText(int a, int b);

    void showCoins(int a);

    void showCritical(int a, int b);

    void showPickupHint();

    void hidePickupHint();

    void showStreak(int a);

    void showGun(int a, int b);

    void showAmmo(int a);

    void showStage(int a);

    void showProgress(int a, int b);

    void showHealth(int a, int b);

    void resetStreak();

    void openMissionHud();

    void showTimerBar();

    void setProgress(int a, int b);
}
