/*
 * Runs scripted dialogue scenes and the small puzzles set inside them, keeping all of their state
 * in static fields shared with GameCanvas. loadDialog reads the packed dialogue block once.
 * loadStage then finds one scene by id, unpacks its nodes into parallel per-node arrays and
 * prepares node 0 through loadNode. updateLogic advances timers, input, speaker fades and text
 * paging, and drawHud paints the same node; both dispatch on the node kind in nodeData, where
 * values of 100 or more select a puzzle or special panel and lower values are speaker ids. When
 * the last node ends, finishNode fires exit entities or a branch scene and clears the scene
 * arrays, while toggleOverlay and initOverlay run a status overlay and save and restore the
 * dialogue text around it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

public final class MathUtil {
   // Read and written by the canvas's dialogue code.
   static boolean active;
   static boolean busy;
   static int mode;
   static int fadeDirection;
   static int maxRange;
   /**
    * Signed 16-bit value from the scene record header. A negative value selects the portrait
    * layout in drawHud, with the speaker's name and shaking text. Zero or more draws a balloon
    * frame at (startX, startY) with the text starting 100 pixels to its left.
    */
   private static int startX;
   private static int startY;
   /**
    * Actor whose fade updateLogic waits on after a speaker change. loadNode and the paging step
    * set it to the hero and then, if the second speaker also changed, overwrite it with the
    * companion, so the companion wins when both change.
    */
   static GameActor routeActor;
   /**
    * Entity tied to the running scene; loadStage sets it to null. Its data slots feed the 107
    * reward (13 and 14), the branch scenes chosen in finishNode (10, 11 and 12), the refusal
    * entity of a 108 gate (18) and the overlay caption index (17).
    */
   static GameActor targetActor;
   /**
    * Shared answer state. In a 107 node, 0 shows the question, 1 the four-row menu, 2 a row
    * matching flagA with its reward, 3 a non-matching answer row and 4 the last row. In a 108 node
    * the values 1 and 2 pick one of the two buttons. finishNode resets it to -1.
    */
   static int choiceMode;
   /**
    * Set to 1 by a 108 node and to -1 by finishNode. While it is 1, finishNode fires exitA only if
    * unlocked is true and fires targetActor.data[18] otherwise; at 0 or below, exitA fires without
    * that check.
    */
   static int gateMode;
   /**
    * When true, the paging step in updateLogic runs without a key press and ends the node on its
    * first pass past the hintLevel check. Several loadNode branches and every interactive node
    * handler clear it.
    */
   static boolean autoAdvance;
   /**
    * Per node, five shorts per timed step: start time, hero frame, hero follow-up frame, companion
    * frame and companion follow-up frame. A follow-up of -1 makes the first frame loop; any other
    * value plays the first frame once and then loops the follow-up.
    */
   static short[][] frameTable;
   /**
    * Item being animated in a 102 node, or -1 when none; its bit in collected is set once the
    * pointer animation ends.
    */
   static int hoverSlot;
   /**
    * Per node, the text id of the first of three answer rows in a 107 menu; row r shows text
    * optionIds + r.
    */
   static short[] optionIds;
   /**
    * frameKind and frameSign are the hero frame and follow-up of the upcoming step; frameSign is
    * set to -1 once its follow-up has been applied, so it fires once.
    */
   static int frameKind;
   static int frameSign;
   /**
    * Per node. In dialogue nodes, 1 means the first speaker is talking and any other value the
    * second. In 107 nodes it holds the answer row, counted from 1, that yields choiceMode 2.
    */
   static byte[] flagA;
   /**
    * Per node; a value of 1 restarts the shake in loadNode by setting bobDir to 1 and bobTime to
    * 0.
    */
   static byte[] flagB;
   /**
    * Per node frame selector: added to 8 for the 101 portrait frame, used as the cursor animation
    * of a 103 node, and on a 101 node a value of 2 plays sound 30.
    */
   static byte[] animSel;
   static byte[] flagC;
   /**
    * Per node; 1 on a 100 node starts cursor animation 2 from sheet 71 and calls showScreen(20).
    */
   static byte[] flagD;
   /**
    * Set while a speaker fades in or out; updateLogic does nothing else until routeActor's fade
    * ends.
    */
   static boolean routeChanged;
   /**
    * stepTimer adds animTick on each update since the node or its fade began; stepIndex is the
    * next unfired row of frameTable for the current node.
    */
   static int stepTimer;
   static int stepIndex;
   /**
    * bobDir is a one-pixel vertical text offset that drawHud negates on each drawn dialogue frame,
    * giving a shake; once bobTime passes 1000 it is set to 0 and the shake stops.
    */
   static int bobDir;
   static int bobTime;
   /**
    * 0 before the first update, 1 while the scene runs and 2 once it should end. In phases 0 and 2
    * drawHud paints only a fill, and in phase 2 updateLogic calls finishNode.
    */
   static int phase;
   /**
    * Bit mask of the five items already used in 102 and 109 nodes; bit i set means item i is done.
    * loadNode clears it.
    */
   static int collected;
   /**
    * Id of the dialogue record last read by loadStage's search loop; finishNode adds player flag
    * 4096 when it is 1.
    */
   static int levelId;
   /**
    * Current node. nodeData holds three shorts per node at nodeIndex * 3: the kind or first
    * speaker id, the second speaker id or a title text id, and the body text id.
    */
   static int nodeIndex;
   static int nodeCount;
   /**
    * exitA is the entity id fired when the scene ends, negative for none; exitB names a follower
    * entity and is acted on only when above 0.
    */
   static int exitA;
   /**
    * Passed last to the paged text draws. loadNode sets it to 1000, drawHud adds 5 per drawn
    * frame, and a confirm press raises it to at least textSpan().
    */
   static int timeLimit;
   /**
    * Grows by one per drawn frame up to 3 and is passed to the speaker text draw where other draws
    * pass 3. A confirm press while it is below 3 and text remains only snaps it to 3 instead of
    * paging.
    */
   static int hintLevel;
   static int exitB;
   static short[] nodeData;
   static int trackA;
   static int trackB;
   /**
    * Set once one of the speaker cues 54 to 58 has been shown, so a scene shows at most one of
    * them; loadStage clears it.
    */
   static boolean soundPlayed;
   /**
    * True while the overlay toggled by key 19 is up; drawHud then skips the dialogue and
    * initOverlay draws the status panel.
    */
   static boolean menuOpen;
   /**
    * Result of a 108 gate: true when button 1 was last chosen. finishNode fires exitA on it and
    * then resets it.
    */
   static boolean unlocked;
   /**
    * Whole dialogue block read by loadDialog; loadStage parses a scene from it on each call.
    */
   static byte[] rawData;
   /**
    * Step of a 102 item node: 0 waits for a confirm, 1 uses items, 2 plays the closing animation,
    * and 3 waits for any key before paging.
    */
   static int stage;
   /**
    * In a 109 node, the item (pickPhase 1) or row (pickPhase 3) whose pointer animation is
    * playing, or -1. pickPhase is the node's step, 0 to 3, and loadNode starts it at 1.
    */
   static int slotIndex;
   static int pickPhase;
   /**
    * The two speakers, drawn 46 pixels from the left and 218 down from the view origin; each scene
    * gives them new renderers and finishNode drops them.
    */
   static GameActor heroActor;
   static GameActor companionActor;
   /**
    * cursorActor carries the main animation of most panels, with its sheet chosen in loadNode;
    * pointerActor is the pointer beside dialogue boxes and the per-item or per-row animation of
    * puzzle panels.
    */
   static GameActor cursorActor;
   static GameActor pointerActor;
   /**
    * Maps a speaker id to its sprite sheet; filled in the static block.
    */
   private static byte[] nodeKinds;
   /**
    * Text snapshot taken by toggleOverlay when the overlay opens in menu state 103: wrap table,
    * text and first shown line. drawHud copies it back once the overlay closes and then clears it.
    */
   static short[] savedData;
   static String savedText;
   static int savedIndex;
   /**
    * A pending wrap table and text that drawHud swaps in while the overlay is open, then clears.
    */
   static short[] savedBuffer;
   static String pendingText;
   static GameActor overlayActor;
   /**
    * Highlighted row, 0 to 3, of a 107 menu; loadNode does not reset it.
    */
   static int menuRow;
   /**
    * Per-item base frame for the 102 panel. All five are 0, so items rest on frame 0 and play
    * frame 1 when used.
    */
   private static byte[] choiceCounts;
   /**
    * chestStage is the step, 0 to 3, of a 104 node. chestSlots holds three hotspot rectangles
    * plus, at index 3, the chest frame's rectangle, each as x, y, width and height in screen
    * pixels.
    */
   static byte chestStage;
   static int[][] chestSlots;
   /**
    * Bit i set once hotspot i has been found; chestCount counts the finds.
    */
   static byte chestMask;
   static int chestCount;
   /**
    * Step of a 105 prompt: 0 while steering, 1 during the success animation, 2 after the next node
    * was loaded. It is cleared when the scene ends.
    */
   static byte phaseC;
   /**
    * Target point of the 105 prompt in screen pixels.
    */
   private static int cursorXPos;
   private static int cursorYPos;
   /**
    * Animation kind per 109 row; 15 marks the only row that ends the node, 13 the others.
    */
   static final byte[] rowKinds;
   /**
    * Centre-relative rectangles of the four 109 rows, read from sheet 142 in loadNode.
    */
   static int[][] rowBounds;
   /**
    * Selected 109 row; -1 while items are still being used.
    */
   static int selRow;
   /**
    * Items left in a 109 node, as counted by drawSlots.
    */
   static int countA;
   /**
    * Step 0 to 4 of a 111 node.
    */
   static int stageNum;
   /**
    * Grid cells of a 111 node, row by row, as x, y, width and height in screen pixels.
    */
   static int[][] slotRects;
   /**
    * Actor placed in each 111 cell, or null while the cell is free.
    */
   static GameActor[] slotActors;
   /**
    * Centre of the first cell and the width and height covered by cell centres.
    */
   static int[] slotBounds;
   static String slotLabel;
   /**
    * Cells holding an actor, recounted by drawCounter; at 0, a placement resets the label to text
    * 2974.
    */
   static int slotFilled;
   /**
    * colorTint is the step of a 110 node (1 waiting for a press, 2 animating); sequenceStep counts
    * its parts.
    */
   static int colorTint;
   static int sequenceStep;
   /**
    * Rectangle of the current 110 part in screen coordinates.
    */
   static int[] tempPos;
   /**
    * Update count of a 112 save node; drawDots also reads it.
    */
   static int frameCounter;
   /**
    * Per cell of a 113 node; only cell 1 holds 1, the value that ends the node.
    */
   static final byte[] markerKinds;
   /**
    * Centre-relative rectangles of the six 113 cells.
    */
   static int[][] gridCells;
   /**
    * gridState 1 means picking, gridSel is the picked cell or -1, gridCol is the highlighted cell,
    * and gridTimer counts the blink after a pick.
    */
   static int gridState;
   static int gridSel;
   static int gridCol;
   static int gridTimer;

   /**
    * Fires one exit entity by id. With no entity of that id, the canvas trigger is used. Type 102
    * goes through GameActor.triggerLink, type 104 starts a screen change, and any other type is
    * activated.
    */
   private static void handleEntity(int id) {
      GameActor entity = GameCanvas.findEntityById(id);
      if (entity == null) {
         GameCanvas.triggerById(id);
      } else if (entity.type == 102) {
         GameActor.triggerLink(id);
      } else if (entity.type == 104) {
         // Type 104 copies its data[7] into the fade speed and, when data[8] is 1, sets
         // elapsedTicks to 16777215, which has all 24 low bits set; drawHud uses elapsedTicks as
         // the low 24 bits of its fill colour.
         GameCanvas.fadeSpeed = entity.data[7];
         if (entity.data[8] == 1) {
            GameCanvas.elapsedTicks = 16777215;
         } else {
            GameCanvas.elapsedTicks = 0;
         }

         // Screen 101 is set now and state 202 is queued with transitionPending.
         GameCanvas.setScreen(101);
         GameCanvas.nextState = 202;
         GameCanvas.transitionPending = true;
      } else {
         entity.setActive(true);
      }
   }

   /**
    * Paints the current node. It first restores any text snapshot. In phases 0 and 2 it paints
    * only a full-screen fill; otherwise it draws the panel chosen by the node kind, advances the
    * text counters and, for non-interactive kinds, places the pointer actor.
    */
   static void drawHud() {
      // The overlay snapshot is restored only after the overlay has closed and no popup is up;
      // clearing savedData makes the restore happen once. Only SpriteSheet.lineTable.length
      // entries are copied, the same count the snapshot took.
      if (savedData != null && GameCanvas.activePopup == -1 && !menuOpen) {
         System.arraycopy(savedData, 0, GameCanvas.textWidths, 0, SpriteSheet.lineTable.length);
         GameCanvas.displayText = new StringBuffer(savedText).toString();
         GameCanvas.deathCount = savedIndex;
         savedData = null;
         savedText = null;
      }

      if (savedBuffer != null && menuOpen) {
         System.arraycopy(savedBuffer, 0, GameCanvas.textWidths, 0, SpriteSheet.lineTable.length);
         GameCanvas.displayText = new StringBuffer(pendingText).toString();
         savedBuffer = null;
         pendingText = null;
      }

      // Phase 0 (before the first update) and phase 2 (ending) skip the dialogue and paint only
      // the fill at the bottom.
      if (phase != 0 && phase != 2) {
         // The shake lasts until bobTime passes 1000 after loadNode resets it; bobDir is then held
         // at 0, so the negation below has no effect.
         if (bobTime > 1000) {
            bobDir = 0;
         } else {
            bobTime += GameCanvas.animTick;
         }

         if (!menuOpen) {
            int pointerOffset = 0;
            // Kinds below 100 are speaker ids, -1 meaning no speaker. For these the dialogue frame
            // is drawn and, in the portrait layout (startX negative), the actor flagA marks as
            // speaking is placed and updated.
            if (nodeData[nodeIndex * 3] < 100) {
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 125, 120, bobDir + 320, 32);
               if (startX < 0) {
                  if (nodeData[nodeIndex * 3] != -1 && flagA[nodeIndex] == 1) {
                     // Addition binds tighter than the shift, so this is (offsetX3 + 46) << 8: the
                     // screen coordinate is scaled by 256, the scale every posX and posY in this
                     // class uses.
                     heroActor.posX = GameCanvas.offsetX3 + 46 << 8;
                     heroActor.posY = GameCanvas.offsetY4 + 218 << 8;
                     heroActor.update();
                  }

                  if (nodeData[nodeIndex * 3 + 1] != -1 && flagA[nodeIndex] != 1) {
                     companionActor.posX = GameCanvas.offsetX3 + 46 << 8;
                     companionActor.posY = GameCanvas.offsetY4 + 218 << 8;
                     companionActor.update();
                  }
               }
            }

            // bobDir alternates between +1 and -1, or stays 0, so text drawn at bobDir + y jitters
            // by one pixel.
            bobDir = -bobDir;
            GameCanvas.sprites[139].setPalette(0);
            GameCanvas.sprites[140].remove();
            // Kind 100 draws a framed three-line text box; pointerOffset 90 later moves the
            // pointer 90 pixels down from its base.
            if (nodeData[nodeIndex * 3] == 100) {
               pointerOffset = 90;
               GameCanvas.sprites[139].lineSpacing = 3;
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 129, 120, 250, 0);
               GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 12, 250, GameCanvas.deathCount, 3, 6, timeLimit);
            } else if (nodeData[nodeIndex * 3] == 106) {
               // Kind 106 places its box by focusActor's screen y. Example: localY 150 gives top
               // 100, shift 23 and room 93, so pointerOffset is 9. localY 200 gives shift 73, not
               // below room 43, so shift becomes -43 and pointerOffset -57. localY 250 gives top
               // 200, past 193, so shift stays 0 and pointerOffset is -14.
               int top = GameCanvas.focusActor.localY - 50;
               int shift;
               if (GameCanvas.focusActor.localY > 127 && top < 193) {
                  shift = GameCanvas.focusActor.localY - 127;
                  int room = 193 - top;
                  if (shift >= room) {
                     shift = -room;
                  }
               } else {
                  shift = 0;
               }

               pointerOffset = shift - 14;
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 132, 120, pointerOffset + 80, 0);
               GameCanvas.runSpriteAction(141, 0,
                     GameCanvas.getText(nodeData[nodeIndex * 3 + 1]), 120, pointerOffset + 104, 3);
               GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 12, pointerOffset + 143, GameCanvas.deathCount, 3, 6, timeLimit);
            } else if (nodeData[nodeIndex * 3] == 107) {
               drawChoices();
            } else if (nodeData[nodeIndex * 3] == 108) {
               // Kind 108 is a two-button gate. The button choiceMode selects blinks between two
               // frames, and an unselected button shows its highlighted frame while a tap lies
               // inside its area. frozenInput stays set until updateLogic accepts the choice.
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 142, 120, 160, 0);
               if (choiceMode == 1) {
                  // (currentTimeMillis & 512) flips every 512 milliseconds; the same blink test is
                  // used by the other panels in this class.
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics,
                        (System.currentTimeMillis() & 512L) != 0L ? 151 : 150, 62, 160, 0);
               } else if (GameActor.isTapInside(62, 160, 180, 90)) {
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 151, 62, 160, 0);
               } else {
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 150, 62, 160, 0);
               }

               if (choiceMode == 2) {
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics,
                        (System.currentTimeMillis() & 512L) != 0L ? 153 : 152, 135, 160, 0);
               } else if (GameActor.isTapInside(135, 160, 180, 90)) {
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 153, 135, 160, 0);
               } else {
                  GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 152, 135, 160, 0);
               }

               GameCanvas.runSpriteAction(141, 0, GameCanvas.getText(0), 7, 313, 36);
               GameCanvas.frozenInput = true;
               GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 120, 130, GameCanvas.deathCount, 3, 3, timeLimit);
            } else if (nodeData[nodeIndex * 3] == 102) {
               // Kind 102 is the item panel. Its text is rewrapped to 226 pixels each frame and
               // paged ten lines at a time. Stage 2 shows the closing cursor animation, stage 3
               // nothing extra, and stages 0 and 1 the remaining-items panel, with text 340 added
               // in stage 0.
               GameCanvas.sprites[74].drawFrame(GameCanvas.graphics, 8, 120, 160, 0);
               GameCanvas.sprites[140].setPalette(0);
               GameCanvas.textWidths = GameCanvas.sprites[140].wrapText(GameCanvas.displayText, 226);
               GameCanvas.sprites[140].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 7, bobDir + 160, GameCanvas.deathCount, 10, 6, timeLimit);
               GameCanvas.sprites[141].lineSpacing = 9;
               if (stage == 2) {
                  cursorActor.update();
               } else if (stage != 3) {
                  drawCountPanel();
                  if (stage == 0) {
                     GameCanvas.sprites[141].drawWrappedText(GameCanvas.graphics, GameCanvas.getText(340),
                           GameCanvas.sprites[141].wrapText(GameCanvas.getText(340), 236), 120, 160, 999, 3);
                  }
               }

               if ((System.currentTimeMillis() & 512L) != 0L) {
                  // The blinking prompt, text 38, is drawn 9 pixels further right when the
                  // language code is 12; the same block appears for kinds 104, 109, 111 and 110
                  // and in drawCountPanel.
                  if (GameCanvas.language == 12) {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
                  } else {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
                  }
               }
            } else if (nodeData[nodeIndex * 3] == 104) {
               GameCanvas.sprites[141].lineSpacing = 9;
               drawChestPanel();
               if ((System.currentTimeMillis() & 512L) != 0L) {
                  if (GameCanvas.language == 12) {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
                  } else {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
                  }
               }
            } else if (nodeData[nodeIndex * 3] == 105) {
               GameCanvas.sprites[141].lineSpacing = 9;
               drawPrompt();
            } else if (nodeData[nodeIndex * 3] == 109) {
               GameCanvas.sprites[141].lineSpacing = 9;
               drawSlots();
               // The 109 prompt blinks only while no item or row is animating and pickPhase is not
               // 3.
               if (slotIndex == -1 && pickPhase != 3 && (System.currentTimeMillis() & 512L) != 0L) {
                  if (GameCanvas.language == 12) {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
                  } else {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
                  }
               }
            } else if (nodeData[nodeIndex * 3] == 111) {
               GameCanvas.sprites[141].lineSpacing = 9;
               drawCounter();
               if ((System.currentTimeMillis() & 512L) != 0L) {
                  if (GameCanvas.language == 12) {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
                  } else {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
                  }
               }
            } else if (nodeData[nodeIndex * 3] == 110) {
               GameCanvas.sprites[141].lineSpacing = 9;
               GameCanvas.sprites[113].drawFrame(GameCanvas.graphics, 0, 120, 160, 0);
               cursorActor.update();
               GameCanvas.sprites[141].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 120, 260, 0, 1000, 3, 1000);
               if ((System.currentTimeMillis() & 512L) != 0L) {
                  if (GameCanvas.language == 12) {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
                  } else {
                     GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
                  }
               }
            } else if (nodeData[nodeIndex * 3] == 112) {
               drawDots();
            } else if (nodeData[nodeIndex * 3] == 113) {
               GameCanvas.sprites[141].lineSpacing = 9;
               drawGridMenu();
            } else if (nodeData[nodeIndex * 3] == 101) {
               pointerOffset = 102;
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 126, 114, bobDir + 160 + 102, 0);
               // Kind 101 draws portrait frame animSel + 8 of sheet 1 beside a text box starting
               // at x 60.
               GameCanvas.sprites[1].drawFrame(GameCanvas.graphics, animSel[nodeIndex] + 9 - 1, 35, 262, 0);
               GameCanvas.sprites[140].setPalette(0);
               GameCanvas.sprites[140].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                     GameCanvas.textWidths, 60, 262, GameCanvas.deathCount, 3, 6, timeLimit);
            } else if (nodeData[nodeIndex * 3] == 103) {
               // Kind 103 shows the frame box while cursorActor plays the animation loadNode chose
               // from animSel; updateLogic moves on when it ends.
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 129, 120, bobDir + 160, 0);
               cursorActor.update();
            } else {
               // Default branch for dialogue and the remaining kinds. drawPrompt is repeated here
               // while phaseC is 2, the state a 105 node leaves when it loads the next node
               // itself.
               if (phaseC == 2) {
                  drawPrompt();
               }

               GameCanvas.sprites[0].getFrameWidth(179);
               GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 197, 120, 320, 0);
               // In the portrait layout, the speaking character's name is text id speaker + 207,
               // drawn with character spacing tightened by 2 and then restored; the body text gets
               // hintLevel where other draws pass 3.
               if (startX < 0) {
                  short speaker;
                  if (flagA[nodeIndex] == 1) {
                     speaker = nodeData[nodeIndex * 3];
                     GameCanvas.sprites[141].charSpacing = -2;
                     GameCanvas.runSpriteAction(141, 3, GameCanvas.getText(speaker + 207), 30, 233, 20);
                     GameCanvas.sprites[141].charSpacing = 0;
                  } else {
                     speaker = nodeData[nodeIndex * 3 + 1];
                     GameCanvas.sprites[141].charSpacing = -2;
                     GameCanvas.runSpriteAction(141, 3, GameCanvas.getText(speaker + 207), 30, 233, 20);
                     GameCanvas.sprites[141].charSpacing = 0;
                  }

                  GameCanvas.sprites[139].lineSpacing = 4;
                  GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                        GameCanvas.textWidths, 30, bobDir + 245, GameCanvas.deathCount, hintLevel, 20, timeLimit);
               } else {
                  // Balloon layout: frame 129 of sheet 1 at (startX, startY), with text starting
                  // 100 pixels to its left.
                  GameCanvas.sprites[1].drawFrame(GameCanvas.graphics, 129, startX, startY, 0);
                  GameCanvas.sprites[140].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                        GameCanvas.textWidths, startX - 100, startY, GameCanvas.deathCount, 3, 6, timeLimit);
               }
            }

            GameCanvas.sprites[140].remove();
            // Both counters advance once per drawn frame: timeLimit by 5, and hintLevel by 1 until
            // it reaches 3.
            timeLimit += 5;
            if (hintLevel < 3) {
               ++hintLevel;
            }

            // interactive nodes place the pointer themselves
            if (nodeData[nodeIndex * 3] == 102
                  || nodeData[nodeIndex * 3] == 104
                  || nodeData[nodeIndex * 3] == 105
                  || nodeData[nodeIndex * 3] == 109
                  || nodeData[nodeIndex * 3] == 110
                  || nodeData[nodeIndex * 3] == 111
                  || nodeData[nodeIndex * 3] == 112
                  || nodeData[nodeIndex * 3] == 113
                  || nodeData[nodeIndex * 3] == 103
                  || nodeData[nodeIndex * 3] == 108
                  || nodeData[nodeIndex * 3] == 104
                  || nodeData[nodeIndex * 3] == 105
                  || nodeData[nodeIndex * 3] == 109
                  || nodeData[nodeIndex * 3] == 107) {
               return;
            }

            // Base pointer positions are scaled by 256: 55040 is 215 << 8 and 45824 is 179 << 8,
            // so kind 100 puts the pointer at (215, 179) from the view origin, and pointerOffset
            // 90 then moves it to y 269. Kind 106 uses y 172, kind 101 uses (217, 181) plus 102,
            // and other kinds (120, 313).
            if (nodeData[nodeIndex * 3] == 100) {
               pointerActor.posX = 55040 + (GameCanvas.offsetX3 << 8);
               pointerActor.posY = 45824 + (GameCanvas.offsetY4 << 8);
            } else if (nodeData[nodeIndex * 3] == 106) {
               pointerActor.posX = 55040 + (GameCanvas.offsetX3 << 8);
               pointerActor.posY = 44032 + (GameCanvas.offsetY4 << 8);
            } else if (nodeData[nodeIndex * 3] == 101) {
               pointerActor.posX = 55552 + (GameCanvas.offsetX3 << 8);
               pointerActor.posY = 46336 + (GameCanvas.offsetY4 << 8);
            } else {
               pointerActor.posX = (GameCanvas.offsetX3 << 8) + 30720;
               pointerActor.posY = 80128 + (GameCanvas.offsetY4 << 8);
            }

            pointerActor.posY += pointerOffset << 8;
            pointerActor.update();
         }

      } else {
         // The fill colour is alphaLevel in the top byte over elapsedTicks in the low 24 bits,
         // painted over the whole 240 by 320 screen.
         GameCanvas.setFillColor(GameCanvas.alphaLevel << 24 | GameCanvas.elapsedTicks);
         GameCanvas.drawRegion3(GameCanvas.graphics, 0, 0, 240, 320);
      }
   }

   /**
    * Measures the page starting at line deathCount and spanning up to three lines. textWidths[0]
    * holds the line count and textWidths[2 * i + 1] a running value for line i, so the span is the
    * last shown line's value minus the value of the line before the page. Example: five lines and
    * deathCount 3 give lastLine 5, clamped to 4, and a result of textWidths[9] minus
    * textWidths[5].
    */
   private static int textSpan() {
      int lastLine = GameCanvas.deathCount - 1 + 3;
      if (GameCanvas.deathCount - 1 + 3 >= GameCanvas.textWidths[0]) {
         lastLine = GameCanvas.textWidths[0] - 1;
      }

      short start = 0;
      // On the first page there is no earlier line, so the span starts from 0.
      if (GameCanvas.deathCount > 0) {
         start = GameCanvas.textWidths[(GameCanvas.deathCount - 1 << 1) + 1];
      }

      return GameCanvas.textWidths[(lastLine << 1) + 1] - start;
   }

   /**
    * Draws the 105 prompt. The cursor animation is resumed, and while phaseC is 0 the text and a
    * marker at (cursorXPos, cursorYPos - 12) are shown, the marker dropping 2 pixels on alternate
    * 512 ms intervals.
    */
   private static void drawPrompt() {
      cursorActor.setStopped(false);
      GameCanvas.sprites[141].lineSpacing = 11;
      if (phaseC == 0) {
         GameCanvas.sprites[141].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
               GameCanvas.textWidths, 120, 242, 0, 1000, 3, 1000);
         GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 1, cursorXPos,
               cursorYPos - 12 + ((System.currentTimeMillis() & 512L) != 0L ? 2 : 0), 0);
      }

      GameCanvas.sprites[141].remove();
   }

   /**
    * Draws a 107 node as choiceMode selects. Mode 2 shows the reward text in the lower box. Other
    * modes show a header titled by text nodeData[nodeIndex * 3 + 1], then the question in mode 0
    * or the four-row menu in mode 1; modes 3 and 4 draw only the header.
    */
   private static void drawChoices() {
      if (choiceMode == 2) {
         GameCanvas.sprites[139].lineSpacing = 3;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 129, 120, 259, 0);
         GameCanvas.sprites[139].setPalette(0);
         GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
               GameCanvas.textWidths, 12, 258, GameCanvas.deathCount, 3, 6, timeLimit);
         pointerActor.setStopped(false);
      } else {
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 166, 120, 60, 0);
         GameCanvas.runSpriteAction(140, 0, GameCanvas.getText(nodeData[nodeIndex * 3 + 1]), 120, 86, 3);
         if (choiceMode == 0) {
            int bounce = (System.currentTimeMillis() & 512L) != 0L ? 2 : 0;
            GameCanvas.sprites[137].drawFrame(GameCanvas.graphics, 18, bounce + 215, 235, 0);
            GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                  GameCanvas.textWidths, 120, 160, GameCanvas.deathCount, 3, 3, timeLimit);
         } else if (choiceMode == 1) {
            int bounce = (System.currentTimeMillis() & 512L) != 0L ? 2 : 0;
            GameCanvas.sprites[137].drawFrame(GameCanvas.graphics, 20, bounce + 215, 235, 0);

            // Rows sit 36 pixels apart from y 110. Rows 0 to 2 show texts optionIds[nodeIndex] +
            // row and row 3 shows text 3; a row's button switches to frame 94 while a tap lies in
            // its area, and the marker sits beside row menuRow.
            for (int row = 0; row < 4; ++row) {
               if (GameActor.isTapInside(262, row * 36 + 136, 294, 70)) {
                  GameCanvas.sprites[74].drawFrame(GameCanvas.graphics, 94, 30, row * 36 + 110, 0);
               } else {
                  GameCanvas.sprites[74].drawFrame(GameCanvas.graphics, 93, 30, row * 36 + 110, 0);
               }

               if (row < 3) {
                  GameCanvas.runSpriteAction(140, 2,
                        GameCanvas.getText(optionIds[nodeIndex] + row), 35, row * 36 + 120, 20);
               } else {
                  GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(3), 35, row * 36 + 120, 20);
               }

               if (row == menuRow) {
                  GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 0,
                        ((System.currentTimeMillis() & 512L) != 0L ? -2 : 0) + 185, row * 36 + 120, 0);
               }
            }
         }
      }

   }

   /**
    * Draws the 109 panel: four row targets from rowBounds around the screen centre (120, 160),
    * then the remaining items, the pointer and the cursor as the current pickPhase needs.
    */
   private static void drawSlots() {
      GameCanvas.sprites[142].drawAnimFrame(GameCanvas.graphics, 0, 0, 120, 160, 0);

      for (int row = 0; row < 4; ++row) {
         // In pickPhase 3 the animating row is hidden, since pointerActor plays its animation at
         // that row's centre.
         if (pickPhase != 3 || row != slotIndex) {
            int left = rowBounds[row][0] + 120;
            int top = rowBounds[row][1] + 160;
            // Bounds are offsets from the screen centre; for example bounds (-60, 10, 40, 30) give
            // the centre (80, 185).
            int halfWidth = rowBounds[row][2] >> 1;
            int halfHeight = rowBounds[row][3] >> 1;
            int centerX = left + halfWidth;
            int centerY = top + halfHeight;
            if (rowKinds[row] == 13) {
               GameCanvas.sprites[37].drawAnimFrame(GameCanvas.graphics, 13, 0, centerX, centerY, 0);
            } else {
               GameCanvas.sprites[37].drawAnimFrame(GameCanvas.graphics, 15, 0, centerX, centerY, 0);
            }

            if (selRow == row) {
               // The marker over the selected row drops 6 pixels while key 11 or 5 is held, on top
               // of the 2-pixel blink.
               if (GameCanvas.getPressedKey() != 11 && GameCanvas.getPressedKey() != 5) {
                  GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 20, centerX,
                        centerY - 70 + ((System.currentTimeMillis() & 512L) != 0L ? 2 : 0), 0);
               } else {
                  GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 20, centerX,
                        ((System.currentTimeMillis() & 512L) != 0L ? 2 : 0) + (centerY - 70) + 6, 0);
               }
            }
         }
      }

      // In pickPhases 0 and 1 countA is recounted from collected. Every item whose bit is clear
      // counts, but only those not animating are drawn, by moving the one cursorActor to each
      // item's LayoutTable position in turn and resuming it there.
      if (pickPhase <= 1) {
         countA = 0;

         for (int item = 0; item < 5; ++item) {
            if ((collected >> item & 1) == 0) {
               if (item == slotIndex) {
                  ++countA;
               } else {
                  ++countA;
                  cursorActor.posX = GameCanvas.offsetX3 + LayoutTable.spriteWidths[item] << 8;
                  cursorActor.posY = GameCanvas.offsetY4 + LayoutTable.spriteHeights[item] << 8;
                  cursorActor.anim.selectFrame(17, -1);
                  cursorActor.setStopped(false);
               }
            }
         }

         if (slotIndex >= 0) {
            pointerActor.setStopped(false);
         }
      } else if (pickPhase == 2) {
         cursorActor.setStopped(false);
      } else if (pickPhase == 3 && slotIndex >= 0) {
         pointerActor.setStopped(false);
      }

      // In pickPhase 2 no text is drawn over the closing animation.
      if (pickPhase != 2) {
         GameCanvas.sprites[141].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
               GameCanvas.textWidths, 120, 267, 0, 1000, 3, 1000);
      }

   }

   /**
    * Draws the 111 panel: the text up to stageNum 3, the placed slot actors in stages 1 to 3
    * (recounting slotFilled for updateLogic), the pointer in stage 3, frame 0 of sheet 112 in
    * stage 4, and the slot label in stages 0 to 2.
    */
   private static void drawCounter() {
      GameCanvas.sprites[74].drawFrame(GameCanvas.graphics, 8, 120, 160, 0);
      if (stageNum <= 3) {
         GameCanvas.sprites[140].setPalette(0);
         GameCanvas.sprites[140].lineSpacing = 0;
         GameCanvas.textWidths = GameCanvas.sprites[140].wrapText(GameCanvas.displayText, 226);
         GameCanvas.sprites[140].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
               GameCanvas.textWidths, 7, bobDir + 160, 0, 1000, 6, 1000);
      }

      if (stageNum > 0 && stageNum <= 3) {
         slotFilled = 0;

         for (int slot = 0; slot < slotRects.length; ++slot) {
            if (slotActors[slot] != null) {
               slotActors[slot].setStopped(false);
               ++slotFilled;
            }
         }

         if (stageNum == 3) {
            pointerActor.setStopped(false);
         }
      } else if (stageNum == 4) {
         GameCanvas.sprites[112].drawFrame(GameCanvas.graphics, 0, 120, 160, 0);
      }

      if (stageNum <= 2) {
         GameCanvas.sprites[141].setPalette(0);
         GameCanvas.sprites[141].drawWrappedText(GameCanvas.graphics, slotLabel,
               GameCanvas.sprites[141].wrapText(slotLabel, 236), 120, 274, 10, 3);
      }

   }

   /**
    * Draws displayText followed by a run of dots. frameCounter % 12 gives the step count and a dot
    * is added for each even step, so the run cycles from 0 to 6 dots; frameCounter 7 gives steps
    * 0, 2, 4 and 6, or four dots.
    */
   private static void drawDots() {
      StringBuffer buffer = new StringBuffer(GameCanvas.displayText);
      int steps = frameCounter % 12;

      for (int step = 0; step < steps; ++step) {
         if (step % 2 == 0) {
            buffer.append(".");
         }
      }

      GameCanvas.runSpriteAction(141, 0, buffer.toString(), 50, 160, 6);
   }

   /**
    * Draws the six cells of a 113 node from gridCells, each anchored at its bottom centre, with a
    * marker 58 pixels above the bottom of cell gridCol that drops 2 pixels while key 11 or 5 is
    * held.
    */
   private static void drawGridMenu() {
      GameCanvas.sprites[142].drawAnimFrame(GameCanvas.graphics, 0, 0, 120, 160, 0);

      for (int cell = 0; cell < 6; ++cell) {
         // After a pick the chosen cell blinks: when gridTimer % 5 is 3 or 4 it is skipped, so it
         // shows on three updates out of five.
         if (gridState != 1 || cell != gridSel || gridTimer % 5 <= 2) {
            int left = gridCells[cell][0] + 120;
            int top = gridCells[cell][1] + 160;
            int halfWidth = gridCells[cell][2] >> 1;
            int height = gridCells[cell][3];
            int centerX = left + halfWidth;
            int bottom = top + height;
            GameCanvas.sprites[65].drawAnimFrame(GameCanvas.graphics, markerKinds[cell], 0, centerX, bottom, 0);
            if (cell == gridCol) {
               if (GameCanvas.getPressedKey() != 11 && GameCanvas.getPressedKey() != 5) {
                  GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 20, centerX, bottom - 58, 0);
               } else {
                  GameCanvas.sprites[30].drawFrame(GameCanvas.graphics, 20, centerX, bottom - 58 + 2, 0);
               }
            }
         }
      }

      // Text is rewrapped to 240 pixels each frame, replacing textWidths.
      GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
      GameCanvas.sprites[141].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
            GameCanvas.textWidths, 120, 267, 0, 1000, 3, 1000);
   }

   /**
    * Builds the overlay actor's renderer on first use. While the overlay is open it draws the
    * status panel: four captions, a description picked by GameActor.scratchInt + 352 (finishNode
    * sets scratchInt from targetActor.data[17]), four right-aligned numbers and the animated
    * overlay actor.
    */
   static void initOverlay() {
      if (overlayActor.anim == null) {
         overlayActor.anim = new TileMapRenderer(GameCanvas.sprites[0], 10, 10);
      }

      if (menuOpen) {
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 67, 120, 160, 0);
         GameCanvas.sprites[141].charSpacing = 0;
         GameCanvas.sprites[141].lineSpacing = 7;
         GameCanvas.runSpriteAction(141, 0, GameCanvas.getText(351), 16, 225, 6);
         GameCanvas.runSpriteAction(141, 0, GameCanvas.getText(100), 16, 79, 6);
         GameCanvas.runSpriteAction(141, 0, GameCanvas.getText(102), 126, 79, 6);
         GameCanvas.runSpriteAction(141, 0, GameCanvas.getText(103), 126, 158, 6);
         GameCanvas.sprites[141].charSpacing = 0;
         String caption = GameCanvas.getText(GameActor.scratchInt + 352);
         GameCanvas.sprites[140].setPalette(2);
         GameCanvas.sprites[140].lineSpacing = 7;
         GameCanvas.sprites[140].drawWrappedText(GameCanvas.graphics, caption,
               GameCanvas.sprites[140].wrapText(caption, 200), 120, 234, 1000, 17);
         GameCanvas.sprites[140].charSpacing = 0;
         // Anchors 10 and 8 are neither 4 nor 1, so drawNumber right-aligns each value to end at
         // the given x.
         drawNumber(GameState.money, 105, 181, 10);
         drawNumber(GameState.collectedCount, 217, 181, 8);
         drawNumber(GameState.checkpointGravity, 105, 105, 10);
         drawNumber(GameState.checkpointDropCount, 217, 105, 10);
         GameCanvas.sprites[74].drawFrame(GameCanvas.graphics, 11, 175, 281, 0);
         overlayActor.anim.selectFrame(32, -1);
         overlayActor.posX = GameCanvas.offsetX3 + 335 << 8;
         overlayActor.posY = GameCanvas.offsetY4 + 220 << 8;
         overlayActor.setStopped(false);
      }
   }

   /**
    * Advances the scene by one update. It moves phase 0 to 1, calls finishNode in phase 2, and
    * waits for speaker fades while routeChanged is set. Otherwise it fires timed animation steps,
    * runs the handler for an interactive node kind, then pages text or moves to the next node when
    * key 11 or 5, autoAdvance or a handler's advance flag allows it.
    */
   static void updateLogic() {
      int key = GameCanvas.getPressedKey();
      // Phase 0 lasts one update, which gives drawHud one frame of fill before the first node is
      // shown.
      if (phase == 0) {
         phase = 1;
      } else if (phase == 2) {
         // finishNode runs on each update made while phase is 2; phaseC is cleared so a later 105
         // prompt starts from steering.
         finishNode();
         if (phaseC == 2) {
            phaseC = 0;
         }

      } else if (routeChanged) {
         // Both speakers' fades step together, but only routeActor decides when the wait ends. A
         // non-negative fadeStep restarts the step timers for the current node; a negative one
         // moves to the next node or, after the last node, sets phase 2, first finishing the scene
         // when exitA is a 102 or 104 entity.
         heroActor.updateFade();
         companionActor.updateFade();
         if (routeActor.fading && routeActor.fadeTimer > 0) {
            return;
         }

         routeChanged = false;
         if (routeActor.fadeStep >= 0) {
            stepTimer = 0;
            stepIndex = 0;
         } else {
            if (nodeIndex >= nodeCount - 1) {
               if (exitA >= 0) {
                  GameActor exit = GameCanvas.findEntityById(exitA);
                  if (exit != null && (exit.type == 102 || exit.type == 104)) {
                     finishNode();
                  }
               }

               phase = 2;
               return;
            }

            ++nodeIndex;
            loadNode();
            stepTimer = 0;
            stepIndex = 0;
         }
      } else {
         stepTimer += GameCanvas.animTick;
         // The fields are loaded from the upcoming step on every update, even before it fires, so
         // the follow-up checks below see that step's values. A step fires once stepTimer passes
         // its start time, one per update. Example row (300, 5, 6, -1, -1): after 300 ticks hero
         // frame 5 plays once, then frame 6 loops; trackA -1 leaves the companion alone.
         if (stepIndex >= 0 && stepIndex <= frameTable[nodeIndex].length / 5 - 1) {
            short startTime = frameTable[nodeIndex][stepIndex * 5];
            frameKind = frameTable[nodeIndex][stepIndex * 5 + 1];
            frameSign = frameTable[nodeIndex][stepIndex * 5 + 2];
            trackA = frameTable[nodeIndex][stepIndex * 5 + 3];
            trackB = frameTable[nodeIndex][stepIndex * 5 + 4];
            if (stepTimer > startTime) {
               if (frameKind >= 0) {
                  if (frameSign == -1) {
                     heroActor.anim.selectFrame(frameKind, -1);
                  } else {
                     heroActor.anim.selectFrame(frameKind, 1);
                  }
               }

               if (trackA >= 0) {
                  if (trackB == -1) {
                     companionActor.anim.selectFrame(trackA, -1);
                  } else {
                     companionActor.anim.selectFrame(trackA, 1);
                  }
               }

               ++stepIndex;
            }
         }

         // Follow-ups fire once: after the looping frame is selected, the field is set to -1.
         if (frameSign != -1 && heroActor.anim.isDone()) {
            heroActor.anim.selectFrame(frameSign, -1);
            frameSign = -1;
         }

         if (trackB != -1 && companionActor.anim.isDone()) {
            companionActor.anim.selectFrame(trackB, -1);
            trackB = -1;
         }

         // Kind 102: stage 0 waits for key 11 or 5. In stage 1 each confirm animates the first
         // uncollected item and its bit is set when the pointer animation ends; once all five are
         // set, stage 2 plays cursor animation 4 from sheet 71 at the screen centre. Stage 3 waits
         // for any key and falls through to paging.
         if (nodeData[nodeIndex * 3] == 102) {
            autoAdvance = false;
            boolean advance;
            if (stage == 0) {
               if (GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5) {
                  stage = 1;
               }

               advance = false;
            } else if (stage == 1) {
               // Only the first uncollected item responds, because the loop breaks after starting
               // it; allCollected stays true only when none of the low five bits of collected is
               // clear.
               if (hoverSlot < 0) {
                  boolean allCollected = true;

                  for (int item = 0; item < 5; ++item) {
                     if ((collected >> item & 1) == 0) {
                        if (GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5) {
                           hoverSlot = item;
                           pointerActor.posX = GameCanvas.offsetX3 + LayoutTable.spriteWidthsAlt[item] << 8;
                           pointerActor.posY = GameCanvas.offsetY4 + LayoutTable.spriteHeightsAlt[item] << 8;
                           // choiceCounts is all zeros, so this plays frame 1 once, while
                           // drawCountPanel shows frame 0.
                           pointerActor.anim.selectFrame(choiceCounts[item] + 1, 1);
                           GameCanvas.playSound(29);
                           allCollected = false;
                           break;
                        }

                        allCollected = false;
                     }
                  }

                  if (allCollected) {
                     cursorActor.anim.setLayer(GameCanvas.sprites[71]);
                     cursorActor.anim.selectFrame(4, 1);
                     cursorActor.posX = GameCanvas.offsetX3 + 120 << 8;
                     cursorActor.posY = GameCanvas.offsetY4 + 160 << 8;
                     stage = 2;
                     GameCanvas.playSound(23);
                  }

                  advance = false;
               } else {
                  if (pointerActor.anim.isDone()) {
                     collected |= 1 << hoverSlot;
                     hoverSlot = -1;
                  }

                  advance = false;
               }
            } else if (stage == 2) {
               if (cursorActor.anim.isDone()) {
                  stage = 3;
                  stepTimer = 0;
               }

               advance = false;
            } else if (GameCanvas.getPressedKey() > 0) {
               stepTimer = 0;
               advance = true;
            } else {
               advance = false;
            }

            if (!advance) {
               return;
            }
         } else if (nodeData[nodeIndex * 3] == 104) {
            int currentKey = GameCanvas.getPressedKey();
            autoAdvance = false;
            boolean advance;
            if (chestStage == 0) {
               if (currentKey == 11 || currentKey == 5) {
                  chestStage = 1;
                  cursorActor.anim.selectFrame(1, 1);
                  GameCanvas.playSound(36);
               }

               advance = false;
            } else if (chestStage == 1) {
               chestStage = 2;
               GameCanvas.displayText = GameCanvas.getText(2522);
               GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 180);

               // The first three chestSlots are hotspots read from frame 1 of sheet 107; index 3
               // was set in loadNode. Sprite rectangles are relative to the screen centre, hence
               // the +120 and +160.
               for (int slot = 0; slot < chestSlots.length - 1; ++slot) {
                  GameCanvas.sprites[107].getFrameRect(1, slot, chestSlots[slot], 0);
                  chestSlots[slot][0] += 120;
                  chestSlots[slot][1] += 160;
               }

               advance = false;
            } else if (chestStage == 2) {
               for (int slot = 0; slot < chestSlots.length - 1; ++slot) {
                  int left = chestSlots[slot][0];
                  int top = chestSlots[slot][1];
                  int width = chestSlots[slot][2];
                  int height = chestSlots[slot][3];
                  // Bit slot of chestMask marks a found hotspot so it cannot count twice. Its text
                  // is id 2526 + slot, wrapped to frame 129's width less 40 pixels, the box
                  // drawChestPanel draws in stage 3.
                  if ((chestMask >> slot & 1) == 0 && GameActor.isTouching(left, top, width, height)) {
                     chestMask |= 1 << slot;
                     chestStage = 3;
                     ++chestCount;
                     GameCanvas.deathCount = 0;
                     GameCanvas.displayText = GameCanvas.getText(slot + 2526);
                     int textWidth = GameCanvas.sprites[0].getFrameWidth(129) - 40;
                     GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, textWidth);
                     GameCanvas.clearKeys();
                     GameCanvas.playSound(36);
                     break;
                  }
               }

               advance = false;
            } else if (chestStage == 3 && (currentKey == 11 || currentKey == 5)) {
               // Once the last page of a hotspot text is shown, the node advances if all three
               // hotspots are found; otherwise the next hint, text 2522 + chestCount, replaces it,
               // e.g. 2523 after the first find.
               if (GameCanvas.deathCount + 3 >= GameCanvas.textWidths[0]) {
                  if (chestCount == chestSlots.length - 1) {
                     hintLevel = 3;
                     advance = true;
                  } else {
                     chestStage = 2;
                     GameCanvas.displayText = GameCanvas.getText(chestCount + 2522);
                     GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 180);
                     advance = false;
                  }
               } else {
                  GameCanvas.deathCount += 3;
                  advance = false;
               }
            } else {
               advance = false;
            }

            if (!advance) {
               return;
            }
         } else {
            // Kind 105: the player steers a point in 5-pixel steps. From the start (142, 120) y
            // can range from 65 to 175 and x from 77 to 207, because each move must stay strictly
            // inside 60..180 and 75..210.
            if (nodeData[nodeIndex * 3] == 105) {
               autoAdvance = false;
               if (phaseC == 0) {
                  int[] target = new int[4];
                  GameCanvas.sprites[108].getFrameRect(0, 0, target, 0);
                  target[0] += 120;
                  target[1] += 160;
                  int currentKey = GameCanvas.getPressedKey();
                  if (GameCanvas.isPrevPressed() && cursorYPos - 5 > 60) {
                     cursorYPos -= 5;
                  }

                  if (GameCanvas.isNextPressed() && cursorYPos + 5 < 180) {
                     cursorYPos += 5;
                  }

                  if (GameCanvas.isLeftPressed() && cursorXPos - 5 > 75) {
                     cursorXPos -= 5;
                  }

                  if (GameCanvas.isRightPressed() && cursorXPos + 5 < 210) {
                     cursorXPos += 5;
                  }

                  // A confirm counts only when the point lies right of the target's left edge,
                  // left of its horizontal middle and below its top; the next test also requires
                  // it above the vertical middle, so only the upper-left quarter of frame 0 of
                  // sheet 108 succeeds. Any other press has no effect.
                  if (currentKey != 11 && currentKey != 5 || cursorXPos <= target[0]
                        || cursorXPos >= target[0] + target[2] / 2 || cursorYPos <= target[1]) {
                     return;
                  }

                  if (cursorYPos < target[3] / 2 + target[1]) {
                     // Success resets the point to its start and plays cursor animation 2. The
                     // next update that sees it finished loads the following node directly,
                     // bypassing paging, and leaves phaseC at 2 so drawHud keeps the cursor
                     // animation running under the next dialogue.
                     cursorXPos = 142;
                     cursorYPos = 120;
                     phaseC = 1;
                     cursorActor.anim.selectFrame(2, 1);
                  }

                  return;
               }

               if (phaseC == 1 && cursorActor.anim.index == 2 && cursorActor.anim.isDone()) {
                  phaseC = 2;
                  cursorActor.anim.selectFrame(1, -1);
                  ++nodeIndex;
                  loadNode();
                  stepTimer = 0;
                  stepIndex = 0;
               }

               return;
            }

            // Kind 109: pickPhase 0 waits for any key and shows text 3000. Phase 1 animates items
            // one confirm at a time like kind 102, using pointer frame 18. Phase 2 plays cursor
            // animation 4 from sheet 71, and phase 3 lets the player choose among the four rows,
            // setting phase 2 on the row whose rowKinds entry is 15.
            if (nodeData[nodeIndex * 3] == 109) {
               autoAdvance = false;
               boolean advance;
               if (pickPhase == 0) {
                  if (GameCanvas.getPressedKey() > 0) {
                     pickPhase = 1;
                     GameCanvas.displayText = GameCanvas.getText(3000);
                     GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                  }

                  advance = false;
               } else if (pickPhase == 1) {
                  selRow = -1;
                  if (slotIndex < 0) {
                     boolean allPicked = true;

                     for (int item = 0; item < 5; ++item) {
                        if ((collected >> item & 1) == 0) {
                           if (GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5) {
                              slotIndex = item;
                              pointerActor.posX = GameCanvas.offsetX3 + LayoutTable.spriteWidths[item] << 8;
                              pointerActor.posY = LayoutTable.spriteHeights[item] + GameCanvas.offsetY4 << 8;
                              pointerActor.anim.selectFrame(18, 1);
                              GameCanvas.playSound(38);
                              allPicked = false;
                              break;
                           }

                           allPicked = false;
                        }
                     }

                     if (allPicked) {
                        cursorActor.anim.setLayer(GameCanvas.sprites[71]);
                        cursorActor.anim.selectFrame(4, 1);
                        cursorActor.posX = GameCanvas.offsetX3 + 120 << 8;
                        cursorActor.posY = GameCanvas.offsetY4 + 160 << 8;
                        pickPhase = 2;
                        selRow = 0;
                     }

                     advance = false;
                  } else {
                     if (pointerActor.anim.isDone()) {
                        collected |= 1 << slotIndex;
                        slotIndex = -1;
                        // countA was counted by drawSlots before this item's bit was set, so 5
                        // means this was the first item and 2 the fourth; those two points change
                        // the hint text.
                        if (countA == 5) {
                           GameCanvas.displayText = GameCanvas.getText(3000);
                           GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                        } else if (countA == 2) {
                           GameCanvas.displayText = GameCanvas.getText(3001);
                           GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                        }
                     }

                     advance = false;
                  }
               } else if (pickPhase == 2) {
                  if (cursorActor.anim.isDone()) {
                     pickPhase = 3;
                     GameCanvas.displayText = GameCanvas.getText(3002);
                     GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                     GameCanvas.clearKeys();
                     GameCanvas.isBoss = false;
                  }

                  advance = false;
               } else if (slotIndex == -1) {
                  // Left and right step selRow round the four rows; adding 4 before % keeps the
                  // result non-negative, e.g. 0 - 1 + 4 = 3.
                  if (GameCanvas.isLeftPressed()) {
                     selRow = (selRow - 1 + 4) % 4;
                  }

                  if (GameCanvas.isRightPressed()) {
                     selRow = (selRow + 1 + 4) % 4;
                  }

                  for (int row = 0; row < 4; ++row) {
                     int left = rowBounds[row][0] + 120;
                     int top = rowBounds[row][1] + 160;
                     int width = rowBounds[row][2];
                     int height = rowBounds[row][3];
                     // The whole sum is shifted, so the pointer goes to the row centre plus the
                     // view origin, scaled by 256.
                     int targetX = left + GameCanvas.offsetX3 + (width >> 1) << 8;
                     int targetY = top + GameCanvas.offsetY4 + (height >> 1) << 8;
                     if (selRow == row && (GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5)) {
                        GameCanvas.showScreen(17, false);
                        slotIndex = selRow;
                        pointerActor.posX = targetX;
                        pointerActor.posY = targetY;
                        pointerActor.anim.selectFrame(rowKinds[selRow] + 1, 1);
                        if (rowKinds[slotIndex] == 15) {
                           GameCanvas.displayText = GameCanvas.getText(3003);
                           GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                           break;
                        }

                        GameCanvas.displayText = GameCanvas.getText(3004);
                        GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                        break;
                     }
                  }

                  advance = false;
               } else if (pointerActor.anim.isDone()) {
                  // Only the kind-15 row ends the node; any other row returns to choosing with
                  // text 3002.
                  if (rowKinds[slotIndex] == 15) {
                     phase = 2;
                     advance = true;
                  } else {
                     slotIndex = -1;
                     GameCanvas.displayText = GameCanvas.getText(3002);
                     GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                     advance = false;
                  }
               } else {
                  advance = false;
               }

               if (!advance) {
                  return;
               }
            } else if (nodeData[nodeIndex * 3] == 111) {
               autoAdvance = false;
               int currentKey = GameCanvas.getPressedKey();
               boolean advance = false;
               if (stageNum == 0) {
                  if (currentKey > 0) {
                     GameCanvas.clearKeys();
                     stageNum = 1;
                     slotLabel = GameCanvas.getText(2974);
                  }
               } else if (stageNum == 1) {
                  boolean allFilled = true;
                  boolean handled = false;
                  int slot = 0;

                  // Without key 11 or 5 the loop only scans, leaving allFilled true when every
                  // slot is taken. With either key it stops on the first pass: the inner loop
                  // walks to the first free slot, stopping at the last one, and an actor is placed
                  // there, or stageNum 2 is entered when even that slot is filled.
                  while (slot < slotRects.length) {
                     if (slotActors[slot] == null) {
                        allFilled = false;
                     }

                     if (currentKey != 11 && currentKey != 5) {
                        ++slot;
                        continue;
                     }

                     // move on to the first free slot
                     for (; slot < slotActors.length - 1 && slotActors[slot] != null; ++slot) {
                     }

                     if (slotActors[slot] != null) {
                        stageNum = 2;
                        slotLabel = GameCanvas.getText(2976);
                     } else {
                        if (slotFilled == 0) {
                           slotLabel = GameCanvas.getText(2974);
                        }

                        slotActors[slot] = new GameActor();
                        slotActors[slot].anim = new TileMapRenderer(GameCanvas.sprites[111], 120, 120);
                        slotActors[slot].anim.setLayer(GameCanvas.sprites[111]);
                        slotActors[slot].anim.selectFrame(0, -1);
                        // Slot 0 places its actor at screen x 120, slot 1 at x 60 and later slots
                        // at x 180, all at y 160.
                        if (slot == 0) {
                           slotActors[slot].posX = GameCanvas.offsetX3 + 120 << 8;
                           slotActors[slot].posY = GameCanvas.offsetY4 + 160 << 8;
                        } else if (slot == 1) {
                           slotActors[slot].posX = GameCanvas.offsetX3 + 60 << 8;
                           slotActors[slot].posY = GameCanvas.offsetY4 + 160 << 8;
                        } else {
                           slotActors[slot].posX = GameCanvas.offsetX3 + 180 << 8;
                           slotActors[slot].posY = GameCanvas.offsetY4 + 160 << 8;
                        }

                        GameCanvas.playSound(39);
                     }

                     GameCanvas.clearKeys();
                     handled = true;
                     break;
                  }

                  if (!handled) {
                     if (allFilled) {
                        pointerActor.anim.setLayer(GameCanvas.sprites[71]);
                        pointerActor.anim.selectFrame(4, 1);
                        pointerActor.posX = GameCanvas.offsetX3 + 120 << 8;
                        pointerActor.posY = GameCanvas.offsetY4 + 160 << 8;
                        stageNum = 3;
                     } else if (currentKey == 11 || currentKey == 5) {
                        stageNum = 2;
                        slotLabel = GameCanvas.getText(2975);
                        GameCanvas.clearKeys();
                     }
                  }
               } else if (stageNum == 3) {
                  if (pointerActor.anim.index == 4 && pointerActor.anim.isDone()) {
                     stageNum = 4;
                  }
               } else if (stageNum == 4) {
                  if (currentKey > 0) {
                     GameCanvas.clearKeys();
                     phase = 2;
                     slotRects = null;
                     slotActors = null;
                     slotBounds = null;
                     slotLabel = null;
                     advance = true;
                  }
               } else if (stageNum == 2 && currentKey > 0) {
                  GameCanvas.clearKeys();
                  stageNum = 1;
                  slotLabel = GameCanvas.getText(2974);
                  advance = true;
               }

               if (!advance) {
                  return;
               }
            } else if (nodeData[nodeIndex * 3] == 110) {
               autoAdvance = false;
               int currentKey = GameCanvas.getPressedKey();
               boolean advance;
               if (colorTint == 0) {
                  if (currentKey > 0) {
                     GameCanvas.clearKeys();
                     colorTint = 1;
                     GameCanvas.displayText = GameCanvas.getText(2830);
                     GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                  }

                  advance = false;
               } else if (colorTint == 1) {
                  if (currentKey == 11 || currentKey == 5) {
                     colorTint = 2;
                     GameCanvas.sprites[113].getFrameRect(1, sequenceStep, tempPos, 0);
                     tempPos[0] += 120;
                     tempPos[1] += 160;
                     ++sequenceStep;
                     cursorActor.anim.selectFrame(sequenceStep + 1, 1);
                     GameCanvas.playSound(33);
                  }

                  advance = false;
               } else if (colorTint == 2 && cursorActor.anim.isDone()) {
                  if (sequenceStep >= 5) {
                     phase = 2;
                     advance = true;
                  } else {
                     colorTint = 1;
                     ++sequenceStep;
                     cursorActor.anim.selectFrame(sequenceStep + 1, -1);
                     if (sequenceStep == 2) {
                        GameCanvas.displayText = GameCanvas.getText(2830);
                        GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                     }

                     advance = false;
                  }
               } else {
                  advance = false;
               }

               if (!advance) {
                  return;
               }
            } else {
               // Kind 112 saves. On its first update it marks data ready, registers the entities
               // from the last entry down, saves, and restores dropCount and gravity from the
               // checkpoint values. The counter reaches 30 on the 29th update, which sets phase 2;
               // drawDots shows the dots meanwhile.
               if (nodeData[nodeIndex * 3] == 112) {
                  autoAdvance = false;
                  if (frameCounter == 0) {
                     ++frameCounter;
                     GameCanvas.dataReady = true;
                     int entity = GameCanvas.entryCount;

                     while (--entity >= 0) {
                        GameCanvas.registerEntity(GameCanvas.entities[entity], false);
                     }

                     GameCanvas.saveGame(false);
                     GameCanvas.dropCount = GameState.checkpointDropCount;
                     GameCanvas.gravity = GameState.checkpointGravity;
                  }

                  if (++frameCounter >= 30) {
                     frameCounter = 0;
                     phase = 2;
                  }

                  return;
               }

               // Kind 113 has six cells in two rows of three: left and right move one cell and
               // prev and next move three, all wrapping, e.g. cell 1 with prev gives (1 - 3 + 6) %
               // 6 = 4.
               if (nodeData[nodeIndex * 3] == 113) {
                  autoAdvance = false;
                  int currentKey = GameCanvas.getPressedKey();
                  if (GameCanvas.isLeftPressed()) {
                     gridCol = (gridCol - 1 + 6) % 6;
                  }

                  if (GameCanvas.isRightPressed()) {
                     gridCol = (gridCol + 1 + 6) % 6;
                  }

                  if (GameCanvas.isPrevPressed()) {
                     gridCol = (gridCol - 3 + 6) % 6;
                  }

                  if (GameCanvas.isNextPressed()) {
                     gridCol = (gridCol + 3 + 6) % 6;
                  }

                  boolean advance;
                  if (gridState == 0) {
                     if (currentKey > 0) {
                        gridState = 1;
                        GameCanvas.displayText = GameCanvas.getText(3119);
                        GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                     }

                     advance = false;
                  } else if (gridSel == -1) {
                     for (int cell = 0; cell < 6; ++cell) {
                        if (currentKey == 11 || currentKey == 5) {
                           gridSel = gridCol;
                           GameCanvas.showScreen(17, false);
                           if (markerKinds[gridSel] == 0) {
                              GameCanvas.displayText = GameCanvas.getText(3121);
                              GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                              break;
                           }

                           GameCanvas.displayText = GameCanvas.getText(3120);
                           GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                           break;
                        }
                     }

                     advance = false;
                  } else if (++gridTimer > 20) {
                     gridTimer = 0;
                     if (markerKinds[gridSel] == 1) {
                        phase = 2;
                        gridCells = null;
                        advance = true;
                     } else {
                        gridSel = -1;
                        GameCanvas.displayText = GameCanvas.getText(3119);
                        GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 240);
                        advance = false;
                     }
                  } else {
                     advance = false;
                  }

                  if (!advance) {
                     return;
                  }
               }
            }
         }

         boolean advance;
         // Kind 103 lets the paging step run only once the cursor animation ends; sound 28 plays
         // on each update while the animation shows frame 3.
         if (nodeData[nodeIndex * 3] == 103) {
            autoAdvance = false;
            if (cursorActor.anim.frame == 3) {
               GameCanvas.playSound(28);
            }

            if (cursorActor.anim.isDone()) {
               advance = true;
            } else {
               advance = false;
            }
         } else {
            advance = false;
         }

         // Kind 107 input: keys 12 or 4 open the menu from the question and 10 or 3 return to it,
         // and next and prev move menuRow round four rows while the menu is open. A confirm on row
         // r gives mode 2 when flagA is r + 1, mode 3 for another answer row, and mode 4 on row 3.
         if (nodeData[nodeIndex * 3] == 107) {
            autoAdvance = false;
            int currentKey = GameCanvas.getPressedKey();
            if (currentKey == 11 || currentKey == 5) {
               GameCanvas.showScreen(17, false);
            }

            if (currentKey == 10 || currentKey == 3 || currentKey == 12 || currentKey == 4) {
               if (choiceMode == 0 && (currentKey == 12 || currentKey == 4)) {
                  choiceMode = 1;
               } else if (choiceMode == 1 && (currentKey == 10 || currentKey == 3)) {
                  choiceMode = 0;
               }
            }

            if (GameCanvas.isNextPressed() && choiceMode == 1) {
               menuRow = (menuRow + 1 + 4) % 4;
            }

            if (GameCanvas.isPrevPressed() && choiceMode == 1) {
               menuRow = (menuRow - 1 + 4) % 4;
            }

            boolean confirmed;
            if (choiceMode == 2) {
               confirmed = currentKey == 11 || currentKey == 5;
            } else if (choiceMode == 1) {
               boolean pressed = currentKey == 11 || currentKey == 5;
               if (pressed && menuRow == 0) {
                  if (flagA[nodeIndex] == 1) {
                     choiceMode = 2;
                  } else {
                     choiceMode = 3;
                  }
               } else if (pressed && menuRow == 1) {
                  if (flagA[nodeIndex] == 2) {
                     choiceMode = 2;
                  } else {
                     choiceMode = 3;
                  }
               } else if (pressed && menuRow == 2) {
                  if (flagA[nodeIndex] == 3) {
                     choiceMode = 2;
                  } else {
                     choiceMode = 3;
                  }
               } else if (pressed && menuRow == 3) {
                  choiceMode = 4;
               }

               // Modes 3 and 4 end the node at once through paging; mode 2 first shows its reward
               // and waits for another confirm.
               if (choiceMode >= 3) {
                  confirmed = true;
               } else {
                  if (choiceMode == 2) {
                     // reward shrinks with each earlier attempt
                     int reward = targetActor.data[13] - targetActor.state * targetActor.data[14];
                     // The reward is at least 1. Example: data[13] 50, data[14] 10 and state 2
                     // give 30, while state 6 would give -10, raised to 1, which selects text 2049
                     // instead of 2050.
                     if (reward <= 0) {
                        reward = 1;
                     }

                     if (reward == 1) {
                        GameCanvas.displayText = GameCanvas.getText(2049);
                     } else {
                        GameCanvas.displayText = GameCanvas.getText(2050);
                        // The two characters of the "$$" marker in text 2050 are cut out and the
                        // reward number put in their place.
                        int marker = GameCanvas.displayText.indexOf("$$");
                        GameCanvas.displayText = new StringBuffer()
                              .append(GameCanvas.displayText.substring(0, marker))
                              .append(Integer.toString(reward))
                              .append(GameCanvas.displayText.substring(marker + 2, GameCanvas.displayText.length()))
                              .toString();
                     }

                     GameState.money = reward + GameState.money;
                     if (GameState.money > 999) {
                        GameState.money = 999;
                     }

                     // The reward text is wrapped to 210 pixels and the pointer moved to (220,
                     // 279) from the view origin: 55040 adds 215 to offsetX3 + 5, and 45824 adds
                     // 179 to offsetY4 + 100.
                     GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 210);
                     pointerActor.posX = 55040 + (GameCanvas.offsetX3 + 5 << 8);
                     pointerActor.posY = 45824 + (GameCanvas.offsetY4 + 102 - 2 << 8);
                  }

                  confirmed = false;
               }
            } else {
               confirmed = false;
            }

            if (!confirmed) {
               return;
            }

            advance = true;
         }

         // Kind 108: choiceMode is forced into 1 or 2, with 2 as the default. Keys 10, 3, 12 or 4
         // swap it by choiceMode % 2 + 1 (1 to 2, 2 to 1) and play a sound; keys 11, 5 or 18
         // accept it, unfreeze input and set phase 2. unlocked records whether button 1 is chosen,
         // for finishNode.
         if (nodeData[nodeIndex * 3] == 108) {
            gateMode = 1;
            autoAdvance = false;
            if (choiceMode <= 0 || choiceMode > 2) {
               choiceMode = 2;
            }

            if (key != 10 && key != 3 && key != 12 && key != 4) {
               if (key == 11 || key == 5 || key == 18) {
                  phase = 2;
                  GameCanvas.frozenInput = false;
                  phase = 2;
                  GameCanvas.clearKeys();
                  GameCanvas.playSound(17);
               }
            } else {
               choiceMode = choiceMode % 2 + 1;
               GameCanvas.startSound(1, 60, false);
            }

            unlocked = choiceMode == 1;
         } else if (autoAdvance || advance || key == 11 || key == 5) {
            if (textSpan() > timeLimit) {
               timeLimit = textSpan();
            }

            if (hintLevel < 3 && GameCanvas.deathCount < GameCanvas.textWidths[0]) {
               hintLevel = 3;
            } else {
               if (nodeData[nodeIndex * 3] == 102) {
                  GameCanvas.deathCount += 10;
               } else if (nodeData[nodeIndex * 3] == 103) {
                  if (!cursorActor.anim.isDone()) {
                     return;
                  }

                  GameCanvas.deathCount += 3;
               } else {
                  GameCanvas.deathCount += 3;
               }

               if (autoAdvance || GameCanvas.deathCount >= GameCanvas.textWidths[0]) {
                  GameCanvas.deathCount -= 3;
                  // For dialogue nodes, a speaker who differs in the next node, or any speaker on
                  // the last node, starts an exit fade: routeChanged is set and setMirrored(true)
                  // called on that actor, and updateLogic then waits in the fade branch and moves
                  // on from there.
                  if (nodeData[nodeIndex * 3] < 100) {
                     routeChanged = false;
                     if (nodeIndex == nodeCount - 1
                           || nodeData[nodeIndex * 3] != nodeData[(nodeIndex + 1) * 3]) {
                        routeChanged = true;
                        routeActor = heroActor;
                        heroActor.setMirrored(true);
                     }

                     if (nodeIndex == nodeCount - 1
                           || nodeData[nodeIndex * 3 + 1] != nodeData[(nodeIndex + 1) * 3 + 1]) {
                        routeChanged = true;
                        routeActor = companionActor;
                        companionActor.setMirrored(true);
                     }
                  }

                  // With no fade pending the node changes at once: the next node is loaded, or on
                  // the last node the scene is finished early when exitA is a 102 or 104 entity
                  // and phase 2 is set.
                  if (!routeChanged) {
                     if (nodeIndex >= nodeCount - 1) {
                        if (exitA >= 0) {
                           GameActor exit = GameCanvas.findEntityById(exitA);
                           if (exit != null && (exit.type == 102 || exit.type == 104)) {
                              finishNode();
                           }
                        }

                        phase = 2;
                     } else {
                        ++nodeIndex;
                        loadNode();
                        stepTimer = 0;
                        stepIndex = 0;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Prepares node nodeIndex. It loads the node's text, wraps it at the width its kind uses and
    * sets up actors and counters for an interactive kind. It then resets paging, places the two
    * speakers, starts entry fades for changed speakers, fires any frameTable step due at time 0,
    * and starts a screen or sound cue.
    */
   private static void loadNode() {
      GameCanvas.displayText = GameCanvas.getText(nodeData[nodeIndex * 3 + 2]);
      GameCanvas.sprites[139].setPalette(0);
      timeLimit = 1000;
      boolean soundStarted;
      if (nodeData[nodeIndex * 3] == 100) {
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 210);
         if (flagD[nodeIndex] == 1) {
            cursorActor.anim.setLayer(GameCanvas.sprites[71]);
            cursorActor.anim.selectFrame(2, 1);
            GameCanvas.showScreen(20, false);
         }

         pointerActor.posX = 55040 + (GameCanvas.offsetX3 << 8);
         pointerActor.posY = 45824 + (GameCanvas.offsetY4 << 8);
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 108) {
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 210);
         autoAdvance = false;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 107) {
         choiceMode = 0;
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 210);
         autoAdvance = false;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 106) {
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 215);
         pointerActor.posX = 55040 + (GameCanvas.offsetX3 << 8);
         pointerActor.posY = 44032 + (GameCanvas.offsetY4 << 8);
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 101) {
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 205);
         pointerActor.anim.setLayer(GameCanvas.sprites[0]);
         pointerActor.anim.selectFrame(32, -1);
         pointerActor.posX = 55552 + (GameCanvas.offsetX3 << 8);
         pointerActor.posY = 46336 + (GameCanvas.offsetY4 << 8);
         if (animSel[nodeIndex] == 2) {
            GameCanvas.playSound(30);
            soundStarted = true;
         } else {
            soundStarted = false;
         }
      } else if (nodeData[nodeIndex * 3] == 103) {
         cursorActor.anim.setLayer(GameCanvas.sprites[1]);
         cursorActor.anim.selectFrame(animSel[nodeIndex], 1);
         cursorActor.posX = (GameCanvas.offsetX3 << 8) + 30720;
         cursorActor.posY = 40960 + (GameCanvas.offsetY4 << 8);
         autoAdvance = false;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 102) {
         hoverSlot = -1;
         stage = 0;
         cursorActor.anim.setLayer(GameCanvas.sprites[67]);
         pointerActor.anim.setLayer(GameCanvas.sprites[67]);
         GameCanvas.textWidths = GameCanvas.sprites[140].wrapText(GameCanvas.displayText, 226);
         autoAdvance = false;
         GameCanvas.clearKeys();
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 104) {
         GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 180);
         cursorActor.anim.setLayer(GameCanvas.sprites[107]);
         cursorActor.anim.selectFrame(1, 1);
         cursorActor.posX = GameCanvas.offsetX3 + 120 << 8;
         cursorActor.posY = GameCanvas.offsetY4 + 160 << 8;
         chestMask = 0;
         chestCount = 0;
         chestStage = 0;
         // Index 3 of chestSlots takes frame 0's rectangle, moved from centre-relative to screen
         // coordinates; the other three are filled when the chest opens.
         GameCanvas.sprites[107].getFrameRect(0, 0, chestSlots[3], 0);
         chestSlots[3][0] += 120;
         chestSlots[3][1] += 160;
         autoAdvance = false;
         pointerActor.anim.setLayer(GameCanvas.sprites[0]);
         pointerActor.anim.selectFrame(32, -1);
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 105) {
         GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 230);
         cursorActor.anim.setLayer(GameCanvas.sprites[108]);
         cursorActor.anim.selectFrame(0, -1);
         cursorActor.posX = GameCanvas.offsetX3 + 120 << 8;
         cursorActor.posY = GameCanvas.offsetY4 + 160 << 8;
         phaseC = 0;
         autoAdvance = false;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 109) {
         autoAdvance = false;
         slotIndex = -1;
         pickPhase = 1;
         countA = 0;
         cursorActor.anim.setLayer(GameCanvas.sprites[37]);
         pointerActor.anim.setLayer(GameCanvas.sprites[37]);
         GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 230);

         // Row bounds are the four rectangles of sheet 142; drawSlots and updateLogic add (120,
         // 160) to them.
         for (int row = 0; row < 4; ++row) {
            GameCanvas.sprites[142].readRect(row, rowBounds[row]);
         }

         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 111) {
         GameCanvas.textWidths = GameCanvas.sprites[140].wrapText(GameCanvas.displayText, 226);
         slotLabel = GameCanvas.getText(2973);
         stageNum = 1;
         int[] frame = new int[4];
         GameCanvas.sprites[111].getFrameRect(0, 0, frame, 0);
         int cellWidth = frame[2];
         int cellHeight = frame[3];
         int panelX = GameCanvas.sprites[74].getFrameOffsetX(8);
         int panelY = GameCanvas.sprites[74].getFrameOffsetY(8);
         int panelWidth = GameCanvas.sprites[74].getFrameWidth(8);
         int panelHeight = GameCanvas.sprites[74].getFrameHeight(8);
         int panelLeft = panelX + 120;
         int panelTop = panelY + 160;
         if (slotBounds == null) {
            slotBounds = new int[4];
         }

         int firstX = (cellWidth >> 1) + panelLeft;
         int firstY = panelTop + (cellHeight >> 1);
         int areaWidth = panelWidth - cellWidth;
         int areaHeight = panelHeight - cellHeight;
         slotBounds[0] = firstX;
         slotBounds[1] = firstY;
         slotBounds[2] = areaWidth;
         slotBounds[3] = areaHeight;
         int columns = areaWidth / cellWidth;
         int rows = areaHeight / cellHeight;
         int stepX = areaWidth / columns;
         int stepY = areaHeight / rows;
         // slotRects and slotActors are created only when null and keep their size until stageNum
         // 4 clears them, so a later 111 node reuses the existing slot count while they remain.
         if (slotRects == null) {
            slotRects = new int[rows * columns][4];
         }

         for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < columns; ++column) {
               slotRects[row * columns + column][0] = column * stepX + firstX;
               slotRects[row * columns + column][1] = row * stepY + firstY;
               slotRects[row * columns + column][2] = column == columns - 1
                     ? areaWidth - stepX * column
                     : stepX;
               slotRects[row * columns + column][3] = row == rows - 1
                     ? areaHeight - stepY * row
                     : stepY;
            }
         }

         if (slotActors == null) {
            slotActors = new GameActor[slotRects.length];
         }

         slotFilled = 0;
         GameCanvas.clearKeys();
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 110) {
         GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 230);
         cursorActor.anim.setLayer(GameCanvas.sprites[113]);
         cursorActor.anim.selectFrame(1, -1);
         cursorActor.posX = GameCanvas.offsetX3 + 120 << 8;
         cursorActor.posY = GameCanvas.offsetY4 + 160 << 8;
         colorTint = 1;
         sequenceStep = 0;
         GameCanvas.sprites[113].getFrameRect(1, 0, tempPos, 0);
         tempPos[0] += 120;
         tempPos[1] += 160;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 112) {
         frameCounter = 0;
         soundStarted = false;
      } else if (nodeData[nodeIndex * 3] == 113) {
         // Kind 113 starts in gridState 1, picking, without the any-key wait of state 0, and reads
         // six cell rectangles from sheet 142.
         gridState = 1;
         gridSel = -1;
         pointerActor.anim.setLayer(GameCanvas.sprites[65]);
         GameCanvas.textWidths = GameCanvas.sprites[141].wrapText(GameCanvas.displayText, 230);
         if (gridCells == null) {
            gridCells = new int[6][4];
         }

         for (int cell = 0; cell < gridCells.length; ++cell) {
            GameCanvas.sprites[142].readRect(cell, gridCells[cell]);
         }

         gridTimer = 0;
         GameCanvas.clearKeys();
         soundStarted = false;
      } else {
         // Dialogue nodes start with hintLevel 3, wrap at 180 pixels and park the pointer at (120,
         // 313) from the view origin.
         hintLevel = 3;
         GameCanvas.textWidths = GameCanvas.sprites[139].wrapText(GameCanvas.displayText, 180);
         pointerActor.anim.setLayer(GameCanvas.sprites[0]);
         pointerActor.anim.selectFrame(32, -1);
         pointerActor.posX = (GameCanvas.offsetX3 << 8) + 30720;
         pointerActor.posY = 80128 + (GameCanvas.offsetY4 << 8);
         soundStarted = false;
      }

      // Each node starts on its first line, marks the dialogue for redraw, clears the collected
      // mask and starts the hero and companion fades from their base at (46, 218).
      GameCanvas.deathCount = 0;
      GameCanvas.dialogDirty = true;
      collected = 0;
      heroActor.startFade(false);
      heroActor.posX = GameCanvas.offsetX3 + 46 << 8;
      heroActor.posY = GameCanvas.offsetY4 + 218 << 8;
      boolean hasHero = false;
      // Only a dialogue node loads speaker sheets, through nodeKinds. The companion is set up only
      // when the hero is, and its sheet is loaded on demand if missing.
      if (nodeData[nodeIndex * 3] != -1 && nodeData[nodeIndex * 3] < 100) {
         hasHero = true;
         byte sheet = nodeKinds[nodeData[nodeIndex * 3]];
         heroActor.anim.setLayer(GameCanvas.sprites[sheet]);
         heroActor.anim.selectFrame(0, -1);
      }

      companionActor.startFade(false);
      companionActor.posX = heroActor.posX;
      companionActor.posY = GameCanvas.offsetY4 + 218 << 8;
      if (hasHero && nodeData[nodeIndex * 3 + 1] != -1) {
         byte sheet = nodeKinds[nodeData[nodeIndex * 3 + 1]];
         if (GameCanvas.sprites[sheet] == null) {
            GameCanvas.sprites[sheet] = GameCanvas.loadSprite(sheet, 1, true, false);
         }

         companionActor.anim.setLayer(GameCanvas.sprites[sheet]);
         companionActor.anim.selectFrame(0, -1);
      }

      // Entry fades: the first node fades in the hero, and later dialogue nodes fade in whichever
      // speaker differs from the previous node, the companion taking routeActor when both change.
      if (nodeIndex == 0) {
         routeChanged = true;
         routeActor = heroActor;
         heroActor.setMirrored(false);
         companionActor.setMirrored(false);
      } else if (nodeData[nodeIndex * 3] < 100) {
         if (nodeData[nodeIndex * 3] != nodeData[(nodeIndex - 1) * 3]) {
            routeChanged = true;
            routeActor = heroActor;
            heroActor.setMirrored(false);
         }

         if (nodeData[nodeIndex * 3 + 1] != nodeData[(nodeIndex - 1) * 3 + 1]) {
            routeChanged = true;
            routeActor = companionActor;
            companionActor.setMirrored(false);
         }
      }

      if (flagB[nodeIndex] == 1) {
         bobDir = 1;
         bobTime = 0;
      }

      stepTimer = 0;
      stepIndex = 0;
      // The first frameTable step is checked here with >=, so a step starting at time 0 fires
      // during load; updateLogic uses > for the later steps.
      if (frameTable[nodeIndex].length / 5 - 1 >= 0) {
         short startTime = frameTable[nodeIndex][stepIndex * 5];
         frameKind = frameTable[nodeIndex][stepIndex * 5 + 1];
         frameSign = frameTable[nodeIndex][stepIndex * 5 + 2];
         trackA = frameTable[nodeIndex][stepIndex * 5 + 3];
         trackB = frameTable[nodeIndex][stepIndex * 5 + 4];
         if (stepTimer >= startTime) {
            if (frameKind >= 0) {
               if (frameSign == -1) {
                  heroActor.anim.selectFrame(frameKind, -1);
               } else {
                  heroActor.anim.selectFrame(frameKind, 1);
               }
            }

            if (trackA >= 0) {
               if (trackB == -1) {
                  companionActor.anim.selectFrame(trackA, -1);
               } else {
                  companionActor.anim.selectFrame(trackA, 1);
               }
            }

            ++stepIndex;
         }
      }

      // Unless a 101 node already played its sound, a cue is chosen. On a dialogue node whose
      // speaking character (the first speaker when flagA is 1, else the second) is 2, 3, 4, 30 or
      // 20, showScreen 54, 56, 55, 57 or 58 is called once per scene; otherwise sound 1 starts
      // unless currentTrack is already within 54..58.
      if (!soundStarted) {
         if (nodeData[nodeIndex * 3] != -1 && nodeData[nodeIndex * 3] < 100 && !soundPlayed) {
            if ((nodeData[nodeIndex * 3] == 2 && flagA[nodeIndex] == 1)
                  || (nodeData[nodeIndex * 3 + 1] == 2 && flagA[nodeIndex] != 1)) {
               GameCanvas.showScreen(54, false);
               soundPlayed = true;
            } else if ((nodeData[nodeIndex * 3] == 3 && flagA[nodeIndex] == 1)
                  || (nodeData[nodeIndex * 3 + 1] == 3 && flagA[nodeIndex] != 1)) {
               GameCanvas.showScreen(56, false);
               soundPlayed = true;
            } else if ((nodeData[nodeIndex * 3] == 4 && flagA[nodeIndex] == 1)
                  || (nodeData[nodeIndex * 3 + 1] == 4 && flagA[nodeIndex] != 1)) {
               GameCanvas.showScreen(55, false);
               soundPlayed = true;
            } else if ((nodeData[nodeIndex * 3] == 30 && flagA[nodeIndex] == 1)
                  || (nodeData[nodeIndex * 3 + 1] == 30 && flagA[nodeIndex] != 1)) {
               GameCanvas.showScreen(57, false);
               soundPlayed = true;
            } else if ((nodeData[nodeIndex * 3] == 20 && flagA[nodeIndex] == 1)
                  || (nodeData[nodeIndex * 3 + 1] == 20 && flagA[nodeIndex] != 1)) {
               GameCanvas.showScreen(58, false);
               soundPlayed = true;
            } else if (GameCanvas.currentTrack < 54 || GameCanvas.currentTrack > 58) {
               GameCanvas.startSound(1, 25, false);
            }
         } else if (nodeIndex == 0) {
            GameCanvas.showScreen(19, false);
         } else if (GameCanvas.currentTrack < 54 || GameCanvas.currentTrack > 58) {
            GameCanvas.startSound(1, 25, false);
         }

      }
   }

   /**
    * Ends the scene. For a type 106 targetActor, the choiceMode answer picks the next scene from
    * data[10], [11] or [12] through loadStage, resetting state to startIndex on a match and
    * raising it after a miss. Otherwise it fires exit entities, updates any follower, applies
    * targetActor's caption and screen request, and clears the scene, keeping only the corner
    * widget 201.
    */
   private static void finishNode() {
      autoAdvance = false;
      if (levelId == 1) {
         GameActor.player.addFlag(4096);
      }

      if (targetActor != null && targetActor.type == 106) {
         if (choiceMode == 2) {
            targetActor.state = GameActor.startIndex;
            loadStage(targetActor.data[10], -1, -1);
         } else if (choiceMode == 3) {
            ++targetActor.state;
            loadStage(targetActor.data[11], -1, -1);
         } else if (choiceMode == 4) {
            loadStage(targetActor.data[12], -1, -1);
         }

      } else {
         if (exitA >= 0 && (gateMode <= 0 || gateMode == 1 && unlocked)) {
            handleEntity(exitA);
         }

         if (gateMode == 1 && !unlocked && targetActor.data[18] >= 0) {
            handleEntity(targetActor.data[18]);
         }

         // exitB names a follower. A type 53 follower showing animation 9 or 11 either takes
         // exitA's groupId into data[11], when exitA is a 102 entity, or switches to frame 8; a
         // type 98 follower switches to frame 1.
         if (exitB > 0) {
            GameActor exit = GameCanvas.findEntityById(exitA);
            GameActor follower = GameCanvas.findEntityById(exitB);
            if (follower != null && follower.type == 53) {
               if (follower.anim.index == 9 || follower.anim.index == 11) {
                  if (exit != null && exit.type == 102) {
                     follower.data[11] = exit.groupId;
                  } else {
                     follower.anim.selectFrame(8, -1);
                  }
               }
            } else if (follower != null && follower.type == 98) {
               follower.anim.selectFrame(1, -1);
            }
         }

         if (targetActor != null) {
            if (targetActor.data[17] >= 0) {
               GameActor.scratchInt = targetActor.data[17];
            }

            if (targetActor.data[12] == 2) {
               GameCanvas.setScreen(107);
            }
         }

         GameCanvas.isFrozen = false;
         if (GameCanvas.menuState == 103) {
            GameCanvas.setScreen(101);
         }

         // After this, nodeData, flagA and flagB are null, and drawHud and updateLogic index them,
         // so loadStage must run before either is used for dialogue again.
         nodeData = null;
         flagA = null;
         flagB = null;
         unlocked = false;
         gateMode = -1;
         choiceMode = -1;
         heroActor.anim = null;
         companionActor.anim = null;
         GameCanvas.setStageInfo(-1, -2, false);
         GameCanvas.clearWidgets();
         GameCanvas.addWidget(0, 0, 50, 40, 201);
      }
   }

   /**
    * Draws the 102 item panel. It counts the items whose collected bit is clear, drawing each one
    * not being animated by moving cursorActor to its alternate LayoutTable position, then picks
    * the hint: text 342 for one left, 341 for two to four, 344 for five after stage 0, and an
    * empty line otherwise.
    */
   private static void drawCountPanel() {
      int remaining = 0;

      for (int item = 0; item < 5; ++item) {
         if ((collected >> item & 1) == 0) {
            if (item == hoverSlot) {
               ++remaining;
            } else {
               ++remaining;
               cursorActor.posX = GameCanvas.offsetX3 + LayoutTable.spriteWidthsAlt[item] << 8;
               cursorActor.posY = GameCanvas.offsetY4 + LayoutTable.spriteHeightsAlt[item] << 8;
               cursorActor.anim.selectFrame(choiceCounts[item], 1);
               cursorActor.setStopped(false);
            }
         }
      }

      if (hoverSlot >= 0) {
         pointerActor.setStopped(false);
      }

      GameCanvas.sprites[141].lineSpacing = 10;
      String message = "";
      if (remaining == 1) {
         message = GameCanvas.getText(342);
      } else if (remaining > 1 && remaining <= 4) {
         message = GameCanvas.getText(341);
      } else if (remaining == 5 && stage != 0) {
         message = GameCanvas.getText(344);
      }

      GameCanvas.sprites[141].setPalette(0);
      GameCanvas.sprites[141].drawWrappedText(GameCanvas.graphics, message,
            GameCanvas.sprites[141].wrapText(message, 236), 120, 250, 10, 17);
      if ((System.currentTimeMillis() & 512L) != 0L) {
         if (GameCanvas.language == 12) {
            GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 129, 315, 33);
         } else {
            GameCanvas.runSpriteAction(140, 2, GameCanvas.getText(38), 120, 315, 33);
         }
      }

   }

   /**
    * In chestStage 1 only the opening animation is shown. Otherwise the chest frame is 0 before
    * opening and 4 after, each found hotspot overlays frame slot + 1, and the text goes in a
    * centred box paged three lines at a time in stage 3 or at the bottom otherwise.
    */
   private static void drawChestPanel() {
      if (chestStage == 1) {
         cursorActor.setStopped(false);
      } else {
         int frame = 0;
         if (chestStage != 0) {
            frame = 4;
         }

         GameCanvas.sprites[107].drawFrame(GameCanvas.graphics, frame, 120, 160, 0);

         for (int slot = 0; slot < chestSlots.length - 1; ++slot) {
            if ((chestMask >> slot & 1) == 1) {
               GameCanvas.sprites[107].drawFrame(GameCanvas.graphics, slot + 1, 120, 160, 0);
            }
         }

         GameCanvas.sprites[139].setPalette(0);
         if (chestStage == 3) {
            GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 129, 120, 160, 0);
            GameCanvas.sprites[139].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                  GameCanvas.textWidths, 120, 160, GameCanvas.deathCount, 3, 3, timeLimit);
         } else {
            GameCanvas.sprites[141].drawWrappedTextRange(GameCanvas.graphics, GameCanvas.displayText,
                  GameCanvas.textWidths, 120, 255, 0, 1000, 3, 1000);
         }

      }
   }

   /**
    * Reads block 0 of the dialogue resource into rawData; loadStage parses it on each call.
    */
   static void loadDialog() {
      GameCanvas.loadLevel("/DIALOG");
      rawData = GameCanvas.readBlock(0);
      GameCanvas.closeLoad();
   }

   /**
    * Key 19 opens or closes the overlay, plays a sound, drops any held touch and forces a redraw.
    * Opening it in menu state 103 snapshots the wrap table, the text and the first shown line so
    * drawHud can restore them after it closes. Returns true only on the update that toggled.
    */
   static boolean toggleOverlay() {
      boolean toggled = false;
      if (GameCanvas.getPressedKey() == 19) {
         menuOpen = !menuOpen;
         GameCanvas.playSound(59);
         GameCanvas.touchHeld = false;
         GameCanvas.pendingTouch = null;
         if (menuOpen && GameCanvas.menuState == 103) {
            // The snapshot array holds 1000 entries, but only lineTable.length are copied, the
            // count drawHud copies back.
            savedData = new short[1000];
            System.arraycopy(GameCanvas.textWidths, 0, savedData, 0, SpriteSheet.lineTable.length);
            savedText = new String(GameCanvas.displayText);
            savedIndex = GameCanvas.deathCount;
         }

         GameCanvas.refreshScreen();
         GameCanvas.clearKeys();
         toggled = true;
      } else if (menuOpen && GameActor.isTouching(0, 0, 50, 40)) {
         // the touch result is not used
      }

      return toggled;
   }

   /**
    * Starts dialogue scene dialogId, or returns to the previous screen when it is negative. It
    * pauses type 91 actors, finds the scene's record in rawData, unpacks its nodes, gives the
    * speakers fresh renderers, records the exit ids and loads node 0. Id 4203 drops the follow-up
    * entity.
    */
   static void loadStage(int dialogId, int exitId, int followUpId) {
      if (dialogId >= 0) {
         if (dialogId == 4203) {
            followUpId = -1;
         }

         GameActor next;
         // Type 91 actors in layer 1 in state 1 move to state 4, with their velocity saved into
         // prevX and prevY and animation 4 looping.
         for (GameActor actor = GameActor.layers[1]; actor != null; actor = next) {
            next = actor.next;
            if (actor.type == 91 && actor.state == 1) {
               actor.state = 4;
               actor.prevX = actor.velX;
               actor.prevY = actor.velY;
               actor.anim.selectFrame(4, -1);
            }
         }

         GameActor.player.setAction(4);
         GameCanvas.setStageInfo(-1, -2, false);
         // rawData starts with a big-endian 16-bit entry count and then one 16-bit offset per
         // entry from byte 2. The shifted high byte is sign-extended, so record fields read as
         // signed shorts, while offsets are masked with 0xffff to stay unsigned; the mask covers
         // the whole sum because + binds tighter than &.
         int entryCount = (rawData[0] << 8) + (rawData[1] & 255);
         int offset = -1;

         // the offset of the last entry read is kept when no id matches
         for (int entry = 0; entry < entryCount; ++entry) {
            int indexPos = (entry << 1) + 2;
            offset = (rawData[indexPos + 1] & 255) + (rawData[indexPos] << 8) & 0xffff;
            // Each record begins with its 16-bit id, which goes into levelId as it is read.
            if ((levelId = (rawData[offset] << 8) + (rawData[offset + 1] & 255)) == dialogId) {
               break;
            }
         }

         if (offset != -1) {
            // After the id come startX, startY and the node count as 16-bit values. Each node then
            // has three shorts for nodeData, the flagA, flagB and frame-count bytes, five shorts
            // per frame, the animSel, flagC and flagD bytes, and a short optionId. A node with two
            // frames takes 6 + 3 + 20 + 3 + 2 = 34 bytes.
            int pos = offset + 2;
            startX = (rawData[pos] << 8) + (rawData[pos + 1] & 255);
            pos += 2;
            startY = (rawData[pos] << 8) + (rawData[pos + 1] & 255);
            pos += 2;
            nodeCount = (rawData[pos] << 8) + (rawData[pos + 1] & 255);
            pos += 2;
            nodeData = new short[nodeCount * 3];
            flagA = new byte[nodeCount];
            flagB = new byte[nodeCount];
            animSel = new byte[nodeCount];
            flagC = new byte[nodeCount];
            flagD = new byte[nodeCount];
            optionIds = new short[nodeCount];
            frameTable = new short[nodeCount][];

            for (int node = 0; node < nodeCount; ++node) {
               nodeData[node * 3] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
               pos += 2;
               nodeData[node * 3 + 1] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
               pos += 2;
               nodeData[node * 3 + 2] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
               pos += 2;
               flagA[node] = rawData[pos++];
               flagB[node] = rawData[pos++];
               int frames = rawData[pos++];
               frameTable[node] = new short[frames * 5];

               for (int frame = 0; frame < frames; ++frame) {
                  frameTable[node][frame * 5] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
                  pos += 2;
                  frameTable[node][frame * 5 + 1] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
                  pos += 2;
                  frameTable[node][frame * 5 + 2] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
                  pos += 2;
                  frameTable[node][frame * 5 + 3] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
                  pos += 2;
                  frameTable[node][frame * 5 + 4] = (short) ((rawData[pos] << 8) + (rawData[pos + 1] & 255));
                  pos += 2;
               }

               animSel[node] = rawData[pos++];
               flagC[node] = rawData[pos++];
               flagD[node] = rawData[pos++];
               optionIds[node] = (short) ((rawData[pos + 1] & 255) + (rawData[pos] << 8));
               pos += 2;
            }
         }

         heroActor.anim = new TileMapRenderer(GameCanvas.sprites[2], 120, 120);
         companionActor.anim = new TileMapRenderer(GameCanvas.sprites[2], 120, 120);
         nodeIndex = 0;
         exitA = exitId;
         exitB = followUpId;
         GameCanvas.clearKeys();
         soundPlayed = false;
         loadNode();
         // Scenes opening on a dialogue node, or on kind 106, 107 or 108, start in phase 0, so
         // drawHud paints one frame of fill first; panel kinds, or arriving from screen 102, start
         // straight in phase 1.
         if (nodeData[nodeIndex * 3] != 100
               && nodeData[nodeIndex * 3] != 102
               && nodeData[nodeIndex * 3] != 101
               && nodeData[nodeIndex * 3] != 103
               && nodeData[nodeIndex * 3] != 104
               && nodeData[nodeIndex * 3] != 105
               && nodeData[nodeIndex * 3] != 109
               && nodeData[nodeIndex * 3] != 111
               && nodeData[nodeIndex * 3] != 110
               && nodeData[nodeIndex * 3] != 112
               && nodeData[nodeIndex * 3] != 113
               && GameCanvas.previousScreen != 102) {
            phase = 0;
         } else {
            phase = 1;
         }

         // alphaLevel and elapsedTicks, the two parts of drawHud's fill colour, restart at 0.
         GameCanvas.alphaLevel = 0;
         GameCanvas.elapsedTicks = 0;
         targetActor = null;
         // Widget 201 covers the 50 by 40 top-left corner, and two 202 widgets cover the rest: x
         // 50 to 240 at full height, and x 0 to 62 below y 40.
         GameCanvas.clearWidgets();
         GameCanvas.addWidget(0, 0, 50, 40, 201);
         GameCanvas.addWidget(50, 0, 190, 320, 202);
         GameCanvas.addWidget(0, 40, 62, 280, 202);
      } else {
         GameCanvas.setScreen(GameCanvas.previousScreen);
      }

   }

   /**
    * Draws value with digit frames 115 + d of sheet 0, 14 pixels apart but 9 after a 1 (frame
    * 116), with frame 198 after the thousands digit. Anchor 4 starts at x, 1 centres on x and any
    * other value ends at x. Example: 1234 with anchor 10 has width 56 and starts at x - 56; the 1
    * advances 9, frame 198 advances 7, and 2 and 3 advance 14 each, so the 4 lands at x - 12.
    */
   private static void drawNumber(int value, int x, int y, int anchor) {
      byte narrowWidth = 9;
      byte[] digits;
      if (value > 9999) {
         digits = new byte[5];
      } else if (value > 999) {
         digits = new byte[4];
      } else if (value > 99) {
         digits = new byte[3];
      } else if (value > 9) {
         digits = new byte[2];
      } else {
         digits = new byte[1];
      }

      // Only the length of digits is used, as the digit count for the width; the width uses 14
      // pixels per digit even though narrow 1s and frame 198 change the drawn width.
      int totalWidth = digits.length * 14;
      int offset;
      if (anchor == 4) {
         offset = 0;
      } else if (anchor == 1) {
         offset = -totalWidth / 2;
      } else {
         offset = -totalWidth;
      }

      int part;
      int frame;
      byte base;
      // Each place is drawn when value divided by that place is positive, taking the digit with %
      // 10, so zeros inside the number still show; 1005 draws 1, 0, 0 and 5.
      if ((part = value / 10000) > 0) {
         base = 115;
         frame = part % 10 + base;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x + offset, y, 0);
         offset += frame == 116 ? narrowWidth : 14;
      }

      if ((part = value / 1000) > 0) {
         base = 115;
         frame = part % 10 + base;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x + offset, y, 0);
         offset += frame == 116 ? narrowWidth : 14;
         base = (byte) 198;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 198, x + offset + 1, y + 10, 0);
         offset += 7;
      }

      if ((part = value / 100) > 0) {
         base = 115;
         frame = part % 10 + base;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x + offset, y, 0);
         offset += frame == 116 ? narrowWidth : 14;
      }

      if ((part = value / 10) > 0) {
         base = 115;
         frame = part % 10 + base;
         GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x + offset, y, 0);
         offset += frame == 116 ? narrowWidth : 14;
      }

      base = 115;
      frame = value % 10 + base;
      GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x + offset, y, 0);
   }

   static {
      // The four shared actors are created here and are never reassigned in this class; scenes
      // only swap their renderers and positions.
      heroActor = new GameActor();
      companionActor = new GameActor();
      cursorActor = new GameActor();
      pointerActor = new GameActor();
      // Speaker ids 0 to 39 map to sprite sheet indices, and several speakers share a sheet; ids
      // 6, 7 and 11 all use sheet 8.
      nodeKinds = new byte[]{2, 3, 4, 5, 6, 7, 8, 8, 9, 10,
            11, 8, 8, 8, 8, 11, 12, 13, 14, 15,
            16, 8, 12, 17, 18, 5, 19, 20, 21, 20,
            22, 23, 24, 25, 25, 26, 11, 27, 28, 27};
      savedData = null;
      savedText = null;
      savedIndex = 0;
      savedBuffer = null;
      pendingText = null;
      overlayActor = new GameActor();
      menuRow = 0;
      choiceCounts = new byte[]{0, 0, 0, 0, 0};
      chestStage = 0;
      chestSlots = new int[4][4];
      chestMask = 0;
      chestCount = 0;
      phaseC = 0;
      // The 105 target point starts at (142, 120), the same point a successful press resets it to.
      cursorXPos = 142;
      cursorYPos = 120;
      rowKinds = new byte[]{13, 13, 13, 15};
      rowBounds = new int[4][4];
      selRow = -1;
      countA = 0;
      stageNum = 0;
      slotRects = null;
      slotActors = null;
      slotBounds = null;
      slotLabel = null;
      slotFilled = 0;
      colorTint = 0;
      sequenceStep = 0;
      tempPos = new int[4];
      frameCounter = 0;
      markerKinds = new byte[]{0, 1, 0, 0, 0, 0};
      gridCells = new int[6][4];
      gridState = 0;
      gridSel = -1;
      gridCol = 0;
      gridTimer = 0;
   }

    // Lost members: plain bodies written from their callers.
    static void step() { }
}
