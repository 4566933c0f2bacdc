/*
 * Runs a frame-paced game loop on a platform canvas and holds a shared adaptive binary range
 * decoder over static buffers. The constructor maps key codes to action numbers. The platform's
 * key callbacks turn those actions into bitmasks. run() asks for a redraw at fixed intervals, and
 * drawFrame() snapshots the key masks and calls the subclass's update(). busy, resetPending,
 * loopState and current are the shared flags that gate drawing and end the loop. The decode
 * helpers read bytes from inputBuffer and adapt bitProbs, so range, code and inputPos must be set
 * up before the first decode.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;
import app.obrora.display.Display2;

import java.util.Hashtable;
import java.util.Random;

public abstract class GameLoop extends GameCanvas implements Runnable
{
  private static ClassicControls platform;
  public static CanvasPainter currentScreen = null;
  private long nextFrameTime;
  private static boolean busy;
  static volatile int loopState;
  private static volatile GameLoop current;
  static int lastKeyPressA;
  static int lastKeyPressB;
  static int lastKeyState;
  private static int keyState;
  private static int keyPressed;
  private static int keyReleased;
  static volatile boolean resetPending;
  private static int frameCount;
  private static int frameInterval = 1000 / SoundConfig.volumeLevel;
  private static Display2 display;
  private static long currentTime;
  private static long lastTime;
  private static Hashtable softKeyMap;
  private static Hashtable keyMap;
  static short[] bitProbs;
  static Random random;
  static long range;
  static long code;
  static byte[] inputBuffer;
  static int inputLimit;
  static int inputPos;
  static byte[][] strings;
  static byte[] dictionary;
  private static int frameDelta;
  private static int elapsedTotal;

  public GameLoop(Object displayObject, Object controlsObject) {
    // busy stays true until run() starts, so drawFrame() ignores any frames painted before the
    // loop is running.
    busy = true;
    loopState = -1;
    // Replacing current makes the run() loop of any earlier instance stop at its next check.
    current = this;

    display = (Display2)displayObject;
    platform = (ClassicControls)controlsObject;


    registerCallback();

    keyMap = new Hashtable();
    softKeyMap = new Hashtable();
    softKeyMap.put(new Integer(48), new Integer(6));
    softKeyMap.put(new Integer(49), new Integer(7));
    softKeyMap.put(new Integer(50), new Integer(1));
    softKeyMap.put(new Integer(51), new Integer(9));
    softKeyMap.put(new Integer(52), new Integer(3));
    softKeyMap.put(new Integer(53), new Integer(5));
    softKeyMap.put(new Integer(54), new Integer(4));
    softKeyMap.put(new Integer(55), new Integer(13));
    softKeyMap.put(new Integer(56), new Integer(2));
    softKeyMap.put(new Integer(57), new Integer(15));
    softKeyMap.put(new Integer(35), new Integer(17));
    softKeyMap.put(new Integer(42), new Integer(16));
    // When networkEnabled is set, the two soft keys swap action numbers 18 and 19.
    if (SoundConfig.networkEnabled) {
      softKeyMap.put(new Integer(SoundConfig.keyLeftSoft), new Integer(18));
      softKeyMap.put(new Integer(SoundConfig.keyRightSoft), new Integer(19));
    } else {
      softKeyMap.put(new Integer(SoundConfig.keyLeftSoft), new Integer(19));
      softKeyMap.put(new Integer(SoundConfig.keyRightSoft), new Integer(18));
    }
    keyMap.put(new Integer(SoundConfig.keyFire), new Integer(5));
    keyMap.put(new Integer(SoundConfig.keyUp), new Integer(1));
    keyMap.put(new Integer(SoundConfig.keyDown), new Integer(2));
    keyMap.put(new Integer(SoundConfig.keyLeft), new Integer(3));
    keyMap.put(new Integer(SoundConfig.keyRight), new Integer(4));

    // Starting nextFrameTime at the current time makes the first paced wait a full frameInterval.
    lastTime = System.currentTimeMillis();
    nextFrameTime = lastTime;
  }

  // Range decoder: decodes one bit using and adapting the probability at the given index.
  static int decodeBit(int probIndex) {
    int i;
    // The bound splits range in proportion to the 11-bit probability (0 to 2048) of a zero bit.
    long l = (range >> 11) * bitProbs[probIndex];
    if (code < l) {
      range = l;
      // A zero bit moves the probability 1/32 of the way toward 2048; for example 1024 becomes
      // 1024 + (1024 >> 5) = 1056.
      bitProbs[probIndex] = ((short)(bitProbs[probIndex] + (2048 - bitProbs[probIndex] >> 5)));
      // Renormalising whenever range falls below 2^24 shifts in one input byte, which keeps enough
      // precision for the next split.
      if (range < 16777216L) {
        code = code << 8 | readByte();
        range <<= 8;
      }
      i = 0;
    } else {
      range -= l;
      code -= l;
      // A one bit lowers the probability by 1/32; for example 1024 becomes 992.
      bitProbs[probIndex] = ((short)(bitProbs[probIndex] - (bitProbs[probIndex] >> 5)));
      if (range < 16777216L) {
        code = code << 8 | readByte();
        range <<= 8;
      }
      i = 1;
    }
    return i;
  }

  static String getString(int index) {
    String str = "";
    // An index past the table, or a failed UTF-8 decode, yields an empty string.
    if (index >= strings.length){
      return str;
    }
      try {
        str = new String(strings[index], "UTF-8");
      } catch (Exception ignored) {
      }
    return str;
  }

  // Returns 255 once the input is exhausted.
  static int readByte() {
    byte i = -1;
    if (inputPos == inputLimit) {
      i = -1;
    } else {
      i = inputBuffer[inputPos++];
    }
    return i & 0xFF;
  }

  protected static void markResetPending() {
    resetPending = true;
  }

  private static byte keyCodeToAction(int keyCode) {
    Integer key = new Integer(keyCode);
    // Soft-key mappings take priority over the directional keyMap. An unmapped code gives action
    // 0, so it sets mask bit 0.
    Integer action = (Integer)softKeyMap.get(key);
    byte b = 0;
    if (action != null) {
      b = action.byteValue();
    } else {
      action = (Integer)keyMap.get(key);
      if (action != null)
        b = action.byteValue();
    }
    return b;
  }

  protected static void stop() {
    loopState = -1;
  }

  public static void resetKeys() {
    lastKeyPressA = (lastKeyPressB = lastKeyState = keyState = keyPressed = keyReleased = 0);
  }

  private void registerCallback() {
    // The view is re-registered only if the platform currently holds a different one.
    if (ClassicControls.getGameView() != this)
      platform.setGameView((Screen) this);
  }

  static int decodeDirect(int probBase, int bitCount) {
    int i = 1;
    // Bit-tree decode, most significant bit first: i runs from 1 through 2^n to 2^(n+1) - 1. For
    // example, three bits 1,0,1 give i = 3, 6, 13, and the result is 13 - 8 = 5.
    for (int j = bitCount; j > 0; j--)
      i = i << 1 | decodeBit(probBase + i);
    return i - (1 << bitCount);
  }

  static int decodeLength(int probBase, int posState) {
    int i;
    // The first choice bit selects 0-7 from a three-bit tree per posState, using a stride of 8
    // probabilities.
    if (decodeBit(probBase) == 0) {
      return decodeDirect(probBase + 2 + (posState << 3), 3);
    }
    // The second choice bit selects 8-15, or else 16-271 from a shared eight-bit tree. For
    // example, a tree value of 200 returns 216.
    if (decodeBit(probBase + 1) == 0)
      i = decodeDirect(probBase + 130 + (posState << 3), 3) + 8;
    else {
      i = decodeDirect(probBase + 258, 8) + 16;
    }
    return i;
  }

  // Decodes bits least significant first.
  static int decodeBits(int probBase, int bitCount) {
    int i = 1;
    int j = 0;
    for (int k = 0; k < bitCount; k++) {
      int bit = decodeBit(probBase + i);
      i = i << 1 | bit;
      // The tree index still advances as in decodeDirect, but each bit is placed at position k;
      // bits 1,1,0 return 3.
      j |= bit << k;
    }
    return j;
  }

  @Override
  protected void onKeyDown(int keyCode) {
    // For example, action 1 gives mask 2. keyPressed collects presses until the next drawFrame,
    // while keyState tracks keys still held.
    int i = 1 << keyCodeToAction(keyCode);
    keyPressed |= i;
    keyState |= i;
  }

  @Override
  protected void onKeyUp(int keyCode) {
    int i = 1 << keyCodeToAction(keyCode);
    keyReleased |= i;
    // This clears the released action's bit from the held-key state.
    keyState &= (i ^ 0xFFFFFFFF);
  }

  protected final void tick() {
    // Resetting both clocks to now keeps time spent paused or unfocused out of the next
    // frameDelta. Clearing the keys drops presses that arrived during the reset.
    if (resetPending) {
      currentTime = System.currentTimeMillis();
      lastTime = (this.nextFrameTime = currentTime);
      resetPending = false;

      registerCallback();
      invalidateView();
      resetKeys();
    }
  }

  abstract void update();

  @Override
  public void onFocusLost() {
    resetPending = true;
  }

  @Override
  public void onFocusGained() {
    tick();
  }

  @Override
  public final void drawFrame(CanvasPainter painter) {
    // A frame is skipped while a reset is pending or a previous frame is still running.
    if ((resetPending) || (busy)) {
      return;
    }
    busy = true;
    // Snapshot first, then clear, so update() sees exactly the presses and releases since the last
    // frame.
    lastKeyPressA = keyPressed;
    lastKeyPressB = keyReleased;
    lastKeyState = keyState;
    keyReleased = 0;
    keyPressed = 0;

    currentTime = System.currentTimeMillis();
    if (SoundConfig.soundEnabled) {
      frameDelta = (int)(currentTime - lastTime);
      // The delta is clamped to 0-1000 ms, so a clock going backwards or a long stall cannot
      // produce a negative or huge step.
      if (frameDelta < 0) frameDelta = 0;
      if (frameDelta > 1000) frameDelta = 1000;
      lastTime = currentTime;
      elapsedTotal += frameDelta;
    }

    frameCount += 1;
    try {
      currentScreen = painter;
      update();
    }
    catch (Exception e) {
      // Any exception from update() sets loopState negative, which ends the run() loop.
      loopState = -1;
    }
    busy = false;
  }

  @Override
  public void run() {try {
      registerCallback(); 
      busy = false;
      while (loopState >= 0 && current == this) {
        if (resetPending) {
          // While a reset is pending, no redraw is requested. nextFrameTime is only kept from
          // running ahead of the clock.
          this.nextFrameTime = Math.min(this.nextFrameTime, System.currentTimeMillis());
          if (SoundConfig.hapticsEnabled) {
            try {
              Thread.sleep(1L);
            }
            catch (Exception ignored)
            {
            }
          }
          else {
            Thread.yield();
          }
        }
        else {
          invalidateView();

          long now = System.currentTimeMillis();
          this.nextFrameTime = Math.min(this.nextFrameTime, now);

          if (SoundConfig.hapticsEnabled) {
            try {
              // With haptics enabled, the thread sleeps for the rest of the interval but at least
              // 1 ms. For example, with an interval of 50 and 20 ms already elapsed, it sleeps 30.
              long elapsed = now - this.nextFrameTime;
              long remaining = frameInterval - elapsed;
              long delay = Math.max(1L, remaining);
              Thread.sleep(delay);
            }
            catch (Exception ignored) {
            }
          } else {
            // Otherwise it busy-waits with yields. Clamping nextFrameTime to now keeps a backwards
            // clock jump from stretching the wait.
            while (now - this.nextFrameTime < frameInterval) {
              Thread.yield();
              now = System.currentTimeMillis();
              this.nextFrameTime = Math.min(this.nextFrameTime, now);
            }
          }
          this.nextFrameTime = System.currentTimeMillis();
        }
      }
    }
    catch (Exception e) {
      loopState = -1;
    }
    // Reached when loopState goes negative, after an exception, or once a newer engine has replaced
    // this one.
    if (current == this) {
      strings = null;
      display.notifyDestroyed();
    }
  }
}
