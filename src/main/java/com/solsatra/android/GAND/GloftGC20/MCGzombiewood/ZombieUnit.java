/*
 * Turns the sprite base into a game unit that, once queueAction gives it an action, takes one of
 * eight shared draw slots and draws itself through the game view on each display update. Spawning
 * copies a template's type and position and keeps the template, so rebuild and onRefresh can
 * respawn from it. Pairs of units with the same facing, or where either faces 3, link their
 * targets or attach chain members when the matching shapes overlap. Most hooks here are empty or
 * return fixed values for subclasses to override. An action of -1 means none, and removeFromGrid
 * and clearSlot return the unit to that state.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public class ZombieUnit extends BaseSprite
{
   public static int tickCounter;
   public static int frameCounter;
   /**
    * Box padding: addHitBoxes and drawAttackBox grow each side by a quarter of it, so 40 adds 10.
    */
   public static int expand;
   short stateCode;
   byte prevState = -1;
   /**
    * Direction index used for the draw choice, the layer offset and faction tests; 3 matches any
    * facing in isSameFaction.
    */
   byte facing = 0;

   /**
    * -1 when there is none; otherwise updateDisplay uses it as a draw id.
    */
   byte action = -1;
   /**
    * Draw slot in the game view, or -1 when none is held.
    */
   public byte slot;
   /**
    * The spawn template itself, kept for rebuild and onRefresh; getTopEdge reads its entry 1.
    */
   public short[] bounds;
   protected int[] shapeBounds;
   public static int[] sequenceA = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0, 8, 7, 6, 5, 6, 7, 8};
   public static int[] sequenceB = new int[]{0, 1, 2, 1, 0, 4, 3, 4};
   /**
    * Shared counter that hands out draw slots 0 to 7 in turn to all units.
    */
   public static byte shotIndex = 0;
   public static int[] sequenceC = new int[]{0, 1, 0, 2};
   protected int[] buffer;
   private boolean childrenActive = false;

   public ZombieUnit(Board worldMap)
   {
      super(worldMap);
   }

   /**
    * Passes only the x and z differences to the engine's distance helper.
    */
   public static int distanceBetween(Actor a, Actor b)
   {
      return GameEngine.mathHelper.distance(a.getX() - b.getX(), a.getZ() - b.getZ());
   }

   @Override
   public final void queueAction(int newAction)
   {
      if(LevelScene.player.getEnemySprite() != null)
      {
         GameCore.instance.enqueue(this);
      }
      clearSlot();
      action = (byte) newAction;
      slot = ZombieUnit.shotIndex;
		// At shotIndex 7 the unit gets slot 7 and the counter wraps to 0, so a ninth queued unit
		// shares a slot number with the first.
		if(++ZombieUnit.shotIndex >= 8)
      {
			ZombieUnit.shotIndex = 0;
      }
      activate();
   }

   @Override
   public void onDamage(int amount)
   {
   }

   @Override
   public final void setStateCode(int s)
   {
      this.stateCode = (short) s;
   }

   @Override
   public void onStep(int r)
   {
   }

   @Override
   public boolean canAttack(int dir)
   {
      return false;
   }

   /**
    * Ten layers per facing step: facing 2 with layer 4 passes 24.
    */
   @Override
   public final void setLayer(int layer)
   {
      super.setLayer(facing * 10 + layer);
   }

   protected void onAction(int action)
   {
   }

   /**
    * Also unregisters from the game view and frees the draw slot through removeFromGrid.
    */
   @Override
   public void deactivate()
   {
      super.deactivate();
      removeFromGrid();
   }

   @Override
   public void onResetTo(int spawnData) {}

   @Override
   public void onTick(int r) {}

   public void onMove(int newIndex) {}

   @Override
   public final void setFacing(int direction)
   {
      this.facing = (byte) direction;
   }

   @Override
   public boolean isAttacking()
   {
      return false;
   }

   @Override
   protected void syncState()
   {
      super.syncState();
   }

   @Override
   public void onDeath() {}

   public int getCooldown()
   {
      return -1;
   }

   protected void onPrepare() {}

   @Override
   public void onActivate() {}

   public boolean canMove2()
   {
      return true;
   }

   @Override
   public final boolean isSpecialTypeA()
   {
      return this.entityType == 42;
   }

   @Override
   public void onLateUpdate()
   {
      super.onLateUpdate();
   }

   @Override
   public int getTargetId()
   {
      return -1;
   }

   @Override
   public void activate()
   {
      super.activate();
   }

   @Override
   public boolean isCharging()
   {
      return false;
   }

   @Override
   public boolean isStunned()
   {
      return false;
   }

   @Override
   public final boolean isSpecialTypeB()
   {
      return this.entityType == 58;
   }

   @Override
   public int getCost()
   {
      return 0;
   }

   @Override
   public int getRange()
   {
      return 0;
   }

   @Override
   public int getSpeed()
   {
      return 0;
   }

   @Override
   public int getPriority()
   {
      return 0;
   }

   protected void onSpawn() {}

   @Override
   public boolean isVisible()
   {
      return super.isVisible();
   }

   @Override
   public int getDamage()
   {
      return 0;
   }

   protected boolean canAttackNow()
   {
      return false;
   }

   @Override
   public boolean isInvulnerable()
   {
      return false;
   }

   @Override
   public final void checkAutoReset()
   {
      // getType returns -1 for arrays shorter than 8, so those never match 12.
      if(this.getType() == 12)
      {
         this.deactivate();
      }
   }

   @Override
   public void onReset()
   {
      super.onReset();
      // removeFromGrid runs first, while action still marks a unit registered in the game view.
      this.removeFromGrid();
      this.action = -1;
   }

   @Override
   protected void updateLogic() {}

   @Override
   public void release()
   {
      super.release();
   }

   /**
    * -1 until a template has been applied.
    */
   @Override
   public final int getTopEdge()
   {
      return this.bounds == null ? -1 : this.bounds[1];
   }

   @Override
   public void onHurt() {}

   /**
    * The host must be an Actor here, or the cast throws.
    */
   @Override
   public final int getTileAt(int gx, int gy)
   {
      return ((Actor) this.host).getTileAt(gx, gy);
   }

   /**
    * Fills a zero-size box with both corners at the unit's position.
    */
   @Override
   public void getCorners(int[] out)
   {
      int tx = this.posX;
      int tz = this.posZ;
      out[0] = tx;
      out[1] = tz;
      out[2] = tx;
      out[3] = tz;
   }

   @Override
   public final int getFacing()
   {
      return this.facing;
   }

   @Override
   public int getMaxAnimStates()
   {
      return 1;
   }

   @Override
   public final int getStateCode()
   {
      return this.stateCode;
   }

   public void onBoundsSet() {}

   /**
    * In this class canAttackNow is false and getTarget null, so only subclasses reach the body. It
    * calls onPrepare, pads the target's bottom shape and registers four boxes with the host.
    */
   public final void addHitBoxes()
   {
      if(this.canAttackNow())
      {
         Actor target = this.getTarget();
         if(target != null)
         {
            this.onPrepare();
            Actor actor = (Actor) this.host;
            int[] shape = target.getBottomShape();
            if(shape != null)
            {
               int[] box = GameEngine.mathHelper.getBuffer(0);
               // Example: shape {100, 100, 200, 160} with expand 40 gives {90, 90, 210, 170}.
               box[0] = shape[0] - (ZombieUnit.expand >> 2);
               box[1] = shape[1] - (ZombieUnit.expand >> 2);
               box[2] = shape[2] + (ZombieUnit.expand >> 2);
               box[3] = shape[3] + (ZombieUnit.expand >> 2);
               // Facing 0 gives 15 and facing 2 gives 17; the second box's other tag is facing +
               // 23 in the same way.
               byte leftBit = (byte) (this.facing + 15);
               actor.addBox(box, leftBit, (byte) 0);
               actor.addBox(box, leftBit, (byte) (this.facing + 23));
               actor.addBox(box, leftBit, (byte) 26);
               actor.addBox(box, (byte) 18, (byte) 19);
            }
         }
      }
   }

   @Override
   public void onPositionChanged(int oldX, int oldZ) {}

   @Override
   public boolean isPassable()
   {
      return false;
   }

   @Override
   public boolean isSolid()
   {
      return false;
   }

   /**
    * Template entry 0 is the type, and entries 2 and 3 are grid x and z shifted into fixed point
    * (3 becomes 3072) with y at 0. The array is kept by reference, and onBoundsSet runs after so
    * subclasses see the new template.
    */
   @Override
   public final void applySpawn(short[] template)
   {
      this.entityType = (short) template[0];
      this.teleportTo((int) template[2] << 10, 0, (int) template[3] << 10);
      this.bounds = template;
      this.onBoundsSet();
   }

   @Override
   public final void clearActor(Actor child)
   {
      // Runs only when both units are active and this one is visible.
      if(this.active && ((EntityRef) child).isActive() && this.visible)
      {
         Actor other = (Actor) child;
         Actor myTarget = this.getTarget();
         Actor otherTarget = other.getTarget();
         if(myTarget != null && otherTarget != null && this.isSameFaction(other))
         {
            // When both targets have cost 1, overlap is tested on left shapes, otherwise on bottom
            // shapes; on overlap each target gets onLink with the other.
            if(myTarget.getCost() == 1 && otherTarget.getCost() == 1)
            {
               int[] myLeft = myTarget.getLeftShape();
               int[] otherLeft = otherTarget.getLeftShape();
               if(GameEngine.mathHelper.rectsOverlap(myLeft, otherLeft))
               {
                  myTarget.onLink(otherTarget);
                  otherTarget.onLink(myTarget);
               }
            }
            else
            {
               int[] myBot = myTarget.getBottomShape();
               int[] otherBot = otherTarget.getBottomShape();
               if(GameEngine.mathHelper.rectsOverlap(myBot, otherBot))
               {
                  myTarget.onLink(otherTarget);
                  otherTarget.onLink(myTarget);
               }
            }
         }
         // Chains are checked both ways: this unit's previous against the other's next, then the
         // reverse. When they can interact and the top shape overlaps the side shape, the previous
         // unit attaches and the next one gets onDeath.
         Actor myPrev = this.getPrevUnit();
         Actor theirNext = other.getNextUnit();
         if(myPrev != null && theirNext != null && this.isSameFaction(other) && myPrev.canInteract(theirNext) && GameEngine.mathHelper.rectsOverlap(myPrev.getTopShape(), theirNext.getSideShape()))
         {
            myPrev.onAttachedTo(theirNext);
            theirNext.onDeath();
         }
         Actor theirPrev = other.getPrevUnit();
         Actor myNext = this.getNextUnit();
         if(theirPrev != null && myNext != null && this.isSameFaction(other) && theirPrev.canInteract(myNext) && GameEngine.mathHelper.rectsOverlap(theirPrev.getTopShape(), myNext.getSideShape()))
         {
            theirPrev.onAttachedTo(myNext);
            myNext.onDeath();
         }
      }
   }

   @Override
   public int[] getBounds()
   {
      return this.shapeBounds;
   }

   @Override
   public void onHitBox(int v0, int v1, int v2, int v3) {}

   @Override
   public int[] getLeftShape()
   {
      return null;
   }

   @Override
   public int[] getTopShape()
   {
      return null;
   }

   protected void onRecoil(int targetX) {}

   @Override
   public void onOffset(int gx, int gy) {}

   @Override
   public int[] getBottomShape()
   {
      return null;
   }

   @Override
   public int[] getSideShape()
   {
      return null;
   }

   @Override
   public void onAttachedTo(Actor result) {}

   /**
    * Needs a held slot. Equal arguments draw with id 0, otherwise reversedFrame + 6 is the id;
    * resolvePosition runs first so the world position is current.
    */
   protected final void drawFrame(int normalFrame, int reversedFrame)
   {
      if(this.slot >= 0)
      {
         this.resolvePosition();
         int x = this.getWorldX();
         int y = this.getWorldY();
         GameView gameView = GameCore.instance;
         int frame = this.getFrame();
         if(normalFrame == reversedFrame)
         {
            gameView.drawSprite(x, y, 0, this.slot, frame);
         }
         else
         {
            gameView.drawSprite(x, y, reversedFrame + 6, this.slot, frame);
         }
      }
   }

   @Override
   public boolean canInteract(Actor other)
   {
      return false;
   }

   @Override
   public void onBump(Actor other) {}

   @Override
   public void onLink(Actor partner) {}

   @Override
   public Actor getPartner()
   {
      return null;
   }

   @Override
   public void onDeactivate() {}

   @Override
   public Actor getTarget()
   {
      return null;
   }

   @Override
   public boolean isInteractive()
   {
      return true;
   }

   /**
    * Does nothing before a template exists; otherwise deactivates, which also removes the unit
    * from the grid, and respawns from the stored template.
    */
   @Override
   public void rebuild()
   {
      if(this.bounds != null)
      {
         this.deactivate();
         this.applySpawn(this.bounds);
      }
   }

   @Override
   public final void linkToPrevious(Actor prev)
   {
      this.linkPrev((EntityRef) prev, 8);
   }

   @Override
   protected MoveController[] createSubSprites()
   {
      return super.createSubSprites();
   }

   @Override
   public Actor getNextUnit()
   {
      return null;
   }

   @Override
   public Actor getPrevUnit()
   {
      return null;
   }

   @Override
   public void onUpdate()
   {
      this.onPrepare();
   }

   @Override
   public int getLevel()
   {
      return -1;
   }

   /**
    * Unlike rebuild, only the onDeactivate hook runs, not deactivate, so the slot and grid entry
    * stay.
    */
   @Override
   public void onRefresh()
   {
      if(this.canMove2())
      {
         this.onDeactivate();
         if(this.bounds != null)
         {
            this.applySpawn(this.bounds);
         }
      }
   }

   @Override
   public void update()
   {
      super.update();
   }

   @Override
   protected void updateDisplay()
   {
      super.updateDisplay();
      // Units with an action draw on every display update after the base update.
      if(this.action >= 0)
      {
         this.resolvePosition();
         int x = this.getWorldX();
         int y = this.getWorldY();
         ZombieWoodGameScreen player = LevelScene.player;
         Actor enemy = player.getEnemySprite();
         boolean hasGem = enemy != null ? enemy.hasGems() : false;
         // Drawn unless the enemy has gems and the mount state does not match this type
         boolean show = !hasGem || (this.entityType == 58 ? !player.isMounted() : player.isMounted());
         if(show)
         {
            int frame = this.getFrame();
            // Facing unlike the player's and not 3 gives draw id facing + 6, otherwise the action
            // is the id; facing 1 against player facing 0 gives 7.
            if(this.facing != player.facing && this.facing != 3)
            {
               GameCore.instance.drawSprite(x, y, this.facing + 6, this.slot, frame);
            }
            else
            {
               GameCore.instance.drawSprite(x, y, this.action, this.slot, frame);
            }
         }
         else
         {
            // While hidden, the unit's draw slot is released in the game view.
            GameCore.instance.releaseSlot(this.slot);
         }
      }
   }

   @Override
   public final void linkToNext(Actor next)
   {
      this.linkNext((EntityRef) next, 8);
   }

   @Override
   public boolean isLocked()
   {
      return false;
   }

   protected boolean canSwitch()
   {
      return false;
   }

   @Override
   public void applySyncFlag()
   {
      this.setSyncEnabled(this.active);
   }

   public void onFinish() {}

   @Override
   public void onStop() {}

   @Override
   public void onRestart() {}

   /**
    * Like addHitBoxes without the canAttackNow check; it registers two boxes, with the tag order
    * swapped.
    */
   public final void drawAttackBox()
   {
      Actor target = this.getTarget();
      if(target != null)
      {
         Actor actor = (Actor) this.host;
         this.onPrepare();
         int[] shape = target.getBottomShape();
         if(shape != null)
         {
            int[] box = GameEngine.mathHelper.getBuffer(0);
            box[0] = shape[0] - (ZombieUnit.expand >> 2);
            box[1] = shape[1] - (ZombieUnit.expand >> 2);
            box[2] = shape[2] + (ZombieUnit.expand >> 2);
            box[3] = shape[3] + (ZombieUnit.expand >> 2);
            actor.addBox(box, (byte) 0, (byte) (this.facing + 15));
            actor.addBox(box, (byte) 19, (byte) 18);
         }
      }
   }

   /**
    * Children hang off link index 8: the first child is the prev link, and each child's next link
    * leads to its sibling.
    */
   @Override
   public final Actor getFirstChild()
   {
      return (Actor) this.getLinkPrev(8);
   }

   @Override
   public final Actor getNextSibling()
   {
      return (Actor) this.getLinkNext(8);
   }

   @Override
   public final void updateActivation()
   {
      // Type 42 units activate every child once while they can move and deactivate the children
      // otherwise; childrenActive stops either pass from repeating. Other types activate only
      // themselves, once, while interactive and active.
      if(this.isSpecialTypeA())
      {
         if(this.canMove())
         {
            if(!this.childrenActive)
            {
               Actor child;
               for(child = this.getFirstChild(); child != null; child = child.getNextSibling())
               {
                  ((Actor) child).onActivate();
               }
               this.childrenActive = true;
            }
         }
         else
         {
            this.deactivateChildren();
         }
      }
      else if(!this.childrenActive && this.isInteractive() && this.active)
      {
         this.onActivate();
         this.childrenActive = true;
      }
   }

   @Override
   public final void deactivateChildren()
   {
      // Only children whose isActive4 is false get onDeactivate, but the flag is cleared either
      // way.
      if(this.childrenActive)
      {
         Actor child;
         for(child = this.getFirstChild(); child != null; child = child.getNextSibling())
         {
            Actor other = (Actor) child;
            if(!other.isActive4())
            {
               other.onDeactivate();
            }
         }
         this.childrenActive = false;
      }
   }

   @Override
   public final void removeFromGrid()
   {
      // The first call resets action to -1, so a second call does nothing.
      if(this.action >= 0)
      {
         GameCore.instance.removeActor(this);
         this.clearSlot();
         this.action = -1;
      }
   }

   @Override
   public final void clearSlot()
   {
      // slot and action end at -1 in every case; the game-view slot is released only when one was
      // held.
      if(this.slot >= 0)
      {
         GameCore.instance.releaseSlot(this.slot);
      }
      this.slot = -1;
      this.action = -1;
   }

   @Override
   public void onCleanup() {}

   public final boolean isSameFaction(Actor other)
   {
      // Facing 3 on either side matches anything: 1 against 3 is true, 1 against 2 is false.
      return this.facing == other.getFacing() || this.facing == 3 || other.getFacing() == 3;
   }

}
