/*
 * An image button that nudges a linked text view's label down while it is pressed and puts it back
 * when the touch ends or leaves the button. setTargetView stores the view and posts a
 * PaddingRunnable to it to run later on its message queue. onTouchEvent then changes only that
 * view's top padding, using the left, top, right and bottom fields as the resting padding. If no
 * target is set, touches go straight to the standard ImageButton handling.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ImageButtonNew extends ImageButton {
	View targetView;
    private Rect rect;
    private StateListDrawable stateDrawable;
	/**
	 * Pressed shift is the button height divided by this value; it must not be zero, or the
	 * division in ACTION_DOWN throws.
	 */
	private int paddingDivisor = 15;
	  int left = 0;
      int right = 0;
      int top = 0;
      int bottom = 0;
       
      public ImageButtonNew(Context context) {
            super(context);
      }
 
      public ImageButtonNew(Context context, AttributeSet attrs) {
            super(context, attrs);
      }
      
      public ImageButtonNew(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
      }     
      
      public final void setTargetView(TextView targetView) {
          this.targetView = targetView;
          if (this.targetView != null) {
              this.targetView.post(new PaddingRunnable(this));
          }
      }      
      
      @Override
      public boolean onTouchEvent(MotionEvent event) {
            new StringBuilder("#BT Event").append(event.getAction());
            rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
            if(stateDrawable == null)
            {
                 stateDrawable = new StateListDrawable ();
                 int [] state = stateDrawable.getState();
                 new StringBuilder("#BT Event").append(state.toString());
             }
       
         // Disabled buttons skip the padding shift and use the default handling only.
         if (!this.isEnabled())
            {
                  return super.onTouchEvent(event);
          }
       
         switch (event.getAction()) {
   			case MotionEvent.ACTION_DOWN:
   				{
   					// Shift the label down while the button is pressed
   					int offset = getHeight() / paddingDivisor;
   					// Short buttons give an offset of zero, so a fixed shift is used instead: a
   					// height of 90 gives 6, while a height of 10 gives 0 and falls back to 15.
   					if (offset == 0) {
   						offset = paddingDivisor;
   					}
   					if (targetView != null) {
   						targetView.setPadding(
   							left, offset + top, right, bottom);
   					}
   					break;
   				}
   		    case MotionEvent.ACTION_UP:
   			case MotionEvent.ACTION_CANCEL:
   			    case MotionEvent.ACTION_OUTSIDE:
   					if (targetView != null) {
   						targetView.setPadding(
   							left, top, right, bottom);
   						// The event still goes to the superclass so click handling runs, and the
   						// pressed state is then cleared explicitly.
   						super.onTouchEvent(event);
   						setPressed(false);
   						return false;
   					}
   					break;
   			case MotionEvent.ACTION_MOVE:
   				// rect is in parent coordinates while getX and getY are relative to this view, so
   				// adding getLeft and getTop puts the touch point in the same space before the
   				// bounds test.
   				if (!rect.contains(getLeft()
   						+ (int) event.getX(), getTop()
   						+ (int) event.getY()) && targetView != null) {
   					targetView.setPadding(
   						left, top, right, bottom);
   					super.onTouchEvent(event);
   					setPressed(false);
   					return false;
   				}
   				break;
   				default:
   				break;
   		   }
      
      return super.onTouchEvent(event);
      }
    }
