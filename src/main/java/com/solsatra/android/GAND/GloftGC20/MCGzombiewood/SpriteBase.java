/*
 * Keeps a sprite's animation and placement in one short array whose slots have fixed roles: slot 0
 * is a mode, 1–2 a grid position, 3–4 a second coordinate pair, 6–7 a tile pair, 10 a direction,
 * 12 a step count and 15 a phase. Setters round fixed-point input with 10 fractional bits to whole
 * grid units, and the engine reads the array through applyPosition, applyState and syncBounds.
 * Each update runs updateLogic for a visible, active sprite and then pushes the array to the
 * engine unless the sprite is idle. Links to neighbouring entities live either in one prev/next
 * pair or, with two or more children and an order table, in an array of pairs indexed through
 * orderIds.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public abstract class SpriteBase extends EntityRef
{
   // ------- State fields -------
   short animFrame;
   protected short[] state;   // shared state array, sized per mode
   /**
    * Grid-unit rectangle handed to syncBounds; it is created on the first non-empty setBounds and
    * stays null until then.
    */
   private short[] bounds;
   /**
    * When false, updateDisplay still runs updateLogic but skips pushState.
    */
   boolean updateEnabled = true;
   protected boolean visible = true;
   public boolean active = false;
   boolean interactive;
   /**
    * Gates syncState: bounds go to the engine on late update only while this is true.
    */
   public boolean needsSync = false;
   /**
    * Mirror flag read by adjustBox to negate the x value of each pair.
    */
   boolean flipped = false;
   Board host;

   // ------- Constructor -------
   public SpriteBase(Board host)
   {
      this.host = host;
      int childCount = host.getFirstHeight();
      this.orderIds = host.getLinkOrder();
      // With fewer than two children or no order table, the single prevLink and nextLink fields
      // are used instead of the pair array.
      if(childCount >= 2 && this.orderIds != null)
      {
         // Each child slot owns two entries: the even one for prev, the odd one for next.
         this.links = new EntityRef[childCount << 1];  // childCount*2 pointers
      }
      // Must run before any setter, because all of them index the state array.
      this.initState(1);  // state array for mode 1, default state = -1
   }

   /**
    * Writes the same slots 3 and 4 that setX and setY fill, and sets mode 5, which neither box
    * method handles.
    */
   protected final void setDestination(int x, int z)
   {
      this.state[3] = (short) x;
      this.state[4] = (short) z;
      this.state[0] = 5;
   }

   @Override
   public final void adjustBox(int targetX, int[] outBox)
   {
      // Only modes 1 and 2 fill outBox; in any other mode the caller's values stay, and their
      // first entry decides whether the loop below runs.
      if(this.state[0] == 1)
      {
         GameEngine.activeEngine.sweepPath(this.state[6], this.state[7], this.state[12], this.state[15], targetX, outBox);
      }
      else if(this.state[0] == 2)
      {
         GameEngine.activeEngine.sweepArc(this.state[6], this.state[7], this.state[10], targetX, outBox);
      }
      // outBox holds x,y pairs ended by the empty marker value; when flipped, each even-index x is
      // negated, so {4, 7, -2, 3, marker} becomes {-4, 7, 2, 3, marker}.
      if(outBox[0] != -19870226)
      {
         for(int i = 0; i < outBox.length && outBox[i] != -19870226; i += 2)
         {
            if(this.flipped)
            {
               outBox[i] = -outBox[i];
            }
         }
      }
   }

   @Override
   public final void linkPrev(EntityRef sprite, int index)
   {
      // Without the pair array, index is ignored and one prev link is kept; otherwise orderIds
      // maps index to a child slot, so slot 3 stores at links[6].
      if(this.links == null)
      {
         this.prevLink = sprite;
      }
      else
      {
         int slot = this.orderIds[index];
         this.links[slot << 1] = sprite;  // even index in pair
      }
   }

   /**
    * Reallocates only when the engine's length for mode differs from the current one, so switching
    * between modes of equal length keeps every existing value.
    */
   protected final void initState(int mode)
   {
      int frameCount = GameEngine.activeEngine.getFrameStep(mode);
      if(this.state == null || this.state.length != frameCount)
      {
         this.state = new short[frameCount];
         this.state[0] = -1;
         this.state[3] = (short) GameEngine.fullAlpha;
         this.state[4] = (short) GameEngine.defaultTint;
         // Passing the marker value fills an existing bounds array with -150 rather than
         // allocating one.
         this.setBounds(-19870226, -19870226, -19870226, -19870226);  // clear bounds
      }
   }

   public final void setPhase(int phase)
   {
      this.state[15] = (short) phase;
   }

   public final void setFrame(int frame)
   {
      this.state[5] = (short) frame;
   }

   @Override
   public final void beginSecondary(int dirIndex)
   {
      // Needs a tile set through setTile (slots 6 and 7 non-negative) and a non-negative
      // direction; otherwise mode -1 makes the box methods skip the engine calls.
      if(this.state[6] < 0 || this.state[7] < 0 || dirIndex < 0)
      {
         this.state[0] = -1;
      }
      else
      {
         this.state[10] = (short) dirIndex;
         this.state[0] = 2;
      }
   }


   /**
    * Same tile precondition as beginSecondary. Slot 14 gets -1 when dir is true and 1 otherwise,
    * slot 13 starts at 0 (isIdle reports idle once it reads 1), and moveIndex goes into animFrame,
    * which pushState scales.
    */
   public void beginMove(int steps, boolean dir, int moveIndex, boolean resetAnim)
   {
      if(this.state[6] < 0 || this.state[7] < 0 || steps < 0)
      {
         this.state[0] = -1;
      }
      else
      {
         this.state[12] = (short) steps;
         // Resetting clears slot 16, the phase and the arc direction, so the engine starts the
         // move from its first phase.
         if(resetAnim)
         {
            this.state[16] = 0;
            this.state[15] = 0;
            this.state[10] = -1;
         }
         this.state[13] = 0;
         this.state[14] = dir ? (short) -1 : 1;
         this.state[0] = 1;
         this.animFrame = (short) moveIndex;
      }
   }

   @Override
   public final void offsetBox(int step, int[] outBox, int offsetX, int offsetY)
   {
      if(this.state[0] == 1)
      {
         // Same mode dispatch as adjustBox, but through the clip routines with a step argument.
         GameEngine.activeEngine.clipPath(this.state[6], this.state[7], this.state[12], this.state[15], step, outBox);
      }
      else if(this.state[0] == 2)
      {
         GameEngine.activeEngine.clipArc(this.state[6], this.state[7], this.state[10], step, outBox);
      }
      if(outBox[0] != -19870226)
      {
         // A box with no positive width or height, such as {5, 0, 5, 8}, becomes the empty marker
         // in all four entries.
         if(outBox[2] <= outBox[0] || outBox[3] <= outBox[1])
         {
            outBox[0] = -19870226;
            outBox[1] = -19870226;
            outBox[2] = -19870226;
            outBox[3] = -19870226;
         }
         else
         {
            // Bit 1 of slot 9 (from setFlippedX) mirrors horizontally by negating and swapping the
            // edges, so {2, 0, 6, 4} becomes {-6, 0, -2, 4} and left stays below right.
            if((this.state[9] & 1) != 0)
            {
               int temp = outBox[0];
               outBox[0] = -outBox[2];
               outBox[2] = -temp;
            }
            // Bit 2 mirrors vertically in the same way on the y edges.
            if((this.state[9] & 2) != 0)
            {
               int temp = outBox[1];
               outBox[1] = -outBox[3];
               outBox[3] = -temp;
            }
            // Translation comes after mirroring, so the mirror is taken about the sprite's own
            // origin.
            outBox[0] += offsetX;
            outBox[1] += offsetY;
            outBox[2] += offsetX;
            outBox[3] += offsetY;
         }
      }
   }

   @Override
   public final void linkNext(EntityRef sprite, int index)
   {
      if(this.links == null)
      {
         this.nextLink = sprite;
      }
      else
      {
         int slot = this.orderIds[index];
         this.links[(slot << 1) + 1] = sprite;  // odd index in pair
      }
   }

   @Override
   public final void setBits(int bits)
   {
      this.state[8] = (short) bits;
   }

   @Override
   public final void setAnimFrame(int frame)
   {
      this.animFrame = (short) frame;
   }

   @Override
   public final void setX(int fixedX)
   {
      // Rounds to the nearest unit: 1536 (1.5) + 512 = 2048, and 2048 >> 10 = 2. The result is
      // then clamped to 0..fullAlpha.
      int gx = (fixedX + 512) >> 10;
      gx = GameEngine.mathHelper.clampInt(gx, 0, GameEngine.fullAlpha);
      this.state[3] = (short) gx;
   }

   @Override
   public final void setY(int fixedY)
   {
      // Only the lower end is clamped; large values are narrowed to short unchecked.
      int gy = (fixedY + 512) >> 10;
      if(gy <= 0)
      {
         gy = 0;
      }
      this.state[4] = (short) gy;
   }

   /**
    * The short casts keep only 16 bits each: 0x00030007 gives 3 in slot 5 and 7 in slot 6, and a
    * low half of 0xFFFF reads as -1.
    */
   public final void setPackedTarget(int packed)
   {
      this.state[0] = 5;
      this.state[5] = (short) (packed >> 16);   // upper 16 bits
      this.state[6] = (short) packed;   // lower 16 bits
   }

   @Override
   public final void setFrameIndex(int index)
   {
      this.setFrame(index);
   }

   /**
    * Same clip, mirror and translate steps as offsetBox, using the engine overloads that take no
    * step.
    */
   public final void offsetRect(int[] rect, int offsetX, int offsetY)
   {
      if(this.state[0] == 1)
      {
         GameEngine.activeEngine.clipPathAt(this.state[6], this.state[7], this.state[12], this.state[15], rect);
      }
      else if(this.state[0] == 2)
      {
         GameEngine.activeEngine.clipArc(this.state[6], this.state[7], this.state[10], rect);
      }
      if(rect[0] != -19870226)
      {
         if(rect[2] <= rect[0] || rect[3] <= rect[1])
         {
            rect[0] = -19870226;
            rect[1] = -19870226;
            rect[2] = -19870226;
            rect[3] = -19870226;
         }
         else
         {
            if((this.state[9] & 1) != 0)
            {
               int temp = rect[0];
               rect[0] = -rect[2];
               rect[2] = -temp;
            }
            if((this.state[9] & 2) != 0)
            {
               int temp = rect[1];
               rect[1] = -rect[3];
               rect[3] = -temp;
            }
            rect[0] += offsetX;
            rect[1] += offsetY;
            rect[2] += offsetX;
            rect[3] += offsetY;
         }
      }
   }

   protected void syncState()
   {
      if(this.needsSync)
      {
         GameEngine.activeEngine.syncBounds(this.state, this.bounds);
      }
   }

   @Override
   public void onLateUpdate()
   {
      this.syncState();
   }

   @Override
   public final boolean isIdle()
   {
      // Idle means no array, any mode but 1, or mode 1 with slot 13 at 1; pushState uses this to
      // skip engine updates.
      return this.state == null || this.state[0] != 1 || this.state[13] == 1;
   }

   public boolean isVisible()
   {
      return this.visible;
   }

   @Override
   public void onReset() {}

   protected abstract void updateLogic();

   @Override
   public void release()
   {
      // Afterwards any accessor that indexes state throws until initState runs again; isIdle alone
      // checks for null.
      this.links = null;
      this.nextLink = null;
      this.prevLink = null;
      this.orderIds = null;
      this.state = null;
   }

   public final void beginMoveDefault(int steps, boolean dir, int moveIndex)
   {
      this.beginMove(steps, dir, moveIndex, true);
   }

   @Override
   public int getTopEdge()
   {
      return 0;
   }

   @Override
   public final boolean isActive()
   {
      return this.active;
   }

   @Override
   public void beginMoveSimple(int steps, boolean dir, int moveIndex)
   {
      this.beginMoveDefault(steps, dir, moveIndex);
   }

   @Override
   public final int getTileX()
   {
      return this.state[6];
   }

   @Override
   public final int getAnimFrame()
   {
      return this.animFrame;
   }

   public final int getTargetX()
   {
      return this.state[10];
   }

   public final int getDistance()
   {
      return GameEngine.activeEngine.measureDistance(this.state[6], this.state[7], this.state[12]);
   }

   public final int getBottomEdge()
   {
      // Grid value back to fixed point; rounding is not undone, so 1536 stored as 2 reads back as
      // 2048.
      return (int) this.state[4] << 10;
   }

   @Override
   public void setPosition(int x, int y)
   {
      // Same +512 rounding as setX; both grid slots are written before applyPosition so the engine
      // sees them together.
      int gx = x + 512;
      int gy = y + 512;
      this.state[1] = (short) (gx >> 10);  // grid X
      this.state[2] = (short) (gy >> 10);   // grid Y
      GameEngine.activeEngine.applyPosition(this.state);
   }

   @Override
   public final int getWorldX()
   {
      return (int) this.state[1] << 10;
   }

   public final int getLeftEdge()
   {
      return (int) this.state[3] << 10;
   }

   @Override
   public final int getWorldY()
   {
      return (int) this.state[2] << 10;
   }

   public final int getMoveTarget()
   {
      return this.state[12];
   }

   @Override
   public final int getPhase()
   {
      return this.state[15];
   }

   @Override
   public final int getType()
   {
      // Arrays of length 7 or less have no slot 7, so -1 is returned instead of indexing past the
      // end.
      return 7 >= this.state.length ? -1 : (int) this.state[7];
   }

   @Override
   public final void setBounds(int v0, int v1, int v2, int v3)
   {
      // The marker in v0 alone selects the empty case, and v1 to v3 are then ignored; if bounds
      // were never allocated, they stay null.
      if(v0 == -19870226)
      {
         if(this.bounds != null)
         {
            this.bounds[0] = -150;
            this.bounds[1] = -150;
            this.bounds[2] = -150;
            this.bounds[3] = -150;
         }
      }
      else
      {
         if(this.bounds == null)
         {
            this.bounds = new short[4];
         }
         // Each value is rounded to grid units and narrowed to short.
         this.bounds[0] = (short) (v0 + 512 >> 10);
         this.bounds[1] = (short) (v1 + 512 >> 10);
         this.bounds[2] = (short) (v2 + 512 >> 10);
         this.bounds[3] = (short) (v3 + 512 >> 10);
      }
   }

   @Override
   public final void setFlippedX(boolean flip)
   {
      this.flipped = flip;
      // Clears and then sets bit 1 of slot 9, leaving bit 2 alone; offsetBox and offsetRect read
      // these bits.
      this.state[9] &= ~1;
      short[] state = this.state;
      state[9] = (short) (state[9] | (flip ? 1 : 0));
   }

   public final int getFrame()
   {
      return (int) this.state[5];
   }

   @Override
   public void setVisible(boolean visible)
   {
      this.visible = visible;
      // Subclasses react in onVisibilityChanged after the field already holds the new value.
      this.onVisibilityChanged();
   }

   @Override
   public final void setActive(boolean active)
   {
      this.active = active;
   }

   @Override
   public void setSyncEnabled(boolean enabled)
   {
      this.needsSync = enabled;
   }

   public final void resetToIdle()
   {
      // initState may reallocate and sets mode -1, so mode 3 and slot 6 must be written after it.
      this.initState(3);
      this.state[0] = 3;
      this.state[6] = 0;
   }

   @Override
   public final void setActiveState(boolean active)
   {
      this.active = active;
   }

   @Override
   public final EntityRef getLinkPrev(int index)
   {
      // Reads the same slot that linkPrev writes, so both must be called with the same index.
      return this.links == null ? this.prevLink : this.links[this.orderIds[index] << 1];
   }

   @Override
   public final EntityRef getLinkNext(int index)
   {
      return this.links == null ? this.nextLink : this.links[(this.orderIds[index] << 1) + 1];
   }

   @Override
   public final void setNeedsSync(boolean needsSync)
   {
      this.setSyncEnabled(needsSync);
   }

   public final void setFlippedY(boolean flip)
   {
      this.flipped = (this.state[9] & 1) != 0;
      // Clears and then sets bit 2 of slot 9, leaving bit 1 as it is.
      this.state[9] &= ~2;
      short[] state = this.state;
      state[9] = (short) (state[9] | (flip ? 2 : 0));
   }

   @Override
   public final void setTile(int x, int y)
   {
      // Negative coordinates leave the stored tile alone, yet slots 10, 8, 5 and the mode still
      // reset to -1, which stops any move in progress.
      if(x >= 0 && y >= 0)
      {
         this.state[6] = (short) x;
         this.state[7] = (short) y;
         GameEngine.activeEngine.markLoaded(x, y);
      }
      this.state[10] = -1;
      this.state[8] = -1;
      this.state[5] = -1;
      this.state[0] = -1;
   }

   @Override
   public final void setUpdateEnabled(boolean enabled)
   {
      this.updateEnabled = enabled;
   }

   @Override
   public void show()
   {
      this.setVisible(true);
   }

   @Override
   public void hide()
   {
      this.setVisible(false);
   }

   @Override
   public final void setMirrored(boolean mirrored)
   {
      this.setFlippedX(mirrored);
   }

   @Override
   public void update()
   {
      this.updateDisplay();
   }

   protected void updateDisplay()
   {
      // An inactive sprite does nothing; an active but hidden one skips updateLogic and still
      // pushes state when updates are enabled.
      if(this.active)
      {
         if(this.isVisible())
         {
            this.updateLogic();
         }
         if(this.updateEnabled)
         {
            this.pushState();
         }
      }
   }

   protected void onVisibilityChanged() {}

   protected final void pushState()
   {
      if(!this.isIdle())
      {
         // Slot 19 takes animFrame times the host's stepScale through the rounding fixed-point
         // multiply; this needs an array longer than 19.
         this.state[19] = (short) GameEngine.mathHelper.mulFixedRound(this.animFrame, this.host.stepScale);
         GameEngine.activeEngine.applyState(this.state);
      }
   }

   /**
    * Returns the live array, so a caller's writes change this sprite's state directly.
    */
   public final short[] getState()
   {
      return this.state;
   }

   /**
    * Like setPosition, but the engine is not told through applyPosition.
    */
   public final void setPositionRaw(int x, int y)
   {
      this.state[1] = (short) (x + 512 >> 10);
      this.state[2] = (short) (y + 512 >> 10);
   }
}
