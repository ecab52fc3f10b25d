package com.lorlara.farmlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lorlara.farmfree.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Starts AngryFarm on a level as Android would, gives its canvas an 800 x 480 surface, sends
 * touches through the canvas's queue and runs frames as the render thread does, off the UI thread.
 * With a posting surface, the canvas's own render thread draws the frames instead.
 */
final class GameDriver {
  static final int WIDTH = 800;
  static final int HEIGHT = 480;
  final ActivityController<AngryFarm> controller;
  final AngryFarm activity;
  final BirdsCanvas canvas;
  final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
  /** The surface the render thread posts its frames to, or null where it gets no canvas. */
  final PostingSurfaceHolder surface;

  GameDriver(int level) {
    this(level, false);
  }

  GameDriver(int level, boolean posting) {
    // Dropped so this test's application opens its own score database, not the one the last test
    // opened.
    LevelScore.database = null;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AngryFarm.class)
        .putExtra("level", level);
    // setup runs create, start and resume, as a launch does.
    controller = Robolectric.buildActivity(AngryFarm.class, intent).setup();
    activity = controller.get();
    canvas = (BirdsCanvas) activity.findViewById(R.id.BC);
    surface = posting ? PostingSurfaceHolder.install(canvas) : null;
    // Giving the canvas a size builds the level and starts the canvas's render thread.
    shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(0, WIDTH, HEIGHT);
    idle();
  }

  LevelScreen2 engine() {
    return canvas.engine;
  }

  void frames(final int count) {
    if (surface != null) {
      surface.await(count);
      idle();
      return;
    }
    // Each frame advances 16 ms and draws under the level's lock, off the UI thread as the real
    // loop runs. A paused level is drawn but not advanced.
    Thread render = new Thread(() -> {
      Canvas c = new Canvas(frame);
      for (int i = 0; i < count; i++) {
        synchronized (canvas.engine) {
          if (!canvas.paused) {
            canvas.engine.update(16F);
          }
          canvas.engine.draw(c);
        }
      }
    });
    render.start();
    try {
      render.join();
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    // Runs what the level posted to the UI thread, such as its dialogs.
    idle();
  }

  /** Sends one touch through the canvas and waits until the render thread has handed it on. */
  void touch(int action, int x, int y) {
    canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    // Only the canvas's own render thread empties the queue, so touches need that thread running.
    while (true) {
      synchronized (canvas.touchQueue) {
        if (canvas.touchQueue.isEmpty()) {
          break;
        }
      }
      Thread.yield();
    }
    idle();
  }

  void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  /** Taps through the intro to the sling, then pulls the bird back by dx, dy and lets go. */
  void shoot(int dx, int dy) {
    LevelScreen2 engine = engine();
    // During the intro, a tap first brings the view to the sling.
    if (engine.state == LevelScreen2.STATE_ZOOMTOFIRST) {
      tap(WIDTH / 2, HEIGHT / 2);
    }
    frames(2);
    int x = (int) engine.activeBird.getPixelPosition().x;
    // The bird's screen point; aLevelIsDrawnBackToFront finds it the same way.
    int y = (int) engine.activeBird.getPixelPosition().y - (engine.worldHeight - HEIGHT) - 59;
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
    touch(MotionEvent.ACTION_UP, x + dx, y + dy);
  }

  /** Shoots with the given pull until the level ends, at most count times. */
  void playOut(int dx, int dy, int count) {
    // At most count shots, and each flight gets up to 300 frames to end.
    for (int shot = 0; shot < count && engine().state != LevelScreen2.STATE_LEVELEND; shot++) {
      shoot(dx, dy);
      for (int i = 0; i < 60 && engine().state == LevelScreen2.STATE_FLIGHT; i++) {
        frames(5);
      }
    }
    // The score popups play out, then the end dialog is posted.
    for (int i = 0; i < 100 && !canvas.paused; i++) {
      frames(5);
    }
  }

  @SuppressWarnings("unchecked")
  java.util.List<com.lorlara.ui.Animatable> sprites() {
    return (java.util.List<com.lorlara.ui.Animatable>) read(LevelScreen2.class, "sprites", engine());
  }

  /** The sound pool SoundPlayer plays through. */
  static org.robolectric.shadows.ShadowSoundPool sounds() {
    return shadowOf((android.media.SoundPool) read(com.lorlara.common.SoundPlayer.class, "pool", null));
  }

  Thread renderThread() {
    return (Thread) read(BirdsCanvas.class, "thread", canvas);
  }

  /** The value of a private field of the type's, in owner (null for a static one). */
  static Object read(Class<?> type, String name, Object owner) {
    try {
      java.lang.reflect.Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Destroys the surface, as the host does when the window goes. */
  void destroySurface() {
    // Each callback is called directly. The canvas's callback joins its render thread before
    // returning.
    FakeSurfaceHolder host = shadowOf(canvas).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : host.getCallbacks()) {
      callback.surfaceDestroyed(host);
    }
  }

  void finish() {
    // Finishing ends the render loop too.
    activity.finish();
    controller.pause().stop().destroy();
  }

  static void idle() {
    // Runs every task due on the main looper without moving its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
