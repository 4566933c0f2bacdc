/*
 * Runs a step-driven event script. Each script is a set of byte lines taken from Game.scripts, and
 * every line holds step-stamped blocks of opcodes. start reads where each line begins, and reset
 * sets the step to 0. After that, update takes one step each time 62 units of time have built up,
 * or on every call while skipping, and on each step it reads the first unconsumed block of every
 * line. Moves and some value changes are spread over the steps leading up to their block's step,
 * while most commands fire only on that exact step. The runner stops itself once every line is
 * exhausted; stop then either tears the run down or reloads the script if looping was requested,
 * and several opcodes replace Game.activeScript with a fresh runner or hand control to the prompt
 * checks at the top of update.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

/**
 * Each place here that starts a runner calls reset right after start, because start alone leaves
 * step at -1 and update ignores the runner until reset sets it to 0.
 */
public final class ScriptRunner {
   /**
    * When true, update takes a step on every call regardless of tick, and some spawn, text,
    * teleport and sound commands are not run; in this class it is set only by the skip key or by
    * carrying it into a chained script, and cleared by stop and reset.
    */
   public boolean skipping;
   /**
    * Step counter: -1 after start, 0 after reset, -2 after stop. update compares block steps
    * against the value it held before its own increment.
    */
   private short step;
   /**
    * Time accumulated from deltaTime; a step is taken once it has reached 62, and 62 is then
    * subtracted so leftover time carries into the next step.
    */
   private int tick;
   /**
    * Index into Game.scripts of the loaded script, -1 until start; it is kept after stop so a
    * looping restart can reload the same script.
    */
   private int scriptId = -1;
   /**
    * Per script line, the byte position of the next block to read; a line is exhausted once its
    * offset reaches the last two bytes, which hold the line's start offset.
    */
   private int[] offsets;
   /**
    * Set by one-argument command 1 so that stop reloads the script. start clears it, so a looping
    * script has to issue the command again on every run.
    */
   private boolean looping;
   /**
    * When set, lines of type 2 and 3 and opcodes 34-36 use this actor instead of looking one up by
    * id.
    */
   private Actor owner = null;
   /**
    * Set while a camera line (type 1) has blocks to process; on stop it restores music and
    * reapplies the item slots.
    */
   private boolean cutscene = false;
   /**
    * Set by one-argument command 12 and cleared by stop; while it is set, holding key mask 65536
    * turns skipping on.
    */
   public boolean pending = false;
   /**
    * Set by one-argument command 17; while it is true and skipping is false, update does nothing.
    * This class never clears it.
    */
   public boolean waiting;
   /**
    * Toggled by one-argument command 10 and cleared by start; nothing else in this class depends
    * on it.
    */
   public boolean flag;
   /**
    * Script index to switch this runner to at the end of the current step, set by three-argument
    * command 2 when the target actor's runner is this one; -1 means no switch, and update resets
    * it on every running call.
    */
   private int jump = -1;
   /**
    * Key mask polled by opcode 110, built by opcode 109 from keyIndex.
    */
   private int mask = 0;
   /**
    * Key prompted by opcode 109. -1 means no prompt and 10 means a different key was pressed;
    * while it is 0 or more, opcode 110 runs on every step before its own.
    */
   private int keyIndex = -1;
   /**
    * True once the prompted key was pressed before opcode 110's step; that step then starts the
    * pressed script instead of the missed one.
    */
   private boolean keyWait = false;
   /**
    * Selection in the two-option prompt: 0 picks optionA and 1 picks optionB. It starts at 1 and
    * is not reset between prompts.
    */
   private int toggle = 1;
   /**
    * Set by opcode 112; while true, update only polls the two-option prompt and takes no steps.
    */
   boolean pendingCall = false;
   /**
    * Script ids offered by opcode 112; they are mapped to indices with indexOfId before a script
    * is started.
    */
   private int optionA = -1;
   private int optionB = -1;

   /**
    * Linear search of Game.spriteFlags for a script id, returning the first matching index or -1.
    * Script ids stored in commands pass through here before they are used to index Game.scripts.
    */
   public static int indexOfId(int targetId) {
      for(int i = 0; i < Game.spriteFlags.length; ++i) {
         if(Game.spriteFlags[i] == targetId) {
            return i;
         }
      }

      return -1;
   }

   /**
    * One actor operation shared by opcode 26, which passes an unsigned 16-bit value, and opcode
    * 100, which passes a signed one; operation numbers outside 0-8 do nothing.
    */
   private static void applyOp(Actor actor, int operation, int value) {
      switch(operation) {
      case 0:
         // A negative value leaves the layer unchanged. Through opcode 100 the bytes FF FF read as
         // -1 and skip the change, while through opcode 26 they read as 65535 and are stored.
         if(value >= 0) {
            actor.layer = value;
         }
         break;
      case 1:
         // Values 0, 1 and 3 flip flags 2048, 16 and 64. Value 2 calls faceLeft when flag 32 is
         // set and faceRight otherwise, value 4 faces left and adds flags 12, and value 5 calls
         // advanceMode.
         switch(value) {
         case 0:
            if(actor.hasFlag(2048)) {
               actor.clearFlag(2048);
            } else {
               actor.addFlags(2048);
            }
            break;
         case 1:
            if(actor.hasFlag(16)) {
               actor.clearFlag(16);
            } else {
               actor.addFlags(16);
            }
            break;
         case 2:
            if(actor.hasFlag(32)) {
               actor.faceLeft();
            } else {
               actor.faceRight();
            }
            break;
         case 3:
            if(actor.hasFlag(64)) {
               actor.clearFlag(64);
            } else {
               actor.addFlags(64);
            }
            break;
         case 4:
            actor.faceLeft();
            actor.addFlags(12);
            break;
         case 5:
            actor.advanceMode();
         }
      
         // Runs after every value of operation 1, including values outside 0-5.
         Game.buildFormation(actor);
         break;
      case 2:
         // Operation 2 resets the actor's state and then has Game refresh it.
         actor.resetState();
         Game.refreshActor(actor);
         break;
      case 3:
         // Operations 3 and 4 flip bits 512 and 1024 of flags directly; -513 and -1025 are the
         // complements of those bits.
         if((actor.flags & 512) == 0) {
            actor.flags |= 512;
         } else {
            actor.flags &= -513;
         }
         break;
      case 4:
         if((actor.flags & 1024) == 0) {
            actor.flags |= 1024;
         } else {
            actor.flags &= -1025;
         }
         break;
      case 5:
         // Any positive value turns active2 on; zero or a negative value turns it off.
         actor.active2 = value > 0;
         break;
      case 6:
         actor.clearFlag(512);
         break;
      case 7:
         actor.addFlags(512);
         break;
      case 8:
         // The value from getOwnerY is read before either call, then -1 and that value are played
         // in turn, both with 1 as the second argument.
         int what = actor.getOwnerY();
         actor.playAnimation(-1, 1);
         actor.playAnimation(what, 1);
      }

   }

