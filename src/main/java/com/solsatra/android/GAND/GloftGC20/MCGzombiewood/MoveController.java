/*
 * Moves an Actor along a direction vector each frame, timed by the Board scene's timer field. The
 * moveTo2D, moveTo3D and moveToCell methods turn an offset into the vector tileX/tileY/tileZ, set
 * direction, store the starting rate in position and clear idle. After that, update subtracts
 * elapsed time from timeLeft, shifts the actor by position scaled by frame time, then raises
 * position by speed and clamps it to the setLimits range. walkTo and push build on these methods,
 * and stop halts movement by setting idle.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class MoveController extends Actor {
   int direction;
   int position;
   int speed;
   int timeLeft;
   boolean idle;
   Actor actor;
   private int tileX;
   private int tileY;
   private int tileZ;
   private int cellIndex;
   private int minPos;
   private int maxPos;
   private byte mode;
   private boolean timed;
   private Board timer;

   /**
    * Leaves every field at its Java default, so actor and timer are null and idle is false.
    */
   public MoveController() {
   }

   /**
    * The actor's scene is cast to Board, so an actor whose scene is not a Board throws
    * ClassCastException here. The default limits span the full int range, so clamping has no
    * effect until setLimits is called.
    */
   public MoveController(Actor actor) {
      this.direction = 0;
      this.speed = 0;
      this.timeLeft = Integer.MAX_VALUE;
      this.idle = true;
      this.maxPos = Integer.MAX_VALUE;
      this.minPos = Integer.MIN_VALUE;
      this.mode = -1;
      this.actor = actor;
      this.timer = (Board)this.actor.getScene();
   }

   /**
    * Reads the actor's current coordinates before writing them, so each call adds to the position
    * rather than replacing it.
    */
   private void updatePosition(int step) {
      int x = GameEngine.mathHelper.mulFixed(this.tileX, step);
      int y = GameEngine.mathHelper.mulFixed(this.tileY, step);
      int z = GameEngine.mathHelper.mulFixed(this.tileZ, step);
      x += this.actor.getX();
      y += this.actor.getY();
      z += this.actor.getZ();
      this.actor.setPosition(x, y, z);
   }

   public final void update() {
      if (!this.idle) {
         int elapsed = this.timer.timer;
         this.timeLeft -= elapsed;
         // Example: with timeLeft 30 and elapsed 40, timeLeft becomes -10 and the move stops
         // before any displacement this frame.
         if (this.timeLeft < 0) {
            this.stop();
         } else {
            // Mode -1, set by the constructor, matches neither case, so the actor does not move,
            // although position still changes below.
            switch(this.mode) {
            case 0: {
               int frameTime = this.timer.timer;
               int step = GameEngine.mathHelper.scaleByTime(this.position, frameTime);
               this.updatePosition(step);
               if (this.timed) {
                  // timed moves stop once the remaining distance is used up
                  this.cellIndex -= step;
                  // The check is strictly below zero, so a remaining distance of exactly zero
                  // allows one more frame of movement.
                  if (this.cellIndex < 0) {
                     this.stop();
                  }
               }
               break;
            }
            case 1: {
               int frameTime = this.timer.timer;
               this.updatePosition(GameEngine.mathHelper.scaleByTime(this.position, frameTime));
               break;
            }
            default:
               break;
            }
            // The rate is advanced after the move, so a speed change only affects displacement
            // from the next frame.
            int oldPosition = this.position;
            this.position = GameEngine.mathHelper.scaleByTime(this.speed, elapsed) + oldPosition;
            this.position = GameEngine.mathHelper.clampInt(this.position, this.minPos, this.maxPos);
         }
      }
   }

   public final int getAngle() {
      return GameEngine.mathHelper.angleToIndex8(this.direction);
   }

   /**
    * Mode, direction, vector and timeLeft are kept, so only a later move call clears idle and
    * resumes motion.
    */
   public final void stop() {
      this.idle = true;
      this.position = 0;
      this.speed = 0;
   }

   /**
    * Converts the absolute x/z target into an offset from the actor. Mode is then overwritten from
    * moveTo2D's 1 to 0, which makes update also spend cellIndex, the distance stored by moveTo2D.
    */
   public final void walkTo(int x, int z, int moveSpeed, boolean timed) {
      if (moveSpeed == 0) {
         this.stop();
      } else {
         this.moveTo2D(x - this.actor.getX(), z - this.actor.getZ(), moveSpeed);
         this.mode = 0;
         this.timed = timed;
      }
   }

   /**
    * Unlike moveTo2D and moveToCell, this does not call onMoveStarted, so moves made through push
    * do not notify the actor.
    */
   public final void moveTo3D(int x, int y, int z, int moveSpeed) {
      this.cellIndex = -1;
      this.cellIndex = GameEngine.mathHelper.cellIndexOf(x, y, z);
      if(!GameEngine.mathHelper.isBlocked(this.cellIndex)) {
         this.mode = 1;
         this.idle = false;
         this.position = moveSpeed;
         // baseWidth is shifted left by 10 and each product is shifted back right by 10, which
         // carries 10 extra bits through the divide and multiply.
         int factor = GameEngine.mathHelper.divFixed(GameEngine.baseWidth << 10, this.cellIndex);
         this.tileX = GameEngine.mathHelper.mulFixed(x, factor) >> 10;
         this.tileY = GameEngine.mathHelper.mulFixed(y, factor) >> 10;
         this.tileZ = GameEngine.mathHelper.mulFixed(z, factor) >> 10;
         this.direction = GameEngine.mathHelper.atan2(this.tileX, this.tileZ);
         this.timeLeft = Integer.MAX_VALUE;
      }

   }

   public final void moveTo2D(int x, int z, int moveSpeed) {
      this.cellIndex = -1;
      this.cellIndex = GameEngine.mathHelper.distance(x, z);
      if(!GameEngine.mathHelper.isBlocked(this.cellIndex)) {
         this.mode = 1;
         this.idle = false;
         this.position = moveSpeed;
         int factor = GameEngine.mathHelper.divFixed(GameEngine.baseWidth << 10, this.cellIndex);
         this.tileX = GameEngine.mathHelper.mulFixed(x, factor) >> 10;
         this.tileY = 0;
         this.tileZ = GameEngine.mathHelper.mulFixed(z, factor) >> 10;
         this.direction = GameEngine.mathHelper.atan2(this.tileX, this.tileZ);
         this.timeLeft = Integer.MAX_VALUE;
         this.actor.onMoveStarted();
      }

   }

   /**
    * Keeps the given angle as the heading instead of deriving one with atan2, and scales without
    * the 10-bit shift used by the other move methods.
    */
   public final void moveToCell(int angle, int moveSpeed) {
      this.cellIndex = -1;
      int cellX = GameEngine.mathHelper.cellXOf(angle);
      int cellY = GameEngine.mathHelper.cellYOf(angle);
      this.cellIndex = GameEngine.mathHelper.distance(cellX, cellY);
      if(!GameEngine.mathHelper.isBlocked(this.cellIndex)) {
         this.mode = 1;
         this.idle = false;
         this.position = moveSpeed;
         int factor = GameEngine.mathHelper.divFixed(GameEngine.baseWidth, this.cellIndex);
         this.tileX = GameEngine.mathHelper.mulFixed(cellX, factor);
         this.tileY = 0;
         this.tileZ = GameEngine.mathHelper.mulFixed(cellY, factor);
         this.direction = angle;
         this.timeLeft = Integer.MAX_VALUE;
         this.actor.onMoveStarted();
      }

   }

   /**
    * No ordering check is made between the two bounds.
    */
   public final void setLimits(int minPos, int maxPos) {
      this.minPos = minPos;
      this.maxPos = maxPos;
   }

   public final void push(int directionIndex, int moveSpeed) {
      // The actor stops only when both the requested speed and the current speed are zero.
      if(moveSpeed == 0 && this.speed == 0) {
         this.stop();
      } else {
         int stepZ;
         int stepX;
         // direction index 0..7 to a step vector on the x/z plane
         switch(directionIndex) {
         case 0:
            stepX = GameEngine.baseWidth;
            stepZ = 0;
            break;
         case 1:
            stepX = GameEngine.scaleRatio >> 1;
            stepZ = GameEngine.scaleRatio >> 1;
            break;
         case 2:
            stepZ = GameEngine.baseWidth;
            stepX = 0;
            break;
         case 3:
            // Unary minus binds before the shift, so this is (-scaleRatio) >> 1, which rounds
            // down: a scaleRatio of 5 gives -3 here but 2 for the positive diagonals.
            stepX = -GameEngine.scaleRatio >> 1;
            stepZ = GameEngine.scaleRatio >> 1;
            break;
         case 4:
            stepX = -GameEngine.baseWidth;
            stepZ = 0;
            break;
         case 5:
            stepX = -GameEngine.scaleRatio >> 1;
            stepZ = -GameEngine.scaleRatio >> 1;
            break;
         case 6:
            stepZ = -GameEngine.baseWidth;
            stepX = 0;
            break;
         case 7:
            stepX = GameEngine.scaleRatio >> 1;
            stepZ = -GameEngine.scaleRatio >> 1;
            break;
         // After stop, execution still reaches moveTo3D with a zero vector.
         default:
            this.stop();
            stepZ = 0;
            stepX = 0;
            break;
         }

         this.moveTo3D(stepX, 0, stepZ, moveSpeed);
         // Replaces the atan2 heading from moveTo3D with the exact angle for the index.
         this.direction = GameEngine.mathHelper.indexToAngle(directionIndex);
      }
   }

   /**
    * This method and the overloads below have empty bodies, so calling them has no effect.
    */
   public void moveInDirection(int a, int b) {
   }

   public void knockBack(int a, int b) {
   }

   public void setVelocity(int a, int b, int c, int d) {
   }

   public void moveInDirection(short a, int b) {
   }

   public void pushAway(int a, int b, int c) {
   }

   public void launch(int a, int b) {
   }

   public void setSpeedRange(int a, int b) {
   }

   int acceleration;
}
