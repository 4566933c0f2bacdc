package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

// A placed object on the map: its state, per-frame updates, drawing and info panels.
final class Unit {

  static int levelId;
  static int activeIndex;
  public static Unit[] instances;
  static int actionCode;
  static int actionTime;
  public static int[][] attrTable;
  static int optionMax;
  public static int[][] moveTable;
  public static int[][] statTable;
  public static int[][] dropTable;
  static int drawCount = 0;
  static int[][] clipRects;
  static String label;
  static Unit clickedUnit;
  static Unit active;
  static int activeX;
  static int activeY;
  static boolean paused;
  private static int[][] tipTable;
  private int anchorX;
  private int anchorY;
  private Sprite sprite;
  public int tileY;
  public int actionId;
  public int tileX;
  private int effectId;
  private int effectX;
  private int effectY;
  private String hintText;
  private int cooldown2;
  private int[] anchorOffset;
  public int cellsWide = 1;
  private int fadeSteps = 1;
  Animator[] parts = null;
  public int collisionFlag = 0;
  private int baseState = 2;
  private int[] bounds2 = new int[4];
  private int animIndex = -1;
  private int animTick = 0;
  public int actionState = 0;
  private int effectTimer = -1;
  public int typeIndex;
  int[] stats;
  public int kind2;
  private int slot;
  public int flags;
  public int posX;
  public int posY;
  int spriteIndex;
  int anchorOffsetY;
  int state;
  private int extraValue;

  private static void select(Unit unit) {
    String message = Game.formatText(Game.getText(114),
        unit.kind2, unit.typeIndex);
    active = unit;
    activeX = unit.kind2;
    activeY = unit.typeIndex;
    Game.showMessage(3, message, 14, true);
  }

  private boolean isReady() {
    return cooldown2 <= 0;
  }

  private boolean canControl() {
    // Input is blocked while a popup is open. During a script, only the scripted unit may act.
    return Game.activePopup == null && (!Game.isScripted() || Game.scriptedUnit == this);
  }

  private int nextDirection() {
    // Wraps within 0..3, so direction 3 turns into 0.
    return (stats[2] + 1) % 4;
  }

  private void layoutChildren() {
    // Offsets for each part come in x,y pairs from stats[20] onward. i advances only for parts
    // that exist, so the pairs are packed for present parts. With parts 0 and 2 present, part 0
    // reads stats[20..21] and part 2 reads stats[22..23].
    for (int i = 20, j = 0; j < 10; j++) {
      Animator part = parts[j];
      if (part == null) {
        continue;
      }
      if (Game.showFlags) {
        if (hasFlag(j)) {
          part.posX = 1;
        } else {
          part.posX = 0;
        }
      }
      int ex = posX + stats[i];
      int ey = posY + stats[i + 1];

      part.kind = 0;
      part.menuMode = 0;
      Game.drawAnimatorAt(part, ex, ey);
      i += 2;
    }
  }

  private void chooseAction() {
    if (stats[8] == 0) {
      if (stats[9] == 0) {
        setStateValue(14);
      } else {
        setStateValue(12);
      }
    } else if (state == 13) {
      setStateValue(18);
    } else if (state == 11) {
      setStateValue(3);
    } else if (state == 2) {
      setStateValue(15);
    } else if (state == 4) {
      setStateValue(0);
    } else if (stats[5] != -1) {
      setStateValue(-1);
    }
  }

  static int sumCount(int kind) {
    int count = 0;
    Unit next = findFirst(39, kind, 0, -1);
    while (next != null) {
      count += next.getCount();
      next = findNext(39, kind, 0, -1);
    }
    return count;
  }

  private void initLevelStats() {
    if (state == 1) {
      stats[6] = 100;
    } else if (state == 3) {
      stats[6] = statTable[typeIndex][20];
    }
    // stats[7] always starts equal to stats[6]. For states other than 1 and 3, stats[6] keeps its
    // earlier value.
    stats[7] = stats[6];
  }

