package com.lorlara.farmlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.LinkedList;

/**
 * The surface the level is drawn on. Its RenderThread runs the level, which is made once the
 * surface has a size, for the "level" of the activity's intent. Touches are queued here and
 * handed to the level by the render thread.
 */
public final class BirdsCanvas extends SurfaceView implements SurfaceHolder.Callback {
  /** Milliseconds a frame lasts. */
  static final int frameDelay = 25;
  /**
   * Locked on itself: the UI thread adds copies and the render thread takes them off.
   */
  final LinkedList touchQueue = new LinkedList();
  final SurfaceHolder surfaceHolder;
  LevelScreen2 engine;
  /**
   * Volatile: written on the UI thread and read by the render thread.
   */
  volatile boolean paused;
  /** How far the level advances each frame. */
  float speed;
  private RenderThread thread;

  public BirdsCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);
  }

  /**
   * Runs on the render thread and needs engine set. Other actions are dropped, but the copy is
   * recycled either way.
   */
  static void dispatchTouch(BirdsCanvas canvas, MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        canvas.engine.onTouchDown(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
        canvas.engine.onTouchDrag(x, y);
        break;
      case MotionEvent.ACTION_UP:
        canvas.engine.onTouchUp(x, y);
        break;
    }
    event.recycle();
  }

  /** The loop ends with the game's activity. */
  static void endFrame(BirdsCanvas canvas) {
    if (((Activity) canvas.getContext()).isFinishing()) {
      canvas.thread.running = false;
    }
  }

  static void onRenderStopped(BirdsCanvas canvas) {
    // Cleared so the next surfaceChanged starts a new thread.
    canvas.thread = null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    synchronized (touchQueue) {
      // A copy, since the system may reuse the event after this returns; dispatchTouch recycles
      // it.
      touchQueue.add(MotionEvent.obtain(event));
    }
    // True claims the whole gesture, so its moves and ups arrive too.
    return true;
  }

  /** Pausing stops the level's advance; any change wakes a render thread that waits on it. */
  public void setPaused(boolean paused) {
    this.paused = paused;
    if (engine != null) {
      synchronized (engine) {
        engine.notifyAll();
      }
    }
  }

  void setSpeed(float speed) {
    this.speed = speed;
  }

  void setPaddingTop(float top) {
    setPadding(0, (int) top, 0, 0);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // The level is made once, at the first size. A later size resizes it under its lock. A missing
    // "level" extra means level 0.
    if (engine == null) {
      engine = new LevelScreen2(this, width, height,
          ((Activity) getContext()).getIntent().getIntExtra("level", 0));
    } else {
      synchronized (engine) {
        engine.onResize(width, height);
      }
    }
    // Only one render thread runs. It starts on the first size, or again after onRenderStopped
    // cleared it.
    if (thread == null) {
      thread = new RenderThread(this);
      thread.start();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    RenderThread stopping = thread;
    if (stopping != null) {
      stopping.running = false;
      // Wakes the thread if it waits while paused, so it can end.
      setPaused(paused);
      try {
        // Blocks until the thread has ended, so it never draws to a surface that is gone.
        stopping.join();
      } catch (InterruptedException e) {
        // The thread ends on its own.
      }
    }
  }
}
