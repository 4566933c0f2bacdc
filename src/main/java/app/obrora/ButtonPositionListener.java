/*
 * Records where each on-screen control button lands after layout and turns that position into a
 * polygon of touch points. Each instance serves one button, chosen by index 0 to 7. After one
 * layout pass it writes the button's screen origin into ClassicControls.buttonBounds, derives an
 * edge copy in buttonBoundsCopy, and appends corner points to one of the shared static touchSlot
 * lists. Even indices build their areas from their own bounds. Odd indices stitch theirs together
 * from points already stored by neighbouring buttons, so those neighbours' listeners must have run
 * first.
 */
package app.obrora;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

/**
 * Global-layout callback for one button, used because the button's screen position is only known
 * once the view has been placed.
 */
final class ButtonPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Button whose screen location is read and whose tree observer this listener detaches from.
	 */
	private ImageButton button;
	/**
	 * Row used in buttonBounds and buttonBoundsCopy, and the switch case that decides which
	 * touchSlot list gets the points; an index outside 0 to 7 still writes its bounds rows but
	 * adds no points.
	 */
	private int index;
	
	ButtonPositionListener(ImageButton _button, int _i) {
		button = _button;
		index = _i;
	}

	public final void onGlobalLayout() {
		// removeOnGlobalLayoutListener exists only from API 16; older versions use the deprecated
		// removeGlobalOnLayoutListener. Either way the listener detaches after one run, so its
		// points are added once.
		if (Build.VERSION.SDK_INT >= 16)
			button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
		// getLocationOnScreen fills [0] with x and [1] with y in absolute screen pixels.
		int location[] = new int[2];
		button.getLocationOnScreen(location);
		
		// Only the origin is written here; entries 2 and 3 are read throughout as this button's
		// width and height, so they must already be filled when this runs.
		ClassicControls.buttonBounds[index][0] = location[0]; //Left
		ClassicControls.buttonBounds[index][1] = location[1]; //Top
		
		// buttonBoundsCopy is laid out as left, right, top, bottom: for a button at (100, 400)
		// sized 120 by 80 it holds 100, 220, 400, 480.
		ClassicControls.buttonBoundsCopy[index][0] = ClassicControls.buttonBounds[index][0];
        ClassicControls.buttonBoundsCopy[index][1] = ClassicControls.buttonBounds[index][0] + ClassicControls.buttonBounds[index][2];
        ClassicControls.buttonBoundsCopy[index][2] = ClassicControls.buttonBounds[index][1];
        ClassicControls.buttonBoundsCopy[index][3] = ClassicControls.buttonBounds[index][1] + ClassicControls.buttonBounds[index][3];
		
		new StringBuilder("Get Button Position: ").append(index).append(" = ").append(ClassicControls.buttonBounds[index][0]).append(" : ").append(ClassicControls.buttonBounds[index][1]).append(" : ").append(ClassicControls.buttonBounds[index][2]).append(" : ").append(ClassicControls.buttonBounds[index][3]);
        new StringBuilder("Get Button Position: ").append(index).append(" WH = ").append(ClassicControls.buttonBoundsCopy[index][0]).append(":").append(ClassicControls.buttonBoundsCopy[index][1]).append(" - ").append(ClassicControls.buttonBoundsCopy[index][2]).append(":").append(ClassicControls.buttonBoundsCopy[index][3]);
		
		// Only button 0 sets scratchPoint, to the middle of its right edge: (220, 440) with the
		// example above.
		if (index == 0) {
		        ClassicControls.scratchPoint.x = location[0] + ClassicControls.buttonBounds[index][2];
		        ClassicControls.scratchPoint.y = location[1] + ClassicControls.buttonBounds[index][3]/2;
		        new StringBuilder("PCenter: ").append(ClassicControls.scratchPoint.x).append(" - ").append(ClassicControls.scratchPoint.y);
		}
		
		// r and b are the right and bottom edges, 220 and 480 in the example.
		float r = location[0] + ClassicControls.buttonBounds[index][2];
		float b = location[1] + ClassicControls.buttonBounds[index][3];
		// Fresh point objects on every call; the odd cases copy coordinates out of neighbours'
		// points instead of adding those objects, so no point object is shared between two lists.
		ScreenPoint p = new ScreenPoint();
		ScreenPoint p1 = new ScreenPoint();
		ScreenPoint p2 = new ScreenPoint();
		ScreenPoint p3 = new ScreenPoint();
		ScreenPoint p4 = new ScreenPoint();
		
		// Corner points of the touch area around each button; odd buttons use five points
		switch (index) {
		// Quadrilateral whose wide side is left of the button: outer corners sit w/10 to its left
		// and reach h/4 plus softKeyOffset above and below it, inner corners sit at r - w/3 + h/8;
		// with the example and an offset of 0 the points are (88, 380), (190, 425), (190, 455),
		// (88, 500).
		case 0:
			p.x = location[0] - ClassicControls.buttonBounds[index][2]/10;
	        p.y = (location[1] - ClassicControls.buttonBounds[index][3]/4) - ClassicControls.softKeyOffset;
	        ClassicControls.touchSlotE.add(p);
	        p1.x = r - ClassicControls.buttonBounds[index][2]/3 + ClassicControls.buttonBounds[index][3]/8;
	        p1.y = location[1] + ClassicControls.buttonBounds[index][3]/4 + ClassicControls.buttonBounds[index][3]/16;
	        ClassicControls.touchSlotE.add(p1);
	        p2.x = r - ClassicControls.buttonBounds[index][2]/3 + ClassicControls.buttonBounds[index][3]/8;
	        p2.y = b - ClassicControls.buttonBounds[index][3]/4 - ClassicControls.buttonBounds[index][3]/16;
	        ClassicControls.touchSlotE.add(p2);
	        p3.x = location[0] - ClassicControls.buttonBounds[index][2]/10;
	        p3.y = b + ClassicControls.buttonBounds[index][3]/4 + ClassicControls.softKeyOffset;
	        ClassicControls.touchSlotE.add(p3);
			break;
		// Needs touchSlotE and touchSlotF to already hold points from buttons 0 and 2, plus
		// buttonBounds row 0: it runs from E's first corner to F's first corner through (E.x,
		// F.y), then adds two points from button 0's bounds, one on its top edge and one h/4 below
		// it.
		case 1:
			p.x = ((ScreenPoint) ClassicControls.touchSlotE.get(0)).x;
	        p.y = ((ScreenPoint) ClassicControls.touchSlotE.get(0)).y;
	        ClassicControls.touchSlotA.add(p);
	        p1.x = ((ScreenPoint) ClassicControls.touchSlotE.get(0)).x;
	        p1.y = ((ScreenPoint) ClassicControls.touchSlotF.get(0)).y;
	        ClassicControls.touchSlotA.add(p1);
	        p2.x = ((ScreenPoint) ClassicControls.touchSlotF.get(0)).x;
	        p2.y = ((ScreenPoint) ClassicControls.touchSlotF.get(0)).y;
	        ClassicControls.touchSlotA.add(p2);
	        p3.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2]*2/3 + ClassicControls.buttonBounds[index - 1][3]/4;
	        p3.y = ClassicControls.buttonBounds[index - 1][1];
	        ClassicControls.touchSlotA.add(p3);
	        p4.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2]*2/3;
	        p4.y = ClassicControls.buttonBounds[index - 1][1] + ClassicControls.buttonBounds[index - 1][3]/4;
	        ClassicControls.touchSlotA.add(p4);
			break;
		// Quadrilateral wider at the top: top corners are pushed out w/4 plus softKeyOffset beyond
		// each side at h/10 above the button, and bottom corners are inset w/4 at h/3 above its
		// bottom edge.
		case 2:
			p.x = location[0] - ClassicControls.buttonBounds[index][2]/4 - ClassicControls.softKeyOffset;
	        p.y = location[1] - ClassicControls.buttonBounds[index][3]/10;
	        ClassicControls.touchSlotF.add(p);
	        p1.x = r + ClassicControls.buttonBounds[index][2]/4 + ClassicControls.softKeyOffset;
	        p1.y = location[1] - ClassicControls.buttonBounds[index][3]/10;
	        ClassicControls.touchSlotF.add(p1);
	        p2.x = r - ClassicControls.buttonBounds[index][2]/4;
	        p2.y = b - ClassicControls.buttonBounds[index][3]/3;
	        ClassicControls.touchSlotF.add(p2);
	        p3.x = location[0] + ClassicControls.buttonBounds[index][2]/4;
	        p3.y = b - ClassicControls.buttonBounds[index][3]/3;
	        ClassicControls.touchSlotF.add(p3);
			break;
		// Needs touchSlotF and touchSlotG from buttons 2 and 4, plus buttonBounds row 2: it joins
		// F's second corner and G's second corner through (G.x, F.y), then adds two points from
		// button 2's bounds at its right edge and three quarters across.
		case 3:
			p.x = ((ScreenPoint) ClassicControls.touchSlotF.get(1)).x;
	        p.y = ((ScreenPoint) ClassicControls.touchSlotF.get(1)).y;
	        ClassicControls.touchSlotB.add(p);
	        p1.x = ((ScreenPoint) ClassicControls.touchSlotG.get(1)).x;
	        p1.y = ((ScreenPoint) ClassicControls.touchSlotF.get(1)).y;
	        ClassicControls.touchSlotB.add(p1);
	        p2.x = ((ScreenPoint) ClassicControls.touchSlotG.get(1)).x;
	        p2.y = ((ScreenPoint) ClassicControls.touchSlotG.get(1)).y;
	        ClassicControls.touchSlotB.add(p2);
	        p3.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2];
	        p3.y = ClassicControls.buttonBounds[index - 1][1] + ClassicControls.buttonBounds[index - 1][3]*2/3 + ClassicControls.buttonBounds[index - 1][2]/4;
	        ClassicControls.touchSlotB.add(p3);
	        p4.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2]*3/4;
	        p4.y = ClassicControls.buttonBounds[index - 1][1] + ClassicControls.buttonBounds[index - 1][3]*2/3;
	        ClassicControls.touchSlotB.add(p4);
			break;
		// Mirror of case 0 with the wide side to the right: outer corners are w/10 right of r, and
		// inner corners are at left + w/3 - h/8.
		case 4:
			p.x = location[0] + ClassicControls.buttonBounds[index][2]/3 - ClassicControls.buttonBounds[index][3]/8;
	        p.y = location[1] + ClassicControls.buttonBounds[index][3]/4 + ClassicControls.buttonBounds[index][3]/16;
	        ClassicControls.touchSlotG.add(p);
	        p1.x = r + ClassicControls.buttonBounds[index][2]/10;
	        p1.y = location[1] - ClassicControls.buttonBounds[index][3]/4 - ClassicControls.softKeyOffset;
	        ClassicControls.touchSlotG.add(p1);
	        p2.x = r + ClassicControls.buttonBounds[index][2]/10;
	        p2.y = b + ClassicControls.buttonBounds[index][3]/4 + ClassicControls.softKeyOffset;
	        ClassicControls.touchSlotG.add(p2);
	        p3.x = location[0] + ClassicControls.buttonBounds[index][2]/3 - ClassicControls.buttonBounds[index][3]/8;
	        p3.y = b - ClassicControls.buttonBounds[index][3]/4 - ClassicControls.buttonBounds[index][3]/16;
	        ClassicControls.touchSlotG.add(p3);
			break;
		// Reads buttonBounds row 6, the next button rather than the previous one, and needs
		// touchSlotE and touchSlotH from buttons 0 and 6: it starts at E's fourth corner, takes
		// two points near button 6's left side, goes to H's fourth corner and closes through (E.x,
		// H.y).
		case 5:
			p.x = ((ScreenPoint) ClassicControls.touchSlotE.get(3)).x;
	        p.y = ((ScreenPoint) ClassicControls.touchSlotE.get(3)).y;
	        ClassicControls.touchSlotC.add(p);
	        p1.x = ClassicControls.buttonBounds[index + 1][0];
	        p1.y = ClassicControls.buttonBounds[index + 1][1] + ClassicControls.buttonBounds[index + 1][2]/4;
	        ClassicControls.touchSlotC.add(p1);
	        p2.x = ClassicControls.buttonBounds[index + 1][0] + ClassicControls.buttonBounds[index + 1][2]/4;
	        p2.y = ClassicControls.buttonBounds[index + 1][1] + ClassicControls.buttonBounds[index + 1][3]/3;
	        ClassicControls.touchSlotC.add(p2);
	        p3.x = ((ScreenPoint) ClassicControls.touchSlotH.get(3)).x;
	        p3.y = ((ScreenPoint) ClassicControls.touchSlotH.get(3)).y;
	        ClassicControls.touchSlotC.add(p3);
	        p4.x = ((ScreenPoint) ClassicControls.touchSlotE.get(3)).x;
	        p4.y = ((ScreenPoint) ClassicControls.touchSlotH.get(3)).y;
	        ClassicControls.touchSlotC.add(p4);
			break;
		// Mirror of case 2 with the wide side at the bottom: top corners are inset w/4 at h/3
		// below the top, and bottom corners are pushed out w/4 plus softKeyOffset at h/10 below b.
		case 6:
		        p.x = location[0] + ClassicControls.buttonBounds[index][2]/4;
		        p.y = location[1] + ClassicControls.buttonBounds[index][3]/3;
		        ClassicControls.touchSlotH.add(p);
		        p1.x = r - ClassicControls.buttonBounds[index][2]/4;
		        p1.y = location[1] + ClassicControls.buttonBounds[index][3]/3;
		        ClassicControls.touchSlotH.add(p1);
		        p2.x = r + ClassicControls.buttonBounds[index][2]/4 + ClassicControls.softKeyOffset;
		        p2.y = b + ClassicControls.buttonBounds[index][3]/10;
		        ClassicControls.touchSlotH.add(p2);
		        p3.x = location[0] - ClassicControls.buttonBounds[index][2]/4 - ClassicControls.softKeyOffset;
		        p3.y = b + ClassicControls.buttonBounds[index][3]/10;
		        ClassicControls.touchSlotH.add(p3);
			break;
		// Needs touchSlotG and touchSlotH from buttons 4 and 6, plus buttonBounds row 6: it starts
		// and ends with points at button 6's right edge and three quarters across, and runs
		// through G's third corner, (G.x, H.y) and H's third corner.
		case 7:
			p.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2];
	        p.y = ClassicControls.buttonBounds[index - 1][1] + ClassicControls.buttonBounds[index - 1][2]/4;
	        ClassicControls.touchSlotD.add(p);
	        p1.x = ((ScreenPoint) ClassicControls.touchSlotG.get(2)).x;
	        p1.y = ((ScreenPoint) ClassicControls.touchSlotG.get(2)).y;
	        ClassicControls.touchSlotD.add(p1);
	        p2.x = ((ScreenPoint) ClassicControls.touchSlotG.get(2)).x;
	        p2.y = ((ScreenPoint) ClassicControls.touchSlotH.get(2)).y;
	        ClassicControls.touchSlotD.add(p2);
	        p3.x = ((ScreenPoint) ClassicControls.touchSlotH.get(2)).x;
	        p3.y = ((ScreenPoint) ClassicControls.touchSlotH.get(2)).y;
	        ClassicControls.touchSlotD.add(p3);
	        p4.x = ClassicControls.buttonBounds[index - 1][0] + ClassicControls.buttonBounds[index - 1][2]*3/4;
	        p4.y = ClassicControls.buttonBounds[index - 1][1] + ClassicControls.buttonBounds[index - 1][3]/3;
	        ClassicControls.touchSlotD.add(p4);
			break;
		default:
			break;
		}
		
		new StringBuilder("iDpadKey: ").append(index);
        new StringBuilder("point 1: ").append(p.x).append(" - ").append(p.y);
        new StringBuilder("point 2: ").append(p1.x).append(" - ").append(p1.y);
        new StringBuilder("point 3: ").append(p2.x).append(" - ").append(p2.y);
        new StringBuilder("point 4: ").append(p3.x).append(" - ").append(p3.y);
        
        if (index % 2 != 0)
        	new StringBuilder("point 5: ").append(p4.x).append(" - ").append(p4.y);		
	}

};