  private void loadUnitStats() {
    // Remaps stats[3] so that 1 becomes 0 and 2 becomes 1. Other values are left as they are.
    switch (stats[3]) {
    case 1:
      stats[3] = 0;
      break;
    case 2:
      stats[3] = 1;
      break;
    default:
    }

    stats[14] = statTable[typeIndex][36];
    stats[15] = statTable[typeIndex][37];
    stats[16] = statTable[typeIndex][38];
  }

  private void drawMainSprite() {
    if (parts[0] == null) {
      return;
    }
    if (actionState == 0) {
      if (stats[1] > 0 || (stats[1] % 500) <= 300) {
        Animator part = parts[0];
        int screenX = Game.toScreenX(posX);
        int screenY = Game.toScreenY(posY);
        part.kind = screenX;
        part.menuMode = screenY;
        Game.beginDraw();
        Game.drawAnimator(parts[0]);
        Game.endDraw();
      }
    } else {
      Animator part = parts[0];
      int ex = anchorX;
      int ey = anchorY;
      part.kind = ex;
      part.menuMode = ey;
      Game.beginDraw();
      Game.drawAnimator(parts[0]);
      Game.endDraw();
    }
  }

  private void drawAnim() {
    // The sprite's palette is saved and restored, so other units sharing this sprite index draw
    // with their own palette.
    int oldSlot = Game.sprites[spriteIndex].currentPalette;
    Game.sprites[spriteIndex].setPalette(animIndex);

    int idxCell = anchorOffsetY;
    Game.sprites[spriteIndex].drawCell(Game.graphics, idxCell, Game
        .toScreenX(posX), Game.toScreenY(posY), 0);
    Game.sprites[spriteIndex].setPalette(oldSlot);
  }

  private void drawAt() {
    Game.drawSpriteFrame(Game.sprites[spriteIndex], anchorOffsetY, posX, posY);
  }

  private void drawPrimaryPart() {
    if (parts[0] != null) {
      Animator part = parts[0];
      int ex = Game.toScreenX(posX + stats[0]);
      int ey = Game.toScreenY(posY + stats[1]);
      part.kind = ex;
      part.menuMode = ey;
    }
    if (actionState == 1) {
      cancelAction();
    } else if (stats[2] != -1) {
      Game.beginDraw();
      Game.drawAnimator(parts[0]);
      Game.endDraw();
    }
  }

  public static void tickAll() {
    for (int i = 0; i < instances.length; i++) {
      if (instances[i] == null) {
        continue;
      }
      // Only units on the current map with flag 0x2000 get the per-frame update.
      if (instances[i].collisionFlag != Game.currentMap) {
        continue;
      }
      if ((instances[i].flags & 0x2000) != 0) {
        instances[i].updateFlagged();
      }
    }
  }

  public static void resetGame() {
    Game.setOption(48, false);
    Game.refreshPending = true;
    if (!Game.isFlagSet(16) && Game.currentMenu != 6
        && !Game.isScripted()) {
      Game.setMenuItemVisible(2, 4, true);
    }
    // Pause and selection are cleared before loadLevel, so the new level starts with no clicked
    // unit. Flag 34 is set only once.
    paused = false;
    clickedUnit = null;
    if (!Game.isScripted()) {
      Game.setMode(2);
    }

    Game.loadLevel(levelId, false, false, 0);
    if (!Game.isFlagSet(34)) {
      Game.setFlag(34, true, false);
    }

    Game.refreshAll();
  }

