/*
 * Turns a finger on the eight-way pad into key presses. Each DOWN or MOVE takes the raw screen
 * point and tests it in a fixed order against four-point regions (E, F, G, H) alternating with
 * five-point regions (A, B, C, D) from ClassicControls' static lists. Entering a region clears all
 * eight buttons, highlights its one or two, calls owner.pressKey with its code and starts its
 * DpadActionThread. Leaving every region, lifting or cancelling calls owner.releaseKey instead.
 * State is split between buttonHeld here and owner's lastTouchPoint, activeTouchIndex and
 * secondaryTouchIndex.
 */
package app.obrora;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class DpadTouchListener
  implements View.OnTouchListener
{
  /**
   * Only keyButton1 to keyButton4 are ever set pressed below. keyButton5 to keyButton8 are only
   * passed to unpressButtons, so they are cleared but never highlighted here.
   */
  private ImageButton keyButton1;
  private ImageButton keyButton2;
  private ImageButton keyButton3;
  private ImageButton keyButton4;
  private ImageButton keyButton5;
  private ImageButton keyButton6;
  private ImageButton keyButton7;
  private ImageButton keyButton8;
  private ClassicControls owner;
  /**
   * True from the moment a region's key is sent until it is released. While true, a further DOWN
   * or MOVE in a region sends nothing unless isIndexChanged returns true.
   */
  private boolean buttonHeld;
  
  DpadTouchListener(ClassicControls owner, ImageButton keyButton1, ImageButton keyButton2, ImageButton keyButton3, ImageButton keyButton4, ImageButton keyButton5, ImageButton keyButton6,  ImageButton keyButton7, ImageButton keyButton8)
  {
    this.owner = owner;
    this.keyButton1 = keyButton1;
    this.keyButton2 = keyButton2;
    this.keyButton3 = keyButton3;
    this.keyButton4 = keyButton4;
    this.keyButton5 = keyButton5;
    this.keyButton6 = keyButton6;
    this.keyButton7 = keyButton7;
    this.keyButton8 = keyButton8;
    this.buttonHeld = false;
  }
  
  // Each of the eight touch slots sends the keypad digit of its direction
  public final boolean onTouch(View mtp, MotionEvent mte)
  {
    // DOWN and MOVE share one path, so a touch landing inside a region presses it just as sliding
    // into it does.
    switch (mte.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_MOVE:
    {
      // Raw coordinates are relative to the screen, not the view, so the region points they are
      // compared with must be in screen coordinates as well.
      float mx = mte.getRawX();
      float my = mte.getRawY();
      owner.lastTouchPoint.x = mx;
      owner.lastTouchPoint.y = my;
      // Regions are tried in order and a hit breaks out, so where shapes overlap the earlier one
      // wins. Four-point lists need indices 0 to 3 and five-point lists 0 to 4.
      if (owner.isInsideQuad(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotE.get(0), (ScreenPoint)ClassicControls.touchSlotE.get(1), (ScreenPoint)ClassicControls.touchSlotE.get(2), (ScreenPoint)ClassicControls.touchSlotE.get(3)))
      {
        // Set on every hit, before the held check, so it names the region under the finger even
        // when no key is resent.
        owner.activeTouchIndex = 0;
        // When isIndexChanged reports true, the held flag drops so this slot's key can be
        // sent below.
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          // Records the region whose key was last sent, which isIndexChanged compares against
          // activeTouchIndex on later events.
          owner.secondaryTouchIndex = 0;
          // Clearing all eight first leaves only this region's highlight, even when the finger
          // came straight from another region.
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton1.setPressed(true);
          // Region 0 sends 52, and regions 1 to 7 send 49, 50, 51, 54, 55, 56 and 57 in turn.
          owner.pressKey(52);
          buttonHeld = true;
          // A fresh thread is started for every key send, so each region entry also runs
          // onTouchDown and openScreen7 asynchronously.
          new DpadActionThread1(this).start();
        }
        break;
      }
      // Five-point regions sit between the four-point ones in test order and each lights two
      // buttons instead of one.
      if (owner.isInsidePentagon(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotA.get(0), (ScreenPoint)ClassicControls.touchSlotA.get(1), (ScreenPoint)ClassicControls.touchSlotA.get(2), (ScreenPoint)ClassicControls.touchSlotA.get(3), (ScreenPoint)ClassicControls.touchSlotA.get(4)))
      {
        owner.activeTouchIndex = 1;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 1;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton1.setPressed(true);
          keyButton3.setPressed(true);
          owner.pressKey(49);
          buttonHeld = true;
          new DpadActionThread2(this).start();
        }
        break;
      }
      if (owner.isInsideQuad(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotF.get(0), (ScreenPoint)ClassicControls.touchSlotF.get(1), (ScreenPoint)ClassicControls.touchSlotF.get(2), (ScreenPoint)ClassicControls.touchSlotF.get(3)))
      {
        owner.activeTouchIndex = 2;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 2;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton3.setPressed(true);
          owner.pressKey(50);
          buttonHeld = true;
          new DpadActionThread3(this).start();
        }
        break;
      }
      if (owner.isInsidePentagon(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotB.get(0), (ScreenPoint)ClassicControls.touchSlotB.get(1), (ScreenPoint)ClassicControls.touchSlotB.get(2), (ScreenPoint)ClassicControls.touchSlotB.get(3), (ScreenPoint)ClassicControls.touchSlotB.get(4)))
      {
        owner.activeTouchIndex = 3;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 3;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton2.setPressed(true);
          keyButton3.setPressed(true);
          owner.pressKey(51);
          buttonHeld = true;
          new DpadActionThread4(this).start();
        }
        break;
      }
      if (owner.isInsideQuad(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotG.get(0), (ScreenPoint)ClassicControls.touchSlotG.get(1), (ScreenPoint)ClassicControls.touchSlotG.get(2), (ScreenPoint)ClassicControls.touchSlotG.get(3)))
      {
        owner.activeTouchIndex = 4;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 4;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton2.setPressed(true);
          owner.pressKey(54);
          buttonHeld = true;
          new DpadActionThread5(this).start();
        }
        break;
      }
      if (owner.isInsidePentagon(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotC.get(0), (ScreenPoint)ClassicControls.touchSlotC.get(1), (ScreenPoint)ClassicControls.touchSlotC.get(2), (ScreenPoint)ClassicControls.touchSlotC.get(3), (ScreenPoint)ClassicControls.touchSlotC.get(4)))
      {
        owner.activeTouchIndex = 5;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 5;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton1.setPressed(true);
          keyButton4.setPressed(true);
          owner.pressKey(55);
          buttonHeld = true;
          new DpadActionThread6(this).start();
        }
        break;
      }
      if (owner.isInsideQuad(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotH.get(0), (ScreenPoint)ClassicControls.touchSlotH.get(1), (ScreenPoint)ClassicControls.touchSlotH.get(2), (ScreenPoint)ClassicControls.touchSlotH.get(3)))
      {
        owner.activeTouchIndex = 6;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 6;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton4.setPressed(true);
          owner.pressKey(56);
          buttonHeld = true;
          new DpadActionThread7(this).start();
        }
        break;
      }
      if (owner.isInsidePentagon(owner.lastTouchPoint, (ScreenPoint)ClassicControls.touchSlotD.get(0), (ScreenPoint)ClassicControls.touchSlotD.get(1), (ScreenPoint)ClassicControls.touchSlotD.get(2), (ScreenPoint)ClassicControls.touchSlotD.get(3), (ScreenPoint)ClassicControls.touchSlotD.get(4)))
      {
        owner.activeTouchIndex = 7;
        if (owner.isIndexChanged(buttonHeld, owner.activeTouchIndex, owner.secondaryTouchIndex))
          buttonHeld = false;
        if (!buttonHeld)
        {
          owner.secondaryTouchIndex = 7;
          owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
          keyButton2.setPressed(true);
          keyButton4.setPressed(true);
          owner.pressKey(57);
          buttonHeld = true;
          new DpadActionThread8(this).start();
        }
        break;
      }
      // Touch left every slot: release the held key
      if (buttonHeld)
      {
        owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
        // releaseKey runs before activeTouchIndex is reset below, while it still holds the last
        // region hit. Swapping the two steps would pass -1.
        owner.releaseKey(owner.activeTouchIndex);
        // -1 marks that no region's key is currently sent.
        owner.secondaryTouchIndex = -1;
        buttonHeld = false;
      }
      // Reset even when nothing was held, so a touch outside all regions leaves -1.
      owner.activeTouchIndex = -1;
      break;
    }
    // Lifting or cancelling releases the same way as sliding out, and a touch that never hit a
    // region releases nothing.
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    {
      if (buttonHeld)
      {
        owner.unpressButtons(keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8);
        // Only reached when the last DOWN or MOVE hit a region, so activeTouchIndex still names
        // that region.
        owner.releaseKey(owner.activeTouchIndex);
        owner.secondaryTouchIndex = -1;
        buttonHeld = false;
      }
      owner.activeTouchIndex = -1;
      break;
    }
    default:
      break;
    }
    // False lets the view's own onTouchEvent run as well.
    return false;
  }
}
