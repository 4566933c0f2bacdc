/*
 * Ties the host app's start, pause and destroy calls to one shared Engine. startApp builds the
 * engine, and while Camera.initState is negative it also sets up Camera and starts the engine
 * thread. pauseApp and later startApp calls pause and resume that engine. destroyApp releases
 * Camera and drops the engine, so the next startApp builds a new one.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

public class GloftDH3M extends Display2 {
   public static Engine gameLoop = null;
   public static boolean wasDestroyed = false;

   @Override
   protected final void startApp() {
      if(gameLoop == null) {
         // Runs only after destroyApp. GraphicsEx.d is called once before the rebuild, and any
         // exception it throws is ignored.
         if(wasDestroyed) {
            wasDestroyed = false;

            try {
               app.obrora.GraphicsEx.d();
            } catch (Exception ignored) {
               ;
            }
         }

         try {
            gameLoop = new Engine(this, ClassicControls.getInstance(this));
            // First start: set up the shared state and launch the engine thread
            if(Camera.initState < 0) {
               Camera.screenWidth = DisplayConfig.screenWidth;
               Camera.screenHeight = DisplayConfig.screenHeight;
               if(DisplayConfig.useFrameBuffers) {
                  Camera.primaryBuffer = new byte[Camera.bufferSize];
                  Camera.secondaryBuffer = new byte[Camera.bufferSize];
               }

               // A single timestamp seeds Camera.random, and the existing instance is reused when
               // there is one.
               long now = System.currentTimeMillis();
               if(Camera.random == null) {
                  Camera.random = new Random(now);
               } else {
                  Camera.random.setSeed(now);
               }

               // Set before the thread starts, so the engine thread sees the value as zero.
               Camera.initState = 0;
               (new Thread(gameLoop)).start();
            }
         } catch (Exception e) {
            e.getMessage();
         }
      } else {
         gameLoop.resume();
      }

   }

   @Override
   protected final void pauseApp() {
      if(gameLoop != null) {
         gameLoop.pause();
      }

   }

   @Override
   protected final void destroyApp() {
      // Set before the null check, so the next startApp calls GraphicsEx.d even when no engine was
      // running.
      wasDestroyed = true;
      if(gameLoop != null) {
         Camera.release();
         gameLoop = null;
      }

   }
}
