/*
 * Runs BirdsCanvas's frame loop until its running flag is cleared. Each pass dispatches the queued
 * touches. Then, if the surface yields a canvas, it steps the engine and draws it while holding
 * the engine's lock, and finally it waits out the rest of the frame delay. Exceptions are logged
 * and the loop continues. endFrame follows every pass, and onRenderStopped runs once after the
 * loop ends.
 */
package com.lorlara.farmlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

final class RenderThread extends Thread {

    private BirdsCanvas canvas;
    private long frameTime;
    boolean running;

    RenderThread(BirdsCanvas canvas) {
        super();
        frameTime = 0;
        running = true;

        this.canvas = canvas;
    }

    @Override
    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();

            try {
                // Holding the queue's lock while draining keeps other threads from changing the
                // queue during the drain.
                synchronized (canvas.touchQueue) {
                    // Pending touch events are handled before drawing the frame.
                    while (!canvas.touchQueue.isEmpty()) {
                        BirdsCanvas.dispatchTouch(canvas, (MotionEvent) canvas.touchQueue.remove());
                    }
                }

                Canvas c = canvas.surfaceHolder.lockCanvas();
                if (c != null) {
                    synchronized (canvas.engine) {
                        try {
                            if (! canvas.paused) {
                                // Slow devices get a step of 32 instead of 16, so each update
                                // advances the engine twice as far.
                                if (DeviceCheck.isSlowDevice()) {
                                    canvas.setSpeed(32.0F);
                                } else {
                                    canvas.setSpeed(16.0F);
                                }
                            }

                            Paint paint = new Paint();
                            paint.setARGB(255, 160, 174, 183);
                            c.drawRect(c.getClipBounds(), paint);

                            if (canvas.engine != null) {
                                if (! canvas.paused) {
                                    canvas.engine.update(canvas.speed);
                                }
                                canvas.engine.draw(c);
                            }
                        }
                        finally {
                            // Posting in finally releases the surface canvas even when update or
                            // draw throws.
                            canvas.surfaceHolder.unlockCanvasAndPost(c);
                        }

                        // wait releases the engine lock, and the thread stays blocked until
                        // another thread calls notify on the engine object.
                        if (canvas.paused) {
                            // If we've paused, wait forever so we don't waste cpu time until we've resumed
                            canvas.engine.wait();
                        }
                    }
                }

                // With a frameDelay of 33 and a 20 ms frame, the thread waits 13 ms. A frame that
                // ran over the delay gets no wait.
                long delay = BirdsCanvas.frameDelay - (System.currentTimeMillis() - frameStart);
                if (delay > 0) {
                    try {
                        synchronized (this) {
                            // Waiting on this object instead of sleeping lets another thread cut
                            // the delay short with notify.
                            this.wait(delay);
                        }
                    }
                    catch (InterruptedException e)  {
                        // ignore
                    }
                }
            }
            catch (Exception e) {
                Log.e("AngryFarm", "Caught Exception", e);
            }

            BirdsCanvas.endFrame(canvas);
        }

        BirdsCanvas.onRenderStopped(canvas);
    }
}