  public static void refreshDisplay() {
    switch (optionMax) {
    case 0:
    {
      // Every case that reads clickedUnit needs it to be non-null.
      int cageIndex = clickedUnit.stats[3];

      Game.setMenuText(62, 14, Game.getCoopName(clickedUnit.typeIndex));

      Game.setMenuItemProperty(62, 10, 5, 66);
      Game.setMenuItemProperty(62, 10, 6, 0);
      int pos = clickedUnit.getAttack(false, true);
      Game.setMenuText(62, 12, new StringBuffer("+").append(
          Game.formatGrouped(pos, Game.numberFormat, "\u00a0")).append("%").toString());

      int count = clickedUnit.getAttack(true, false);
      String rawText = Game.getText(1001);
      Game.textArgs[0] = new StringBuffer().append(count)
          .toString();
      Game.setMenuText(62, 11, Game.fillTemplate(rawText,
          Game.textArgs, '#'));

      // Price
      int prc = clickedUnit.computeCost(false);
      int monenyPrice = clickedUnit.computeCost(true);
      // When the two costs differ, both parts are shown as base+extra. For example, 100 and 150
      // display "100+50".
      if (prc == monenyPrice) {
        Game.setMenuText(62, 15, Game.formatGrouped(prc, Game.numberFormat, "\u00a0"));
      } else {
        Game.setMenuText(62, 15, new StringBuffer().append(Game.formatGrouped(prc, Game.numberFormat, "\u00a0")).append("+").append(Game.formatGrouped((monenyPrice - prc), Game.numberFormat, "\u00a0")).toString());
      }

      // States 1, 2 and 4 always show a capacity of 0. Other states show stats[6].
      int totalCapacity = clickedUnit.state == 2
          || clickedUnit.state == 1 ? 0 : (clickedUnit.state == 4 ? 0 : clickedUnit.stats[6]);
      Game.setMenuText(62, 17, new StringBuffer().append(Game.formatCount(totalCapacity, false)).toString());

      totalCapacity = clickedUnit.computeSlotOffset();
      Game.setMenuText(62, 19, Game.formatAmount((totalCapacity), Game.numberFormat));

      int current = clickedUnit.stats[0] + clickedUnit.stats[1];
      Game.setMenuText(62, 13, new StringBuffer().append(current).append("/4").toString());

      current = clickedUnit.stats[0] + clickedUnit.stats[1];
      String tipText = null;
      int tipType;

      if (current <= 1) {
        if (Game.isUnlocked(clickedUnit.kind2, clickedUnit.typeIndex)) {
          tipText = Game.getText(tipTable[6][9]);
          tipType = 6;
        } else {
          tipType = -1;
        }
      } else if (current >= clickedUnit.stats[2] + 2) {
        tipType = 10;
        tipText = Game.getText(tipTable[10][9]);
      } else if (clickedUnit.stats[8] > 0) {
        tipType = 7;
        tipText = new StringBuffer().append(Game.getText(tipTable[7][9])).append("\n")
            .append(Game.formatCount(clickedUnit.stats[8] - clickedUnit.actionId, false)).toString();
      } else {
        tipText = Game.getText(tipTable[1][9]);
        tipType = 1;
      }

      if (tipType == -1) {
        Game.menuButtons = (new int[] { 4, 3, 2 });
        Game.setMenuItemVisible(62, 1, false);
      } else {
        Game.setMenuItemVisible(actionTime, 1, true);
        configureSprite(1, tipType, tipText);
      }

      // The kind items are rebuilt only when the cage index changes, and activeIndex caches the
      // last one shown.
      if (cageIndex != activeIndex) {
        activeIndex = cageIndex;
        actionCode = cageIndex;
        Game.setMenuItemEnabled(62, 8, true);
        Game.setMenuItemProperty(62, 8, 6, cageIndex + 25);
        drawKindItems();
      }

      break;
    }
    case 1:
    {
      Game.setMenuText(64, 8, Game
          .getCageName(clickedUnit.typeIndex));

      int ova = clickedUnit.getCost();
      // States 5 and 6 show 0 and state 4 shows the full cost. Otherwise the cost is reduced in
      // proportion to stats[3]. For cost 200, stats[3] 3 and a table value of 4, this gives 200 -
      // 150 = 50. The table value must be nonzero for these states.
      int previousCost = clickedUnit.state == 6 || clickedUnit.state == 5 ? 0
          : (clickedUnit.state == 4 ? ova : (ova - (clickedUnit.stats[3] * ova / moveTable[clickedUnit.typeIndex][8])));
      Game.setMenuText(64, 6, new StringBuffer().append(previousCost)
          .append("/").append(clickedUnit.getCost()).toString());

      int bonus = clickedUnit.stats[7];
      if (bonus == 0) {
        Game.setMenuText(64, 9, Game.formatAmount(clickedUnit
            .displayValue(false), Game.numberFormat));
      } else {
        String rawText = Game.getText(1001);
        Game.textArgs[0] = new StringBuffer().append(bonus)
            .toString();
        String bst = Game.fillTemplate(rawText, Game.textArgs, '#');
        Game.setMenuText(64, 9, new StringBuffer().append(Game.formatAmount(clickedUnit
            .displayValue(false), Game.numberFormat)).append(bst).toString());
      }

      drawKindItems();
      break;
    }

    case 2:
    {
      Game.setMenuText(63, 6, Game
          .getCageName(clickedUnit.typeIndex));

      drawKindItems();
      break;
    }
    case 3:
    {
      Game.setMenuText(65, 9, Game
          .getStableName(clickedUnit.typeIndex));

      int limit = dropTable[clickedUnit.typeIndex][9];
      if (clickedUnit.stats[4] < limit) {
        Game.setMenuText(65, 7, "--");
        Game.setMenuText(65, 3, "--");
      } else {
        limit = dropTable[clickedUnit.typeIndex][9];
        int nextLimit = dropTable[clickedUnit.typeIndex][10];
        int value = clickedUnit.stats[4] < limit ? -1 : (clickedUnit.stats[5] >= nextLimit ? 0
            : clickedUnit.stats[3]);
        Game.setMenuText(65, 7, Game.formatCount(value, false));
        Game.setMenuText(65, 3, Game.formatAmount(dropTable[clickedUnit.typeIndex][16], Game.numberFormat));
      }

      drawKindItems();
      break;
    }

    case 4:
    {
      Game.setMenuText(66, 7, Game
          .getFieldName(clickedUnit.typeIndex));
      Game.setMenuText(66, 8, new StringBuffer("+").append(
          attrTable[clickedUnit.typeIndex][10]).append("%").toString());

      drawKindItems();
      break;
    }

    case 5:
    {
      Unit it = clickedUnit;
      Game.currentMenu = 68;
      String staminaText = Game.getText(991);
      Game.textArgs[0] = new StringBuffer().append(
          Game.getEnergy()).toString();
      Game.textArgs[1] = new StringBuffer().append(
          Game.getMaxEnergy()).toString();
      Game.setMenuText(68, 17, Game.fillTemplate(staminaText,
          Game.textArgs, '%'));
      // Each of the five slot flags selects property value 20 when set and 21 when clear.
      Game.setMenuItemProperty(68, 4, 6, Game.slotStates[0] ? 20 : 21);
      Game.setMenuItemProperty(68, 5, 6, Game.slotStates[1] ? 20 : 21);
      Game.setMenuItemProperty(68, 6, 6, Game.slotStates[2] ? 20 : 21);
      Game.setMenuItemProperty(68, 7, 6, Game.slotStates[3] ? 20 : 21);
      Game.setMenuItemProperty(68, 8, 6, Game.slotStates[4] ? 20 : 21);

      String moneyText = Game.getText(996);
      Game.textArgs[0] = Game.formatAmount(Game.money,
          Game.numberFormat);
      Game.textArgs[1] = Game.formatCount(it.stats[0], false);
      Game.setMenuText(68, 15, Game.fillTemplate(moneyText,
          Game.textArgs, '%'));
      break;
    }

    case 6:
    {
      Game.setMenuText(67, 6, Game.getHouseName(
          clickedUnit.typeIndex));

      drawKindItems();

      break;
    }
    default:
      new StringBuffer(" WARNING: invalid type ").append(optionMax);
    }
  }

