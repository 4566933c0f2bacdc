/*
 * A sprite built from a short[] record whose type in data[0] picks its role: a packed-colour
 * element (202), a tile animation (300, 301), a text label with optional scrolling (302) or a
 * key-binding listener (303). loadData reads the record, and getActionId and getCurrentSlotId
 * later read the action and slot fields from type-specific indexes in that same array. Each tick,
 * updateLogic first polls key bindings for type 303 and then branches on the action id. Those
 * branches either animate the sprite or run menu, dialog, intro and credits state machines that
 * read and write GameCore fields. Position lives in viewX/viewY and reaches the base class only
 * through syncState. The public statics (scroll steps, limits, offsets) are shared by every
 * instance.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class Sprite2 extends SpriteBase {

    static int cellX;
    static int cellY;
    static int stepA;
    static int stepB;
    static int sizeA;
    static int sizeB;
    static int sizeC;
    static int sizeD;
    static int sizeE;
    static int sizeF;
    static int sizeG;
    /**
     * Current label text. setText compares a new value against it to decide whether layout must be
     * redone, syncState hands it to the engine each sync, and release sets it to null.
     */
    public String text;
    /**
     * Position kept by this class. setPosition writes only this pair, and syncState copies it to
     * the base with setPositionRaw, so a move takes effect at the next sync.
     */
    int viewX;
    int viewY;
    /**
     * The record passed to loadData. Index 0 is the type, 1 is returned by getDataId, and 2 and 3
     * are the base x and y, which are multiplied by 1024 wherever they are used as positions.
     */
    short[] data = null;
    /**
     * Packed colour used by the intro fade: the top byte is alpha and the low 24 bits are RGB.
     * fadeRemaining counts down one per tick from fadeDuration while a fade runs.
     */
    int colorValue;
    int fadeRemaining;
    int fadeDuration;
    /**
     * Set by setHitValue and sent as the third argument of event 706 when a type-303 key binding
     * fires.
     */
    byte animFrame2;
    /**
     * Gates key polling for type 303: no event is posted while this is false, even if bindings
     * exist.
     */
    private boolean flagSet = false;
    /**
     * Built by loadData for type 303 as consecutive pairs: a key code at even indexes and the
     * event value to post at the following odd index.
     */
    private int[] keyBindings = null;
    /**
     * Per-tick step of the slide in actions 116 to 119, passed through scaleByMeasure. It is read
     * once from GameCore.defaultScrollSpeed when the class initialises, so later changes to that
     * field do not reach it.
     */
    private static int scrollSpeed = GameCore.defaultScrollSpeed;
    /**
     * Upper limit for viewX in updateForwardScroll; setLevelDigits and resetCounter also jump
     * viewX straight to it when they restart the scroll.
     */
    public static int maxScrollY;
    public static int topOffset;
    public static int bottomThreshold;
    public static int dragStep;
    public static int snapFactorX;
    public static int snapFactorY;
    public static int bottomOffset;
    public static int forwardLimitOffset;
    public static int backwardLimitOffset;
    public static int scrollForwardStep;
    public static int scrollBackStep;
    /**
     * Key code for each binding field of a type-303 record: record index i maps to keyCodes[i -
     * 5], so the table covers record indexes 5 to 11.
     */
    private static int[] keyCodes = {16, 1, 2, 4, 8, 128, 256};
    /**
     * Countdown, reduced by GameEngine.scaleFactor in the states that wait; it is set to 2000 or
     * 3000 when a scroll or slide reaches its end.
     */
    private int stateTimer = 0;
    /**
     * Small state machine whose meaning depends on the action. Scrolls use 0 (backward), 1, 2
     * (forward) and 3; slides use 4, 5 and 6; action 220 starts from -1; setDirection uses 10 and
     * 11; the intro fader uses -2 to 1.
     */
    byte state6 = -1;
    /**
     * selectGridCell indexes this with x * 3 + x1. Each entry equals its index, so the move target
     * is that number itself, valid up to 17.
     */
    private static int[] menuTargets = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    /**
     * Move target for selectSlot, indexed by slot. A -1 entry hides and deactivates the sprite
     * instead of moving it.
     */
    private static int[] slotTargets = {0, -1, 16, -1, -1, -1, -1, -1, 12, -1, 0, 11, 0, -1};
    private static int[] subMenuTargets = {0, 1, 11, 15, 16};
    /**
     * setFocus indexes this with x1 from 0 to 9; a negative x1 bypasses the table and uses 22.
     */
    private static int[] screenTargets = {22, 18, 16, 18, 18, 17, 19, 20, 21, 23};
    private static int[] tabTargets = {0, 1, 11, 15, 16};

    public Sprite2(Board levelReference) {
        super(levelReference);
    }

    /**
     * Stores the count in attributes[11]. setText sets it from data[14] and overrides it with 6 or
     * 17 when the text overflows and must scroll.
     */
    public void setCount(int value) {
        this.attributes[11] = (short) value;
    }

    /**
     * The record's y from data[3], multiplied by 1024 to match the scale of viewY.
     */
    private int getBottomY() {
        return this.data[3] << 10;
    }

    /**
     * Moves viewX forward by the scaled forwardLimitOffset, stopping at maxScrollY. For example,
     * viewX 100, step 30 and maxScrollY 120 give 130, which is clamped to 120, switches state6 to
     * 3 and arms a 2000 timer, so actions 7 and 461 stop calling this. Then it shifts the base x
     * left by the scaled scrollBackStep.
     */
    private void updateForwardScroll() {
        int viewPosition = this.viewX + GameEngine.mathHelper.scaleByMeasure(forwardLimitOffset);
        if (viewPosition > maxScrollY) {
            this.state6 = 3;
            viewPosition = maxScrollY;
            this.stateTimer = 2000;
        }

        this.setPosition(viewPosition, this.viewY);
        int scrollOffset = this.getLeftEdge() - GameEngine.mathHelper.scaleByMeasure(scrollBackStep);
        this.setX(scrollOffset);
    }

    /**
     * Mirror of updateForwardScroll. viewX moves back by the scaled backwardLimitOffset and is
     * clamped to the record's x from getLeftX. On clamping, state6 becomes 1, which actions 7 and
     * 461 do not scroll in.
     */
    private void updateBackwardScroll() {
        int scrollOffset = this.viewX - GameEngine.mathHelper.scaleByMeasure(backwardLimitOffset);
        if (scrollOffset < this.getLeftX()) {
            this.state6 = 1;
            scrollOffset = this.getLeftX();
            this.stateTimer = 2000;
        }

        this.setPosition(scrollOffset, this.viewY);
    }

    /**
     * Places host children 17 and 18 from box 34, which adjustBox writes into shared buffer 0.
     * Below a counter value of 10, child 17 sits at the midpoint of the box's two corners and
     * child 18 is hidden. From 10 up, child 17 takes the second corner and child 18 the first, and
     * both get this sprite's base x.
     */
    private void updateSelectionCursor() {
        int counterValue = GlobalGameData.getCounterValue();
        GameView gameView = (GameView) this.host;
        Actor cursorSprite = gameView.getChild(17);
        Actor indicatorSprite = gameView.getChild(18);
        int[] cursorData = GameEngine.mathHelper.getBuffer(0);
        int edge = this.getLeftEdge();
        this.adjustBox(34, cursorData);
        int offsetX = this.viewX;
        int offsetY = this.viewY;

        // the buffer is terminated by the -19870226 marker
        int index;
        for (index = 0; index < cursorData.length && cursorData[index] != -19870226; index += 2) {
            // Shifts each x,y pair in the buffer by this sprite's view position, so the points
            // below are in the same frame as viewX/viewY.
            cursorData[index] += offsetX;
            cursorData[index + 1] += offsetY;
        }

        int centerX;
        int centerY;
        if (counterValue < 10) {
            // Midpoint of the two corners, halved with an arithmetic shift: corners (10,20) and
            // (30,40) give (20,30); an odd negative sum rounds toward negative infinity.
            centerX = cursorData[0] + cursorData[2];
            centerX >>= 1;
            centerY = cursorData[1] + cursorData[3];
            centerY >>= 1;
            cursorSprite.setPosition(centerX, centerY);
            ((Sprite2) indicatorSprite).setSyncEnabled(false);
            cursorSprite.setX(edge);
        } else {
            cursorSprite.setPosition(cursorData[2], cursorData[3]);
            indicatorSprite.setPosition(cursorData[0], cursorData[1]);
            cursorSprite.setX(edge);
            indicatorSprite.setX(edge);
        }
    }

    /**
     * The record's x from data[2], multiplied by 1024. It serves as the backward scroll limit and
     * as the rest position of the slides.
     */
    public final int getLeftX() {
        return this.data[2] << 10;
    }

    @Override
    public final void moveTo(int x, int y) {
        this.setPosition(x, y);
    }

    @Override
    public final void setFlag(boolean flag) {
        this.flagSet = flag;
    }

    /**
     * Picks the frame from x1: x1 0 gives frame 1; x1 2 gives frame type when type is positive and
     * 0 otherwise; any other x1 gives 0. The move target then comes from screenTargets[x1], or 22
     * when x1 is negative, so a non-negative x1 must be below 10.
     */
    @Override
    public final void setFocus(int x, int y, int x1, int type) {
        this.active = true;
        this.setSyncEnabled(true);
        this.setPosition(x, y);
        int index;
        if (x1 == 0) {
            this.setFrame(1);
        } else if (x1 == 2) {
            if (type > 0) {
                this.setFrame(type);
            } else {
                this.setFrame(0);
            }
        } else {
            this.setFrame(0);
        }

        if (x1 < 0) {
            index = 22;
        } else {
            index = screenTargets[x1];
        }

        if (index >= 0) {
            this.setSyncEnabled(true);
            this.active = true;
            // beginMoveDefault is skipped when the sprite already targets this index, so repeated
            // calls with the same x1 leave the current move alone.
            if (this.getMoveTarget() != index) {
                this.beginMoveDefault(index, true, GameEngine.animSpeed);
            }
        } else {
            this.setSyncEnabled(false);
            this.active = false;
        }
    }

    @Override
    public final void setPosition(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    /**
     * Rebinds attributes to the state array produced by initState(4) and sets attributes[0] to 4
     * for text or -1 for null. Layout is redone only when non-null text differs from the previous
     * text. A null or unchanged text keeps the earlier scroll fields and bounds.
     */
    @Override
    public final void setText(String x) {
        String oldText = this.text;
        this.initState(4);
        this.attributes = this.state;
        this.text = x;
        if (x != null) {
            this.attributes[0] = 4;
        } else {
            this.attributes[0] = -1;
        }

        if (x != null && (oldText == null || !x.equals(oldText))) {
            String newText = this.text;
            // Record fields 17 and 18 decide the layout: scrollMode 1 compares measured height
            // with attributes[7], scrollMode 2 compares measured width with attributes[8], and any
            // other mode never scrolls.
            short boundsFlag = this.data[17];
            short scrollMode = this.data[18];
            this.setCount(this.data[14]);
            short size;
            if (scrollMode == 1) {
                size = this.attributes[7];
                // attributes[7] is raised to 9999 only for the measurement, so the height is
                // measured without that limit; it is restored right after, before the comparison.
                this.attributes[7] = 9999;
                short measuredHeight = (short) GameEngine.activeEngine.measureTextHeight(newText, this.attributes);
                this.attributes[7] = size;
                // Overflow turns on scrolling: count 6, attributes[14] = 1 and [13] = 1, the full
                // height in [15] and half the box in [17]. For example, a limit of 40 and a
                // measured 90 store 90 and 20.
                if (measuredHeight > size) {
                    this.setCount(6);
                    this.attributes[7] = size;
                    this.attributes[14] = 1;
                    this.attributes[13] = 1;
                    this.attributes[15] = measuredHeight;
                    this.attributes[17] = (short) (this.attributes[7] / 2);
                } else {
                    this.attributes[14] = 0;
                }
            } else if (scrollMode == 2) {
                size = (short) GameEngine.activeEngine.measureTextWidth(newText, this.attributes);
                // Horizontal counterpart: width 150 against attributes[8] of 100 sets count 17,
                // attributes[14] = 2, [16] = 150 and [18] = 50; text that fits sets [14] to 0.
                if (size > this.attributes[8]) {
                    this.setCount(17);
                    this.attributes[14] = 2;
                    this.attributes[13] = 1;
                    this.attributes[16] = size;
                    this.attributes[18] = (short) (this.attributes[8] / 2);
                } else {
                    this.attributes[14] = 0;
                }
            }

            // Without boundsFlag 1 and without scrolling, the bounds get the -19870226 marker and
            // attributes[13] is cleared. Otherwise they are the record's x,y and the
            // attributes[7]/[8] size, all multiplied by 1024.
            if (boundsFlag != 1 && this.attributes[14] == 0) {
                this.setBounds(-19870226, -19870226, -19870226, -19870226);
                this.attributes[13] = 0;
            } else {
                this.setBounds(this.data[2] << 10, this.data[3] << 10, this.attributes[7] << 10, this.attributes[8] << 10);
            }
        }
    }

    protected final void setCursorIndex(int index) {
        this.attributes[9] = (short) index;
    }

    public final void setSlotIndex(int x) {
        this.attributes[20] = (short) x;
    }

    public final void setRowIndex(int row) {
        this.attributes[6] = (short) row;
    }

    /**
     * Fewer than 2 digits hides this sprite and host children 17 and 18. Otherwise the sprite is
     * shown at GameEngine.defaultX and the scroll state is normalised: state 0 keeps scrolling,
     * state 1 re-arms its 2000 timer, and any other state restarts a backward scroll from
     * maxScrollY and hides child 18.
     */
    @Override
    public final void setLevelDigits(int digitCount) {
        GameView gameView = (GameView) this.host;
        Actor sprite19 = gameView.getChild(17);
        Actor sprite20 = gameView.getChild(18);
        if (digitCount < 2) {
            this.active = false;
            this.setSyncEnabled(false);
            ((Sprite2) sprite19).setSyncEnabled(false);
            ((Sprite2) sprite20).setSyncEnabled(false);
        } else {
            this.setX(GameEngine.defaultX);
            this.active = true;
            this.setSyncEnabled(true);
            if (this.state6 != 0) {
                if (this.state6 == 1) {
                    this.stateTimer = 2000;
                } else {
                    this.state6 = 0;
                    int distance = maxScrollY - this.getLeftX();
                    // Both step sizes are the same share of the distance between maxScrollY and
                    // the record's x, computed by divFixed with 250, so forward and backward
                    // scrolls move at equal speed.
                    backwardLimitOffset = GameEngine.mathHelper.divFixed(distance, 250);
                    forwardLimitOffset = GameEngine.mathHelper.divFixed(distance, 250);
                    this.setPosition(maxScrollY, this.viewY);
                    ((Sprite2) sprite20).setSyncEnabled(false);
                }
            }

            int numericValue;
            // Values from 10 up are split across two children: 27 sends 2 to child 17 and 7 to
            // child 18. setSingleDigit also re-enables child 18's sync after it may have been
            // hidden above.
            if (digitCount < 10) {
                sprite19.setSingleDigit(digitCount);
            } else {
                numericValue = digitCount / 10;
                digitCount %= 10;
                sprite19.setSingleDigit(numericValue);
                sprite20.setSingleDigit(digitCount);
            }

            // Runs last so the cursor children are placed against the position set above in the
            // same call.
            this.updateSelectionCursor();
        }

    }

    /**
     * Shows the digit by moving to target digit + 14 (digit 3 gives 17), with y set to twice
     * GameEngine.minY.
     */
    @Override
    public final void setSingleDigit(int digit) {
        this.setSyncEnabled(true);
        this.setY(GameEngine.minY << 1);
        this.beginMoveDefault(digit + 14, true, GameEngine.animSpeed);
    }

    /**
     * A negative index only disables sync and leaves active unchanged. A valid index must be below
     * 14, the length of slotTargets, and a -1 entry also deactivates the sprite.
     */
    @Override
    public final void selectSlot(int index) {
        if (index < 0) {
            this.setSyncEnabled(false);
        } else {
            int target;
            if (index >= 0) {
                target = slotTargets[index];
            } else {
                target = -1;
            }

            if (target < 0) {
                this.setSyncEnabled(false);
                this.active = false;
            } else {
                this.beginMoveDefault(target, true, GameEngine.animSpeed);
                this.setSyncEnabled(true);
                this.active = true;
            }
        }
    }

    /**
     * Shows x as a 1-based number padded to two digits: x 4 gives "05" and x 11 gives "12". With
     * numbering off, the text is a single space, which still counts as a text change.
     */
    @Override
    public final void setIndexLabel(int x) {
        if (!GameEngine.numberingEnabled) {
            this.setText(" ");
        } else {
            StringBuffer buffer;
            if (x + 1 < 10) {
                buffer = new StringBuffer("0");
                buffer.append(x + 1);
            } else {
                buffer = new StringBuffer();
                buffer.append(x + 1);
            }

            this.setText(buffer.toString());
        }
    }

    @Override
    public final void setPositionAndShow(int x, int y) {
        this.setPosition(x, y);
        this.active = true;
        this.setSyncEnabled(true);
    }

    /**
     * Does nothing when GameCore.touchArea is null. Otherwise it finds the angle from the centre
     * of the area to the touch, moves the centre by sin times snapFactorX and cos times
     * snapFactorY, clamps the result into the area, and takes the move target from angleToIndex16
     * of that angle. The x and y parameters are reused as scratch, and host.handleTouch receives
     * the snapped point plus the offset from box 8, not the raw touch.
     */
    @Override
    public final void handleTouchAt(int x, int y, int x1, int type, int index) {
        int[] bounds = GameCore.touchArea;
        if (bounds != null) {
            // Corners as x0, y0, x1, y1: an area (0,0,100,60) has centre (50,30), and clampInt
            // keeps each coordinate between the matching corners.
            int centerX = bounds[0] + bounds[2];
            centerX >>= 1;
            int centerY = bounds[1] + bounds[3];
            centerY >>= 1;
            // Despite its name, this holds an angle from atan2. It is fed to the fixed-point sin
            // and cos here, and its index form becomes the move target below.
            int touchDistance = GameEngine.mathHelper.atan2(x - centerX, y - centerY);
            int sinValue = GameEngine.mathHelper.sinFixed(touchDistance);
            int cosValue = GameEngine.mathHelper.cosFixed(touchDistance);
            centerX += GameEngine.mathHelper.mulFixedRound(sinValue, snapFactorX);
            centerY += GameEngine.mathHelper.mulFixedRound(cosValue, snapFactorY);
            centerX = GameEngine.mathHelper.clampInt(centerX, bounds[0], bounds[2]);
            centerY = GameEngine.mathHelper.clampInt(centerY, bounds[1], bounds[3]);
            x = GameEngine.mathHelper.angleToIndex16(touchDistance);
            if (this.getMoveTarget() != x) {
                this.beginMoveDefault(x, true, GameEngine.animSpeed);
            }

            if (x1 == 0) {
                this.setFrame(1);
            } else {
                this.setFrame(0);
            }

            this.active = true;
            this.setPosition(centerX, centerY);
            this.setSyncEnabled(true);
            int[] frameData = GameEngine.mathHelper.getBuffer(0);
            this.adjustBox(8, frameData);
            x = centerX + frameData[0];
            y = frameData[1] + centerY;
            ((GameView) this.host).handleTouch(x, y, x1, type, index);
        }
    }

    /**
     * An x of 40 is a special cell that targets 18. Any other cell targets menuTargets[x * 3 +
     * x1], so x 2 and x1 1 give index 7, and x * 3 + x1 must stay at 17 or below.
     */
    @Override
    public final void selectGridCell(int x, int x1) {
        if (x == 40) {
            this.beginMoveDefault(18, true, GameEngine.animSpeed);
        } else {
            x = menuTargets[x * 3 + x1];
            this.beginMoveDefault(x, true, GameEngine.animSpeed);
        }

    }

    @Override
    protected final void syncState() {
        this.setPositionRaw(this.viewX, this.viewY);
        GameEngine.activeEngine.setPendingText(this.text);
        super.syncState();
    }

    /**
     * Shows "numerator/denominator", for example "3/10". A negative value in either argument hides
     * the sprite and leaves the old text in place.
     */
    @Override
    public final void setFraction(int numerator, int denominator) {
        if (numerator >= 0 && denominator >= 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(numerator);
            buffer.append("/");
            buffer.append(denominator);
            String fractionText = buffer.toString();
            this.setSyncEnabled(true);
            this.setText(fractionText);
        } else {
            this.setSyncEnabled(false);
        }

    }

    /**
     * x must be 0 to 4 (tabTargets length). A negative frame index is raised to 0 before setFrame.
     */
    @Override
    public final void selectTab(int x, int x1) {
        this.active = true;
        this.setSyncEnabled(true);
        x = tabTargets[x];
        if (this.getMoveTarget() != x) {
            this.beginMoveDefault(x, true, GameEngine.animSpeed);
        }

        if (x1 < 0) {
            x1 = 0;
        }

        this.setFrame(x1);
    }

    /**
     * Slot id for the card types: records of type 300 and 301 keep it at index 11, type 302 at
     * index 16, and other types return -1. The card menu (action 160) opens this value as a
     * screen.
     */
    public final int getCurrentSlotId() {
        short slotId;
        switch (this.entityType) {
            case 300:
                slotId = this.data[11];
                break;
            case 301:
                slotId = this.data[11];
                break;
            case 302:
                slotId = this.data[16];
                break;
            default:
                slotId = -1;
        }

        return slotId;
    }

    @Override
    public final void onLateUpdate() {
        if (this.needsSync) {
            super.onLateUpdate();
            switch (this.getActionId()) {
                case 462:
                    GameEngine.activeEngine.drawTransition();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Formats minutes:seconds:milliseconds with zero padding. For example, 65432 ms gives fraction
     * 432, 65 total seconds, 1 minute and 5 seconds, so "01:05:432". Minutes are not capped, so
     * 100 minutes or more print three digits. A negative time hides the sprite instead.
     */
    @Override
    public final void setTimeLabel(int milliseconds) {
        if (milliseconds < 0) {
            this.setSyncEnabled(false);
        } else {
            int fraction = milliseconds % 1000;
            int totalSeconds = milliseconds / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            String displayText;
            if (minutes >= 10) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("").append(minutes);
                displayText = buffer.toString();
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append("").append("0").append(minutes);
                displayText = buffer.toString();
            }

            StringBuffer buffer;
            if (seconds >= 10) {
                buffer = new StringBuffer();
                buffer.append(displayText).append(":").append(seconds);
                displayText = buffer.toString();
            } else {
                buffer = new StringBuffer();
                buffer.append(displayText).append(":0").append(seconds);
                displayText = buffer.toString();
            }

            if (fraction >= 100) {
                buffer = new StringBuffer();
                buffer.append(displayText).append(":").append(fraction);
                displayText = buffer.toString();
            } else if (fraction >= 10) {
                buffer = new StringBuffer();
                buffer.append(displayText).append(":0").append(fraction);
                displayText = buffer.toString();
            } else {
                buffer = new StringBuffer();
                buffer.append(displayText).append(":00").append(fraction);
                displayText = buffer.toString();
            }

            // blink during the last ten seconds
            if (milliseconds <= 10000) {
                // Bit 16 of the millisecond part alternates the frame between 2 and 0; 432 has
                // that bit set, so it shows frame 2.
                this.setFrame((fraction & 16) != 0 ? 2 : 0);
            } else {
                this.setFrame(0);
            }

            this.setText(displayText);
        }

    }

    @Override
    public final void setLocalizedLabel(int x) {
        this.setText(GameCore.getLocalizedText(x));
    }

    @Override
    public final void setNumberLabel(int x) {
        // Negative numbers hide the label and keep the old text; zero and above are shown as plain
        // decimal.
        if (x < 0) {
            this.setSyncEnabled(false);
        } else {
            this.setSyncEnabled(true);
            StringBuffer buffer = new StringBuffer();
            buffer.append(x);
            this.setText(buffer.toString());
        }
    }

    @Override
    public final void setHitValue(int x) {
        // The narrowing cast keeps the low 8 bits, so values outside -128 to 127 wrap.
        this.animFrame2 = (byte) x;
    }

    /**
     * Passes false as the second argument of beginMoveDefault, where most other callers in this
     * class pass true.
     */
    @Override
    public final void selectMenu(int index) {
        this.beginMoveDefault(index, false, GameEngine.animSpeed);
    }

    @Override
    public final void setPlainLabel(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(num);
        this.setText(buffer.toString());
    }

    /**
     * Sets state6 to 4 and places the sprite two tile sizes left of the record's x at the record's
     * y. Actions 116 to 119 then slide it right until it reaches getLeftX. The dash amount becomes
     * the label.
     */
    @Override
    public final void startDashLeft(int dashAmount) {
        this.state6 = 4;
        this.setSyncEnabled(true);
        this.active = true;
        int startX = this.getLeftX();
        int baseY = this.getBottomY();
        this.setPosition(startX - (Config.tileSize << 1), baseY);
        StringBuffer buffer = new StringBuffer();
        buffer.append(dashAmount);
        this.setText(buffer.toString());
    }

    /**
     * Splits the box in buffer 0 at progress percent: width 200 and progress 25 give an offset of
     * 50, so the remaining bounds start 50 to the right with width 150. Child 440 moves to that
     * split point, child 441 receives the same progress as its stage, and child 443 is
     * highlighted. The children come from GameCore.instance, not from host.
     */
    @Override
    public final void setProgress(int progress) {
        int[] bounds = GameEngine.mathHelper.getBuffer(0);
        this.fillRadialPixels(bounds, this.viewX, this.viewY);
        int boundsWidth = bounds[2] - bounds[0];
        int boundsHeight = bounds[3] - bounds[1];
        int boundsX = bounds[0];
        int boundsY = bounds[1];
        int barOffset = boundsWidth * progress / 100;
        this.setBounds(boundsX + barOffset, boundsY, boundsWidth - barOffset, boundsHeight);
        GameView gameInstance = GameCore.instance;
        gameInstance.getChild(440).setPosition(boundsX + barOffset, boundsY);
        gameInstance.getChild(441).setStage(progress);
        gameInstance.getChild(443).highlight();
    }

    /**
     * At 100 or more, switches to tile 22 and target 2 with false; below 100, tile 17 and target 3
     * with true. Each branch runs only when the current type differs, so repeated calls with the
     * same range change nothing.
     */
    @Override
    public final void setStage(int stageIndex) {
        if (stageIndex >= 100) {
            if (this.getType() != 22) {
                this.setTile(2, 22);
                this.beginMoveDefault(2, false, GameEngine.animSpeed);
            }
        } else if (this.getType() != 17) {
            this.setTile(3, 17);
            this.beginMoveDefault(3, true, GameEngine.animSpeed);
        }

    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void updateLogic() {
        // Cleared only by action 231 in screen modes 5 and 6, so those modes leave the key state
        // for the next frame; only action 231 reads it.
        boolean resetKeys = true;
        switch (this.entityType) {
            case 303:
                // Each binding whose key is down posts event 706 to the host's sink with the
                // binding's value and animFrame2. Several bindings can fire in one tick, and the
                // key state is reset once after the loop if any did.
                if (this.flagSet && this.keyBindings != null) {
                    int keyCount = this.keyBindings.length >> 1;
                    boolean keyActive = false;

                    for (int index = 0; index < keyCount; ++index) {
                        if (GameEngine.isKeyDown(this.keyBindings[index << 1])) {
                            ((Actor) this.host).getEventSink().postEvent(706, this.keyBindings[(index << 1) + 1], this.animFrame2);
                            keyActive = true;
                        }
                    }

                    if (keyActive) {
                        GameEngine.resetKeys();
                    }
                }
                break;
            default:
                break;
        }

        switch (this.getActionId()) {
            case 1:
                // Shows the sprite while bit 512 of GameEngine.timeAccum is set, so it blinks as
                // that accumulator counts.
                this.setSyncEnabled((GameEngine.timeAccum & 512) != 0);
                break;
            case 5:
                // Shown only when the player has more than one slot.
                if (LevelScene.player.slots.length > 1) {
                    this.setSyncEnabled(true);
                    break;
                }
                this.setSyncEnabled(false);
                break;
            case 6: {
                // Lowers viewY by the scaled dragStep each tick and hides and deactivates the
                // sprite once it passes below bottomThreshold. The position keeps being written
                // after that.
                int newY = this.viewY - GameEngine.mathHelper.scaleByMeasure(dragStep);
                this.setPosition(this.viewX, newY);
                if (newY < bottomThreshold) {
                    this.setSyncEnabled(false);
                    this.active = false;
                }
                break;
            }
            case 7:
                // State 0 scrolls backward and state 2 forward; other states hold position, but
                // the selection cursor is placed on every tick of action 7.
                switch (this.state6) {
                    case 0:
                        this.updateBackwardScroll();
                        break;
                    case 2:
                        this.updateForwardScroll();
                        break;
                    default:
                        break;
                }

                this.updateSelectionCursor();
                break;
            case 12:
            case 95:
                ((GameCore) GameCore.instance).updateCombatAnimation();
                break;
            case 14:
                if (GameEngine.isKeyDown(16)) {
                    GameEngine.activeEngine.playSound(25);
                    ((GameCore) GameCore.instance).releaseGameView();
                }
                break;
            case 17:
            case 18: {
                // Raises the base y toward the top by the scaled topOffset each tick, stopping at
                // GameEngine.minY.
                int y = this.getBottomEdge() - GameEngine.mathHelper.scaleByMeasure(topOffset);
                this.setY(y < GameEngine.minY ? GameEngine.minY : y);
                break;
            }
            case 38: {
                GameCore gc = (GameCore) GameCore.instance;
                // Intro sequence stepped by GameCore.introPhase: fade the backdrop, wait, reveal
                // sprite pairs one at a time, show sprite 17, then wait for key 16 to leave.
                // Nothing runs until the intro overlay reports ready.
                if (gc.isOverlayReady(GameCore.introScreen, 17)) {
                    switch (GameCore.introPhase) {
                        case 0: {
                            // fade the backdrop by scaling the alpha channel of its packed colour
                            Sprite2 fader = GameCore.introSprites[2];
                            int rgb = fader.colorValue & 0xffffff;
                            // The shift keeps the sign, so an alpha of 128 or more comes out
                            // negative; adding 256 restores the 0 to 255 range.
                            int alpha = fader.colorValue >> 24;
                            if (alpha < 0) {
                                alpha += 256;
                            }
                            int color;
                            // Negative states are finished fades: -1 yields colour 0, and -2
                            // yields the full colourValue.
                            if (fader.state6 < 0) {
                                color = fader.state6 == -1 ? 0 : fader.colorValue;
                            } else {
                                // The division happens before the shift, so the scaled alpha lands
                                // in the top byte and the RGB below it. With alpha 255, duration
                                // 10 and remaining 4, state 1 (fade in) gives 255 * 6 / 10 = 153,
                                // and state 0 (fade out) gives 102. On reaching zero, state 0 ends
                                // at -1 and state 1 at -2.
                                color = (alpha * (fader.state6 == 1 ? fader.fadeDuration - fader.fadeRemaining : fader.fadeRemaining) / fader.fadeDuration << 24) + rgb;
                                fader.fadeRemaining--;
                                if (fader.fadeRemaining == 0) {
                                    if (fader.state6 == 0) {
                                        fader.state6 = -1;
                                    } else {
                                        fader.state6 = -2;
                                    }
                                }
                            }
                            fader.setPackedTarget(color);
                            // The phase advances once fadeRemaining is zero. If a fader starts in
                            // a negative state with fadeRemaining already 0, the phase moves on at
                            // the first tick.
                            if (fader.fadeRemaining == 0) {
                                GameCore.introPhase++;
                            }
                            break;
                        }
                        case 1:
                            // Waits 500 units of scaleFactor before showing intro sprites 5 and 6
                            // and starting the pair counter at 0.
                            if ((GameCore.introTimer -= GameEngine.scaleFactor) < 0) {
                                GameCore.introPhase++;
                                GameCore.introTimer = 500;
                                GameCore.introSprites[5].setSyncEnabled(true);
                                GameCore.introSprites[6].setSyncEnabled(true);
                                GameCore.introStep = 0;
                            }
                            break;
                        case 2:
                            // Each expiry plays a sound and reveals the next pair at 2 * step + 5
                            // and 2 * step + 6 (step 1 gives 7 and 8, step 4 gives 13 and 14). At
                            // step 5 the sound still plays, but the phase advances with no pair
                            // shown.
                            if ((GameCore.introTimer -= GameEngine.scaleFactor) < 0) {
                                GameCore.introStep++;
                                GameEngine.activeEngine.playSound(24);
                                if (GameCore.introStep == 5) {
                                    GameCore.introPhase++;
                                    break;
                                }
                                GameCore.introTimer = 500;
                                GameCore.introSprites[(GameCore.introStep << 1) + 5].setSyncEnabled(true);
                                GameCore.introSprites[(GameCore.introStep << 1) + 6].setSyncEnabled(true);
                            }
                            break;
                        case 3:
                            GameCore.introPhase++;
                            GameCore.introSprites[17].setSyncEnabled(true);
                            break;
                        case 4:
                            // On key 16, audio stops and screen 4 is shown when not in a game.
                            // Then the first true case picks the overlay: a pending level start,
                            // then the finished-last-level ending (which sets scrollInit for the
                            // credits in action 435), then the in-game return screen, and
                            // otherwise the main menu.
                            if (GameEngine.isKeyDown(16)) {
                                gc.clearFlag(19);
                                if (!gc.inGame) {
                                    GameEngine.activeEngine.stopMusic();
                                    GameEngine.activeEngine.stopEffects();
                                    gc.showScreen(4);
                                }
                                if (GameCore.pendingLevelStart) {
                                    gc.nextStage = 1;
                                    gc.showOverlay(GameCore.startLevelScreen, 19);
                                    GameCore.pendingLevelStart = false;
                                } else if (GameCore.finishedLastLevel) {
                                    gc.scrollInit = true;
                                    gc.showOverlay(GameCore.endingScreen, 19);
                                } else if (gc.inGame) {
                                    gc.showScreen(13);
                                    gc.showOverlay(GameCore.returnScreen, 13);
                                } else {
                                    gc.showOverlay(GameCore.mainMenuScreen, 19);
                                }
                                gc.clearFlag(21);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 98: {
                int x = this.viewX;
                int yOffset = this.viewY;
                // Phase 1 increases viewY by the scaled bottomOffset and keeps it at 0 or above.
                // Phase 2 decreases it and restarts the level once it falls below
                // -LayerFactory.kind. In other phases it stays put.
                switch (GameCore.instance.getPhase()) {
                    case 1: {
                        int raised = yOffset + GameEngine.mathHelper.scaleByMeasure(bottomOffset);
                        yOffset = GameEngine.mathHelper.clampMin(raised, 0);
                        break;
                    }
                    case 2:
                        yOffset -= GameEngine.mathHelper.scaleByMeasure(bottomOffset);
                        if (yOffset < -LayerFactory.kind) {
                            GameCore.instance.restartLevel();
                        }
                        break;
                    default:
                        break;
                }

                this.setPosition(x, yOffset);
                break;
            }
            case 99: {
                int x = this.viewX;
                int yOffset = this.viewY;
                // Mirror of action 98: phase 1 decreases viewY but keeps it at or below the screen
                // height minus LayerFactory.kind, and phase 2 increases it without a limit.
                switch (GameCore.instance.getPhase()) {
                    case 1: {
                        int lowered = yOffset - GameEngine.mathHelper.scaleByMeasure(bottomOffset);
                        yOffset = GameEngine.mathHelper.clampMax(lowered, GameEngine.activeEngine.getScreenHeight() - LayerFactory.kind);
                        break;
                    }
                    case 2:
                        yOffset += GameEngine.mathHelper.scaleByMeasure(bottomOffset);
                        break;
                    default:
                        break;
                }

                this.setPosition(x, yOffset);
                break;
            }
            case 114:
                if (GameEngine.isKeyDown(256)) {
                    // Saves with setEffectPending(false) around the save, then sets it back to
                    // what isQReady reported beforehand.
                    boolean effectPending = GameEngine.activeEngine.isQReady();
                    GameEngine.activeEngine.setEffectPending(false);
                    GameCore.instance.saveProgress();
                    GameEngine.activeEngine.setEffectPending(effectPending);
                    GameEngine.activeEngine.playSound(26);
                }
                break;
            case 116:
            case 117:
            case 118:
            case 119: {
                int step = GameEngine.mathHelper.scaleByMeasure(scrollSpeed);
                int x = this.viewX;
                // Slide states: 4 moves right by the step until it reaches the record's x, then
                // becomes 5 with a 3000 timer; 5 waits for the timer to run out; 6 moves left and
                // hides once x is below -Config.tileSize. startDashLeft and startSlideIn enter
                // state 4.
                switch (this.state6) {
                    case 4: {
                        int next = step + x;
                        if (next > this.getLeftX()) {
                            this.state6 = 5;
                            this.stateTimer = 3000;
                            next = this.getLeftX();
                        }

                        this.setPosition(next, this.viewY);
                        break;
                    }
                    case 5:
                        this.stateTimer -= GameEngine.scaleFactor;
                        if (this.stateTimer < 0) {
                            this.state6 = 6;
                        }
                        break;
                    case 6: {
                        int next = x - step;
                        if (next < -Config.tileSize) {
                            this.active = false;
                            this.setSyncEnabled(false);
                        }

                        this.setPosition(next, this.viewY);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 147:
                ((GameCore) GameCore.instance).updateOptionsScreen();
                break;
            case 160: {
                GameCore gc = (GameCore) GameCore.instance;
                // Card carousel. Keys 1 and 2 move gc.slotIndex back or forward with wraparound:
                // at index 0 with 4 cards, key 1 gives -1, which wraps to 3. The card left gets
                // setDirection(false) and the new card setDirection(true). Only key 1 changes
                // slotPhase. Key 16 or 128 confirms the current card.
                GameEngine.activeEngine.processInput();

                if (GameEngine.isKeyDown(1)) {
                    GameEngine.activeEngine.playSound(25);
                    gc.cards[gc.slotIndex].setDirection(false);
                    gc.slotIndex--;
                    gc.slotPhase--;
                    if (gc.slotIndex < 0) {
                        gc.slotIndex += gc.slotCount;
                    }

                    gc.cards[gc.slotIndex].setDirection(true);
                } else if (GameEngine.isKeyDown(2)) {
                    GameEngine.activeEngine.playSound(25);
                    gc.cards[gc.slotIndex].setDirection(false);
                    gc.slotIndex++;
                    if (gc.slotIndex >= gc.slotCount) {
                        gc.slotIndex -= gc.slotCount;
                    }

                    gc.cards[gc.slotIndex].setDirection(true);
                } else if (GameEngine.isKeyDown(16) || GameEngine.isKeyDown(128)) {
                    if (gc.cards[gc.slotIndex].getActionId() != 154) {
                        GameEngine.activeEngine.playSound(26);
                    }

                    // Confirm uses the selected card's action id: 150 to 153 and 157 to 159 set
                    // gc.tabPhase or nothing, and 156 resets gc.regionState and hides button slots
                    // 85 and 86. Any other id, such as 154, leaves handled false and does nothing
                    // beyond the sound check above.
                    int selected = gc.slotIndex;
                    int targetScreen = gc.cards[selected].getCurrentSlotId();
                    int actionId = gc.cards[selected].getActionId();
                    boolean handled;
                    switch (actionId) {
                        case 150:
                            gc.tabPhase = 0;
                            handled = true;
                            break;
                        case 151:
                            handled = true;
                            break;
                        case 152:
                            gc.tabPhase = 1;
                            handled = true;
                            break;
                        case 153:
                            handled = true;
                            break;
                        case 156:
                            gc.regionState = 0;
                            gc.buttonSlots[85].setSyncEnabled(false);
                            gc.buttonSlots[86].setSyncEnabled(false);
                            handled = true;
                            break;
                        case 157:
                            gc.tabPhase = 2;
                            handled = true;
                            break;
                        case 158:
                            gc.pendingTab = true;
                            gc.tabPhase = 3;
                            handled = true;
                            break;
                        case 159:
                            gc.tabPhase = 4;
                            handled = true;
                            break;
                        default:
                            handled = false;
                            break;
                    }

                    if (handled) {
                        // Both flags are rewritten on each handled confirm, so a value left from
                        // an earlier choice is cleared. Action 152 starts a new campaign, 151
                        // jumps to stage 1 through the stage screen, and the rest open the card's
                        // slot id as an overlay. The intro's phase 4 reads pendingLevelStart
                        // later.
                        GameCore.pendingLevelStart = actionId == 152;
                        GameCore.pendingSkip = actionId == 151;
                        if (GameCore.pendingLevelStart) {
                            gc.startNewCampaign();
                        } else if (GameCore.pendingSkip) {
                            gc.clearFlag(2);
                            gc.stage = 1;
                            gc.nextStage = gc.stage;
                            gc.showOverlay(GameCore.stageScreen, 10);
                        } else {
                            gc.showOverlay(targetScreen, 2);
                        }
                    }
                }

                // slotPhase switches to 3 on reaching the last card from phase 0, and back to 0 on
                // returning to the first card from phase 3.
                if (gc.slotIndex == gc.slotCount - 1 && gc.slotPhase == 0) {
                    gc.slotPhase = 3;
                } else if (gc.slotIndex == 0 && gc.slotPhase == 3) {
                    gc.slotPhase = 0;
                }

                // Keys are reset on every tick of the card menu, and finishedLastLevel is cleared,
                // so the credits exit condition is false after the menu has run.
                GameEngine.resetKeys();
                gc.updateInventoryRows();
                GameCore.finishedLastLevel = false;
                break;
            }
            case 181: {
                GameCore gc = (GameCore) GameCore.instance;
                Sprite2 s463 = (Sprite2) gc.getChild(463);
                // Substates 0 and 1 rebuild their slot once per raised rebuildFlag, hiding child
                // 463 for the character slot and showing it for the level slot. Substate 1 also
                // opens pause on key 32. Substates 2 and 3 hide child 463 and wait for their
                // overlay before switching to 1 or 0.
                switch (gc.subState) {
                    case 0:
                        if (gc.rebuildFlag) {
                            gc.refreshCharacterSlot();
                            gc.rebuildFlag = false;
                            s463.setSyncEnabled(false);
                        }
                        break;
                    case 1:
                        if (gc.rebuildFlag) {
                            gc.refreshLevelSlot();
                            gc.rebuildFlag = false;
                            s463.setSyncEnabled(true);
                        }
                        if (GameEngine.isKeyDown(32)) {
                            gc.showPause();
                        }
                        break;
                    case 2:
                        s463.setSyncEnabled(false);
                        if (gc.isOverlayReady(GameCore.startScreen, 10)) {
                            gc.subState = 1;
                        }
                        break;
                    case 3:
                        s463.setSyncEnabled(false);
                        if (gc.isOverlayReady(GameCore.gameOverScreen, 10)) {
                            gc.subState = 0;
                            ((Sprite2) gc.getChild(169)).setSyncEnabled(!GameCore.itemOwned[gc.lockIndex]);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 220:
                // State -1 sets tile and target 104 and arms 2000; state 0 counts down, then
                // starts target 105 and becomes 1. Once idle, state 1 shows child 222 and calls
                // onSelected on child 221, and state 2 hides this sprite when it is idle again.
                switch (this.state6) {
                    case -1:
                        this.setTile(1, 2);
                        this.beginMoveDefault(104, true, GameEngine.animSpeed);
                        this.state6 = 0;
                        this.stateTimer = 2000;
                        break;
                    case 0:
                        this.stateTimer -= GameEngine.scaleFactor;
                        if (this.stateTimer < 0) {
                            this.state6 = 1;
                            this.beginMoveDefault(105, false, GameEngine.animSpeed);
                        }
                        break;
                    case 1:
                        if (this.isIdle()) {
                            this.state6 = 2;
                            GameView g = GameCore.instance;
                            Actor s221 = g.getChild(221);
                            g.getChild(222).resetAndShow();
                            s221.onSelected();
                        }
                        break;
                    case 2:
                        if (this.isIdle()) {
                            this.setSyncEnabled(false);
                            this.active = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 221:
                if (this.isIdle()) {
                    this.setSyncEnabled(false);
                    this.active = false;
                }
                break;
            case 222:
                // Moves the base x right by the scaled scrollForwardStep each tick, with no stop
                // condition.
                this.setX(this.getLeftEdge() + GameEngine.mathHelper.scaleByMeasure(scrollForwardStep));
                break;
            case 231: {
                GameCore g = (GameCore) GameCore.instance;
                // Purchase and shop handler branching on gc.screenMode. GameCore.pauseFlag copies
                // gc.pauseQueued at the start of every tick, so a value queued in phase 5 or 6
                // takes effect on the following tick.
                GameCore.pauseFlag = g.pauseQueued;
                switch (g.screenMode) {
                    case 0:
                        g.buttonSlots[87].setSyncEnabled(true);
                        g.buttonSlots[88].setSyncEnabled(true);
                        g.buttonSlots[1].setSyncEnabled(true);

                        switch (g.screenPhase) {
                            case 0:
                                g.updateFocusSlots();
                                break;
                            case 1:
                                g.layoutRowsOfItem();
                                break;
                            case 2:
                                g.layoutShopTab();
                                break;
                            case 3:
                                g.showUpgradeTab();
                                break;
                            case 4:
                                g.showShopTab();
                                break;
                            case 5:
                                // Phases 5 and 6 wait for their purchase overlay, then return to
                                // the shop in phase 1 for tab 0 and in phase 2 otherwise.
                                if (g.isOverlayReady(GameCore.characterPurchaseScreen, 24)) {
                                    g.showOverlay(GameCore.shopScreen, 24);
                                    g.screenPhase = g.tabIndex == 0 ? 1 : 2;
                                    g.pauseQueued = true;
                                }
                                break;
                            case 6:
                                if (g.isOverlayReady(GameCore.skillPurchaseScreen, 24)) {
                                    g.showOverlay(GameCore.shopScreen, 24);
                                    g.screenPhase = g.tabIndex == 0 ? 1 : 2;
                                    g.pauseQueued = true;
                                }
                                break;
                            default:
                                break;
                        }

                        // Checked after the phase handler, so a handler that leaves screenPhase at
                        // 0 also hides the level buttons and button slots 17 to 19 in the same
                        // tick.
                        if (g.screenPhase == 0) {
                            g.hideLevelButtons();
                            for (int i = 0; i < 3; ++i) {
                                g.buttonSlots[i + 17].setSyncEnabled(false);
                            }
                        }
                        break;
                    case 1:
                        g.setCursorPosition(g.tabIndex);
                        break;
                    case 2: {
                        int currentIndex = GameEngine.activeEngine.getCurrentIndex();
                        switch (g.menuState) {
                            // State 0 reads the engine's current index into menuState after
                            // setting the locale, and goes straight to the purchase input when
                            // that index is 6.
                            case 0:
                                g.menuDirty = false;
                                GameEngine.activeEngine.setTo(GameEngine.activeEngine.getLocaleName());
                                g.menuState = GameEngine.activeEngine.getCurrentIndex();
                                if (g.menuState == 6) {
                                    g.handlePurchaseDialogInput();
                                }

                                g.dialogActive = false;
                                g.dialogShown = false;
                                break;
                            case 1:
                                // localeShown makes the dialog text and button setup run once.
                                // Later, when the engine index differs from menuState, index 2
                                // shows game over and any other index becomes the new menuState.
                                // In both cases the dialog swaps from slot 11 to slots 12 and 13.
                                if (!g.localeShown) {
                                    g.localeShown = true;
                                    g.showScreen(31);
                                    g.dialogSlots[9].setText(g.getText(1, 255));
                                    g.dialogSlots[10].setText(g.getText(1, 257));
                                    g.dialogSlots[10].setRowIndex(1);
                                    g.dialogSlots[10].setSlotIndex(1);
                                    g.dialogSlots[11].setText(g.getText(1, 318));
                                    g.dialogSlots[11].setSyncEnabled(true);
                                    g.dialogSlots[12].setSyncEnabled(false);
                                    g.dialogSlots[13].setSyncEnabled(false);
                                    g.dialogSlots[14].setSyncEnabled(false);
                                    g.dialogSlots[15].setSyncEnabled(false);
                                }

                                if (currentIndex != g.menuState) {
                                    if (currentIndex == 2) {
                                        g.showGameOver();
                                    } else {
                                        g.menuState = currentIndex;
                                    }

                                    g.clearFlag(31);
                                    g.dialogSlots[10].setSlotIndex(0);
                                    g.dialogSlots[11].setSyncEnabled(false);
                                    g.dialogSlots[12].setSyncEnabled(true);
                                    g.dialogSlots[13].setSyncEnabled(true);
                                }
                                break;
                            case 2: {
                                // Keypad code entry. The setup clears the five digit slots (22 to
                                // 26) to "." and the running sum, and runs once per dialogShown
                                // reset, so returning here from result phase 1 keeps the digits
                                // already entered.
                                if (!g.dialogShown) {
                                    g.dialogShown = true;
                                    g.showScreen(29);
                                    g.digitCursor = -1;
                                    g.digitCount = 0;
                                    g.digitSum = 0;

                                    for (int i = 0; i < 5; ++i) {
                                        g.dialogSlots[i + 22].setText(".");
                                    }

                                    g.dialogSlots[39].setSyncEnabled(false);
                                    g.digitConfirmed = false;
                                }

                                int touchedKey = GameEngine.activeEngine.getFirstWidth();
                                int releasedKey = GameEngine.activeEngine.getSecondWidth();
                                // A touched key from 0 to 11 only moves the cursor. The cursor is
                                // acted on when a release is reported, and is cleared to -1 after
                                // each release.
                                if (touchedKey >= 0 && touchedKey <= 11) {
                                    g.digitCursor = touchedKey;
                                }

                                // -99999 marks the cancel key
                                int code;
                                keypad: {
                                    if (releasedKey != -1) {
                                        if (g.digitCursor != -1) {
                                            // Key 9 erases the last digit. With digitCount 2, unit
                                            // is pow10(4), so digitSum is rounded down to a
                                            // multiple of it, which drops the second digit's term
                                            // and everything below it.
                                            if (g.digitCursor == 9) {
                                                GameEngine.activeEngine.playSound(24);
                                                if (g.digitCount > 0) {
                                                    g.dialogSlots[g.digitCount + 22 - 1].setText(".");
                                                    int unit = GameCore.pow10(5 - g.digitCount + 1);
                                                    g.digitSum = unit * (g.digitSum / unit);
                                                    g.digitCount--;
                                                }
                                            } else {
                                                if (g.digitCursor == 11) {
                                                    GameEngine.activeEngine.playSound(26);
                                                    code = -99999;
                                                    // Leaves the keypad block with the cancel code,
                                                    // skipping the confirm check, back key and button
                                                    // frames for this tick.
                                                    break keypad;
                                                }
                                                if (g.digitCursor == 10) {
                                                    GameEngine.activeEngine.playSound(26);
                                                    if (g.digitCount < 5) {
                                                        // Key 10 enters a zero. It fills a slot and advances
                                                        // the count, but leaves digitSum unchanged because a
                                                        // zero adds nothing in its place.
                                                        g.dialogSlots[g.digitCount + 22].setText("0");
                                                        g.digitCount++;
                                                    }
                                                } else if (g.digitCursor >= 0 && g.digitCursor <= 8) {
                                                    GameEngine.activeEngine.playSound(26);
                                                    if (g.digitCount < 5) {
                                                        StringBuffer digitText = new StringBuffer();
                                                        digitText.append(g.digitCursor + 1);
                                                        g.dialogSlots[g.digitCount + 22].setText(digitText.toString());
                                                        // Keys 0 to 8 enter digits 1 to 9, weighted by
                                                        // position: the first digit gets pow10(4) and the
                                                        // fifth pow10(0). Entering 3 then 7 adds 3 *
                                                        // pow10(4), then 7 * pow10(3). Input beyond five
                                                        // digits is ignored.
                                                        g.digitSum += (g.digitCursor + 1) * GameCore.pow10(5 - (g.digitCount + 1));
                                                        g.digitCount++;
                                                    }
                                                }
                                            }
                                        }

                                        g.digitCursor = -1;
                                    }

                                    // The confirm slot appears only with all five digits in, and
                                    // key 128 can mark the code confirmed only then.
                                    if (g.digitCount >= 5) {
                                        g.dialogSlots[39].setSyncEnabled(true);
                                        if (GameEngine.isKeyDown(128)) {
                                            g.digitConfirmed = true;
                                        }
                                    } else {
                                        g.dialogSlots[39].setSyncEnabled(false);
                                    }

                                    // Back key 256 leaves by GameCore.returnMode: 0 goes to the
                                    // game over screen, 1 to the main menu, and 2 to screen 30 in
                                    // mode 6.
                                    if (GameEngine.isKeyDown(256)) {
                                        GameEngine.activeEngine.playSound(24);
                                        switch (GameCore.returnMode) {
                                            case 0:
                                                g.showGameOverScreen();
                                                break;
                                            case 1:
                                                g.returnToMainMenu();
                                                break;
                                            case 2:
                                                g.clearFlag(29);
                                                g.showScreen(30);
                                                g.screenMode = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    for (int i = 0; i < 12; ++i) {
                                        boolean selected = i == g.digitCursor;
                                        int column = i % 3;
                                        // Keypad button frames by column: 0 and 1, 2 and 3, or 8
                                        // and 9, where the first of each pair marks the cursor
                                        // key. The digit slots use frame 6 at the next entry
                                        // position and 7 elsewhere.
                                        int frame = column == 0 ? (selected ? 0 : 1)
                                                : column == 1 ? (selected ? 2 : 3)
                                                : column == 2 ? (selected ? 8 : 9) : 3;
                                        g.dialogSlots[i + 27].beginMoveDefault(frame, true, GameEngine.animSpeed);
                                    }

                                    for (int i = 0; i < 5; ++i) {
                                        int frame = i == g.digitCount ? 6 : 7;
                                        g.dialogSlots[i + 17].beginMoveDefault(frame, true, GameEngine.animSpeed);
                                    }

                                    code = g.digitSum;
                                }

                                // Cancel clears the engine queue, takes menuState from the engine
                                // index (index 2 shows game over) and clears localeShown, so state
                                // 1 rebuilds its dialog if re-entered.
                                if (code == -99999) {
                                    GameEngine.activeEngine.clearQ();
                                    g.menuState = GameEngine.activeEngine.getCurrentIndex();
                                    if (g.menuState == 2) {
                                        g.showGameOver();
                                    }

                                    g.localeShown = false;
                                    break;
                                }

                                // A confirmed code that passes checkFlag moves to state 7
                                // (purchase granted). A failing code shows an error dialog in
                                // screen mode 3, result phase 1, which leads back to the keypad.
                                if (g.digitConfirmed) {
                                    if (GameEngine.activeEngine.checkFlag(code)) {
                                        g.menuState = 7;
                                    } else {
                                        g.clearFlag(26);
                                        g.clearFlag(29);
                                        g.showScreen(31);
                                        g.dialogSlots[9].setText(g.getText(1, 255));
                                        g.dialogSlots[10].setText(g.getText(1, 264));
                                        g.dialogSlots[10].setRowIndex(1);
                                        g.screenMode = 3;
                                        g.resultPhase = 1;
                                    }
                                }
                                break;
                            }
                            case 3:
                                g.handlePurchaseDialogInput2();
                                break;
                            case 4: {
                                g.purchaseActive = true;
                                // A confirmed name that formatName accepts is sent to the engine
                                // and menuState follows the engine index; a null result falls back
                                // to handlePurchaseDialogInput2.
                                String inputName = g.formatName(GameEngine.activeEngine.getInputText());
                                if (g.purchaseConfirmed) {
                                    if (inputName != null) {
                                        GameEngine.activeEngine.setFocusText(inputName);
                                        g.menuState = GameEngine.activeEngine.getCurrentIndex();
                                        g.dialogActive = false;
                                    } else {
                                        g.handlePurchaseDialogInput2();
                                    }
                                }
                                break;
                            }
                            case 5: {
                                g.purchaseActive = false;
                                String password = g.formatName(GameEngine.activeEngine.getPasswordText());
                                if (g.purchaseConfirmed) {
                                    if (password != null) {
                                        GameEngine.activeEngine.setPendingText(password);
                                        g.dialogActive = false;
                                        g.handlePurchaseDialogInput();
                                    } else {
                                        g.handlePurchaseDialogInput2();
                                    }
                                }
                                break;
                            }
                            case 6: {
                                // The engine takes the pack number as GameCore.selectedPack + 1.
                                int pack = GameCore.selectedPack + 1;
                                GameEngine.activeEngine.selectPack(pack);
                                g.menuState = GameEngine.activeEngine.getCurrentIndex();
                                if (g.menuState == 2) {
                                    g.showGameOver();
                                }

                                g.localeShown = false;
                                break;
                            }
                            case 7: {
                                g.clearFlag(26);
                                g.clearFlag(29);
                                g.showScreen(31);
                                String firstLine = new StringBuffer().append(g.getText(1, 265)).append("\n").toString();
                                String message = new StringBuffer().append(firstLine).append(g.getText(1, 267)).toString();
                                g.dialogSlots[9].setText(g.getText(1, 255));
                                g.dialogSlots[10].setText(message);
                                g.dialogSlots[10].setRowIndex(1);
                                g.screenMode = 3;
                                g.resultPhase = 2;
                                // Adds column 5 of the selected pack's row to the gem count,
                                // refreshes the labels and saves, all in the single tick this
                                // state runs before screen mode 3 takes over.
                                GlobalGameData.gems += GameCore.packTable[GameCore.selectedPack][5];
                                g.refreshGemsLabel();
                                g.refreshTabState();
                                GameEngine.activeEngine.saveState();
                                break;
                            }
                            case 8:
                                g.clearFlag(26);
                                g.clearFlag(29);
                                g.showScreen(31);
                                g.dialogSlots[9].setText(g.getText(1, 255));
                                g.dialogSlots[10].setText(g.getText(1, 298));
                                g.dialogSlots[10].setRowIndex(1);
                                g.screenMode = 3;
                                g.resultPhase = 4;
                                break;
                            default:
                                // Unknown states adopt engine index 6 and handle purchase input;
                                // otherwise they fall back to handlePurchaseDialogInput2.
                                if (currentIndex == 6) {
                                    g.menuState = currentIndex;
                                    g.handlePurchaseDialogInput();
                                    break;
                                }
                                g.handlePurchaseDialogInput2();
                                break;
                        }
                        break;
                    }
                    case 3:
                        g.dialogSlots[12].setSyncEnabled(true);
                        g.dialogSlots[13].setSyncEnabled(true);
                        g.dialogSlots[14].setSyncEnabled(false);
                        g.dialogSlots[15].setSyncEnabled(false);
                        // Result dialog: phases 0, 1, 2 and 4 wait for key 16 or 128. Phase 1
                        // returns to the keypad with its digits kept. Phase 4 clears dialogShown,
                        // so the keypad re-initialises. Phase 3 swaps to buttons 14 and 15 and
                        // leaves on key 256.
                        switch (g.resultPhase) {
                            case 0:
                                if (!GameEngine.isKeyDown(16) && !GameEngine.isKeyDown(128)) {
                                    break;
                                }
                                GameEngine.activeEngine.playSound(26);
                                g.returnToMainMenu();
                                break;
                            case 1:
                                if (!GameEngine.isKeyDown(16) && !GameEngine.isKeyDown(128)) {
                                    break;
                                }
                                GameEngine.activeEngine.playSound(26);
                                g.clearFlag(31);
                                g.showScreen(29);
                                g.screenMode = 2;
                                g.digitConfirmed = false;
                                break;
                            case 2:
                                if (!GameEngine.isKeyDown(16) && !GameEngine.isKeyDown(128)) {
                                    break;
                                }
                                GameEngine.activeEngine.playSound(26);
                                if (GameCore.returnMode == 0) {
                                    g.showGameOverScreen();
                                    break;
                                }
                                g.returnToMainMenu();
                                break;
                            case 3:
                                g.dialogSlots[12].setSyncEnabled(false);
                                g.dialogSlots[13].setSyncEnabled(false);
                                g.dialogSlots[14].setSyncEnabled(true);
                                g.dialogSlots[15].setSyncEnabled(true);
                                if (GameEngine.isKeyDown(256)) {
                                    GameEngine.activeEngine.playSound(24);
                                    g.screenMode = 5;
                                    g.clearFlag(31);
                                    g.showScreen(28);
                                }
                                break;
                            case 4:
                                if (!GameEngine.isKeyDown(16) && !GameEngine.isKeyDown(128)) {
                                    break;
                                }
                                GameEngine.activeEngine.playSound(24);
                                g.screenMode = 2;
                                g.menuState = 2;
                                g.dialogShown = false;
                                g.clearFlag(31);
                                g.showScreen(29);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        g.handleLanguageMenu();
                        break;
                    case 5:
                    case 6:
                        resetKeys = false;
                        break;
                    default:
                        break;
                }

                // Runs after the mode branch; modes 5 and 6 skip it. The coin, gem and level
                // labels are refreshed on every tick of this action.
                if (resetKeys) {
                    GameEngine.resetKeys();
                }

                g.refreshCoinsLabel();
                g.refreshGemsLabel();
                g.refreshLevelLabel();
                break;
            }
            case 410:
                ((GameCore) GameCore.instance).handleResultInput();
                break;
            case 411:
                ((GameCore) GameCore.instance).handleHelpInput();
                break;
            case 420: {
                GameCore g = (GameCore) GameCore.instance;
                Sprite2 primaryButton = (Sprite2) g.getChild(422);
                Sprite2 secondaryButton = (Sprite2) g.getChild(423);
                Sprite2 messageLabel = (Sprite2) g.getChild(421);

                // Phase 2 shows only the secondary button, and key 256 goes back. In phase 12, key
                // 16 marks the game over and restart, hides child 163 (its sync follows
                // !gameOver), saves and resumes the engine state, then sets tabPhase to -1 so it
                // runs once. Other phases act only while regionState is not -1.
                switch (g.tabPhase) {
                    case 2:
                        primaryButton.setSyncEnabled(false);
                        secondaryButton.setSyncEnabled(true);
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.clearFlag(36);
                            g.showOverlay(GameCore.backScreen, 35);
                        }
                        break;
                    case 12:
                        if (GameEngine.isKeyDown(16)) {
                            g.showScreen(22);
                            GameCore.gameOver = true;
                            GameCore.restartPending = true;
                            GameCore.resumePending = false;
                            ((Sprite2) g.getChild(163)).setSyncEnabled(!GameCore.gameOver);
                            GameEngine.activeEngine.saveState();
                            GameEngine.activeEngine.setBusy(-1);
                            GameEngine.activeEngine.resumeState();
                            GameEngine.activeEngine.playSound(25);
                            g.clearFlag(36);
                            g.tabPhase = -1;
                        }
                        break;
                    default:
                        if (g.regionState != -1) {
                            primaryButton.setSyncEnabled(true);
                            secondaryButton.setSyncEnabled(false);
                            messageLabel.setText(g.getText(1, 234));
                            if (GameEngine.isKeyDown(16)) {
                                GameEngine.activeEngine.playSound(26);
                                g.clearFlag(36);
                                g.showScreen(24);
                                GameCore.selectedRow = -1;
                                GameCore.selectedColumn = -1;
                                GameCore.selectedEntry = -1;
                                g.refreshTabState2();
                                g.hideLevelButtons();
                            }
                        }
                        break;
                }
                break;
            }
            case 424:
                if (LevelScene.player != null) {
                    // Rebuilt each tick while a player exists; setText skips layout when the text
                    // is unchanged.
                    String lText = new StringBuffer("+").append(GlobalGameData.getMaxLevel()).toString();
                    this.setText(lText);
                }
                break;
            case 426: {
                // Shrinks the base bottom edge by GameCore.shrinkStep each tick, no lower than
                // baseHeight * 1024. The cursor index is the rounded whole-unit height above
                // baseHeight divided by 10: a height of 125 * 1024 with baseHeight 100 gives 25 /
                // 10 = 2.
                int height = this.getBottomEdge() - GameCore.shrinkStep;
                if (height <= GameEngine.baseHeight << 10) {
                    height = GameEngine.baseHeight << 10;
                }

                this.setY(height);
                height += 512;
                this.setCursorIndex(((height >> 10) - GameEngine.baseHeight) / 10);
                break;
            }
            case 430: {
                GameCore g = (GameCore) GameCore.instance;
                Sprite2 label = (Sprite2) g.getChild(431);

                // Two-choice prompt branching on gc.tabPhase. Each phase sets the label text and
                // acts when gc.buttonPressed[2] is set, with gc.buttonChoice[2] 0 or 1. Key 256
                // cancels to that phase's back screen.
                switch (g.tabPhase) {
                    case 0:
                        label.setText(g.getText(1, 287));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                g.regionState = 1;
                                g.showScreen(36);
                            } else if (g.buttonChoice[2] == 1) {
                                g.stage = GameCore.currentStage + 1;
                                g.nextStage = g.stage;
                                g.showOverlay(GameCore.stageScreen, 10);
                            }

                            g.clearFlag(35);
                            GameEngine.activeEngine.playSound(26);
                            g.buttonPressed[2] = false;
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.clearFlag(35);
                            g.showScreen(2);
                        }
                        break;
                    case 1:
                        label.setText(g.getText(1, 57));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.resetProgress();
                                g.layoutLevelButtons();
                                g.startNewCampaign();
                            } else if (g.buttonChoice[2] == 1) {
                                g.showScreen(2);
                            }

                            g.clearFlag(35);
                            GameEngine.activeEngine.playSound(26);
                            g.buttonPressed[2] = false;
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.clearFlag(35);
                            g.showScreen(2);
                        }
                        break;
                    case 2:
                    case 5:
                        if (g.buttonPressed[2]) {
                            // Choice 0 resets progress and opens screen 36 with title and body
                            // text and regionState -1, so action 420's default branch stays
                            // inactive there. Choice 1 and key 256 return through the back screen
                            // overlay.
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.resetProgress();
                                g.layoutLevelButtons();
                                g.clearFlag(35);
                                g.showScreen(36);
                                Sprite2 titleLabel = (Sprite2) g.getChild(420);
                                Sprite2 bodyLabel = (Sprite2) g.getChild(421);
                                titleLabel.setText(g.getText(1, 53));
                                bodyLabel.setText(g.getText(1, 294));
                                g.regionState = -1;
                            } else {
                                g.showOverlay(GameCore.backScreen, 35);
                            }

                            GameEngine.activeEngine.playSound(26);
                            g.buttonPressed[2] = false;
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.showOverlay(GameCore.backScreen, 35);
                        }
                        break;
                    case 4:
                    case 7: {
                        int returnScreen;
                        // Phase 4 returns to the menu screen and phase 7 to the game screen.
                        // Choice 0 calls acceptPrompt and leaves buttonPressed[2] set.
                        if (g.tabPhase == 4) {
                            returnScreen = GameCore.menuReturnScreen;
                        } else {
                            returnScreen = GameCore.gameReturnScreen;
                        }
                        label.setText(g.getText(1, 24));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.acceptPrompt();
                            } else if (g.buttonChoice[2] == 1) {
                                GameEngine.activeEngine.playSound(26);
                                g.showOverlay(returnScreen, 35);
                                g.buttonPressed[2] = false;
                            }
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.showOverlay(returnScreen, 35);
                        }
                        break;
                    }
                    case 8:
                        label.setText(g.getText(1, 286));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.playSound(26);
                                g.showOverlay(GameCore.confirmScreen, 39);
                                g.buttonPressed[2] = false;
                                g.subState = 0;
                            } else if (g.buttonChoice[2] == 1) {
                                GameEngine.activeEngine.playSound(26);
                                g.showOverlay(GameCore.gameReturnScreen, 35);
                                g.buttonPressed[2] = false;
                            }
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.showOverlay(GameCore.gameReturnScreen, 35);
                        }
                        break;
                    case 9:
                        label.setText(g.getText(1, 285));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.playSound(26);
                                // Retry reuses gc.nextStage as the stage before opening the retry
                                // overlay.
                                g.stage = g.nextStage;
                                g.showOverlay(GameCore.retryScreen, 39);
                                g.buttonPressed[2] = false;
                            } else if (g.buttonChoice[2] == 1) {
                                GameEngine.activeEngine.playSound(26);
                                g.showOverlay(GameCore.gameReturnScreen, 35);
                                g.buttonPressed[2] = false;
                            }
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.showOverlay(GameCore.gameReturnScreen, 35);
                        }
                        break;
                    case 10:
                        label.setText(g.getText(1, 287));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                g.showPause();
                            } else if (g.buttonChoice[2] == 1) {
                                g.showUpgradeScreen();
                            }

                            g.clearFlag(35);
                            GameEngine.activeEngine.playSound(26);
                            g.buttonPressed[2] = false;
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.clearFlag(35);
                            g.showScreen(10);
                        }
                        break;
                    case 11:
                        label.setText(g.getText(1, 24));
                        if (g.buttonPressed[2]) {
                            if (g.buttonChoice[2] == 0) {
                                GameEngine.activeEngine.acceptPrompt();
                            } else if (g.buttonChoice[2] == 1) {
                                GameEngine.activeEngine.playSound(26);
                                g.clearFlag(35);
                                g.showScreen(30);
                                g.buttonPressed[2] = false;
                            }
                        }
                        if (GameEngine.isKeyDown(256)) {
                            GameEngine.activeEngine.playSound(24);
                            g.clearFlag(35);
                            g.showScreen(30);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 433:
                ((GameCore) GameCore.instance).updateAboutScreen();
                break;
            case 435: {
                GameCore g = (GameCore) GameCore.instance;
                // One-time setup when scrollInit is set (the intro sets it after the last level).
                // The text starts at half the screen height; scrollTop is scrollOffset plus the
                // label's attributes[8] times 1024. The "$0" in the template is replaced by the
                // manifest's MIDlet-Version value, and the measured text length is multiplied by
                // 1024.
                if (g.scrollInit) {
                    Sprite2 credits = (Sprite2) g.getChild(435);
                    g.scrollBase = GameEngine.activeEngine.getScreenHeight() / 2;
                    g.scrollTop = g.scrollOffset + credits.getWidthScaled();
                    g.scrollStep = 2048;
                    String template = g.getText(15, 0);
                    String version = GameEngine.activeEngine.getManifestValue("MIDlet-Version");
                    int placeholder = template.indexOf("$0");
                    String head = template.substring(0, placeholder);
                    String tail = template.substring(placeholder + 2);
                    String fullText = new StringBuffer().append(head).append(version).append(tail).toString();
                    credits.setText(fullText);
                    credits.setPosition(credits.getViewX(), g.scrollBase);
                    g.scrollHeight = GameEngine.activeEngine.measureTextWidth(fullText, credits.getState());
                    g.scrollHeight <<= 10;
                    g.scrollInit = false;
                }

                // The position moves by scrollStep each tick. Once the text's end passes
                // scrollOffset, it jumps to scrollTop; when scrolled past scrollTop the other way,
                // it jumps to scrollOffset minus the text length, so the credits wrap in both
                // directions.
                g.scrollBase -= g.scrollStep;
                Sprite2 credits = (Sprite2) g.getChild(435);
                credits.setPosition(credits.getViewX(), g.scrollBase);
                if (g.scrollBase + g.scrollHeight < g.scrollOffset) {
                    g.scrollBase = g.scrollTop;
                }

                if (g.scrollBase > g.scrollTop) {
                    g.scrollBase = g.scrollOffset - g.scrollHeight;
                }

                // Holding key 1 sets step -10240 and key 2 sets 10240, five times the default 2048
                // in either direction. The new step applies from the next tick.
                if (GameEngine.isKeyHeld(1)) {
                    g.scrollStep = -10240;
                } else if (GameEngine.isKeyHeld(2)) {
                    g.scrollStep = 10240;
                } else {
                    g.scrollStep = 2048;
                }

                new StringBuffer("m_bIsFinishedLastLevel *************************** ").append(GameCore.finishedLastLevel);
                NativeBridge.trace();
                // The credits close only after the last level, on key 16, returning to screen 2.
                if (GameCore.finishedLastLevel && GameEngine.isKeyDown(16)) {
                    NativeBridge.trace();
                    g.clearFlag(38);
                    g.showScreen(2);
                    GameCore.finishedLastLevel = false;
                }
                break;
            }
            case 448:
                ((GameCore) GameCore.instance).handleTabInput2();
                break;
            case 461:
                // Same scroll driving as action 7, but without placing the selection cursor.
                switch (this.state6) {
                    case 0:
                        this.updateBackwardScroll();
                        break;
                    case 2:
                        this.updateForwardScroll();
                        break;
                    default:
                        break;
                }
                break;
            case 476:
                ((GameCore) GameCore.instance).startLevelIntro();
                break;
            default:
                break;
        }

    }

    @Override
    public final void release() {
        // The host removes this entity by action id, which is still read from data after
        // super.release; the text is dropped first.
        super.release();
        this.text = null;
        int id = this.getActionId();
        GameView view = (GameView) this.host;
        view.removeEntity(id);
    }

    @Override
    public final void selectSubMenu(int x) {
        // A negative x hides the sprite; x must be 0 to 4, the length of subMenuTargets.
        if (x < 0) {
            this.setSyncEnabled(false);
            this.active = false;
        } else {
            int target;
            if (x >= 0) {
                target = subMenuTargets[x];
            } else {
                target = -1;
            }

            if (target < 0) {
                this.setSyncEnabled(false);
                this.active = false;
            } else {
                this.beginMoveDefault(target, true, GameEngine.animSpeed);
                this.setSyncEnabled(true);
                this.active = true;
            }
        }

    }

    @Override
    public final int getDataId() {
        // -1 before loadData has supplied a record; afterwards data[1].
        return this.data == null ? -1 : (int) this.data[1];
    }

    @Override
    public final void showIfNegative(int visible) {
        // Shows for a negative argument and hides for zero or above.
        if (visible < 0) {
            this.setSyncEnabled(true);
            this.active = true;
        } else {
            this.setSyncEnabled(false);
            this.active = false;
        }
    }

    @Override
    public final void resetCounter(int x) {
        // Same scroll normalising as setLevelDigits, without touching the digit children or the
        // cursor.
        if (x < 2) {
            this.active = false;
            this.setSyncEnabled(false);
        } else {
            this.setX(GameEngine.defaultX);
            if (this.state6 != 0) {
                if (this.state6 == 1) {
                    this.stateTimer = 2000;
                } else {
                    this.state6 = 0;
                    int scrollRange = maxScrollY - this.getLeftX();
                    backwardLimitOffset = GameEngine.mathHelper.divFixed(scrollRange, 250);
                    forwardLimitOffset = GameEngine.mathHelper.divFixed(scrollRange, 250);
                    this.setPosition(maxScrollY, this.viewY);
                }
            }

            this.active = true;
            this.setSyncEnabled(true);
        }
    }

    @Override
    public final int getViewX() {
        return this.viewX;
    }

    @Override
    public final int getAnchorY() {
        return this.viewY;
    }

    public final int getWidthScaled() {
        // attributes[8] multiplied by 1024; the credits use it to place scrollTop.
        return this.attributes[8] << 10;
    }

    @Override
    public final int getViewY() {
        return this.viewY;
    }

    @Override
    public final void startAdvance() {
        // State 2 makes actions 7 and 461 call updateForwardScroll on the next ticks.
        this.state6 = 2;
        this.stateTimer = 1000;
    }

    @Override
    public final void startSlideIn() {
        this.state6 = 4;
        this.setSyncEnabled(true);
        this.active = true;
        int scrollOffset = this.getLeftX();
        int baseY = this.getBottomY();
        this.setPosition(scrollOffset - (Config.tileSize << 1), baseY);
    }

    @Override
    public final void onSelected() {
        // Switches to tile 22, target 3, shows the sprite and plays sound 16. Action 220 calls
        // this on child 221.
        this.setTile(2, 22);
        this.beginMoveDefault(3, false, GameEngine.animSpeed);
        this.setSyncEnabled(true);
        this.active = true;
        GameEngine.activeEngine.playSound(16);
    }

    @Override
    public final void resetAndShow() {
        this.setSyncEnabled(true);
        this.active = true;
        // Shows the sprite with its base x at 0; action 222 then moves it right each tick.
        this.setX(0);
    }

    @Override
    public final void show() {
        this.active = true;
        this.setSyncEnabled(true);
    }

    @Override
    public final int getAnchorX() {
        return this.viewX;
    }

    @Override
    public final void loadData(short[] data) {
        // The position is set from the record first, and data is stored before the type switch,
        // because setText and getActionId, called below, read this.data.
        this.entityType = (short) data[0];
        this.setPosition(data[2] << 10, data[3] << 10);
        this.data = data;
        switch (this.entityType) {
            case 202: {
                short[] evt = this.data;
                this.initState(5);
                boolean visible = evt[11] == 1;
                short destX = evt[5];
                short destY = evt[6];
                // Builds a packed colour from four record fields, one byte each from high to low:
                // 255, 16, 32 and 64 give 0xFF102040. Field values above 255 would spill into the
                // next byte.
                int packedHigh = (evt[7] << 24) + (evt[8] << 16) + (evt[9] << 8);
                int packedColor = evt[10] + packedHigh;
                this.setSyncEnabled(visible);
                this.setDestination(destX, destY);
                this.setPackedTarget(packedColor);
                // The element becomes active only when its action id (field 13) is not -1;
                // otherwise active keeps its previous value.
                if (this.getActionId() != -1) {
                    this.active = true;
                }
                break;
            }
            case 300: {
                this.initState(1);
                short[] entry = this.data;
                boolean isActive = entry[5] == 1;
                boolean visible = entry[6] == 1;
                short tile = entry[7];
                short target = entry[8];
                short frame = entry[12];
                this.active = isActive;
                this.setSyncEnabled(visible);
                this.setTile(3, tile);
                this.beginMoveDefault(target, true, GameEngine.animSpeed);
                this.setFrame(frame);
                break;
            }
            case 301: {
                this.initState(2);
                short[] data2 = this.data;
                boolean active2 = data2[5] == 1;
                boolean enabled2 = data2[6] == 1;
                short tile = data2[7];
                short target = data2[8];
                short frame = data2[12];
                this.active = active2;
                this.setSyncEnabled(enabled2);
                this.setTile(3, tile);
                // Type 301 starts its target with beginSecondary, where type 300 uses
                // beginMoveDefault; the other fields match type 300.
                this.beginSecondary(target);
                this.setFrame(frame);
                break;
            }
            case 302: {
                short[] entry = this.data;
                this.initState(4);
                this.attributes = this.state;
                boolean isActive = entry[5] == 1;
                boolean visible = entry[6] == 1;
                this.active = isActive;
                this.setSyncEnabled(visible);
                short width = entry[7];
                short height = entry[8];
                short textId = entry[9];
                short rowIndex = entry[10];
                short frame = entry[11];
                short extraFlag = entry[12];
                short cursorIndex = entry[13];
                short count = entry[14];
                short boundsFlag = entry[17];
                short scrollMode = entry[18];
                short extraValue = entry[20];
                short slotIndex = entry[21];
                int scaledWidth = width << 10;
                int scaledHeight = height << 10;
                // Multiplying by 1024, adding 512 and shifting back leaves the value equal to the
                // record field, so attributes[7] and [8] get width and height unchanged.
                this.attributes[7] = (short) (scaledWidth + 512 >> 10);
                this.attributes[8] = (short) (scaledHeight + 512 >> 10);
                this.setRowIndex(rowIndex);
                this.setFrame(frame);
                this.attributes[10] = (short) extraFlag;
                this.setCursorIndex(cursorIndex);
                this.setCount(count);
                this.attributes[14] = (short) scrollMode;
                this.attributes[19] = (short) extraValue;
                this.setSlotIndex(slotIndex);
                // The text id carries a group in the thousands and an index below: 2005 gives
                // group 1, index 5.
                int textGroup = textId / 1000 - 1;
                int textIndex = textId % 1000;
                this.setText(((GameView) this.host).getText(textGroup, textIndex));
                // Repeats setText's bounds rule with the record's size. It runs after setText, so
                // these bounds replace the ones setText set.
                if (boundsFlag != 1 && this.attributes[14] == 0) {
                    this.setBounds(-19870226, -19870226, -19870226, -19870226);
                } else {
                    this.setBounds(this.viewX, this.viewY, scaledWidth, scaledHeight);
                }
                if (this.getActionId() == 426) {
                    // Action 426 starts at y 204800, which is 200 units at the 1024 scale; that
                    // action then shrinks it each tick.
                    this.setY(204800);
                }
                super.interactive = false;
                break;
            }
            case 303: {
                int bindingCount = 0;
                short[] entry = this.data;
                // Counts the non-negative fields from index 5, then fills the pairs in the same
                // order. Fields 5 = 3, 6 = -1 and 7 = 9 give pairs (16, 3) and (2, 9); a negative
                // field means that key is unbound.
                for (int i = 5; i < this.data.length; i++) {
                    if (entry[i] >= 0) {
                        bindingCount++;
                    }
                }

                // pairs of (key code, event value) for every configured key
                this.keyBindings = new int[bindingCount << 1];
                int index = 0;
                for (int i = 5; i < entry.length; i++) {
                    if (entry[i] >= 0) {
                        this.keyBindings[index << 1] = keyCodes[i - 5];
                        this.keyBindings[(index << 1) + 1] = entry[i];
                        index++;
                    }
                }

                this.active = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void hide() {
        this.active = false;
        this.setSyncEnabled(false);
    }

    @Override
    public final void highlight() {
        // Switches to tile 4 and target 6 only when not already of type 4; the horizontal flip is
        // applied on every call.
        if (this.getType() != 4) {
            this.setTile(1, 4);
            this.beginMoveDefault(6, true, GameEngine.animSpeed);
        }

        this.setFlippedX(true);
    }

    @Override
    public final int getActionId() {
        // Action id field by record type: type 202 keeps it at index 13, types 300 and 301 at 10,
        // and type 302 at 15; other types and 303 return -1, which matches none of the action
        // cases in updateLogic.
        short[] evt = this.data;
        short actionId;
        switch (this.entityType) {
            case 202:
                actionId = evt[13];
                break;
            case 300:
                actionId = evt[10];
                break;
            case 301:
                actionId = evt[10];
                break;
            case 302:
                actionId = evt[15];
                break;
            default:
                actionId = -1;
        }

        return actionId;
    }

    @Override
    protected final void updateDisplay() {
        // An inactive sprite skips the base display update altogether.
        if (this.active) {
            super.updateDisplay();
        }

    }

    public final void setDirection(boolean forward) {
        // State 10 means the last step was forward and 11 backward. The move target changes by one
        // only when the direction changes, so repeated calls with the same direction keep the
        // current target. The card menu uses this to raise a newly selected card and lower the old
        // one.
        byte newState = (byte) (forward ? 10 : 11);
        if (newState != this.state6) {
            this.state6 = newState;
            int target = this.getMoveTarget();
            if (forward) {
                ++target;
            } else {
                --target;
            }

            this.beginMoveDefault(target, true, GameEngine.animSpeed);
        }

    }

    void fillRadialPixels(int[] a, int b, int c) {
    }

    // The base state under the name this class uses; setText and loadData point it there after
    // initState(4), which may reallocate the state.
    short[] attributes;


}
