/*
 * Posted as a Runnable, this code puts the game view held in ClassicControls.gameView on screen.
 * It first detaches that view from any current parent. If ClassicControls.controlsVisible is set,
 * it builds the dpad content view, applies a cutout offset, wires a listener to each control and
 * posts PauseButtonSetup; otherwise it only swaps the view inside the existing frame. Both
 * branches record the view as the activity's activeGameView, and the static flag decides which
 * branch a given run takes.
 */
package app.obrora;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameScreenLauncher;

/**
 * The first run, while controls are flagged visible, swaps the activity to the dpad layout, moves
 * the game view into it and wires every control; a later run puts the new game view in the frame.
 */
final class ClassicLayoutSetup implements Runnable {
   /**
    * The ClassicControls whose activity receives the layout; it also serves as the back toggle's
    * touch listener, holds shiftOffset, and is reached by PauseButtonSetup through this field.
    */
   final ClassicControls owner;

   ClassicLayoutSetup(ClassicControls owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // A View can have only one parent, so the game view must leave its old container before
      // either addView below; otherwise addView throws IllegalStateException.
      if ((ViewGroup)ClassicControls.gameView.getView().getParent() != null && ((ViewGroup)ClassicControls.gameView.getView().getParent()).indexOfChild(ClassicControls.gameView.getView()) >= 0) {
         ((ViewGroup)ClassicControls.gameView.getView().getParent()).removeView(ClassicControls.gameView.getView());
      }

      if (ClassicControls.controlsVisible) {
         // The flag is cleared before any work, so a second queued run only swaps the view (below).
         ClassicControls.controlsVisible = false;
         // setContentView replaces the whole hierarchy, so every findViewById after this line
         // looks up views from the dpad layout.
         this.owner.activity.setContentView(com.solsatra.android.GAND.GloftGC20.R.layout.classic_control_dpad);
         // layoutInDisplayCutoutMode exists only from API 28, so the cutout handling is limited to
         // those releases.
         if (Build.VERSION.SDK_INT >= 28) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getRealSize(size);

            // Screen space not covered by the reported metrics is treated as a display cutout
            int newWidth = size.x - width - GameScreenLauncher.getNavigationBarHeight();
            int newHeight = size.y - height - GameScreenLauncher.getNavigationBarHeight();

            new StringBuilder("size.x:").append(size.x).append(" size.y:").append(size.y).append(" width:").append(width).append(" height:").append(height).append(" notch_w:").append(newWidth).append(" notch_h:").append(newHeight);
            // Example: real height 2400, reported height 2200, navigation bar 130 gives newHeight
            // 70, which passes the 50-pixel threshold; real width 1080, reported 1080 gives
            // newWidth -130.
            if (newHeight > 50 || newWidth > 50) {
                // The height gap takes priority whenever it is positive; the width gap is used
                // only when the height gap is zero or negative, and shiftOffset is left unchanged
                // otherwise.
                if(newHeight > 0) this.owner.shiftOffset = newHeight;
                else if(newWidth > 0)  this.owner.shiftOffset = newWidth;
               new StringBuilder("Tam debug offset_cutout:").append(this.owner.shiftOffset);

               WindowManager.LayoutParams lp = this.owner.activity.getWindow().getAttributes();
               // NEVER keeps the window content out of the cutout area, which matches the offset
               // just stored.
               lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
               this.owner.activity.getWindow().setAttributes(lp);
            }
         }

         ((FrameLayout)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.frameClassicGameScreen)).addView(ClassicControls.gameView.getView());
         // From here, controls is only a shorter alias for this.owner.
         ClassicControls controls = this.owner;
         ToggleButton backToggle = (ToggleButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonBack);
         // The back toggle gets two listeners: a check listener for state changes and the owner
         // itself for raw touches.
         backToggle.setOnCheckedChangeListener(new ToggleCheckListener(controls));
         backToggle.setOnTouchListener(controls);
         ImageButton leftSoftKey = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonLeftSoftKey);
         ImageButton rightSoftKey = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonRightSoftKey);
         // Each soft key and direction key gets its own listener instance bound to the same owner.
         leftSoftKey.setOnTouchListener(new LeftSoftKeyTouchListener(controls));
         rightSoftKey.setOnTouchListener(new RightSoftKeyTouchListener(controls));
         ImageButton upButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonUp);
         ImageButton downButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonDown);
         ImageButton leftButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonLeft);
         ImageButton rightButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonRight);
         upButton.setOnTouchListener(new DownKeyTouchListener(controls));
         downButton.setOnTouchListener(new UpKeyTouchListener(controls));
         leftButton.setOnTouchListener(new LeftKeyTouchListener(controls));
         rightButton.setOnTouchListener(new RightKeyTouchListener(controls));
         ImageButton button1 = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.button1);
         ImageButton button3 = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.button3);
         ImageButton button7 = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.button7);
         ImageButton button9 = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.button9);
         button1.setOnTouchListener(new UpLeftButtonTouchListener(controls));
         button3.setOnTouchListener(new UpButtonListener(controls));
         button7.setOnTouchListener(new DownButtonListener(controls));
         button9.setOnTouchListener(new RightButtonListener(controls));
         ImageButton starButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonStar);
         ImageButton hashtagButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonHashtag);
         ImageButton cButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonC);
         ImageButton dButton = (ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonD);
         starButton.setOnTouchListener(new StarButtonListener(controls));
         hashtagButton.setOnTouchListener(new KeyCode42TouchListener(controls));
         cButton.setOnTouchListener(new KeyCode53TouchListener(controls));
         dButton.setOnTouchListener(new KeyCode48TouchListener(controls));
         ((ImageButton)controls.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.imgObroRaMask))
               .setOnTouchListener(new DpadTouchListener(controls, leftButton, rightButton, upButton, downButton, button1, button3, button7, button9));
         // The layout is rotated only after all listeners are attached, using the orientation in
         // force at this moment.
         ClassicControls.rotateLayout(this.owner.activity.getResources().getConfiguration().orientation);
         ((FrameLayout)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.frameClasscicControl)).post(new PauseButtonSetup(this));
         ClassicControls.controlsVisible = false;
         // Recorded so the activity refers to the view that is now on screen.
         this.owner.activity.activeGameView = ClassicControls.gameView;
      } else {
         // The layout stands: a later game view takes the earlier one's place and gets the keys.
         FrameLayout frame = (FrameLayout)this.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.frameClassicGameScreen);
         // Clearing the frame first leaves the current game view as its only child.
         frame.removeAllViews();
         frame.addView(ClassicControls.gameView.getView());
         this.owner.activity.activeGameView = ClassicControls.gameView;
      }

   }
}