  private void destroy() {
    // Children are cleared only when baseState is not 2. The unit is dequeued before its slot is
    // emptied, so the slot index is still valid during dequeue.
    if (baseState != 2) {
      clearChildren();
    }
    dequeue(this);
    instances[slot] = null;
  }

  private void updateSprites2() {
    if (parts == null)
      return;

    for (int i = 0; i < parts.length; i++) {
      if (parts[i] == null) {
        continue;
      }
      parts[i].update(Game.frameTime);
    }
  }

  private void updateBounds() {
    int ex = Game.toScreenX(posX);
    int ey = Game.toScreenY(posY);
    int w = cellsWide << 5;
    // For example, cellsWide 2 gives a 64-pixel-wide box. The top edge reaches 48 pixels above the
    // stacked height.
    int h = fadeSteps << 3;

    bounds2[0] = ex;
    bounds2[1] = ey - h - 48;
    bounds2[2] = ex + w;
    bounds2[3] = ey + h;

    int oldAnim = Game.sprites[spriteIndex].currentPalette;
    Game.sprites[spriteIndex].setPalette(animIndex);
    int idxCell = anchorOffsetY;
    Game.sprites[spriteIndex].drawCell(Game.graphics, idxCell, Game
        .toScreenX(posX), Game.toScreenY(posY), 0);
    Game.sprites[spriteIndex].setPalette(oldAnim);
  }

