package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.obrora.display.Display2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the program under Robolectric from Start with the launcher
 * intent, as a person starts it, follows each activity it starts, prints the screen that shows and
 * writes a PNG of each screen, or of the dialog over it, to target/screens/. Steps come from the
 * file named by -Dsteps, one a line: "tap ID-NAME-OR-TEXT", "tap X Y" (a point of the window),
 * "key KEYCODE", "back", "wait MS".
 * -DbehindDrm=true sets what a passed DRM check sets before Start runs. Not a unit test: surefire
 * runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramRunner {

   private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
   private int shots;
   private String shown = "";
   /** Set once the program has called System.exit, as a phone's app may to end its process. */
   private static volatile boolean exited;

   @Test
   public void run() throws Exception {
      if(Boolean.getBoolean("behindDrm")) {
         Display2.drmVerified = true;
      }
      // What a phone gives that the host does not: a SIM operator name ("" without a SIM), and
      // media info (a short sound) for each data source that the program's players are given.
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
      // The program's System.exit (Quit, the update dialog's Exit) would end this test's VM, which
      // the build takes for a crash: the call is refused here, from whichever thread it comes,
      // and the run goes on as a phone's does once the process has ended: no screen is left.
      System.setSecurityManager(new SecurityManager() {
         @Override
         public void checkPermission(Permission perm) {
         }

         @Override
         public void checkExit(int status) {
            exited = true;
            // A refused exit ends its thread quietly.
            throw new ThreadDeath();
         }
      });
      try {
         steps();
      } finally {
         System.setSecurityManager(null);
      }
   }

   private void steps() throws Exception {
      Intent launch = new Intent(Intent.ACTION_MAIN);
      launch.addCategory(Intent.CATEGORY_LAUNCHER);
      launch.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
      open(launch);
      settle(500);
      String steps = System.getProperty("steps");
      if(steps != null && !steps.isEmpty()) {
         BufferedReader in = new BufferedReader(new FileReader(steps));
         for(String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if(line.isEmpty() || line.startsWith("#")) {
               continue;
            }
            System.out.println("> " + line);
            try {
               step(line);
            } catch(Throwable e) {
               // System.exit on this thread, refused above, comes back as a throw.
               if(!exited) {
                  throw e;
               }
            }
            closeIfExited();
         }
         in.close();
      }
      closeIfExited();
      report(true);
   }

   /** After System.exit the process has ended: its screens are gone, nothing more runs. */
   private void closeIfExited() {
      if(exited && !stack.isEmpty()) {
         stack.clear();
         report(false);
      }
   }

   private void step(String line) throws InterruptedException {
      String[] parts = line.split("\\s+", 2);
      String arg = parts.length > 1 ? parts[1] : "";
      if(parts[0].equals("wait") && !exited) {
         if(!stack.isEmpty() && top() instanceof Display2) {
            // A game's loop runs on its own thread, in real time.
            run((Display2) top(), Long.parseLong(arg));
         }
         settle(Long.parseLong(arg));
         return;
      } else if(stack.isEmpty()) {
         System.out.println("the program has closed");
         return;
      }
      Activity top = top();
      if(parts[0].equals("back") || parts[0].equals("key")) {
         // The key goes where a person's key goes: to the dialog over the screen, if one shows.
         int code = parts[0].equals("back") ? KeyEvent.KEYCODE_BACK
               : arg.matches("-?\\d+") ? Integer.parseInt(arg) : KeyEvent.keyCodeFromString(arg);
         Dialog dialog = dialog();
         for(int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
            KeyEvent event = new KeyEvent(action, code);
            if(dialog != null) {
               dialog.dispatchKeyEvent(event);
            } else {
               top.dispatchKeyEvent(event);
            }
            if(action == KeyEvent.ACTION_DOWN && dialog == null && top instanceof Display2) {
               // A finger holds a key for a moment: a game's loop reads it while it is down.
               run((Display2) top, 150);
            }
         }
      } else if(parts[0].equals("tap") && arg.matches("\\d+\\s+\\d+")) {
         // "tap X Y": a finger's touch down and up at the point X, Y of the window (pixels from its
         // top left; the dialog's, if one shows), for whatever view is on top there: a game's own
         // view, which takes it at that point, or a button of the on-screen pad.
         Dialog dialog = dialog();
         View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
         String[] at = arg.split("\\s+");
         long t = android.os.SystemClock.uptimeMillis();
         root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, Integer.parseInt(at[0]), Integer.parseInt(at[1]), 0));
         root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, Integer.parseInt(at[0]), Integer.parseInt(at[1]), 0));
      } else if(parts[0].equals("tap")) {
         Dialog dialog = dialog();
         View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
         View v = find(root, arg, top);
         if(v == null && dialog != null) {
            root = top.getWindow().getDecorView();
            v = find(root, arg, top);
         }
         if(v == null) {
            System.out.println("no view " + arg + " on " + top.getClass().getSimpleName());
            return;
         }
         // A finger's touch down and up on the view's middle, given to its window: the view on
         // top there that takes touches gets it, and a clickable view turns it into its click.
         int[] at = new int[2];
         v.getLocationInWindow(at);
         float x = at[0] + v.getWidth() / 2f;
         float y = at[1] + v.getHeight() / 2f;
         long t = android.os.SystemClock.uptimeMillis();
         root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
         root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, x, y, 0));
      } else {
         System.out.println("unknown step: " + line);
         return;
      }
      settle(300);
   }

   /** Lets a game run in real time while its view is drawn, as a phone redraws it; some games step from their drawing. */
   private void run(Display2 game, long millis) throws InterruptedException {
      View root = game.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
      for(long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(30)) {
         root.draw(new Canvas(bitmap));
      }
   }

   /** Runs posted work and follows started and finished activities until the screen is still. */
   private void settle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      for(int round = 0; round < 20; round++) {
         boolean changed = false;
         Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
         if(next != null) {
            open(next);
            changed = true;
         }
         for(int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if(c.get().isFinishing()) {
               boolean wasTop = i == stack.size() - 1;
               stack.remove(i);
               c.pause().stop().destroy();
               if(wasTop && !stack.isEmpty()) {
                  stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
               }
               changed = true;
            }
         }
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         if(!changed) {
            break;
         }
      }
      report(false);
   }

   @SuppressWarnings("unchecked")
   private void open(Intent intent) {
      try {
         String name = intent.getComponent().getClassName();
         Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(name);
         if(!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if(!below.get().isFinishing()) {
               below.pause().stop();
            }
         }
         ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
         stack.add(c);
         c.setup().visible().windowFocusChanged(true);
      } catch(ClassNotFoundException e) {
         System.out.println("not in the build yet: " + intent.getComponent().getClassName());
      }
   }

   private Activity top() {
      return stack.get(stack.size() - 1).get();
   }

   private void report(boolean always) {
      if(stack.isEmpty()) {
         if(!shown.equals("(closed)")) {
            System.out.println("screen: (the program has closed)");
            shown = "(closed)";
         }
         return;
      }
      Activity top = top();
      Dialog dialog = dialog();
      String name = top.getClass().getSimpleName() + (dialog != null ? "+dialog" : "");
      // A game's screen changes without a change of activity: each step shows it anew.
      boolean game = top instanceof Display2;
      if(!always && name.equals(shown) && !game) {
         return;
      }
      if(game) {
         try {
            ShellFlow.awaitDrawing();
         } catch(InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
      shown = name;
      View root = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
      int w = Math.max(root.getWidth(), 1);
      int h = Math.max(root.getHeight(), 1);
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      // Twice: a game's view skips its first frame after a focus gain.
      root.draw(new Canvas(bitmap));
      root.draw(new Canvas(bitmap));
      File dir = new File("target/screens");
      dir.mkdirs();
      File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
      try(FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch(Exception e) {
         throw new RuntimeException(e);
      }
      System.out.println("screen: " + name + " -> " + file.getPath());
   }

   /** The dialog showing over the top screen, if any. */
   private Dialog dialog() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      if(dialog == null || !dialog.isShowing()) {
         return null;
      }
      Context owner = dialog.getContext();
      while(owner instanceof ContextWrapper && !(owner instanceof Activity)) {
         owner = ((ContextWrapper)owner).getBaseContext();
      }
      return owner == top() ? dialog : null;
   }

   private static View find(View view, String key, Activity activity) {
      int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
      if(id != 0) {
         View byId = view.findViewById(id);
         if(byId != null) {
            return byId;
         }
      }
      if(view instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView)view).getText()))) {
         return view;
      }
      if(view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;
         for(int i = 0; i < group.getChildCount(); i++) {
            View found = find(group.getChildAt(i), key, activity);
            if(found != null) {
               return found;
            }
         }
      }
      return null;
   }
}