   /**
    * Loads script scriptId for owner (null for global scripts) without running it, because step is
    * left at -1 until reset. scriptId has to be a valid index into Game.scripts.
    */
   void start(int scriptId, Actor owner) {
      this.owner = owner;
      // Starting tick at 62 makes the first update after reset take step 0 at once.
      this.tick = 62;
      this.step = -1;
      // These are cleared even when stop reloads the same script, so each run has to set them
      // again.
      this.cutscene = false;
      this.looping = false;
      this.flag = false;
      byte[][] script = Game.scripts[scriptId];
      // A fresh offsets array per start means a reload reads every block again from the beginning.
      this.offsets = new int[script.length];

      for(int i = 0; i < script.length; ++i) {
         byte[] command = script[i];
         // Each line ends with its little-endian start offset
         this.offsets[i] = (command[command.length - 2] & 255) + ((command[command.length - 1] & 255) << 8);
      }

      this.scriptId = scriptId;
   }

   /**
    * Called with the elapsed time. It either polls the two-option prompt when pendingCall is set,
    * does nothing while waiting (unless skipping), or runs steps. Some opcodes return from it
    * partway through a step after replacing the active script.
    */
   public final void update(int deltaTime) {
      // While the prompt is open, no step is taken and tick does not grow.
      if(this.pendingCall) {
         // Mask 12368 flips the choice between the two options on each call where it is reported
         // held.
         if(Game.isKeyHeld(12368)) {
            this.toggle = this.toggle == 1?0:1;
         }

         int scriptId = -1;
         // Mask 49184 confirms: sound 25 plays, the prompt closes and the selected id is taken.
         if(Game.isKeyHeld(49184)) {
            Game.playSound(25);
            if(this.toggle == 0) {
               scriptId = this.optionA;
               this.pendingCall = false;
            } else {
               scriptId = this.optionB;
               this.pendingCall = false;
            }
         }

         // The char literal is 60000, the same upper bound opcode 110 uses. An id of 0 or of 60000
         // and above starts nothing, but a confirmation still closes the prompt.
         if(scriptId > 0 && scriptId < '\uea60') {
            // The previous active runner, which may be this one, is stopped before it is replaced.
            if(Game.activeScript != null) {
               Game.activeScript.stop();
               Game.activeScript = null;
            }

            Game.activeScript = new ScriptRunner();
            int scriptId1 = indexOfId(scriptId);
            Game.activeScript.start(scriptId1, (Actor)null);
            Game.activeScript.reset();
            // Actor.cooldown is zeroed whenever a prompt starts a new script, here and in opcode
            // 110.
            Actor.cooldown = 0;
         }
      } else if(!this.waiting || this.skipping) {
         // Cleared on each call so that only a jump requested during this step is acted on at its
         // end.
         this.jump = -1;
         // Holds the actor found by opcodes 34-36 until the rest of that same instruction consumes
         // it.
         Actor actorLink = null;
         // The skip key is checked only after command 12 has set pending.
         if(this.pending && Game.isKeyHeld(65536)) {
            Game.playSound(24);
            this.skipping = true;
            Game.clearPending();
         }

         // Nothing runs before reset (step -1) or after stop (step -2).
         if(this.scriptId >= 0 && this.step >= 0) {
            boolean done = true;
            byte[][] script = Game.scripts[this.scriptId];
            // prevStep is the step being executed; step already points at the next one while
            // blocks are compared.
            short prevStep = this.step;
            // Without skipping, time is banked until 62 units have built up, and the call that
            // reaches 62 runs the step.
            if(!this.skipping && this.tick < 62) {
               this.tick += deltaTime;
            } else {
               // Example: tick 70 and deltaTime 16 leave 70 - 62 + 16 = 24 toward the next step.
               // While skipping, the tick test is bypassed, so a step runs on every call.
               this.tick -= 62;
               this.tick += deltaTime;
               ++this.step;

               // Lines are handled independently, and each one has only the block at its current
               // offset examined on a step.
               for(int n = 0; n < script.length; ++n) {
                  Actor linked = null;
                  byte[] cmds = script[n];
                  // An offset at or past the two trailing bytes means the line has no blocks left.
                  if(this.offsets[n] < cmds.length - 2) {
                     // Byte 0 of a line gives its type: 1 drives the camera, 2 and 3 find an
                     // actor, and any other type leaves linked null.
                     int save = cmds[0];
                     switch(save) {
                     case 1:
                        // Music 2 is set and the cutscene flags raised on every step where a
                        // camera line still has a block.
                        Game.setMusic(2);
                        this.cutscene = true;
                        Game.inCutscene = true;
                        break;
                     case 2:
                        // Type 2 lines name their actor by a 16-bit id in bytes 2-3. Ids of 10000
                        // and above are tried with findById and then findByAttr3; smaller ids go
                        // to findByLinkId.
                        int linkId = (cmds[2] & 255) + ((cmds[3] & 255) << 8);
                        if(this.owner != null) {
                           linked = this.owner;
                        } else if(linkId >= 10000) {
                           linked = Actor.findById(linkId);
                           if(linked == null) {
                              linked = Game.findByAttr3(linkId);
                           }
                        } else {
                           linked = Game.findByLinkId(linkId);
                        }

                        // On the first step, the actor's two lowest flag bits are cleared (-4 is
                        // ~3).
                        if(prevStep == 0 && linked != null) {
                           linked.flags &= -4;
                        }
                        break;
                     case 3:
                        int scriptLinkId = (cmds[2] & 255) + ((cmds[3] & 255) << 8);
                        scriptLinkId <<= 16;
                        int linkId2 = (this.scriptId << 8) + n;
                        linkId2 += scriptLinkId;
                        if(this.owner != null) {
                           linked = this.owner;
                        } else {
                           linked = Game.findByLinkId(linkId2);
                        }
                     }

                     // endX, endY and endStep collect a move target from this block; an endStep of
                     // -1 means the block has no move.
                     int i = this.offsets[n];
                     int endX = 0;
                     int endY = 0;
                     short endStep = -1;
                     // A line block starts with its step and the number of instructions in it
                     short startStep = (short)((cmds[i] & 255) + ((cmds[i + 1] & 255) << 8));
                     // Instruction bytes follow the two step bytes and the count byte.
                     int pos = i + 3;
                     byte instructionCount = cmds[i + 2];

                     // Each case moves pos past its own arguments so that the next opcode lines
                     // up.
                     for(int instruction = 0; instruction < instructionCount; ++instruction) {
                        int argPos = pos + 1;
                        byte opcode = cmds[pos];
                        // Leaving this block with break argsDone skips the arguments by
                        // Game.argumentSize, so that table has to match the layout of every opcode
                        // that reaches it.
                        argsDone: {
                           if(opcode < 100) {
                              switch(opcode) {
                              case 11:
                              case 12:
                              case 21:
                              case 31:
                              case 41: {
                                 // Move opcodes read a signed 16-bit x and y.
                                 int x = (short)((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 int yPos = argPos + 2;
                                 int y = (short)((cmds[yPos] & 255) + ((cmds[yPos + 1] & 255) << 8));
                                 pos = yPos + 2;
                                 // The target is kept only while its step has not passed; the move
                                 // itself is applied after the whole block has been read.
                                 if(prevStep <= startStep) {
                                    // Opcode 12 subtracts 120 and 160 from its point, so 200,300
                                    // becomes 80,140.
                                    if(opcode == 12) {
                                       x -= 120;
                                       y -= 160;
                                    }

                                    // Opcodes 11 and 12 clamp to Game.bounds 7-8 for x and 9-10
                                    // for y; 21, 31 and 41 are not clamped.
                                    if(opcode == 11 || opcode == 12) {
                                       x = Game.clamp(x, Game.bounds[7], Game.bounds[8]);
                                       y = Game.clamp(y, Game.bounds[9], Game.bounds[10]);
                                    }

                                    // A later move in the same block overrides an earlier one.
                                    endX = x;
                                    endY = y;
                                    endStep = startStep;
                                 }
                                 // continue skips the shared pos update at the end of the loop,
                                 // because pos is already set.
                                 continue;
                              }
                              case 22:
                              case 32:
                              case 42:
                                 // Animation opcodes fire on their step, or late if the block is
                                 // reached after its step.
                                 if(startStep <= prevStep) {
                                    short sequence = MathUtil.readShort(cmds, argPos);
                                    if(linked != null) {
                                       linked.playAnimation(sequence, -1);
                                       // Kind 40 actors also get snapTo2, and any animator has
                                       // charOffset set to 62.
                                       if(linked.kind == 40) {
                                          linked.snapTo2();
                                       }

                                       if(linked.animator != null) {
                                          linked.animator.charOffset = 62;
                                       }
                                    }
                                 }

                                 argPos += 2;
                                 pos = argPos;
                                 continue;
                              case 23:
                              case 43:
                                 if(startStep <= prevStep) {
                                    // Four little-endian bytes make the 32-bit mask; for example,
                                    // bytes 1, 0, 0, 128 give 0x80000001.
                                    int bits = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8)
                                          + ((cmds[argPos + 2] & 255) << 16)
                                          + ((cmds[argPos + 3] & 255) << 24);
                                    if(linked != null) {
                                       // Bits are ORed into flags, and then the actor is reset.
                                       linked.flags = bits | linked.flags;
                                       linked.reset();
                                    }
                                 }

                                 argPos += 4;
                                 pos = argPos;
                                 continue;
                              case 24:
                              case 44:
                                 if(startStep <= prevStep) {
                                    int bits = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8)
                                          + ((cmds[argPos + 2] & 255) << 16)
                                          + ((cmds[argPos + 3] & 255) << 24);
                                    if(linked != null) {
                                       // Bits set in the mask are cleared from flags; the others
                                       // are kept.
                                       linked.flags = ~bits & linked.flags;
                                    }
                                 }

                                 argPos += 4;
                                 pos = argPos;
                                 continue;
                              case 26:
                                 // Opcode 26 runs only on its exact step; on other steps its
                                 // arguments are skipped through Game.argumentSize.
                                 if(startStep == prevStep) {
                                    int operation = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                    argPos += 2;
                                    int value = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                    pos = argPos + 2;
                                    if(linked != null) {
                                       applyOp(linked, operation, value);
                                    }
                                    continue;
                                 }
                                 break argsDone;
                              case 34:
                              case 35:
                              // Opcodes 34-36 begin with an actor id; the owner, if any, takes its
                              // place.
                              case 36: {
                                 int actorId = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 argPos += 2;
                                 if(this.owner != null) {
                                    actorLink = this.owner;
                                    break;
                                 }

                                 actorLink = Game.findByLinkId(actorId);
                                 break;
                              }
                              // Opcodes 37-39 are the same commands without the leading actor id.
                              case 37:
                              case 38:
                              case 39:
                                 break;
                              // Other opcodes below 100 are skipped by their argument size.
                              default:
                                 break argsDone;
                              }

                              // Opcodes 34-39 carry one to three 16-bit arguments
                              int argCount = (opcode - 34) % 3 + 1;
                              // 34 and 37 read only command, 35 and 38 add inst, and 36 and 39 add
                              // arg1; each is an unsigned 16-bit value, and missing ones stay -1.
                              int arg1 = -1;
                              int command;
                              if(argCount > 0) {
                                 command = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 argPos += 2;
                              } else {
                                 command = -1;
                              }

                              int inst;
                              if(argCount >= 2) {
                                 inst = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 argPos += 2;
                              } else {
                                 inst = -1;
                              }

                              if(argCount >= 3) {
                                 arg1 = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 argPos += 2;
                              }

                              // When opcodes 34-36 found an actor, the command is consumed without
                              // running and actorLink is cleared. The command runs like 37-39 only
                              // when no actor was found.
                              if(actorLink != null) {
                                 pos = argPos;
                                 actorLink = null;
                                 continue;
                              }

                              // Three-argument command 8 moves a value of actor inst toward arg1
                              // over the steps left until startStep, adding (arg1 - current) /
                              // remaining each step. Going from 0 to 100 with startStep 4,
                              // starting at step 0, gives 20, 40, 60, 80 and 100. linked is
                              // replaced for the rest of the block, so later instructions and the
                              // block's move use that actor.
                              if(prevStep <= startStep && argCount == 3 && command == 8) {
                                 linked = Game.findByLinkId(inst);
                                 int remaining = startStep - prevStep + 1;
                                 // The field moved depends on kind: vars[33] for kind 0, vars[1]
                                 // for kind 8 and vars[4] for kind 4; other kinds are left alone.
                                 if(linked != null && linked.kind == 0) {
                                    int[] vars = linked.vars;
                                    vars[33] = (arg1 - linked.vars[33]) / remaining + vars[33];
                                    pos = argPos;
                                    continue;
                                 }

                                 if(linked != null && linked.kind == 8) {
                                    int[] vars = linked.vars;
                                    vars[1] = (arg1 - linked.vars[1]) / remaining + vars[1];
                                    pos = argPos;
                                    continue;
                                 }

                                 if(linked != null && linked.kind == 4) {
                                    int[] vars = linked.vars;
                                    vars[4] = (arg1 - linked.vars[4]) / remaining + vars[4];
                                 }

                                 pos = argPos;
                                 continue;
                              }

                              // Command 27 fades Game.ambientLevel toward inst with the same
                              // per-step division.
                              if(prevStep <= startStep && argCount == 3 && command == 27) {
                                 int level = Game.ambientLevel;
                                 Game.ambientLevel = (inst - Game.ambientLevel) / (startStep - prevStep + 1) + level;
                                 pos = argPos;
                                 continue;
                              }

                              // All other commands fire only on their exact step, so a block
                              // reached late drops them.
                              if(startStep == prevStep) {
                                 if(argCount == 1) {
                                    switch(command) {
                                    case 1:
                                       this.looping = true;
                                       break;
                                    case 2:
                                       Game.lockControls();
                                       // Player velocity is zeroed only when this runner is the
                                       // active one.
                                       if(Game.activeScript != null && Game.activeScript == this) {
                                          Game.player.velocityX = 0;
                                          Game.player.velocityY = 0;
                                       }
                                       break;
                                    case 3:
                                       Game.unlockControls();
                                       break;
                                    case 4:
                                       // Player states 24 and 74 are left alone. Otherwise the
                                       // player drops its target, stops, music 1 plays, the camera
                                       // moves by -4,-2 in state 126, and the player goes idle.
                                       if(Game.player.state != 24 && Game.player.state != 74) {
                                          Game.player.target = null;
                                          Game.player.stopMoving();
                                          Game.setMusic(1);
                                          if(Game.player.state == 126) {
                                             Game.moveCamera(-4, -2, false);
                                          }

                                          Game.player.setIdle(true);
                                       }
                                       break;
                                    case 5:
                                       Game.showHud();
                                       break;
                                    case 6:
                                       Game.hideHud();
                                       break;
                                    case 7:
                                       Game.player.hidden = !Game.player.hidden;
                                       break;
                                    case 8:
                                       Game.beginFade();
                                       // fadeStarted is raised right after beginFade.
                                       Game.fadeStarted = true;
                                       break;
                                    case 9:
                                       Game.endFade();
                                       break;
                                    case 10:
                                       this.flag = !this.flag;
                                       break;
                                    case 12:
                                       // Enables the skip key check at the top of update.
                                       this.pending = true;
                                       break;
                                    case 13: {
                                       Actor player = Game.player;
                                       // Drops one of the player's type 7-9 items next to the
                                       // player. Counts are summed, consumeItems takes the total,
                                       // a queue gets one kind per item counted after that (7 as
                                       // 0, 8 as 3, 9 as 1), and only the first queued kind is
                                       // removed with addItem(type, -1) and spawned.
                                       if(Game.hasDrops()) {
                                          int total = 0;
                                          for(int type = 7; type <= 9; ++type) {
                                             total = Game.itemCount(type) + total;
                                          }

                                          if(total != 0) {
                                             Game.consumeItems(total);
                                             for(int type = 7; type <= 9; ++type) {
                                                int count = Game.itemCount(type);
                                                int dropKind = 0;
                                                switch(type) {
                                                case 7:
                                                   dropKind = 0;
                                                   break;
                                                case 8:
                                                   dropKind = 3;
                                                   break;
                                                case 9:
                                                   dropKind = 1;
                                                   break;
                                                default:
                                                   break;
                                                }

                                                for(int j = 0; j < count; ++j) {
                                                   Game.enqueue(new Integer(dropKind));
                                                }
                                             }

                                             int dropType;
                                             if(Game.queueSize() > 0) {
                                                // The queue holds Integer objects; the dequeued kind
                                                // maps back to the item type whose count drops by
                                                // one.
                                                dropType = (Integer)Game.dequeue();
                                                switch(dropType) {
                                                case 0:
                                                   Game.addItem(7, -1);
                                                   break;
                                                case 1:
                                                   Game.addItem(9, -1);
                                                   break;
                                                case 3:
                                                   Game.addItem(8, -1);
                                                   break;
                                                default:
                                                   break;
                                                }
                                             } else {
                                                dropType = -1;
                                             }

                                             if(dropType != -1) {
                                                // Drop the item on a random tile next to the player
                                                int direction = Game.random(0, 7);
                                                // Tiles are 20 units wide, so a player at 45 stands
                                                // on tile 2.
                                                int tileX = MathUtil.fixedToInt(player.cellX) / 20;
                                                int tileY = MathUtil.fixedToInt(player.cellY) / 20;
                                                // Direction 0 is tileY - 1, 2 is tileX + 1, 4 is
                                                // tileY + 1 and 6 is tileX - 1; the odd values are
                                                // the diagonals between them.
                                                switch(direction) {
                                                case 0:
                                                   --tileY;
                                                   break;
                                                case 1:
                                                   ++tileX;
                                                   --tileY;
                                                   break;
                                                case 2:
                                                   ++tileX;
                                                   break;
                                                case 3:
                                                   ++tileX;
                                                   ++tileY;
                                                   break;
                                                case 4:
                                                   ++tileY;
                                                   break;
                                                case 5:
                                                   --tileX;
                                                   ++tileY;
                                                   break;
                                                case 6:
                                                   --tileX;
                                                   break;
                                                case 7:
                                                   --tileX;
                                                   --tileY;
                                                   break;
                                                default:
                                                   break;
                                                }

                                                // The drop sits at the centre of the tile, so tile 3
                                                // gives 3 * 20 + 10 = 70.
                                                int dropX = MathUtil.toFixed(tileX * 20 + 10);
                                                int dropY = MathUtil.toFixed(tileY * 20 + 10);
                                                short[] params = new short[15];
                                                params[0] = 12;
                                                params[1] = -1;
                                                params[2] = (short)MathUtil.fixedToInt(dropX);
                                                params[3] = (short)MathUtil.fixedToInt(dropY);
                                                params[4] = 0;
                                                params[5] = 0;
                                                params[6] = 20;
                                                params[7] = 0;
                                                params[8] = 1000;
                                                params[9] = (short)Game.random(0, 7);
                                                params[10] = (short)dropType;
                                                // Only type 1 gets 32 and 48; every other type gets
                                                // 64 and 32.
                                                if(dropType != 0 && dropType == 1) {
                                                   params[11] = 32;
                                                   params[12] = 48;
                                                } else {
                                                   params[11] = 64;
                                                   params[12] = 32;
                                                }

                                                params[13] = -1;
                                                params[14] = 1;
                                                Actor drop = Actor.createObject(12, params);
                                                drop.initialize();
                                                // The drop copies the player's flag 512 and layer.
                                                if(player.hasFlag(512)) {
                                                   drop.addFlags(512);
                                                }

                                                drop.layer = player.layer;
                                             }
                                          }
                                       }
                                       break;
                                    }
                                    case 14:
                                       if(Game.player != null && Game.player.target != null) {
                                          Game.player.target = null;
                                       }
                                       break;
                                    case 17:
                                       // Freezes the runner; see waiting.
                                       this.waiting = true;
                                       break;
                                    case 20:
                                       // Sets the same vars[33] slot that command 8 interpolates
                                       // for kind 0 actors, here to 100.
                                       Game.player.vars[33] = 100;
                                       break;
                                    case 21:
                                       Game.player.refill();
                                       break;
                                    case 24:
                                       Game.showMap();
                                       break;
                                    case 25:
                                       Game.inCutscene = false;
                                       break;
                                    case 30:
                                       Game.player.setIdle(false);
                                       break;
                                    case 31:
                                       Game.exitRequested = true;
                                       break;
                                    case 33:
                                       Game.player.pickUp(1);
                                       break;
                                    case 35:
                                       Game.player.pickUp(9);
                                       break;
                                    case 36:
                                       Game.closeMenus();
                                       Game.checkpoint();
                                       break;
                                    default:
                                       break;
                                    }
                                 } else if(argCount == 2) {
                                    // Two-argument command 1 maps inst 0-5 to music 0, 1, 3, 5, 10
                                    // and 2; other values change nothing.
                                    switch(command) {
                                    case 1:
                                       if(inst == 0) {
                                          Game.setMusic(0);
                                          break;
                                       }

                                       if(inst == 1) {
                                          Game.setMusic(1);
                                          break;
                                       }

                                       if(inst == 2) {
                                          Game.setMusic(3);
                                          break;
                                       }

                                       if(inst == 3) {
                                          Game.setMusic(5);
                                          break;
                                       }

                                       if(inst == 4) {
                                          Game.setMusic(10);
                                          break;
                                       }

                                       if(inst == 5) {
                                          Game.setMusic(2);
                                       }
                                       break;
                                    case 4:
                                       Game.player.giveItem(null, inst, 0);
                                       break;
                                    case 5:
                                       Game.setChapter(inst);
                                       break;
                                    case 6:
                                       if(Game.selectedActor != null) {
                                          // Empties slot inst for the selected actor and in
                                          // Game.itemSlots, and clears bit inst of vars[1]; inst 3
                                          // clears the value 8. Nothing happens without a selected
                                          // actor.
                                          Game.selectedActor.slots[inst] = 0;
                                          Game.itemSlots[inst] = 0;
                                          Game.selectedActor.vars[1] &= ~(1 << inst);
                                       }
                                       break;
                                    case 7:
                                       Actor.phase = inst;
                                       break;
                                    case 9:
                                       Game.loadArea(inst);
                                       break;
                                    case 12: {
                                       Actor target = Game.findByLinkId(inst);
                                       // Only actors of kind 6 are activated, with 2.
                                       if(target != null && target.kind == 6) {
                                          target.activate(2);
                                       }
                                       break;
                                    }
                                    case 14:
                                       Game.player.selectItem(inst);
                                       break;
                                    case 15:
                                       Game.alarm = inst == 1;
                                       break;
                                    case 16:
                                       Game.bossMode = true;
                                       break;
                                    case 19:
                                       // inst 1 enables the radar; any other value disables it.
                                       if(inst == 1) {
                                          Game.enableRadar();
                                          break;
                                       }

                                       Game.disableRadar();
                                       break;
                                    case 21: {
                                       Actor target = Game.findEnemy(inst);
                                       // Kind 1 enemies take action 37 when they have a variant,
                                       // and action 5 otherwise.
                                       if(target != null && target.kind == 1) {
                                          if(target.hasVariant()) {
                                             target.setAction(37);
                                             break;
                                          }

                                          target.setAction(5);
                                       }
                                       break;
                                    }
                                    case 25:
                                       Game.setObjective(inst);
                                       break;
                                    case 26:
                                       Game.setHint(inst);
                                       break;
                                    case 27:
                                       Game.giveWeapon(inst);
                                       break;
                                    case 28:
                                       Game.giveAmmo(inst);
                                       break;
                                    case 29:
                                       // Only a boss with a positive vars[0] is changed: inst 1
                                       // gives behavior 2, and other values give 5.
                                       if(Game.boss != null && Game.boss.vars[0] > 0) {
                                          if(inst == 1) {
                                             Game.boss.setBehavior(2);
                                             break;
                                          }

                                          Game.boss.setBehavior(5);
                                       }
                                       break;
                                    case 30:
                                       Game.player.setControllable(inst == 1);
                                       break;
                                    case 31:
                                       Game.setCheckpoint(inst);
                                       break;
                                    case 33:
                                       Game.showTutorial(inst);
                                       break;
                                    case 34:
                                       // Skipped while Game.replaying is set.
                                       if(!Game.replaying) {
                                          Actor target = Game.findByLinkId(inst);
                                          if(target != null) {
                                             target.faceLeft();
                                          }
                                       }
                                       break;
                                    case 35:
                                       Game.playVoice(inst);
                                       break;
                                    case 36:
                                       // Darkness is on for any inst other than 0.
                                       if(inst == 0) {
                                          Game.darkness = false;
                                          break;
                                       }

                                       Game.darkness = true;
                                       break;
                                    case 37:
                                       Game.noSave = inst != 0;
                                       break;
                                    default:
                                       break;
                                    }
                                 } else if(argCount == 3) {
                                    switch(command) {
                                    case 0:
                                       if(!this.skipping) {
                                          // Spawn coordinates are shifted left by 8 into the
                                          // fixed-point form used by cellX and cellY. Command 0
                                          // passes 0, true, true and command 1 passes -1, false,
                                          // false; neither runs while skipping.
                                          Actor.spawn(inst << 8, arg1 << 8, 0, true, true, (short[])null);
                                       }
                                       break;
                                    case 1:
                                       if(!this.skipping) {
                                          Actor.spawn(inst << 8, arg1 << 8, -1, false, false, (short[])null);
                                       }
                                       break;
                                    case 2: {
                                       // An inst of 0 or below replaces the global active script
                                       // with script arg1; a positive inst targets that actor's
                                       // own runner.
                                       if(inst <= 0) {
                                          // skipping is read before the active runner is stopped,
                                          // because that runner may be this one and stop clears
                                          // skipping; the new script inherits the value, so a skip
                                          // carries through.
                                          boolean addToRunning = this.skipping;
                                          boolean forceSound = false;
                                          // Game state 2 also sets music 2 once the new script is
                                          // started.
                                          if(Game.gameState == 2) {
                                             forceSound = true;
                                          }

                                          if(Game.activeScript != null) {
                                             Game.activeScript.stop();
                                             Game.activeScript = null;
                                          }

                                          // An arg1 of 0 only stops the active script.
                                          if(arg1 > 0) {
                                             Game.activeScript = new ScriptRunner();
                                             int index = indexOfId(arg1);
                                             Game.activeScript.start(index, (Actor)null);
                                             Game.activeScript.reset();
                                             Game.activeScript.skipping = addToRunning;
                                             Actor.resetCounter2();
                                             if(forceSound) {
                                                Game.setMusic(2);
                                             }
                                          }
                                          break;
                                       }

                                       Actor target = Game.findByLinkId(inst);
                                       if(target != null) {
                                          // A different runner on the target is stopped; this
                                          // runner is not stopped here while it is still
                                          // executing.
                                          if(target.script != null) {
                                             if(target.script != this) {
                                                target.script.stop();
                                             }
                                          } else {
                                             target.script = new ScriptRunner();
                                          }

                                          if(arg1 > 0) {
                                             int index = indexOfId(arg1);
                                             // When the target's runner is this one, the index is
                                             // stored in jump and applied after all lines have
                                             // been processed.
                                             if(target.script == this) {
                                                this.jump = index;
                                                break;
                                             }

                                             target.script.start(index, (Actor)null);
                                             target.script.reset();
                                             break;
                                          }

                                          // An arg1 of 0 or below detaches the runner from the
                                          // target.
                                          target.script = null;
                                       }
                                       break;
                                    }
                                    case 3:
                                       Game.restartLevel();
                                       break;
                                    case 4:
                                       // Sets Actor.attackDir and Actor.attackRange from inst and
                                       // arg1.
                                       Actor.attackDir = inst;
                                       Actor.attackRange = arg1;
                                       break;
                                    case 5:
                                       if(!this.skipping) {
                                          // Packs two 16-bit values into one: inst 3 and arg1 7
                                          // give (3 << 16) | 7 = 196615.
                                          Game.teleportTarget = inst << 16 | arg1;
                                          Game.teleport();
                                       }
                                       break;
                                    case 6:
                                       // Walking and facing commands are only run while
                                       // Game.isRunning.
                                       if(Game.isRunning()) {
                                          Game.player.walkTo(inst, arg1);
                                       }
                                       break;
                                    case 7:
                                       if(Game.isRunning()) {
                                          Game.player.faceTowards(inst, arg1);
                                       }
                                       break;
                                    case 9:
                                       if(!this.skipping) {
                                          Game.showText(inst);
                                       }
                                       break;
                                    case 10:
                                       // inst is multiplied by 1000, so 5 gives 5000; the result
                                       // is stored in Actor.attackTimer and passed to setTimer.
                                       Actor.attackTimer = inst * 1000;
                                       Game.setTimer(Actor.attackTimer);
                                       break;
                                    case 11:
                                       Game.setSetting(4, 6, inst);
                                       break;
                                    case 12: {
                                       Actor target = Game.findByLinkId(inst);
                                       if(target != null && target.textScroller != null) {
                                          target.textScroller.reset();
                                          target.textScroller = null;
                                       }
                                       break;
                                    }
                                    case 13:
                                       if(Game.isRunning()) {
                                          // 65535, which is -1 as 16 bits, means no weapon. If the
                                          // weapon is not ready, ammo from findAmmo is loaded,
                                          // falling back to defaultAmmo when findAmmo returns -1.
                                          int weapon = inst == 65535 ? -1 : inst;
                                          Game.player.setWeapon(weapon);
                                          if(!Game.player.hasWeaponReady()) {
                                             int ammo = Game.player.findAmmo(Game.player.weapon);
                                             if(ammo == -1) {
                                                ammo = Game.player.defaultAmmo();
                                             }

                                             Game.player.loadWeapon(Game.player.weapon, ammo);
                                          }

                                          Game.player.updateWeapon();
                                       }
                                       break;
                                    case 14:
                                       Game.setPaused(inst == 1);
                                       break;
                                    case 16:
                                       Game.setLight(inst);
                                       break;
                                    case 17:
                                       Game.setOption(inst == 1, arg1);
                                       break;
                                    case 18: {
                                       Actor target = Game.findByLinkId(inst);
                                       if(target != null && target.kind == 12) {
                                          // arg1 values 0-3 edit vars[9] through clearBits and
                                          // setBits, and a kind 12 target in state 2 then gets
                                          // setState3(1).
                                          int bits = target.vars[9];
                                          if(arg1 == 0) {
                                             target.vars[9] = Actor.clearBits(bits, 2);
                                             target.vars[9] = Actor.setBits(target.vars[9], 1);
                                          } else if(arg1 == 1) {
                                             target.vars[9] = Actor.clearBits(bits, 1);
                                             target.vars[9] = Actor.setBits(target.vars[9], 2);
                                          } else if(arg1 == 2) {
                                             target.vars[9] = Actor.clearBits(bits, 4);
                                          } else if(arg1 == 3) {
                                             target.vars[9] = Actor.setBits(bits, 4);
                                          }

                                          if(target.state == 2) {
                                             target.setState3(1);
                                          }
                                       }
                                       break;
                                    }
                                    case 19: {
                                       Position inst10 = Actor.findPosition(inst);
                                       if(inst10 != null) {
                                          inst10.flags = arg1;
                                       }
                                       break;
                                    }
                                    case 20: {
                                       Position inst10 = Actor.findPosition(inst);
                                       // Both lookups use inst, and the list slot is cleared only
                                       // when a position was found.
                                       int inst5 = Actor.indexOfActor(inst);
                                       if(inst10 != null) {
                                          inst10.flags = -1;
                                          Actor.actorList2[inst5] = null;
                                       }
                                       break;
                                    }
                                    case 21:
                                       if(Game.isRunning()) {
                                          int weapon = inst == 65535 ? -1 : inst;
                                          Game.player.setSecondaryWeapon(weapon);
                                       }
                                       break;
                                    case 22: {
                                       Actor target = Game.findByLinkId(inst);
                                       if(target != null) {
                                          switch(target.kind) {
                                          case 0:
                                             // For kind 0, arg1 is capped at vars[4] - 1, so
                                             // vars[4] of 3 and arg1 of 5 give 2.
                                             if(arg1 >= target.vars[4]) {
                                                arg1 = target.vars[4] - 1;
                                             }

                                             target.interactWith(target, arg1, 2, 0, 0, 8);
                                             break;
                                          default:
                                             target.interactWith(target, arg1, 0, 0, 0, -1);
                                          }
                                       }
                                       break;
                                    }
                                    case 26:
                                       Game.setTile(inst, arg1);
                                       break;
                                    case 29:
                                       // Coordinates are shifted into fixed point, as for spawns.
                                       Game.scrollTo(inst << 8, arg1 << 8);
                                       break;
                                    case 30:
                                       Game.setSpawn(inst, arg1);
                                       break;
                                    case 31:
                                       Game.setExit(inst, arg1);
                                       break;
                                    case 32: {
                                       Actor target = Game.findByLinkId(inst);
                                       if(target != null && target.kind == 24) {
                                          // Kind 24 targets get vars[11] set to 0 for arg1 0 and
                                          // to -1 otherwise, and vars[8] and vars[6] are zeroed.
                                          if(arg1 == 0) {
                                             target.vars[11] = 0;
                                          } else {
                                             target.vars[11] = -1;
                                          }

                                          target.vars[8] = 0;
                                          target.vars[6] = 0;
                                       }
                                       break;
                                    }
                                    default:
                                       break;
                                    }
                                 }

                                 // After three-argument command 2 with inst 0 or below,
                                 // Game.activeScript has been replaced and this runner may have
                                 // been stopped, so the update ends without reading further lines
                                 // or running the done and jump checks.
                                 if(command == 2 && inst <= 0 && argCount == 3) {
                                    return;
                                 }
                              }

                              pos = argPos;
                              continue;
                           }

                           // Opcodes 100 and above run only on their exact step, except that
                           // opcode 110 also runs on every earlier step while a key prompt is
                           // active; either way, argSize moves past the arguments.
                           int argSize = Game.argumentSize(opcode);
                           if(this.keyIndex >= 0 && opcode == 110 || prevStep == startStep) {
                              switch(opcode) {
                              case 100: {
                                 // Same operation as opcode 26, but all three fields are read as
                                 // signed 16-bit values.
                                 short actorId = (short)((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 int opPos = argPos + 2;
                                 short operation = (short)((cmds[opPos] & 255) + ((cmds[opPos + 1] & 255) << 8));
                                 int valuePos = opPos + 2;
                                 int low = cmds[valuePos] & 255;
                                 short value = (short)(((cmds[valuePos + 1] & 255) << 8) + low);
                                 Actor target = Game.findByLinkId(actorId);
                                 if(target != null) {
                                    applyOp(target, operation, value);
                                 }
                                 break;
                              }
                              case 102: {
                                 short actorId = (short)((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 // One byte after the actor id is skipped before the text id.
                                 int idPos = argPos + 2 + 1;
                                 short textId = (short)((cmds[idPos] & 255) + ((cmds[idPos + 1] & 255) << 8));
                                 int linePos = idPos + 2;
                                 short textLine = (short)((cmds[linePos] & 255) + ((cmds[linePos + 1] & 255) << 8));
                                 int modePos = linePos + 2;
                                 int low = cmds[modePos] & 255;
                                 short textMode = (short)(((cmds[modePos + 1] & 255) << 8) + low);
                                 Actor target = Game.findByLinkId(actorId);
                                 // Game flag 15 is set whether or not the actor is found.
                                 Game.setFlag(15, true);
                                 // Without an actor, the global scroller is replaced, and no new
                                 // one is made while skipping. With an actor, its own scroller is
                                 // replaced even while skipping.
                                 if(target == null) {
                                    if(Game.textScroller != null) {
                                       Game.textScroller.reset();
                                       TextScroller.clearLayers();
                                       Game.textScroller = null;
                                    }

                                    if(!this.skipping) {
                                       (Game.textScroller = new TextScroller()).start(Game.spriteResources[3], textId, textLine, textMode);
                                    }
                                    break;
                                 }

                                 if(target.textScroller != null) {
                                    target.textScroller.reset();
                                    target.textScroller = null;
                                 }

                                 target.textScroller = new TextScroller();
                                 target.textScroller.start(Game.spriteResources[3], textId, textLine, textMode);
                                 break;
                              }
                              case 106: {
                                 short mode = (short)((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 int dialogPos = argPos + 2;
                                 int low = cmds[dialogPos] & 255;
                                 short dialogId = (short)(((cmds[dialogPos + 1] & 255) << 8) + low);
                                 // Mode 1 opens dialog dialogId with no choice made (-1); any
                                 // other mode closes the dialog.
                                 if(mode == 1) {
                                    Game.openDialog(dialogId);
                                    Game.setDialogChoice(-1);
                                    break;
                                 }

                                 Game.closeDialog();
                                 break;
                              }
                              case 108: {
                                 short actorId = (short)((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 int valuePos = argPos + 2;
                                 int low = cmds[valuePos] & 255;
                                 short value = (short)(((cmds[valuePos + 1] & 255) << 8) + low);
                                 Actor target = Game.findByLinkId(actorId);
                                 if(target != null) {
                                    // Passes the found actor and the signed value to
                                    // Game.assignActor.
                                    Game.assignActor(target, value);
                                 }
                                 break;
                              }
                              case 109:
                                 // Ask for a key; opcode 110 later branches on whether it was pressed
                                 this.mask = 1 << (this.keyIndex = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8));
                                 // Icon keyIndex + 111 is shown at the player's cell and, when
                                 // shown, held at 120,160.
                                 if(Game.player.showIcon(this.keyIndex + 111, Game.player.cellX, Game.player.cellY)) {
                                    Game.player.holdIcon();
                                    Game.player.icon.x = 120;
                                    Game.player.icon.y = 160;
                                    Game.player.icon.refresh();
                                 }

                                 this.keyWait = false;
                                 // Some masks gain a second bit so that either key counts: 4
                                 // becomes 1028 (4 | 1024), 256 becomes 2304, 16 becomes 4112, 64
                                 // becomes 8256 and 32 becomes 16416.
                                 if(this.mask == 4) {
                                    this.mask = 1028;
                                    break;
                                 }

                                 if(this.mask == 256) {
                                    this.mask = 2304;
                                    break;
                                 }

                                 if(this.mask == 16) {
                                    this.mask = 4112;
                                    break;
                                 }

                                 if(this.mask == 64) {
                                    this.mask = 8256;
                                    break;
                                 }

                                 if(this.mask == 32) {
                                    this.mask = 16416;
                                 }
                                 break;
                              case 110: {
                                 // pressedScript runs if the key was pressed in time, and
                                 // missedScript otherwise.
                                 int pressedScript = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 int missedPos = argPos + 2;
                                 int low = cmds[missedPos] & 255;
                                 int missedScript = ((cmds[missedPos + 1] & 255) << 8) + low;
                                 // Until a key is taken, the icon is placed at 120,160 again on
                                 // each step.
                                 if(!this.keyWait && this.keyIndex >= 0) {
                                    if(Game.player.showIcon(this.keyIndex + 111, Game.player.cellX, Game.player.cellY)) {
                                       Game.player.holdIcon();
                                    }

                                    Game.player.icon.x = 120;
                                    Game.player.icon.y = 160;
                                    Game.player.icon.refresh();
                                 }

                                 // Keys are sampled once per step, not on every update. Before the
                                 // deadline, the prompted key sets keyWait, while any other key in
                                 // mask 32766 sets keyIndex to 10, which stops further checks and
                                 // makes the prompt count as missed.
                                 if(prevStep < startStep && this.keyIndex < 10 && !this.keyWait) {
                                    if(Game.isKeyHeld(this.mask)) {
                                       this.keyWait = true;
                                       this.keyIndex = -1;
                                       Game.player.clearIcon();
                                    } else if(Game.isKeyHeld(32766)) {
                                       this.keyWait = false;
                                       this.keyIndex = 10;
                                       Game.player.clearIcon();
                                    }
                                 }

                                 // On the deadline step the icon is cleared and the chosen script
                                 // replaces the active one; keyIndex returns to -1 only when a
                                 // script is started.
                                 if(prevStep == startStep) {
                                    Game.player.clearIcon();
                                    if(this.keyWait) {
                                       // Ids have to lie between 1 and 59999. A pressed key with
                                       // an out-of-range id starts nothing and does not fall back
                                       // to missedScript.
                                       if(pressedScript > 0 && pressedScript < 60000) {
                                          if(Game.activeScript != null) {
                                             Game.activeScript.stop();
                                             Game.activeScript = null;
                                          }

                                          this.keyIndex = -1;
                                          Game.activeScript = new ScriptRunner();
                                          int index = indexOfId(pressedScript);
                                          Game.activeScript.start(index, (Actor)null);
                                          Game.activeScript.reset();
                                          Actor.cooldown = 0;
                                       }
                                       break;
                                    }

                                    if(missedScript > 0 && missedScript < 60000) {
                                       if(Game.activeScript != null) {
                                          Game.activeScript.stop();
                                          Game.activeScript = null;
                                       }

                                       this.keyIndex = -1;
                                       Game.activeScript = new ScriptRunner();
                                       int index = indexOfId(missedScript);
                                       Game.activeScript.start(index, (Actor)null);
                                       Game.activeScript.reset();
                                       Actor.cooldown = 0;
                                    }
                                 }
                                 break;
                              }
                              case 112: {
                                 int firstOption = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 int secondPos = argPos + 2;
                                 int low = cmds[secondPos] & 255;
                                 int secondOption = ((cmds[secondPos + 1] & 255) << 8) + low;
                                 // The choice itself is handled at the top of update from the next
                                 // call on.
                                 this.optionA = firstOption;
                                 this.optionB = secondOption;
                                 this.pendingCall = true;
                                 break;
                              }
                              case 114:
                                 if(!this.skipping) {
                                    // Sound ids are offset by 14, so argument 3 plays sound 17.
                                    Game.playSound((cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8) + 14);
                                 }
                                 break;
                              case 115: {
                                 int messageId = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 int stylePos = argPos + 2;
                                 int style = (cmds[stylePos] & 255) + ((cmds[stylePos + 1] & 255) << 8);
                                 int lastPos = stylePos + 2;
                                 int low = cmds[lastPos] & 255;
                                 // The third field is passed second to showMessage, and style is
                                 // passed last.
                                 Game.showMessage(messageId, ((cmds[lastPos + 1] & 255) << 8) + low, style);
                                 break;
                              }
                              case 116: {
                                 int menuId = (cmds[argPos] & 255) + ((cmds[argPos + 1] & 255) << 8);
                                 // Menus are closed, menu menuId is unlocked with 1, and then it
                                 // is opened.
                                 Game.closeMenus();
                                 Game.unlock(menuId, 1);
                                 Game.openMenu(menuId);
                                 break;
                              }
                              case 117:
                                 // Closes menus and calls openMenu with -1.
                                 Game.closeMenus();
                                 Game.openMenu(-1);
                                 break;
                              default:
                                 break;
                              }
                           }

                           // Advances by the table size even when the opcode did not run or is
                           // unknown.
                           argPos += argSize;
                           // The key prompt's deadline ends the update at once, as the script
                           // switch in three-argument command 2 does.
                           if(opcode == 110 && prevStep == startStep) {
                              return;
                           }
                        }

                        pos = argPos;
                     }

                     // A block whose step has come or passed is consumed. A future block is left
                     // in place and read again on the next step, which is how moves,
                     // interpolations and the key prompt act on every step up to their own.
                     if(startStep == prevStep) {
                        this.offsets[n] = pos;
                     } else if(startStep < prevStep) {
                        this.offsets[n] = pos;
                     }

                     // Any line with blocks left keeps the runner alive.
                     done = this.offsets[n] < cmds.length - 2 ? false : done;
                     // Moves cover the remaining distance divided by the steps left, as command 8
                     // does.
                     if(endStep >= 0) {
                        if(save == 1) {
                           // Camera example: cameraX 0, a target of 100 and endStep 4 at step 0
                           // move the camera to 20, before cameraOffsetX is added and the result
                           // is clamped to the camera limits.
                           endX = Game.cameraX + (endX - Game.cameraX) / (endStep - prevStep + 1);
                           endY = Game.cameraY + (endY - Game.cameraY) / (endStep - prevStep + 1);
                           endX += Game.cameraOffsetX;
                           endY += Game.cameraOffsetY;
                           endX = Game.clamp(endX, Game.cameraMinX, Game.cameraMaxX);
                           endY = Game.clamp(endY, Game.cameraMinY, Game.cameraMaxY);
                           Game.setCamera(endX, endY);
                        } else if(linked != null) {
                           // Actor positions are 8.8 fixed point. cellX of 50 << 8 with a target
                           // of 90 and 2 steps left moves 20 units, adding 20 << 8.
                           endX = (endX - (linked.cellX >> 8)) / (endStep - prevStep + 1);
                           endY = (endY - (linked.cellY >> 8)) / (endStep - prevStep + 1);
                           linked.cellX += endX << 8;
                           linked.cellY += endY << 8;
                        }
                     }
                  }
               }

               // Once every line is exhausted the runner stops, or reloads its script if looping
               // is set.
               if(done) {
                  this.stop();
               }

               // A pending jump restarts this runner on the new index; stop runs again even if
               // done has already called it.
               if(this.jump != -1) {
                  this.stop();
                  this.start(this.jump, (Actor)null);
                  this.reset();
               }
            }

         }
      }
   }

   /**
    * Ends the run: step becomes -2, skipping and pending are cleared, and state the run set up is
    * undone.
    */
   public final void stop() {
      this.pending = false;
      this.skipping = false;
      this.step = -2;
      // Only the active runner clears Game.selectedActor and, for a player on side two, ownerRef.
      if(Game.activeScript == this) {
         Game.selectedActor = null;
         if(Game.player != null && Game.player.isSideTwo()) {
            Game.player.ownerRef = null;
         }
      }

      // A cutscene sets music 6 when the player has flag bit 1, music 1 otherwise unless gameState
      // is 10, and then reapplies Game.itemSlots.
      if(this.cutscene) {
         if(Game.player != null && Game.player.hasFlagBit1()) {
            Game.setMusic(6);
         } else if(Game.gameState != 10) {
            Game.setMusic(1);
         }

         Game.applySlots(Game.itemSlots);
      }

      // Looping reloads the script with the same owner. start clears looping and the offsets, and
      // step 0 lets the script run from the next update without a call to reset.
      if(this.looping) {
         this.pending = false;
         this.start(this.scriptId, this.owner);
         this.step = 0;
      } else {
         // Otherwise offsets and owner are dropped. scriptId is kept, so isDone stays true through
         // step -2.
         this.offsets = null;
         this.owner = null;
      }

   }

   /**
    * True before any start and after stop; false both between start and reset and while running.
    */
   public final boolean isDone() {
      return this.scriptId < 0 || this.step == -2;
   }

   /**
    * Has to follow start: it sets step 0 so update runs the script, and clears skipping.
    */
   public final void reset() {
      this.skipping = false;
      this.step = 0;
   }

   /**
    * False before reset, after stop and before any start.
    */
   public final boolean isRunning() {
      return this.scriptId >= 0 && this.step >= 0;
   }
   // Called by the folder under these names and found nowhere in it: the bodies were lost, so they
   // do nothing and give 0, false or null.
   static int lookup(int p0) { return 0; }
   int play() { return 0; }
}