  private void updateEffects() {
    if (parts[10] != null) {
      Animator part = parts[10];

      int ex = Game.toScreenX(posX + stats[40]);
      int ey = Game.toScreenY(posY + stats[41]);

      part.kind = ex;
      part.menuMode = ey;
    }
    if (actionState == 1) {
      cancelAction();
    } else if (stats[5] != -1) {
      Game.beginDraw();
      Game.drawAnimator(parts[10]);
      Game.endDraw();
    }

    if (effectTimer > 0) {
      effectTimer -= Game.frameTime;
      if (effectTimer <= 0) {
        // Clamped to 0 so the timer stops at 0, and the effectTimer > 0 test keeps the effect from
        // drawing again.
        effectTimer = 0;
      }

      // The drift offset shrinks with the timer. At 3000 ms it is 100 pixels, at 1500 ms it is 50,
      // and at 0 it is 0.
      int texY = effectTimer * 100 / 3000;
      // Fades out over the last second, so 500 ms left gives alpha 127. Layer 12 is opened only
      // when alpha is below 255, and it must be closed under the same test.
      int alpha = effectTimer < 1000 ? (effectTimer * 255 / 1000) : 255;
      if (alpha < 255) {
        Game.beginLayer(12);
        Game.layerParams[12][1] = alpha;
      }
      Game.beginDraw();
      if (sprite != null && sprite.getRegionTotal() > 0) {
        sprite.drawCell(Game.graphics, effectId, Game
            .toScreenX(effectX), (texY + Game.toScreenY(effectY)), 0);
      }
      Game.endDraw();
      if (alpha < 255) {
        Game.endLayer(12);
      }
    }
  }

  private void drawLabel() {
    String caption = null;
    boolean force = false;

    // Flag 0x10000 requests a one-shot label. It is cleared after a single draw, and it takes
    // priority over the blinking hint.
    if ((flags & 0x10000) != 0) {
      caption = label;
      force = true;
      flags &= ~0x10000;
    } else {
      if (stats[19] > Game.currentTime) {
        int t = 1000;
        // t / 2 / 2 is 250, so the hint shows for the last 750 ms of each second while stats[19]
        // lies in the future.
        if (Game.currentTime % t >= (t / 2 / 2)) {
          caption = hintText;
        }
      }
    }

    if (caption != null) {
      if (force) {
        int texX = cellsWide << 4;
        Game.font.setPalette(3);
        Game.font.drawString(Game.graphics, caption, texX + Game.toScreenX(posX),
            Game.toScreenY(posY), 3);
      } else {
        Game.drawCaption(caption, 2, 18);
      }
    }
  }

