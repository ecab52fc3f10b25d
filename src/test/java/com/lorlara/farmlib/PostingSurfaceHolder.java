package com.lorlara.farmlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The host's part of a surface that gives a canvas, which Robolectric's holder does not: each
 * lockCanvas gives a Canvas over a new 800 x 480 bitmap, and unlockCanvasAndPost keeps that
 * picture as the one shown. Every other call goes to the holder it replaces.
 */
final class PostingSurfaceHolder implements SurfaceHolder {
  private final SurfaceHolder host;
  private Bitmap drawing;
  private Bitmap shown;
  private int posted;

  private PostingSurfaceHolder(SurfaceHolder host) {
    this.host = host;
  }

  /** Puts a posting holder in place of the canvas's own, before the surface is sized. */
  static PostingSurfaceHolder install(BirdsCanvas canvas) {
    // Taken before the field is replaced, so every call other than the canvas ones still reaches
    // the canvas's real holder.
    PostingSurfaceHolder holder = new PostingSurfaceHolder(canvas.surfaceHolder);
    try {
      // Found by name, so renaming surfaceHolder in BirdsCanvas makes every install fail with an
      // AssertionError.
      java.lang.reflect.Field field = BirdsCanvas.class.getDeclaredField("surfaceHolder");
      field.setAccessible(true);
      field.set(canvas, holder);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    return holder;
  }

  synchronized int posted() {
    return posted;
  }

  /** Waits until count more frames are posted, a minute at most, and gives the last of them. */
  synchronized Bitmap await(int count) {
    // Counts from the frames already posted when called, so frames posted before this call never
    // count toward count.
    int until = posted + count;
    long bound = System.currentTimeMillis() + 60000;
    try {
      while (posted < until) {
        long left = bound - System.currentTimeMillis();
        if (left <= 0) {
          // count - until + posted is the number posted since the call: asked for 60 with 45
          // arrived, it reads "only 45 of 60".
          throw new AssertionError("only " + (count - until + posted) + " of " + count + " frames posted");
        }
        // wait gives up the lock, so the synchronized unlockCanvasAndPost can post. The loop
        // reckons the time left again after each wake.
        wait(left);
      }
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    return shown;
  }

  @Override
  public Canvas lockCanvas() {
    // A new bitmap for each frame, so a picture await has returned is never drawn over by the next
    // frame.
    drawing = Bitmap.createBitmap(GameDriver.WIDTH, GameDriver.HEIGHT, Bitmap.Config.ARGB_8888);
    return new Canvas(drawing);
  }

  @Override
  public Canvas lockCanvas(Rect dirty) {
    return lockCanvas();
  }

  @Override
  public synchronized void unlockCanvasAndPost(Canvas canvas) {
    // The canvas passed in is not used. The frame is the bitmap of the last lockCanvas.
    shown = drawing;
    posted++;
    notifyAll();
  }

  @Override
  public void addCallback(Callback callback) {
    host.addCallback(callback);
  }

  @Override
  public void removeCallback(Callback callback) {
    host.removeCallback(callback);
  }

  @Override
  public boolean isCreating() {
    return host.isCreating();
  }

  @Override
  public void setType(int type) {
    host.setType(type);
  }

  @Override
  public void setFixedSize(int width, int height) {
    host.setFixedSize(width, height);
  }

  @Override
  public void setSizeFromLayout() {
    host.setSizeFromLayout();
  }

  @Override
  public void setFormat(int format) {
    host.setFormat(format);
  }

  @Override
  public void setKeepScreenOn(boolean screenOn) {
    host.setKeepScreenOn(screenOn);
  }

  @Override
  public Rect getSurfaceFrame() {
    return host.getSurfaceFrame();
  }

  @Override
  public Surface getSurface() {
    return host.getSurface();
  }
}
