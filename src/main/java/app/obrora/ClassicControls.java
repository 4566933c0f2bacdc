/*
 * Runs an on-screen keypad around a scaled game screen inside the Display2 activity. One shared
 * instance, from getInstance, holds the activity. Static fields hold the game view, the pause
 * state and the scale rate that every layout step reads. On rotation, rotateLayout swaps the
 * background images, picks a scale rate from display size, density and lookup tables, and resizes
 * the game to 240x320 times that rate. layoutControls then places the game frame and every key
 * relative to that size. pressKey and releaseKey send key presses to the game view as key events,
 * and the pause toggle and quit dialog pause or resume the game through the activity.
 */
package app.obrora;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.obrora.display.Display2;

import com.solsatra.android.GAND.GloftGC20.MenuLanguageActivity;
import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the touch listener and owns the layout and key helpers. Most entry points are static
 * and reach the activity through the shared instance, so getInstance must run before any of them.
 */
public final class ClassicControls
    implements android.view.View.OnTouchListener
{

    Display2 activity;
    public static boolean controlsShown = false;
    /**
     * Shared by the static and instance methods. rotateLayout, refreshLayout and layoutControls
     * dereference it, so setGameView must store a view before rotation or layout runs.
     */
    static Screen gameView = null;
    long lastTouchTime;
    int activeTouchIndex;
    int secondaryTouchIndex;
    /**
     * Starts at zero. When it is positive, layoutControls moves the keys up by half of it in
     * portrait and left by half of it in landscape.
     */
    float shiftOffset;
    static ClassicControls instance = null;

    public static boolean controlsVisible = true;
    private static boolean paused;
    
    /**
     * Multiplier applied to the 240x320 base game size, to the border width and to the corner-key
     * gap. Only updateScaleRate writes it, and reset leaves it unchanged.
     */
    public static float gameScaleRate = 1.0F;

    public static ToggleButton pauseToggleButton;
    
    /**
     * Fetched from the system on the first vibrate call and reused after that.
     */
    private static Vibrator vibrator = null;
    
    public ClassicControls()
    {
        lastTouchTime = 0L;
        activeTouchIndex = -1;
        secondaryTouchIndex = -1;
        shiftOffset = 0.0F;
        lastTouchPoint = new ScreenPoint();
    }

    /**
     * Drops the shared instance, game view and callback so the next getInstance builds a fresh
     * object. paused, controlsShown and gameScaleRate keep their last values.
     */
    public static void reset()
    {
        instance = null;
        gameView = null;
        callback = null;
        controlsVisible = true;
    }

    public static Screen getGameView()
    {
        return gameView;
    }

    public static boolean isPaused()
    {
        return paused;
    }

    /**
     * Enters the paused state. It hides any soft keyboard tied to the content view, plays the
     * confirm sound, puts the play image on the back toggle, sets paused and pauses the game
     * through the activity.
     */
    public static void switchToPlay()
    {
        Activity activity1 = AppContext.getActivity();
        View view = activity1.findViewById(android.R.id.content);
        ToggleButton togglebutton;
        if(view != null)
        {
            ((InputMethodManager)activity1.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The toggle is looked up through the shared instance, so this throws if getInstance has
        // not run since the last reset.
        togglebutton = (ToggleButton)instance.activity.findViewById(R.id.buttonBack);
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        togglebutton.setBackgroundDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.toggle_button_play));
        paused = true;
        instance.activity.pauseGame();
    }

    /**
     * Mirror of switchToPlay: shows the pause image, clears paused and resumes the game. It does
     * not touch the soft keyboard.
     */
    public static void switchToPause()
    {
        ToggleButton togglebutton = (ToggleButton)instance.activity.findViewById(R.id.buttonBack);
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        togglebutton.setBackgroundDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.toggle_button_pause));
        paused = false;
        instance.activity.resumeGame();
    }

    /**
     * Picks gameScaleRate for the current display. It first tries a size table for the
     * orientation. When no table row matches, it falls back to computeScaleRate, and then applies
     * per-model and exact-size overrides, so a later assignment always wins over an earlier one.
     */
    private static void updateScaleRate()
    {
        int width;
        int height;
        int orientation;
        Point point;
        Context context;
        Display display;
        float density;
        context = AppContext.getContext();
        display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // Orientation comes from the default display size before any real-size lookup: 2 means
        // landscape and 1 means portrait. The real size can change the numbers but not the
        // orientation chosen here.
        if(width > height)
            orientation = 2;
        else
            orientation = 1;

        // For one excluded model, or when the config flag is off, the plain display size is kept.
        // Otherwise getRealSize is called through reflection so the size includes system bars, and
        // any exception is ignored.
        if(GameConfig.useRealDisplaySize && !android.os.Build.MODEL.equals("SM-N915FY")) {
            point = new Point();
            try {
                Method method = Class.forName("android.view.Display")
                        .getDeclaredMethod("getRealSize", Point.class);
                if(!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(display, point);
            } catch(Exception exception) { }
            width = point.x;
            height = point.y;
        }

        (new StringBuilder("display w=")).append(width).append(" display h=").append(height);
        (new StringBuilder("Orientation=")).append(orientation);

        // The ratio is width over height in portrait, so taller screens give smaller values. Both
        // checks can run, but no value is both at least 0.75 and at most 0.5, so at most one table
        // swap happens. The swap writes a shared field in GameScreenLauncher and is never undone
        // here, so the choice sticks for later calls.
        if(orientation == 1) //PORTRAIT
        {
            if((float)width / height >= minSquareRatio) {
                GameScreenLauncher.portraitScaleTable = GameScreenLauncher.portraitTabletScaleTable;
            }
            if((float)width / height <= maxSquareRatio) {
                GameScreenLauncher.portraitScaleTable = GameScreenLauncher.portraitLongScaleTable;
            }

            // Row ii matches when both sides are at least row ii's first two values and below row
            // ii+1's. The rate is then taken from row ii's third value. Reaching the last row
            // without a match means computeScaleRate decides. Example: with rows starting 720x1280
            // and 1080x1920, a 900x1600 screen matches the first row. Screens at or beyond the
            // final row's size always fall through to the formula.
            for(int ii = 0; ii < GameScreenLauncher.portraitScaleTable.length; ii++)
            {
                if(ii == GameScreenLauncher.portraitScaleTable.length - 1) {
                    gameScaleRate = computeScaleRate(width, height);
                    break;
                }
                if(width >= GameScreenLauncher.portraitScaleTable[ii][0] && height >= GameScreenLauncher.portraitScaleTable[ii][1] && width < GameScreenLauncher.portraitScaleTable[ii + 1][0] && height < GameScreenLauncher.portraitScaleTable[ii + 1][1])   {
                    gameScaleRate = GameScreenLauncher.portraitScaleTable[ii][2];
                    break;
                }
            }

            // Model-specific overrides run after the table and the fallback, so they replace
            // whatever rate was found.
            if(Build.MODEL.equals("BNTV600")) {
                gameScaleRate = 3.0F;
            }

            density = context.getResources().getDisplayMetrics().density;
            if(Build.MODEL.equals("SM-T710") && density >= 3F) {
                gameScaleRate = 3.7F;
            }

            if(android.os.Build.MODEL.equals("ANE-LX3") && density <= 2.550000F) {
                gameScaleRate = 2.8F;
            }

            // This override keys only on exact size and density, so it applies to any model with a
            // 720x1480 screen at density 2.25.
            if(width == 720 && height == 1480 && density == 2.25F) {
                gameScaleRate = 2.4F;
            }

        } else  //LANDSCAPE
        {
            (new StringBuilder(" autorotate , isTablet(context) : ")).append(ClassicControls.isTablet2(context)).append(" , w : ").append(width).append("  , h: ").append(height);

            // In landscape only tablets swap tables. As in portrait, the swap stays in the shared
            // field.
            if(isTablet2(context)) {
                GameScreenLauncher.landscapeScaleTable = GameScreenLauncher.landscapeTabletScaleTable;
            }

            for(int ii = 0; ii < GameScreenLauncher.landscapeScaleTable.length; ii++) {
                if(ii == GameScreenLauncher.landscapeScaleTable.length - 1) {
                    gameScaleRate = computeScaleRate(width, height);
                    (new StringBuilder(" autorotate  11, gammeScreenScaleRate : ")).append(gameScaleRate);
                    break;
                }

                if(width >= GameScreenLauncher.landscapeScaleTable[ii][0] && height >= GameScreenLauncher.landscapeScaleTable[ii][1] && width < GameScreenLauncher.landscapeScaleTable[ii + 1][0] && height < GameScreenLauncher.landscapeScaleTable[ii + 1][1])	{
                    gameScaleRate = GameScreenLauncher.landscapeScaleTable[ii][2];

                    // Inside a table match, one model reports several widths at a height of 1080.
                    // Those widths are read from the default display, not the real size, and any
                    // of them forces 2.7.
                    if((display.getWidth() == 1813 || display.getWidth() == 1794 || display.getWidth() == 1782 || display.getWidth() == 1770 || display.getWidth() == 1758) && display.getHeight() == 1080 && Build.MODEL.equals("Pixel")) {
                        gameScaleRate = 2.7F;
                    }

                    (new StringBuilder(" autorotate  22, gammeScreenScaleRate : ")).append(gameScaleRate);
                    break;
                }
            }

            density = context.getResources().getDisplayMetrics().density;

            // The landscape override uses a lower density bound and a lower rate than the portrait
            // one for the same model.
            if(Build.MODEL.equals("SM-T710") && density >= 2.25F) {
                gameScaleRate = 3.4F;
            }
        }

        (new StringBuilder("gammeScreenScaleRate=")).append(gameScaleRate);
    }

    /**
     * Applies the orientation-specific backgrounds and scale first, then waits for the control
     * frame's global layout. Views only have real sizes after layout, and the positioning code
     * reads those sizes.
     */
    public static void setupLayoutListener()
    {
        rotateLayout(instance.activity.getResources().getConfiguration().orientation);
        FrameLayout framelayout = (FrameLayout)instance.activity.findViewById(R.id.frameClasscicControl);
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(framelayout));
    }

    public static QuitDialog quitDialog;

    /**
     * Builds a new quit dialog on each call, replacing the reference to any earlier one. It resets
     * the font scale and applies the saved language before inflating the layout, so the texts use
     * that language and base font size.
     */
    public static void showQuitDialog() {
        Typeface typeface;
        Configuration baseConfig = new Configuration();
        SelectGameActivity.resetFontScale(AppContext.getContext(), baseConfig);
        if (quitDialog != null) {
            quitDialog = null;
        }

        quitDialog = new QuitDialog(AppContext.getActivity());
        ImageButton buttonok = null;
        ImageButton buttoncancel = null;
        WindowManager windowmanager = (WindowManager)AppContext.getContext().getSystemService("window");
        Display display = windowmanager.getDefaultDisplay();
        quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MenuLanguageActivity.applyLanguage();

        quitDialog.setContentView(R.layout.quit_game_dialog);

        typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");

        // The bundled font is replaced for the "vi" language on releases older than Lollipop and
        // on one named model. On that model the monospace face wins because it is checked last.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
                typeface = Typeface.DEFAULT;
            }
        }

        if (Build.MODEL.contains("BNTV600")) {
            if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
                typeface = Typeface.MONOSPACE;
            }
        }

        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();


        TextView tvMess = (TextView)quitDialog.findViewById(R.id.tvMess);
        TextView tvYes = (TextView)quitDialog.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView)quitDialog.findViewById(R.id.tv_no);

        tvMess.setTypeface(typeface);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the message is 20 scaled pixels regardless of
        // the reset font scale.
        tvMess.setTextSize(2, 20f);
        tvYes.setTypeface(typeface);
        tvNo.setTypeface(typeface);


        // Each image button gets its own click listener, plus a touch listener of its own class,
        // next to the text views that label it.
        buttonok = (ImageButton)quitDialog.findViewById(R.id.ibtn_yes);
        buttonok.setOnClickListener(new DialogDismissListener());
        buttonok.setOnTouchListener(new WakeTouchListener());
        buttoncancel = (ImageButton)quitDialog.findViewById(R.id.ibtn_no);
        buttoncancel.setOnClickListener(new DialogConfirmListener());
        buttoncancel.setOnTouchListener(new WakeTouchListener2());
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The game is paused before the dialog shows, and outside taps cannot cancel it, so the
        // game resumes only through one of the two buttons' listeners.
        instance.activity.pauseGame();
        quitDialog.show();
    }

    /**
     * openScreen6, openScreen7 and openScreen8 only play the sound with the matching id.
     */
    public static void openScreen6() {
        SelectGameActivity.playSoundById(6);
    }

    public static void openScreen7() {
        SelectGameActivity.playSoundById(7);
    }

    public static void openScreen8() {
        SelectGameActivity.playSoundById(8);
    }

    /**
     * Loads the image for each of the eight keys and the mask. Each setButtonImage call also
     * records scaled image sizes in buttonBounds and queues a position listener, so this needs the
     * views to be inflated.
     */
    public static void applyButtonImages()
    {
        Context context = AppContext.getContext();
        ImageButton imagebutton = (ImageButton)instance.activity.findViewById(R.id.buttonLeft);
        ImageButton imagebutton1 = (ImageButton)instance.activity.findViewById(R.id.buttonUp);
        ImageButton imagebutton2 = (ImageButton)instance.activity.findViewById(R.id.buttonRight);
        ImageButton imagebutton3 = (ImageButton)instance.activity.findViewById(R.id.buttonDown);
        ImageButton imagebutton4 = (ImageButton)instance.activity.findViewById(R.id.button1);
        ImageButton imagebutton5 = (ImageButton)instance.activity.findViewById(R.id.button3);
        ImageButton imagebutton6 = (ImageButton)instance.activity.findViewById(R.id.button7);
        ImageButton imagebutton7 = (ImageButton)instance.activity.findViewById(R.id.button9);
        ImageButton imagebutton8 = (ImageButton)instance.activity.findViewById(R.id.imgObroRaMask);
        setButtonImage(context, imagebutton, R.drawable.classic_dpad_left_button);
        setButtonImage(context, imagebutton1, R.drawable.classic_dpad_up_button);
        setButtonImage(context, imagebutton2, R.drawable.classic_dpad_right_button);
        setButtonImage(context, imagebutton3, R.drawable.classic_dpad_down_button);
        setButtonImage(context, imagebutton4, R.drawable.classic_dpad_1_button);
        setButtonImage(context, imagebutton5, R.drawable.classic_dpad_3_button);
        setButtonImage(context, imagebutton6, R.drawable.classic_dpad_7_button);
        setButtonImage(context, imagebutton7, R.drawable.classic_dpad_9_button);
        setButtonImage(context, imagebutton8, R.drawable.classic_dpad_mask_bg_port);
    }

    /**
     * Returns the signed 2D cross product of (a minus c) and (b minus c). Its sign tells which
     * side of the line through b and c the point a lies on, and zero means a is on that line.
     */
    private static float crossProduct(ScreenPoint screenpoint, ScreenPoint screenpoint1, ScreenPoint screenpoint2)
    {
        return (screenpoint.x - screenpoint2.x) * (screenpoint1.y - screenpoint2.y) - (screenpoint1.x - screenpoint2.x) * (screenpoint.y - screenpoint2.y);
    }

    /**
     * Creates the shared instance on first use and rebinds it to the given activity on every call.
     * A new activity after a rotation therefore replaces the old one without losing the instance's
     * fields.
     */
    public static ClassicControls getInstance(Display2 activity)
    {
        if(instance == null)
            instance = new ClassicControls();
        instance.activity = activity;

        return instance;
    }

    /**
     * Clears the pressed state of eight buttons. Every argument must be non-null.
     */
    void unpressButtons(ImageButton imagebutton, ImageButton imagebutton1, ImageButton imagebutton2, ImageButton imagebutton3,
            ImageButton imagebutton4, ImageButton imagebutton5, ImageButton imagebutton6, ImageButton imagebutton7)
    {
        imagebutton.setPressed(false);
        imagebutton1.setPressed(false);
        imagebutton2.setPressed(false);
        imagebutton3.setPressed(false);
        imagebutton4.setPressed(false);
        imagebutton5.setPressed(false);
        imagebutton6.setPressed(false);
        imagebutton7.setPressed(false);
    }

    // True when the point lies on the same side of every edge of the quadrilateral
    boolean isInsideQuad(ScreenPoint point, ScreenPoint corner1, ScreenPoint corner2, ScreenPoint corner3, ScreenPoint corner4)
    {
        // A zero cross product passes both sign tests, so points on an edge count as inside. The
        // corners may run in either direction but must go around the shape in order. Example with
        // square corners (0,0),(10,0),(10,10),(0,10) and point (5,5): the first cross product is
        // (5-10)*(0-0)-(0-10)*(5-0)=50. The other three are also positive, so the point is inside.
        float side1 = crossProduct(point, corner1, corner2);
        float side2 = crossProduct(point, corner2, corner3);
        float side3 = crossProduct(point, corner3, corner4);
        float side4 = crossProduct(point, corner4, corner1);
        return (!(side1 < 0.0F) && !(side2 < 0.0F) && !(side3 < 0.0F) && !(side4 < 0.0F))
                || (!(side1 > 0.0F) && !(side2 > 0.0F) && !(side3 > 0.0F) && !(side4 > 0.0F));
    }

    // True when the point lies on the same side of every edge of the pentagon
    boolean isInsidePentagon(ScreenPoint point, ScreenPoint corner1, ScreenPoint corner2, ScreenPoint corner3, ScreenPoint corner4, ScreenPoint corner5)
    {
        // Same test as isInsideQuad with a fifth edge. It holds only for convex shapes whose
        // corners are given in order.
        float side1 = crossProduct(point, corner1, corner2);
        float side2 = crossProduct(point, corner2, corner3);
        float side3 = crossProduct(point, corner3, corner4);
        float side4 = crossProduct(point, corner4, corner5);
        float side5 = crossProduct(point, corner5, corner1);
        return (!(side1 < 0.0F) && !(side2 < 0.0F) && !(side3 < 0.0F) && !(side4 < 0.0F) && !(side5 < 0.0F))
                || (!(side1 > 0.0F) && !(side2 > 0.0F) && !(side3 > 0.0F) && !(side4 > 0.0F) && !(side5 > 0.0F));
    }

    /**
     * True only when the touch is active and its index differs from the stored one. An inactive
     * touch never counts as a change.
     */
    boolean isIndexChanged(boolean active, int index, int previousIndex)
    {
        return active && index != previousIndex;
    }

    // Releases every other key, then presses the given one
    void pressKey(int keyCode)
    {
        // Nothing is sent while no game view is attached.
        if(gameView != null)
        {
            // Action 1 is KeyEvent.ACTION_UP and 0 is ACTION_DOWN. Up events go out for the eight
            // listed codes except the pressed one, so a new direction cancels the others before it
            // takes effect. Code 53 is not in the list, so pressing it still releases all eight.
            if(keyCode != 49) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 49));
            }
            if(keyCode != 50) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 50));
            }
            if(keyCode != 51) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 51));
            }
            if(keyCode != 52) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 52));
            }
            if(keyCode != 54) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 54));
            }
            if(keyCode != 55) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 55));
            }
            if(keyCode != 56) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 56));
            }
            if(keyCode != 57) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 57));
            }
            ((Screen)gameView).onKeyEvent(new KeyEvent(0, keyCode));
        }
    }

    // Releases the key belonging to the given button index
    void releaseKey(int buttonIndex)
    {
        // Index mapping: 0→52, 1→49, 2→50, 3→51, 4→54, 5→55, 6→56, 7→57. This matches the order
        // setButtonImage assigns: left, 1, up, 3, right, 7, down, 9. Index 8 (the mask) and any
        // other value send nothing.
        if(gameView != null)
        {
            if(buttonIndex == 0) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 52));
            }
            if(buttonIndex == 1) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 49));
            }
            if(buttonIndex == 2) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 50));
            }
            if(buttonIndex == 3) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 51));
            }
            if(buttonIndex == 4) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 54));
            }
            if(buttonIndex == 5) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 55));
            }
            if(buttonIndex == 6) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 56));
            }
            if(buttonIndex == 7) {
                ((Screen)gameView).onKeyEvent(new KeyEvent(1, 57));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Only ACTION_DOWN (0) notifies AppContext. Returning false leaves the event unconsumed,
        // so the view's own click and press handling still runs.
        switch(motionevent.getAction())
        {
            case 0:
                AppContext.onTouchDown();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * One row per key in setButtonImage's index order, with the mask at 8. setButtonImage writes
     * columns 2 and 3 as the scaled image width and height.
     */
    static int buttonBounds[][] = new int[9][4];
    static int buttonBoundsCopy[][] = new int[9][4];
    static float softKeyOffset = 0.0F;


    static ScreenPoint scratchPoint = new ScreenPoint();
    ScreenPoint lastTouchPoint;
    /**
     * Raw lists created once in the static block below. Every setButtonImage call clears all
     * eight, so after applyButtonImages they are empty until something refills them.
     */
    static List touchSlotA;
    static List touchSlotB;
    static List touchSlotC;
    static List touchSlotD;
    static List touchSlotE;
    static List touchSlotF;
    static List touchSlotG;
    static List touchSlotH;

    /**
     * In portrait, a width/height ratio of at least 0.75 selects the tall profiles, and a ratio of
     * at most 0.5 selects the phone profiles. Ratios in between keep whatever table
     * portraitScaleTable already held. 720x1280 gives 0.5625 and changes nothing, while 1080x2340
     * gives about 0.46 and picks the phone table.
     */
    private static float minSquareRatio = 0.750000F;
    private static float maxSquareRatio = 0.500000F;

    /**
     * Loads the drawable, maps the resource to a buttonBounds row, and stores the image size as
     * scaled by the button's image matrix. It then clears the touch lists and registers a
     * ButtonPositionListener for the button's next layout. A null button or drawable returns
     * before anything is written.
     */
    private static void setButtonImage(Context context, ImageButton imagebutton, int resId)
    {
        float scaleX;
        float scaleY;
        int buttonIndex;
        Drawable drawable;

        // Get the image from the id
        if(Build.VERSION.SDK_INT >= 21)
        	drawable = context.getResources().getDrawable(resId, null);
        else
        	drawable = context.getResources().getDrawable(resId);

        // Cannot do anything if there is no button or image
        if(imagebutton == null || drawable == null)
        {
            return;
        }

        // An unknown resource falls to row 0, which it shares with the left key.
        switch(resId)
        {
            case R.drawable.classic_dpad_1_button:
                buttonIndex = 1;
                break;

            case R.drawable.classic_dpad_3_button:
                buttonIndex = 3;
                break;

            case R.drawable.classic_dpad_7_button:
                buttonIndex = 5;
                break;

            case R.drawable.classic_dpad_9_button:
                buttonIndex = 7;
                break;

            case R.drawable.classic_dpad_down_button:
                buttonIndex = 6;
                break;

            case R.drawable.classic_dpad_left_button:
                buttonIndex = 0;
                break;

            case R.drawable.classic_dpad_mask_bg_port:
                buttonIndex = 8;
                break;

            case R.drawable.classic_dpad_right_button:
                buttonIndex = 4;
                break;

            case R.drawable.classic_dpad_up_button:
                buttonIndex = 2;
                break;
            default:
                buttonIndex = 0;
                break;
        }

        // Entries 0 and 4 of the 3x3 image matrix are its x and y scale. Example: a 60x40 image
        // shown at scale 1.5 stores 90 and 60.
        float matrixValues[] = new float[9];
        imagebutton.getImageMatrix().getValues(matrixValues);
        scaleX = matrixValues[0];
        scaleY = matrixValues[4];
        Drawable drawable1 = null;

        if(Build.VERSION.SDK_INT >= 21)
            drawable1 = context.getResources().getDrawable(resId, null);
        else
            drawable1 = context.getResources().getDrawable(resId);

        buttonBounds[buttonIndex][2] = Math.round((float)drawable1.getIntrinsicWidth() * scaleX);
        buttonBounds[buttonIndex][3] = Math.round((float)drawable1.getIntrinsicHeight() * scaleY);

        touchSlotA.clear();
        touchSlotB.clear();
        touchSlotC.clear();
        touchSlotD.clear();
        touchSlotE.clear();
        touchSlotF.clear();
        touchSlotG.clear();
        touchSlotH.clear();
        imagebutton.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonPositionListener(imagebutton, buttonIndex));
    }

    /**
     * Stored as given by setCallback and cleared by reset.
     */
    public static Runnable callback = null;
    
    static 
    {
        touchSlotA = new ArrayList();
        touchSlotB = new ArrayList();
        touchSlotC = new ArrayList();
        touchSlotD = new ArrayList();
        touchSlotE = new ArrayList();
        touchSlotF = new ArrayList();
        touchSlotG = new ArrayList();
        touchSlotH = new ArrayList();
    }

    public static void setCallback(Runnable runnable)
    {
        callback = runnable;
    }

    /**
     * Fallback rate for sizes the tables do not cover. It starts at 2.0 and branches on the tablet
     * check. Phones use the system display density and exact sizes. Tablets use only size, with
     * width set to the longer side. A few exact sizes override both branches at the end.
     */
    private static float computeScaleRate(int width, int height)
    {
        float scale;
        Context context;
        float density;
        scale = 2.0F;
        context = AppContext.getContext();
        density = Resources.getSystem().getDisplayMetrics().density;
        (new StringBuilder(" autorotate , density : ")).append(density).append(" , w : ").append(width).append("  , h: ").append(height);

        // Phone density bands: below 2, 2 up to 3, 3 up to 4, and 4 or more. Example: 1080x2340 at
        // density 2.625 misses every listed size in its band and gets 1.8. The final check for
        // 1080x2340 then raises it to 3.5.
        if(!isTablet2(context))//not tablet
        {
            if(density < 2F)
                if(width == 1480 && height == 720) {
                    scale = 1.8F;
                } else if(width == 720 && height == 1440) {
                    scale = 2.0F;
                } else {
                    scale = 1.2F;
                }
            else if(density >= 2.0F && density < 3F) {
                if(width == 1080 && height == 2220) {
                    scale = 3.0F;
                } else if(width == 2220 && height == 1080) {
                    scale = 3.56F;
                } else if(width == 1080 && (height >= 2150 && height <= 2240)) {
                    scale = 3.0F;
                } else {
                    scale = 1.8F;
                }
            } else if(density >= 3.0F && density < 4F) {
                if(width == 1440 && (height >= 2560 && height <= 2960)) {
                    scale = 4.0F;
                } else if(width == 2960 && height == 1440) {
                    scale = 3.56F;
                } else if(width == 1080 && height == 2220) {
                    scale = 3.7F;
                } else if(width == 3040 && height == 1440) {
                    scale = 3.5F;
                }else {
                    scale = 2.8F;
                }

            } else if(density >= 4F && width == 1440 && height == 2960) {
                scale = 4.6F;
            } else {
                scale = 3.56F;
            }
            (new StringBuilder("NOT TABLET scale= ")).append(scale);
        }
        else
        {
            int temp;

            // Sides are swapped so width is the longer side. The final exact-size checks therefore
            // see landscape values on tablets: a 1080x2340 tablet ends at 4.0, not 3.5.
            if(width < height) {
                temp = width;
                width = height;
                height = temp;
            }

            // Example: 1280x800 is not below 1024 and its height is over 600. It lies in
            // 1024..1920 but matches no listed pair, so it keeps the 2.0 default. Widths of 2048
            // or more get 4.0.
            if(width < 1024 || (width >= 1024 && height <= 600)) {
                scale = 1.4F;

            } else if(width >= 1024 && width <= 1920) {
                if(width == 1824 && height == 1200) {
                    scale = 2.9F;
                } else if(width == 1920 && height == 1200) {
                    scale = 2.9F;
                } else if(width == 1920 && height == 1104) {
                    scale = 2.8F;
                }else if(width == 1024 && (height <= 768 && height >= 720)) {
                    if(width == 1024 && height == 768) {
                        scale = 1.7F;
                    }else {
                        scale = 1.8F;
                    }
                }else if(width == 1848 && height == 1200) {
                    scale = 2.8F;
                }
            } else if(width > 1920 && width < 2048){
                scale = 3.0F;
            } else {
                scale = 4.0F;
            }

            (new StringBuilder("TABLET scale= ")).append(scale);
        }

        // These checks run for both branches and replace the rate for four exact sizes. For
        // example, a 2560x1440 phone becomes 3.5 whatever its density.
        if(width == 1080 && height == 2340) {
            scale = 3.5F;
        }

        if(width == 2340 && height == 1080) {
            scale = 4.0F;
        }

        if(width == 2880 && height == 1440) {
            scale = 3.5F;
        }

        if(width == 2560 && height == 1440) {
            scale = 3.5F;
        }

        (new StringBuilder("NOT NOT TABLET scale= ")).append(scale);

        return scale;
    }

    /**
     * Always returns true once the vibrate call returns. The duration is in milliseconds, as
     * Vibrator.vibrate takes it.
     */
    public static boolean vibrate(int duration)
    {
        if (vibrator == null) {
            vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
        return true;
    }

    /**
     * Shows the portrait or landscape control background, game-area background and mask, and makes
     * the mask visible. It then recomputes the scale and resizes the game. Any orientation value
     * other than portrait uses the landscape images.
     */
    public static void rotateLayout(int orientation)
    {
        Bitmap bmp;

        (new StringBuilder("Rotate Function, orientation : ")).append(orientation);

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout frameLayout = (FrameLayout)instance.activity.findViewById(R.id.frameClasscicControl);
            ImageView bgView = (ImageView)instance.activity.findViewById(R.id.imgObroRaBG);

            bmp = BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_control_bg_port);

            frameLayout.setBackgroundResource(R.drawable.classic_dpad_layout_bg_port);
            bgView.setImageBitmap(bmp);

            ImageButton maskButton = (ImageButton)instance.activity.findViewById(R.id.imgObroRaMask);
            maskButton.setVisibility(View.VISIBLE);
            maskButton.setImageBitmap(BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_mask_bg_port));
        } else {
            FrameLayout frameLayout = (FrameLayout)instance.activity.findViewById(R.id.frameClasscicControl);
            ImageView bgView = (ImageView)instance.activity.findViewById(R.id.imgObroRaBG);

            bmp = BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_control_bg_land);

            frameLayout.setBackgroundResource(R.drawable.classic_dpad_layout_bg_land);
            bgView.setImageBitmap(bmp);

            ImageButton maskButton = (ImageButton)instance.activity.findViewById(R.id.imgObroRaMask);
            maskButton.setVisibility(View.VISIBLE);
            maskButton.setImageBitmap(BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_mask_bg_land));
        }

        // The scale must be recomputed before the game size is set from it. The size is the
        // 240x320 base times the rate, truncated to int, so 3.0 gives 720x960. Requires gameView
        // to be set and currentGame to index into gameList.
        updateScaleRate();
        ((ScaleParams)GameScreenLauncher.gameList.get(GameScreenLauncher.currentGame)).setTo((int)(240F * gameScaleRate), (int)(320F * gameScaleRate), true);
        // The scaled params are applied to the launcher first and then given to the game view as
        // its offset, so both see the same truncated size.
        GameScreenLauncher.applyGameScale((ScaleParams)GameScreenLauncher.gameList.get(GameScreenLauncher.currentGame));
        gameView.setOffset((int)(gameScaleRate * 240F), (int)(gameScaleRate * 320F));

    }

    /**
     * Recomputes the scale and resizes the game like the tail of rotateLayout, without changing
     * any background image. The orientation argument is not read.
     */
    public static void refreshLayout(int orientation)
    {
        updateScaleRate();
        ((ScaleParams)GameScreenLauncher.gameList.get(GameScreenLauncher.currentGame)).setTo((int)(240F * gameScaleRate), (int)(320F * gameScaleRate), true);
        GameScreenLauncher.applyGameScale((ScaleParams)GameScreenLauncher.gameList.get(GameScreenLauncher.currentGame));
        gameView.setOffset((int)(gameScaleRate * 240F), (int)(gameScaleRate * 320F));
    }

    /**
     * SCREENLAYOUT_SIZE_XLARGE has the value 4, so both large and extra-large size classes count
     * as tablets. Normal and small screens do not.
     */
    private static boolean isTablet2(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * resumeGameView and pauseGameView forward to the activity through the shared instance and
     * change neither the paused flag nor the toggle image.
     */
    public static void resumeGameView()
    {
        instance.activity.resumeGame();
    }

    public static void pauseGameView()
    {
        instance.activity.pauseGame();
    }

    /**
     * Places the game frame, its border image, the soft keys, the d-pad, the corner keys and the
     * select keys in absolute coordinates. It reads sizes from views that have already been laid
     * out, so it belongs after a global layout pass. Portrait stacks the game above the controls.
     * Landscape spreads the controls on both sides of a centered game.
     */
    public final void layoutControls()
    {
        int displayWidth
                , displayHeight
                , height;

        boolean portrait;

        Display display;
        WindowManager windowmanager;

        windowmanager = (WindowManager)AppContext.getContext().getSystemService("window");
        display = windowmanager.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        (new StringBuilder("displayWidth Before:")).append(displayWidth);
        (new StringBuilder("displayHeight Before:")).append(displayHeight);
        if(GameConfig.useRealDisplaySize && !android.os.Build.MODEL.equals("SM-N915FY")) {
            Point point = new Point();
            try {
                Method method = Class.forName("android.view.Display")
                        .getDeclaredMethod("getRealSize", Point.class);
                if(!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(display, point);
            } catch(Exception exception) { }

            if(android.os.Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 27 && Build.MODEL.indexOf("SM-G95") < 0) {
                if(displayHeight < point.y) {
                    height = point.y;
                }else if(displayWidth < point.x) {
                    displayWidth = point.x;
                }
            }
            displayWidth = point.x;
            displayHeight = point.y;

            (new StringBuilder("displayWidth After:")).append(displayWidth);
            (new StringBuilder("displayHeightAfter:")).append(displayHeight);
        }

        // A square display counts as portrait.
        portrait = displayWidth <= displayHeight;
        ImageButton leftSoftKey = (ImageButton)activity.findViewById(R.id.buttonLeftSoftKey);
        ImageButton rightSoftKey = (ImageButton)activity.findViewById(R.id.buttonRightSoftKey);
        ToggleButton backButton = (ToggleButton)activity.findViewById(R.id.buttonBack);
        leftSoftKey.getWidth();
        int leftSoftHeight = leftSoftKey.getHeight();
        int backButtonWid = backButton.getWidth();
        backButton.getHeight();

        Typeface typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/Sansation_Regular.ttf");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
                typeface = Typeface.DEFAULT;
            }
        }

        if (Build.MODEL.contains("BNTV600")) {
            if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
                typeface = Typeface.MONOSPACE;
            }
        }

        // The game view's current size is multiplied by the scale rate. With a 240x320 view at
        // rate 3.0 this gives 720x960.
        int gameWidth = (int)((float)gameView.getWidth() * gameScaleRate);
        int gameHeight = (int)((float)gameView.getHeight() * gameScaleRate);

        // At rate 3.0 the border is 21, so the background is 720+84=804 wide. A left shift by 2
        // multiplies by 4 and a shift by 1 multiplies by 2.
        int borderWidth = (int)(7F * gameScaleRate);
        int width = gameWidth + (borderWidth << 2);

        if(portrait) {
            height = gameHeight + leftSoftHeight + (borderWidth << 2);
        } else {
            height = displayHeight - (borderWidth << 1);
        }

        if(displayWidth == 1920 && displayHeight == 1080) {
            height += (borderWidth/2);
        }

        new StringBuilder("gameScreen WxH:").append(gameWidth).append(" X ").append(gameHeight);
        new StringBuilder("gammeScreenScaleRate WxH:").append(gameScaleRate);

        /////////////////////////////////////////////////////////////////////////////////
        // Background Image
        /////////////////////////////////////////////////////////////////////////////////
        ImageView bgImageView = (ImageView)activity.findViewById(R.id.imgObroRaBG);
        int bgImageWidth = bgImageView.getWidth();
        int bgImageHeight = bgImageView.getHeight();
        new StringBuilder("imgObroRaBG WxH:").append(bgImageWidth).append(" X ").append(bgImageHeight);

        // A third of the vertical space left after the game block and the control background. It
        // is used as the top gap in portrait and again as the gap below the game.
        int layoutOffsetY = (displayHeight - (height + bgImageHeight))/3;
        new StringBuilder("distanceHeight:").append(layoutOffsetY);

        /////////////////////////////////////////////////////////////////////////////////
        // Keys
        /////////////////////////////////////////////////////////////////////////////////
        ImageView directionBgImageView = (ImageView)activity.findViewById(R.id.imgClassicDirectionBG);
        int directionKeyWidth = directionBgImageView.getWidth();
        int directionKeyHeight = directionBgImageView.getHeight();
        new StringBuilder("imgDirectionKeyBG WxH:").append(directionKeyWidth).append(" X ").append(directionKeyHeight);

        ImageView selectKeyImageView = (ImageView)activity.findViewById(R.id.imgSelectionBG);
        int selectKeyWidth = directionKeyWidth;
        int selectKeyWeight = directionKeyHeight;
        new StringBuilder("imgSelectKeyBG WxH:").append(selectKeyWidth).append(" X ").append(selectKeyWeight);
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        int offsetY;
        if(portrait) {
            offsetY = layoutOffsetY;
        } else {
            offsetY = borderWidth;
        }

        ImageView gameBackgroundImageView = (ImageView)activity.findViewById(R.id.imgClassicGameBG);
        // This uses the background's width from before the new width is applied, so it centers the
        // old size. It is applied only for three named model families.
        int layoutOffsetX = (displayWidth - gameBackgroundImageView.getWidth()) / 2;
        gameBackgroundImageView.getLayoutParams().width = width;
        if(portrait) {
            gameBackgroundImageView.getLayoutParams().height = (height - leftSoftHeight);
        } else {
            gameBackgroundImageView.getLayoutParams().height = gameHeight + (borderWidth<<2);
        }
        gameBackgroundImageView.requestLayout();

        if (android.os.Build.MODEL.contains("ANE-LX") ||
                android.os.Build.MODEL.contains("CLT-L29") ||
                android.os.Build.MODEL.contains("EML-L29"))
        {
            gameBackgroundImageView.setX(layoutOffsetX);
        }

        gameBackgroundImageView.setY(offsetY);

        new StringBuilder("imgClassicGameBG WxH:").append(width).append(" X ").append(height).append(" X ").append(gameBackgroundImageView.getLayoutParams().height);

        ImageButton directionUpImageButton = (ImageButton)activity.findViewById(R.id.buttonUp);
        ImageButton directionDownImageButton = (ImageButton)activity.findViewById(R.id.buttonDown);
        ImageButton directionLeftImageButton = (ImageButton)activity.findViewById(R.id.buttonLeft);
        ImageButton directionRightImageButton = (ImageButton)activity.findViewById(R.id.buttonRight);
        int buttonSize = directionUpImageButton.getWidth();
        int buttonRaise = directionUpImageButton.getHeight();

        int controlsY;
        if(portrait) {
            // In portrait the controls begin below the game block plus one more gap. In landscape
            // the control background is centered vertically.
            controlsY = offsetY + height + layoutOffsetY;
        } else {
            controlsY = displayHeight/2 - bgImageHeight/2;
        }

        if(shiftOffset > 0.0F && portrait) {
            bgImageView.setY((int)((float)controlsY - shiftOffset/2));
        } else {
            bgImageView.setY(controlsY);
        }

        ImageButton maskImageButton = (ImageButton)activity.findViewById(R.id.imgObroRaMask);
        maskImageButton.setY(controlsY);

        int directionInset = (bgImageHeight - directionKeyHeight)/2;
        int controlsSpan;
        if(portrait) {
            // controlsSpan is the horizontal distance that separates the d-pad from the select
            // keys. In landscape it grows with the game width so the two groups sit on either side
            // of the game.
            controlsSpan = (buttonRaise * 5 + displayWidth) / 3 + bgImageHeight / 2;
        } else {
            controlsSpan = (width + ((buttonRaise << 1) + displayWidth)) / 2 + bgImageHeight / 2;
        }

        // Two named models get a control background and mask 130 pixels wider than the display in
        // landscape. Everything else uses exactly the display width.
        if(android.os.Build.MODEL.equals("Nexus 9") && !portrait) {
            bgImageView.getLayoutParams().width = displayWidth + 130;
        } else {
            if(android.os.Build.MODEL.equals("SM-T710") && !portrait) {
                bgImageView.getLayoutParams().width = displayWidth + 130;
            } else {
                bgImageView.getLayoutParams().width = displayWidth;
            }
        }
        bgImageView.requestLayout();

        if(android.os.Build.MODEL.equals("Nexus 9") && !portrait) {
            maskImageButton.getLayoutParams().width = displayWidth + 130;
        } else {
            if(android.os.Build.MODEL.equals("SM-T710") && !portrait) {
                maskImageButton.getLayoutParams().width = displayWidth + 130;
            } else {
                maskImageButton.getLayoutParams().width = displayWidth;
            }
        }
        maskImageButton.requestLayout();

        new StringBuilder("Name ").append(android.os.Build.MODEL);
        // The d-pad background is inset from the left end of the span. selectionX mirrors it from
        // the right end, so both groups sit symmetrically about the screen center.
        layoutOffsetX = (displayWidth - controlsSpan) / 2 + directionInset;
        layoutOffsetY = controlsY + directionInset;
        directionBgImageView.setX(layoutOffsetX);
        directionBgImageView.setY(layoutOffsetY);
        int selectionX = (displayWidth + controlsSpan) / 2 - directionInset - directionKeyWidth;

        int centerSoftY;
        if(portrait)
        {
            int centerSoftX = displayWidth / 2 - backButtonWid / 2;
            int leftControlX = centerSoftX - leftSoftKey.getWidth();
            int rightControlX = backButton.getWidth() + centerSoftX;
            // Soft keys sit three borders below the bottom of the game area, with the back toggle
            // centered and the left and right keys on either side of it.
            centerSoftY = (offsetY + gameHeight) + (borderWidth<< 1) + borderWidth;

            leftSoftKey.setX(leftControlX);
            leftSoftKey.setY(centerSoftY);
            rightSoftKey.setX(rightControlX);
            rightSoftKey.setY(centerSoftY);
            backButton.setY(centerSoftY);
            backButton.setX(centerSoftX);
        } else {
            int centerSoftX = displayWidth / 2 - backButtonWid / 2;
            int leftControlX = centerSoftX - leftSoftKey.getWidth();
            int rightControlX = backButton.getWidth() + centerSoftX;
            // In landscape the soft-key row is pinned near the bottom edge. Later code may move it
            // up.
            centerSoftY = displayHeight - leftSoftHeight + borderWidth;

            if(shiftOffset > 0.0F) {
                leftControlX = (int)((float)leftControlX - shiftOffset/2.0F);
                rightControlX = (int)((float)rightControlX - shiftOffset/2.0F);
                centerSoftX = (int)((float)centerSoftX - shiftOffset/2.0F);
            }

            leftSoftKey.setX(leftControlX);
            leftSoftKey.setY(centerSoftY);
            rightSoftKey.setX(rightControlX);
            rightSoftKey.setY(centerSoftY);
            backButton.setY(centerSoftY);
            backButton.setX(centerSoftX);
        }

        int directionCenterX = layoutOffsetX + directionKeyWidth / 2;
        int directionCenterY = layoutOffsetY + directionKeyHeight / 2;
        // The up and down keys share one x. Left and right share one y. Up sits buttonRaise above
        // the d-pad center and down starts at the center, so the pair spans two heights around it.
        int upX = directionCenterX - buttonSize / 2;
        int upY = directionCenterY - buttonRaise;
        int leftX = directionCenterX - buttonRaise;
        int leftY = directionCenterY - buttonSize / 2;

        // One named model gets a 15-pixel left shift of the d-pad keys.
        if(android.os.Build.MODEL.equals("LG-F300S")) {
            leftX -= 15;
            upX -= 15;
            directionCenterX -= 15;
        }

        int shiftedUpY = upY;
        int downY = directionCenterY;
        if(shiftOffset > 0) {
            if(portrait) {
                shiftedUpY = (int)((float)upY - shiftOffset/2);
                leftY = (int)((float)leftY - shiftOffset/2);
                downY = (int)((float)directionCenterY - shiftOffset/2);
            } else {
                upX = (int)((float)upX - shiftOffset/2);
                leftX = (int)((float)leftX - shiftOffset/2);
                directionCenterX = (int)((float)directionCenterX - shiftOffset/2);
            }
        }

        directionUpImageButton.setX(upX);
        directionUpImageButton.setY(shiftedUpY);
        directionDownImageButton.setX(upX);
        directionDownImageButton.setY(downY);
        directionLeftImageButton.setX(leftX);
        directionLeftImageButton.setY(leftY);
        directionRightImageButton.setX(directionCenterX);
        directionRightImageButton.setY(leftY);

        ImageButton button1ImageButton = (ImageButton)activity.findViewById(R.id.button1);
        ImageButton button3ImageButton = (ImageButton)activity.findViewById(R.id.button3);
        ImageButton button7ImageButton = (ImageButton)activity.findViewById(R.id.button7);
        ImageButton button9ImageButton = (ImageButton)activity.findViewById(R.id.button9);
        int b1Width = button1ImageButton.getWidth();
        int b1Height = button1ImageButton.getHeight();

        // Keys 1, 3, 7 and 9 sit on the diagonals outside the d-pad cross, each pushed a further 2
        // times the scale rate away. At rate 3.0 that is 6 pixels.
        int cornerLeftX = upX - b1Width;
        int cornerTopY = leftY - b1Height;
        int cornerRightX = upX + buttonSize;
        int cornerBottomY = leftY + buttonSize;
        softKeyOffset = 2F * gameScaleRate;

        button1ImageButton.setX(cornerLeftX - softKeyOffset);
        button1ImageButton.setY(cornerTopY - softKeyOffset);
        button3ImageButton.setX(cornerRightX + softKeyOffset);
        button3ImageButton.setY(cornerTopY - softKeyOffset);
        button7ImageButton.setX(cornerLeftX - softKeyOffset);
        button7ImageButton.setY(cornerBottomY + softKeyOffset);
        button9ImageButton.setX(cornerRightX + softKeyOffset);
        button9ImageButton.setY(cornerBottomY + softKeyOffset);

        // select key layout setting
        ImageButton buttonStarImageButton = (ImageButton)activity.findViewById(R.id.buttonStar);
        ImageButton buttonHashtagImageButton = (ImageButton)activity.findViewById(R.id.buttonHashtag);
        ImageButton buttonDImageButton = (ImageButton)activity.findViewById(R.id.buttonD);
        ImageButton buttonCImageButton = (ImageButton)activity.findViewById(R.id.buttonC);

        int starWidth = buttonStarImageButton.getWidth();
        int starHeight = buttonStarImageButton.getHeight();
        int selectionKeyCenterX = selectionX + directionKeyWidth / 2;

        // Star is centered on top and C at the bottom of the same column. Hashtag is on the left
        // and D on the right of one row at the d-pad center height. Star starts from upY before
        // any shift.
        int buttonStarX = selectionKeyCenterX - starWidth / 2;
        int buttonStarY = upY;

        int buttonDX = selectionKeyCenterX + buttonRaise - starWidth;
        int buttonHashtagX = selectionKeyCenterX - buttonRaise;
        int buttonHashtagY = directionCenterY - starHeight / 2;
        int buttonCY = directionCenterY + buttonRaise - starHeight;

        if (shiftOffset > 0)
        {
            if (portrait)
            {
                buttonStarY = (int)(buttonStarY - shiftOffset / 2);
                buttonHashtagY = (int)(buttonHashtagY - shiftOffset / 2);
                buttonCY = (int)(buttonCY - shiftOffset / 2);
            }
            else
            {
                buttonStarX = (int)(buttonStarX - shiftOffset / 2);
                buttonHashtagX = (int)(buttonHashtagX - shiftOffset / 2);
                buttonDX = (int)(buttonDX - shiftOffset / 2);
            }
        }

        // The select background is sized to cover all four keys, from hashtag's left edge to D's
        // right edge and from star's top to C's bottom.
        selectKeyImageView.getLayoutParams().width = buttonDX - buttonHashtagX + buttonCImageButton.getWidth();
        selectKeyImageView.getLayoutParams().height = buttonCY - buttonStarY + buttonCImageButton.getHeight();
        buttonStarImageButton.setX(buttonStarX);
        buttonStarImageButton.setY(buttonStarY);
        buttonCImageButton.setX(buttonStarX);
        buttonCImageButton.setY(buttonCY);
        buttonHashtagImageButton.setX(buttonHashtagX);
        buttonHashtagImageButton.setY(buttonHashtagY);
        buttonDImageButton.setX(buttonDX);
        buttonDImageButton.setY(buttonHashtagY);

        int selectBackgroundY = buttonHashtagY - selectKeyImageView.getHeight() / 2 + buttonDImageButton.getHeight() / 2;
        selectKeyImageView.setX(buttonHashtagX);
        selectKeyImageView.setY(selectBackgroundY);

        // The game frame is centered horizontally and placed two borders below the top of its
        // background.
        int gameScreenX = (displayWidth - gameWidth) / 2;
        int gameScreenY = offsetY + (borderWidth<< 1);


        // In landscape, if the soft-key row lies below the background's height, the background and
        // game are centered in the space above that row. If the row would spill past the screen
        // bottom and the background ends above it, the row moves up to the background's bottom
        // edge.
        if (portrait == false) {
            if (centerSoftY > gameBackgroundImageView.getLayoutParams().height) {
                offsetY = (centerSoftY - gameBackgroundImageView.getLayoutParams().height) / 2;
                gameScreenY = offsetY + (borderWidth << 1);
                gameBackgroundImageView.setY(offsetY);
            }
            if ((displayHeight - centerSoftY) < leftSoftKey.getHeight()) {
                int yPoint = gameBackgroundImageView.getLayoutParams().height + offsetY;
                if (yPoint < centerSoftY) {
                    leftSoftKey.setY(yPoint);
                    rightSoftKey.setY(yPoint);
                    backButton.setY(yPoint);
                }
            }
            if (shiftOffset > 0) {
                gameScreenX = (int) ((float) gameScreenX - shiftOffset / 2);
            }
        }

        // The frame takes the scaled game size exactly. requestLayout applies the new size, and
        // setX and setY only move the view.
        FrameLayout frameLayout = (FrameLayout)activity.findViewById(R.id.frameClassicGameScreen);
        frameLayout.getLayoutParams().width = gameWidth;
        frameLayout.getLayoutParams().height = gameHeight;
        frameLayout.requestLayout();
        frameLayout.setX(gameScreenX);
        frameLayout.setY(gameScreenY);
    }

    /**
     * A null argument keeps the current view and schedules nothing. A non-null view is stored at
     * once, and ClassicLayoutSetup runs on the UI thread. When a view was already set, the options
     * menu is closed through the context, which must be a Display2.
     */
    public final void setGameView(Screen baseview)
    {
        Screen baseview1 = gameView;
        if(baseview != null)
        {
            gameView = baseview;
            activity.runOnUiThread(new ClassicLayoutSetup(this));
        }
        if(baseview1 != null)
        {
            ((Display2) (AppContext.getContext())).closeOptionsMenu();
        }
    }

    static
    {
        String keyNames[] = new String[4];
        keyNames[0] = "star";
        keyNames[1] = "star";
        keyNames[2] = "hashtag";
        keyNames[3] = "hashtag";
    }
}