  private void updateChildren() {
    for (int i = 0; i < 10; i++) {
      if (parts[i] != null && parts[i].isFinished()) {
        if (i == 0) {
          if (Game.randomRange(0, 4) > 0) {
            parts[i].play(0, 1);
          } else {
            parts[i].play(Game.randomRange(0, 4), 1);
          }
        } else if (i == 1) {
          if (Game.randomRange(0, 4) > 0) {
            parts[i].play(4, 1);
          } else {
            parts[i].play(Game.randomRange(4, 8), 1);
          }
        } else if (i == 2 || i == 3) {
          if (Game.randomRange(0, 2) > 0) {
            parts[i].play(8, 1);
          } else {
            parts[i].play(Game.randomRange(8, 15), 1);
          }
        }
      }
    }

    // Same packed offset walk as layoutChildren: i moves on only when parts[j] exists, so both
    // loops must stay in step with the same stats layout.
    for (int i = 20, j = 0; j < 10; j++) {
      if (parts[j] != null) {
        int ex = Game.toScreenX(posX + stats[i]);
        int ey = Game.toScreenY(posY + stats[i + 1]);
        Animator part = parts[j];
        part.kind = ex;
        part.menuMode = ey;
        i += 2;

        if (hasFlag(j)) {
          parts[j].posX = 1;
        } else {
          parts[j].posX = 0;
        }

        Game.drawAnimator(parts[j]);

        // bounds2 is replaced by the array from getBounds for each drawn part, and that rectangle
        // is recorded for the frame.
        bounds2 = Game.getBounds(parts[j], parts[j].kind,
            parts[j].menuMode);
        addEntry(bounds2);
      }
    }
  }

  private void drawFrame() {
    Game.drawSpriteFrame(Game.sprites[spriteIndex], anchorOffsetY, posX, posY);
  }

  /**
   * Returns the slot index, which is also where the unit is stored in instances.
   */
  public static int create(int kind, int typ, int flags, int x, int y) {
    int slot = allocSlot2();
    instances[slot] = new Unit(kind, typ, slot, flags,
                             x, y);

    return slot;
  }

  private void addEntry(int[] bounds) {
    // Rectangles are kept only for units with a sprite. Once clipRects is full, further rectangles
    // for this frame are dropped.
    if (spriteIndex != -1 && drawCount < clipRects.length) {
      clipRects[drawCount][0] = bounds[0];
      clipRects[drawCount][1] = bounds[1];
      clipRects[drawCount][2] = bounds[2];
      clipRects[drawCount][3] = bounds[3];

      drawCount++;
    }
  }

  private void refreshFirstPart() {
    updateFirstPart();
  }

  private int previousDirection() {
    // Wraps within 0..3, so direction 0 turns into 3.
    return stats[2] > 0 ? stats[2] - 1 : 3;
  }

  private int computeRange() {
    // The range is halved when a kind-40 unit is nearby.
    return findNearby(40, 8) == null ? stats[0] : stats[0] / 2;
  }

  /**
   * updateState always runs first, even when the unit can't be controlled. The result is 2 for a
   * hit on part 0, 1 for the player, and 0 otherwise.
   */
  private int getActionType() {
    int action = 0;
    updateState();
    if (canControl()) {
      if (hitsPart(0)) {
        action = 2;
      } else if (isOnPlayer()) {
        action = 1;
      }
    }
    return action;
  }

  private void performAction() {
    if (getActionType() == 2) {
      Game.clearSelection();
      Game.selectTarget(stats[9]);
      Game.setOption(43, false);
      Game.commitSelection();
    }
  }

  private void chooseDirection() {
    // A new heading is picked only when the current one is blocked or a neighbouring one is free.
    // Otherwise the old direction is kept and only the motion values are reset.
    if (!isDirectionFree(stats[2])
        || isDirectionFree(previousDirection())
        || isDirectionFree(nextDirection())) {
      switch (Math.abs(Game.random.nextInt()) % 3) {
      case 0: {
        // This branch turns only when the current direction is blocked, so a third of the time a
        // free heading is kept.
        if (!isDirectionFree(stats[2])) {
          if (isDirectionFree(firstFreeDirection())) {
            stats[2] = firstFreeDirection();
          } else if (isDirectionFree(nextDirection())) {
            stats[2] = nextDirection();
          } else {
            stats[2] = previousDirection();
          }
        }
        break;
      }
      case 1:
        if (isDirectionFree(nextDirection())) {
          stats[2] = nextDirection();
        } else if (isDirectionFree(previousDirection())) {
          stats[2] = previousDirection();
        } else {
          stats[2] = firstFreeDirection();
        }
        break;
      default:
        if (isDirectionFree(previousDirection())) {
          stats[2] = previousDirection();
        } else if (isDirectionFree(nextDirection())) {
          stats[2] = nextDirection();
        } else {
          stats[2] = firstFreeDirection();
        }
      }
    }

    int dir = stats[2];
    // position and speed in 8-bit fixed point
    stats[3] = posX << 8;
    stats[4] = posY << 8;
    stats[6] = 16 << 8;
    stats[7] = 8 << 8;

    // Directions 0 and 3 move toward negative x and 0 and 1 toward negative y, giving 0:(-,-),
    // 1:(+,-), 2:(+,+), 3:(-,+).
    if (dir == 0 || dir == 3) {
      stats[6] = -stats[6];
    }

    if (dir == 0 || dir == 1) {
      stats[7] = -stats[7];
    }

    stats[5] = Game.randomScaled(80 << 10);
    parts[1].play(dir, -1);
  }

