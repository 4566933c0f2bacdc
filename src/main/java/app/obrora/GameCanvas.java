/*
 * Base view for a game: it keeps one process-wide back buffer sized to the display or a viewport,
 * has the subclass's drawFrame paint into it, and blits it scaled and offset onto the view canvas.
 * Window focus changes are queued and drained by an EventQueueRunner thread, which sets drawState
 * and pauses or resumes the session; onDraw reads drawState to decide whether to draw. Key and
 * touch events go to handlers chosen lazily by API level, which call the subclass's key and touch
 * hooks. setScale must precede setViewport, because the viewport offset is divided by the current
 * scale.
 */
package app.obrora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;

import app.obrora.display.Display2;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class GameCanvas extends Screen {

    /**
     * Turned off for good when no buffer can be made because the screen size is unknown; from then
     * on onDraw paints straight onto the view canvas.
     */
    private static boolean useBackBuffer = true;
    private boolean started;
    /**
     * Static, so one bitmap outlives each canvas instance and is reused while its size matches.
     */
    private static BitmapWrapper backBuffer = null;
    public static GameCanvas instance = null;
    /**
     * Sizes the pointer arrays in MultiTouchHandler; read from the subclass's
     * Pointer_GetNumPointers when the first touch arrives.
     */
    public static int pointerCount = 1;
    private static boolean backBufferReady;
    /**
     * -1 means unknown; getWidth and getHeight then fall back to the view's own size.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    /**
     * Touch coordinates are divided by these, and the view canvas is scaled by them for the blit,
     * the latter only once setScale has set scaleSet.
     */
    static float scaleX = 1;
    static float scaleY = 1;
    private static boolean scaleSet = false;
    /**
     * In buffer units: touch coordinates subtract it after scaling, and the bitmap is drawn at it
     * inside the scaled canvas.
     */
    static int offsetX = 0;
    static int offsetY = 0;
    /**
     * Bitmap size from setViewport, used instead of the screen size while bufferSizeSet is true.
     */
    private static int bufferWidth = 0;
    private static int bufferHeight = 0;
    private static boolean bufferSizeSet = false;
    /**
     * Set by setScreenSize so that updateBuffer keeps the given size instead of reading the
     * display.
     */
    private static boolean screenSizeOverride = false;
    /**
     * Null blits the bitmap without filtering.
     */
    private static Paint paint = null;
    public static int drawState = 0; // 0 = suspended, 1 = skip the next frame, above 1 = drawing
    /**
     * Game key codes sent to onKeyDown and onKeyUp in place of the Android codes for back and
     * menu.
     */
    static int backKeyCode = -7;
    static int menuKeyCode = -8;
    /**
     * When false, keys other than menu and back are not passed to the game.
     */
    static boolean forwardAllKeys = true;
    private TouchListener touchHandler;
    private KeyListener keyHandler;
    private Method pointerMethod;

    /**
     * Focus state last handed to the event thread; a repeat of it is dropped, and touch releases
     * report -1,-1 while it is false.
     */
    boolean hasFocus;
    /**
     * True while an EventQueueRunner is draining the queue; the runner clears it when it finds the
     * queue empty.
     */
    public boolean eventThreadRunning;
    /**
     * Boolean focus changes, oldest first.
     */
    public ArrayList pendingFocusEvents;

    public GameCanvas() {
        this.pointerMethod = null;
        this.hasFocus = false;
        this.eventThreadRunning = false;
        this.pendingFocusEvents = new ArrayList();
        instance = this;
        // Sizes or reuses the shared buffer before it is cleared below.
        updateBuffer();
        // The buffer is shared by every game: a new game starts on a cleared one, not on the last
        // frame of the game before.
        if (backBuffer != null) {
            backBuffer.mBitmap.eraseColor(0);
        }
    }

    /**
     * Only the reference is dropped; the next updateBuffer builds a fresh bitmap.
     */
    public static void releaseBackBuffer() {
        if (backBuffer != null) {
            backBuffer = null;
        }
    }

    /**
     * Reads the display size unless it is overridden, then makes sure the shared buffer exists at
     * that size, recycling a mismatched old bitmap first. If the size is still unknown and no
     * buffer exists, back-buffering is switched off; e.g. with no context on the first call,
     * screenWidth stays -1 and useBackBuffer becomes false.
     */
    private static void updateBuffer() {
        Context context = AppContext.getContext();
        if (context != null) {
            WindowManager windowmanager = (WindowManager)context.getSystemService("window");
            if (windowmanager != null) {
                Display display = windowmanager.getDefaultDisplay();
                if (display != null) {
                    if (!screenSizeOverride) {
                        screenWidth = display.getWidth();
                        screenHeight = display.getHeight();
                    }
                    final StringBuilder debug = new StringBuilder("orientation: ").append(display.getOrientation());
                } else {
                    StringBuilder debug = new StringBuilder("Can't detect screen size. display is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
                }
            } else {
                StringBuilder debug = new StringBuilder("Can't detect screen size. windowManager is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
            }
        } else {
            StringBuilder debug = new StringBuilder("Can't detect screen size. context is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight);
        }
        if (useBackBuffer) {
            // A buffer that is missing or differs from the screen size is rebuilt.
            if (backBuffer == null || screenWidth != backBuffer.width || screenHeight != backBuffer.height) {
                if (screenWidth > 0 && screenHeight > 0) {
                    StringBuilder debug = new StringBuilder("Creating buffer ").append(screenWidth).append(", ").append(screenHeight);
                    if (backBuffer != null) {
                        // Recycling releases the old bitmap's pixels at once rather than leaving
                        // them to the garbage collector.
                        backBuffer.mBitmap.recycle();
                        backBuffer.mBitmap = null;
                        backBuffer = null;
                    }
                    if (bufferSizeSet) {
                        backBuffer = BitmapWrapper.createEmpty(bufferWidth, bufferHeight);
                    } else {
                        backBuffer = BitmapWrapper.createEmpty(screenWidth, screenHeight);
                    }
                } else if (backBuffer == null) {
                    StringBuilder debug = new StringBuilder("Can not Creating buffer ").append(screenWidth).append(", ").append(screenHeight).append(" ==> Not USE_BACKBUFFER");
                    useBackBuffer = false;
                }
            }
        }
    }

    /**
     * Looks up Pointer_GetNumPointers and Pointer_SetCurrentPointer on the concrete subclass by
     * reflection. If either is missing or the count call throws, pointerCount falls back to 1 and
     * single touch is used. Otherwise the handler depends on the API level: below 5 single touch,
     * 5 to 7 MultiTouchHandler, 8 and above MultiTouchHandler2.
     */
    private TouchListener createTouchHandler() {
        Method pointerMethod = null;

        Exception e;

        try {
            Class currentClass;
            Method getPointerNums;

            currentClass = getClass();
            // the pointer methods are looked up on the concrete subclass
            getPointerNums = currentClass.getDeclaredMethod("Pointer_GetNumPointers");
            // setAccessible allows private declarations in the subclass to be called.
            if (!getPointerNums.isAccessible())
                getPointerNums.setAccessible(true);
            pointerMethod = currentClass.getDeclaredMethod("Pointer_SetCurrentPointer", new Class[] { Integer.TYPE });
            if (!pointerMethod.isAccessible()) {
                pointerMethod.setAccessible(true);
            }
            pointerCount = (Integer)getPointerNums.invoke(this);

        } catch (Exception exception) {
            e = exception;
            pointerCount = 1;
            StringBuilder debug = new StringBuilder("Exception get num pointer:").append(e.toString());
        }

        StringBuilder debug = new StringBuilder("Num pointer:").append(pointerCount);

        if (pointerCount != 1 && pointerMethod != null)
        {
            // SDK is the API level as a string; e.g. "7" selects MultiTouchHandler.
            int sdkApiLevel = Integer.parseInt(Build.VERSION.SDK);
            if(sdkApiLevel < 5)
                return new SingleTouchHandler(this, (byte) 0);
            else if (sdkApiLevel < 8)
                return new MultiTouchHandler(this, pointerMethod);
            else
                return new MultiTouchHandler2(this, pointerMethod);
        }
        else
            return new SingleTouchHandler(this, (byte) 0);
    }

    /**
     * The position is turned into unscaled units by dividing by the current scale and truncating;
     * e.g. x = 100 with scaleX = 2 gives offsetX = 50, which the scaled canvas draws back at 100
     * screen pixels. The size is only used when updateBuffer next builds the buffer.
     */
    public static void setViewport(int x, int y, int width, int height) {
        offsetX = (int)((x) / scaleX);
        offsetY = (int)((y) / scaleY);
        bufferWidth = width;
        bufferHeight = height;
        bufferSizeSet = true;
    }

    /**
     * Turning filtering on keeps any existing Paint; turning it off drops the Paint, so the blit
     * uses none.
     */
    public static void setFilterBitmap2(boolean filter) {
        if (filter) {
            if (paint == null) {
                paint = new Paint();
                paint.setFilterBitmap(filter);
            }
        } else {
            paint = null;
        }
    }

    public static void enableKeyForwarding(boolean enabled) {
        forwardAllKeys = true;
    }

    /**
     * Overrides the display size from now on; the buffer is rebuilt at the next updateBuffer, run
     * by the constructor and onSizeChanged.
     */
    public static void setScreenSize(int width, int height) {
        screenSizeOverride = true;
        screenWidth = width;
        screenHeight = height;
    }

    public static void resetBackKeyCode(int keyCode) {
        backKeyCode = -7;
    }

    public static void resetMenuKeyCode(int keyCode) {
        menuKeyCode = -8;
    }

    public static void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        scaleSet = true;
    }

    public final void invalidateView() {
        postInvalidate();
    }

    @Override
    public final void setButtonPressed(int source, boolean hasFocus) {
        new StringBuilder("onGameInterrupt from:").append(source).append(" and hasWindowFocus:").append(hasFocus);

        // Compares with the state last handed to the runner, not with the latest queued entry.
        if (this.hasFocus == hasFocus) {
            final StringBuilder debug = new StringBuilder("Canvas.onGameInterrupt IGNORED twice!: ").append(hasFocus);
            return;
        }

        synchronized (this.pendingFocusEvents) {
            this.pendingFocusEvents.add(new Boolean(hasFocus));
        }

        boolean licenceShown = Display2.debugInterrupt;

        if (hasFocus) {
            boolean gainingFocus = Display2.debugFocusGain;
        }

        synchronized (this.pendingFocusEvents) {
            if (!this.pendingFocusEvents.isEmpty() && (Boolean) this.pendingFocusEvents.get(0)) {
                boolean shouldHaveFocus = Display2.debugQueuedFocusGain;
            }
        }

        // regaining focus is ignored while the wrapper blocks it
        if (hasFocus && AppContext.ignoreFocusGain) {
            return;
        }

        // focus regained while the game is paused: only restore the orientation
        if (hasFocus && ClassicControls.isPaused()) {
            // Mirrors the orientation step in EventQueueRunner. No runner is started and hasFocus
            // is left unchanged, so a later gain is not dropped as a repeat.
            if (!SelectGameActivity.quitDialogShown) {
                int orientation = (GameConfig.screenOrientation.compareTo("sensorLandscape") != 0)? 1: 2;
                new StringBuilder("Rotate Function, APP_PACKAGE.SelectGameActivity.s_canRotate : ").append(SelectGameActivity.focusEnabled);
                if (SelectGameActivity.focusEnabled) {
                    ClassicControls.refreshLayout(orientation);
                }
            } else {
                SelectGameActivity.quitDialogShown = false;
            }
        }
        // otherwise the queued change is handled by the event thread
        else {
            // One runner at a time: the flag is set before starting it and cleared by the runner
            // once the queue is empty.
            if (!this.eventThreadRunning) {
                this.eventThreadRunning = true;
                new Thread(new EventQueueRunner(this)).start();
            }
            // Recorded after queuing, so the duplicate check at the top compares against this
            // value.
            this.hasFocus = hasFocus;
        }
    }

    /**
     * Called by EventQueueRunner on its own thread, not on the UI thread; the same holds for
     * onFocusGained.
     */
    public void onFocusLost() {

    }

    public void onFocusGained() {

    }

    /**
     * Gets the Android key code, or menuKeyCode or backKeyCode for those keys.
     */
    protected void onKeyDown(int keyCode) {

    }

    protected void onKeyUp(int keyCode) {

    }

    protected void onTouchDown(int x, int y) {

    }

    /**
     * Coordinates are in buffer units, already divided by the scale and shifted by the offset; a
     * release while unfocused reports -1,-1.
     */
    protected void onTouchUp(int x, int y) {

    }

    protected void onTouchMove(int x, int y) {

    }

    /**
     * Paints one frame, into the back buffer's painter or, with back-buffering off, onto the view
     * canvas.
     */
    public abstract void drawFrame(CanvasPainter g);

    @Override
    public final int getHeight() {
        return screenHeight == -1 ? super.getHeight() : screenHeight;
    }

    @Override
    public final int getWidth() {
        return screenWidth == -1 ? super.getWidth() : screenWidth;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Nothing happens when drawing is disabled, the display is stopped, or drawState is 0 with
        // no forced redraw; then neither the blit nor the controls callback runs.
        if (!(Display2.drawingDisabled || Display2.stopped || (drawState == 0 && !Display2.forceRedraw))) {
            // Without a back buffer drawState is not advanced, and every permitted call draws.
            if (!useBackBuffer) {
                drawFrame(new CanvasPainter(canvas));
            } else {
                CanvasPainter painter = backBuffer.getCanvas();
                Canvas cv = painter.canvas;
                // A forced redraw draws whatever drawState is and leaves it unchanged.
                if (Display2.forceRedraw) {
                    drawFrame(painter);
                } else if (drawState == 1) {
                    // 1 becomes 2 without drawing; the existing buffer contents are still blitted
                    // below.
                    drawState = drawState + 1;
                } else if (drawState != 0) {
                    drawFrame(painter);
                }
                // save and restore confine the scale to the blit.
                if (scaleSet) {
                    canvas.save();
                    canvas.scale(scaleX, scaleY);
                }
                if ((backBuffer != null) && (backBuffer.mBitmap != null))
                    canvas.drawBitmap(backBuffer.mBitmap,
                                      offsetX,
                                      offsetY,
                                      paint);
                if (scaleSet) {
                    canvas.restore();
                }
                painter.setClipRegion(0, 0, backBuffer.width, backBuffer.height);
            }
            boolean controlsShown = ClassicControls.controlsShown;
            if (ClassicControls.callback != null) {
                ClassicControls.callback.run();
            }
        }
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyevent) {
        // Built on the first key event: below API 5 the legacy handler, which sends back to the
        // game as backKeyCode; from 5 on the handler opens the quit dialog for back.
        if (keyHandler == null) {
            int sdkApiLevel = Integer.parseInt(Build.VERSION.SDK);
            if (sdkApiLevel < 5) {
                keyHandler = new LegacyKeyHandler(this, (byte) 0);
            } else {
                keyHandler = new KeyHandler(this, (byte) 0);
            }
        }
        return keyHandler.onKeyEvent(keyevent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {

        // Built on the first touch, which is when the subclass's pointer count is read.
        if (touchHandler == null) {
            touchHandler = createTouchHandler();
        }

        return touchHandler.onTouchEvent(motionevent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        new StringBuilder("Canvas.onWindowFocusChanged: ").append(hasFocus);
        setButtonPressed(0, hasFocus);
        return;
    }

    @Override
    public final void onSizeChanged(int w, int h) {

        // While not stopped, a size change rebuilds the shared buffer for the new display size.
        if (!Display2.stopped) {
            new StringBuilder("Canvas.onSizeChange: ").append(w).append(", ").append(h);
            updateBuffer();
            if (((GameConfig.screenOrientation.compareTo("sensorLandscape") != 0) || (w >= h)) &&
                     ((GameConfig.screenOrientation.compareTo("portrait") != 0) || (w <= h))) {
                int tmp = w;
                w = h;
                h = tmp;
            }
            new StringBuilder("Canvas.onSizeChange: ").append(h).append(", ").append(w).append(" orientation:").append(GameConfig.screenOrientation);
        }
    }
}