  private void toggleSpawn() {
    boolean canSpawn = (Game.worldFlags & 2) != 0;
    int oldAnim = anchorOffsetY;
    if (canSpawn) {
      anchorOffsetY = 0;

      if (canSpawn(1)) {
        int map = Game.currentMap;
        Unit found = findFirst(102, -1, map, -1);
        // Counts the kind-102 units already on this map. The count is stored in animTick, and no
        // new one is spawned once it reaches 16.
        int count = 0;
        while (found != null) {
          count++;
          found = findNext(102, -1, map, -1);
        }

        animTick = count;

        // at most 16 spawned items per map
        if (animTick < 16) {
          int x = stats[2];
          int y = stats[3];
          int m = collisionFlag;

          Unit child = null;

          if (Game.isTileFree(x, y)) {
            int ci = allocSlot();
            child = Unit.instances[ci];

            child.stats = new int[10];

            child.stats[0] = 0;
            child.stats[1] = 2000;
            child.stats[9] = -1;

            child.kind2 = 102;
            child.typeIndex = 0;
            child.slot = ci;
            child.flags = 0;
            child.collisionFlag = m;
            child.tileX = x;
            child.tileY = y;

            Game.tileToWorld(child.collisionFlag, child.tileX,
                child.tileY);
            child.posX = Game.resultX;
            child.posY = Game.resultY;

            child.cellsWide = 1;
            child.fadeSteps = 1;
            // The child gets one of sprites 100..104 at random.
            child.spriteIndex = Math.abs(Game.random
                .nextInt()) % 5 + 100;
            child.anchorOffsetY = 0;

            child.allocParts(2);
            child.initPart(1, child.spriteIndex, false);

            child.anchorOffset = new int[3];
            child.anchorOffset[0] = 16;
            child.anchorOffset[1] = -40;
            child.anchorOffset[2] = -1;
            child.initPart(0, 23, true);

            child.setTarget(-1);

            // The child is queued before resetState and setFrame run on it.
            enqueue(child);

            child.resetState(true);

            int animId = Game.getFirstWidth();
            if (animId != -1) {
              child.setFrame(animId, (Game.animTable[animId][8] - 1));
            }
          }
          if (child != null) {
            animTick++;
          }
        }

        // nextInt() may be negative, so nextInt() % 5000 lies in -4999..4999 and the timer falls
        // in 5001..14999.
        int timer = Game.random.nextInt() % 5000 + 10000;
        stats[1] = timer;
      } else {
        decayStat(1, false);
      }
    } else {
      anchorOffsetY = 1;
    }
    // The screen is invalidated only when the spawn toggle changes the drawn cell.
    if (anchorOffsetY != oldAnim) {
      Game.invalidate();
    }
  }

  private void drawFlaggedLabel() {
    if ((flags & 0x10000) != 0 && isNormalKind(typeIndex)) {
      int texX = cellsWide << 4;
      Game.font.setPalette(3);
      Game.font.drawString(Game.graphics, label, texX + Game.toScreenX(posX),
          Game.toScreenY(posY), 3);
      flags &= ~0x10000;
    }
  }
}
